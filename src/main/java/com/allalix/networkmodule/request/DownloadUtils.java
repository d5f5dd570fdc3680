package com.allalix.networkmodule.request;

import com.allalix.yxrequest.YxServerAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Synchronous downloads through the app's HTTP client; call off the main thread.
 */
public class DownloadUtils {

    /**
     * Downloads url into file (its folder is created). True when the server answered 200 and the
     * whole body was written; otherwise no partial file is left behind.
     */
    public static boolean download(String url, File file) {
        if (url == null || url.isEmpty() || file == null) {
            return false;
        }
        Request request;
        try {
            request = new Request.Builder().url(url).get().build();
        } catch (IllegalArgumentException e) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        File part = new File(file.getPath() + ".part");
        try (Response response = YxServerAPI.getInstance().getOkHttpClient().newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                return false;
            }
            long expected = body.contentLength();
            long written = 0;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    written += n;
                }
            }
            if (expected >= 0 && written != expected) {
                part.delete();
                return false;
            }
            if (file.exists()) {
                file.delete();
            }
            return part.renameTo(file);
        } catch (IOException e) {
            part.delete();
            return false;
        }
    }
}
