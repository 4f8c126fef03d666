package com.scwang.smartrefresh.layout.api;

/**
 * 替代品（stand-in）：刷新布局接口，只含界面用到的方法
 */
public interface RefreshLayout {

    /**
     * finishRefresh and finishLoadMore return void here; the library's versions return the
     * RefreshLayout for chaining.
     */
    void finishRefresh();

    void finishLoadMore();
}
