/* Stand-in for the bank-gateway host framework, which cannot be had here: only the members the plug-in calls. */
package kd.ebg.note.business.noteReceivable.atomic;

import java.util.List;

import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.notePayable.util.AbstractNoteImpl;
import kd.ebg.note.common.model.NoteReceivableInfo;

public abstract class AbstractQueryNoteReceivableImpl extends AbstractNoteImpl {
    public abstract String getDeveloper();

    public abstract String getBizCode();

    public abstract String getBizDesc();

    public abstract boolean match(NoteReceivableInfo noteReceivableInfo);

    public abstract String pack(BankNoteReceivableRequest request, String seqId);

    public abstract List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String rspStr);

    public abstract int getBatchSize();
}
