/*
 * Carries one detail row keyed by asn and item, with text fields and four Integer counts plus a
 * shipment number, all through plain getters and setters that neither validate nor derive
 * anything.
 */
package com.syvonia.pdadevice.bean;

public class T_detail {
    private String asn;
    private String item;
    private String itemDescSecondary;
    private String lColor;
    private String lSize;
    /**
     * The counts are boxed Integers, so an unset count is null rather than 0, and unboxing it into
     * an int throws NullPointerException.
     */
    private Integer qtyExpected;//应收数量
    private Integer qtyReceived;//实收数量
    /**
     * qtyDiff is not derived from qtyExpected and qtyReceived here. With expected 10 and received
     * 8 it still holds whatever value was last set.
     */
    private Integer qtyDiff;
    private Integer qtyTiepai;
    private Integer shipment;//预见号
    private String loadDate;
    /**
     * The field is a plain String, and the setter accepts any value, not only the two letters
     * noted beside it.
     */
    private String processedFlag;//上报上游后返回的，Y/N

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

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getItemDescSecondary() {
        return itemDescSecondary;
    }

    public void setItemDescSecondary(String itemDescSecondary) {
        this.itemDescSecondary = itemDescSecondary;
    }

    /**
     * The accessor keeps the field's lower-case first letter, so JavaBeans introspection names
     * this property lColor, matching the field. The same holds for lSize.
     */
    public String getlColor() {
        return lColor;
    }

    public void setlColor(String lColor) {
        this.lColor = lColor;
    }

    public String getlSize() {
        return lSize;
    }

    public void setlSize(String lSize) {
        this.lSize = lSize;
    }

    public Integer getQtyExpected() {
        return qtyExpected;
    }

    public void setQtyExpected(Integer qtyExpected) {
        this.qtyExpected = qtyExpected;
    }

    public Integer getQtyReceived() {
        return qtyReceived;
    }

    public void setQtyReceived(Integer qtyReceived) {
        this.qtyReceived = qtyReceived;
    }

    public Integer getQtyDiff() {
        return qtyDiff;
    }

    public void setQtyDiff(Integer qtyDiff) {
        this.qtyDiff = qtyDiff;
    }

    public Integer getQtyTiepai() {
        return qtyTiepai;
    }

    public void setQtyTiepai(Integer qtyTiepai) {
        this.qtyTiepai = qtyTiepai;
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

}
