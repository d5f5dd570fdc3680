/*
 * Asks TikuService for a paper's download URL with the chosen option, downloads the paper into a
 * file under the root path, and opens it on success. The network and file work use ioToMain, so
 * the toast, the file opening and finish run on the main thread. Every path ends in finish, which
 * hands the file, or null, to the callback and then runs onFinish.
 */
package com.allalix.hfs;

import android.app.Activity;
import android.text.TextUtils;

import com.allalix.hfs.base.BaseActivity;
import com.allalix.hfs.base.BaseView;
import com.allalix.hfs.utils.FileCompat;
import com.allalix.networkmodule.request.DownloadUtils;
import com.allalix.networkmodule.request.YxHttpResult;
import com.allalix.networkmodule.rx.YxSchedulers;
import com.allalix.utils.FileUtil;
import com.allalix.utils.ToastUtils;
import com.allalix.yxrequest.tikuApi.TikuService;
import com.allalix.yxrequest.tikuApi.entity.PaperDownloadUrl;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Downloads a bought paper into "<root>/paper" and opens it. The download option decides what the
 * file holds (0: the paper alone, 1: with its answers).
 */
public class PagerDownloadHelper {
    private final Activity activity;
    private final int option;
    private final TikuService tikuService;
    /**
     * Optional; set it before download, because finish reads it only when the work ends.
     */
    private Function1<File, Unit> callback;

    public PagerDownloadHelper(Activity activity, int option, TikuService tikuService) {
        this.activity = activity;
        this.option = option;
        this.tikuService = tikuService;
    }

    /** Told of the downloaded file, or null when the download failed. */
    public PagerDownloadHelper setCallback(Function1<File, Unit> callback) {
        this.callback = callback;
        return this;
    }

    /** Downloads the paper paperId as "<name>.pdf"; onFinish runs after either outcome. */
    public void download(String paperId, String name, Function0<Unit> onFinish) {
        String root = FileUtil.getRootPath(activity);
        // With no usable storage root, the user is told and both callbacks still run with a null
        // file.
        if (TextUtils.isEmpty(root)) {
            ToastUtils.show(activity, "未发现有效的存储卡");
            finish(null, onFinish);
            return;
        }
        // For example, name "Math/1" with option 1 gives "<root>/paper/Math_1_含答案.pdf", and option
        // 0 gives "<root>/paper/Math_1.pdf".
        File file = new File(new File(root, "paper"), safe(name) + (option == 1 ? "_含答案" : "") + ".pdf");
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showProgress("试卷下载中...", false);
        }
        Disposable d = tikuService.getPaperDownloadUrl(paperId, option)
                .flatMap(result -> Flowable.just(download(result, file)))
                .compose(YxSchedulers.ioToMain())
                .doFinally(() -> {
                    if (activity instanceof BaseView) ((BaseView) activity).dismissProgress();
                })
                .subscribe(message -> {
                    // An empty message means the file was written. It is then opened, with the
                    // given text for FileCompat to use when opening fails, and passed to the
                    // callback.
                    if (message.isEmpty()) {
                        FileCompat.openFile(activity, file, "文件打开失败，请下载相关软件~");
                        finish(file, onFinish);
                    } else {
                        ToastUtils.show(activity, message);
                        finish(null, onFinish);
                    }
                }, e -> {
                    ToastUtils.show(activity, "下载失败");
                    finish(null, onFinish);
                });
        if (activity instanceof BaseView) {
            ((BaseView) activity).addDisposable(d);
        }
    }

    /** Downloads the file the server points at; "" on success, else the message to show. */
    private static String download(YxHttpResult<PaperDownloadUrl> result, File file) {
        // A non-zero code, missing data or an empty URL counts as a refusal, and the server's
        // message is preferred over the generic "下载失败".
        if (result.getCode() != 0 || result.getData() == null || TextUtils.isEmpty(result.getData().getUrl())) {
            return TextUtils.isEmpty(result.getMsg()) ? "下载失败" : result.getMsg();
        }
        return DownloadUtils.download(result.getData().getUrl(), file) ? "" : "下载失败";
    }

    private void finish(File file, Function0<Unit> onFinish) {
        // The callback runs first and then onFinish; either may be absent.
        if (callback != null) callback.invoke(file);
        if (onFinish != null) onFinish.invoke();
    }

    private static String safe(String name) {
        // Uses the same character replacement as DownloadTask.fileNameOf, and an empty name
        // becomes "试卷".
        return TextUtils.isEmpty(name) ? "试卷" : name.replaceAll("[\\\\/:*?\"<>|]", "_");
    }
}
