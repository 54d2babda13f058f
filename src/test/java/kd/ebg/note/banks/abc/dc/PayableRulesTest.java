/*
 * Checks the payable query rules case by case. It covers how an unmatched application is judged in
 * each lookup mode, and how the issue chain in reserved2 moves on as the note status changes. It
 * also checks that failure and cancellation statuses still refresh the note, and how the status
 * and registered queries behave when the bank rejects a query or has no data. Tests that follow a
 * chain reuse one request and rewrite the front data between runs.
 */
package kd.ebg.note.banks.abc.dc;

import static kd.ebg.note.banks.abc.dc.JobsTest.assertState;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.note.banks.abc.dc.service.newnote.payable.QueryPayableNoteImpl;
import kd.ebg.note.banks.abc.dc.service.newnote.payable.QueryStatusNoteImpl;
import kd.ebg.note.banks.abc.dc.service.newnote.payable.register.QueryRegisterPayableNoteImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.junit.jupiter.api.Test;

class PayableRulesTest extends FrontTestBase {

    /**
     * Builds the note. data line for BILL with the given note status and circulation status.
     */
    static String note(String status, String circulation) {
        return "note." + BILL + "=CdStatus:" + status + ",CdTransStatus:" + circulation;
    }

    @Test
    void unmatchedApplicationFailsOnlyInSequenceIdMode() throws Exception {
        // With no data at all, neither query finds its application.
        data();
        NotePayableInfo bySequence = run(new QueryPayableNoteImpl(), payable(i -> {
            i.setReserved1("A1");
            i.setBankBatchSeqId("R9");
        }));
        // When looked up by bank batch sequence id, the missing application counts as a failure.
        // Looked up by reserved1 and reserved2, the same ETCTCSC0042 only leaves the state
        // unknown.
        assertEquals(PaymentState.FAIL, bySequence.getPaymentState());
        assertEquals("ETCTCSC0042", bySequence.getStateCode());
        NotePayableInfo byBusiNo = run(new QueryPayableNoteImpl(), payable(i -> {
            i.setReserved1("A1");
            i.setReserved2("TAIR01");
        }));
        assertEquals(PaymentState.UNKNOWN, byBusiNo.getPaymentState());
        assertEquals("ETCTCSC0042", byBusiNo.getStateCode());
    }

    @Test
    void issueChainMovesOnInReserved2() throws Exception {
        BankNotePayableRequest request = payable(i -> {
            i.setReserved1("A1");
            i.setReserved2("TAIR01");
        });
        // The info is taken before the runs, so each assertion sees what the latest run wrote, and
        // each run starts from the reserved2 the previous run left.
        NotePayableInfo info = request.getNotePayableInfoList().get(0);
        data("apply.A1.TAIR01=BusiStatus:SPBS05", note("CS01", "TF0101"));
        run(new QueryPayableNoteImpl(), request);
        // SPBS05 on TAIR01 with note CS01 is expected to be submitted with the fixed message and
        // to move reserved2 on to TAAT01.
        assertState(info, PaymentState.SUBMITED, "SPBS05", "出票已登记");
        assertEquals("TAAT01", info.getReserved2());

        // A DealResult is given here, and with the note still at CS01 the state is unknown and the
        // message is that DealResult.
        data("apply.A1.TAAT01=BusiStatus:SPBS05,DealResult:waiting", note("CS01", "TF0101"));
        run(new QueryPayableNoteImpl(), request);
        assertState(info, PaymentState.UNKNOWN, "SPBS05", "waiting");

        // Once the note reaches CS02, TAAT01 moves on to TARB01.
        data("apply.A1.TAAT01=BusiStatus:SPBS05", note("CS02", "TF0101"));
        run(new QueryPayableNoteImpl(), request);
        assertEquals("TARB01", info.getReserved2());

        // CS03 with TF0301 ends the chain in SUCCESS.
        data("apply.A1.TARB01=BusiStatus:SPBS05", note("CS03", "TF0301"));
        run(new QueryPayableNoteImpl(), request);
        assertState(info, PaymentState.SUCCESS, "SPBS05", "提示收票已签收");
    }

    @Test
    void failureStatusRefreshesTheNoteBeforeFailing() throws Exception {
        // Even a failing SPBS06 reply is followed by the note query, so the info carries CS04 as
        // well as the FAIL state.
        data("apply.R1=BusiStatus:SPBS06,DealResult:refused", note("CS04", "TF0401"));
        NotePayableInfo info = run(new QueryPayableNoteImpl(), payable(i -> i.setBankBatchSeqId("R1")));
        assertState(info, PaymentState.FAIL, "SPBS06", "refused");
        assertEquals("CS04", info.getNoteStatus());
    }

    @Test
    void cancellationSucceedsOnSpbs18() throws Exception {
        // TACL01 with SPBS18 is expected to succeed with the fixed message.
        data("apply.A1.TACL01=BusiStatus:SPBS18", note("CS01", "TF0101"));
        NotePayableInfo info = run(new QueryPayableNoteImpl(), payable(i -> {
            i.setReserved1("A1");
            i.setReserved2("TACL01");
        }));
        assertState(info, PaymentState.SUCCESS, "SPBS18", "撤销成功");
    }

    @Test
    void statusQueryRejectedByTheBankThrowsAndLeavesTheNote() throws Exception {
        // With no note data, the front rejects the status query.
        data();
        BankNotePayableRequest request = payable(i -> i.setNoteStatus("CS01"));
        assertThrows(EBServiceException.class, () -> new QueryStatusNoteImpl().getStatus(request, "DT02"));
        // The CS01 set before the call is still there after the exception, so nothing was written.
        assertEquals("CS01", request.getNotePayableInfoList().get(0).getNoteStatus());
    }

    @Test
    void registeredQueryWithoutAutoReceiveHoldsWhileTheNoteWaitsForSigning() throws Exception {
        // The reply carries CdNo 0, yet the info keeps BILL. With autoReceive 0 and the note at
        // CS02, the state is held at submitted.
        data("apply.R1=BusiStatus:SPBS05,DealResult:issued,CdNo:0", note("CS02", "TF0302"));
        NotePayableInfo waiting = run(new QueryRegisterPayableNoteImpl(), payable(i -> {
            i.setAutoReceive("0");
            i.setBankBatchSeqId("R1");
        }));
        assertState(waiting, PaymentState.SUBMITED, "SPBS05", "issued");
        assertEquals(BILL, waiting.getBillNo());

        // When the note reaches CS03, the same application is expected to succeed, and its message
        // is still the DealResult.
        data("apply.R1=BusiStatus:SPBS05,DealResult:issued", note("CS03", "TF0301"));
        NotePayableInfo done = run(new QueryRegisterPayableNoteImpl(), payable(i -> {
            i.setAutoReceive("0");
            i.setBankBatchSeqId("R1");
        }));
        assertState(done, PaymentState.SUCCESS, "SPBS05", "issued");
    }

    @Test
    void registeredQueryWithAutoReceiveAndNoBillFollowsTheChain() throws Exception {
        // The bill number reaches the info only through CdNo in the application reply.
        data("apply.A1.TAIR01=BusiStatus:SPBS05,CdNo:" + BILL, note("CS01", "TF0101"));
        NotePayableInfo info = run(new QueryRegisterPayableNoteImpl(), payable(i -> {
            // Clearing the bill that payable set leaves the reserved1 and reserved2 chain as the
            // only way to find the note.
            i.setBillNo(null);
            i.setAutoReceive("1");
            i.setReserved1("A1");
            i.setReserved2("TAIR01");
        }));
        assertState(info, PaymentState.SUBMITED, "SPBS05", "出票已登记");
        assertEquals(BILL + " TAAT01", info.getBillNo() + " " + info.getReserved2());
    }

    @Test
    void registeredQueryByBillMovesTheChainOrLeavesTheStateOnError() throws Exception {
        // No application key is given, so the query works from the note data by bill number alone.
        data(note("CS02", "TF0101"));
        NotePayableInfo info = run(new QueryRegisterPayableNoteImpl(), payable(i -> i.setReserved2("TAAT01")));
        assertState(info, PaymentState.SUBMITED, "", "提示承兑已签收");
        // CS02 moves TAAT01 on to TARB01, as in the issue chain, with an empty code.
        assertEquals("TARB01", info.getReserved2());

        // With no data, the query leaves payment state unset (null) instead of setting UNKNOWN or
        // FAIL.
        data();
        NotePayableInfo unknown = run(new QueryRegisterPayableNoteImpl(), payable(i -> { }));
        assertNull(unknown.getPaymentState());
    }
}
