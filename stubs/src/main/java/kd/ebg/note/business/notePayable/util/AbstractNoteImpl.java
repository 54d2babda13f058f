/* Stand-in for the bank-gateway host framework, which cannot be had here: only the members the plug-in calls. */
package kd.ebg.note.business.notePayable.util;

import java.io.InputStream;
import java.io.OutputStream;

import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.impl.AbstractImpl;
import kd.ebg.egf.common.framework.communication.IConnection;

public abstract class AbstractNoteImpl extends AbstractImpl {
    /** Sends the request to the bank front and returns its reply. */
    public String doBussiness(String reqMsg) {
        try {
            IConnection conn = getFrontProxyConnection(getConnectionFactory());
            openConnection(conn);
            try (OutputStream os = getOutputStream(conn)) {
                send(os, reqMsg);
            }
            try (InputStream is = getInputStream(conn)) {
                return recv(is);
            }
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException("communication with the bank front failed", e);
        }
    }
}
