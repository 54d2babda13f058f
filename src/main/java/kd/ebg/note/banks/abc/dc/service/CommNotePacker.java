/*
 * Adds the Hermes block of a note request under the root, holding the channel, the interface and
 * the third-party code; the callers add their query fields under the returned element.
 */
package kd.ebg.note.banks.abc.dc.service;

import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class CommNotePacker {

    public static Element packHermes(Element root, String channel, String interfaceNo, String third) {
        Element hermes = JDomUtils.addChild(root, "Hermes");
        JDomUtils.addChild(hermes, "ChannelNo", channel);
        JDomUtils.addChild(hermes, "InterfaceNo", interfaceNo);
        JDomUtils.addChild(hermes, "ThirdNo", third);
        return hermes;
    }
}
