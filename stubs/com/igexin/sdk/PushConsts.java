/* Stand-in for the unserved Getui (igexin) push SDK: the keys and action codes of the push broadcast's extras. */
package com.igexin.sdk;

public final class PushConsts {

    /** Bundle key holding the action code (read with Bundle.getInt). */
    public static final String CMD_ACTION = "action";
    /** Action code: a message payload arrived (extras "payload", "taskid", "messageid"). */
    public static final int GET_MSG_DATA = 10001;
    /** Action code: the client id was assigned (extra "clientid"). */
    public static final int GET_CLIENTID = 10002;

    private PushConsts() {
    }
}
