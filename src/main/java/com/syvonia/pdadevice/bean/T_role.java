/*
 * Role record with a numeric id and a display name, read through getters only.
 */
package com.syvonia.pdadevice.bean;

/**
 * 角色（仓库）
 */
public class T_role {
    private int roleId;
    private String roleName;

    public int getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }
}
