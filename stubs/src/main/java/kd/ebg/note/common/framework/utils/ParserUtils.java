/* Stand-in for the bank-gateway host framework, which cannot be had here: only the members the plug-in calls. */
package kd.ebg.note.common.framework.utils;

import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.jdom2.Element;

public class ParserUtils {
    public static String checkUnNullableElement(Element parent, String name) {
        String text = parent.getChildTextTrim(name);
        if (StringUtils.isEmpty(text)) {
            throw EBExceiptionUtil.serviceException("missing or empty element " + name);
        }
        return text;
    }
}
