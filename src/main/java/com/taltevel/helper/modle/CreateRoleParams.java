package com.taltevel.helper.modle;

/**
 * 创建角色参数
 */
public class CreateRoleParams {

    private String userId = "";
    private String channelUserId = "";
    private String serverId = "";
    private String serverName = "";
    private String roleId = "";
    private String roleName = "";
    private long createRoleTime = 0;
    private String roleCareer = "";

    public CreateRoleParams(String userId, String channelUserId, String serverId, String serverName, String roleId, String roleName, long createRoleTime, String roleCareer) {
        this.userId = userId;
        this.channelUserId = channelUserId;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.createRoleTime = createRoleTime;
        this.roleCareer = roleCareer;
    }

    public String getUserId() {
        return userId;
    }

    public String getChannelUserId() {
        return channelUserId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public long getCreateRoleTime() {
        return createRoleTime;
    }

    public String getRoleCareer() {
        return roleCareer;
    }

    @Override
    public String toString() {
        return "CreateRoleParams [userId=" + userId + ", channelUserId=" + channelUserId
                + ", serverId=" + serverId + ", serverName=" + serverName + ", roleId=" + roleId
                + ", roleName=" + roleName + ", createRoleTime=" + createRoleTime
                + ", roleCareer=" + roleCareer + "]";
    }
}
