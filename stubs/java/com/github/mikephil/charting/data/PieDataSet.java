package com.github.mikephil.charting.data;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart v2's PieDataSet (JitPack only): the slice values and their
 * colours. Only what the app calls, plus the getters PieChart draws from.
 */
public class PieDataSet {
    private final List<Entry> yVals;
    private final List<Integer> colors = new ArrayList<>();

    /**
     * The label is ignored here, while the library keeps it as the data set's name for the legend.
     */
    public PieDataSet(List<Entry> yVals, String label) {
        this.yVals = yVals;
        colors.add(Color.LTGRAY);
    }

    /** The colours are resource ids, resolved with the given context. */
    public void setColors(int[] colors, Context c) {
        this.colors.clear();
        for (int color : colors) {
            this.colors.add(c.getResources().getColor(color));
        }
    }

    /** Colours repeat when there are fewer colours than slices. */
    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    public List<Entry> getYVals() {
        return yVals;
    }

    public float getYValueSum() {
        float sum = 0f;
        for (Entry e : yVals) {
            sum += Math.abs(e.getVal());
        }
        return sum;
    }
}
