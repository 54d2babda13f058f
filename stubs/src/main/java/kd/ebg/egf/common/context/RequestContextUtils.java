/* Stand-in for the bank-gateway host framework, which cannot be had here: only the members the plug-in calls. */
package kd.ebg.egf.common.context;

public class RequestContextUtils {
    public static String getCharset() {
        return "UTF-8";
    }
}
