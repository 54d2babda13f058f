/*
 * Builds the "ap" request document that the ABC bank front takes: the root carries the transaction
 * code, a request sequence and the request date and time, and the callers add Cmp and Hermes under
 * it. convert2ABCMessage turns the document into the text that is sent.
 */
package kd.ebg.note.banks.abc.dc.service;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class ABC_DC_Packer {

    public static Element createABCRoot4New(String transCode) {
        LocalDateTime now = LocalDateTime.now();
        Element root = JDomUtils.createRoot("ap");
        JDomUtils.addChild(root, "CCTransCode", transCode);
        JDomUtils.addChild(root, "ReqSeqNo", Sequence.genSequence());
        JDomUtils.addChild(root, "ReqDate", now.format(DateTimeFormatter.BASIC_ISO_DATE));
        JDomUtils.addChild(root, "ReqTime", now.format(DateTimeFormatter.ofPattern("HHmmss")));
        return root;
    }

    public static String convert2ABCMessage(Element root) {
        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }
}
