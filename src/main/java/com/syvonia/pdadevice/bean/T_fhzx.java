/*
 * Holds an int id and three string fields behind plain accessors. Because id is a primitive, an
 * unset record reads 0 rather than null, so 0 cannot mark absence.
 */
package com.syvonia.pdadevice.bean;

public class T_fhzx {
    private int id;
    private String fjbqh;
    private String zt;
    private String xbq;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFjbqh() {
        return fjbqh;
    }

    public void setFjbqh(String fjbqh) {
        this.fjbqh = fjbqh;
    }

    public String getZt() {
        return zt;
    }

    public void setZt(String zt) {
        this.zt = zt;
    }

    public String getXbq() {
        return xbq;
    }

    public void setXbq(String xbq) {
        this.xbq = xbq;
    }
}
