package com.lorvalio.common.logger;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Simple TextView which is used to output log data received through the LogNode interface.
 */
public class LogView extends TextView implements LogNode {

    LogNode mNext;

    public LogView(Context context) {
        super(context);
    }

    public LogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Formats the log data and prints it out to the LogView.
     * @param priority Log level of the data being logged.  Verbose, Error, etc.
     * @param tag Tag for for the log data.  Can be used to organize log statements.
     * @param msg The actual message to be logged.
     * @param tr If an exception was thrown, this is passed along to the next node.
     */
    @Override
    public void println(int priority, String tag, String msg, Throwable tr) {
        // Stays null for priorities not listed below; appendPart then leaves the priority column
        // out.
        String priorityStr = null;

        // For the purposes of this View, we want to print the priority as readable text.
        switch(priority) {
            case android.util.Log.VERBOSE:
                priorityStr = "VERBOSE";
                break;
            case android.util.Log.DEBUG:
                priorityStr = "DEBUG";
                break;
            case android.util.Log.INFO:
                priorityStr = "INFO";
                break;
            case android.util.Log.WARN:
                priorityStr = "WARN";
                break;
            case android.util.Log.ERROR:
                priorityStr = "ERROR";
                break;
            case android.util.Log.ASSERT:
                priorityStr = "ASSERT";
                break;
            default:
                break;
        }

        // Take the priority, tag and message, and concatenate as necessary
        // into one usable line of text.
        final StringBuilder outputBuilder = new StringBuilder();

        String delimiter = "\t";
        appendPart(outputBuilder, priorityStr, delimiter);
        appendPart(outputBuilder, tag, delimiter);
        appendPart(outputBuilder, msg, delimiter);
        // A null part appends nothing, so this call has no effect on the output.
        appendPart(outputBuilder, null, delimiter);

        // In case this was originally called from an AysncTask or some other off-UI thread,
        // make sure the update occurs within the UI thread.
        ((Activity) getContext()).runOnUiThread( (new Thread(new Runnable() {
            @Override
            public void run() {
                // Display the text we just generated within the LogView.
                appendLine(outputBuilder.toString());
            }
        })) );

        // The message is forwarded down the chain even if it has not been displayed yet, because
        // display is queued for the UI thread.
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

    /**
     * Takes a string and adds to it, with a separator, if the bit to be added isn't null.  Since
     * the logger takes so many arguments that might be null, this method helps cut out some of the
     * agonizing tedium of writing the same 3 lines over and over.
     * @param source StringBuilder containing the text to append to.
     * @param addStr The String to append
     * @param delimiter The String to separate the source and appended strings. A tab or comma,
     *                   for instance.
     * @return The fully concatenated String as a StringBuilder
     */
    private StringBuilder appendPart(StringBuilder source, String addStr, String delimiter) {
        // Null parts are skipped entirely. An empty part adds no delimiter, so no empty column
        // appears.
        if (addStr != null) {
            if (addStr.length() == 0) {
                delimiter = "";
            }

            return source.append(addStr).append(delimiter);
        }
        return source;
    }

    public void appendLine(String text) {
        // The newline goes before the text, so the first line in the view starts on a blank line.
        append("\n" + text);
    }
}
