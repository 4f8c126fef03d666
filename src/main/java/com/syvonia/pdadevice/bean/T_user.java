/*
 * User account read through getters only; being Serializable lets a whole user travel in an Intent
 * extra or a Bundle. isAdmin and isFlag are "Y"/"N" strings, and YgxxAdapter treats any isFlag
 * value other than "Y" as off duty.
 */
package com.syvonia.pdadevice.bean;

import java.io.Serializable;

/**
 * 用户
 */
public class T_user implements Serializable {
    private String userId;
    private String passwd;
    private String userCnName;
    private String isAdmin;//是否超级管理员，Y/N
    private String isFlag;//是否在职，Y/N
    private String roleId;
    private String roleName;

    public String getUserId() {
        return userId;
    }

    public String getPasswd() {
        return passwd;
    }

    public String getUserCnName() {
        return userCnName;
    }

    public String getIsAdmin() {
        return isAdmin;
    }

    public String getIsFlag() {
        return isFlag;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }
}
