/*
 * Holds only a constant, and the private constructor keeps the class from being instantiated. The
 * sender and the receivers must use this same action text to match.
 */
package com.lorvalio.ui.community;

/**
 * Broadcast actions the community publishing screens send.
 */
public final class PublisherActivity {
    /** Sent (local broadcast) after the user joined a courtyard from one of its lists. */
    public static final String BROADCAST_RECEIVER_ACTION_JOIN_COURTYARD = "BROADCAST_RECEIVER_ACTION_JOIN_COURTYARD";

    private PublisherActivity() {
    }
}
