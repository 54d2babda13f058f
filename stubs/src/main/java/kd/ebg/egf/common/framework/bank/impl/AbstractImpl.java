/* Stand-in for the bank-gateway host framework, which cannot be had here: only the members the plug-in calls. */
package kd.ebg.egf.common.framework.bank.impl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;

/** The front's address is the system property abc.front.url, by default this machine. */
public abstract class AbstractImpl {
    public static final String FRONT_URL = "abc.front.url";

    protected ConnectionFactory getConnectionFactory() {
        return new ConnectionFactory();
    }

    protected IConnection getFrontProxyConnection(ConnectionFactory factory) throws IOException {
        return factory.getConnection(System.getProperty(FRONT_URL, "http://localhost:8899/"));
    }

    protected void openConnection(IConnection conn) throws IOException {
        conn.open();
    }

    protected OutputStream getOutputStream(IConnection conn) throws IOException {
        return conn.getOutputStream();
    }

    protected InputStream getInputStream(IConnection conn) throws IOException {
        return conn.getInputStream();
    }

    protected void send(OutputStream os, String msg) throws IOException {
        os.write(msg.getBytes(RequestContextUtils.getCharset()));
        os.flush();
    }

    protected String recv(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = is.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), RequestContextUtils.getCharset());
    }

    protected void closeOutputStreamQuietly(OutputStream os) {
        try {
            os.close();
        } catch (IOException ignored) {
        }
    }

    protected void closeInputStreamQuietly(InputStream is) {
        try {
            is.close();
        } catch (IOException ignored) {
        }
    }
}
