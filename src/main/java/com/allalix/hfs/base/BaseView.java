package com.allalix.hfs.base;

import android.content.Context;

import io.reactivex.disposables.Disposable;

/**
 * What a presenter may ask of its screen.
 */
public interface BaseView {
    Context getContext();

    void addDisposable(Disposable disposable);

    void showProgress();

    /** A progress with a message; a screen without one shows the plain progress. */
    default void showProgress(String message, boolean cancelable) {
        showProgress();
    }

    void dismissProgress();

    void showToast(String message);
}
