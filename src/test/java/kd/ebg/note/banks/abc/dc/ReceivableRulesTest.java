/*
 * Checks the receivable query rules: unmatched operations in each lookup mode, the Direction each
 * sub-business type sends, the refuse flag, sign-in without a note query and cancellation failure.
 * It also covers a rejected status query, discount detail matching and its edge cases, a rejected
 * upload and the account prefix rule. Most tests key the operation by reserved1 N1 and a business
 * type in reserved2 through byBusiNo.
 */
package kd.ebg.note.banks.abc.dc;

import static kd.ebg.note.banks.abc.dc.JobsTest.assertState;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.note.banks.abc.dc.proxy.ABC_DCFileUtil;
import kd.ebg.note.banks.abc.dc.service.AcntNumberHelper;
import kd.ebg.note.banks.abc.dc.service.newnote.receivable.QueryReceivableNoteImpl;
import kd.ebg.note.banks.abc.dc.service.newnote.receivable.QueryReceivableStatusNoteImpl;
import kd.ebg.note.banks.abc.dc.service.newnote.receivable.discount.QueryDiscountReceivableNoteImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.junit.jupiter.api.Test;

class ReceivableRulesTest extends FrontTestBase {

    /**
     * Builds a request that is looked up by reserved1 N1 and reserved2 busiType instead of by a
     * bank batch sequence id.
     */
    static BankNoteReceivableRequest byBusiNo(String subBizType, String busiType) {
        return receivable(subBizType, i -> {
            i.setReserved1("N1");
            i.setReserved2(busiType);
        });
    }

    @Test
    void unmatchedOperationFailsOnlyInSequenceIdMode() throws Exception {
        data();
        // With no data, the operation keyed by sequence id R9 fails, while the one keyed by N1 and
        // TRAT01 stays unknown with code ETCTCSC0042.
        NoteReceivableInfo bySequence = run(new QueryReceivableNoteImpl(), receivable("note_endorse", i -> i.setBankBatchSeqId("R9")));
        assertEquals(PaymentState.FAIL, bySequence.getPaymentState());
        NoteReceivableInfo byBusiNo = run(new QueryReceivableNoteImpl(), byBusiNo("note_endorse", "TRAT01"));
        assertEquals(PaymentState.UNKNOWN, byBusiNo.getPaymentState());
        assertEquals("ETCTCSC0042", byBusiNo.getStateCode());
    }

    @Test
    void signInQueriesInDirectionSt01() {
        // Only pack runs here, and its text is searched: note_signin sends ST01 and note_endorse
        // sends ST00.
        assertTrue(new QueryReceivableNoteImpl().pack(byBusiNo("note_signin", "TRAT01"), "1").contains("<Direction>ST01</Direction>"));
        assertTrue(new QueryReceivableNoteImpl().pack(byBusiNo("note_endorse", "TRAT01"), "1").contains("<Direction>ST00</Direction>"));
    }

    @Test
    void refuseFlagIsZeroOutsideTheListedStatuses() throws Exception {
        data("apply.N1.TRAT01=BusiStatus:SPBS00,DealResult:in process");
        // For pledge_note, SPBS00 is submitted and SPBS01 is unknown, and in both cases the refuse
        // flag is 0.
        NoteReceivableInfo info = run(new QueryReceivableNoteImpl(), byBusiNo("pledge_note", "TRAT01"));
        assertState(info, PaymentState.SUBMITED, "SPBS00", "in process");
        assertEquals("0", info.getIsRefuse());
        data("apply.N1.TRAT01=BusiStatus:SPBS01,DealResult:odd status");
        info = run(new QueryReceivableNoteImpl(), byBusiNo("pledge_note", "TRAT01"));
        assertState(info, PaymentState.UNKNOWN, "SPBS01", "odd status");
        assertEquals("0", info.getIsRefuse());
    }

    @Test
    void signInWithSu01SetsTheNoteStatusWithoutAskingTheBank() throws Exception {
        // No note line is written, so the CS03 and TF0301 asserted below are not read from the
        // front; they are set by the query for SU01 in otherInfo with operation code 04.
        data("apply.N1.TRPP01=BusiStatus:SPBS15,DealResult:paid");
        NoteReceivableInfo info = run(new QueryReceivableNoteImpl(), receivable("note_signin", i -> {
            i.setReserved1("N1");
            i.setReserved2("TRPP01");
            i.setOtherInfo("SU01");
            i.setOperationCode("04");
        }));
        assertState(info, PaymentState.SUCCESS, "SPBS15", "");
        assertEquals("CS03 TF0301", info.getNoteStatus() + " " + info.getCirStatus());
    }

    @Test
    void cancellationFailsOnSpbs06AfterRefreshingTheNote() throws Exception {
        // SPBS06 on TACL01 fails, and the note line still reaches the info as CS05.
        data("apply.N1.TACL01=BusiStatus:SPBS06,DealResult:unpacked", "note." + BILL + "=CdStatus:CS05,CdTransStatus:TF0101");
        NoteReceivableInfo info = run(new QueryReceivableNoteImpl(), byBusiNo("note_endorse", "TACL01"));
        assertState(info, PaymentState.FAIL, "SPBS06", "unpacked");
        assertEquals("CS05", info.getNoteStatus());
    }

    @Test
    void statusQueryRejectedByTheBankThrows() throws Exception {
        data();
        // Empty data makes the front reject the status query, and the rejection must surface as an
        // EBServiceException.
        assertThrows(EBServiceException.class, () -> new QueryReceivableStatusNoteImpl().getStatus(byBusiNo("note_endorse", "TRAT01"), "DT02"));
    }

    @Test
    void discountUnmatchedBatchFailsOnlyInSequenceIdMode() throws Exception {
        // Discounts follow the same rule: sequence id R9 fails, and N1 with TADC01 stays unknown.
        data();
        NoteReceivableInfo bySequence = run(new QueryDiscountReceivableNoteImpl(), receivable("note_discount", i -> i.setBankBatchSeqId("R9")));
        assertEquals(PaymentState.FAIL, bySequence.getPaymentState());
        NoteReceivableInfo byBatch = run(new QueryDiscountReceivableNoteImpl(), byBusiNo("note_discount", "TADC01"));
        assertEquals(PaymentState.UNKNOWN, byBatch.getPaymentState());
    }

    @Test
    void discountRecordsAreMatchedByBillNumberAndTheFirstMatchDecides() throws Exception {
        // The first record matches BILL with an empty fourth field, the second names another bill,
        // and the third matches BILL again with SPBS00.
        data("discount.N1.TADC01=N1|1|" + BILL + "||7|t|ok|SPBS14;N1|2|OTHER|1|2|t|x|SPBS04;N1|3|" + BILL + "|1|2|t|y|SPBS00",
                "note." + BILL + "=CdStatus:CS06,CdTransStatus:TF0501");
        NoteReceivableInfo info = run(new QueryDiscountReceivableNoteImpl(), receivable("note_discount", i -> {
            i.setReserved1("N1");
            i.setReserved2("TADC01");
            i.setStartNo("5");
        }));
        // The first match decides, so SPBS14 gives SUCCESS and the later SPBS00 record for the
        // same bill is ignored. The message is expected to be empty although the record holds ok.
        assertState(info, PaymentState.SUCCESS, "SPBS14", "");
        assertEquals("1 7 CS06", info.getStartNo() + " " + info.getEndNo() + " " + info.getNoteStatus());

        // When no record names BILL, the payment state stays unset.
        data("discount.N1.TADC01=N1|1|OTHER|1|2|t|x|SPBS31");
        assertNull(run(new QueryDiscountReceivableNoteImpl(), byBusiNo("note_discount", "TADC01")).getPaymentState());
    }

    @Test
    void discountWithZeroRecordsStaysUnknown() throws Exception {
        // With an empty record list, the state becomes UNKNOWN rather than staying unset.
        data("discount.N1.TADC01=");
        NoteReceivableInfo info = run(new QueryDiscountReceivableNoteImpl(), byBusiNo("note_discount", "TADC01"));
        assertEquals(PaymentState.UNKNOWN, info.getPaymentState());
    }

    @Test
    void discountDetailFileMissingAtTheFrontThrows() throws Exception {
        data("discount.N1.TADC01=N1|1|" + BILL + "|1|2|t|ok|SPBS31");
        QueryDiscountReceivableNoteImpl impl = new QueryDiscountReceivableNoteImpl();
        BankNoteReceivableRequest request = byBusiNo("note_discount", "TADC01");
        // pack and doBussiness run first, so the front has answered with the detail file name
        // before the files are removed.
        String rspStr = impl.doBussiness(impl.pack(request, "1"));
        // Deleting everything under files/ makes the later download in parse fail.
        try (Stream<Path> files = Files.list(dir.resolve("files"))) {
            files.forEach(f -> f.toFile().delete());
        }
        EBServiceException e = assertThrows(EBServiceException.class, () -> impl.parse(request, rspStr));
        // ResponseFileUtils puts the file name and the failing code into the message, so the
        // front's FILE_NOT_FOUND shows up in it.
        assertTrue(e.getMessage().contains("FILE_NOT_FOUND"));
        // The exception comes before any state is set on the info.
        assertNull(request.getNoteReceivableInfos().get(0).getPaymentState());
    }

    @Test
    void uploadRejectedByTheFrontThrows() {
        // An empty file name is rejected by the front, and uploadFile reports that by throwing
        // rather than by returning false.
        assertThrows(EBServiceException.class, () -> new ABC_DCFileUtil().uploadFile("", "x", "S1"));
    }

    @Test
    void accountNumberLosesTheProvincePrefixOnlyAt17Or21Characters() {
        // Numbers of 17 and 21 characters lose their first two; numbers of 19 and 16 characters
        // are returned as given.
        assertEquals("123456789012345", AcntNumberHelper.fixAccNoTo15Or19("11123456789012345"));
        assertEquals("1234567890123456789", AcntNumberHelper.fixAccNoTo15Or19("111234567890123456789"));
        assertEquals("1234567890123456789", AcntNumberHelper.fixAccNoTo15Or19("1234567890123456789"));
        assertEquals("1234567890123456", AcntNumberHelper.fixAccNoTo15Or19("1234567890123456"));
    }
}
