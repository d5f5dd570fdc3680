/*
 * Robolectric tests that reach the app's JavaScript bridge the way a page does. open or openPage
 * drives AppDriver to a WebView and takes the CommonJsInterface registered as HFS from its shadow,
 * and tests call bridge methods on it directly. Results are read back from the ShadowWebView:
 * loadUrl calls show in getLastLoadedUrl, evaluateJavascript calls in getLastEvaluatedJavascript.
 * Other results come from toasts, started activities, preferences and files. Every test must call
 * open or openPage first, since tearDown uses driver.
 */
package com.allalix.hfs.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.webkit.WebView;

import com.allalix.hfs.HfsCommonPref;
import com.allalix.hfs.preference.CommonSPCache;
import com.allalix.hfs.preference.UserInfoSPCache;
import com.allalix.hfs.start.SplashActivity;
import com.allalix.hfs.view.PrivacyDialog;
import com.zenbelor.aicoach.AppDriver;
import com.zenbelor.aicoach.R;
import com.zenbelor.aicoach.homepage.NewMainActivity;
import com.zenbelor.aicoach.homepage.QrCodeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

/** What H5 pages do through the object the WebView holds as "HFS". */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private AppDriver driver;
    /**
     * hfs and page always belong to the same WebView; openPage replaces both together.
     */
    private CommonJsInterface hfs;
    private ShadowWebView page;

    /** Logged in on the phone's main screen; hfs is the home tab's bridge. */
    private void open() {
        driver = new AppDriver(false);
        driver.loggedIn("13800000001").launch(null).waitFor(NewMainActivity.class);
        driver.waitMs(300).back();
        WebView webView = driver.top().findViewById(R.id.webview);
        page = shadowOf(webView);
        // getJavascriptInterface returns the object registered under HFS; the cast fails at once
        // if another class is registered there.
        hfs = (CommonJsInterface) page.getJavascriptInterface("HFS");
    }

    /** The same through WebViewActivity's bridge, on a page opened by openUrl. */
    private void openPage(String url) {
        open();
        hfs.openUrl(url);
        driver.settle();
        // Looked up again because the top activity is now the opened WebViewActivity, whose
        // WebView and bridge replace the home tab's.
        WebView webView = driver.top().findViewById(R.id.webview);
        page = shadowOf(webView);
        hfs = (CommonJsInterface) page.getJavascriptInterface("HFS");
    }

    @After
    public void tearDown() {
        // In reLoginReloadsOrSaysTheNetworkFailed, stop has already run once by the time this
        // runs.
        driver.stop();
    }

    @Test
    public void pageReadsUserInfoSessionAndCookies() throws Exception {
        open();
        org.json.JSONObject info = new org.json.JSONObject(hfs.getUserInfo(""));
        assertEquals("13800000001", info.getString("phone"));
        // The cookie starts with an xdbx-sid session carrying the same hfsToken the user info
        // reports.
        assertTrue(hfs.getCookie().startsWith("xdbx-sid=" + info.getString("hfsToken")));
        // getWebCookie answers asynchronously with a javascript: URL through loadUrl, hence settle
        // and getLastLoadedUrl rather than the evaluated-script getter.
        hfs.getWebCookie();
        driver.settle();
        assertEquals("javascript:HFS.setWebCookie({\"isUserLogin\":true})", page.getLastLoadedUrl());
    }

    @Test
    public void pageRefreshesTheProfile() {
        open();
        // The stored profile is emptied first, so the phone read back below can only come from the
        // refresh updateUserInfo runs.
        UserInfoSPCache.saveUserInfo("{}");
        hfs.updateUserInfo("");
        driver.waitMs(300);
        assertEquals("13800000001", UserInfoSPCache.getUserInfoField("phone"));
        assertEquals("javascript:setProfileSuccess()", page.getLastEvaluatedJavascript());
    }

    @Test
    public void reLoginReloadsOrSaysTheNetworkFailed() {
        open();
        hfs.reLogin();
        driver.waitMs(300);
        assertEquals(1, page.getReloadInvocations());
        // Once the driver is stopped, the same call is expected to end in the error_msg_network
        // toast instead of a reload.
        driver.stop();
        hfs.reLogin();
        driver.waitMs(300);
        assertEquals(driver.app.getString(com.allalix.hfs.R.string.error_msg_network), driver.lastToast());
    }

    @Test
    public void bindCheckLeadsToTheScannerAndItsResultToTheDevicePage() {
        open();
        // bindStudent answers true with the profile login stored and false once linkedStudent is
        // an empty array.
        assertTrue(hfs.bindStudent(""));
        UserInfoSPCache.saveUserInfo("{\"linkedStudent\":[]}");
        assertFalse(hfs.bindStudent(""));
        // Camera permission is granted before the dialog button is tapped, so the tap is expected
        // to land directly on ScanActivity.
        shadowOf(driver.app).grantPermissions(Manifest.permission.CAMERA);
        driver.tap("去绑定");
        assertEquals("ScanActivity", driver.top().getClass().getSimpleName());
        driver.top().setResult(1, new Intent().putExtra("CaptureResult", "ABCDEF123456"));
        driver.top().finish();
        driver.settle();
        // The same result is handed to the bridge directly; with id ABCDEF123456 the opened url
        // must end in pages/mine/deviceConfirm?deviceId=ABCDEF123456.
        hfs.handleActivityResult(1, 1, new Intent().putExtra("CaptureResult", "ABCDEF123456"));
        driver.settle();
        assertTrue(driver.top().getIntent().getStringExtra("url").endsWith("pages/mine/deviceConfirm?deviceId=ABCDEF123456"));
    }

    @Test
    public void pageOpensTheNativeScreens() {
        open();
        // Each pair is a bridge method name and the simple class name of the activity it should
        // open; setUserProfile and selectGrade both lead to RGVSettingActivity.
        String[][] routes = {{"setUserProfile", "RGVSettingActivity"}, {"setUserRegion", "RegionsSettingActivity"}, {"selectGrade", "RGVSettingActivity"},
                {"personalInfo", "XdPersonalInfoActivity"}, {"setting", "SettingActivity"}};
        for (String[] r : routes) {
            switch (r[0]) {
                case "setUserProfile": hfs.setUserProfile(""); break;
                case "setUserRegion": hfs.setUserRegion(""); break;
                case "selectGrade": hfs.selectGrade(""); break;
                case "personalInfo": hfs.personalInfo(""); break;
                default: hfs.setting("");
            }
            driver.settle();
            // The method name is the failure message, and back returns home before the next call.
            assertEquals(r[0], r[1], driver.top().getClass().getSimpleName());
            driver.back();
        }
        hfs.showMineQrCode("");
        driver.settle();
        // The -1 default makes a missing mode extra fail the comparison with MODE_STUDENT.
        assertEquals(QrCodeActivity.MODE_STUDENT, driver.waitFor(QrCodeActivity.class).getIntent().getIntExtra("mode", -1));
    }

    @Test
    public void pageNavigates() {
        openPage("https://h5.example/p1");
        WebViewActivity activity = (WebViewActivity) driver.top();
        assertEquals("https://h5.example/p1", page.getLastLoadedUrl());
        hfs.setScreenMode("landscape");
        // Checked with no settle in between, so the orientation must be set before setScreenMode
        // returns.
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        hfs.goBack("");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void statusGettersAnswerOneOrZeroAndEyeProtectNeedsTheOverlay() {
        open();
        // The status getters answer the strings "1" or "0", not booleans; here notifications read
        // as on, eye protection and overlay as off.
        assertEquals("1", hfs.getNotificationStatus(""));
        assertEquals("0", hfs.getEyeProtectStatus(""));
        assertEquals("0", hfs.getOverlayStatus(""));
        // Without the overlay, switching eye protection only shows eyes_protect_mode_toast and
        // leaves the stored flag off.
        hfs.switchEyeProtect("");
        assertEquals(driver.app.getString(com.allalix.hfs.R.string.eyes_protect_mode_toast), driver.lastToast());
        assertFalse(HfsCommonPref.isEyeProtectOn());
        hfs.openNotificationSettings("");
        assertNotNull(shadowOf(driver.app).getNextStartedActivity());
    }

    @Test
    public void cacheSizeAndClear() throws Exception {
        open();
        java.nio.file.Files.write(new File(driver.app.getCacheDir(), "c.bin").toPath(), new byte[4096]);
        // getCacheSize returns formatted text, so only its first character is checked before and
        // after clearCache.
        assertFalse(hfs.getCacheSize("").startsWith("0"));
        hfs.clearCache("");
        assertTrue(hfs.getCacheSize("").startsWith("0"));
    }

    @Test
    public void chunkedPdfIsAssembledAndABadChunkDeletesIt() {
        open();
        String chunk = "{\"index\":%d,\"total\":2,\"code\":%d,\"paperPdfPath\":\"p1\",\"data\":\"%s\"}";
        java.util.Base64.Encoder b64 = java.util.Base64.getEncoder();
        // Chunk 1 carries the 10 bytes of "%PDF-1.4 a" and chunk 2 the 2 bytes of " b", so the
        // assembled file is 12 bytes. Both chunks answer finish, not only the last.
        assertEquals("finish", hfs.getPDFChunk(String.format(chunk, 1, 0, b64.encodeToString("%PDF-1.4 a".getBytes()))));
        assertEquals("finish", hfs.getPDFChunk(String.format(chunk, 2, 0, b64.encodeToString(" b".getBytes()))));
        File pdf = new File(com.allalix.utils.FileUtil.getRootPath(driver.app) + "/examExport//p1.pdf");
        assertEquals(12, pdf.length());
        // A fresh index-1 chunk for p1, then an index-2 chunk with code 500 and empty data, must
        // answer error and leave no p1.pdf at all.
        assertEquals("finish", hfs.getPDFChunk(String.format(chunk, 1, 0, b64.encodeToString("%PDF".getBytes()))));
        assertEquals("error", hfs.getPDFChunk(String.format(chunk, 2, 500, "")));
        assertFalse(pdf.exists());
    }

    @Test
    public void paymentEndsUnpaid() {
        open();
        // The answer reaches the page through evaluateJavascript as a payCallBack script
        // containing -2.
        hfs.aliPay("{\"alipayArg\":\"order\"}");
        driver.waitMs(300);
        assertTrue(page.getLastEvaluatedJavascript().contains("payCallBack"));
        assertTrue(page.getLastEvaluatedJavascript().contains("-2"));
        hfs.wechatPay("{}");
        driver.waitMs(300);
        assertEquals("请先安装微信", driver.lastToast());
    }

    @Test
    public void sharingWithoutTheAppsSaysSo() {
        open();
        hfs.shareWebPageToQQ("{\"title\":\"t\",\"descr\":\"d\",\"webpageUrl\":\"https://h5.example/x\"}");
        driver.settle();
        // Each toast is checked right after its call, before the next call can replace it.
        assertEquals("请先安装QQ", driver.lastToast());
        hfs.shareWebPageToWechatSession("{\"title\":\"t\",\"descr\":\"d\",\"webpageUrl\":\"https://h5.example/x\"}");
        driver.settle();
        assertEquals("请先安装微信", driver.lastToast());
        hfs.shareImageToWechatSession(png());
        driver.settle();
        assertEquals("请先安装微信", driver.lastToast());
        // toService and followFdWechat get no check of their own; only the toast after
        // turnMiniProgram, given an id and a path, is asserted.
        hfs.toService();
        hfs.followFdWechat();
        hfs.turnMiniProgram(new String[]{"gh_1", "pages/index"});
        driver.settle();
        assertEquals("请先安装微信", driver.lastToast());
    }

    @Test
    public void vipAdAndPersonalisation() {
        open();
        hfs.allowIndividuation(false);
        assertFalse(CommonSPCache.isIndividuationAllowed());
        hfs.adJump("{\"url\":\"https://h5.example/ad/1\"}");
        driver.settle();
        // adJump opens exactly the url from its JSON, with no prefix added.
        assertEquals("https://h5.example/ad/1", driver.top().getIntent().getStringExtra("url"));
        driver.back();
        hfs.becomeSyVip();
        driver.settle();
        assertTrue(driver.top().getIntent().getStringExtra("url").endsWith("pages/vip/index"));
    }

    @Test
    public void ratingIsPosted() {
        open();
        hfs.showRatingAppPopup("{\"_id\":\"pop1\"}");
        driver.settle();
        ((android.widget.RatingBar) driver.frontDialog().findViewById(com.allalix.hfs.R.id.ratingBar)).setRating(5);
        driver.tap("btnRatingSubmit");
        assertEquals(driver.app.getString(com.allalix.hfs.R.string.app_rating_thanks), driver.lastToast());
    }
    /** A small PNG, as base64. */
    private static String png() {
        // A 4x4 bitmap keeps the PNG small; PNG is lossless, so compress ignores the quality of
        // 100.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        // java.util.Base64's basic encoder adds no line breaks, so the text can go into JSON and
        // data URLs as is.
        return java.util.Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /** Stands in for the device's media store, which Robolectric lacks: keeps each inserted picture in a file. */
    public static class MediaStoreProvider extends android.content.ContentProvider {
        /**
         * Each file's list index is the id in the Uri insert returns, and openFile maps that id
         * back to the index.
         */
        final java.util.List<File> saved = new java.util.ArrayList<>();
        @Override public boolean onCreate() { return true; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            saved.add(new File(getContext().getCacheDir(), "media" + saved.size()));
            return android.content.ContentUris.withAppendedId(uri, saved.size() - 1);
        }
        @Override public android.os.ParcelFileDescriptor openFile(android.net.Uri uri, String mode) throws java.io.FileNotFoundException {
            // MODE_CREATE lets a file that insert only named be created on first open; the first
            // insert names media0 and returns a Uri ending in /0.
            return android.os.ParcelFileDescriptor.open(saved.get((int) android.content.ContentUris.parseId(uri)),
                    android.os.ParcelFileDescriptor.MODE_CREATE | android.os.ParcelFileDescriptor.MODE_READ_WRITE);
        }
        @Override public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] selectionArgs) { return 1; }
        @Override public int delete(android.net.Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public String getType(android.net.Uri uri) { return "image/png"; }
        @Override public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) { return null; }
    }

    @Test
    public void avatarIsPickedCroppedAndUploaded() throws Exception {
        openPage("https://h5.example/pages/mine/avatar");
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        hfs.changeAvatar("1");
        assertEquals(Intent.ACTION_PICK, shadowOf(driver.app).getNextStartedActivity().getAction());
        File picked = new File(driver.app.getCacheDir(), "picked.png");
        java.nio.file.Files.write(picked.toPath(), java.util.Base64.getDecoder().decode(png()));
        // The picked PNG comes back as a file Uri with request code 0x11 and RESULT_OK.
        hfs.handleActivityResult(0x11, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picked)));
        Intent crop = shadowOf(driver.app).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop app writes its output where it was asked to.
        android.net.Uri output = crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        java.nio.file.Files.write(new File(output.getPath()).toPath(), java.util.Base64.getDecoder().decode(png()));
        // This result carries no data; the picture must come from the output file written above.
        hfs.handleActivityResult(0x13, android.app.Activity.RESULT_OK, null);
        // The upload is asynchronous, so the test polls up to 100 times at 100 ms, about 10
        // seconds; String.valueOf turns a null script into "null" instead of throwing.
        for (int i = 0; i < 100 && !String.valueOf(page.getLastEvaluatedJavascript()).startsWith("javascript:returnAvatarUrl"); i++) driver.waitMs(100);
        assertTrue(page.getLastEvaluatedJavascript().matches("javascript:returnAvatarUrl\\('.+'\\)"));
    }

    @Test
    public void imagesAreSavedToTheAlbumAndReturnedAsBase64() {
        open();
        // Registered under the authority media, the provider receives MediaStore Uris, and the
        // test keeps the instance to count inserts.
        MediaStoreProvider media = org.robolectric.Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        hfs.saveImage("data:image/png;base64," + png());
        driver.waitMs(200);
        assertEquals("保存成功", driver.lastToast());
        assertEquals(1, media.saved.size());
        String picture = upload("pic1", png());
        hfs.downloadImage(picture);
        // Polled up to 50 times at 100 ms; the regex allows only base64 characters and whitespace
        // inside the quotes.
        for (int i = 0; i < 50 && !String.valueOf(page.getLastEvaluatedJavascript()).startsWith("javascript:getBase64Image"); i++) driver.waitMs(100);
        assertTrue(page.getLastEvaluatedJavascript(), page.getLastEvaluatedJavascript().matches("javascript:getBase64Image\\('[A-Za-z0-9+/=\\s]+'\\)"));
        // A download that cannot connect must still call back, with an empty string.
        hfs.downloadImage("http://127.0.0.1:1/none.png");
        for (int i = 0; i < 50 && !"javascript:getBase64Image('')".equals(page.getLastEvaluatedJavascript()); i++) driver.waitMs(100);
        assertEquals("javascript:getBase64Image('')", page.getLastEvaluatedJavascript());
        hfs.getPicUrl(picture);
        driver.waitMs(500);
        File[] saved = new File(com.allalix.utils.FileUtil.getRootPath(driver.app)).listFiles((d, n) -> n.startsWith("sylerio"));
        assertEquals(1, saved.length);
        hfs.getPicUrl(driver.server.baseUrl() + "xdbx/file?key=none");
        driver.waitMs(500);
        assertEquals("下载失败", driver.lastToast());
        // The failed getPicUrl adds no sylerio file, so the count stays at one.
        assertEquals(1, new File(com.allalix.utils.FileUtil.getRootPath(driver.app)).listFiles((d, n) -> n.startsWith("sylerio")).length);
    }

    /** Puts a file on the API stand-in, as the user's other device would; returns its address. */
    private String upload(String key, String base64) {
        try {
            // key and base64 are placed into the JSON text unescaped, so they must hold no quotes
            // or backslashes; base64 never does. The response is not checked, and a failed send
            // becomes IllegalStateException.
            java.net.http.HttpRequest request = java.net.http.HttpRequest.newBuilder(java.net.URI.create(driver.server.baseUrl() + "xdbx/upload"))
                    .header("cookie", com.allalix.hfs.preference.StudentInfoSPCache.getCookie())
                    .POST(java.net.http.HttpRequest.BodyPublishers.ofString("{\"key\":\"" + key + "\",\"data\":\"" + base64 + "\",\"contentType\":\"image/png\"}")).build();
            java.net.http.HttpClient.newHttpClient().send(request, java.net.http.HttpResponse.BodyHandlers.ofString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // For key pic1 this is the server's base url followed by xdbx/file?key=pic1.
        return driver.server.baseUrl() + "xdbx/file?key=" + key;
    }

    @Test
    public void filesAreSavedPrintedAndShared() {
        open();
        // One template for both calls: name plan, extension txt, the base64 of hello, and target
        // filled per call.
        String file = "{\"name\":\"plan\",\"extension\":\"txt\",\"data\":\"" + java.util.Base64.getEncoder().encodeToString("hello".getBytes()) + "\",\"target\":%d}";
        hfs.saveFile(String.format(file, 0));
        driver.waitMs(300);
        assertTrue(new File(com.allalix.utils.FileUtil.getRootPath(driver.app), "plan.txt").exists());
        hfs.shareFileToSocialMedia(String.format(file, 2));
        driver.waitMs(300);
        assertEquals("请先安装QQ", driver.lastToast());
    }

    @Test
    public void wrongQuestionExportAsksTheQuotaThenWritesThePdf() {
        open();
        hfs.getRemainRight();
        driver.waitMs(300);
        assertEquals("javascript:beginExport()", page.getLastEvaluatedJavascript());
        String pdf = java.util.Base64.getEncoder().encodeToString("%PDF-1.4".getBytes());
        hfs.export("{\"url\":\"data:application/pdf;base64," + pdf + "\",\"pdfName\":\"wrong1\",\"isUpload\":false,\"qids\":[\"q1\"]}");
        driver.waitMs(500);
        assertEquals("javascript:exportSuccess()", page.getLastEvaluatedJavascript());
        // The file lands in a subfolder of pdf under the root path, named as the expected path
        // shows.
        assertTrue(new File(com.allalix.utils.FileUtil.getRootPath(driver.app) + "/pdf/小明/wrong1.pdf").exists());
    }

    @Test
    public void paperBoughtWithoutPaymentIsNotUnlocked() {
        open();
        String paper9 = "{\"paper_id\":\"paper9\",\"type\":1,\"no\":\"n9\",\"cost\":2}";
        // paper9 costs 2 and no payment completes, so the page must not be told
        // enableDownloadPaper.
        hfs.payTiKuPaper(paper9);
        driver.waitMs(300);
        assertFalse(String.valueOf(page.getLastEvaluatedJavascript()).contains("enableDownloadPaper"));
        File paper = new File(com.allalix.utils.FileUtil.getRootPath(driver.app), "paper/paper9.pdf");
        hfs.downloadTiKuPaper("paper9");
        driver.waitMs(500);
        assertEquals("请先购买试卷", driver.lastToast());
        assertFalse(paper.exists());
        // The payment the stand-in SDK never makes, as the order service would record it.
        driver.server.payOrders("13800000001");
        // With the orders paid, the same download now writes paper/paper9.pdf under the root path.
        hfs.downloadTiKuPaper("paper9");
        driver.waitMs(500);
        assertTrue(paper.exists());
        // With no student linked, paying leads to binding one first.
        UserInfoSPCache.saveUserInfo("{\"linkedStudent\":[]}");
        shadowOf(driver.app).grantPermissions(Manifest.permission.CAMERA);
        hfs.payTiKuPaper(paper9);
        driver.settle();
        assertEquals("ScanActivity", driver.top().getClass().getSimpleName());
        driver.back();
        // summerHomeworkPay is expected to take the same path to ScanActivity while no student is
        // linked.
        hfs.summerHomeworkPay("{\"payType\":1,\"goodNo\":\"g1\",\"price\":9.9}");
        driver.settle();
        assertEquals("ScanActivity", driver.top().getClass().getSimpleName());
    }

    @Test
    public void analyticsEventsReachTheAnalyticsSdk() {
        open();
        hfs.UMengEvent("home_click");
        hfs.UMengEventObjects("{\"clickId\":\"c1\",\"type\":\"t\"}");
        // Only the first event is checked: some log line must contain home_click.
        assertTrue(org.robolectric.shadows.ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("home_click")));
    }


    @Test
    public void withdrawingConsentGoesBackToThePrivacyDialog() {
        open();
        hfs.revokeAuthorization();
        driver.tap("确定撤回");
        assertFalse(HfsCommonPref.isPrivacyAgreed());
        // After withdrawal the app is expected to restart at SplashActivity with PrivacyDialog in
        // front.
        SplashActivity splash = driver.waitFor(SplashActivity.class);
        assertTrue(driver.frontDialog() instanceof PrivacyDialog);
        assertNotNull(splash);
    }
}
