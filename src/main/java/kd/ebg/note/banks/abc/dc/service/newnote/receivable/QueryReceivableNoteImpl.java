/*
 * Builds and interprets the "CQRD39" query that asks the bank for the outcome of a receivable-note
 * operation. pack reads only the first note of the request, writes its account, area code and
 * currency into a Cmp block, then fills a Hermes block keyed either by business number and type or
 * by the bank batch sequence. parse reads the reply header and Hermes body, copies returned note
 * numbers onto that first note, and turns the business status and business type into one payment
 * state for the whole list. Several branches first call QueryReceivableStatusNoteImpl.getStatus to
 * refresh the note and circulation status that later checks read. Both methods need a non-empty
 * note list.
 */
package kd.ebg.note.banks.abc.dc.service.newnote.receivable;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.abc.dc.service.ABC_DC_Packer;
import kd.ebg.note.banks.abc.dc.service.ABC_DC_Parser;
import kd.ebg.note.banks.abc.dc.service.AcntNumberHelper;
import kd.ebg.note.banks.abc.dc.service.CommNotePacker;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class QueryReceivableNoteImpl extends AbstractQueryNoteReceivableImpl {
    /**
     * Used only to log the response code in parse.
     */
    private EBGLogger logger = EBGLogger.getInstance().getLogger(QueryReceivableNoteImpl.class);

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // Same transaction code that pack writes into the message root, so the two must change
        // together.
        return "CQRD39";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("通用查询应收票据", "QueryReceivableNoteImpl_0", "ebg-note-banks-abc-dc", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // Always false, so this implementation is never chosen through match.
        return false;
    }

    @Override
    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest, String seqId) {
        // Only element 0 is read here and in parse; an empty list throws IndexOutOfBoundsException
        // at the first get(0).
        List<NoteReceivableInfo> NoteReceivableInfos = bankNoteReceivableRequest.getNoteReceivableInfos();
        BankAcnt acnt = bankNoteReceivableRequest.getAcnt();

        Element Root = ABC_DC_Packer.createABCRoot4New("CQRD39");

        Element Cmp = JDomUtils.addChild(Root, "Cmp");
        // The account number is normalized by fixAccNoTo15Or19 before it is sent.
        JDomUtils.addChild(Cmp, "DbAccNo", AcntNumberHelper.fixAccNoTo15Or19(acnt.getAccNo()));
        JDomUtils.addChild(Cmp, "DbProv", acnt.getAreaCode());
        JDomUtils.addChild(Cmp, "DbCur", NoteReceivableInfos.get(0).getCurrency());

        // Children added below go under the returned Hermes element, not under Root.
        Element Hermes = CommNotePacker.packHermes(Root, "CH1003", "SPIN1036", "");
        // Both reserved values must be non-empty to query by business number and type; if either
        // is empty, for example reserved1 set but reserved2 empty, the query falls back to the
        // bank batch sequence id.
        if ((StringUtils.isNotEmpty(NoteReceivableInfos.get(0).getReserved1())) && (StringUtils.isNotEmpty(NoteReceivableInfos.get(0).getReserved2()))) {
            JDomUtils.addChild(Hermes, "BusiNo", NoteReceivableInfos.get(0).getReserved1());
            JDomUtils.addChild(Hermes, "BusiType", NoteReceivableInfos.get(0).getReserved2());
        } else {
            JDomUtils.addChild(Hermes, "CodReqSeq", NoteReceivableInfos.get(0).getBankBatchSeqId());
        }
        // Fixed to DT02, the same value parse later passes to getStatus.
        JDomUtils.addChild(Hermes, "DistTp", "DT02");
        // Direction stays ST00 unless the request header's sub-business type is note_signin, which
        // gives ST01.
        String Direction = "ST00";
        if ("note_signin".equals(bankNoteReceivableRequest.getHeader().getSubBizType())) {
            Direction = "ST01";
        }
        JDomUtils.addChild(Hermes, "Direction", Direction);
        return ABC_DC_Packer.convert2ABCMessage(Root);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String rspStr) {
        // The request's own list is updated in place and returned, so callers see the changes on
        // the objects they passed in.
        List<NoteReceivableInfo> NoteReceivableInfos = bankNoteReceivableRequest.getNoteReceivableInfos();
        Element Root = ABC_DC_Parser.parseString2Root(rspStr);
        BankResponse rsp = ABC_DC_Parser.parseHeader(Root);

        String respCode = rsp.getResponseCode();
        this.logger.info("respCode:" + respCode);
        NoteReceivableInfo info = NoteReceivableInfos.get(0);
        // Error codes are handled by query key. With business number and type, any code other than
        // 0000 gives UNKNOWN at once. With the batch-sequence key, ETCTCSC0042 gives FAIL, and any
        // other non-0000 code reaches the check below and gives UNKNOWN.
        if ((StringUtils.isNotEmpty(info.getReserved1())) && (StringUtils.isNotEmpty(info.getReserved2()))) {
            if (!"0000".equals(respCode)) {
                EBGNoteReceivableUtils.setPaymentState(NoteReceivableInfos, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage());
                return NoteReceivableInfos;
            }
        } else if ("ETCTCSC0042".equals(respCode)) {
            EBGNoteReceivableUtils.setPaymentState(NoteReceivableInfos, PaymentState.FAIL, rsp.getResponseCode(), rsp.getResponseMessage());
            return NoteReceivableInfos;
        }

        if (!"0000".equals(respCode)) {
            EBGNoteReceivableUtils.setPaymentState(NoteReceivableInfos, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage());
            return NoteReceivableInfos;
        }

        // Reached only with code 0000; the reply is expected to carry a Hermes element, or the
        // reads below throw NullPointerException.
        Element Hermes = Root.getChild("Hermes");
        String CdNo = Hermes.getChildTextTrim("CdNo");
        String CdRangeStart = Hermes.getChildTextTrim("CdRangeStart");
        String CdRangeEnd = Hermes.getChildTextTrim("CdRangeEnd");
        String DealResult = Hermes.getChildTextTrim("DealResult");
        String BusiStatus = Hermes.getChildTextTrim("BusiStatus");
        // Each number is overwritten only when the bank returned a non-empty value, so values
        // already on the note are kept otherwise.
        if (!StringUtils.isEmpty(CdNo)) {
            NoteReceivableInfos.get(0).setBillNo(CdNo);
        }
        if (!StringUtils.isEmpty(CdRangeStart)) {
            NoteReceivableInfos.get(0).setStartNo(CdRangeStart);
        }
        if (!StringUtils.isEmpty(CdRangeEnd)) {
            NoteReceivableInfos.get(0).setEndNo(CdRangeEnd);
        }
        String DistTp = "DT02";
        String BusiType = NoteReceivableInfos.get(0).getReserved2();
        // TACL01 always refreshes status first. SPBS18 or SPBS05 gives SUCCESS with an empty
        // message, SPBS06 gives FAIL after a second refresh, and any other status gives UNKNOWN.
        if ("TACL01".equals(BusiType))
        {
            new QueryReceivableStatusNoteImpl().getStatus(bankNoteReceivableRequest, DistTp);
            if (("SPBS18".equals(BusiStatus)) || ("SPBS05".equals(BusiStatus))) {
                EBGNoteReceivableUtils.setPaymentState(NoteReceivableInfos, PaymentState.SUCCESS, BusiStatus, "");
            }
            else if ("SPBS06".equals(BusiStatus)) {
                new QueryReceivableStatusNoteImpl().getStatus(bankNoteReceivableRequest, DistTp);
                EBGNoteReceivableUtils.setPaymentState(NoteReceivableInfos, PaymentState.FAIL, BusiStatus, DealResult);
            } else {
                EBGNoteReceivableUtils.setPaymentState(NoteReceivableInfos, PaymentState.UNKNOWN, BusiStatus, DealResult);
            }
        }
        else if ((!"SPBS05".equals(BusiStatus)) && (!"SPBS14".equals(BusiStatus)) && (!"SPBS15".equals(BusiStatus))) {
            if (("SPBS00".equals(BusiStatus)) || ("SPBS03".equals(BusiStatus)) || ("SPBS07".equals(BusiStatus)) || ("SPBS10".equals(BusiStatus)) || ("SPBS30".equals(BusiStatus)))
            {
                // These statuses are treated as still in progress.
                EBGNoteReceivableUtils.setPaymentState(NoteReceivableInfos, PaymentState.SUBMITED, BusiStatus, DealResult);
            }
            else if ("SPBS31".equals(BusiStatus)) {
                EBGNoteReceivableUtils.setPaymentState(NoteReceivableInfos, PaymentState.SUCCESS, BusiStatus, DealResult);
            } else if (("SPBS04".equals(BusiStatus)) || ("SPBS06".equals(BusiStatus)) || ("SPBS11".equals(BusiStatus)) || ("SPBS13".equals(BusiStatus)) || ("SPBS16".equals(BusiStatus)) || ("SPBS17".equals(BusiStatus)) || ("SPBS18".equals(BusiStatus)) || ("SPBS19".equals(BusiStatus)) || ("SPBS32".equals(BusiStatus)))
            {
                // Failure statuses refresh the note status before FAIL is recorded, so the note
                // and circulation fields on the note reflect the bank after the failure.
                new QueryReceivableStatusNoteImpl().getStatus(bankNoteReceivableRequest, DistTp);
                EBGNoteReceivableUtils.setPaymentState(NoteReceivableInfos, PaymentState.FAIL, BusiStatus, DealResult);
            } else {
                EBGNoteReceivableUtils.setPaymentState(NoteReceivableInfos, PaymentState.UNKNOWN, BusiStatus, DealResult);
            }
        } else {
            // For a sign-in whose otherInfo is SU01, statuses are set locally from the operation
            // code instead of being queried: 02 gives CS01, 03 gives CS02, anything else CS03,
            // always with TF0301. Every other case fetches them through getStatus.
            if (("note_signin".equals(NoteReceivableInfos.get(0).getSubBizType())) && ("SU01".equals(NoteReceivableInfos.get(0).getOtherInfo()))) {
                String OpTp = NoteReceivableInfos.get(0).getOperationCode();
                if ("02".equals(OpTp)) {
                    NoteReceivableInfos.get(0).setNoteStatus("CS01");
                    NoteReceivableInfos.get(0).setCirStatus("TF0301");
                } else if ("03".equals(OpTp)) {
                    NoteReceivableInfos.get(0).setNoteStatus("CS02");
                    NoteReceivableInfos.get(0).setCirStatus("TF0301");
                } else {
                    NoteReceivableInfos.get(0).setNoteStatus("CS03");
                    NoteReceivableInfos.get(0).setCirStatus("TF0301");
                }
            } else {
                new QueryReceivableStatusNoteImpl().getStatus(bankNoteReceivableRequest, DistTp);
            }
            // For these business types SPBS14 means SUCCESS, SPBS15 means FAIL, and the remaining
            // status SPBS05 stays SUBMITED.
            if (("TAED01".equals(BusiType)) || ("TAPG01".equals(BusiType)) || ("TAPR01".equals(BusiType)) || ("TADC01".equals(BusiType)) || ("TAPP01".equals(BusiType)))
            {
                if ("SPBS14".equals(BusiStatus)) {
                    EBGNoteReceivableUtils.setPaymentState(NoteReceivableInfos, PaymentState.SUCCESS, BusiStatus, DealResult);
                } else if ("SPBS15".equals(BusiStatus)) {
                    EBGNoteReceivableUtils.setPaymentState(NoteReceivableInfos, PaymentState.FAIL, BusiStatus, DealResult);
                } else {
                    EBGNoteReceivableUtils.setPaymentState(NoteReceivableInfos, PaymentState.SUBMITED, BusiStatus, DealResult);
                }
            } else if ("TRPP01".equals(BusiType))
            {
                // TRPP01 is a success only when the refreshed note status confirms it: SPBS14
                // needs CS06 with TF0501, SPBS15 needs CS03 with TF0301 or TF0303. For example, a
                // sign-in with SU01 and operation code 04 gets CS03 and TF0301 above, so SPBS15
                // gives SUCCESS, while CS03 with TF0501 stays SUBMITED.
                if ("SPBS14".equals(BusiStatus)) {
                    String cirStatus = NoteReceivableInfos.get(0).getCirStatus();
                    if (("CS06".equals(NoteReceivableInfos.get(0).getNoteStatus())) && ("TF0501".equals(cirStatus)))
                    {
                        EBGNoteReceivableUtils.setPaymentState(NoteReceivableInfos, PaymentState.SUCCESS, BusiStatus, "");
                    }
                    else
                    {
                        EBGNoteReceivableUtils.setPaymentState(NoteReceivableInfos, PaymentState.SUBMITED, BusiStatus, DealResult);
                    }
                } else if ("SPBS15".equals(BusiStatus)) {
                    String cirStatus = NoteReceivableInfos.get(0).getCirStatus();
                    if (("CS03".equals(NoteReceivableInfos.get(0).getNoteStatus())) && (("TF0301".equals(cirStatus)) || ("TF0303".equals(cirStatus))))
                    {
                        EBGNoteReceivableUtils.setPaymentState(NoteReceivableInfos, PaymentState.SUCCESS, BusiStatus, "");
                    }
                    else {
                        EBGNoteReceivableUtils.setPaymentState(NoteReceivableInfos, PaymentState.SUBMITED, BusiStatus, DealResult);
                    }
                } else {
                    EBGNoteReceivableUtils.setPaymentState(NoteReceivableInfos, PaymentState.SUBMITED, BusiStatus, DealResult);
                }
            } else if (("TRAT01".equals(BusiType)) || ("TRRB01".equals(BusiType)) || ("TRED01".equals(BusiType)) || ("TRGT01".equals(BusiType)) || ("TRPG01".equals(BusiType)) || ("TRPR01".equals(BusiType)))
            {
                // For these types SPBS14 and SPBS15 both count as SUCCESS; SPBS05 stays SUBMITED.
                if ((!"SPBS14".equals(BusiStatus)) && (!"SPBS15".equals(BusiStatus))) {
                    EBGNoteReceivableUtils.setPaymentState(NoteReceivableInfos, PaymentState.SUBMITED, BusiStatus, DealResult);
                } else {
                    EBGNoteReceivableUtils.setPaymentState(NoteReceivableInfos, PaymentState.SUCCESS, BusiStatus, "");
                }

            } else if ("SPBS05".equals(BusiStatus)) {
                // For any other business type only SPBS05 is a success; SPBS14 and SPBS15 stay
                // SUBMITED.
                EBGNoteReceivableUtils.setPaymentState(NoteReceivableInfos, PaymentState.SUCCESS, BusiStatus, "");
            } else {
                EBGNoteReceivableUtils.setPaymentState(NoteReceivableInfos, PaymentState.SUBMITED, BusiStatus, DealResult);
            }
        }

        // For endorse, discount and pledge requests the refuse flag is set apart from the payment
        // state. It is 1 when the status is in the listed set and 0 for any other status,
        // including a missing one.
        if (("note_endorse".equals(NoteReceivableInfos.get(0).getSubBizType())) || ("note_discount".equals(NoteReceivableInfos.get(0).getSubBizType())) || ("pledge_note".equals(NoteReceivableInfos.get(0).getSubBizType())))
        {
            if ((!"SPBS05".equals(BusiStatus)) && (!"SPBS07".equals(BusiStatus)) && (!"SPBS10".equals(BusiStatus)) && (!"SPBS11".equals(BusiStatus)) && (!"SPBS13".equals(BusiStatus)) && (!"SPBS14".equals(BusiStatus)) && (!"SPBS15".equals(BusiStatus)) && (!"SPBS16".equals(BusiStatus)) && (!"SPBS17".equals(BusiStatus)) && (!"SPBS18".equals(BusiStatus)) && (!"SPBS19".equals(BusiStatus)) && (!"SPBS30".equals(BusiStatus)) && (!"SPBS31".equals(BusiStatus)) && (!"SPBS32".equals(BusiStatus)) && (!"SPBS33".equals(BusiStatus)) && (!"SPBS34".equals(BusiStatus)))
            {
                NoteReceivableInfos.get(0).setIsRefuse("0");
            } else {
                NoteReceivableInfos.get(0).setIsRefuse("1");
            }
        }
        return NoteReceivableInfos;
    }

    @Override
    public int getBatchSize() {
        // Returns 0 rather than a positive size.
        return 0;
    }
}
