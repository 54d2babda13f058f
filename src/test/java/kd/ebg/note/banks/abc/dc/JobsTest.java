/*
 * Runs each query job once end to end against the front and checks what lands on the info. The
 * jobs covered are file upload, the payable application and status queries, the registered payable
 * query, the receivable operation and status queries, and discount detail reading. Each test first
 * writes the front's data and then calls the implementation. It compares joined field strings, so
 * one assertion covers several fields.
 */
package kd.ebg.note.banks.abc.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import kd.ebg.note.banks.abc.dc.proxy.ABC_DCFileUtil;
import kd.ebg.note.banks.abc.dc.service.newnote.payable.QueryPayableNoteImpl;
import kd.ebg.note.banks.abc.dc.service.newnote.payable.QueryStatusNoteImpl;
import kd.ebg.note.banks.abc.dc.service.newnote.payable.register.QueryRegisterPayableNoteImpl;
import kd.ebg.note.banks.abc.dc.service.newnote.receivable.QueryReceivableNoteImpl;
import kd.ebg.note.banks.abc.dc.service.newnote.receivable.QueryReceivableStatusNoteImpl;
import kd.ebg.note.banks.abc.dc.service.newnote.receivable.discount.QueryDiscountReceivableNoteImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteInfo;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.junit.jupiter.api.Test;

/** One test a job, through the plug-in's own classes against the bank front stand-in. */
class JobsTest extends FrontTestBase {

    /**
     * Checks the three fields every query sets together: payment state, state code and state
     * message. It is static so that the rules tests can import it.
     */
    static void assertState(NoteInfo info, PaymentState state, String code, String message) {
        assertEquals(state, info.getPaymentState());
        assertEquals(code, info.getStateCode());
        assertEquals(message, info.getStateMessage());
    }

    @Test
    void uploadStoresTheFileAtTheFront() throws Exception {
        // uploadFile returns true on success. The test then reads the bytes the front stored under
        // files/, which must equal the sent text, trailing newline included.
        assertTrue(new ABC_DCFileUtil().uploadFile("up.txt", "a|b\n", "S1"));
        assertEquals("a|b\n", new String(Files.readAllBytes(dir.resolve("files/up.txt")), StandardCharsets.UTF_8));
    }

    @Test
    void payableApplicationQueryBySequenceId() throws Exception {
        // The R1 in the key matches the bank batch sequence id set on the info below, and the
        // reply fields are written as comma-separated name:value pairs.
        data("apply.R1=BusiStatus:SPBS00,DealResult:in process,CdNo:B2,CdRangeStart:5,CdRangeEnd:9");
        NotePayableInfo info = run(new QueryPayableNoteImpl(), payable(i -> i.setBankBatchSeqId("R1")));
        assertState(info, PaymentState.SUBMITED, "SPBS00", "in process");
        // The bill number and range from the reply (B2, 5 and 9) replace the request's values.
        assertEquals("B2 5 9", info.getBillNo() + " " + info.getStartNo() + " " + info.getEndNo());
    }

    @Test
    void payableNoteStatusIsWrittenOntoTheFirstInfo() throws Exception {
        // The bank's range 1 to 50 replaces the StartNo 0 set on the request.
        data("note." + BILL + "=CdRangeStart:1,CdRangeEnd:50,CdStatus:CS02,CdTransStatus:TF0302,RiskStatus:R1");
        BankNotePayableRequest request = payable(i -> i.setStartNo("0"));
        // getStatus returns nothing, so the results are read from the request's first info.
        new QueryStatusNoteImpl().getStatus(request, "DT02");
        NotePayableInfo info = request.getNotePayableInfoList().get(0);
        assertEquals("CS02 TF0302 TF0302 R1 1 50", info.getNoteStatus() + " " + info.getCirStatus() + " " + info.getKeepFlag()
                + " " + info.getReserved3() + " " + info.getStartNo() + " " + info.getEndNo());
    }

    @Test
    void registeredPayableQueryByBillNumber() throws Exception {
        // Only a note line keyed by bill number is given. CS03 with TF0301 is expected to give
        // SUCCESS with an empty code and the fixed message.
        data("note." + BILL + "=CdStatus:CS03,CdTransStatus:TF0301");
        NotePayableInfo info = run(new QueryRegisterPayableNoteImpl(), payable(i -> i.setAutoReceive("1")));
        assertState(info, PaymentState.SUCCESS, "", "提示收票已签收");
        assertEquals("CS03 TF0301", info.getNoteStatus() + " " + info.getCirStatus());
    }

    @Test
    void receivableOperationQueryRefreshesTheNoteStatus() throws Exception {
        // The operation is keyed by reserved1 and reserved2 (N1 and TRAT01), and the note line
        // lets the query refresh the note, so the info ends with CS04 and TF0301.
        data("apply.N1.TRAT01=BusiStatus:SPBS14,DealResult:ok",
                "note." + BILL + "=CdStatus:CS04,CdTransStatus:TF0301");
        NoteReceivableInfo info = run(new QueryReceivableNoteImpl(), receivable("note_endorse", i -> {
            i.setReserved1("N1");
            i.setReserved2("TRAT01");
        }));
        assertState(info, PaymentState.SUCCESS, "SPBS14", "");
        // The refuse flag is expected as 1 for SPBS14 here; ReceivableRulesTest expects 0 for
        // SPBS00 and SPBS01.
        assertEquals("CS04 TF0301 1", info.getNoteStatus() + " " + info.getCirStatus() + " " + info.getIsRefuse());
    }

    @Test
    void receivableNoteStatusIsWrittenOntoTheFirstInfo() throws Exception {
        // The reply has no CdRangeStart, so only EndNo changes, from 10 to 70.
        data("note." + BILL + "=CdRangeEnd:70,CdStatus:CS06,CdTransStatus:TF0501,RiskStatus:R2");
        BankNoteReceivableRequest request = receivable("note_endorse", i -> i.setEndNo("10"));
        new QueryReceivableStatusNoteImpl().getStatus(request, "DT02");
        NoteReceivableInfo info = request.getNoteReceivableInfos().get(0);
        assertEquals("CS06 TF0501 TF0501 R2 70", info.getNoteStatus() + " " + info.getCirStatus() + " " + info.getKeepFlag()
                + " " + info.getReserved3() + " " + info.getEndNo());
    }

    @Test
    void discountQueryReadsTheDetailFile() throws Exception {
        // Records are separated by ';' and fields by '|'. The third field is the bill number, the
        // fourth and fifth the range, the seventh the message and the eighth the status. The first
        // record names another bill.
        data("discount.T1.TADC01=T1|1|OTHER|1|2|t|x|SPBS15;T1|2|" + BILL + "|3|8|t|discounted|SPBS31");
        NoteReceivableInfo info = run(new QueryDiscountReceivableNoteImpl(), receivable("note_discount", i -> {
            i.setReserved1("T1");
            i.setReserved2("TADC01");
        }));
        // The matching second record decides: SPBS31 gives SUCCESS with its message, and its range
        // 3 to 8 is copied onto the info.
        assertState(info, PaymentState.SUCCESS, "SPBS31", "discounted");
        assertEquals("3 8", info.getStartNo() + " " + info.getEndNo());
    }
}
