// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.ComponentBase (the library is not served on Maven Central).
package com.github.mikephil.charting.components;

public class ComponentBase {
    private boolean enabled = true;
    public float textSize = 10f;
    public float xOffset;
    public float yOffset;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
