// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Legend (the library is not served on Maven Central).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
