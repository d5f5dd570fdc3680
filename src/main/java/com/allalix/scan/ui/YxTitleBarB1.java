/*
 * A plain TextView used as the code screens' title bar.
 */
package com.allalix.scan.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The title bar of the code screens: shows the screen's title.
 */
public class YxTitleBarB1 extends TextView {
    /**
     * The two-argument constructor is the one layout inflation calls.
     */
    public YxTitleBarB1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
