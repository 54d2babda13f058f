/*
 * Reads an "ap" reply of the ABC bank front: parseString2Root gives its root, and parseHeader its
 * response code (0000 on success) and message, which the callers compare themselves.
 */
package kd.ebg.note.banks.abc.dc.service;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class ABC_DC_Parser {

    public static Element parseString2Root(String rsp) {
        return JDomUtils.string2Root(rsp, RequestContextUtils.getCharset());
    }

    public static BankResponse parseHeader(Element root) {
        BankResponse response = new BankResponse();
        response.setResponseCode(JDomUtils.getChildTextTrimNotNull(root, "RespCode", ResManager.loadKDString("响应码", "ABC_DC_Parser_0", "ebg-note-banks-abc-dc")));
        response.setResponseMessage(JDomUtils.getChildTextNullAsBlank(root, "RespInfo"));
        return response;
    }
}
