// Stand-in for MPAndroidChart's com.github.mikephil.charting.formatter.ValueFormatter (the library is not served on Maven Central).
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {
    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
