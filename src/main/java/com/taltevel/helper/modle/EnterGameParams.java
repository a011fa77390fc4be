/*
 * Holds identifiers and attributes of a user, a server and a role as a mutable bean that Android
 * can flatten into a Parcel and rebuild. Values arrive through one of two public constructors or
 * the setters and leave through the getters. writeToParcel flattens the object, and CREATOR
 * rebuilds it through the private Parcel constructor. Those two methods must handle the fourteen
 * fields in the same order with the same types, because a Parcel stores bare values with no field
 * names.
 */
package com.taltevel.helper.modle;

import android.os.Parcel;
import android.os.Parcelable;

public class EnterGameParams implements Parcelable {

    /**
     * String fields start as empty strings and numbers at zero; these defaults survive only for
     * fields a constructor does not set, since both constructors store their arguments as given,
     * null included.
     */
    private String userId = "";
    private String channelUserId = "";
    private String serverId = "";
    private String serverName = "";
    private String roleId = "";
    private String roleName = "";
    /**
     * Stored and parceled as a plain int with no range check, so zero or negative levels pass
     * through unchanged.
     */
    private int roleLevel = 0;
    /**
     * Kept as a long and written with writeLong; nothing here converts or checks its unit, so the
     * caller's value is carried exactly.
     */
    private long createRoleTime = 0;
    private int vipLevel = 0;
    private String roleUnion = "";
    private String roleBalance = "";
    private String roleCareer = "";
    private String roleGender = "";
    private String roleFaction = "";

    /**
     * Reads in the exact order writeToParcel writes: six strings, then an int, a long and an int,
     * then five strings. Adding or moving a field on one side only would misalign every later
     * read.
     */
    private EnterGameParams(Parcel in) {
        userId = in.readString();
        channelUserId = in.readString();
        serverId = in.readString();
        serverName = in.readString();
        roleId = in.readString();
        roleName = in.readString();
        roleLevel = in.readInt();
        createRoleTime = in.readLong();
        vipLevel = in.readInt();
        roleUnion = in.readString();
        roleBalance = in.readString();
        roleCareer = in.readString();
        roleGender = in.readString();
        roleFaction = in.readString();
    }

    /**
     * Parcelable convention requires this public static CREATOR field, and the Android runtime
     * finds it by name when rebuilding objects, so its name and type must stay.
     */
    public static final Creator<EnterGameParams> CREATOR = new Creator<EnterGameParams>() {
        @Override
        public EnterGameParams createFromParcel(Parcel in) {
            return new EnterGameParams(in);
        }

        @Override
        public EnterGameParams[] newArray(int size) {
            // Returns a new array of the requested size whose slots are all null; size 3 gives
            // three null entries.
            return new EnterGameParams[size];
        }
    };

    /**
     * Sets only the first nine fields; roleUnion, roleBalance, roleCareer, roleGender and
     * roleFaction keep their empty-string defaults and parcel as empty strings.
     */
    public EnterGameParams(String userId, String channelUserId, String serverId, String serverName, String roleId, String roleName, int roleLevel, long createRoleTime, int vipLevel) {
        this.userId = userId;
        this.channelUserId = channelUserId;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.createRoleTime = createRoleTime;
        this.vipLevel = vipLevel;
    }

    /**
     * Sets all fourteen fields directly from its arguments, with no validation or null
     * replacement.
     */
    public EnterGameParams(String userId, String channelUserId, String serverId, String serverName, String roleId,
                            String roleName, int roleLevel, long createRoleTime, int vipLevel, String roleUnion,
                            String roleBalance, String roleCareer, String roleGender, String roleFaction) {
        this.userId = userId;
        this.channelUserId = channelUserId;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.createRoleTime = createRoleTime;
        this.vipLevel = vipLevel;
        this.roleUnion = roleUnion;
        this.roleBalance = roleBalance;
        this.roleCareer = roleCareer;
        this.roleGender = roleGender;
        this.roleFaction = roleFaction;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getChannelUserId() {
        return channelUserId;
    }

    public void setChannelUserId(String channelUserId) {
        this.channelUserId = channelUserId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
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

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public long getCreateRoleTime() {
        return createRoleTime;
    }

    /**
     * Overwrites the stored long as given; no unit conversion happens in this class.
     */
    public void setCreateRoleTime(long createRoleTime) {
        this.createRoleTime = createRoleTime;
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

    /**
     * The balance is a String here, so this class does no numeric parsing or rounding of it.
     */
    public String getRoleBalance() {
        return roleBalance;
    }

    public void setRoleBalance(String roleBalance) {
        this.roleBalance = roleBalance;
    }

    public String getRoleCareer() {
        return roleCareer;
    }

    public void setRoleCareer(String roleCareer) {
        this.roleCareer = roleCareer;
    }

    public String getRoleGender() {
        return roleGender;
    }

    public void setRoleGender(String roleGender) {
        this.roleGender = roleGender;
    }

    public String getRoleFaction() {
        return roleFaction;
    }

    public void setRoleFaction(String roleFaction) {
        this.roleFaction = roleFaction;
    }

    /**
     * Zero declares that the flattened form contains no file descriptors or other special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must mirror the Parcel constructor. A null String field is written as null and read
     * back as null, not as the empty-string default.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(channelUserId);
        dest.writeString(serverId);
        dest.writeString(serverName);
        dest.writeString(roleId);
        dest.writeString(roleName);
        dest.writeInt(roleLevel);
        dest.writeLong(createRoleTime);
        dest.writeInt(vipLevel);
        dest.writeString(roleUnion);
        dest.writeString(roleBalance);
        dest.writeString(roleCareer);
        dest.writeString(roleGender);
        dest.writeString(roleFaction);
    }

    /**
     * Includes all fourteen fields in declaration order; a null String prints as the word null.
     */
    @Override
    public String toString() {
        return "EnterGameParams [userId=" + userId + ", channelUserId=" + channelUserId
                + ", serverId=" + serverId + ", serverName=" + serverName + ", roleId=" + roleId
                + ", roleName=" + roleName + ", roleLevel=" + roleLevel + ", createRoleTime="
                + createRoleTime + ", vipLevel=" + vipLevel + ", roleUnion=" + roleUnion
                + ", roleBalance=" + roleBalance + ", roleCareer=" + roleCareer + ", roleGender="
                + roleGender + ", roleFaction=" + roleFaction + "]";
    }
}
