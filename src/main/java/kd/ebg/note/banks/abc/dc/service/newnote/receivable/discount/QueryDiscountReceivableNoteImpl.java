/*
 * Queries the bank for the processing state of a receivable-note discount request and writes the
 * result back onto the request's note records. pack builds an XML query from the first note of the
 * request. The query is keyed either by batch number and business type, held in reserved1 and
 * reserved2, or by the bank batch sequence id. parse checks the reply header, then fetches the
 * detail file named in the reply and walks its records, updating payment state from any record
 * whose bill number equals the first note's. Both methods use the same reserved1/reserved2 test to
 * choose the mode, so they must agree on which fields are filled.
 */
package kd.ebg.note.banks.abc.dc.service.newnote.receivable.discount;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.abc.dc.ext.ResponseFileUtils;
import kd.ebg.note.banks.abc.dc.service.ABC_DC_Packer;
import kd.ebg.note.banks.abc.dc.service.ABC_DC_Parser;
import kd.ebg.note.banks.abc.dc.service.AcntNumberHelper;
import kd.ebg.note.banks.abc.dc.service.CommNotePacker;
import kd.ebg.note.banks.abc.dc.service.newnote.receivable.QueryReceivableStatusNoteImpl;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.utils.ParserUtils;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class QueryDiscountReceivableNoteImpl extends AbstractQueryNoteReceivableImpl {
    /**
     * Used only to log the response code in parse.
     */
    private EBGLogger logger = EBGLogger.getInstance().getLogger(QueryDiscountReceivableNoteImpl.class);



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
        return ResManager.loadKDString("通用查询应收票据","QueryReceivableNoteImpl_0", "ebg-note-banks-abc-dc");
    }
    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // Returns false for every note, whatever its content.
        return false;
    }

    @Override
    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest,String seqId) {
        //构建报文
        List<NoteReceivableInfo> noteReceivableInfos = bankNoteReceivableRequest.getNoteReceivableInfos();
        // Only the first note feeds the query, and an empty list makes get(0) throw.
        NoteReceivableInfo info = noteReceivableInfos.get(0);
        BankAcnt acnt = bankNoteReceivableRequest.getAcnt();
        //Root
        Element root = ABC_DC_Packer.createABCRoot4New("CQRD40");
        //Cmp
        Element cmp = JDomUtils.addChild(root,"Cmp");
        // The account number goes through the helper's 15-or-19 normalisation before it is sent;
        // province and currency are copied as they are.
        JDomUtils.addChild(cmp,"DbAccNo", AcntNumberHelper.fixAccNoTo15Or19(acnt.getAccNo()));//DbAccNo
        JDomUtils.addChild(cmp,"DbProv", acnt.getAreaCode());//DbProv
        JDomUtils.addChild(cmp,"DbCur", info.getCurrency()); //DbCur
        //Hermes
        Element hermes = CommNotePacker.packHermes(root,"CH1003", "SPIN1037","");
        // Both reserved fields must be non-empty. If only one is set, the query falls back to the
        // sequence-id lookup, and parse repeats this exact test to choose its error handling.
        if(StringUtils.isNotEmpty(noteReceivableInfos.get(0).getReserved1()) && StringUtils.isNotEmpty(noteReceivableInfos.get(0).getReserved2())){
            // 批次号和业务类型均有值时按批次查询，否则按请求流水号查询
            JDomUtils.addChild(hermes, "BtNo", noteReceivableInfos.get(0).getReserved1());// BtNo
            JDomUtils.addChild(hermes, "BusiType", noteReceivableInfos.get(0).getReserved2());// BusiType
        }else {
            JDomUtils.addChild(hermes, "CodReqSeq", info.getBankBatchSeqId());
        }
        // parse reuses the same DT02 value as DistTp for its follow-up status queries.
        JDomUtils.addChild(hermes, "DistTp", "DT02");
        JDomUtils.addChild(hermes, "Direction", "ST00");
        return ABC_DC_Packer.convert2ABCMessage(root);
    }


    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest,String rspStr) {
        //解析报文
        List<NoteReceivableInfo> infos = bankNoteReceivableRequest.getNoteReceivableInfos();
        // The first note's bill number is the only key used to pick records from the detail file.
        NoteReceivableInfo info = infos.get(0);
        String DistTp = "DT02";
        Element root = ABC_DC_Parser.parseString2Root(rspStr);
        //ErrorCode && ErrorMessage
        BankResponse rsp = ABC_DC_Parser.parseHeader(root);
        String rspCode = rsp.getResponseCode();
        logger.info("respCode:"+rspCode);


        // In batch mode no header code is read as a definite failure: anything other than 0000
        // yields UNKNOWN, and the file is never read.
        if (StringUtils.isNotEmpty(info.getReserved1()) && StringUtils.isNotEmpty(info.getReserved2())) {
            if (!"0000".equals(rspCode)) {
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage());
                return infos;
            }
        }else {
            // In sequence-id mode ETCTCSC0042 is the one code treated as a final FAIL. Any other
            // code except 0000 gives UNKNOWN, and both cases return before the body is read.
            if ("ETCTCSC0042".equals(rspCode)) {
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.FAIL, rsp.getResponseCode(), rsp.getResponseMessage());
                return infos;
            } else if (!"0000".equals(rspCode)) {
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage());
                return infos;
            }
        }
        //Detail
        Element cme = root.getChild("Cme");
        //field num
        String fieldNumStr = ParserUtils.checkUnNullableElement(cme, "FieldNum");
        //record num
        String recordNumStr = ParserUtils.checkUnNullableElement(cme, "RecordNum");
        // A RecordNum that is not numeric makes parseInt throw NumberFormatException.
        int recordNum = Integer.parseInt(recordNumStr);
        // With zero records the state becomes UNKNOWN, but the method does not return here.
        // FileFlag and BatchFileName are still read and the file is still fetched. The loop below
        // starts at -1, so its body never runs and UNKNOWN stands.
        if (0==recordNum) {
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN, "", ResManager.loadKDString("交易未确认，未同步到操作状态", "QueryReceivableNoteImpl_3",
                    "ebg-note-banks-abc-dc"));
        }
        ParserUtils.checkUnNullableElement(root, "FileFlag");//FileFlag
        Element cmp = root.getChild("Cmp");
        String fileName = ParserUtils.checkUnNullableElement(cmp, "BatchFileName");//"BatchFileName":

        // 每条记录字段依次为：BusiNo, SerialNo, BillNo, StartNo, EndNo, HandleTime, HandleStatus, BusiStatus
        String[] splits = ResponseFileUtils.getDetailRspRecordsNew(fileName, Sequence.gen8Sequence());
        // fieldNum is the stride between records in the flat array. For example, with fieldNum 8,
        // record i=2 occupies splits[16] to splits[23]. Only the first eight positions of each
        // record are read.
        int fieldNum = Integer.parseInt(fieldNumStr);
        // Records are walked from last to first, and every match overwrites the state, so the
        // matching record with the lowest index decides. With matches at 0 and 3, record 3 is
        // applied first and record 0 last.
        for(int i=recordNum-1;i>=0;i--){
            String BusiNo = splits[fieldNum*i];
            String serialNo = splits[fieldNum*i+1];
            String billNo = splits[fieldNum*i+2];
            String startNo = splits[fieldNum*i+3];
            String endNo = splits[fieldNum*i+4];
            String handleTime = splits[fieldNum*i+5];
            String handleStatus = splits[fieldNum*i+6];
            String BusiStatus = splits[fieldNum*i+7];
            // If no record matches, the notes keep whatever state they had when this loop began.
            if (billNo.equals(info.getBillNo())) {
                // Blank numbers from the file never overwrite values the note already holds.
                if (!StringUtils.isEmpty(startNo)) {
                    info.setStartNo(startNo);
                }
                if (!StringUtils.isEmpty(endNo)) {
                    info.setEndNo(endNo);
                }
                // In sequence-id mode reserved2 is empty, so such requests always reach the final
                // else branch below.
                String BusiType = info.getReserved2();
                // These three statuses trigger a follow-up status query with the same request
                // before the state is mapped by business type.
                if("SPBS05".equals(BusiStatus) || "SPBS14".equals(BusiStatus) || "SPBS15".equals(BusiStatus)){
                    new QueryReceivableStatusNoteImpl().getStatus(bankNoteReceivableRequest, DistTp);
                    // For this group SPBS14 means success, SPBS15 means failure, and SPBS05 stays
                    // submitted.
                    if("TAED01".equals(BusiType)||"TAPG01".equals(BusiType)||"TAPR01".equals(BusiType)||"TADC01".equals(BusiType)||"TAPP01".equals(BusiType)){
                        if("SPBS14".equals(BusiStatus)){
                            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUCCESS, BusiStatus, "");
                        }else  if("SPBS15".equals(BusiStatus)){
                            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.FAIL, BusiStatus, "");
                        }else {
                            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUBMITED, BusiStatus, "");
                        }
                    }else if("TRAT01".equals(BusiType)||"TRRB01".equals(BusiType)||"TRED01".equals(BusiType)||"TRGT01".equals(BusiType)||"TRPG01".equals(BusiType)||"TRPR01".equals(BusiType)||"TRPP01".equals(BusiType)){
                        // For this group both SPBS14 and SPBS15 count as success, and only SPBS05
                        // stays submitted.
                        if("SPBS14".equals(BusiStatus)||"SPBS15".equals(BusiStatus)){
                            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUCCESS, BusiStatus, "");
                        }else {
                            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUBMITED, BusiStatus, "");
                        }
                    }else{
                        // This covers every other business type, including an empty one. For
                        // example, a sequence-id query that returns SPBS14 is marked SUBMITED
                        // here, while SPBS05 is SUCCESS.
                        if ("SPBS05".equals(BusiStatus)){
                            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUCCESS, BusiStatus, "");
                        }else {
                            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUBMITED, BusiStatus, "");
                        }
                    }
                } else if("SPBS00".equals(BusiStatus) || "SPBS03".equals(BusiStatus) || "SPBS07".equals(BusiStatus) || "SPBS10".equals(BusiStatus) || "SPBS30".equals(BusiStatus)){
                    // Unlike the branch above, these branches pass the record's handle status as
                    // the state message.
                    EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUBMITED, BusiStatus, handleStatus);
                } else if ("SPBS31".equals(BusiStatus)){
                    EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUCCESS, BusiStatus, handleStatus);
                } else if ("SPBS04".equals(BusiStatus) || "SPBS06".equals(BusiStatus)|| "SPBS11".equals(BusiStatus)|| "SPBS13".equals(BusiStatus)|| "SPBS16".equals(BusiStatus)|| "SPBS17".equals(BusiStatus)|| "SPBS18".equals(BusiStatus)|| "SPBS19".equals(BusiStatus)|| "SPBS32".equals(BusiStatus)){
                    // These are definite failure statuses. The follow-up status query runs first,
                    // then FAIL is set.
                    new QueryReceivableStatusNoteImpl().getStatus(bankNoteReceivableRequest, DistTp);
                    EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.FAIL, BusiStatus, handleStatus);
                } else{
                    // Any status not listed above is kept as UNKNOWN, together with its code and
                    // handle status.
                    EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN, BusiStatus, handleStatus);
                }
            }

        }
        return infos;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }
}
