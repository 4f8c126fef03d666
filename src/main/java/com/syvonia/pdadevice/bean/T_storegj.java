/*
 * Read-only holder. code carries the light-bar id and url carries the device service address, both
 * as plain strings.
 */
package com.syvonia.pdadevice.bean;

/**
 * 门店光拣设备：门店、灯条ID、光拣服务地址
 */
public class T_storegj {
    private String store;
    private String code;
    private String url;

    public String getStore() {
        return store;
    }

    public String getCode() {
        return code;
    }

    public String getUrl() {
        return url;
    }
}
