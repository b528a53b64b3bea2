// Stand-in for SmartRefreshLayout's com.scwang.smartrefresh.layout.listener.OnLoadMoreListener (the
// library is not on Maven Central). Only the callback the app implements.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    /** A pull-up at the end of the content started loading more; end it with finishLoadMore. */
    void onLoadMore(RefreshLayout refreshLayout);
}
