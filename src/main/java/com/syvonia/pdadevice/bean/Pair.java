/*
 * Key-value pair for drop-down choices. toString returns value, so list adapters that display
 * objects through toString show the value.
 */
package com.syvonia.pdadevice.bean;

/**
 * 下拉框键值对，显示 value
 */
public class Pair {
    public String key;
    public String value;

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
