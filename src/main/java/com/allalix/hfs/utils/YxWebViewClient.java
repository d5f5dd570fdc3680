package com.allalix.hfs.utils;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.allalix.ui.BrowserProgressBar;

/**
 * Shows the progress bar while a page loads.
 */
public class YxWebViewClient extends WebViewClient {
    private final BrowserProgressBar progressBar;

    public YxWebViewClient(BrowserProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (progressBar != null) {
            progressBar.start();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (progressBar != null) {
            progressBar.finish();
        }
    }
}
