/*
 * Hosts the study-room web page in a fragment and adds native sharing. Each time the tab shows, it
 * calls two page functions to refresh it. A JavaScript bridge built per WebView routes page calls
 * to the activity. The bridge keeps only a weak reference to the activity, and UI work is posted
 * to its main thread. A share request is parsed from JSON into five strings, and a share panel
 * offers either a WebView screenshot or the given text, image and link.
 */
package com.zenbelor.aicoach.homepage;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zenbelor.aicoach.R;
import com.allalix.hfs.Constants;
import com.allalix.hfs.base.BaseActivity;
import com.allalix.hfs.h5.CommonJsInterface;
import com.allalix.hfs.h5.WebShareEntity;
import com.allalix.hfs.utils.share.YxShareUtils;
import com.allalix.networkmodule.utils.JsonUtils;
import com.allalix.utils.CaptureUtils;
import com.allalix.utils.ToastUtils;

import java.lang.ref.WeakReference;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class RoomFragment extends BaseWebViewFragment {


    @Override
    public void refreshOnResume() {
        super.refreshOnResume();
        // An empty string is passed so the page's own title is not overlaid by the fragment's
        // title.
        updateTitle("");
    }

    @Override
    protected void refreshOnShow() {
        super.refreshOnShow();
        // The page must already define these two global functions; if it does not, the calls have
        // no effect.
        webView.evaluateJavascript("javascript:refreshStudyRoomOnShow()", null);
        webView.evaluateJavascript("javascript:refreshPrivateRoom()", null);
    }

    @Override
    protected String getUrl() {
        return Constants.getH5Url("studyRoom/index/index");
    }

    @Override
    protected CommonJsInterface createJsInterface(BaseActivity activity, WebView webView) {
        // The anonymous subclass is created inside the fragment, so it can reach the fragment's
        // settingsLauncher, which the static InnerJsInterface cannot.
        return new InnerJsInterface(activity, webView) {
            @JavascriptInterface
            public void toSystemSetting(String params){
                settingsLauncher.launch(1);
            }
        };
    }

    private static class InnerJsInterface extends CommonJsInterface {
        /**
         * Held weakly so that a bridge kept alive by the WebView does not keep a destroyed
         * activity in memory.
         */
        private WeakReference<BaseActivity> reference;

        public InnerJsInterface(BaseActivity activity, WebView webView) {
            super(activity, webView);
            reference = new WeakReference<>(activity);
        }

        // Runs the given action on the UI thread of the activity, if it is still alive
        private void runWithActivity(Function1<BaseActivity, Unit> action) {
            // If the activity has been collected, the action is dropped and nothing is reported
            // back to the page.
            if (reference != null && reference.get() != null) {
                BaseActivity activity = reference.get();
                // WebView calls bridge methods off the main thread, so the UI work is posted to
                // the activity's UI thread.
                activity.runOnUiThread(() -> action.invoke(activity));
            }
        }
        @JavascriptInterface
        @Override
        public void toShare(String params) {
            super.toShare(params);
            WebShareEntity webShareEntity = JsonUtils.fromJson(params, WebShareEntity.class);
            if (webShareEntity != null) {
                // The array order is fixed at title, content, picture, url, screenshot flag, and
                // the private toShare reads it by index.
                toShare(new String[]{webShareEntity.getTitle(), webShareEntity.getContent(),
                        webShareEntity.getPicture(), webShareEntity.getUrl(), webShareEntity.isSreenShot()});
            }
        }

        private void toShare(String[] shareData) {
            runWithActivity(activity -> {
                String title = shareData[0];
                String content = shareData[1];
                String imageUrl = shareData[2];
                String url = shareData[3];
                String isScreenShot = shareData[4];
                // An empty or null picture URL falls back to the bundled app icon, so imageRes is
                // either a drawable id or a URL string.
                Object imageRes = TextUtils.isEmpty(imageUrl) ? R.drawable.share_app_icon : imageUrl;

                YxShareUtils shareUtils = new YxShareUtils(activity);

                shareUtils.showSharePanel(shareMedia -> {
                    // Only the exact string "true" picks screenshot mode; null, "false" or "TRUE"
                    // share the text, image and link instead.
                    if ("true".equals(isScreenShot)) {
                        // The capture happens when the user picks a target, so it shows the page
                        // as it is then, and the share carries only the bitmap with empty text
                        // fields.
                        Bitmap screenshot = CaptureUtils.captureWebView(mWebView);
                        if (screenshot != null) {
                            shareUtils.share("", "", screenshot, "");
                        } else {
                            ToastUtils.show(activity, "分享失败，请再次尝试");
                        }
                    } else {
                        shareUtils.share(content, title, imageRes, url);
                    }
                });
                // Java callers of a Kotlin Function1 must return Unit.INSTANCE explicitly.
                return Unit.INSTANCE;
            });
        }
    }
}
