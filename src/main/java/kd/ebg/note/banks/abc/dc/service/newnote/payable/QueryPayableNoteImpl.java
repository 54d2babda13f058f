/*
 * Queries the bank about a payable note application and turns the reply's business status into a
 * PaymentState on every entry of the request list. Only the first entry is used to build the
 * request and to receive note numbers. pack identifies the application either by BusiNo/BusiType
 * or by the bank batch sequence id. parse mirrors that choice when reading the header code, then
 * reads Hermes fields. For several outcomes, parse first calls QueryStatusNoteImpl.getStatus to
 * refresh the note status and circulation flag. Reserved2 holds the transaction type and is
 * advanced from TAIR01 to TAAT01 to TARB01, so later queries continue the issuing chain.
 */
package kd.ebg.note.banks.abc.dc.service.newnote.payable;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.abc.dc.service.ABC_DC_Packer;
import kd.ebg.note.banks.abc.dc.service.ABC_DC_Parser;
import kd.ebg.note.banks.abc.dc.service.AcntNumberHelper;
import kd.ebg.note.banks.abc.dc.service.CommNotePacker;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

/**
 * @implemnote 查询应付票据简单信息
 */
public class QueryPayableNoteImpl extends AbstractQueryNotePayableImpl {

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "CQRD39";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询应付票据通用接口", "QueryPayableNoteImpl_0", "ebg-note-banks-abc-dc", new Object[0]); // 查询应付票据通用接口
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return false;
    }

    /**
     * Reads account, area code, currency, reserved fields and batch sequence id from the first
     * list entry only. An empty list makes get(0) throw IndexOutOfBoundsException.
     */
    @Override
    public String pack(BankNotePayableRequest bankNotePayableRequest, String seqId) {
        List<NotePayableInfo> notePayableInfos = bankNotePayableRequest.getNotePayableInfoList();
        BankAcnt acnt = bankNotePayableRequest.getAcnt();

        Element root = ABC_DC_Packer.createABCRoot4New("CQRD39");
        //Dbaccno
        Element cmp = JDomUtils.addChild(root, "Cmp");
        JDomUtils.addChild(cmp, "DbAccNo", AcntNumberHelper.fixAccNoTo15Or19(acnt.getAccNo()));

        //省市行地
        JDomUtils.addChild(cmp, "DbProv", acnt.getAreaCode());
        JDomUtils.addChild(cmp, "DbCur", notePayableInfos.get(0).getCurrency());
        Element hermes = CommNotePacker.packHermes(root, "CH1003", "SPIN1036", "");

        //根据交易标识来选择农行给的公共信息
        if (StringUtils.isNotEmpty(notePayableInfos.get(0).getReserved1()) && StringUtils.isNotEmpty(notePayableInfos.get(0).getReserved2())) {
            JDomUtils.addChild(hermes, "BusiNo", notePayableInfos.get(0).getReserved1());
            JDomUtils.addChild(hermes, "BusiType", notePayableInfos.get(0).getReserved2());
        } else {
            JDomUtils.addChild(hermes, "CodReqSeq", notePayableInfos.get(0).getBankBatchSeqId());//使用上送申请流水号
        }

        // DistTp is fixed at DT02 here, and parse passes the same DT02 to the follow-up status
        // query.
        JDomUtils.addChild(hermes, "DistTp", "DT02");
        JDomUtils.addChild(hermes, "Direction", "ST00");
        return ABC_DC_Packer.convert2ABCMessage(root);
    }

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest, String rspStr) {
        List<NotePayableInfo> infos = bankNotePayableRequest.getNotePayableInfoList();
        NotePayableInfo info = infos.get(0);
        Element root = ABC_DC_Parser.parseString2Root(rspStr);
        BankResponse rsp = ABC_DC_Parser.parseHeader(root);
        String rspCode = rsp.getResponseCode();
        String DistTp = "DT02";
        // Same condition as in pack, so the header code is judged by how the application was
        // identified. In the BusiNo/BusiType mode, any code other than 0000 leaves every entry
        // UNKNOWN.
        if (StringUtils.isNotEmpty(info.getReserved1()) && StringUtils.isNotEmpty(info.getReserved2())) {
            if (!"0000".equals(rspCode)) {
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage());
                return infos;
            }
        } else {//使用通用接口上送的申请流水号
            // ETCTCSC0042 must be tested before the generic non-0000 check, since it is itself not
            // 0000. It marks the entries FAIL rather than UNKNOWN.
            if ("ETCTCSC0042".equals(rspCode)) {
                //找不到 申请信息
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL, rsp.getResponseCode(), rsp.getResponseMessage());
                return infos;
            }

            if (!"0000".equals(rspCode)) {
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage());
                return infos;
            }
        }
        //查询应付信息
        Element Hermes = root.getChild("Hermes");
        //票据包号
        String CdNo = Hermes.getChildTextTrim("CdNo");
        //子票区间开始号码
        String CdRangeStart = Hermes.getChildTextTrim("CdRangeStart");
        //子票区间结束号码
        String CdRangeEnd = Hermes.getChildTextTrim("CdRangeEnd");
        //交易时间 进件成功
        String DealDtTm = Hermes.getChildTextTrim("DealDtTm");
        //交易结果 进件成功
        String DealResult = Hermes.getChildTextTrim("DealResult");
        // getChildTextTrim returns null when a field is absent. A null BusiStatus matches none of
        // the equals tests below and ends in UNKNOWN.
        String BusiStatus = Hermes.getChildTextTrim("BusiStatus");
        //签收标志 已签收
        String SgnUpMk = Hermes.getChildTextTrim("SgnUpMk");
        //应付审批状态
        String AppvStatus = Hermes.getChildTextTrim("AppvStatus");

        // Bill number and sub-note range overwrite the first entry only when the reply has a
        // non-empty value, so empty fields keep what the request carried.
        if (!StringUtils.isEmpty(CdNo)) {
            info.setBillNo(CdNo);
        }
        if (!StringUtils.isEmpty(CdRangeStart)) {
            info.setStartNo(CdRangeStart);
        }
        if (!StringUtils.isEmpty(CdRangeEnd)) {
            info.setEndNo(CdRangeEnd);
        }
        // The type comes from the entry's reserved2, not from the reply. TACL01 is tested before
        // any status branch, so for a cancellation SPBS18 means success, although it sits in the
        // failure group for other types.
        String BusiType = info.getReserved2();
        //根据交易类型
        if ("TACL01".equals(BusiType)) { //签发撤票申请
            // getStatus sends a status query by bill number and writes its results into the
            // request's first entry. It throws EBServiceException when its header code is not
            // 0000, which aborts this parse.
            new QueryStatusNoteImpl().getStatus(bankNotePayableRequest, DistTp);

            //根据查询response的交易类型 （业务状态码）、票据状态、流通标识判断撤票此刻的状态
            if ("SPBS18".equals(BusiStatus) || "SPBS05".equals(BusiStatus)) {
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUCCESS, BusiStatus, ResManager.loadKDString( "撤销成功", "QueryRegisterPayableNoteImpl_6", "ebg-note-banks-abc-dc", new Object[0])); // 撤销成功
            } else if ("SPBS06".equals(BusiStatus)) { //票据已拆包（业务状态码），撤票失败
                new QueryStatusNoteImpl().getStatus(bankNotePayableRequest, DistTp);
                //撤票失败
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL, BusiStatus, DealResult);
            } else {
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, BusiStatus, DealResult);
            }
        } else if ("SPBS05".equals(BusiStatus)) { //业务状态码：出票成功，需要调用一次查询状态，再根据几个状态判断是否下一个业务，（票据状态，流通标识）
            // After the refresh, the note status and circulation flag read next decide which step
            // of the issuing chain has finished.
            new QueryStatusNoteImpl().getStatus(bankNotePayableRequest, DistTp);
            //获取票据状态、流通标识
            String noteStatus = info.getNoteStatus();
            String cirStatus = info.getCirStatus();
            // Worked example: TAIR01 with CS01 and TF0101 sets reserved2 to TAAT01 and leaves the
            // entries SUBMITED. Next, TAAT01 with CS02 and TF0101 moves to TARB01. Finally, TARB01
            // with CS03 and TF0301 gives SUCCESS.
            if ("TAIR01".equals(BusiType) && "CS01".equals(noteStatus) && "TF0101".equals(cirStatus)) {
                //下一个是提示承兑 交易类型 TAAT01
                info.setReserved2("TAAT01");
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, BusiStatus, ResManager.loadKDString( "出票已登记", "QueryRegisterPayableNoteImpl_1", "ebg-note-banks-abc-dc", new Object[0])); // 出票已登记

            } else if ("TAAT01".equals(BusiType) && "CS02".equals(noteStatus) && "TF0101".equals(cirStatus)) { //下一个是提示收票
                info.setReserved2("TARB01");
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, BusiStatus, ResManager.loadKDString( "提示承兑已签收", "QueryRegisterPayableNoteImpl_2", "ebg-note-banks-abc-dc", new Object[0])); // 提示承兑已签收

            } else if ("TARB01".equals(BusiType) && "CS03".equals(noteStatus) && "TF0301".equals(cirStatus)) { //提票完成
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUCCESS, BusiStatus, ResManager.loadKDString( "提示收票已签收", "QueryRegisterPayableNoteImpl_3", "ebg-note-banks-abc-dc", new Object[0])); // 提示收票已签收

            } else if ("remit_revocation".equals(info.getSubBizType()) || "remit_cancle".equals(info.getSubBizType())) {//签发撤销
                // Reached only when none of the three chain steps match. A revocation or cancel
                // sub-type is then treated as succeeded.
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUCCESS, BusiStatus, ResManager.loadKDString( "撤销成功", "QueryRegisterPayableNoteImpl_6", "ebg-note-banks-abc-dc", new Object[0])); // 撤销成功

            } else {
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, BusiStatus, DealResult);
            }

        } else if ("SPBS14".equals(BusiStatus) && "TARB01".equals(BusiType)) {
            //承兑流水（业务状态码）拆包；票据状态和流通标识
            //承兑流水且可以拆包，
            info.setNoteStatus("CS03");
            // For SPBS14 on a TARB01 application, the final note status and circulation flag are
            // set directly, with no status query.
            info.setCirStatus("TF0301");
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUCCESS, BusiStatus, ResManager.loadKDString( "提示收票已签收", "QueryRegisterPayableNoteImpl_3", "ebg-note-banks-abc-dc", new Object[0])); // 提示收票已签收

        } else if ("SPBS00".equals(BusiStatus) || "SPBS03".equals(BusiStatus) || "SPBS07".equals(BusiStatus) || "SPBS10".equals(BusiStatus) || "SPBS30".equals(BusiStatus) || "SPBS31".equals(BusiStatus)) {
            //也可能是提票申请的状态，业务状态码 SPBS30标识未查询到提票申请信息
            //进件成功（业务状态码）；待补充业务码为进件中
            //进件中改状态 00,03,07,10,30,31都是中间状态
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, BusiStatus, DealResult);
        } else if ("SPBS04".equals(BusiStatus) || "SPBS06".equals(BusiStatus) || "SPBS11".equals(BusiStatus) ||
                "SPBS13".equals(BusiStatus) || "SPBS15".equals(BusiStatus) || "SPBS16".equals(BusiStatus) ||
                "SPBS17".equals(BusiStatus) || "SPBS18".equals(BusiStatus) || "SPBS19".equals(BusiStatus) ||
                "SPBS32".equals(BusiStatus)) {
            //撤票申请处于失败状态 SPBS18 （状态码为失败的） 提票失败处理
            //进件失败（业务状态码）；待补充业务码，获取真实业务状态并处理
            //这种失败状态，进去之后传的是票据信息，查询接口是传的申请流水 需要调用新的查询状态接口，通过票据号等信息查询状态
            new QueryStatusNoteImpl().getStatus(bankNotePayableRequest, DistTp);
            // For this failure group, the status is refreshed first so the entry holds current
            // note data, then every entry is marked FAIL with the bank's deal result as message.
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL, BusiStatus, DealResult);
        } else {
            // Any other status, including an absent one, leaves the entries UNKNOWN.
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, BusiStatus, DealResult);
        }
        return infos;
    }
}
