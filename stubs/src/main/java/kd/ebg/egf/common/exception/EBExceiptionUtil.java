/* Stand-in for the bank-gateway host framework, which cannot be had here: only the members the plug-in calls. */
package kd.ebg.egf.common.exception;

public class EBExceiptionUtil {
    public static EBServiceException serviceException(Throwable e) {
        return new EBServiceException(e.getMessage(), e);
    }

    public static EBServiceException serviceException(String message) {
        return new EBServiceException(message);
    }

    public static EBServiceException serviceException(String message, Throwable cause) {
        return new EBServiceException(message, cause);
    }
}
