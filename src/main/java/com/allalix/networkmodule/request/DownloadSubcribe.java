/*
 * Downloads one URL into a file as a Flowable source, so the blocking work runs when and where it
 * is subscribed. subscribe sends the request through the shared OkHttp client with a cbs-token
 * header, recreates the target file and copies the body in 1 KB chunks. It emits a Progress each
 * time the whole percent rises and stops reading once the subscriber cancels. The response and
 * both streams are closed in the finally block on every path.
 */
package com.allalix.networkmodule.request;

import android.text.TextUtils;

import com.allalix.hfs.preference.UserInfoSPCache;
import com.allalix.yxrequest.YxServerAPI;

import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadSubcribe implements FlowableOnSubscribe<DownloadSubcribe.Progress> {

    private String url;
    private File targetFile;

    public DownloadSubcribe(String url, File targetFile) {
        this.url = url;
        this.targetFile = targetFile;
    }

    /**
     * Every download ends in onComplete or, for an empty url, a failed request, a non-200 reply or
     * a file that can't be written, in onError.
     */
    @Override
    public void subscribe(FlowableEmitter<Progress> emitter) throws Exception {
        // Thrown outside the try, so it leaves subscribe itself; Flowable.create passes such an
        // exception to onError.
        if (TextUtils.isEmpty(url)) throw new DownloadException("下载地址为空");
        Request request = new Request.Builder()
                .url(url)
                .header("User-Agent", "App Android " )
                .addHeader("cbs-token", UserInfoSPCache.getCbsToken())
                .addHeader("Connection", "keep-alive")
                .build();
        // progress holds the last emitted percent, so each percent value is sent at most once.
        long currSize = 0L;
        long totalSize;
        int progress = 0;
        int percent = 0;
        Response response = null;
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        try {
            // execute() blocks the calling thread until the response headers arrive.
            response = YxServerAPI.getInstance().getOkHttpClient().newCall(request).execute();
            // A non-200 reply fails before the target file is touched.
            if (response.code() != 200) throw buildError(response.code());
            // Deleting first keeps a file left by an earlier download from making createNewFile
            // return false; false then means the file could not be created.
            targetFile.delete();
            boolean result = targetFile.createNewFile();
            if (!result) throw new DownloadException("无法创建文件");
            if (response.code() == 200) {
                ResponseBody body = response.body();
                // contentLength is -1 when the server sends no length.
                totalSize = body.contentLength();
                bis = new BufferedInputStream(body.byteStream());
                fos = new FileOutputStream(targetFile);
                byte[] buffer = new byte[1024];
                int readSize;
                while ((readSize = bis.read(buffer)) != -1) {
                    fos.write(buffer, 0, readSize);
                    fos.flush();
                    currSize = currSize + readSize;
                    // The arithmetic is done in long before the cast, so currSize*100 cannot
                    // overflow int. Example: 512 of 2048 bytes gives 25. An unknown length (-1)
                    // gives no percent.
                    percent = totalSize > 0 ? (int) (currSize * 100 / totalSize) : 0;
                    // Emitting only on a rise keeps the events near 100. For a 1,048,576-byte body
                    // read 1024 bytes at a time, about ten reads pass per percent.
                    if (percent > progress) {
                        emitter.onNext(new Progress(percent, currSize, totalSize));
                        progress = percent;
                    }
                    // Cancellation is checked after each chunk is written, so the bytes received
                    // so far stay in targetFile.
                    if (emitter.isCancelled()) {
                        break;
                    }
                }

                // Completes when every announced byte arrived, or at the end of a body of unknown
                // length.
                if (!emitter.isCancelled() && (totalSize < 0 || currSize == totalSize)) {
                    emitter.onComplete();
                }
            }
        } catch (IOException e) {
            // tryOnError does not send the error to the global RxJava handler when the subscriber
            // has already cancelled.
            emitter.tryOnError(e);
        } finally {
            if (response != null) {
                response.close();
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * The message carries the HTTP status; for example, 404 gives a text ending in (404).
     */
    private IOException buildError(int code) {
        return new DownloadException("下载失败(" + code + ")");
    }

    /**
     * Snapshot of one download step: the percent of totalSize and the bytes received so far.
     */
    public static class Progress {
        private int percent;
        private long currSize;
        private long totalSize;

        public Progress(int percent, long currSize, long totalSize) {
            this.percent = percent;
            this.currSize = currSize;
            this.totalSize = totalSize;
        }

        public void setPercent(int percent) {
            this.percent = percent;
        }

        public int getPercent() {
            return percent;
        }

        public long getTotalSize() {
            return totalSize;
        }

        @Override
        public String toString() {
            return "Progress{" +
                    "progress=" + percent +
                    ", currSize=" + currSize +
                    ", totalSize=" + totalSize +
                    '}';
        }

        public long getCurrSize() {
            return currSize;
        }

        public void setTotalSize(long totalSize) {
            this.totalSize = totalSize;
        }

        public void setCurrSize(long currSize) {
            this.currSize = currSize;
        }
    }

    /**
     * Extends IOException so that failures thrown inside the try reach the same catch and are
     * reported through tryOnError.
     */
    public static class DownloadException extends IOException {
        public DownloadException(String message) {
            super(message);
        }
    }

}
