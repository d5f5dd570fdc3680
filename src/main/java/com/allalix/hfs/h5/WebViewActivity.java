/*
 * onCreate inflates the layout, shows or hides the title bar, enables JavaScript and registers
 * jsInterface as "HFS" before loading the page. The page's title then feeds the bar. Activity
 * results go on to jsInterface, and Back walks page history first. onScreenModeEvent maps a
 * requested mode to an orientation, and a subclass can override getUrl to pick another page.
 */
package com.allalix.hfs.h5;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.allalix.hfs.R;
import com.allalix.hfs.base.BaseActivity;
import com.allalix.hfs.event.ScreenModeEvent;
import com.allalix.yxdnaui.YxTitleBar1b;

/**
 * Shows the H5 page named by the "url" extra, under a title bar unless IS_HIDE_TITLE.
 */
public class WebViewActivity extends BaseActivity {
    protected WebView webView;
    protected CommonJsInterface jsInterface;

    /** The page to show. */
    protected String getUrl() {
        return getIntent().getStringExtra("url");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        YxTitleBar1b titleBar = findViewById(R.id.titleBar);
        titleBar.setVisibility(getIntent().getBooleanExtra("IS_HIDE_TITLE", false) ? View.GONE : View.VISIBLE);
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleBar.getTitleView().setText(title);
            }
        });
        jsInterface = new CommonJsInterface(this, webView);
        // Added before loadUrl because an added object becomes visible to pages that load after
        // the call.
        webView.addJavascriptInterface(jsInterface, "HFS");
        webView.loadUrl(getUrl());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result that reaches this screen is passed on to jsInterface after the base
        // handling.
        jsInterface.handleActivityResult(requestCode, resultCode, data);
    }

    /** A page asks for landscape or portrait; any other mode follows the device. */
    public void onScreenModeEvent(ScreenModeEvent event) {
        // The constant is on the left, so a null mode simply matches neither; "landscape" locks
        // landscape, while null or "auto" unlocks the orientation.
        if ("landscape".equals(event.getMode())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if ("portrait".equals(event.getMode())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    @Override
    public void onBackPressed() {
        // Only a WebView with no page history left lets Back close the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
