// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.RadarData (the library is not served on Maven Central).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;

public class RadarData extends ChartData<IRadarDataSet> {
    public RadarData(IRadarDataSet... dataSets) {
        super(dataSets);
    }
}
