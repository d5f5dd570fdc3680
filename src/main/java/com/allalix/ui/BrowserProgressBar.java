/*
 * Horizontal progress bar counting in percent (max 100) that start shows and finish hides.
 */
package com.allalix.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/**
 * The thin bar over a page that shows while it loads.
 */
public class BrowserProgressBar extends ProgressBar {
    public BrowserProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }

    public void start() {
        // Starting at 10 makes the bar visible before the page reports any progress.
        setProgress(10);
        setVisibility(View.VISIBLE);
    }

    public void finish() {
        setProgress(100);
        setVisibility(View.GONE);
    }
}
