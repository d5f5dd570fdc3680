// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.RadarDataSet (the library is not served on Maven Central): the entries and their drawing settings.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;

import java.util.ArrayList;
import java.util.List;

public class RadarDataSet implements IRadarDataSet {
    private final List<RadarEntry> entries;
    private final String label;
    private int color;
    private int fillColor;
    private int fillAlpha;
    private boolean drawFilled;
    private float lineWidth;
    private float valueTextSize;
    private final List<Integer> valueTextColors = new ArrayList<>();
    private boolean drawValues = true;

    public RadarDataSet(List<RadarEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    @Override public int getEntryCount() { return entries.size(); }
    @Override public RadarEntry getEntryForIndex(int index) { return entries.get(index); }
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public int getFillColor() { return fillColor; }
    public void setFillColor(int color) { fillColor = color; }
    public void setFillAlpha(int alpha) { fillAlpha = alpha; }
    public void setDrawFilled(boolean filled) { drawFilled = filled; }
    public float getLineWidth() { return lineWidth; }
    /**
     * Stored as given; MPAndroidChart caps the width at 10 dp and converts it to pixels.
     */
    public void setLineWidth(float width) { lineWidth = width; }
    public float getValueTextSize() { return valueTextSize; }
    @Override public void setValueTextSize(float size) { valueTextSize = size; }
    public void setValueTextColors(List<Integer> colors) { valueTextColors.clear(); valueTextColors.addAll(colors); }
    /**
     * Ignored here; MPAndroidChart turns both highlight lines on or off.
     */
    public void setDrawHighlightIndicators(boolean draw) { }
    public void setDrawValues(boolean draw) { drawValues = draw; }
}
