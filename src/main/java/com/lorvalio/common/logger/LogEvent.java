/*
 * Logs each line to the platform log, then forwards it to the next node if one is set.
 */
package com.lorvalio.common.logger;

/**
 * The first node of the log chain: writes to android.util.Log and passes the data on.
 */
public class LogEvent implements LogNode {

    private LogNode mNext;

    @Override
    public void println(int priority, String tag, String msg, Throwable tr) {
        String useMsg = msg == null ? "" : msg;
        if (tr != null) {
            // The stack trace is added only to the platform copy; the next node still gets the
            // original msg and tr.
            useMsg = useMsg + "\n" + android.util.Log.getStackTraceString(tr);
        }
        android.util.Log.println(priority, tag, useMsg);
        if (mNext != null) {
            mNext.println(priority, tag, msg, tr);
        }
    }

    public LogNode getNext() {
        return mNext;
    }

    public void setNext(LogNode node) {
        mNext = node;
    }
}
