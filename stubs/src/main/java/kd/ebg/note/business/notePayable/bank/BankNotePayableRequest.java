/* Stand-in for the bank-gateway host framework, which cannot be had here: only the members the plug-in calls. */
package kd.ebg.note.business.notePayable.bank;

import java.util.List;

import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.note.common.model.NotePayableInfo;

public class BankNotePayableRequest {
    private BankAcnt acnt;
    private List<NotePayableInfo> notePayableInfoList;

    public BankAcnt getAcnt() {
        return acnt;
    }

    public void setAcnt(BankAcnt acnt) {
        this.acnt = acnt;
    }

    public List<NotePayableInfo> getNotePayableInfoList() {
        return notePayableInfoList;
    }

    public void setNotePayableInfoList(List<NotePayableInfo> notePayableInfoList) {
        this.notePayableInfoList = notePayableInfoList;
    }

    /** The same info objects as the list, so writes to the array's entries show in the list. */
    public NotePayableInfo[] getNotePayableInfosAsArray() {
        return notePayableInfoList.toArray(new NotePayableInfo[0]);
    }
}
