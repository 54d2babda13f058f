/* Stand-in for the bank-gateway host framework, which cannot be had here: only the members the plug-in calls. */
package kd.ebg.note.business.notePayable.atomic;

import java.util.List;

import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.AbstractNoteImpl;
import kd.ebg.note.common.model.NotePayableInfo;

public abstract class AbstractQueryNotePayableImpl extends AbstractNoteImpl {
    public abstract String getDeveloper();

    public abstract String getBizCode();

    public abstract String getBizDesc();

    public abstract boolean match(NotePayableInfo notePayableInfo);

    public abstract String pack(BankNotePayableRequest request, String seqId);

    public abstract List<NotePayableInfo> parse(BankNotePayableRequest request, String rspStr);

    public abstract int getBatchSize();
}
