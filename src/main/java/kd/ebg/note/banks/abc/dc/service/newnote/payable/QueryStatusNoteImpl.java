/*
 * Asks the bank for a note's current state, using the bill number and sub-note range of the
 * request's first entry, and writes the reply back onto that entry. getStatus runs pack, send and
 * parse in that order and returns nothing, so callers see the result only by rereading the entry.
 * The written fields are note status, circulation flag, keep flag, range and risk status. A header
 * code other than 0000 stops the query with an exception.
 */
package kd.ebg.note.banks.abc.dc.service.newnote.payable;

import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.abc.dc.service.ABC_DC_Packer;
import kd.ebg.note.banks.abc.dc.service.ABC_DC_Parser;
import kd.ebg.note.banks.abc.dc.service.AcntNumberHelper;
import kd.ebg.note.banks.abc.dc.service.CommNotePacker;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.AbstractNoteImpl;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

/**
 * @implemnote 通过票据号码查询票据状态
 */

public class QueryStatusNoteImpl extends AbstractNoteImpl {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(QueryStatusNoteImpl.class);

    /**
     * DistTp is supplied by the caller; QueryPayableNoteImpl passes DT02.
     */
    public void getStatus(BankNotePayableRequest bankNotePayableRequest, String DistTp) {
        //查询单步调用
        String reqMsg = packNoteStatusPay(bankNotePayableRequest, DistTp);
        String rspStr = doBussiness(reqMsg);
        parseNoteStatus(bankNotePayableRequest.getNotePayableInfosAsArray(), rspStr);

    }

    public String packNoteStatusPay(BankNotePayableRequest bankNotePayableRequest, String DistTp) {
        BankAcnt acnt = bankNotePayableRequest.getAcnt();
        NotePayableInfo[] infos = bankNotePayableRequest.getNotePayableInfosAsArray();
        //CQRD37 查询应付票据
        Element root = ABC_DC_Packer.createABCRoot4New("CQRD37");
        //Dbaccno
        Element cmp = JDomUtils.addChild(root, "Cmp");
        JDomUtils.addChild(cmp, "DbAccNo", AcntNumberHelper.fixAccNoTo15Or19(acnt.getAccNo()));
        //省市行地
        JDomUtils.addChild(cmp, "DbProv", acnt.getAreaCode());
        JDomUtils.addChild(cmp, "DbCur", infos[0].getCurrency());
        Element hermes = CommNotePacker.packHermes(root, "CH1003", "SPIN1034", "");

        // The note is identified by bill number plus start and end of the sub-note range, each
        // taken from the first entry as they stand.
        JDomUtils.addChild(hermes, "DistTp", DistTp);
        //使用票据包号查询
        JDomUtils.addChild(hermes, "CdNo", infos[0].getBillNo());
        //子票区间开始号码
        JDomUtils.addChild(hermes, "CdRangeStart", infos[0].getStartNo());
        //子票区间结束号码
        JDomUtils.addChild(hermes, "CdRangeEnd", infos[0].getEndNo());

        return ABC_DC_Packer.convert2ABCMessage(root);
    }

    public void parseNoteStatus(NotePayableInfo[] infos, String rspStr) {
        Element root = ABC_DC_Parser.parseString2Root(rspStr);
        BankResponse rsp = ABC_DC_Parser.parseHeader(root);
        String rspCode = rsp.getResponseCode();
        logger.info("respCode:" + rspCode);
        // On any code other than 0000, the bill number is logged and EBServiceException is thrown
        // with the bank's message, so nothing on the entry is changed.
        if (!"0000".equals(rspCode)) {
            logger.info("查询明细出错：" + infos[0].getBillNo());
            throw new EBServiceException(rsp.getResponseMessage());
        }
        // The reply must contain Hermes with a BillInf child. getChild returns null otherwise, and
        // the next call would throw NullPointerException.
        Element Hermes = root.getChild("Hermes");
        Element BillInf = Hermes.getChild("BillInf");
        //票据包号,和查询接口传一致
        String CdNo = BillInf.getChildTextTrim("CdNo");
        String CdRangeStart = BillInf.getChildTextTrim("CdRangeStart");
        String CdRangeEnd = BillInf.getChildTextTrim("CdRangeEnd");
        String CdStatus = BillInf.getChildTextTrim("CdStatus");
        String CdTransStatus = BillInf.getChildTextTrim("CdTransStatus");
        String RiskStatus = BillInf.getChildTextTrim("RiskStatus");

        //更新票据信息
        infos[0].setBillNo(CdNo);

        // Bill number and note status are overwritten even when the reply leaves them empty,
        // unlike the range, which changes only when the reply has a value.
        infos[0].setNoteStatus(CdStatus);

        //子票号码区间
        if (!StringUtils.isEmpty(CdRangeStart)) {
            infos[0].setStartNo(CdRangeStart);
        }
        if (!StringUtils.isEmpty(CdRangeEnd)) {
            infos[0].setEndNo(CdRangeEnd);
        }
        // The circulation value is stored both as keep flag and as circulation status.
        // QueryPayableNoteImpl reads the circulation status when deciding the next step. The risk
        // status goes into reserved3.
        infos[0].setKeepFlag(CdTransStatus);
        infos[0].setCirStatus(CdTransStatus);
        infos[0].setReserved3(RiskStatus);
        logger.info("票据状态同步，票据包号：" + CdNo + ",子票区间：" + CdRangeStart + "," +
                CdRangeEnd + ",票据状态：" + CdStatus + ",流通标识：" + CdTransStatus);
    }

}
