/*
 * Screen base that inflates activity_scan_bind in onCreate and mirrors every title change into the
 * view with id titleBar.
 */
package com.allalix.scan;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.allalix.hfs.base.BaseActivity;
import com.allalix.user.R;

/**
 * Base of the screens that take a device code: lays out its content on creation; a subclass picks
 * the layout by overriding setContentView.
 */
public class CaptureActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_bind);
    }

    /** The title is shown in the layout's title bar. */
    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        View bar = findViewById(R.id.titleBar);
        // The text is set only when that view is a TextView, which YxTitleBarB1 is; otherwise the
        // title is ignored.
        if (bar instanceof TextView) {
            ((TextView) bar).setText(title);
        }
    }
}
