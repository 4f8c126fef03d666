package com.bigkoo.pickerview.view;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * 替代品（stand-in）：先选日期，再选时刻（系统选择器），把选中的时间交给监听
 */
public class TimePickerView {

    private final Context context;
    private final OnTimeSelectListener listener;
    private final String title;
    private final boolean withTime;

    public TimePickerView(Context context, OnTimeSelectListener listener, String title, boolean withTime) {
        this.context = context;
        this.listener = listener;
        this.title = title;
        this.withTime = withTime;
    }

    public void show() {
        final Calendar c = Calendar.getInstance();
        DatePickerDialog dateDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                c.set(year, month, day);
                if (!withTime) {
                    c.set(Calendar.HOUR_OF_DAY, 0);
                    c.set(Calendar.MINUTE, 0);
                    c.set(Calendar.SECOND, 0);
                    listener.onTimeSelect(c.getTime(), view);
                    return;
                }
                TimePickerDialog timeDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        c.set(Calendar.HOUR_OF_DAY, hour);
                        c.set(Calendar.MINUTE, minute);
                        // Seconds are always 0 here, and the listener gets the system picker as
                        // its view. The pickerview library instead reads its seconds wheel and
                        // passes the view given to show.
                        c.set(Calendar.SECOND, 0);
                        listener.onTimeSelect(c.getTime(), view);
                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
                timeDialog.setTitle(title);
                timeDialog.show();
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dateDialog.setTitle(title);
        dateDialog.show();
    }
}
