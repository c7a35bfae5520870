package com.lorvalio.common.logger;

/**
 * Basic interface for a logging system that can output to one or more targets.
 */
public interface LogNode {

    /**
     * Instructs first LogNode in the list to print the log data provided.
     * @param priority Log level of the data being logged.  Verbose, Error, etc.
     * @param tag Tag for for the log data.  Can be used to organize log statements.
     * @param msg The actual message to be logged.
     * @param tr If an exception was thrown, this is passed along to the next node.
     */
    void println(int priority, String tag, String msg, Throwable tr);
}
