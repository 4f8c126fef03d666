package com.zhy.http.okhttp.callback;

import okhttp3.Call;

/**
 * 替代品（stand-in）：文本结果回调，在主线程调用
 */
public abstract class StringCallback {

    /**
     * The library's callback also has onBefore, onAfter and inProgress; this stub declares only
     * these two.
     */
    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
