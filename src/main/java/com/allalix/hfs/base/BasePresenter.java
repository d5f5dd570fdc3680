/*
 * Forwards every subscription to its host, so BaseActivity or BaseFragment disposes it in
 * onDestroy; a null host fails on the first addDisposable.
 */
package com.allalix.hfs.base;

import io.reactivex.disposables.Disposable;

/**
 * Base of presenters: their requests end with the screen they serve.
 */
public class BasePresenter {
    private final BaseView host;

    public BasePresenter(BaseView host) {
        this.host = host;
    }

    protected void addDisposable(Disposable disposable) {
        host.addDisposable(disposable);
    }
}
