package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart v2's Entry (com.github.PhilJay:MPAndroidChart, served by JitPack
 * only): one value and the index of the x label it belongs to. Only what the app calls.
 */
public class Entry {
    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
