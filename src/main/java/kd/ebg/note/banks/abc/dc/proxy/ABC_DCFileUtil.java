/*
 * Sends a file name and its content to the bank front end in one XML request, and reports whether
 * the bank accepted it. uploadFile runs the steps in order. packUploadFileXML builds a simulator
 * document whose head carries the date, time, business type and sequence. sendAndRecvMsg writes
 * that document over a front proxy connection and reads the reply. parseUploadFileXML then checks
 * the reply at two levels. The static createHead and parseHeader helpers hold the head format and
 * can be called on their own.
 */
package kd.ebg.note.banks.abc.dc.proxy;

import java.io.InputStream;
import java.io.OutputStream;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.impl.AbstractImpl;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class ABC_DCFileUtil extends AbstractImpl {

    //BizType
    private static String uploadFile = "uploadFile";

    /**
     * Returns true or throws, because the parse step never returns false. Any exception from the
     * three steps is rewrapped by serviceException, including the service exceptions raised for a
     * rejected upload.
     */
    public boolean uploadFile(String fileName, String fileContent, String bizSeqId) {
        try {
            String rqstStr = packUploadFileXML(fileName, fileContent);
            String rspStr = sendAndRecvMsg(rqstStr, bizSeqId);
            return parseUploadFileXML(rspStr);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }


    private boolean parseUploadFileXML(String rspStr){
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());

        BankResponse rsp = parseHeader(root);

        // The head code is checked first. A reply whose head code is not BIZ_SUCCESS is rejected
        // before the body is read, and the error text carries the head code and message.
        if (!"BIZ_SUCCESS".equals(rsp.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString( "文件上传异常 ，%1$s。", "ABC_DCFileUtil_7", "ebg-note-banks-abc-dc", new Object[0]), rsp.getResponseCode() + " " + rsp.getResponseMessage()));

        }

        Element body = JDomUtils.getChildElementNotNull(root, "body");
        Element rspPara = JDomUtils.getChildElementNotNull(body, "rspPara");
        Element status = JDomUtils.getChildElementNotNull(rspPara, "status");
        // A second, business-level code sits under body/rspPara/status and must also equal
        // BIZ_SUCCESS. The message is optional; if it is absent, string concatenation puts the
        // word null after the code in the error text.
        String ReturnCode = JDomUtils.getChildTextTrimNotNull(status, "code", ResManager.loadKDString( "业务状态码", "ABC_DCFileUtil_1", "ebg-note-banks-abc-dc", new Object[0]));
        String ReturnMsg = JDomUtils.getChildTextTrim(status, "msg");
        if (!"BIZ_SUCCESS".equals(ReturnCode)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString( "文件上传失败 ，%1$s。", "ABC_DCFileUtil_8", "ebg-note-banks-abc-dc", new Object[0]), ReturnCode + " " + ReturnMsg));
        }
        return true;
    }

    private String packUploadFileXML(String fileName, String fileContent) {
        // The head element is added before the body, so the request carries head then body under
        // the simulator root. The same request-context charset is used here and when parsing the
        // reply.
        Element simulator = JDomUtils.createRoot("simulator");
        //head
        Element head = createHead(uploadFile);
        JDomUtils.addChild(simulator, head);

        //body
        Element body = JDomUtils.addChild(simulator, "body");
        Element reqPara = JDomUtils.addChild(body, "reqPara");
        JDomUtils.addChild(reqPara, "fileName", fileName);
        JDomUtils.addChild(reqPara, "fileContent", fileContent);

        return JDomUtils.root2String(simulator, RequestContextUtils.getCharset());
    }

    /**
     * Each call draws a new sequence number from Sequence.genSequence.
     */
    public static Element createHead(String bizType) { // $NON-NLS-1$
        return createHead(bizType, Sequence.genSequence());
    }

    public static Element createHead(String bizType, String seqno) { // $NON-NLS-1$
        Element head = new Element("head");//$NON-NLS-1$

        // The date is written as eight digits (year, month, day with no separators). The time is
        // written as 24-hour hours, minutes and seconds joined by hyphens. Date and time come from
        // two separate reads of the system clock.
        JDomUtils.addChild(head, "reqDate", LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE));
        JDomUtils.addChild(head, "reqTime", LocalTime.now().format(DateTimeFormatter.ofPattern("HH-mm-ss")));

        JDomUtils.addChild(head, "bizType", bizType);
        JDomUtils.addChild(head,  "sequence", seqno);
        return head;
    }

    /**
     * Only extracts the head: rspcode is required, and rspMsg becomes blank when absent. No
     * success check is made here, so callers compare the code themselves, as parseUploadFileXML
     * does against BIZ_SUCCESS.
     */
    public static BankResponse parseHeader(Element root) {
        Element Head = JDomUtils.getChildElementNotNull(root, "head");//$NON-NLS-1$
        String IBSReturnCode = JDomUtils.getChildTextNotNull(Head, "rspcode", ResManager.loadKDString( "响应码", "ABC_DCFileUtil_4", "ebg-note-banks-abc-dc", new Object[0]));//$NON-NLS-1$
        String IBSReturnMsg = JDomUtils.getChildTextNullAsBlank(Head, "rspMsg");//$NON-NLS-1$

        BankResponse response = new BankResponse();
        response.setResponseCode(IBSReturnCode);
        response.setResponseMessage(IBSReturnMsg);

        return response;
    }


    public String sendAndRecvMsg(String rqstStr, String bizSeqId) {
        try {
            ConnectionFactory factory = getConnectionFactory();
            IConnection conn = getFrontProxyConnection(factory);
            openConnection(conn);

            // The whole request is written and the output stream closed before the input stream is
            // opened, so the reply is read only after sending completes. The try-with-resources
            // blocks close each stream again on exit.
            try (OutputStream os = getOutputStream(conn)){
                send(os, rqstStr);
                closeOutputStreamQuietly(os);

                try (InputStream is = getInputStream(conn)){
                    String rspStr = recv(is);
                    closeInputStreamQuietly(is);
                    return rspStr;
                }
            }
        } catch (Exception e) {
            // Any failure while connecting, sending or receiving becomes a service exception with
            // a generic message and the original exception as cause.
            String errorMsg = ResManager.loadKDString( "出现异常", "ABC_DCFileUtil_5", "ebg-note-banks-abc-dc", new Object[0]);
            throw EBExceiptionUtil.serviceException(errorMsg, e);
        }
    }
}
