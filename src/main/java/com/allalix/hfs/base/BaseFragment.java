/*
 * Turns resume and hide/show changes into three hooks. The first resume while visible calls
 * onLazyLoad and then refreshOnResume. Later visible resumes call refreshOnResume alone, and
 * showing a hidden fragment calls refreshOnShow. Progress calls go to the host when it is a
 * BaseActivity, and subscriptions end in onDestroy.
 */
package com.allalix.hfs.base;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of the app's fragments: the subscriptions that end with the fragment, and the moments a
 * tab is shown again.
 */
public class BaseFragment extends Fragment implements BaseView {
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Set on the first visible resume and never reset, so onLazyLoad runs at most once per
     * fragment instance.
     */
    private boolean loaded;

    /**
     * requireContext throws IllegalStateException when the fragment is not attached, where
     * getContext would return null.
     */
    public Context getHostContext() {
        return requireContext();
    }

    /** The first time the fragment is shown. */
    protected void onLazyLoad() {
    }

    /** Every return to the fragment while it is the tab shown. */
    public void refreshOnResume() {
    }

    /** Every time the fragment's tab is shown again. */
    protected void refreshOnShow() {
    }

    /** Shows title as the title of the host screen. */
    public void updateTitle(String title) {
        requireActivity().setTitle(title);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden tab still resumes with its host screen; returning here holds all hooks back
        // until it is shown.
        if (isHidden()) {
            return;
        }
        if (!loaded) {
            loaded = true;
            onLazyLoad();
        }
        refreshOnResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the change to shown counts here; onLazyLoad stays tied to onResume.
        if (!hidden) {
            refreshOnShow();
        }
    }

    @Override
    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    @Override
    public void showProgress() {
        // Does nothing when detached (getActivity is null) or when the host is another kind of
        // activity.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showProgress();
        }
    }

    @Override
    public void showProgress(String message, boolean cancelable) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showProgress(message, cancelable);
        }
    }

    @Override
    public void dismissProgress() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).dismissProgress();
        }
    }

    @Override
    public void showToast(String message) {
        // getContext is null after detach, so a result that arrives late shows nothing; null and
        // empty messages are skipped as well.
        if (getContext() != null && message != null && !message.isEmpty()) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        // Tied to onDestroy rather than onDestroyView, so requests keep running while only the
        // view is rebuilt.
        disposables.clear();
        super.onDestroy();
    }
}
