/*
 * Downloads one URL into a chosen or default folder. start derives the file name from the URL and
 * reuses a non-empty existing file unless overwrite is set. Otherwise it runs
 * DownloadUtils.download off the main thread and calls onDone on the main thread. The builder
 * flags are read when start runs, so set them before calling it. Progress and disposal are tied to
 * the view when one is passed.
 */
package com.allalix.hfs;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.allalix.hfs.base.BaseActivity;
import com.allalix.hfs.base.BaseView;
import com.allalix.networkmodule.request.DownloadUtils;
import com.allalix.networkmodule.rx.YxSchedulers;
import com.allalix.utils.FileUtil;
import com.allalix.utils.ToastUtils;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Downloads a file into a folder of the app and tells the folder and file name when it is there.
 * The file keeps the name the address ends with.
 */
public class DownloadTask {
    private final Context context;
    private final String dirPath;
    private boolean showLoading;
    private boolean overwrite;

    /** dirPath: the folder to download into; null for "<root>/download". */
    public DownloadTask(Context context, String dirPath) {
        this.context = context;
        // Without a folder, files go to a "download" folder under the root path, or under the
        // app's internal files folder when the root path is empty.
        this.dirPath = !TextUtils.isEmpty(dirPath) ? dirPath
                : new File(FileUtil.getRootPath(context).isEmpty() ? context.getFilesDir().getPath()
                : FileUtil.getRootPath(context), "download").getPath();
    }

    /** Shows a progress dialog while downloading (when view is a BaseActivity). */
    public DownloadTask setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        return this;
    }

    /** Downloads again over a file already there; otherwise the file there is used as it is. */
    public DownloadTask setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
        return this;
    }

    /**
     * Downloads url; onDone(dirPath, fileName) runs on the main thread once the file is there.
     * A failure is told to the user ("下载失败").
     */
    public void start(String url, BaseView view, Function2<String, String, Unit> onDone) {
        if (TextUtils.isEmpty(url)) {
            ToastUtils.show(context, "下载地址无效");
            return;
        }
        String fileName = fileNameOf(url);
        File file = new File(dirPath, fileName);
        // A zero-length file counts as absent, so an empty leftover is downloaded again. With a
        // usable cached file, onDone runs at once on the caller's thread.
        if (!overwrite && file.exists() && file.length() > 0) {
            onDone.invoke(dirPath, fileName);
            return;
        }
        if (showLoading && view instanceof BaseActivity) {
            ((BaseActivity) view).showProgress("下载中...", false);
        }
        // DownloadUtils.download returns a boolean. A false result and a thrown exception both end
        // in the same toast, and onDone is not called on either path.
        Disposable d = Flowable.fromCallable(() -> DownloadUtils.download(url, file))
                .compose(YxSchedulers.ioToMain())
                .doFinally(() -> {
                    if (showLoading && view != null) view.dismissProgress();
                })
                .subscribe(ok -> {
                    if (ok) {
                        onDone.invoke(dirPath, fileName);
                    } else {
                        ToastUtils.show(context, "下载失败");
                    }
                }, e -> ToastUtils.show(context, "下载失败"));
        // Without a view the subscription is kept by no one and runs until it ends.
        if (view != null) {
            view.addDisposable(d);
        }
    }

    /** The last segment of the address's path, or a time-stamped name when it has none. */
    static String fileNameOf(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        if (TextUtils.isEmpty(name)) {
            return "download_" + System.currentTimeMillis();
        }
        // Characters that file systems reject are replaced, so a last segment "a:b.pdf" becomes
        // "a_b.pdf".
        return name.replaceAll("[\\\\/:*?\"<>|]", "_");
    }
}
