/* Stand-in for the bank-gateway host framework, which cannot be had here: only the members the plug-in calls. */
package kd.ebg.note.business.noteReceivable.bank;

import java.util.List;

import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class BankNoteReceivableRequest {
    private BankAcnt acnt;
    private List<NoteReceivableInfo> noteReceivableInfos;
    private final Header header = new Header();

    public BankAcnt getAcnt() {
        return acnt;
    }

    public void setAcnt(BankAcnt acnt) {
        this.acnt = acnt;
    }

    public List<NoteReceivableInfo> getNoteReceivableInfos() {
        return noteReceivableInfos;
    }

    public void setNoteReceivableInfos(List<NoteReceivableInfo> noteReceivableInfos) {
        this.noteReceivableInfos = noteReceivableInfos;
    }

    public Header getHeader() {
        return header;
    }

    public static class Header {
        private String subBizType;

        public String getSubBizType() {
            return subBizType;
        }

        public void setSubBizType(String subBizType) {
            this.subBizType = subBizType;
        }
    }
}
