/*
 * Inspects each response after the rest of the chain has run. It shows a toast for a 451 on the
 * exam list and caches set-cookie values from app-server URLs. For text bodies it parses the JSON
 * into YxHttpResult: code 3001 asks the re-login listener and, on success, sends the request
 * again, and code 14 shows a loading view. Bodies from the user-info path are also stored, with
 * the selected student's book_profile copied up.
 */
package com.allalix.okhttp.interceptor;

import android.text.TextUtils;

import com.allalix.hfs.preference.StudentInfoSPCache;
import com.allalix.hfs.preference.UserInfoSPCache;
import com.allalix.networkmodule.request.YxHttpResult;
import com.allalix.networkmodule.utils.JsonUtils;
import com.allalix.yxrequest.URLTYPE;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpResultInterceptor implements Interceptor {
    private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    /**
     * Any listener may be null; each is checked before it is called.
     */
    private ReLoginListener reLoginListener;
    private ToLoadingListener loadingListener;

    private ToastMsgListener toastListener;

    public HttpResultInterceptor(ReLoginListener reLoginListener, ToLoadingListener loadingListener,
                                 ToastMsgListener toastListener) {
        this.reLoginListener = reLoginListener;
        this.loadingListener = loadingListener;
        this.toastListener = toastListener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        String url = chain.request().url().toString();
        Response response = chain.proceed(chain.request());
        ResponseBody body = response.body();

        // The toast is the only effect here; the 451 response still goes through the checks below.
        if (!TextUtils.isEmpty(url) && url.contains("/v3/exam/list")
                && chain.request().method().equals("GET") && response.code() == 451) {
            if (toastListener != null) {
                toastListener.showToast("成绩查询高峰期，请稍后再试～");
            }
        }
        if (body == null) {
            return response;
        }

        // Read before the body is buffered; -1 means unknown length, and only an exact 0 skips
        // parsing below.
        long contentLength = body.contentLength();

        // 缓存cookie
        String cookie = response.header("set-cookie");
        // Limited to the same URLTYPE prefixes that HeadInterceptor uses to send the cookie back.
        if (!TextUtils.isEmpty(cookie) && isAppServerUrl(url)) {
            StudentInfoSPCache.saveCookie(cookie);
        }

        BufferedSource source = body.source();
        // Loads the whole body into the source buffer; reading from a clone below leaves those
        // bytes for the caller.
        source.request(Long.MAX_VALUE);
        Buffer buffer = source.buffer();

        Charset charset = UTF8_CHARSET;
        MediaType contentType = body.contentType();
        if (contentType != null) {
            try {
                // An unsupported charset name keeps the UTF-8 default.
                charset = contentType.charset(UTF8_CHARSET);
            } catch (UnsupportedCharsetException e) {
            }
        }

        // Binary bodies are returned untouched.
        if (!isTextBody(buffer)) {
            return response;
        }

        if (!url.contains("https://open.vendor.example/tpgw/auth/") && charset != null
                && contentLength != 0) {
            String bodyString = buffer.clone().readString(charset);
            YxHttpResult result = JsonUtils.fromJson(bodyString, YxHttpResult.class);
            cacheUserInfo(url, bodyString);
            if (result != null) {
                // When reLogin returns true, the same request is sent once more and that new
                // response is returned without these checks; when it returns false, the original
                // response continues.
                if (result.getCode() == 3001 && reLoginListener != null) {
                    boolean isReLoginCallback = reLoginListener.reLogin();
                    if (isReLoginCallback) {
                        return chain.proceed(chain.request());
                    }
                }
                if (result.getCode() == 14 && loadingListener != null) {
                    loadingListener.showLoading();
                }

            }
        }
        return response;
    }

    /**
     * Same prefix test as HeadInterceptor.findUrlType; an empty url matches nothing.
     */
    private static boolean isAppServerUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        for (URLTYPE type : URLTYPE.values()) {
            if (url.startsWith(type.getUrl())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the user-info path is cached. promoteBookProfile edits the "data" object in place, so
     * optString then serializes it with book_profile included. A missing or non-object "data"
     * makes promoteBookProfile throw, which the catch swallows, and nothing is saved.
     */
    private void cacheUserInfo(String url, String data) {
        try {
            if (TextUtils.isEmpty(data) || TextUtils.isEmpty(url)) {
                return;
            }
            if (url.endsWith("/xdbx/user/info")) {
                JSONObject object = new JSONObject(data);
                JSONObject json = object.optJSONObject("data");
                promoteBookProfile(json);
                UserInfoSPCache.saveUserInfo(object.optString("data"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 把选中学生的book_profile提升到用户信息的json中
     */
    private void promoteBookProfile(JSONObject userInfo) {
        // Each selected student with a book_profile is copied onto the user object, so when
        // several are selected the last one wins. Non-object entries throw and are skipped.
        JSONArray students = userInfo.optJSONArray("linkedStudent");
        for (int i = 0; students != null && i < students.length(); i++) {
            try {
                JSONObject select = students.optJSONObject(i);
                JSONObject bookProfile = select.optJSONObject("book_profile");
                if (bookProfile != null && select.optBoolean("isSelect")) {
                    userInfo.putOpt("book_profile", bookProfile);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Returns true if the body in question probably contains human readable text. Uses a small sample
     * of code points to detect unicode control characters commonly used in binary file signatures.
     */
    private static boolean isTextBody(Buffer buffer) {

        try {
            Buffer prefix = new Buffer();
            // Checks at most the first 64 bytes and 16 code points. Tab and newline pass because
            // they are whitespace, and an empty body counts as text.
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false; // Truncated UTF-8 sequence.
        }

    }

    /**
     * Returning true makes the interceptor send the request once more.
     */
    public interface ReLoginListener {
        /**
         * 重连回调
         *
         * @return 是否重连成功
         */
        boolean reLogin();
    }

    public interface ToLoadingListener {
        void showLoading();
    }

    public interface ToastMsgListener {
        void showToast(String text);
    }
}
