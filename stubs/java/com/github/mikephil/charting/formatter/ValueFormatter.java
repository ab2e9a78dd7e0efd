package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;

/**
 * Stand-in for MPAndroidChart v2's ValueFormatter (JitPack only): turns a slice value into its
 * label. The real method also gets a ViewPortHandler, which this stand-in has no use for.
 */
public interface ValueFormatter {
    String getFormattedValue(float value, Entry entry, int dataSetIndex);
}
