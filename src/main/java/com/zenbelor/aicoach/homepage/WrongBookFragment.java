/*
 * Hosts the wrong-question web page in a fragment and refreshes it through a page function each
 * time the tab is shown. It also gives the page a bridge call that opens system settings.
 */
package com.zenbelor.aicoach.homepage;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.allalix.hfs.Constants;
import com.allalix.hfs.base.BaseActivity;
import com.allalix.hfs.h5.CommonJsInterface;

import java.lang.ref.WeakReference;

public class WrongBookFragment extends BaseWebViewFragment {

    @Override
    public void refreshOnResume() {
        super.refreshOnResume();
        updateTitle("");
    }

    @Override
    protected void refreshOnShow() {
        super.refreshOnShow();
        // The page must define a global refreshWrongBook function for this refresh to take effect.
        webView.evaluateJavascript("javascript:refreshWrongBook()", null);
    }

    @Override
    protected String getUrl() {
        // The query passes the page its title and a hideBack flag.
        return Constants.getH5Url("uni_modules/hfs-fe-uni-h5/questionPages/index/index?title=错题管理&hideBack=1");
    }

    @Override
    protected CommonJsInterface createJsInterface(BaseActivity activity, WebView webView) {
        // Built as an anonymous subclass inside the fragment so that it can reach
        // settingsLauncher.
        return new InnerJsInterface(activity, webView) {
            @JavascriptInterface
            public void toSystemSetting(String params){
                settingsLauncher.launch(1);
            }
        };
    }

    /**
     * Adds no behaviour of its own beyond CommonJsInterface apart from holding the activity
     * weakly.
     */
    private static class InnerJsInterface extends CommonJsInterface {
        private WeakReference<BaseActivity> reference;

        public InnerJsInterface(BaseActivity activity, WebView webView) {
            super(activity, webView);
            reference = new WeakReference<>(activity);
        }
    }
}
