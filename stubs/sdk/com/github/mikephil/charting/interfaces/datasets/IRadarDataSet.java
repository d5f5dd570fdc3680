// Stand-in for MPAndroidChart's com.github.mikephil.charting.interfaces.datasets.IRadarDataSet (the library is not served on Maven Central).
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.RadarEntry;

public interface IRadarDataSet {
    int getEntryCount();

    RadarEntry getEntryForIndex(int index);

    void setValueTextSize(float size);
}
