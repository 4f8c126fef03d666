package com.syvonia.pdadevice.utils;

import android.content.Context;

/**
 * 替代品（stand-in）：手持机扫描头是硬件设备，这里不扫码也不编造结果。
 * 真机上扫描服务以广播 "android.intent.action.SCANRESULT"（extra "value"）送出条码，
 * 在这里运行时由调用方自己发送该广播。
 */
public class ScannerInterface {

    public ScannerInterface(Context context) {
    }

    public void open() {
    }

    public void close() {
    }

    public void setOutputMode(int mode) {
    }

    public void enablePlayBeep(boolean enable) {
    }

    public void enableFailurePlayBeep(boolean enable) {
    }

    public void enablePlayVibrate(boolean enable) {
    }

    public void timeOutSet(int seconds) {
    }

    public void intervalSet(int interval) {
    }

    public void lightSet(boolean on) {
    }

    public void SetErrorBroadCast(boolean enable) {
    }

    public void scan_start() {
    }

    public void scan_stop() {
    }
}
