// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Description (the library is not served on Maven Central).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    public String text = "Description Label";
}
