/* Stand-in for the bank-gateway host framework, which cannot be had here: only the members the plug-in calls. */
package kd.ebg.egf.common.utils;

public class Sequence {
    public static String gen8Sequence() {
        String seq = kd.ebg.egf.common.framework.frame.Sequence.genSequence();
        return seq.substring(seq.length() - 8);
    }
}
