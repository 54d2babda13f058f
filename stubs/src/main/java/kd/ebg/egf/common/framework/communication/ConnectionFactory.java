/* Stand-in for the bank-gateway host framework, which cannot be had here: only the members the plug-in calls. */
package kd.ebg.egf.common.framework.communication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Opens HTTP POST connections to the bank front. */
public class ConnectionFactory {
    public IConnection getConnection(String url) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        return new IConnection() {
            public void open() throws IOException {
                http.connect();
            }

            public OutputStream getOutputStream() throws IOException {
                return http.getOutputStream();
            }

            public InputStream getInputStream() throws IOException {
                return http.getInputStream();
            }
        };
    }
}
