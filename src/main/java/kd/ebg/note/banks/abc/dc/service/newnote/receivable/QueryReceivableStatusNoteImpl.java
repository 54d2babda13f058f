/*
 * The receivable twin of QueryStatusNoteImpl: asks the bank (CQRD37) for the current state of the
 * note of the request's first entry, by bill number and sub-note range, and writes note status,
 * circulation status, keep flag, range and risk status (reserved3) back onto that entry. A header
 * code other than 0000 stops the query with an exception.
 */
package kd.ebg.note.banks.abc.dc.service.newnote.receivable;

import java.util.List;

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
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.notePayable.util.AbstractNoteImpl;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * Sending goes through doBussiness, inherited from AbstractNoteImpl; this class only builds the
 * CQRD37 message and reads its reply.
 */
public class QueryReceivableStatusNoteImpl extends AbstractNoteImpl {

    /**
     * Used only for the two info lines in parseNoteStatus: the response code of each reply, and
     * the bill number of a rejected one.
     */
    private EBGLogger logger = EBGLogger.getInstance().getLogger(QueryReceivableStatusNoteImpl.class);

    /**
     * Runs pack, send and parse in that order on the same request, so the entry that was asked
     * about is the one updated. Entries after the first are neither sent nor touched. An
     * EBServiceException from parseNoteStatus reaches the caller with the entry unchanged, because
     * the code check comes before every setter.
     */
    public void getStatus(BankNoteReceivableRequest bankNoteReceivableRequest, String DistTp) {
        String reqMsg = packNoteStatus(bankNoteReceivableRequest, DistTp);
        String rspStr = doBussiness(reqMsg);
        parseNoteStatus(bankNoteReceivableRequest.getNoteReceivableInfos().get(0), rspStr);
    }

    /**
     * Reads only the account and the first entry, so an empty entry list fails at get(0). DistTp
     * goes into Hermes as given, which leaves its values to the callers; the tests use DT02.
     */
    public String packNoteStatus(BankNoteReceivableRequest bankNoteReceivableRequest, String DistTp) {
        BankAcnt acnt = bankNoteReceivableRequest.getAcnt();
        List<NoteReceivableInfo> infos = bankNoteReceivableRequest.getNoteReceivableInfos();
        Element root = ABC_DC_Packer.createABCRoot4New("CQRD37");
        Element cmp = JDomUtils.addChild(root, "Cmp");
        // For the test account 11123456789012345, which has 17 characters, this sends
        // 123456789012345; a 19-character number would be sent unchanged.
        JDomUtils.addChild(cmp, "DbAccNo", AcntNumberHelper.fixAccNoTo15Or19(acnt.getAccNo()));
        JDomUtils.addChild(cmp, "DbProv", acnt.getAreaCode());
        JDomUtils.addChild(cmp, "DbCur", infos.get(0).getCurrency());
        // ThirdNo is sent as an empty element, and the query fields below follow it inside the
        // same Hermes block.
        Element hermes = CommNotePacker.packHermes(root, "CH1003", "SPIN1034", "");
        JDomUtils.addChild(hermes, "DistTp", DistTp);
        JDomUtils.addChild(hermes, "CdNo", infos.get(0).getBillNo());
        JDomUtils.addChild(hermes, "CdRangeStart", infos.get(0).getStartNo());
        JDomUtils.addChild(hermes, "CdRangeEnd", infos.get(0).getEndNo());
        return ABC_DC_Packer.convert2ABCMessage(root);
    }

    /**
     * Fills the given entry in place and returns nothing. On a code other than 0000 it logs and
     * throws before writing anything, so a rejected reply leaves every field as it was.
     */
    public void parseNoteStatus(NoteReceivableInfo info, String rspStr) {
        Element root = ABC_DC_Parser.parseString2Root(rspStr);
        BankResponse rsp = ABC_DC_Parser.parseHeader(root);
        String rspCode = rsp.getResponseCode();
        logger.info("respCode:" + rspCode);
        if (!"0000".equals(rspCode)) {
            logger.info("查询明细出错：" + info.getBillNo());
            // The bank's RespInfo text becomes the exception message, and it is blank when
            // RespInfo is absent.
            throw new EBServiceException(rsp.getResponseMessage());
        }
        // JDOM's getChild returns null for a missing element, so a 0000 reply without Hermes or
        // BillInf ends in a NullPointerException here rather than an EBServiceException.
        Element BillInf = root.getChild("Hermes").getChild("BillInf");
        String CdRangeStart = BillInf.getChildTextTrim("CdRangeStart");
        String CdRangeEnd = BillInf.getChildTextTrim("CdRangeEnd");
        String CdTransStatus = BillInf.getChildTextTrim("CdTransStatus");
        // Bill number and note status are overwritten even when the reply lacks them, in which
        // case getChildTextTrim yields null.
        info.setBillNo(BillInf.getChildTextTrim("CdNo"));
        info.setNoteStatus(BillInf.getChildTextTrim("CdStatus"));
        // The range is replaced only when the bank returns a non-empty value. With EndNo 10 in the
        // request and CdRangeEnd 70 in the reply, EndNo becomes 70 while StartNo keeps its request
        // value.
        if (!StringUtils.isEmpty(CdRangeStart)) {
            info.setStartNo(CdRangeStart);
        }
        if (!StringUtils.isEmpty(CdRangeEnd)) {
            info.setEndNo(CdRangeEnd);
        }
        // The one CdTransStatus value feeds both the keep flag and the circulation status, so both
        // read TF0501 for a reply that carries TF0501.
        info.setKeepFlag(CdTransStatus);
        info.setCirStatus(CdTransStatus);
        // Risk status has no field of its own on the entry and travels in reserved3.
        info.setReserved3(BillInf.getChildTextTrim("RiskStatus"));
    }
}
