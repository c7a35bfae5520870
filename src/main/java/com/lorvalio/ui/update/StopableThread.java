/*
 * Thread base whose stop request sets a volatile flag that subclasses poll in their work loops,
 * with an exception type for leaving those loops.
 */
package com.lorvalio.ui.update;

public class StopableThread extends Thread {

    protected volatile boolean stopFlag = false;

    public void requestStop() {
        interrupt();
        stopFlag = true;
    }

    public static class StopException extends Exception {

        private static final long serialVersionUID = -2788176828189262724L;

        public StopException() {
            super();
        }

        public StopException(String message) {
            super(message);
        }

    }
}
