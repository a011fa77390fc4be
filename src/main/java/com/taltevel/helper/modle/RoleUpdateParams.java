/*
 * Holds a set of role attributes as a mutable Parcelable bean. Values come from either public
 * constructor or from the setters. writeToParcel flattens them, and CREATOR rebuilds them through
 * the private Parcel constructor, both in one fixed order: two strings, two ints, two strings.
 */
package com.taltevel.helper.modle;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 角色信息更新参数
 */
public class RoleUpdateParams implements Parcelable{

    /**
     * 角色id
     */
    private String roleId = "";
    /**
     * 角色名
     */
    private String roleName = "";
    /**
     * 角色等级
     */
    private int roleLevel = 0;
    /**
     * vip等级
     */
    private int vipLevel = 0;
    /**
     * 角色所属工会
     */
    private String roleUnion = "";
    /**
     * 角色拥有货币的余额
     */
    private String roleBalance = "";

    /**
     * Must read in exactly the order writeToParcel writes; adding a field means changing both
     * methods at the same position.
     */
    private RoleUpdateParams(Parcel in) {
        roleId = in.readString();
        roleName = in.readString();
        roleLevel = in.readInt();
        vipLevel = in.readInt();
        roleUnion = in.readString();
        roleBalance = in.readString();
    }

    /**
     * The Android Parcelable mechanism looks this field up by name, so its name and static
     * modifier must stay.
     */
    public static final Creator<RoleUpdateParams> CREATOR = new Creator<RoleUpdateParams>() {
        @Override
        public RoleUpdateParams createFromParcel(Parcel in) {
            return new RoleUpdateParams(in);
        }

        @Override
        public RoleUpdateParams[] newArray(int size) {
            return new RoleUpdateParams[size];
        }
    };

    /**
     * Takes no roleUnion argument, so that field keeps its empty-string default.
     */
    public RoleUpdateParams(String roleId, String roleName, int roleLevel, int vipLevel, String roleBalance) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.vipLevel = vipLevel;
        this.roleBalance = roleBalance;
    }

    /**
     * Sets all six fields as given, null included, without validation.
     */
    public RoleUpdateParams(String roleId, String roleName, int roleLevel, int vipLevel, String roleUnion, String roleBalance) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.vipLevel = vipLevel;
        this.roleUnion = roleUnion;
        this.roleBalance = roleBalance;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    /**
     * No range check; any int is stored and parceled unchanged.
     */
    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getRoleUnion() {
        return roleUnion;
    }

    public void setRoleUnion(String roleUnion) {
        this.roleUnion = roleUnion;
    }

    public String getRoleBalance() {
        return roleBalance;
    }

    /**
     * The balance stays a String, so no numeric parsing or rounding happens here.
     */
    public void setRoleBalance(String roleBalance) {
        this.roleBalance = roleBalance;
    }

    /**
     * Zero declares that the parceled form holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Mirrors the Parcel constructor's order; a null String is restored as null rather than the
     * empty default.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(roleId);
        dest.writeString(roleName);
        dest.writeInt(roleLevel);
        dest.writeInt(vipLevel);
        dest.writeString(roleUnion);
        dest.writeString(roleBalance);
    }

    /**
     * Shows all six fields; a null value prints as null.
     */
    @Override
    public String toString() {
        return "RoleUpdateParams [roleId=" + roleId + ", roleName=" + roleName
                + ", roleLevel=" + roleLevel + ", vipLevel=" + vipLevel + ", roleUnion=" + roleUnion
                + ", roleBalance=" + roleBalance + "]";
    }

}
