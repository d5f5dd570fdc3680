package com.allalix.hfs.h5;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.allalix.hfs.R;
import com.allalix.hfs.base.BaseActivity;

/**
 * Shows the H5 page named by the "url" extra.
 */
public class WebViewActivity extends BaseActivity {
    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
