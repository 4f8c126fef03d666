package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * 替代品（stand-in）：下拉刷新监听
 */
public interface OnRefreshListener {

    void onRefresh(RefreshLayout refreshLayout);
}
