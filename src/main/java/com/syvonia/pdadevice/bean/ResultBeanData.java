/*
 * Reply envelope exposed through getters only. With no setters or constructor arguments, its
 * fields keep their defaults (code 0) unless they are filled reflectively.
 */
package com.syvonia.pdadevice.bean;

/**
 * 接口返回的外层结构：code（1 为成功）、msg、result
 */
public class ResultBeanData {
    private int code;
    private String msg;
    private ResultBean result;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public ResultBean getResult() {
        return result;
    }
}
