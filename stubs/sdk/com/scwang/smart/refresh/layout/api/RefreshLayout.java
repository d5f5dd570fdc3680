// Stand-in for SmartRefreshLayout's com.scwang.smart.refresh.layout.api.RefreshLayout (the served 2.1.0 is built on the pre-AndroidX support library).
package com.scwang.smart.refresh.layout.api;

public interface RefreshLayout {
    RefreshLayout finishRefresh();
}
