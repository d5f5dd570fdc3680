package com.allalix.user.set.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.gyf.immersionbar.ImmersionBar;
import com.allalix.hfs.HfsApp;
import com.allalix.hfs.base.BaseActivity;
import com.allalix.hfs.preference.CommonSPCache;
import com.allalix.hfs.utils.CacheUtil;
import com.allalix.networkmodule.rx.YxSubscriber;
import com.allalix.ui.dialog.YxAlertDialog;
import com.allalix.user.R;

import io.reactivex.Flowable;

/**
 * Shows the cache size and clears the cache after the user confirms.
 */
public class ClearCacheActivity extends BaseActivity implements View.OnClickListener {
    private TextView cacheSizeView;


    private void clearCache(int id) {
        // This flag is set before the clear starts and before the hint appears.
        CommonSPCache.a(true);
        String hint = "正在清除缓存";
        b(hint);
        Flowable<Object> flowable = CacheUtil.a(this)
                .a(this::d);
        // Each emitted value toasts completion and re-reads the size, so the label reflects the
        // cleared state.
        a(flowable.e(new YxSubscriber<Object>() {


            @Override
            public void a(Object aVoid) {
                Toast.makeText(ClearCacheActivity.this, "清除完成", Toast.LENGTH_SHORT).show();
                refreshCacheSize();
            }
        }));
    }

    /**
     * Clearing runs only from the confirm button. Cancel has no listener and just closes the
     * dialog.
     */
    private void showClearConfirmDialog(int id) {
        YxAlertDialog.Builder builder = new YxAlertDialog.Builder(this);
        builder.a(R.string.clearcache_message).a(R.string.cancel, null)
                .b(R.string.confirm, (dialog, which) ->
                {
                    clearCache(id);
                });
        Dialog dialog = builder.a();
        dialog.show();
    }

    @Override
    protected void R() {
        super.R();
        ImmersionBar.j(this)
                .l(R.color.c01)
                .o(true)
                .m();
    }

    public void refreshCacheSize() {
        Flowable<String> func = CacheUtil.d(this);
        a(func.e(new YxSubscriber<String>() {


            @Override
            public void a(String size) {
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
            f("wd_qchc_self_in");
        }
        findViewById(R.id.tv_clear_question_cache_btn).setOnClickListener(this);
        cacheSizeView = (TextView) findViewById(R.id.tv_clear_question_cache_size);
    }

    /**
     * The size is refreshed on every resume, after onCreate has bound cacheSizeView, so returning
     * to the screen shows a current value.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshCacheSize();
    }
}
