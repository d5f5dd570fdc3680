// Stand-in for SmartRefreshLayout's com.scwang.smart.refresh.layout.SmartRefreshLayout (the served 2.1.0 is built on the pre-AndroidX support library): a pull (autoRefresh) calls the listener until finishRefresh.
package com.scwang.smart.refresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private OnRefreshListener onRefreshListener;
    private boolean refreshing;
    /**
     * These three flags are stored and never read here, unlike SmartRefreshLayout, where they
     * govern loading more and over-scroll dragging.
     */
    private boolean enableLoadMore = true, enableAutoLoadMore = true, enableOverScrollDrag = true;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshLayout setEnableLoadMore(boolean enabled) { enableLoadMore = enabled; return this; }
    public RefreshLayout setEnableAutoLoadMore(boolean enabled) { enableAutoLoadMore = enabled; return this; }
    public RefreshLayout setEnableOverScrollDrag(boolean enabled) { enableOverScrollDrag = enabled; return this; }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
        return this;
    }

    /** What the user's pull does: the refresh starts and the listener is called. */
    public boolean autoRefresh() {
        if (refreshing) return false;
        refreshing = true;
        if (onRefreshListener != null) onRefreshListener.onRefresh(this);
        return true;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public RefreshLayout finishRefresh() {
        refreshing = false;
        return this;
    }
}
