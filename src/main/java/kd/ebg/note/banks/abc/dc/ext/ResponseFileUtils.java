/*
 * Fetches a detail file that the bank front names in a reply. The file is asked for with a
 * simulator request of business type downloadFile, sent through ABC_DCFileUtil, and its reply is
 * checked at the head and at body/rspPara/status as an upload reply is. Each line of the file is one
 * record whose fields are split on '|', empty fields kept; all the records' fields come back in one
 * flat array, in file order.
 */
package kd.ebg.note.banks.abc.dc.ext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.abc.dc.proxy.ABC_DCFileUtil;

import org.jdom2.Element;

public class ResponseFileUtils {

    public static String[] getDetailRspRecordsNew(String fileName, String seq) {
        Element simulator = JDomUtils.createRoot("simulator");
        JDomUtils.addChild(simulator, ABC_DCFileUtil.createHead("downloadFile", seq));
        Element reqPara = JDomUtils.addChild(JDomUtils.addChild(simulator, "body"), "reqPara");
        JDomUtils.addChild(reqPara, "fileName", fileName);
        String rspStr = new ABC_DCFileUtil().sendAndRecvMsg(JDomUtils.root2String(simulator, RequestContextUtils.getCharset()), seq);

        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        BankResponse rsp = ABC_DCFileUtil.parseHeader(root);
        String code = rsp.getResponseCode();
        Element rspPara = null;
        if ("BIZ_SUCCESS".equals(code)) {
            rspPara = JDomUtils.getChildElementNotNull(JDomUtils.getChildElementNotNull(root, "body"), "rspPara");
            code = JDomUtils.getChildElementNotNull(rspPara, "status").getChildTextTrim("code");
        }
        if (!"BIZ_SUCCESS".equals(code)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("文件下载失败 ，%1$s。", "ResponseFileUtils_0", "ebg-note-banks-abc-dc"), fileName + " " + code));
        }
        List<String> fields = new ArrayList<>();
        for (String line : JDomUtils.getChildTextNullAsBlank(rspPara, "fileContent").split("\r?\n")) {
            if (!line.isEmpty()) {
                fields.addAll(Arrays.asList(line.split("\\|", -1)));
            }
        }
        return fields.toArray(new String[0]);
    }
}
