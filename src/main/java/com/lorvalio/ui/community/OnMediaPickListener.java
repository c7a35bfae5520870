/*
 * A single-method callback, so a screen can pass an anonymous class and switch on the mode.
 */
package com.lorvalio.ui.community;

/**
 * Told which kind of media the user picked in a {@link com.lorvalio.ui.widget.MediaPickDialog}:
 * 0 images, 1 video, 2 voice.
 */
public interface OnMediaPickListener {
    void onPick(int pickMode);
}
