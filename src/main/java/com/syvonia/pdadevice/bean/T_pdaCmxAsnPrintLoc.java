/*
 * Carries one row that combines item and shipment data with sort-location fields: item text, four
 * dates, quantities, store and location numbers, and sort status strings. Every member is a
 * private field with a plain getter and setter, and nothing is computed or checked. Accessors do
 * not follow field order.
 */
package com.syvonia.pdadevice.bean;

import java.util.Date;

public class T_pdaCmxAsnPrintLoc {
    private String item;
    private Integer shipment;
    /**
     * The four dates are mutable java.util.Date objects stored by reference. Changing a Date
     * passed to a setter, or one returned by a getter, changes this bean too.
     */
    private Date startDate;
    private Date endDate;
    private Date cancelDate;
    private Date loadDate;
    private String asnAlloc;//装箱单号
    private String itemDescSecondary;
    private String color;
    private String iSize;
    /**
     * shipQty and qtyPackage are separate nullable Integers, and no relation between them is
     * enforced here.
     */
    private Integer shipQty;
    private Integer qtyPackage;
    private Integer store;
    private Integer toLoc;
    /**
     * The sort fields share names with T_printloc, but there startDate and endDate are strings
     * while here they are Dates, so copying between the two needs a conversion.
     */
    private String sortLocNo;
    private String sortLocNoParent;
    private String sortCreateid;
    private String sortStatus;

    public String getAsnAlloc() {
        return asnAlloc;
    }

    public void setAsnAlloc(String asnAlloc) {
        this.asnAlloc = asnAlloc;
    }

    public Integer getToLoc() {
        return toLoc;
    }

    public void setToLoc(Integer toLoc) {
        this.toLoc = toLoc;
    }

    public String getItemDescSecondary() {
        return itemDescSecondary;
    }

    public void setItemDescSecondary(String itemDescSecondary) {
        this.itemDescSecondary = itemDescSecondary;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * As with the other lower-case accessors, JavaBeans introspection derives the property name
     * iSize from getiSize, matching the field.
     */
    public String getiSize() {
        return iSize;
    }

    public void setiSize(String iSize) {
        this.iSize = iSize;
    }

    public Integer getShipQty() {
        return shipQty;
    }

    public void setShipQty(Integer shipQty) {
        this.shipQty = shipQty;
    }

    public Integer getQtyPackage() {
        return qtyPackage;
    }

    public void setQtyPackage(Integer qtyPackage) {
        this.qtyPackage = qtyPackage;
    }

    public String getSortLocNo() {
        return sortLocNo;
    }

    public void setSortLocNo(String sortLocNo) {
        this.sortLocNo = sortLocNo;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public Integer getShipment() {
        return shipment;
    }

    public void setShipment(Integer shipment) {
        this.shipment = shipment;
    }

    public String getSortCreateid() {
        return sortCreateid;
    }

    public void setSortCreateid(String sortCreateid) {
        this.sortCreateid = sortCreateid;
    }

    public String getSortStatus() {
        return sortStatus;
    }

    public void setSortStatus(String sortStatus) {
        this.sortStatus = sortStatus;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Date getCancelDate() {
        return cancelDate;
    }

    public void setCancelDate(Date cancelDate) {
        this.cancelDate = cancelDate;
    }

    public Date getLoadDate() {
        return loadDate;
    }

    public void setLoadDate(Date loadDate) {
        this.loadDate = loadDate;
    }

    public String getSortLocNoParent() {
        return sortLocNoParent;
    }

    public void setSortLocNoParent(String sortLocNoParent) {
        this.sortLocNoParent = sortLocNoParent;
    }

    public Integer getStore() {
        return store;
    }

    public void setStore(Integer store) {
        this.store = store;
    }
}
