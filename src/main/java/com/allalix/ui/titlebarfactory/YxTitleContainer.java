/*
 * Frame that setTitleBarType fills with a single back text whose tap goes to the hosting
 * activity's onBackPressed.
 */
package com.allalix.ui.titlebarfactory;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Holds a screen's title bar, built by type; every type has a back button that closes the screen.
 */
public class YxTitleContainer extends FrameLayout {
    public YxTitleContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitleBarType(int type) {
        // Clears the earlier bar so repeated calls leave only one.
        removeAllViews();
        TextView back = new TextView(getContext());
        back.setText("返回");
        // Padding is in raw pixels, not dp.
        back.setPadding(32, 24, 32, 24);
        back.setOnClickListener(v -> {
            // Nothing happens when the view's context isn't an Activity, such as a theme wrapper
            // around one.
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).onBackPressed();
            }
        });
        addView(back);
    }
}
