// Stand-in for the RadarChart of the MPAndroidChart fork the app was built with (the library is not served on Maven Central): holds its data and settings, draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;

public class RadarChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis yAxis = new YAxis();
    private final Legend legend = new Legend();
    private Description description = new Description();
    private ChartData<IRadarDataSet> data;
    private String noDataText = "";
    private boolean webIsCircle;
    private float webLineWidth, webLineWidthInner;
    private int webAlpha, webColor, webColorInner;

    public RadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() { return xAxis; }
    public YAxis getYAxis() { return yAxis; }
    public Legend getLegend() { return legend; }
    public Description getDescription() { return description; }
    public void setDescription(Description description) { this.description = description; }
    public ChartData<IRadarDataSet> getData() { return data; }
    public void setData(ChartData<IRadarDataSet> data) { this.data = data; }
    /**
     * Log, touch and animateXY do nothing here, while the library's chart logs, handles gestures
     * and animates; the other values are only stored, never drawn.
     */
    public void setLogEnabled(boolean enabled) { }
    public void setNoDataText(String text) { noDataText = text; }
    public void setWebIsCircle(boolean circle) { webIsCircle = circle; }
    public void setTouchEnabled(boolean enabled) { }
    public void setWebLineWidth(float width) { webLineWidth = width; }
    public void setWebLineWidthInner(float width) { webLineWidthInner = width; }
    public void setWebAlpha(int alpha) { webAlpha = alpha; }
    public void setWebColor(int color) { webColor = color; }
    public void setWebColorInner(int color) { webColorInner = color; }
    public void animateXY(int durationX, int durationY, Easing.EasingFunction easingX, Easing.EasingFunction easingY) { }
}
