package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * 替代品（stand-in）：包住列表的刷新布局。列表在顶部时下拉触发刷新，在底部时上拉触发加载更多
 * （已报告没有更多数据时不加载；内容不满一屏时需开启 setEnableLoadMoreWhenContentNotFull）。
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshing;
    private boolean loading;
    private boolean noMoreData;
    private boolean loadMoreWhenContentNotFull;
    private final int threshold;
    private float downY;
    private boolean pulled;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setEnableLoadMoreWhenContentNotFull(boolean enabled) {
        loadMoreWhenContentNotFull = enabled;
    }

    /** 自动刷新：在当前调用返回后执行（此时监听已设置） */
    public void autoRefresh() {
        post(new Runnable() {
            @Override
            public void run() {
                startRefresh();
            }
        });
    }

    @Override
    public void finishRefresh() {
        // The library also slides its header back here; this stub only clears the flag.
        refreshing = false;
    }

    @Override
    public void finishLoadMore() {
        loading = false;
    }

    public void finishLoadMoreWithNoMoreData() {
        loading = false;
        noMoreData = true;
    }

    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
    }

    private void startRefresh() {
        if (refreshing || loading || refreshListener == null) return;
        refreshing = true;
        refreshListener.onRefresh(this);
    }

    private void startLoadMore() {
        if (refreshing || loading || noMoreData || loadMoreListener == null) return;
        View content = getChildAt(0);
        boolean notFull = content == null || !content.canScrollVertically(-1) && !content.canScrollVertically(1);
        if (notFull && !loadMoreWhenContentNotFull) return;
        loading = true;
        loadMoreListener.onLoadMore(this);
    }

    /**
     * Unlike the library, which drags the content, shows a header or footer and starts a refresh
     * or load only when the pull is released past its trigger height, this stub moves nothing and
     * starts as soon as one move passes four touch slops.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View content = getChildAt(0);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (!pulled && dy > threshold && (content == null || !content.canScrollVertically(-1))) {
                    pulled = true;
                    startRefresh();
                } else if (!pulled && dy < -threshold && (content == null || !content.canScrollVertically(1))) {
                    pulled = true;
                    startLoadMore();
                }
                break;
        }
        super.dispatchTouchEvent(ev);
        return true;
    }
}
