/* Stand-in for the bank-gateway host framework, which cannot be had here: only the members the plug-in calls. */
package kd.ebg.note.common.entity.biz.status;

public enum PaymentState {
    UNKNOWN, FAIL, SUCCESS, SUBMITED
}
