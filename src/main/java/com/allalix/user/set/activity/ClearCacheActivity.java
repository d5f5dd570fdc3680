/*
 * Shows the cache size and clears the cache after the user confirms a dialog. Both the size read
 * and the clear run through CacheUtil off the main thread via YxSchedulers.ioToMain(), and their
 * subscriptions are registered with addDisposable. onResume reloads the size, and a finished clear
 * reloads it again.
 */
package com.allalix.user.set.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.gyf.immersionbar.ImmersionBar;
import com.allalix.hfs.HfsApp;
import com.allalix.hfs.base.BaseActivity;
import com.allalix.hfs.utils.CacheUtil;
import com.allalix.hfs.utils.UmengEvent;
import com.allalix.networkmodule.rx.YxSchedulers;
import com.allalix.networkmodule.rx.YxSubscriber;
import com.allalix.ui.dialog.YxAlertDialog;
import com.allalix.user.R;

import io.reactivex.Flowable;

public class ClearCacheActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Bound in onCreate, which runs before the first onResume that fills it.
     */
    private TextView cacheSizeView;


    private void clearCache(int id) {
        String hint = "正在清除缓存";
        showProgress(hint);
        // doFinally hides the progress whether the clear completes, fails or is cancelled, so the
        // progress from showProgress does not stay up.
        Flowable<Object> flowable = Flowable.<Object>fromCallable(() -> CacheUtil.clearCache(this))
                .compose(YxSchedulers.ioToMain())
                .doFinally(this::dismissProgress);
        addDisposable(flowable.subscribeWith(new YxSubscriber<Object>() {


            // Runs only on a successful result. The toast confirms the clear and the size is read
            // again to show the emptied cache.
            @Override
            public void onResult(Object aVoid) {
                Toast.makeText(ClearCacheActivity.this, "清除完成", Toast.LENGTH_SHORT).show();
                refreshCacheSize();
            }
        }));
    }

    private void showClearConfirmDialog(int id) {
        YxAlertDialog.Builder builder = new YxAlertDialog.Builder(this);
        // Cancel has no listener and just closes the dialog; only confirm starts clearCache.
        builder.setMessage(R.string.clearcache_message).setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, (dialog, which) ->
                {
                    clearCache(id);
                });
        Dialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void setStatusBar() {
        super.setStatusBar();
        ImmersionBar.with(this)
                .statusBarColor(R.color.c01)
                .statusBarDarkFont(true)
                .init();
    }

    public void refreshCacheSize() {
        // The size is whatever string CacheUtil.getCacheSize returns, shown as is.
        Flowable<String> sizeFlowable = Flowable.fromCallable(() -> CacheUtil.getCacheSize(this))
                .compose(YxSchedulers.ioToMain());
        addDisposable(sizeFlowable.subscribeWith(new YxSubscriber<String>() {


            @Override
            public void onResult(String size) {
                cacheSizeView.setText(size);
            }
        }));
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.tv_clear_question_cache_btn) {
            showClearConfirmDialog(vid);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear_cache);
        if (HfsApp.getInstance().isStudentClient()) {
            UmengEvent.onEvent(this, "wd_qchc_self_in");
        }
        findViewById(R.id.tv_clear_question_cache_btn).setOnClickListener(this);
        cacheSizeView = findViewById(R.id.tv_clear_question_cache_size);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the size reflects changes made elsewhere.
        refreshCacheSize();
    }
}
