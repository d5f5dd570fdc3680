/*
 * Acts as the Java side of a WebView page: page script calls the @JavascriptInterface methods,
 * mostly with JSON strings that JsonUtils parses, and empty or unparsable input is usually
 * ignored. These calls arrive on the WebView's background thread, so view, dialog and WebView work
 * is posted to the UI thread. Answers return through evaluateJavascript calls to page functions
 * such as payCallBack or exportSuccess. Longer jobs run as RxJava Flowables on io threads, are
 * registered through addDisposable, and finish in this package's subscriber classes, which call
 * back here. The avatar flow keeps cropImageUri between activity results delivered to
 * handleActivityResult, and getPDFChunk keeps one output stream across calls.
 */
package com.allalix.hfs.h5;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.allalix.hfs.base.GradeSelectHelper;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.allalix.hfs.AttentionAccountFrom;
import com.allalix.hfs.Constants;
import com.allalix.hfs.DownloadTask;
import com.allalix.hfs.HfsApp;
import com.allalix.hfs.HfsCommonPref;
import com.allalix.hfs.OpenVipUtil;
import com.allalix.hfs.PagerDownloadHelper;
import com.allalix.hfs.R;
import com.allalix.hfs.api.PayIml;
import com.allalix.hfs.api.WebJsApi;
import com.allalix.hfs.api.exam.LastExamApi;
import com.allalix.hfs.base.BaseActivity;
import com.allalix.hfs.event.RefreshAllInfoEvent;
import com.allalix.hfs.event.ScreenModeEvent;
import com.allalix.hfs.event.SwitchChildrenEvent;
import com.allalix.hfs.fudao.PayHelper;
import com.allalix.hfs.h5.entity.PDFChunk;
import com.allalix.hfs.home.HomePopupTask;
import com.allalix.hfs.membercenter.enums.Good;
import com.allalix.hfs.membercenter.enums.UseStudyCoin;
import com.allalix.hfs.preference.CommonSPCache;
import com.allalix.hfs.preference.StudentInfoSPCache;
import com.allalix.hfs.preference.UserInfoSPCache;
import com.allalix.hfs.utils.CacheUtil;
import com.allalix.hfs.utils.EyeProtectHelper;
import com.allalix.hfs.utils.FileCompat;
import com.allalix.hfs.utils.NotificationUtil;
import com.allalix.hfs.utils.OverlayPermissionUtil;
import com.allalix.hfs.utils.PermissionUtil;
import com.allalix.hfs.utils.ReLoginAction;
import com.allalix.hfs.utils.SaveUtils;
import com.allalix.hfs.utils.UmengEvent;
import com.allalix.hfs.utils.Utils;
import com.allalix.hfs.utils.WXUtil;
import com.allalix.hfs.utils.share.YxShareUtils;
import com.allalix.hfs.view.AppRatingDialog;
import com.allalix.networkmodule.request.DownloadUtils;
import com.allalix.networkmodule.request.YxHttpResult;
import com.allalix.networkmodule.rx.YxSchedulers;
import com.allalix.networkmodule.rx.YxSubscriber;
import com.allalix.networkmodule.utils.JsonUtils;
import com.allalix.okhttp.cookie.PersistentCookieStore;
import com.allalix.permission.callback.OnGrantedListener;
import com.allalix.utils.FileUtil;
import com.allalix.utils.GlideUtil;
import com.allalix.utils.ImageUtils;
import com.allalix.utils.ListUtils;
import com.allalix.utils.NetWorkStateUtils;
import com.allalix.utils.RomUtil;
import com.allalix.utils.ToastUtils;
import com.allalix.yxdnaui.AfdDialogsKt;
import com.allalix.yxrequest.ServiceCreator;
import com.allalix.yxrequest.UploadKSCloudUtil;
import com.allalix.yxrequest.apptools.ExportBase64Entity;
import com.allalix.yxrequest.apptools.ExportTagReq;
import com.allalix.yxrequest.apptools.FileJsInterfaceEntity;
import com.allalix.yxrequest.apptools.RemainRightResult;
import com.allalix.yxrequest.apptools.WrongQuesToolService;
import com.allalix.yxrequest.companionUser.CompanionUserService;
import com.allalix.yxrequest.companionUser.entity.ChildrenInfo;
import com.allalix.yxrequest.companionUser.entity.LoginRespData;
import com.allalix.yxrequest.config.entity.AdData;
import com.allalix.yxrequest.imageServ.entity.ImageParameter;
import com.allalix.yxrequest.payments.entity.PayH5Callback;
import com.allalix.yxrequest.payments.entity.PaymentsResult;
import com.allalix.yxrequest.payments.request.BaseHomeworksPayReq;
import com.allalix.yxrequest.payments.request.BasePayReq;
import com.allalix.yxrequest.payments.request.CtbPayReq;
import com.allalix.yxrequest.payments.request.PaperDownloadNote;
import com.allalix.yxrequest.payments.request.VoSendPayReq;
import com.allalix.yxrequest.popup.entity.PopupRateReq;
import com.allalix.yxrequest.tikuApi.TikuService;
import com.allalix.yxrequest.tikuApi.request.BaseBookProfileReq;
import com.allalix.yxrequest.webjs.CustomerService;
import com.allalix.yxrequest.webjs.RateData;
import com.allalix.yxrequest.webjs.WebPageData;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import okhttp3.Cookie;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.reactivestreams.Publisher;

import static com.tencent.mm.opensdk.constants.Build.SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT;

/**
 * @description: webview的js交互
 *
 */

public class CommonJsInterface implements WebJsInterface, Serializable {

    public static final String TAG = CommonJsInterface.class.getSimpleName();
    /**
     * Public so the subscriber classes in this package can call page functions on it; every
     * evaluateJavascript call in this class goes through this view.
     */
    public WebView mWebView;
    /**
     * Host screen for dialogs, permission prompts, activity starts and disposables; setScreenMode
     * also casts it to WebViewActivity.
     */
    private BaseActivity mActivity;
    private LastExamApi mLastExamApi = ARouter.getInstance().navigation(LastExamApi.class);
    private WebJsApi mWebJsApi = ARouter.getInstance().navigation(WebJsApi.class);
    private int mLastRequestCode = -1;
    /**
     * GALLERY, CAMERA and RESIZE are the three steps of the avatar flow, and handleActivityResult
     * matches them to move from one step to the next.
     */
    private static final int GALLERY_REQUEST_CODE = 0x11;

    private static final int CAMERA_REQUEST_CODE = 0x12;

    private static final int RESIZE_REQUEST_CODE = 0x13;
    /**
     * Folder where openCamera places the camera output file, resolved once in the constructor.
     */
    private File photoDirFile;
    private int state = 0; //0 是从相册进入的图片裁剪，1 是从相机进入的图片裁剪
    /**
     * Holds the camera output URI after openCamera and the crop output URI after startCropImage.
     * handleActivityResult reads it for both CAMERA and RESIZE results, so a second avatar request
     * started before the first one ends replaces it.
     */
    private Uri cropImageUri;

    public CommonJsInterface(BaseActivity activity, WebView webView) {
        this.mActivity = activity;
        this.mWebView = webView;
        photoDirFile = FileUtil.getPhotoDir(activity);
    }

    /**
     * 供同包的回调类访问页面
     */
    BaseActivity getActivity() {
        return mActivity;
    }

    /**
     * The cast requires the host to be a WebViewActivity; with any other BaseActivity it throws
     * ClassCastException on the UI thread. The mode string is handed over unchecked inside a
     * ScreenModeEvent.
     */
    @JavascriptInterface
    @Override
    public void setScreenMode(final String screenMode) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((WebViewActivity) mActivity).onScreenModeEvent(new ScreenModeEvent(screenMode));
                }
            });
        }
    }

    /**
     * Parses a CustomerService JSON with corpid and url, then opens that WeChat customer service
     * chat on the UI thread. Nothing happens when the argument is empty or unparsable, or when the
     * installed WeChat reports an API level below SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT.
     */
    @JavascriptInterface
    @Override
    public void openWXCustomerService(String customerService) {
        if (TextUtils.isEmpty(customerService)) {
            return;
        }
        final CustomerService customerServiceObj = JsonUtils.fromJson(customerService, CustomerService.class);
        if (customerServiceObj == null) {
            return;
        }
        if (null != mActivity) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 通过WXAPIFactory工厂，获取IWXAPI的实例
                    IWXAPI iwxapi = WXAPIFactory.createWXAPI(mActivity, HfsApp.getInstance().getWxId());
                    if (iwxapi.getWXAppSupportAPI() >= SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT) {
                        WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
                        req.corpId = customerServiceObj.getCorpid();
                        req.url = customerServiceObj.getUrl();
                        iwxapi.sendReq(req);// 打开客服
                    }
                }
            });
        }
    }

    /**
     * Returns synchronously to the page whether the cached user JSON holds a non-empty
     * linkedStudent array. A missing or empty array returns false and also shows a dialog whose
     * button starts scanQrCode. A cached JSON that cannot be parsed throws a RuntimeException
     * wrapping the JSONException.
     */
    @JavascriptInterface
    public Boolean bindStudent(String extra) {
        boolean isLinkedStudent = true;
        try {
            JSONObject jsonObject = new JSONObject(UserInfoSPCache.getUserInfoJson());
            JSONArray linkedStudent = jsonObject.optJSONArray("linkedStudent");
            if (null == linkedStudent || linkedStudent.length() <= 0) {
                isLinkedStudent = false;
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        if (!isLinkedStudent) {
            AfdDialogsKt.dialog1b(mActivity, view1b -> {
                view1b.setDialogTitle("温馨提示");
                view1b.setContent("请先绑定学生");
                view1b.positiveButtonWithView("去绑定", true, (dialog, which) -> {
                    scanQrCode("");
                    return Unit.INSTANCE;
                });
                return Unit.INSTANCE;
            }).show();
        }
        return isLinkedStudent;
    }

    /**
     * LogisticsCenter.completion fills in the route's destination class, so a plain Intent can be
     * started for a result instead of using ARouter navigation. The camera permission is only
     * requested on API 23 and later, where runtime permissions exist; older devices start the
     * scanner at once. The screen is started with request code 1.
     */
    @JavascriptInterface
    public void scanQrCode(String extra) {
        final Postcard postcard = ARouter.getInstance().build("/user/activity/ScanActivity");
        LogisticsCenter.completion(postcard);
        if (mActivity != null) {
            mActivity.runOnUiThread(() -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    new PermissionUtil(mActivity).permissions(new String[]{"android.permission.CAMERA"})
                            .request(() -> {
                                mActivity.startActivityForResult(new Intent(mActivity, postcard.getDestination()), 1);
                                return Unit.INSTANCE;
                            });
                } else {
                    mActivity.startActivityForResult(new Intent(mActivity, postcard.getDestination()), 1);
                }
            });
        }
    }

    /**
     * Builds the page's user object from the cached user JSON plus hfsToken (the session id, or an
     * empty string) and avatar. Any failure, including unparsable cached JSON, returns "{}"
     * instead of throwing to the page.
     */
    @JavascriptInterface
    public String getUserInfo(String extra) {
        JSONObject userinfo = null;
        try {
            userinfo = new JSONObject(UserInfoSPCache.getUserInfoJson());
            String session = getSession();
            userinfo.put("hfsToken", session != null ? session : "");
            userinfo.put("avatar", UserInfoSPCache.getAvatar());
            return userinfo.toString();
        } catch (Exception e) {
            e.printStackTrace();
            userinfo = new JSONObject();
            return userinfo.toString();
        }

    }

    /**
     * Strips the cookie name from the stored cookie, so a stored "xdbx-sid=abc" yields "abc"; a
     * value without that prefix comes back unchanged.
     */
    public String getSession() {
        return StudentInfoSPCache.getCookie().replace("xdbx-sid=", "");
    }

    /**
     * Joins every cookie in the persistent store with a bare ";", each written in its
     * Cookie.toString form, so two cookies A and B give "A;B". An empty store gives an empty
     * string.
     */
    @JavascriptInterface
    public String getCookie() {
        List<Cookie> cookies = new PersistentCookieStore(mActivity).getCookies();
        String cookieStr = "";
        if (!ListUtils.isEmpty(cookies)) {
            for (int i = 0; i < cookies.size(); i++) {
                Cookie cookie = cookies.get(i);
                if (cookieStr.length() > 0) {
                    cookieStr = cookieStr + ";";
                }
                cookieStr = cookieStr + cookie;
            }
        }
        return cookieStr;
    }

    /**
     * Refreshes the profile from the server and, only on code 0 with data, saves it and calls the
     * page's setProfileSuccess; any other response leaves the page without a callback. The
     * subscription is registered with the host through addDisposable.
     */
    @JavascriptInterface
    @Override
    public void updateUserInfo(String extra) {
        mActivity.addDisposable(ServiceCreator.create(CompanionUserService.class).getUserInfo()
                .compose(YxSchedulers.ioToMain())
                .subscribeWith(new YxSubscriber<YxHttpResult<LoginRespData>>() {
                    @Override
                    public void onResult(YxHttpResult<LoginRespData> loginBeanYxHttpResult) {
                        if (loginBeanYxHttpResult.getCode() == 0 && loginBeanYxHttpResult.getData() != null) {
                            HfsCommonPref.saveLoginRespData(loginBeanYxHttpResult.getData());
                            setProfileSuccess();
                        }
                    }

                }));
    }

    /**
     * Calls the page's global setProfileSuccess function; WebView methods must be called on the UI
     * thread, so callers need to be there.
     */
    public void setProfileSuccess() {
        mWebView.evaluateJavascript("javascript:setProfileSuccess()", null);
    }

    /**
     * Shows the host's grade picker with an empty argument on the UI thread; nothing is returned
     * to the page from here.
     */
    @JavascriptInterface
    @Override
    public void selectGrade(String extra) {
        if (mActivity != null) {
            mActivity.runOnUiThread(() -> mActivity.gradeSelectHelper.show(""));
        }
    }

    @JavascriptInterface
    @Override
    public void setUserProfile(String extra) {
        // The route is resolved to a class as in scanQrCode, so the settings screen can be started
        // for a result with GradeSelectHelper.REQUEST_GRADE; handleActivityResult in this class
        // has no case for that code.
        Postcard postcard = ARouter.getInstance().build("/user/activity/RGVSettingActivity");
        LogisticsCenter.completion(postcard);
        Intent intent = new Intent(mActivity, postcard.getDestination());
        mActivity.startActivityForResult(intent, GradeSelectHelper.REQUEST_GRADE);
    }

    /**
     * Opens the region settings screen with the region from the cached book profile passed under
     * "key_region".
     */
    @JavascriptInterface
    public void setUserRegion(String extra) {
        BaseBookProfileReq profileReq = StudentInfoSPCache.getBookProfile();
        ARouter.getInstance().build("/user/activity/RegionsSettingActivity")
                .withSerializable("key_region", profileReq.getRegion())
                .navigation();
    }

    /**
     * Pushes an object holding isUserLogin into the page by loading a javascript: URL that calls
     * HFS.setWebCookie on the main looper; if putting the flag fails, an empty object is sent.
     */
    @JavascriptInterface
    @Override
    @Deprecated
    public void getWebCookie() {
        final JSONObject profile = new JSONObject();
        try {
            profile.put("isUserLogin", HfsCommonPref.isUserLogin());
        } catch (JSONException e) {
            // Do nothing
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("javascript:HFS.setWebCookie(" + profile.toString() + ")");
            }
        });

    }

    @JavascriptInterface
    @Override
    public void finishPage() {
        mActivity.finish();
    }

    /**
     * The callback name is ignored; finish is skipped when the host is already finishing, so a
     * second call does nothing.
     */
    @JavascriptInterface
    @Override
    public void goBack(String callbackName) {
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.finish();
        }
    }

    /**
     * Posts to the main looper because downloadImageLocal starts a permission request and a
     * download chain from there.
     */
    @JavascriptInterface
    public void getPicUrl(final String url) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                downloadImageLocal(url);
            }
        });

    }

    /**
     * ReLoginAction.reLogin runs synchronously on the calling bridge thread; only its boolean
     * result is posted to the main looper, which reloads the page on success or shows a network
     * error toast.
     */
    @JavascriptInterface
    @Override
    public void reLogin() {
        final boolean isSuccess = ReLoginAction.reLogin();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isSuccess) {
                    mWebView.reload();
                } else {
                    Toast.makeText(mActivity, R.string.error_msg_network,
                            Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @JavascriptInterface
    @Override
    public void personalInfo(String callbackName) {
        ARouter.getInstance().build("/app/XdPersonalInfoActivity").navigation();
    }

    /**
     * Opens the URL in a new WebViewActivity with IS_HIDE_TITLE set to true; the current page
     * stays open underneath.
     */
    @JavascriptInterface
    @Override
    public void openUrl(String url) {
        Intent intent = new Intent(mActivity, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("IS_HIDE_TITLE", true);
        mActivity.startActivity(intent);
    }

    @JavascriptInterface
    @Override
    public void followFdWechat() {
        WXUtil.followOfficialAccount(mActivity, AttentionAccountFrom.OTHER);
    }

    /**
     * Starts the avatar flow: type "1" picks from the gallery, "2" takes a photo, and any other
     * non-empty value does nothing. Either way the image is cropped by startCropImage and uploaded
     * in handleActivityResult, and the page receives the key through returnAvatarUrl.
     */
    @JavascriptInterface
    @Override
    public void changeAvatar(final String type) {
        if (TextUtils.isEmpty(type)) {
            return;
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestPermissionMethod(type);
            }
        });

    }

    /**
     * 申请相册或相机权限后选择头像
     *
     * @param type "1" 相册，"2" 相机
     */
    private void requestPermissionMethod(String type) {
        if (null == mActivity) {
            return;
        }
        switch (type) {
            case "1":
                new PermissionUtil(mActivity).permissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})
                        .request(() -> {
                            pickFromGallery();
                            return Unit.INSTANCE;
                        });
                break;
            case "2":
                // The camera path asks for CAMERA here and pickFromCamera then asks for storage,
                // so the user may see two prompts in a row before openCamera runs.
                new PermissionUtil(mActivity).permissions(new String[]{"android.permission.CAMERA"})
                        .request(() -> {
                            pickFromCamera(mActivity);
                            return Unit.INSTANCE;
                        });
                break;
            default:
                break;
        }
    }

    /**
     * Creates the directory if needed and returns a file path named by the current time; the file
     * itself is not created here.
     */
    private File createFolder(File dir, final String ext) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, getFileName(ext));
    }

    /**
     * Current time in milliseconds plus a dot and the extension, so two calls within the same
     * millisecond give the same name.
     */
    private String getFileName(String ext) {
        return System.currentTimeMillis() + "." +
                ext;
    }

    private void openCamera() {
        Intent intent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // The output file is handed to the camera app as a URI from ImageUtils.getUriForFile, with
        // read and write grants so the camera app can write into it.
        File photoFile = createFolder(photoDirFile, "jpg");
        // Stored so the CAMERA case of handleActivityResult knows which file to crop.
        cropImageUri = ImageUtils.getUriForFile(mActivity, photoFile);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
        mActivity.startActivityForResult(intent, CAMERA_REQUEST_CODE);
        // state becomes 1 for the camera path; startCropImage sets it back to 0.
        state = 1;
    }

    private void pickFromCamera(Activity activity) {
        new PermissionUtil(mActivity).permissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})
                .request(() -> {
                    openCamera();
                    return Unit.INSTANCE;
                });
    }

    /**
     * ACTION_PICK over external images; the chosen image URI comes back as the result's data and
     * is read in the GALLERY case of handleActivityResult.
     */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        mActivity.startActivityForResult(intent, GALLERY_REQUEST_CODE);
    }

    private void pickFromGallery() {
        // Stops with a toast when external storage is not mounted, before the gallery is opened.
        boolean isSdcardExist = checkSDCardAndNotifyUser();
        if (!isSdcardExist) {
            ToastUtils.show(mActivity, "请检查SD卡");
            return;
        }
        mLastRequestCode = GALLERY_REQUEST_CODE;
        openGallery();
    }

    /**
     * Returns true only for MEDIA_MOUNTED; any other state returns false silently, and the toast
     * here fires only when the state is null.
     */
    private boolean checkSDCardAndNotifyUser() {
        String state = Environment.getExternalStorageState();
        if (state != null)
            return state.equals(Environment.MEDIA_MOUNTED);
        else {
            ToastUtils.show(mActivity, mActivity.getString(R.string.sdcard_not_avaliable));
            return false;
        }
    }

    @JavascriptInterface
    @Override
    public void openNotificationSettings(String extra) {
        /**
         * 打开通知设置界面
         */
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NotificationUtil.INSTANCE.openSettings(mActivity);
                }
            });
        }
    }

    @JavascriptInterface
    @Override
    public void switchEyeProtect(String extra) {
        /**
         * 开关护眼模式
         * Android M以上使用系统悬浮框权限
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without overlay permission the mode is not toggled: the user sees a toast and the
            // permission screen, and the page has to call again after granting.
            if (OverlayPermissionUtil.hasPermission(mActivity)) {
                switchEyeMode();
            } else {
                Toast.makeText(mActivity, R.string.eyes_protect_mode_toast,
                        Toast.LENGTH_SHORT).show();
                OverlayPermissionUtil.requestPermission(mActivity);
            }
        } else {
            switchEyeModeBelowM();
        }
    }

    @JavascriptInterface
    @Override
    public String getNotificationStatus(String extra) {
        /**
         * 获取通知推送权限状态
         * 0: 通知推送未开启
         * 1:通知推送已开启
         */
        try {
            // Any exception from the check is reported to the page as "0", the same answer as
            // disabled.
            return NotificationUtil.INSTANCE.isEnabled(mActivity) ? "1" : "0";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    @JavascriptInterface
    @Override
    public String getOverlayStatus(String extra) {
        /**
         * 获取悬浮框权限状态
         * 0: 悬浮框未开启
         * 1:悬浮框已开启
         */
        try {
            // Below API 23 there is no runtime overlay permission to check, so "1" is returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return OverlayPermissionUtil.hasPermission(mActivity) ? "1" : "0";
            } else {
                return "1";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    @JavascriptInterface
    @Override
    public String getEyeProtectStatus(String extra) {
        /**
         *
         * 获取护眼权限状态
         *        0: 护眼模式未开启
         *        1:护眼模式已开启
         */
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (OverlayPermissionUtil.hasPermission(mActivity)) {
                    return HfsCommonPref.isEyeProtectOn() ? "1" : "0";
                } else {
                    // A lost overlay permission also switches the stored eye protection flag off,
                    // so the stored state matches the "0" answered here.
                    HfsCommonPref.setEyeProtectOn(false);
                    return "0";
                }
            } else {
                return HfsCommonPref.isEyeProtectOn() ? "1" : "0";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    /**
     * Returns whatever string CacheUtil produces directly to the page; getCacheSize below works
     * the same way.
     */
    @JavascriptInterface
    @Override
    public String clearCache(String extra) {
        return CacheUtil.clearCache(mActivity);
    }

    @JavascriptInterface
    @Override
    public String getCacheSize(String extra) {
        return CacheUtil.getCacheSize(mActivity);
    }

    /**
     * Android M以下开关护眼模式
     */
    private void switchEyeModeBelowM() {
        // Below API 23, MIUI and Flyme still need the overlay permission, but no request is made
        // here, only a toast; other ROMs toggle at once.
        if (RomUtil.isMiui()) {
            if (OverlayPermissionUtil.hasPermission(mActivity)) {
                switchEyeMode();
            } else {
                Toast.makeText(mActivity, R.string.eyes_protect_mode_toast,
                        Toast.LENGTH_SHORT).show();
            }
        } else if (RomUtil.isFlyme()) {
            if (OverlayPermissionUtil.hasPermission(mActivity)) {
                switchEyeMode();
            } else {
                Toast.makeText(mActivity, R.string.eyes_protect_mode_toast,
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            switchEyeMode();
        }
    }

    /**
     * Reads the old flag first: the stored value becomes its negation, and the helper is closed
     * when it was on and opened when it was off.
     */
    private void switchEyeMode() {
        boolean eyeProtectOn = HfsCommonPref.isEyeProtectOn();
        HfsCommonPref.setEyeProtectOn(!eyeProtectOn);
        if (eyeProtectOn) {
            EyeProtectHelper.getInstance().close();
        } else {
            EyeProtectHelper.getInstance().open();
        }
    }

    /**
     * 下载图片到本地
     *
     * @param url
     */
    private void downloadImageLocal(final String url) {
        //启动一个io线程，将网络图片下载到本地
        PermissionUtil.Companion.with(mActivity).permissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE").request(() -> {
            // Runs on an io thread: the image is downloaded into the root path under a timestamped
            // .png name. A failed download emits null, which RxJava 2 turns into an error, so
            // DownloadedFileSubscriber learns of the failure through onError.
            Disposable d = Flowable.create((FlowableOnSubscribe<File>) emitter -> {
                String name = "sylerio"
                        + System.currentTimeMillis()
                        + ".png";
                String path = FileUtil.getRootPath(mActivity) + name;
                File saveImageFile = new File(path);
                if (DownloadUtils.download(url, saveImageFile)) {
                    emitter.onNext(saveImageFile);
                } else {
                    emitter.onNext(null);
                }
                emitter.onComplete();
            }, BackpressureStrategy.BUFFER)
                    .compose(YxSchedulers.ioToMain())
                    .subscribeWith(new DownloadedFileSubscriber(this));

            mActivity.addDisposable(d);

            return Unit.INSTANCE;
        });

    }

    /**
     * Parses RateData and shows an AppRatingDialog for its id on the UI thread; empty or
     * unparsable input does nothing.
     */
    @JavascriptInterface
    @Override
    public void showRatingAppPopup(String arg) {
        if (TextUtils.isEmpty(arg)) {
            return;
        }
        final RateData rateData = JsonUtils.fromJson(arg, RateData.class);
        if (rateData == null) {
            return;
        }
        if (null != mActivity) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppRatingDialog appRatingDialog = new AppRatingDialog(mActivity, rateData.get_id(), mActivity);
                    appRatingDialog.show();
                }
            });
        }
    }

    /**
     * Posts a SwitchChildrenEvent carrying the parsed studentId on the default EventBus; an empty
     * argument or an empty studentId is ignored.
     */
    @JavascriptInterface
    public void switchChildren(String child) {
        if (TextUtils.isEmpty(child)) {
            return;
        }
        ChildrenInfo childInfo = JsonUtils.fromJson(child, ChildrenInfo.class);
        if (TextUtils.isEmpty(childInfo.getStudentId())) {
            return;
        }
        SwitchChildrenEvent switchChildrenEvent = new SwitchChildrenEvent();
        switchChildrenEvent.setStudentId(childInfo.getStudentId());
        EventBus.getDefault().post(switchChildrenEvent);
    }

    /**
     * Normalizes the base64 string with Utils.formatBase64 on the UI thread and shares it as an
     * image to WeChat with blank title, text and link fields.
     */
    @JavascriptInterface
    @Override
    public void shareImageToWechatSession(String base64Image) {
        if (TextUtils.isEmpty(base64Image)) {
            return;
        }
        if (null != mActivity) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String imageBase64 = Utils.formatBase64(base64Image);
                    YxShareUtils yxShareUtils = new YxShareUtils(mActivity);
                    yxShareUtils.shareImage(YxShareUtils.TARGET_WECHAT, "", "", "", "", imageBase64);
                }
            });
        }
    }

    @JavascriptInterface
    @Override
    public void setting(String arg) {
        ARouter.getInstance().build("/user/activity/SettingActivity").navigation();
    }

    /**
     * Shares the page described by WebPageData (description, title, URL) to WeChat with the
     * launcher icon; shareWebPageToQQ below does the same for QQ.
     */
    @JavascriptInterface
    @Override
    public void shareWebPageToWechatSession(final String argJson) {
        if (TextUtils.isEmpty(argJson)) {
            return;
        }
        final WebPageData data = JsonUtils.fromJson(argJson, WebPageData.class);
        if (data == null) {
            return;
        }
        if (null != mActivity) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    YxShareUtils yxShareUtils = new YxShareUtils(mActivity);
                    yxShareUtils.shareWebPage(data.getDescr(), data.getTitle(), R.drawable.ic_launcher,
                            data.getWebpageUrl(), SHARE_MEDIA.WEIXIN);
                }
            });
        }
    }

    @JavascriptInterface
    @Override
    public void shareWebPageToQQ(final String argJson) {
        if (TextUtils.isEmpty(argJson)) {
            return;
        }
        final WebPageData data = JsonUtils.fromJson(argJson, WebPageData.class);
        if (data == null) {
            return;
        }
        if (null != mActivity) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    YxShareUtils yxShareUtils = new YxShareUtils(mActivity);
                    yxShareUtils.shareWebPage(data.getDescr(), data.getTitle(), R.drawable.ic_launcher,
                            data.getWebpageUrl(), SHARE_MEDIA.QQ);
                }
            });
        }
    }

    /**
     * Shares the given URL to WeChat with a fixed study room title and text; an empty URL does
     * nothing.
     */
    @JavascriptInterface
    @Override
    public void shareStudyRoomToWechatSession(final String homeUrl) {
        if (TextUtils.isEmpty(homeUrl)) {
            return;
        }
        if (null != mActivity) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    YxShareUtils yxShareUtils = new YxShareUtils(mActivity);
                    yxShareUtils.shareWebPage("给你留了位置，快来和我一起自习吧！", "我在自习室等你~",
                            R.drawable.ic_launcher, homeUrl, SHARE_MEDIA.WEIXIN);
                }
            });
        }
    }

    /**
     * Opens the QR code screen with mode 1 on the UI thread.
     */
    @JavascriptInterface
    @Override
    public void showMineQrCode(String arg) {
        if (null != mActivity) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ARouter.getInstance().build("/app/padQrCodeActivity")
                            .withInt("mode", 1)
                            .navigation();
                }
            });

        }
    }

    /**
     * Shows a dialog that cannot be cancelled; only the confirm button acts, opening the privacy
     * agreement screen and then clearing the task through BaseActivity.clearTask.
     */
    @JavascriptInterface
    public void revokeAuthorization() {
        mActivity.runOnUiThread(() -> AfdDialogsKt.dialog1a(mActivity, view1a -> {
            view1a.setContent("若取消勾选状态，则代表撤回《隐私政策》的同意，APP将无法正常使用哦！");
            view1a.setCancelable(false);
            view1a.negativeButton("取消撤回", true, dialog -> Unit.INSTANCE);
            view1a.positiveButton("确定撤回", true, dialog -> {
                HfsApp.getInstance().getIntentHelp().toPrivacyAgreement(mActivity);
                BaseActivity.clearTask();
                return null;
            });
            return Unit.INSTANCE;
        }).show());
    }

    /**
     * Passes the page's key straight to UmengEvent as the event id.
     */
    @JavascriptInterface
    @Override
    public void UMengEvent(String key) {
        UmengEvent.onEvent(mActivity, key);
    }

    /**
     * Builds the ad's intent through the IntentHelp ad handler; when no intent results, nothing
     * starts. It is started with request code 1000, which handleActivityResult does not match.
     */
    @JavascriptInterface
    @Override
    public void adJump(String adDataStr) {
        if (TextUtils.isEmpty(adDataStr)) return;
        AdData adData = JsonUtils.fromJson(adDataStr, AdData.class);
        if (adData != null) {
            Intent intent = HfsApp.getInstance()
                    .getIntentHelp()
                    .getAdHandler(mActivity, adData)
                    .getIntent(mActivity, adData);
            if (intent != null) {
                mActivity.startActivityForResult(intent, 1000);
            }
        }
    }

    @JavascriptInterface
    public void becomeSyVip() {
        HfsApp.getInstance().startCareerVip(mActivity);
    }

    /**
     * Only a real change is stored and announced: an unchanged value returns early, so no
     * duplicate PaymentsResult event is posted on the EventBus.
     */
    @JavascriptInterface
    public void allowIndividuation(boolean allow) {
        if (CommonSPCache.isIndividuationAllowed() == allow) {
            return;
        }
        CommonSPCache.setIndividuationAllowed(allow);
        EventBus.getDefault().post(new PaymentsResult());
    }

    /**
     * Sends the parsed clickId as the event id with type as the only attribute; unparsable JSON
     * sends nothing.
     */
    @Override
    @JavascriptInterface
    public void UMengEventObjects(String json) {
        UmengEventObject umengEventObject = JsonUtils.fromJson(json, UmengEventObject.class);
        if (umengEventObject != null) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("type", umengEventObject.getType());
            UmengEvent.onEventWithAttributes(mActivity, umengEventObject.getClickId(), map);
        }

    }

    /**
     * The argument is treated as base64 image data, not a link: it is normalized, decoded to a
     * Bitmap on the UI thread and saved; any decoding failure shows a save failed toast.
     */
    @JavascriptInterface
    @Override
    public void saveImage(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (null != mActivity) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bitmap bitmap = ImageUtils.base64ToBitmap(Utils.formatBase64(url));
                        applySaveBitmap(bitmap);
                    } catch (Exception e) {
                        ToastUtils.show(mActivity, "保存失败");
                    }
                }
            });
        }
    }

    /**
     * 保存bitmap 到相册
     */
    protected void applySaveBitmap(final Bitmap bitmap) {
        if (null == mActivity) return;
        OnGrantedListener listener = new OnGrantedListener() {
            @Override
            public void onGranted() {
                saveBitmapToDCIM(bitmap);
            }
        };
        // READ_EXTERNAL_STORAGE exists from API 16 (JELLY_BEAN), so older devices ask only for
        // write access; both paths end in saveBitmapToDCIM.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            PermissionUtil.Companion.with(mActivity).permissions("android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_EXTERNAL_STORAGE").request(() -> {
                listener.onGranted();
                return Unit.INSTANCE;
            });
        } else {
            PermissionUtil.Companion.with(mActivity).permissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})
                    .request(() -> {
                        listener.onGranted();
                        return Unit.INSTANCE;
                    });
        }

    }

    /**
     * SaveUtils reports success through the callback, which toasts the outcome; an exception
     * thrown before that also shows the failure toast.
     */
    private void saveBitmapToDCIM(final Bitmap bitmap) {
        try {
            SaveUtils.saveBitmapToAlbum(mActivity, bitmap, success -> {
                ToastUtils.show(mActivity, success ? "保存成功" : "保存失败");
                return Unit.INSTANCE;
            });
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(mActivity, "保存失败");
        }
    }

    @Override
    @JavascriptInterface
    public void toService() {
        HfsApp.getInstance().getIntentHelp().toCustomerService(mActivity);
    }

    /**
     * The JSON argument is ignored; this behaves exactly like toService.
     */
    @Override
    @JavascriptInterface
    public void toServiceWithId(String jsonData) {
        HfsApp.getInstance().getIntentHelp().toCustomerService(mActivity);
    }

    @JavascriptInterface
    public void toShare(String sharableString) {
    }

    @Override
    @JavascriptInterface
    public void sharePage(String[] sharableString) {
    }

    /**
     * The first element is parsed as an account id; -1 closes the page instead of following, and a
     * non-numeric value throws NumberFormatException back to the bridge. A null or empty array
     * opens customer service with an empty id.
     */
    @Override
    @JavascriptInterface
    public void followWechat(String[] wxId) {
        if (wxId != null && wxId.length > 0) {
            int accountId = Integer.valueOf(wxId[0]);
            if (accountId == -1) {
                finishPage();
            } else {
                WXUtil.followAccount(mActivity, accountId);
            }
        } else {
            HfsApp.getInstance().getIntentHelp().toCustomerServiceWithId(mActivity, "");
        }
    }

    /**
     * Needs at least two elements, the original id then the path; shorter arrays are ignored.
     */
    @Override
    @JavascriptInterface
    public void turnMiniProgram(String[] miniProgramInfo) {
        if (miniProgramInfo.length > 1) {
            String originalId = miniProgramInfo[0];
            String path = miniProgramInfo[1];
            WXUtil.openMiniProgram(mActivity, originalId, path, null, WXUtil.MINI_PROGRAM_TYPE);
        }
    }

    /**
     * The argument is ignored; only a RefreshAllInfoEvent is posted.
     */
    @Override
    @JavascriptInterface
    public void addChildren(String hasChildren) {
        EventBus.getDefault().post(new RefreshAllInfoEvent());
    }

    /**
     * First step of the wrong question export: after a network check on the UI thread it fetches
     * the remaining rights, and RemainRightSubscriber then calls onGetRemainRightSuc, which calls
     * the page's beginExport.
     */
    @JavascriptInterface
    public void getRemainRight() {
        mActivity.runOnUiThread(() -> {
            UmengEvent.onEvent(mActivity, "ctgj_ctyl_Bdcqr");
            if (!NetWorkStateUtils.isNetworkAvailable(mActivity)) {
                mActivity.showToast("当前网络状态差，请检查网络");
                return;
            }
            Disposable d = ServiceCreator.create(WrongQuesToolService.class)
                    .getRemainRight()
                    .compose(YxSchedulers.ioToMain())
                    .subscribeWith(new RemainRightSubscriber(this));
            mActivity.addDisposable(d);
        });

    }

    /**
     * Parses the export payload and writes the PDF through exportBase64Pdf; unparsable data only
     * shows an export failed toast.
     */
    @JavascriptInterface
    public void export(String data) {
        ExportBase64Entity base64Entity = JsonUtils.fromJson(data, ExportBase64Entity.class);
        if (base64Entity != null) {
            exportBase64Pdf(base64Entity);
        } else {
            mActivity.showToast("导出失败");
        }
    }

    /**
     * 111 selects the aliPay branch in toPay.
     */
    @JavascriptInterface
    public void aliPay(String result) {
        toPay(result, 111);
    }

    /**
     * Any type other than 111, such as 14 here, takes the wxPay branch in toPay.
     */
    @JavascriptInterface
    public void wechatPay(String result) {
        toPay(result, 14);
    }

    /**
     * @param arg string，是服务器返回的结果信息
     * @param type int 支付类型，用户区分支付宝和微信
     */
    private void toPay(String arg, int type) {
        PaymentsResult paymentsResult = JsonUtils.fromJson(arg, PaymentsResult.class);
        if (paymentsResult == null) return;
        // Type 111 pays with the alipayArg string and shows a network error toast when it is
        // empty; every other type passes the whole parsed result to wxPay.
        if (type == 111) {
            String alipayStr = paymentsResult.getAlipayArg();
            if (!TextUtils.isEmpty(alipayStr)) {
                getPayIml().aliPay(alipayStr, mActivity);
            } else {
                Toast.makeText(mActivity, R.string.error_msg_network, Toast.LENGTH_SHORT).show();
            }
        } else {
            getPayIml().wxPay(paymentsResult, mActivity);
        }
    }

    /**
     * Each call builds a new PayIml whose outcome goes to the page's payCallBack as a
     * PayH5Callback JSON: (0, 0) on success, (-2, -2) on cancel and (-1, code) on failure. When
     * onPaySuc returns non-null, the success branch skips the page callback.
     */
    protected PayIml getPayIml() {
        return new PayIml().onSuccess(() -> {
            if (onPaySuc() != null) {
                onPaySuc();
            } else {
                String jsonResponse = JsonUtils.toJson(new PayH5Callback(0, 0));
                mWebView.evaluateJavascript("javascript:payCallBack('" + jsonResponse + "')", null);
            }
            return Unit.INSTANCE;
        }).onCancel(() -> {
            String jsonResponse = JsonUtils.toJson(new PayH5Callback(-2, -2));
            mWebView.evaluateJavascript("javascript:payCallBack('" + jsonResponse + "')", null);
            return Unit.INSTANCE;
        }).onFail(code -> {
            String jsonResponse = JsonUtils.toJson(new PayH5Callback(-1, code));
            mWebView.evaluateJavascript("javascript:payCallBack('" + jsonResponse + "')", null);
            return Unit.INSTANCE;
        });
    }

    /**
     * Hook for subclasses; returning null here keeps the success report going to the page.
     */
    protected Function0<Unit> onPaySuc() {
        return null;
    }

    /**
     * Without a bound student the scan screen opens with is_special false and nothing is paid.
     * Otherwise paper_id, type, no and cost are read from the JSON; a missing or mistyped key
     * throws inside the try, is printed, and no payment starts. After a successful payment the
     * page's enableDownloadPaper receives the paper id and the download starts.
     */
    @JavascriptInterface
    public void payTiKuPaper(String json) {
        if (mActivity == null) {
            return;
        }
        if (!HfsApp.isBindStudent()) {
            Postcard postcard = ARouter.getInstance().build("/user/activity/ScanActivity");
            LogisticsCenter.completion(postcard);
            Intent intent = new Intent(mActivity, postcard.getDestination());
            intent.putExtra("is_special", false);
            mActivity.startActivity(intent);
            return;
        }
        try {
            JSONObject paperJson = new JSONObject(json);
            final String paperId = paperJson.getString("paper_id");
            VoSendPayReq payReq = new VoSendPayReq();
            PaperDownloadNote note = new PaperDownloadNote();
            note.setPaper_id(paperJson.getString("paper_id"));
            payReq.setNote(note);
            payReq.setGoodType(paperJson.getInt("type"));
            payReq.setGoodNo(paperJson.getString("no"));
            payReq.setUseStudyCoin(UseStudyCoin.None.getValue());
            // The cost is read as a double and narrowed to float for PayHelper.
            new PayHelper(mActivity, payReq, (float) paperJson.getDouble("cost"), () -> {
                mWebView.evaluateJavascript("javascript:enableDownloadPaper('" + paperId + "')", null);
                downloadTiKuPaper(paperId);
                return Unit.INSTANCE;
            }).pay(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the paper on the UI thread with the stored download option, using the paper id
     * also as the display name; the result and finish callbacks do nothing.
     */
    @JavascriptInterface
    public void downloadTiKuPaper(String paperId) {
        if (TextUtils.isEmpty(paperId)) {
            return;
        }
        mActivity.runOnUiThread(() -> new PagerDownloadHelper(mActivity, CommonSPCache.getPaperDownloadOption(),
                ServiceCreator.create(TikuService.class))
                .setCallback(result -> Unit.INSTANCE)
                .download(paperId, paperId == null ? "学科" : paperId, () -> Unit.INSTANCE));
    }

    /**
     * Same bound student check as payTiKuPaper. The JSON is parsed once as BasePayReq to pick the
     * branch and again as the matching note class: payType 1 buys the LIAN_KAO_CTB good and other
     * values the HOMEWORKS_GOOD good, both with UseStudyCoin.None in the request and isCanUseCoin
     * passed to pay. On success the page finishes and a WebViewActivity opens the matching H5 page
     * with listenerDownload false.
     */
    @JavascriptInterface
    public void summerHomeworkPay(String json) {
        if (mActivity == null) {
            return;
        }
        if (!HfsApp.isBindStudent()) {
            Postcard postcard = ARouter.getInstance().build("/user/activity/ScanActivity");
            LogisticsCenter.completion(postcard);
            Intent intent = new Intent(mActivity, postcard.getDestination());
            intent.putExtra("is_special", false);
            mActivity.startActivity(intent);
            return;
        }
        BasePayReq basePayReq = JsonUtils.fromJson(json, BasePayReq.class);
        if (basePayReq == null) {
            return;
        }
        VoSendPayReq payReq = new VoSendPayReq();
        if (basePayReq.getPayType() == 1) {
            CtbPayReq ctbPayReq = JsonUtils.fromJson(json, CtbPayReq.class);
            if (ctbPayReq != null) {
                payReq.setNote(ctbPayReq);
                payReq.setGoodType(Good.LIAN_KAO_CTB.getValue());
                payReq.setGoodNo(basePayReq.getGoodNo());
                payReq.setUseStudyCoin(UseStudyCoin.None.getValue());
                new PayHelper(mActivity, payReq, basePayReq.getPrice(), () -> {
                    finishPage();
                    Intent intent = new Intent(mActivity, WebViewActivity.class);
                    intent.putExtra("url", Constants.getH5Url("#/liankao/ctb/boughted"));
                    intent.putExtra("listenerDownload", false);
                    mActivity.startActivity(intent);
                    return Unit.INSTANCE;
                }).pay(basePayReq.isCanUseCoin());
            }
        } else {
            BaseHomeworksPayReq homeworksPayReq = JsonUtils.fromJson(json, BaseHomeworksPayReq.class);
            if (homeworksPayReq != null) {
                payReq.setNote(homeworksPayReq);
                payReq.setGoodType(Good.HOMEWORKS_GOOD.getValue());
                payReq.setGoodNo(basePayReq.getGoodNo());
                payReq.setUseStudyCoin(UseStudyCoin.None.getValue());
                new PayHelper(mActivity, payReq, basePayReq.getPrice(), () -> {
                    Intent intent = new Intent(mActivity, WebViewActivity.class);
                    intent.putExtra("url", Constants.getH5Url("#/summer/homework/download"));
                    intent.putExtra("listenerDownload", false);
                    mActivity.startActivity(intent);
                    finishPage();
                    return Unit.INSTANCE;
                }).pay(basePayReq.isCanUseCoin());
            }
        }
    }

    /**
     * Downloads the file on the UI thread, showing a loading view and overwriting any existing
     * copy, then offers a dialog to open or forward the file at dirPath + "/" + fileName.
     */
    @JavascriptInterface
    public void downloadHomework(String url) {
        if (mActivity != null) {
            mActivity.runOnUiThread(() -> new DownloadTask(mActivity, null).setShowLoading(true).setOverwrite(true)
                    .start(url, mActivity, (dirPath, fileName) -> {
                        AfdDialogsKt.dialog2a(mActivity, view2a -> {
                            view2a.setContent("下载成功，请选择以下操作");
                            view2a.positiveButtonWithView("查看", true, (dialog, which) -> {
                                FileCompat.openFile(mActivity, new File(dirPath + "/" + fileName),
                                        "文件打开失败，请下载相关软件~");
                                return Unit.INSTANCE;
                            });
                            view2a.positiveButton("转发", true, dialog -> {
                                FileCompat.shareFile(mActivity, new File(dirPath + "/" + fileName), fileName);
                                return Unit.INSTANCE;
                            });
                            return Unit.INSTANCE;
                        }).show();
                        return Unit.INSTANCE;
                    }));
        }
    }

    /**
     * 将网络图片转为base64后回传给页面
     */
    @JavascriptInterface
    public void downloadImage(String url) {
        // Runs on an io thread: the image is loaded synchronously through GlideUtil, compressed
        // with the value 50 and re-encoded to base64. Any failure yields an empty string, so the
        // page's getBase64Image is always called, with '' on failure.
        mActivity.addDisposable(Flowable.create((FlowableOnSubscribe<String>) emitter -> {
            String base64 = null;
            try {
                byte[] bytes = FileUtil.compressImage(GlideUtil.getImageSync(mActivity, url), 50);
                if (bytes != null) {
                    base64 = ImageUtils.bitmapToBase64(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
                }
            } catch (Exception e) {
            }
            emitter.onNext(base64 == null ? "" : base64);
        }, BackpressureStrategy.BUFFER)
                .compose(YxSchedulers.ioToMain())
                .subscribeWith(new YxSubscriber<String>() {
                    @Override
                    public void onResult(String base64) {
                        mWebView.evaluateJavascript("javascript:getBase64Image('" + base64 + "')", null);
                    }
                }));
    }

    /**
     * Parses the file payload and saves it with isPrint false, which opens the file afterwards;
     * unparsable data shows a save failed toast.
     */
    @Override
    @JavascriptInterface
    public void saveFile(String data) {
        FileJsInterfaceEntity fileJsInterfaceEntity = JsonUtils.fromJson(data, FileJsInterfaceEntity.class);
        if (fileJsInterfaceEntity != null) {
            saveBase64ToLocalFile(fileJsInterfaceEntity, false);
        } else {
            mActivity.showToast("保存失败");
        }
    }

    /**
     * Receives a PDF as numbered base64 chunks, one call per chunk, and appends them to one file
     * under the root path. Chunk index 1 must come first because it resets the shared stream and
     * counter. Each call returns "error" or "finish"; unparsable input writes nothing and returns
     * "finish".
     */
    @JavascriptInterface
    @Override
    public String getPDFChunk(String arg) {
        PDFChunk pdfChunk = JsonUtils.fromJson(arg, PDFChunk.class);
        boolean hasError = false;
        if (pdfChunk != null) {
            try {
                if (pdfChunk.getIndex() == 1) {
                    createExportTask();
                }
                // Code 500 from the page aborts the export: the chunk is not written and the
                // partial file is deleted below.
                if (pdfChunk.getCode() == 500) {
                    hasError = true;
                }
                if (!hasError) {
                    // The stream is opened lazily for the first written chunk and then reused by
                    // later calls until it is closed below.
                    if (fileOutputStream == null) {
                        File pdfFile = new File(FileUtil.getRootPath(mActivity), childFilePath + pdfChunk.getPaperPdfPath() + ".pdf");
                        // The paper path comes from the page, so the resolved file must stay under
                        // the root path; otherwise the IOException marks this call as failed.
                        if (!isInsideDir(FileUtil.getRootPath(mActivity), pdfFile)) {
                            throw new IOException(pdfFile.getPath());
                        }
                        // index is 0 only before the first chunk of this export is written, so a
                        // leftover file from an earlier export is deleted and the append stream
                        // starts empty.
                        if (index == 0 && pdfFile.exists()) {
                            FileUtils.delete(pdfFile);
                        }
                        fileOutputStream = FileUtils.openOutputStream(pdfFile, true);
                    }
                    index++;
                    // Each chunk is decoded on its own and appended, so every chunk must be a
                    // complete base64 string; chunks 1, 2 and 3 of total 3 give three appended
                    // writes.
                    IOUtils.write(Base64.decode(pdfChunk.getData(), Base64.DEFAULT), fileOutputStream);
                }
            } catch (Exception e) {
                hasError = true;
                e.printStackTrace();
            } finally {
                // The file is finished when an error occurs or the chunk index reaches the total,
                // such as chunk 3 of 3; the stream is then closed, and the file is deleted on
                // error or opened on success.
                if (hasError || pdfChunk.getIndex() == pdfChunk.getTotal()) {
                    if (fileOutputStream != null) {
                        IOUtils.closeQuietly(fileOutputStream);
                        File file = new File(FileUtil.getRootPath(mActivity), childFilePath + pdfChunk.getPaperPdfPath() + ".pdf");
                        if (hasError) {
                            try {
                                FileUtils.delete(file);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Opening a file starts another activity, so it is posted from the
                            // bridge thread to the UI thread.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    FileCompat.openFile(mActivity, file, "打开失败");
                                }
                            });
                        }

                    }
                }
            }
        }
        return hasError ? "error" : "finish";
    }

    /**
     * Shared state of getPDFChunk across calls: the open append stream and the number of chunks
     * written since createExportTask.
     */
    OutputStream fileOutputStream = null;
    int index = 0;
    /**
     * Subfolder of the root path that holds the chunked PDF exports.
     */
    private String childFilePath = "examExport" + File.separator + File.separator;

    /**
     * Clears the chunk state for a new export; getPDFChunk calls it when chunk index 1 arrives.
     */
    public void createExportTask() {
        fileOutputStream = null;
        index = 0;
    }

    /**
     * Same as saveFile but with isPrint true, so the saved file is shared instead of opened;
     * unparsable data shows a print failed toast.
     */
    @JavascriptInterface
    @Override
    public void printFile(String data) {
        FileJsInterfaceEntity fileJsInterfaceEntity = JsonUtils.fromJson(data, FileJsInterfaceEntity.class);
        if (fileJsInterfaceEntity != null) {
            saveBase64ToLocalFile(fileJsInterfaceEntity, true);
        } else {
            mActivity.showToast("打印失败");
        }
    }

    /**
     * Checks up front that QQ or WeChat is installed for the chosen target. After storage
     * permission it writes the base64 data to root/name.extension on an io thread and lets
     * ShareFileSubscriber share it. A path that resolves outside the root path is dropped without
     * a message.
     */
    @JavascriptInterface
    @Override
    public void shareFileToSocialMedia(String strArg) {
        if (TextUtils.isEmpty(strArg)) return;
        FileJsInterfaceEntity fileEntity = JsonUtils.fromJson(strArg, FileJsInterfaceEntity.class);
        if (fileEntity == null) {
            return;
        }
        if (fileEntity.getTarget() == YxShareUtils.TARGET_QQ && !Tencent.isSupportShareToQQ(mActivity)) {
            ToastUtils.show(mActivity, "请先安装QQ");
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(mActivity, HfsApp.getInstance().getWxId());
        if (fileEntity.getTarget() == YxShareUtils.TARGET_WECHAT && !api.isWXAppInstalled()) {
            ToastUtils.show(mActivity, "请先安装微信");
            return;
        }
        if (null != mActivity) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivity.runOnUiThread(() -> PermissionUtil.Companion.with(mActivity).permissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE").request(() -> {
                        String pdfRootPath = FileUtil.getRootPath(mActivity);
                        // An empty root path and empty data both show the same storage toast.
                        if (TextUtils.isEmpty(pdfRootPath) || fileEntity.dataIsEmpty()) {
                            ToastUtils.show(mActivity, "未发现有效的存储卡");
                            return Unit.INSTANCE;
                        }
                        final String fileName = fileEntity.getName() + "." + fileEntity.getExtension();
                        String filePath = pdfRootPath + "/" + fileName;
                        if (!isInsideDir(pdfRootPath, new File(filePath))) {
                            return Unit.INSTANCE;
                        }
                        Disposable d = Flowable.create((FlowableOnSubscribe<File>) emitter -> {
                            File openPDFFile = base64StringToPdf(fileEntity.getData(), filePath);
                            if (openPDFFile != null && openPDFFile.exists()) {
                                emitter.onNext(openPDFFile);
                            } else {
                                emitter.onNext(null);
                            }
                        }, BackpressureStrategy.BUFFER)
                                .compose(YxSchedulers.ioToMain())
                                .doFinally(() -> {
                                    mActivity.dismissProgress();
                                })
                                .subscribeWith(new ShareFileSubscriber(CommonJsInterface.this, fileEntity, filePath));

                        mActivity.addDisposable(d);
                        return Unit.INSTANCE;
                    }));
                }
            });
        }


    }

    /**
     * 导出pdf
     *
     * @param base64Entity
     */
    private void exportBase64Pdf(ExportBase64Entity base64Entity) {
        // On the UI thread, after storage permission, the folder comes from getPdfPath and the
        // file name from the entity: uploads get the student name + "_错题" + millis, others the
        // given pdfName. filterString strips the data URL prefix before decoding on an io thread,
        // and ExportPdfSubscriber opens the file, tells the page and tags the question ids.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PermissionUtil.Companion.with(mActivity).permissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE").request(() -> {
                    UmengEvent.onEvent(mActivity, "ctgj_ctylpdf_Bdcqr");
                    String pdfRootPath = getPdfPath(base64Entity.isUpload());
                    if (TextUtils.isEmpty(pdfRootPath)) {
                        return Unit.INSTANCE;
                    }
                    String filePath = base64Entity.isUpload() ? pdfRootPath + "/" + StudentInfoSPCache.getStudentName()
                            + "_错题" + System.currentTimeMillis() + ".pdf" :
                            pdfRootPath + "/" + base64Entity.getPdfName() + ".pdf";
                    if (!isInsideDir(pdfRootPath, new File(filePath))) {
                        mActivity.showToast("导出失败");
                        return Unit.INSTANCE;
                    }
                    Disposable d = Flowable.create((FlowableOnSubscribe<File>) emitter -> {
                        File openPDFFile = base64StringToPdf(filterString(base64Entity.getUrl()), filePath);
                        if (openPDFFile != null && openPDFFile.exists()) {
                            emitter.onNext(openPDFFile);
                        } else {
                            emitter.onNext(null);
                        }
                    }, BackpressureStrategy.BUFFER)
                            .compose(YxSchedulers.ioToMain())
                            .doFinally(() -> {
                                mActivity.dismissProgress();
                            })
                            .subscribeWith(new ExportPdfSubscriber(CommonJsInterface.this, base64Entity));

                    mActivity.addDisposable(d);
                    return Unit.INSTANCE;
                });

            }
        });
    }

    /**
     * 获取pdf保存地址
     */
    private String getPdfPath(boolean isUpload) {
        // Upload exports go to root/uploadDir, or to FileUtil.getDefaultPath when no upload dir is
        // stored. Other exports go to root/pdf/studentDir/, where studentDir is the student number
        // in parent mode with useStudentNo and the name otherwise; for student number S1 that is
        // root + "/pdf/S1/". Missing folders are created; a missing root path toasts and returns
        // "", which stops exportBase64Pdf.
        String pdfPath = "";
        if (isUpload) {
            pdfPath = FileUtil.getRootPath(mActivity) + "/" + CommonSPCache.getUploadDir();
            if (TextUtils.isEmpty(CommonSPCache.getUploadDir())) {
                pdfPath = FileUtil.getDefaultPath(mActivity);
            }
            File pdfDir = new File(pdfPath);
            if (!pdfDir.exists()) {
                pdfDir.mkdirs();
            }
        } else {
            if (TextUtils.isEmpty(FileUtil.getRootPath(mActivity))) {
                ToastUtils.show(mActivity, "未发现有效的存储卡");
                return pdfPath;
            }
            String rootPath = FileUtil.getRootPath(mActivity);
            String studentDir = HfsCommonPref.isParentMode() && HfsCommonPref.useStudentNo() ? StudentInfoSPCache.getStudentNo() : StudentInfoSPCache.getStudentName();
            pdfPath = rootPath + "/pdf/" + (TextUtils.isEmpty(studentDir) ? "" : studentDir + "/");
            File pdfDir = new File(pdfPath);
            if (!pdfDir.exists()) {
                pdfDir.mkdirs();
            }
        }

        return pdfPath;
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links, against the base plus a
     * trailing separator; for base /r, /r/a.pdf passes while /r/../x.pdf and /r2/x.pdf fail. Any
     * IOException counts as outside.
     */
    private boolean isInsideDir(String baseDir, File file) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Removes everything up to and including the last "base64,"; for
     * "data:application/pdf;base64,AAAA" lastIndexOf gives 21, plus 7 is 28, and that 28-character
     * prefix is removed, leaving "AAAA".
     */
    private String filterString(String originStr) {
        return originStr.replace(originStr.substring(0, originStr.lastIndexOf("base64,") + 7), "");
    }

    /**
     * base 转 pdf
     *
     * @param base64
     * @param path
     * @return 写入成功的文件，失败返回null
     */
    private File base64StringToPdf(String base64, String path) {
        // Decodes the whole string in memory, creates missing parent folders and copies the bytes
        // into the file in 1 KB pieces; the bytes are written as given, whatever their format.
        // Invalid base64 or any IO error returns null after printing the stack trace.
        BufferedInputStream inputStream = null;
        FileOutputStream fileStream = null;
        BufferedOutputStream outputStream = null;
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            inputStream = new BufferedInputStream(new ByteArrayInputStream(bytes));
            File file = new File(path);
            File parentFile = file.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            fileStream = new FileOutputStream(file);
            outputStream = new BufferedOutputStream(fileStream);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            outputStream.flush();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fileStream != null) {
                    fileStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 开始导出
     */
    private void beginExport() {
        // Tells the page to start exporting; called after the remaining rights check succeeds.
        mWebView.evaluateJavascript("javascript:beginExport()", null);
    }

    /**
     * 标记
     */
    final void exportTag(List<String> data) {
        // Reports the exported question ids on an io thread without handling the response; an
        // empty or null list sends nothing.
        if (ListUtils.isEmpty(data)) return;
        UmengEvent.onEvent(mActivity, "ctgj_cuyl_Bdccg");
        mActivity.addDisposable(ServiceCreator.create(WrongQuesToolService.class)
                .exportTag(new ExportTagReq(data))
                .subscribeOn(Schedulers.io())
                .subscribe());
    }

    /**
     * 剩余权益获取成功
     */
    final void onGetRemainRightSuc(RemainRightResult result) {
        // The result is not inspected: any successful response starts the export.
        beginExport();
    }

    private void showGuideDialog(final long remainTime) {
        if (mActivity != null && !mActivity.isFinishing()) {
            AfdDialogsKt.customDialog(mActivity, dialog -> {
                dialog.setContentView(LayoutInflater.from(mActivity).inflate(R.layout.dialog_remain_right, null, false));
                ((ViewGroup) dialog.findViewById(R.id.container).getParent()).setBackgroundColor(Color.TRANSPARENT);
                ((TextView) dialog.findViewById(R.id.tvRemainTime)).setText("您还剩" + remainTime + "次导出错题");
                dialog.findViewById(R.id.toOpenVip).setOnClickListener(v -> {
                    if (mActivity != null) {
                        if (dialog.getDialog() != null && dialog.getDialog().isShowing()) {
                            dialog.getDialog().dismiss();
                        }
                        UmengEvent.onEvent(mActivity, "ctgj_hydc_Bkthy");
                        OpenVipUtil.openVip(mActivity, null, false);
                    }
                });
                TextView btnContinue = dialog.findViewById(R.id.btnContinue);
                if (remainTime <= 0) {
                    btnContinue.setEnabled(false);
                } else {
                    btnContinue.setEnabled(true);
                    dialog.findViewById(R.id.btnContinue).setOnClickListener(v -> {
                        if (mActivity != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
                            dialog.getDialog().dismiss();
                        }
                        beginExport();
                    });

                }
                return Unit.INSTANCE;
            }).show();
        }
    }

    /**
     * 将base64字符串保存到本地文件中
     *
     * @param fileJsInterfaceEntity
     */
    private void saveBase64ToLocalFile(FileJsInterfaceEntity fileJsInterfaceEntity, Boolean isPrint) {
        mActivity.runOnUiThread(() -> PermissionUtil.Companion.with(mActivity).permissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE").request(() -> {
            // The file goes directly under the root path as name.extension; an empty root path or
            // empty data shows the storage toast, and a name that resolves outside the root shows
            // the print or save failure toast.
            String pdfRootPath = FileUtil.getRootPath(mActivity);
            if (TextUtils.isEmpty(pdfRootPath) || fileJsInterfaceEntity.dataIsEmpty()) {
                ToastUtils.show(mActivity, "未发现有效的存储卡");
                return Unit.INSTANCE;
            }
            final String fileName = fileJsInterfaceEntity.getName() + "." + fileJsInterfaceEntity.getExtension(); //文件名称带格式后缀
            String filePath = pdfRootPath + "/" + fileName;
            if (!isInsideDir(pdfRootPath, new File(filePath))) {
                mActivity.showToast(isPrint ? "打印失败" : "保存失败");
                return Unit.INSTANCE;
            }
            // The write runs on an io thread; SaveAndShareFileSubscriber then shares the file when
            // isPrint is true and opens it otherwise.
            Disposable d = Flowable.create((FlowableOnSubscribe<File>) emitter -> {
                File openPDFFile = base64StringToPdf(fileJsInterfaceEntity.getData(), filePath);
                if (openPDFFile != null && openPDFFile.exists()) {
                    emitter.onNext(openPDFFile);
                } else {
                    emitter.onNext(null);
                }
            }, BackpressureStrategy.BUFFER)
                    .compose(YxSchedulers.ioToMain())
                    .doFinally(() -> {
                        mActivity.dismissProgress();
                    })
                    .subscribeWith(new SaveAndShareFileSubscriber(this, fileJsInterfaceEntity, isPrint, fileName));
            mActivity.addDisposable(d);
            return Unit.INSTANCE;

        }));
    }

    /**
     * Ends the camera step by resetting state, then prepares an empty JPEG output file named by
     * the current time, in the public Pictures folder on API 29 and later and in the app photo
     * folder before that. The system crop action writes its result there because return-data is
     * false and EXTRA_OUTPUT points at it. An IOException while creating the file means no crop
     * starts.
     */
    private void startCropImage(Uri uri) {
        if (state == 1) {
            state = 0;
        }
        try {
            File outFile;
            String photoPath = System.currentTimeMillis() + ".jpg";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                outFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), photoPath);
            } else {
                outFile = new File(FileUtil.getPhotoDir(mActivity), photoPath);
            }

            // A leftover file with the same name is removed so the crop starts from a fresh empty
            // file.
            if (outFile.exists() == true) {
                outFile.delete();
            }
            outFile.createNewFile();
            Intent resizeIntent = new Intent("com.android.camera.action.CROP");
            resizeIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            resizeIntent.setDataAndType(uri, "image/*");
            resizeIntent.putExtra("crop", "true");
            if (Build.MANUFACTURER.contains("HUAWEI")) {
                resizeIntent.putExtra("aspectX", 9999);
                resizeIntent.putExtra("aspectY", 9998);
            } else {
                resizeIntent.putExtra("aspectX", 1);
                resizeIntent.putExtra("aspectY", 1);
            }
            resizeIntent.putExtra("circleCrop", true);
            resizeIntent.putExtra("scale", true);
            resizeIntent.putExtra("outputFormat",
                    Bitmap.CompressFormat.JPEG.toString());
            resizeIntent.putExtra("return-data", false);// 若为false则表示不返回数据
            // cropImageUri now points at the crop output, which the RESIZE case of
            // handleActivityResult uploads.
            cropImageUri = Uri.fromFile(outFile);
            resizeIntent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
            mActivity.startActivityForResult(resizeIntent, RESIZE_REQUEST_CODE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be called by the host from its onActivityResult, because the gallery, camera, crop and
     * scan screens are all started here with startActivityForResult.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mActivity == null) {
            return;
        }
        // Checked before the switch and independent of requestCode: result code 1 with a non-empty
        // CaptureResult extra is turned into a follow-up screen by IntentHelp.getScanResultIntent.
        if (resultCode == 1) {
            String scanResultCode = data != null ? data.getStringExtra("CaptureResult") : null;
            if (!TextUtils.isEmpty(scanResultCode)) {
                Intent scanResultIntent = HfsApp.getInstance().getIntentHelp().getScanResultIntent(mActivity, scanResultCode);
                if (null != scanResultIntent) {
                    mActivity.startActivity(scanResultIntent);
                }
            }
        }
        switch (requestCode) {
            case RESIZE_REQUEST_CODE:
                if (cropImageUri != null && cropImageUri.getPath() != null) {
                    final File resizeimage = new File(cropImageUri.getPath());
                    // Only a non-empty crop output is uploaded, under a temporary avatar key in
                    // the "Pics" folder; on code 0 the page's returnAvatarUrl receives that key.
                    if (resizeimage.exists() == true && resizeimage.length() > 0) {
                        ImageParameter parameter = new ImageParameter(cropImageUri, "Pics", ImageParameter.createAvatarKeyTemp());
                        Function1<Integer, Unit> cb = code -> {
                            mActivity.dismissProgress();
                            if (code == 0) {
                                mActivity.runOnUiThread(() -> mWebView.evaluateJavascript("javascript:returnAvatarUrl('" + parameter.getKey() + "')", null));
                            }
                            return Unit.INSTANCE;
                        };
                        uploadOcrImage(parameter, cb);
                    }
                }
                break;
            case GALLERY_REQUEST_CODE:
                // Crops only when the result carries a data URI.
                if (data != null && data.getData() != null) {
                    startCropImage(data.getData());
                }
                break;
            case CAMERA_REQUEST_CODE:
                // The URI to crop is the one stored by openCamera, not the result data, so only
                // RESULT_OK is checked.
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                if (cropImageUri != null) {
                    startCropImage(cropImageUri);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Shows progress, then on an io thread reads the URI into a local file through GlideUtil and
     * uploads it under the parameter's key; cb receives the upload's result code. If no file is
     * found the stream completes with no item, so cb is never called and onComplete only dismisses
     * the progress.
     */
    public void uploadOcrImage(ImageParameter parameter, Function1<Integer, Unit> cb) {
        mActivity.showProgress("上传中。。。", true);

        Flowable f = Flowable.create((FlowableOnSubscribe<File>) emitter -> {
            File file = GlideUtil.downloadFileSync(mActivity, parameter.getUri(), Integer.MIN_VALUE, Integer.MIN_VALUE);
            if (file != null && file.exists()) {
                emitter.onNext(file);
            } else {
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER);
        Disposable d = (Disposable) f.flatMap((Function<File, Publisher>) file -> {
            if (file != null) {
                return UploadKSCloudUtil.upload(file, parameter.getKey(), null);
            } else {
                return Flowable.just(new YxHttpResult<>());
            }
        })
                .compose(YxSchedulers.ioToMain())
                .subscribeWith(new YxSubscriber<YxHttpResult<Object>>() {
                    @Override
                    public void onResult(YxHttpResult<Object> result) {
                        cb.invoke(result.getCode());
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        mActivity.dismissProgress();
                    }
                });
        mActivity.addDisposable(d);

    }

    /**
     * Passes both strings into the page's updateCuotiKnowledges function; like other WebView calls
     * it must run on the UI thread.
     */
    public void updateKnowledge(String knowledges, String extra) {
        mWebView.evaluateJavascript("javascript:updateCuotiKnowledges('" + knowledges + "','" + extra + "')", null);
    }

    private void postRate(String popupId, Integer score) {
        PopupRateReq rateReq = new PopupRateReq();
        rateReq.setPopupId(popupId);
        if (score != null) {
            rateReq.setScore(score);
        }
        new HomePopupTask().postRate(rateReq);
    }

}
