/*
 * An account number of 17 or 21 characters starts with a 2-character province prefix, which the
 * bank does not take in DbAccNo; every other account number is sent as it is.
 */
package kd.ebg.note.banks.abc.dc.service;

public class AcntNumberHelper {

    public static String fixAccNoTo15Or19(String accNo) {
        if (accNo != null && (accNo.length() == 17 || accNo.length() == 21)) {
            return accNo.substring(2);
        }
        return accNo;
    }
}
