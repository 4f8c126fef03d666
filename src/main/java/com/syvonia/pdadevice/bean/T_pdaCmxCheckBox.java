/*
 * One sort-label box check row, read through getters only; FhzxAdapter shows asn, sortLocNo,
 * checkStatus and boxLabel as text. The counts are primitive ints, so absent values read as 0,
 * while absent string fields read as null.
 */
package com.syvonia.pdadevice.bean;

/**
 * 分拣标签复核装箱记录；统计时 qtyUncheck 为应复核数量、qtyCheck 为已复核数量、
 * fromLoc 为标签总数、toLoc 为已复核标签数、boxLabel 为合计箱数
 */
public class T_pdaCmxCheckBox {
    private String sortLocNo;
    private String asn;
    private int fromLoc;//发货仓
    private int toLoc;//收货门店
    private String checkStatus;
    private String boxLabel;
    private int qtyCheck;
    private int qtyUncheck;

    public String getSortLocNo() {
        return sortLocNo;
    }

    public String getAsn() {
        return asn;
    }

    public int getFromLoc() {
        return fromLoc;
    }

    public int getToLoc() {
        return toLoc;
    }

    public String getCheckStatus() {
        return checkStatus;
    }

    public String getBoxLabel() {
        return boxLabel;
    }

    public int getQtyCheck() {
        return qtyCheck;
    }

    public int getQtyUncheck() {
        return qtyUncheck;
    }
}
