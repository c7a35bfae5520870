/*
 * Static front for logging: every call goes to one shared LogNode, and nothing is logged until
 * setLogEvent installs one.
 */
package com.lorvalio.common.logger;

/**
 * The app's log entry point: hands each line to the current LogEvent chain.
 */
public class Logger {

    private static LogNode mLogNode;

    public static LogNode getLogEvent() {
        return mLogNode;
    }

    public static void setLogEvent(LogNode node) {
        mLogNode = node;
    }

    public static void println(int priority, String tag, String msg, Throwable tr) {
        // With no node set, the line is silently dropped.
        if (mLogNode != null) {
            mLogNode.println(priority, tag, msg, tr);
        }
    }

    public static void d(String tag, String msg) {
        println(android.util.Log.DEBUG, tag, msg, null);
    }

    public static void i(String tag, String msg) {
        println(android.util.Log.INFO, tag, msg, null);
    }

    public static void w(String tag, String msg) {
        println(android.util.Log.WARN, tag, msg, null);
    }

    /**
     * Only the error level takes a Throwable; d, i and w pass null, so no stack trace is added.
     */
    public static void e(String tag, String msg, Throwable tr) {
        println(android.util.Log.ERROR, tag, msg, tr);
    }
}
