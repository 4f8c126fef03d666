/*
 * Holds eight string fields behind plain accessors, including a location number, a parent number,
 * a status, and start and end times, all kept as text with no parsing or checks.
 */
package com.syvonia.pdadevice.bean;

public class T_printloc {
    private String sortLocNo;//大包流水
    /**
     * sortLocNoParent is independent of sortLocNo despite the matching notes; setting one never
     * changes the other.
     */
    private String sortLocNoParent;//大包流水
    private String sortStatus;//大包状态，C/E
    private String sortCreateid;//作业人
    /**
     * Start and end times are strings here, so any ordering between them is textual, unlike the
     * Date fields of the same name in T_pdaCmxAsnPrintLoc.
     */
    private String startDate;//开始时间
    private String endDate;//结束时间
    private String ys;

    public String getSortLocNo() {
        return sortLocNo;
    }

    public void setSortLocNo(String sortLocNo) {
        this.sortLocNo = sortLocNo;
    }

    public String getSortLocNoParent() {
        return sortLocNoParent;
    }

    public void setSortLocNoParent(String sortLocNoParent) {
        this.sortLocNoParent = sortLocNoParent;
    }

    public String getSortStatus() {
        return sortStatus;
    }

    public void setSortStatus(String sortStatus) {
        this.sortStatus = sortStatus;
    }

    public String getSortCreateid() {
        return sortCreateid;
    }

    public void setSortCreateid(String sortCreateid) {
        this.sortCreateid = sortCreateid;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getYs() {
        return ys;
    }

    public void setYs(String ys) {
        this.ys = ys;
    }

    public String getZyr() {
        return zyr;
    }

    public void setZyr(String zyr) {
        this.zyr = zyr;
    }

    /**
     * zyr is declared after its accessors, which Java allows; it is still private and starts null
     * like the other fields.
     */
    private String zyr;
}
