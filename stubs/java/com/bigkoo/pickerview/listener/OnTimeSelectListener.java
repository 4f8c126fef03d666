package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

/**
 * 替代品（stand-in）：时间选择回调
 */
public interface OnTimeSelectListener {

    void onTimeSelect(Date date, View v);
}
