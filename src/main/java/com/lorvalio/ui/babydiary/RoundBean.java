/*
 * Holds one ring's state in plain mutable fields. Alpha starts at 255, fully opaque, and radius at
 * 20; nothing here limits either value.
 */
package com.lorvalio.ui.babydiary;

/**
 * One ring of the WavesView animation: its opacity and radius.
 */
public class RoundBean {
    private int alpha = 255;
    private float radius = 20;

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }
}
