package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

/**
 * 替代品（stand-in）：时间选择器构建，只含界面用到的设置
 */
public class TimePickerBuilder {

    private final Context context;
    private final OnTimeSelectListener listener;
    private String title;
    private boolean[] type = {true, true, true, true, true, true};

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public TimePickerBuilder setTitleText(String title) {
        this.title = title;
        return this;
    }

    /** 年月日时分秒是否显示 */
    public TimePickerBuilder setType(boolean[] type) {
        this.type = type;
        return this;
    }

    /** 单位标签：系统选择器自带单位，这里不用 */
    public TimePickerBuilder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
        // Unit labels are ignored in this stub, unlike the pickerview library, which shows them
        // beside its wheels.
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(context, listener, title, type[3] || type[4] || type[5]);
    }
}
