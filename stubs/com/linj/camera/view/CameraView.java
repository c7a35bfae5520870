/* Stand-in for the unserved linj camera library's CameraView: there is no camera here, so the preview is a dark, empty view; it keeps the flash mode. */
package com.linj.camera.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class CameraView extends View {

    public enum FlashMode {
        ON, OFF, AUTO, TORCH
    }

    private FlashMode flashMode = FlashMode.OFF;

    public CameraView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    /**
     * Only stores the mode and sets no camera flash, unlike the library.
     */
    public void setFlashMode(FlashMode flashMode) {
        this.flashMode = flashMode;
    }

    public FlashMode getFlashMode() {
        return flashMode;
    }
}
