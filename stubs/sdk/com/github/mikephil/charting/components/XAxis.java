// Stand-in for the XAxis of the MPAndroidChart fork the app was built with (the library is not served on Maven Central): label colours, formatter, spacing.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class XAxis extends ComponentBase {
    public float granularity = 1f;
    public float lableWidthOffset;
    private ValueFormatter valueFormatter;
    private final List<Integer> textColors = new ArrayList<>();

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public void setTextColors(List<Integer> colors) {
        textColors.clear();
        textColors.addAll(colors);
    }

    public List<Integer> getTextColors() {
        return textColors;
    }
}
