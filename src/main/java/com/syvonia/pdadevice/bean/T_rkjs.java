/*
 * Holds four string fields and four int counts behind plain getters and setters, with no logic.
 */
package com.syvonia.pdadevice.bean;

public class T_rkjs {
    private String spbm;
    private String ycbh;
    private String ys;
    private String cm;
    /**
     * The counts are primitive ints, so a never-set count reads 0 and can never be null. None of
     * the four is derived from the others, so each keeps only what its own setter stored.
     */
    private int yqsl;
    private int jssl;
    private int cysl;
    private int tpsl;

    public String getSpbm() {
        return spbm;
    }

    public void setSpbm(String spbm) {
        this.spbm = spbm;
    }

    public String getYcbh() {
        return ycbh;
    }

    public void setYcbh(String ycbh) {
        this.ycbh = ycbh;
    }

    public String getYs() {
        return ys;
    }

    public void setYs(String ys) {
        this.ys = ys;
    }

    public String getCm() {
        return cm;
    }

    public void setCm(String cm) {
        this.cm = cm;
    }

    public int getYqsl() {
        return yqsl;
    }

    public void setYqsl(int yqsl) {
        this.yqsl = yqsl;
    }

    public int getJssl() {
        return jssl;
    }

    public void setJssl(int jssl) {
        this.jssl = jssl;
    }

    public int getCysl() {
        return cysl;
    }

    public void setCysl(int cysl) {
        this.cysl = cysl;
    }

    public int getTpsl() {
        return tpsl;
    }

    public void setTpsl(int tpsl) {
        this.tpsl = tpsl;
    }
}
