/* Stand-in for the bank-gateway host framework, which cannot be had here: only the members the plug-in calls. */
package kd.ebg.note.business.notePayable.util;

import java.util.List;

import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteInfo;
import kd.ebg.note.common.model.NotePayableInfo;

public class EBGNotePayableUtils {
    public static void setPaymentState(List<NotePayableInfo> infos, PaymentState state, String code, String msg) {
        NoteInfo.setPaymentState(infos, state, code, msg);
    }
}
