/* Stand-in for the bank-gateway host framework, which cannot be had here: only the members the plug-in calls. */
package kd.bos.dataentity.resource;

public class ResManager {
    /** The host looks the text up by key for the user's language; here the given text is returned. */
    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }
}
