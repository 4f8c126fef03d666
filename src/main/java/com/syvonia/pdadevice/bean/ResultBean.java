/*
 * Bundles what one call may return into a single serializable object: single records, lists of
 * records, and four paging counters. Every field is reached only through a plain getter and setter
 * with no checks and no copying. A caller fills the fields that apply and leaves the rest null or
 * zero.
 */
package com.syvonia.pdadevice.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable with no declared serialVersionUID, so the JVM computes one from the class shape,
 * and adding, removing or retyping a member changes it.
 */
public class ResultBean implements Serializable {

    /**
     * Each list field holds the reference the setter was given, so changes to that list after
     * setting, or to a list returned by a getter, show up in this bean.
     */
    private List<T_role> t_roles;
    private List<Pair> pairs;
    private T_user t_user;
    private List<T_user> users;
    private T_head t_head;
    private List<T_detail> t_details;
    /**
     * t_loc holds a list of T_printloc and t_printloc holds a single one; setting either leaves
     * the other untouched.
     */
    private List<T_printloc> t_loc;
    private T_printloc t_printloc;
    private T_pdaCmxCheckBox t_pdaCmxCheckBox;
    /**
     * pdaCmxCheckBoxs and t_pdaCmxCheckBox work the same way: one list and one single record, set
     * independently.
     */
    private List<T_pdaCmxCheckBox> pdaCmxCheckBoxs;
    private T_pdaCmxAsnPrintLoc t_pdaCmxAsnPrintLoc;
    private List<T_storegj> t_storegj;
    //分页查询的参数
    private int pageNum;
    private int pageSize;
    private int total;
    /**
     * Never-set paging ints read 0, which cannot be told apart from a real zero. pages is not
     * derived from total and pageSize, so whoever fills the bean must compute it, for example
     * total 45 with pageSize 20 gives pages 3.
     */
    private int pages;

    public List<T_role> getT_roles() {
        return t_roles;
    }

    public void setT_roles(List<T_role> t_roles) {
        this.t_roles = t_roles;
    }

    public List<Pair> getPairs() {
        return pairs;
    }

    public void setPairs(List<Pair> pairs) {
        this.pairs = pairs;
    }

    public T_user getT_user() {
        return t_user;
    }

    public void setT_user(T_user t_user) {
        this.t_user = t_user;
    }

    public List<T_user> getUsers() {
        return users;
    }

    public void setUsers(List<T_user> users) {
        this.users = users;
    }

    public T_head getT_head() {
        return t_head;
    }

    public void setT_head(T_head t_head) {
        this.t_head = t_head;
    }

    public List<T_detail> getT_details() {
        return t_details;
    }

    public List<T_printloc> getT_loc() {
        return t_loc;
    }

    public void setT_loc(List<T_printloc> t_loc) {
        this.t_loc = t_loc;
    }

    public T_printloc getT_printloc() {
        return t_printloc;
    }

    public void setT_printloc(T_printloc t_printloc) {
        this.t_printloc = t_printloc;
    }

    /**
     * This setter sits apart from its getter, among the T_printloc accessors, but it is still the
     * only writer of t_details.
     */
    public void setT_details(List<T_detail> t_details) {
        this.t_details = t_details;
    }

    public T_pdaCmxCheckBox getT_pdaCmxCheckBox() {
        return t_pdaCmxCheckBox;
    }

    public void setT_pdaCmxCheckBox(T_pdaCmxCheckBox t_pdaCmxCheckBox) {
        this.t_pdaCmxCheckBox = t_pdaCmxCheckBox;
    }

    public List<T_pdaCmxCheckBox> getPdaCmxCheckBoxs() {
        return pdaCmxCheckBoxs;
    }

    public void setPdaCmxCheckBoxs(List<T_pdaCmxCheckBox> pdaCmxCheckBoxs) {
        this.pdaCmxCheckBoxs = pdaCmxCheckBoxs;
    }

    public T_pdaCmxAsnPrintLoc getT_pdaCmxAsnPrintLoc() {
        return t_pdaCmxAsnPrintLoc;
    }

    public void setT_pdaCmxAsnPrintLoc(T_pdaCmxAsnPrintLoc t_pdaCmxAsnPrintLoc) {
        this.t_pdaCmxAsnPrintLoc = t_pdaCmxAsnPrintLoc;
    }

    public List<T_storegj> getT_storegj() {
        return t_storegj;
    }

    public void setT_storegj(List<T_storegj> t_storegj) {
        this.t_storegj = t_storegj;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }
}
