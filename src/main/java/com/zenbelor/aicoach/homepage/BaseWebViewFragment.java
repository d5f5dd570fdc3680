/*
 * Shows a web page inside a fragment. onViewCreated finds the web view, the progress bar and the
 * no-network panel, and onActivityCreated then sets up the web view and loads the page. A settings
 * launcher registered in onCreate lets the no-network panel open a system-settings screen.
 * Subclasses supply the address through getUrl and the script bridge through createJsInterface,
 * and may bind their own views in initView. Each load, each page start and each return from
 * settings checks the network and shows either the web view or the no-network panel.
 */
package com.zenbelor.aicoach.homepage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sylerio.lnkscreen.SystemSettingsActivity;
import com.zenbelor.aicoach.R;
import com.allalix.hfs.HfsApp;
import com.allalix.hfs.base.BaseActivity;
import com.allalix.hfs.base.BaseFragment;
import com.allalix.hfs.h5.CommonJsInterface;
import com.allalix.hfs.utils.AppTypeUtil;
import com.allalix.hfs.utils.YxWebViewClient;
import com.allalix.ui.AdvancedWebView;
import com.allalix.ui.BrowserProgressBar;
import com.allalix.utils.NetWorkStateUtils;

/**
 * WebView Fragment 基类，封装 WebView 初始化、加载逻辑。
 */
public abstract class BaseWebViewFragment extends BaseFragment {

    public static final String URL_KEY = "url";

    protected AdvancedWebView webView;
    protected BrowserProgressBar progressBar;
    protected View noNetworkView;

    protected String url;

    protected CommonJsInterface jsInterface;

    protected WebViewClient webViewClient;

    /**
     * Registered in onCreate and launched with input 0 from the settings button. onDestroy
     * unregisters it.
     */
    protected ActivityResultLauncher settingsLauncher;

    /**
     * Read again on every initWebView, so reload picks up a changed address.
     */
    protected abstract String getUrl();

    /**
     * Receives the host activity cast to BaseActivity, so any other host activity makes the cast
     * throw. The result is exposed to page scripts under the name "HFS".
     */
    protected abstract CommonJsInterface createJsInterface(BaseActivity activity, WebView webView);

    protected void initView(View rootView) {
        // 子类可以重写此方法来初始化特定的UI
    }

    /**
     * Needs the views found in onViewCreated. Each run, including every reload, builds a new
     * client and a new script interface and registers the bridge again.
     */
    private void initWebView() {
        url = getUrl();
        webView.setCookiesEnabled(true);
        webView.setThirdPartyCookiesEnabled(true);
        webView.setMixedContentAllowed(false); // A secure page loads no plain-HTTP script or frame

        WebSettings settings = webView.getSettings();
        settings.setTextSize(WebSettings.TextSize.NORMAL);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        String userAgentString = settings.getUserAgentString();
        // The marker is appended straight after the existing agent text with no separator,
        // followed by the app type and version name as query-style pairs.
        settings.setUserAgentString(userAgentString + "XDBX&appType="
                + AppTypeUtil.getAppType(getHostContext()) + "&version=" + HfsApp.getInstance().getVersionName());

        // A tap on the panel reruns the whole setup, not just loadUrl.
        noNetworkView.setOnClickListener((v) -> reload());

        //webViewClient
        webViewClient = new YxWebViewClient(progressBar) {
            @Override
            public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
                // Checking again at each page start means a link followed while offline shows the
                // panel instead of the web view.
                super.onPageStarted(view, pageUrl, favicon);
                //页面加载判断网络状态
                if (NetWorkStateUtils.isNetworkAvailable(HfsApp.getInstance())) {
                    webView.setVisibility(View.VISIBLE);
                    noNetworkView.setVisibility(View.GONE);
                } else {
                    webView.setVisibility(View.GONE);
                    noNetworkView.setVisibility(View.VISIBLE);
                }
            }
        };
        jsInterface = createJsInterface((BaseActivity) getActivity(), webView);
        webView.addJavascriptInterface(jsInterface, "HFS");
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new WebChromeClient());

        // When offline the page is not requested at all. Only reload or a return from settings can
        // load it later.
        if (NetWorkStateUtils.isNetworkAvailable(HfsApp.getInstance())) {
            webView.setVisibility(View.VISIBLE);
            noNetworkView.setVisibility(View.GONE);
            webView.loadUrl(url);
        } else {
            webView.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.VISIBLE);
        }
    }


    public void reload() {
        initWebView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initWebView();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration must happen before the fragment starts, so it is done here and not when the
        // button is tapped.
        settingsLauncher = registerForActivityResult(new ActivityResultContract<Integer, Boolean>() {

            @Override
            @NonNull
            public Intent createIntent(@NonNull Context context, Integer input) {
                return new Intent(requireActivity(), SystemSettingsActivity.class).putExtra("key_input", input);
            }

            @Override
            public Boolean parseResult(int resultCode, @Nullable Intent intent) {
                // Any returned intent counts as true, whatever the result code is.
                return intent != null;
            }
        }, returned -> {
            // Visibility is always checked again. The page is reloaded only when the network is up
            // and settings returned an intent. Otherwise a visible web view keeps its current
            // content.
            if (NetWorkStateUtils.isNetworkAvailable(HfsApp.getInstance())) {
                webView.setVisibility(View.VISIBLE);
                noNetworkView.setVisibility(View.GONE);
                if (returned)
                    webView.loadUrl(url);
            } else {
                webView.setVisibility(View.GONE);
                noNetworkView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * An override must give a layout that holds webview, browser_progress_bar, and a noNetwork
     * view containing tvSystemSetting, because onViewCreated looks all of them up.
     */
    protected int getLayoutResId() {
        return R.layout.fragment_fx;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (this.settingsLauncher != null) {
            this.settingsLauncher.unregister();
        }

        // Clients and the download listener are detached before the view is destroyed, so no
        // callback reaches this fragment after teardown.
        if (webView != null) {
            webViewClient = null;
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.setDownloadListener(null);
            webView.onDestroy();
            webView = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //初始化webView
        webView = view.findViewById(R.id.webview);
        progressBar = view.findViewById(R.id.browser_progress_bar);
        noNetworkView = view.findViewById(R.id.noNetwork);
        noNetworkView.findViewById(R.id.tvSystemSetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The 0 travels as the "key_input" extra built in createIntent.
                settingsLauncher.launch(0);
            }
        });

        // Runs after the shared views are bound, so subclasses can use them here.
        initView(view);
    }
}
