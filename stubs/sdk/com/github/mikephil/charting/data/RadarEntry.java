// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.RadarEntry (the library is not served on Maven Central).
package com.github.mikephil.charting.data;

public class RadarEntry {
    private final float value;

    public RadarEntry(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }
}
