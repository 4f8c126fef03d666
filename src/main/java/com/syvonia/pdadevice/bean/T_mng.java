/*
 * Holds loadDate and isFlag as strings and shipment as a nullable Integer, with plain setters that
 * store any value, so the flag is not limited to the two letters noted beside it.
 */
package com.syvonia.pdadevice.bean;

public class T_mng {
    private String loadDate;//装载时间，上传接口中的截止时间
    private String isFlag;//是否装载成功，C/E
    private Integer shipment;

    public Integer getShipment() {
        return shipment;
    }

    public void setShipment(Integer shipment) {
        this.shipment = shipment;
    }

    public String getLoadDate() {
        return loadDate;
    }

    public void setLoadDate(String loadDate) {
        this.loadDate = loadDate;
    }

    public String getIsFlag() {
        return isFlag;
    }

    public void setIsFlag(String isFlag) {
        this.isFlag = isFlag;
    }
}
