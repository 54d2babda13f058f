/*
 * Builds the bank request for querying a payable note, and maps the bank's reply onto the first
 * NotePayableInfo of the request while setting a payment state on the list. Both pack and parse
 * choose a message layout from the first note's auto-receive flag and bill number. Flag "0", or
 * flag "1" with no bill number, uses a CQRD39 query keyed by business number or request sequence.
 * Every other case uses a CQRD37 query by bill number and sub-note range. parse must get the same
 * request that pack used, because it repeats that choice to read the matching reply, and Reserved2
 * carries the reached step of the issue, accept and receive chain between calls.
 */
package kd.ebg.note.banks.abc.dc.service.newnote.payable.register;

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
import kd.ebg.note.banks.abc.dc.service.newnote.payable.QueryStatusNoteImpl;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class QueryRegisterPayableNoteImpl extends AbstractQueryNotePayableImpl {

    /**
     * Used only by the bill-number branch of parse, to log the response code and the note status
     * read from the reply.
     */
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryRegisterPayableNoteImpl.class);

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        // Reports CQRD39 even though pack builds a CQRD37 message in its bill-number branch.
        return "CQRD39";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("查询应付票据通用接口", "QueryPayableNoteImpl_0", "ebg-note-banks-abc-dc", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // Always returns false, whatever note info is passed.
        return false;
    }

    public String pack(BankNotePayableRequest bankNotePayableRequest, String seqId) {
        BankAcnt acnt = bankNotePayableRequest.getAcnt();
        List<NotePayableInfo> notePayableInfos = bankNotePayableRequest.getNotePayableInfoList();
        // Only the first note drives the branch and supplies the fields, so the list must not be
        // empty or get(0) throws.
        NotePayableInfo info = notePayableInfos.get(0);
        // Flag "0", or flag "1" with an empty bill number, takes the CQRD39 branch; "1" with a
        // bill number, or any other flag value including null, falls to CQRD37. parse splits the
        // same way, so a change here needs the same change there.
        if (("1".equals(info.getAutoReceive()) && StringUtils.isEmpty(info.getBillNo()))||"0".equals(info.getAutoReceive())) {
            Element root = ABC_DC_Packer.createABCRoot4New("CQRD39");
            Element cmp = JDomUtils.addChild(root, "Cmp");
            // The account supplies the debit account number, passed through
            // AcntNumberHelper.fixAccNoTo15Or19, and the area code in both layouts.
            JDomUtils.addChild(cmp, "DbAccNo", AcntNumberHelper.fixAccNoTo15Or19(acnt.getAccNo()));
            JDomUtils.addChild(cmp, "DbProv", acnt.getAreaCode());
            JDomUtils.addChild(cmp, "DbCur", notePayableInfos.get(0).getCurrency());
            Element Hermes = CommNotePacker.packHermes(root, "CH1003", "SPIN1036", "");
            // BusiNo and BusiType are sent only when both Reserved1 and Reserved2 are set. If
            // either is empty the bank batch sequence id goes as CodReqSeq instead; for example,
            // Reserved1 set but Reserved2 empty sends only CodReqSeq.
            if (StringUtils.isNotEmpty(notePayableInfos.get(0).getReserved1())&&StringUtils.isNotEmpty(notePayableInfos.get(0).getReserved2())) {
                JDomUtils.addChild(Hermes, "BusiNo", notePayableInfos.get(0).getReserved1());
                JDomUtils.addChild(Hermes, "BusiType", notePayableInfos.get(0).getReserved2());
            }else {
                JDomUtils.addChild(Hermes, "CodReqSeq", info.getBankBatchSeqId());
            }
            JDomUtils.addChild(Hermes, "DistTp", "DT02");
            JDomUtils.addChild(Hermes, "Direction", "ST00");
            return ABC_DC_Packer.convert2ABCMessage(root);
        } else {
        // The bill-number query sends the note's bill number and its sub-note range from
        // getStartNo and getEndNo, and adds no Direction element.
        Element root = ABC_DC_Packer.createABCRoot4New("CQRD37");
        Element cmp = JDomUtils.addChild(root, "Cmp");
        JDomUtils.addChild(cmp, "DbAccNo", AcntNumberHelper.fixAccNoTo15Or19(acnt.getAccNo()));
        JDomUtils.addChild(cmp, "DbProv", acnt.getAreaCode());
        JDomUtils.addChild(cmp, "DbCur", info.getCurrency());
        Element Hermes = CommNotePacker.packHermes(root, "CH1003", "SPIN1034", "");
        JDomUtils.addChild(Hermes, "DistTp", "DT02");
            JDomUtils.addChild(Hermes, "CdNo", info.getBillNo());
            JDomUtils.addChild(Hermes, "CdRangeStart", info.getStartNo());
            JDomUtils.addChild(Hermes, "CdRangeEnd", info.getEndNo());

            return ABC_DC_Packer.convert2ABCMessage(root);
    }}

    /**
     * The returned list is the one obtained from the request, with its first element updated in
     * place; the state set by EBGNotePayableUtils.setPaymentState is passed the whole list.
     */
    public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest, String rspStr) {
        List<NotePayableInfo> infos = bankNotePayableRequest.getNotePayableInfoList();
        NotePayableInfo info = infos.get(0);
        if("0".equals(info.getAutoReceive())){
            Element root = ABC_DC_Parser.parseString2Root(rspStr);
            BankResponse rsp = ABC_DC_Parser.parseHeader(root);
            String rspCode = rsp.getResponseCode();
            // Any header code other than 0000 marks the notes UNKNOWN with the bank's code and
            // message and skips the body.
            if (!"0000".equals(rspCode)) {
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rsp.getResponseCode(),
                        rsp.getResponseMessage());
                return infos;
            }else {
                Element Hermes = root.getChild("Hermes");
                String CdNo = Hermes.getChildTextTrim("CdNo");
                String CdRangeStart = Hermes.getChildTextTrim("CdRangeStart");
                String CdRangeEnd = Hermes.getChildTextTrim("CdRangeEnd");
                String DealTime = Hermes.getChildTextTrim("DealDtTm");
                String DealResult = Hermes.getChildTextTrim("DealResult");
                String BusiStatus = Hermes.getChildTextTrim("BusiStatus");
                String SgnUpMk = Hermes.getChildTextTrim("SgnUpMk");
                String AppvStatus = Hermes.getChildTextTrim("AppvStatus");
                // A bill number that is empty or "0" is ignored, so an existing bill number stays;
                // the range ends are copied only when present.
                if(!StringUtils.isEmpty(CdNo)&&!"0".equals(CdNo))
                    infos.get(0).setBillNo(CdNo);
                if(!StringUtils.isEmpty(CdRangeStart))
                    infos.get(0).setStartNo(CdRangeStart);
                if(!StringUtils.isEmpty(CdRangeEnd))
                    infos.get(0).setEndNo(CdRangeEnd);

                String BusiType = infos.get(0).getReserved1();
                String DistTp = "DT02";

                // SPBS05 runs a note status query and then reads the keep flag and note status
                // left on the first note. Keep flag TF0302, or auto-receive "1" with CS01 or CS02,
                // or auto-accept "1" with CS01, stays SUBMITED; anything else is SUCCESS. Example:
                // auto-accept "1", status CS02, keep flag not TF0302 gives SUCCESS.
                if("SPBS05".equals(BusiStatus)){
                    new QueryStatusNoteImpl().getStatus(bankNotePayableRequest, DistTp); //查询票据状态
                    String keepFlag = infos.get(0).getKeepFlag();
                    String noteStatus = infos.get(0).getNoteStatus();
                    if(("TF0302".equals(keepFlag))||(("1".equals(infos.get(0).getAutoReceive()))&&("CS01".equals(noteStatus)||"CS02".equals(noteStatus)))||(("1".equals(infos.get(0).getAutoAccept()))&&("CS01".equals(noteStatus))) ) {
                        EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, BusiStatus, DealResult);
                    } else {
                        EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUCCESS, BusiStatus, DealResult);
                    }
                } else if("SPBS00".equals(BusiStatus)||"SPBS03".equals(BusiStatus)||"SPBS07".equals(BusiStatus)||
                        "SPBS10".equals(BusiStatus)||"SPBS14".equals(BusiStatus)||"SPBS30".equals(BusiStatus)||
                        "SPBS31".equals(BusiStatus)){ //处理中
                    // The seven in-process codes leave the note SUBMITED; a status in none of the
                    // three lists leaves the payment state as it was.
                    EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, BusiStatus, DealResult);
                } else if ("SPBS04".equals(BusiStatus)||"SPBS06".equals(BusiStatus)||"SPBS11".equals(BusiStatus)
                ||"SPBS13".equals(BusiStatus)||"SPBS15".equals(BusiStatus)||"SPBS16".equals(BusiStatus)
                ||"SPBS17".equals(BusiStatus)||"SPBS18".equals(BusiStatus)||"SPBS19".equals(BusiStatus)||
                "SPBS32".equals(BusiStatus)){ //提交失败
                    // The status query runs here too, before FAIL is recorded with the bank's
                    // status and result text.
                    new QueryStatusNoteImpl().getStatus(bankNotePayableRequest, DistTp); //查询票据状态
                    EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL, BusiStatus, DealResult);
                }
            }
        } else if("1".equals(info.getAutoReceive())&&StringUtils.isEmpty(info.getBillNo())){  //自动签收

            Element root = ABC_DC_Parser.parseString2Root(rspStr);
            BankResponse rsp = ABC_DC_Parser.parseHeader(root);
            String rspCode = rsp.getResponseCode();
            String DistTp = "DT02";
            if (!"0000".equals(rspCode)) {
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rsp.getResponseCode(),
                        rsp.getResponseMessage());
                return infos;
            }else {
                Element Hermes = root.getChild("Hermes");
                String CdNo = Hermes.getChildTextTrim("CdNo");
                String CdRangeStart = Hermes.getChildTextTrim("CdRangeStart");
                String CdRangeEnd = Hermes.getChildTextTrim("CdRangeEnd");
                String DealTime = Hermes.getChildTextTrim("DealDtTm");
                String DealResult = Hermes.getChildTextTrim("DealResult");
                String BusiStatus = Hermes.getChildTextTrim("BusiStatus");
                String SgnUpMk = Hermes.getChildTextTrim("SgnUpMk");
                String AppvStatus = Hermes.getChildTextTrim("AppvStatus");
                // Here BusiType is the step last reached, taken from Reserved2, not from Reserved1
                // as in the "0" branch.
                String BusiType = info.getReserved2();
                if(("SPBS05".equals(BusiStatus)) ) { // 提交成功
                    // Unlike the "0" branch, bill number and range are copied only on SPBS05.
                    if(!StringUtils.isEmpty(CdNo)&&!"0".equals(CdNo))
                        info.setBillNo(CdNo);
                    if(!StringUtils.isEmpty(CdRangeStart))
                        info.setStartNo(CdRangeStart);
                    if(!StringUtils.isEmpty(CdRangeEnd))
                        info.setEndNo(CdRangeEnd);


                    // Each match moves Reserved2 one step forward. Example: TAIR01 with CS01 and
                    // TF0101 sets TAAT01 and SUBMITED; a later call with TAAT01, CS02 and TF0101
                    // sets TARB01; then TARB01 with CS03 and TF0301 gives SUCCESS. Any other
                    // combination, such as TAAT01 still at CS01, gives UNKNOWN.
                    new QueryStatusNoteImpl().getStatus(bankNotePayableRequest, DistTp); //查询票据状态
                    // Note status and circulation status are read only after the status query, so
                    // they hold whatever that call left on the note.
                    String noteStatus = info.getNoteStatus();
                    String cirStatus = info.getCirStatus();
                    //1.出票已登记
                    if(("TAIR01".equals(BusiType)&&"CS01".equals(noteStatus))&&("TF0101".equals(cirStatus))){
                        info.setReserved2("TAAT01");
                        EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, BusiStatus, ResManager.loadKDString("出票已登记", "QueryRegisterPayableNoteImpl_1", "ebg-note-banks-abc-dc", new Object[0]));
                    }//2.提示承兑已签收
                    else if(("TAAT01".equals(BusiType)&&"CS02".equals(noteStatus))&&("TF0101".equals(cirStatus))) {
                        info.setReserved2("TARB01");
                        EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, BusiStatus, ResManager.loadKDString("提示承兑已签收", "QueryRegisterPayableNoteImpl_2", "ebg-note-banks-abc-dc", new Object[0]));
                    }//3.提示收票已签收
                    else if(("TARB01".equals(BusiType)&&"CS03".equals(noteStatus))&&("TF0301".equals(cirStatus))){
                        EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUCCESS, BusiStatus, ResManager.loadKDString("提示收票已签收", "QueryRegisterPayableNoteImpl_3", "ebg-note-banks-abc-dc", new Object[0]));
                    } else {
                        EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, BusiStatus, DealResult);
                    }
                }else if("SPBS00".equals(BusiStatus)||"SPBS03".equals(BusiStatus)||"SPBS07".equals(BusiStatus)||
                        "SPBS10".equals(BusiStatus)||"SPBS14".equals(BusiStatus)||"SPBS30".equals(BusiStatus)||
                        "SPBS31".equals(BusiStatus)){ //处理中
                    // In-process and failure codes are handled as in the "0" branch, except that
                    // failure does not run the status query here.
                    EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, BusiStatus, DealResult);
                } else if ("SPBS04".equals(BusiStatus)||"SPBS06".equals(BusiStatus)||"SPBS11".equals(BusiStatus)
                        ||"SPBS13".equals(BusiStatus)||"SPBS15".equals(BusiStatus)||"SPBS16".equals(BusiStatus)
                        ||"SPBS17".equals(BusiStatus)||"SPBS18".equals(BusiStatus)||"SPBS19".equals(BusiStatus)||
                        "SPBS32".equals(BusiStatus)){ //提交失败
                    EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL, BusiStatus, DealResult);
                }
            }
        } else {
            // The reply carries a BillInf block under Hermes; a non-0000 code only logs and
            // returns the notes with their state untouched.
            Element root = ABC_DC_Parser.parseString2Root(rspStr);
            BankResponse rsp = ABC_DC_Parser.parseHeader(root);
            String rspCode = rsp.getResponseCode();
            logger.info("respCode:" + rspCode);
            if (!"0000".equals(rspCode)) {
                logger.info("查询明细出错："+info.getBillNo());
                return infos;
            }else {
                Element Hermes = root.getChild("Hermes");
                Element BillInf = Hermes.getChild("BillInf");
                String CdNo = BillInf.getChildTextTrim("CdNo");
                String CdRangeStart = BillInf.getChildTextTrim("CdRangeStart");
                String CdRangeEnd = BillInf.getChildTextTrim("CdRangeEnd");
                String CdStatus = BillInf.getChildTextTrim("CdStatus");
                String CdTransStatus = BillInf.getChildTextTrim("CdTransStatus");
                String RiskStatus = BillInf.getChildTextTrim("RiskStatus");
                // Bill number, note status and circulation status are overwritten even when the
                // reply leaves them empty or missing; the range ends only when present.
                info.setBillNo(CdNo);
                info.setNoteStatus(CdStatus);
                if(!StringUtils.isEmpty(CdRangeStart))
                    info.setStartNo(CdRangeStart);
                if(!StringUtils.isEmpty(CdRangeEnd))
                    info.setEndNo(CdRangeEnd);
                info.setCirStatus(CdTransStatus);
                logger.info("票据状态同步，票据包号：" + CdNo + ",子票区间：" + CdRangeStart + "," + CdRangeEnd + ",票据状态：" + CdStatus + ",流通标识：" +
                        CdTransStatus);
                // Pairs are tested in order: CS01 or CS02 with TF0101 also set Reserved2 to the
                // next step, and either with TF0302 stays SUBMITED. The last test takes CS03 or
                // TF0301 alone as SUCCESS. Example: CS02 with TF0301 misses the first four and is
                // SUCCESS; CS04 with TF0101 matches none and leaves the state unchanged.
                String noteStatus = CdStatus;
                String cirStatus = CdTransStatus;
                //1.出票已登记
                if("CS01".equals(noteStatus)&&"TF0101".equals(cirStatus)){
                    info.setReserved2("TAAT01");
                    // An empty business status code is passed, as these states come from the note
                    // status rather than a business status.
                    EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, "", ResManager.loadKDString("出票已登记", "QueryRegisterPayableNoteImpl_1", "ebg-note-banks-abc-dc", new Object[0]));
                } //2.提示承兑待签收
                else if("CS01".equals(noteStatus)&&"TF0302".equals(cirStatus)) {
                    EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, "", ResManager.loadKDString("提示承兑待签收", "QueryRegisterPayableNoteImpl_4", "ebg-note-banks-abc-dc", new Object[0]));
                }//3.提示承兑已签收
                else if("CS02".equals(noteStatus)&&"TF0101".equals(cirStatus)) {
                    info.setReserved2("TARB01");
                    EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, "", ResManager.loadKDString("提示承兑已签收", "QueryRegisterPayableNoteImpl_2", "ebg-note-banks-abc-dc", new Object[0]));
                }//4.提示收票待签收
                else if("CS02".equals(noteStatus)&&"TF0302".equals(cirStatus)) {
                    EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, "", ResManager.loadKDString("提示收票待签收", "QueryRegisterPayableNoteImpl_5", "ebg-note-banks-abc-dc", new Object[0]));
                }//5.提示收票已签收
                else if("CS03".equals(noteStatus)||"TF0301".equals(cirStatus)){
                    EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUCCESS, "", ResManager.loadKDString("提示收票已签收", "QueryRegisterPayableNoteImpl_3", "ebg-note-banks-abc-dc", new Object[0]));
                }

            }
        }
        return infos;
    }

    public int getBatchSize() {
        // Fixed at zero; pack and parse read only the first note of whatever list they get.
        return 0;
    }
}
