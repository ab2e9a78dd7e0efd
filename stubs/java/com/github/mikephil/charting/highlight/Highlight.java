package com.github.mikephil.charting.highlight;

/**
 * Stand-in for MPAndroidChart v2's Highlight (JitPack only): which entry of which data set was
 * touched.
 */
public class Highlight {
    private final int xIndex;
    private final int dataSetIndex;

    public Highlight(int xIndex, int dataSetIndex) {
        this.xIndex = xIndex;
        this.dataSetIndex = dataSetIndex;
    }

    public int getXIndex() {
        return xIndex;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }
}
