/*
 * Holds the current account, role and server details as static fields, so every caller reads and
 * writes one shared copy. toString formats those same static values through any instance.
 */
package com.taltevel.helper.utils;

public class User {
	/**
	 * appId, channelId, gameId, roleCareer, roleGender and roleFaction have no initializer, so
	 * they stay null until assigned and print as "null" in toString.
	 */
	public static String appId;
	public static String channelId;
	public static String gameId;
	public static String userId = ""; // OK平台用户Id
	public static String channelUserId = ""; // 第三方渠道用户对应的Id
	public static String roleId = "0";
	public static String roleName = "";
	public static int roleLevel = 0;
	public static int roleVip = 0;
	public static String roleUnion = "";
	public static String roleBalance = "0";
	public static String roleProfession = "";// 角色职业 法师 剑士 弓箭手
	public static String roleCareer; // 角色职业转职
	public static String roleGender;// 角色性别
	public static String roleFaction;// 角色阵营
	public static String serverId = "0";
	public static String serverName = "";
	public static long createRoleTime = 0;
	public static String channelVersion = "";

	@Override
	public String toString() {
		return "UserInfo [appId=" + appId + ", channelId=" + channelId
				+ ", userId=" + userId + ", channelUserId=" + channelUserId
				+ ", roleId=" + roleId + ", roleName=" + roleName
				+ ", roleLevel=" + roleLevel + ", roleVip=" + roleVip
				+ ", roleUnion=" + roleUnion + ", roleBalance=" + roleBalance
				+ ", roleProfession=" + roleProfession + ", roleCareer="+ roleCareer + ", roleGender=" + roleGender
				+ ", roleFaction=" + roleFaction
				+ ", serverId=" + serverId + ", serverName=" + serverName
				+ ", createRoleTime=" + createRoleTime + ", channelVersion="
				+ channelVersion + "]";
	}

}
