/*
 * Carries one header record keyed by asn: numeric identifiers, user and date strings, a processed
 * flag and an error message. All go through plain getters and setters with no validation or
 * derived values.
 */
package com.syvonia.pdadevice.bean;

public class T_head {

    private String asn;
    /**
     * orderNo, isalloc, shipment and toWh are boxed, so each stays null until set, and unboxing an
     * unset one into a primitive throws NullPointerException.
     */
    private Long orderNo;
    private Integer isalloc;
    /**
     * The property name is creaetBy, spelled exactly as in the field and its accessors. Anything
     * that maps properties by name must use that spelling, and renaming either side changes the
     * property.
     */
    private String creaetBy;
    /**
     * Dates here are plain strings, unlike the Date fields of T_pdaCmxAsnPrintLoc, so no parsing
     * happens and comparisons between them are textual.
     */
    private String receiveDate;
    private String receiveBy;
    private String sysBy;
    private String loadDate;
    /**
     * processedFlag is free text, and the setter accepts any string.
     */
    private String processedFlag;
    private Integer shipment;
    private String distroType;
    private Integer toWh;
    /**
     * Nothing in this class sets errMessage; it holds only what a caller stores.
     */
    private String errMessage;

    public Integer getShipment() {
        return shipment;
    }

    public void setShipment(Integer shipment) {
        this.shipment = shipment;
    }

    public String getAsn() {
        return asn;
    }

    public void setAsn(String asn) {
        this.asn = asn;
    }

    public Long getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(Long orderNo) {
        this.orderNo = orderNo;
    }

    public Integer getIsalloc() {
        return isalloc;
    }

    public void setIsalloc(Integer isalloc) {
        this.isalloc = isalloc;
    }

    public String getCreaetBy() {
        return creaetBy;
    }

    public void setCreaetBy(String creaetBy) {
        this.creaetBy = creaetBy;
    }

    public String getReceiveDate() {
        return receiveDate;
    }

    public void setReceiveDate(String receiveDate) {
        this.receiveDate = receiveDate;
    }

    public String getReceiveBy() {
        return receiveBy;
    }

    public void setReceiveBy(String receiveBy) {
        this.receiveBy = receiveBy;
    }

    public String getSysBy() {
        return sysBy;
    }

    public void setSysBy(String sysBy) {
        this.sysBy = sysBy;
    }

    public String getLoadDate() {
        return loadDate;
    }

    public void setLoadDate(String loadDate) {
        this.loadDate = loadDate;
    }

    public String getProcessedFlag() {
        return processedFlag;
    }

    public void setProcessedFlag(String processedFlag) {
        this.processedFlag = processedFlag;
    }

    public String getDistroType() {
        return distroType;
    }

    public void setDistroType(String distroType) {
        this.distroType = distroType;
    }

    public Integer getToWh() {
        return toWh;
    }

    public void setToWh(Integer toWh) {
        this.toWh = toWh;
    }

    public String getErrMessage() {
        return errMessage;
    }

    public void setErrMessage(String errMessage) {
        this.errMessage = errMessage;
    }
}
