/*
 * Holds six string fields behind plain getters and setters with no logic. kssj and jssj are kept
 * as text as well, so no format or ordering is checked here.
 */
package com.syvonia.pdadevice.bean;

/**
 *  大包流水表
 */

public class T_bzrw {
    /**
     * Each field starts null, and each setter stores whatever it is given, including null or an
     * empty string.
     */
    private String fjbqh;
    private String zt;
    private String zyr;
    private String kssj;
    private String jssj;
    private String ys;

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

    public String getZyr() {
        return zyr;
    }

    public void setZyr(String zyr) {
        this.zyr = zyr;
    }

    public String getKssj() {
        return kssj;
    }

    public void setKssj(String kssj) {
        this.kssj = kssj;
    }

    public String getJssj() {
        return jssj;
    }

    public void setJssj(String jssj) {
        this.jssj = jssj;
    }

    public String getYs() {
        return ys;
    }

    public void setYs(String ys) {
        this.ys = ys;
    }
}
