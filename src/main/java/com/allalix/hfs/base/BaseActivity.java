/*
 * Every screen adds itself to a static list in onCreate and leaves it in onDestroy, and
 * getTopActivity and clearTask read that list. Presenters hand their subscriptions to
 * addDisposable, and onDestroy clears them and dismisses the progress dialog so neither outlives
 * the screen. The showProgress overloads all end in the two-argument one, which reuses a single
 * lazily built dialog. Subclasses fill in setStatusBar, which onCreate calls, and
 * onProfileSuccess.
 */
package com.allalix.hfs.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.allalix.hfs.view.PrivacyDialog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: status bar set-up, a progress dialog, and the subscriptions that end
 * with the screen.
 */
public class BaseActivity extends AppCompatActivity implements BaseView {
    /** The app's screens, oldest first. */
    private static final List<Activity> ACTIVITIES = new ArrayList<>();
    /**
     * Filled through addDisposable, mostly by presenters via BasePresenter; onDestroy's clear
     * disposes every entry at once.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Built on the first showProgress and then reused, so repeated calls change one dialog's text
     * instead of stacking new dialogs.
     */
    private ProgressDialog progressDialog;
    /** Opens the grade picker (when the selected student has no grade yet). */
    public final GradeSelectHelper gradeSelectHelper = new GradeSelectHelper(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From here until onDestroy the screen stays listed, also while paused or in the
        // background, so the last entry is the newest live screen and not always the visible one.
        ACTIVITIES.add(this);
        setStatusBar();
    }

    /** The screen in front, or null. */
    public static Activity getTopActivity() {
        // Example: screens A then B are created and B is destroyed, so A is returned; with no
        // screen alive the result is null.
        return ACTIVITIES.isEmpty() ? null : ACTIVITIES.get(ACTIVITIES.size() - 1);
    }

    /** Closes every screen of the app. */
    public static void clearTask() {
        // Loops over a copy because each screen's onDestroy removes it from ACTIVITIES; finish
        // only asks a screen to close, so the list empties as those onDestroy calls arrive.
        for (Activity activity : new ArrayList<>(ACTIVITIES)) {
            activity.finish();
        }
    }

    /** The user's profile was loaded anew. */
    public void onProfileSuccess() {
    }

    protected void setStatusBar() {
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    @Override
    public void showProgress() {
        // Passes an empty message, and through showProgress(String) cancelable is true.
        showProgress("");
    }

    public void showProgress(String message) {
        showProgress(message, true);
    }

    @Override
    public void showProgress(String message, boolean cancelable) {
        // Showing a dialog on a closing screen can fail because its window is going away, so the
        // request is dropped.
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    @Override
    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showToast(String message) {
        // TextUtils.isEmpty is true for both null and "", so neither shows a toast.
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    public void showPrivacyDialog(PrivacyDialog.onClickAgreeListener listener) {
        PrivacyDialog dialog = new PrivacyDialog(this, listener);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Removed first, so getTopActivity and clearTask no longer see this screen while it is
        // torn down.
        ACTIVITIES.remove(this);
        // Dismissing before the window goes keeps the dialog's window from leaking.
        dismissProgress();
        // Disposes every subscription, so no result callback reaches this screen after it is
        // destroyed.
        disposables.clear();
        super.onDestroy();
    }
}
