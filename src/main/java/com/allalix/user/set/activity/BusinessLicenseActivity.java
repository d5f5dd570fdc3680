/*
 * Static screen showing the activity_business_license layout, with a back control that closes it.
 */
package com.allalix.user.set.activity;

import android.os.Bundle;

import com.allalix.hfs.base.BaseActivity;
import com.allalix.user.R;

/**
 * Shows the company's business licence.
 */
public class BusinessLicenseActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_license);
        findViewById(R.id.backIv).setOnClickListener(v -> finish());
    }
}
