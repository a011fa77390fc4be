/*
 * Holds the result of a user login: a user-centre id, a channel id, a token, a nickname, an avatar
 * and a login-type string. It carries these across Android Parcel boundaries and turns them into
 * JSON. Every field starts as an empty string, and the type starts as the unknown value, so a
 * constructor that sets only some fields leaves the rest non-null until the setters fill them.
 * writeToParcel and the private Parcel constructor must handle the six strings in the same order,
 * because a Parcel stores no field names.
 */
package com.taltevel.helper.callback;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltevel.helper.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 授权信息类，包含用户登录信息
 * 
 * @see Logger
 */
public class AuthInfo implements Parcelable {
	//用户类型
	public interface UserType {
		/**
		 * The literal strings stored in userType, which go into both the parcel and the JSON; for
		 * example, setUserType(UserType.TYPE_WX) stores "weixin".
		 */
		String TYPE_UNKOWN = "unkown";
		String TYPE_VISTOR = "vistor";
		String TYPE_TALDATEC = "taldatec";
		String TYPE_PLAYFUN = "playfun";
		String TYPE_WX = "weixin";
		String TYPE_FACEBOOK = "facebook";
		String TYPE_GOOGLE = "google";
		String TYPE_QQ = "qq";
		String TYPE_KAKAO = "kakao";
	}
	
	//用户中心 uid
	private String userId = "";
	//渠道 uid
	private String channelUserId = "";
	private String token = "";
	private String nickname = "";
	private String avatar = "";
	private String userType = UserType.TYPE_UNKOWN; 
	
	/**
	 * userId, nickname and avatar stay empty strings, and userType stays unknown, until their
	 * setters are called.
	 */
	public AuthInfo(String channelUserId, String token) {
		super();
		this.channelUserId = channelUserId;
		this.token = token;
	}
	
	public AuthInfo(String userId, String channelUserId, String token) {
		super();
		this.userId = userId;
		this.channelUserId = channelUserId;
		this.token = token;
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


	public String getToken() {
		return token;
	}


	public void setToken(String token) {
		this.token = token;
	}


	public String getNickname() {
		return nickname;
	}


	public void setNickname(String nickname) {
		this.nickname = nickname;
	}


	public String getAvatar() {
		return avatar;
	}


	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}


	public String getUserType() {
		return userType;
	}


	public void setUserType(String userType) {
		this.userType = userType;
	}



	/**
	 * Reads the strings in exactly the order writeToParcel writes them; reordering either side
	 * shifts values into the wrong fields, for example the token would land in nickname.
	 */
	private AuthInfo(Parcel in) {
		userId = in.readString();
		channelUserId  = in.readString();
		token = in.readString();
		nickname = in.readString();
		avatar = in.readString();
		userType = in.readString();
	}
	
	/**
	 * The Parcel machinery uses this creator to rebuild instances, both single ones and arrays.
	 */
	public static final Parcelable.Creator<AuthInfo> CREATOR = new Creator<AuthInfo>() {  
        @Override  
        public AuthInfo[] newArray(int size) {  
            return new AuthInfo[size];  
        }  
  
        @Override  
        public AuthInfo createFromParcel(Parcel source) {  
            return new AuthInfo(source);  
        }  
    };

    @Override  
    public int describeContents() {  
        // Returns 0 because only strings are written and no file descriptors.
        return 0;  
    }  
  
    @Override  
    public void writeToParcel(Parcel dest, int flags) {  
    	dest.writeString(userId);
        dest.writeString(channelUserId);
        dest.writeString(token);
        dest.writeString(nickname);
        dest.writeString(avatar);
        dest.writeString(userType);
    }


	public String toJSONString() {
		/***
		 * JSON格式为{"userId":"123","channelUserId":"456","token":"xxx","nickname":"xxx","avatar":"xxx","userType":"xxx"}
		 */
		JSONObject jsonObject  = new JSONObject();  
        // If a put throws, the object keeps the keys added before the failure, and the method
        // still returns its text.
        try { 
        	jsonObject.put("userId", userId);
        	jsonObject.put("channelUserId", channelUserId);
        	jsonObject.put("token", token);
        	jsonObject.put("nickname", nickname);
        	jsonObject.put("avatar", avatar);
        	jsonObject.put("userType", userType); 
        } catch (JSONException e) {  
        	e.printStackTrace();  
        }  
        String result = jsonObject.toString();
        // The log line carries only the two ids and the type; the token, nickname and avatar are
        // left out.
        Logger.d("AuthInfo : userId=" + userId + ", channelUserId=" + channelUserId + ", userType=" + userType); 
		return result;
	} 
	
	@Override
	public String toString() {
		// Unlike the log line in toJSONString, this includes every field, the token among them.
		return "AuthInfo [userId=" + userId + ", channelUserId=" + channelUserId + ", token=" + token
				+ ", nickname=" + nickname + ", avatar=" + avatar + ", userType=" + userType + "]";
	}
}
