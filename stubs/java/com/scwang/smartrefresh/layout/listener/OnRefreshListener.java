// Stand-in for SmartRefreshLayout's com.scwang.smartrefresh.layout.listener.OnRefreshListener (the
// library is not on Maven Central). Only the callback the app implements.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    /** A pull-down refresh (or autoRefresh) started; end it with finishRefresh. */
    void onRefresh(RefreshLayout refreshLayout);
}
