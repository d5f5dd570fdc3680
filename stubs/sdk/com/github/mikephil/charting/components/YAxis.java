// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.YAxis (the library is not served on Maven Central): range and label switches.
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {
    public float mAxisMaximum = Float.NaN;
    public float axisMinimum;
    private boolean drawLabels = true;
    private int labelCount = 6;

    public void setAxisMaximum(float max) {
        mAxisMaximum = max;
    }

    public void resetAxisMaximum() {
        mAxisMaximum = Float.NaN;
    }

    public void setDrawLabels(boolean draw) {
        drawLabels = draw;
    }

    /**
     * The force flag is ignored and the count is kept as given, while the library clamps it to 2
     * to 25 and records force.
     */
    public void setLabelCount(int count, boolean force) {
        labelCount = count;
    }

    public int getLabelCount() {
        return labelCount;
    }
}
