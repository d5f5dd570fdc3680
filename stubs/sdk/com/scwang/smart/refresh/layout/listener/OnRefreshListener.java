// Stand-in for SmartRefreshLayout's com.scwang.smart.refresh.layout.listener.OnRefreshListener (the served 2.1.0 is built on the pre-AndroidX support library).
package com.scwang.smart.refresh.layout.listener;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
