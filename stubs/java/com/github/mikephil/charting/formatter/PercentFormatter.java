package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;

import java.text.DecimalFormat;

/**
 * Stand-in for MPAndroidChart v2's PercentFormatter (JitPack only): writes a value that is already
 * a percentage with one decimal and a percent sign, e.g. "25.0 %".
 */
public class PercentFormatter implements ValueFormatter {
    /**
     * Writes no grouping separators, where the library's pattern does.
     */
    private final DecimalFormat format = new DecimalFormat("0.0");

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex) {
        return format.format(value) + " %";
    }
}
