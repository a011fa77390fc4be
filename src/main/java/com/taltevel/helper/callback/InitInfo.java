/*
 * Carries a game's startup options: a music flag, whether logout and exit screens, a user centre
 * and a BBS are enabled, and a game id. These can be passed in a Parcel or sent as JSON. Each
 * constructor sets only the music flag or one pair of options, and copies User.gameId at that
 * moment, so User.gameId must already hold the right value before construction. In the parcel,
 * booleans travel as the ints 1 and 0, and toJSONString adds the static versionCode.
 */
package com.taltevel.helper.callback;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.User;

import org.json.JSONObject;

/**
 * 初始化信息类（游戏可定制）
 * 
 * @see Logger
 */
public class InitInfo implements Parcelable {
	/**
	 * The static versionCode is never parcelled; it appears only in the JSON.
	 */
	public final static int versionCode = 302040;
	private boolean isMusic = true;
	//是否开启注销画面
	private boolean hasLogoutUI = false;
	//是否开启退出画面
	private boolean hasExitUI = false;
	//是否有用户中心
	private boolean hasUserCenter = false;
	//是否有BBS
	private boolean hasBBS = false;
	//游戏ID
	private String gameId = "";

	
	/**
	 * Only this constructor sets the music flag; the other flags stay false.
	 */
	public InitInfo(boolean isMusic) {
		super();
		this.isMusic = isMusic;
		this.gameId = User.gameId;
	}

	/**
	 * 设置是否开启注销界面和退出界面 
	 * @param hasLogoutUI
	 * @param hasExitUI
	 */
	public InitInfo(boolean hasLogoutUI, boolean hasExitUI) {
		// gameId is read from User.gameId now, so a later change to User.gameId does not reach
		// this object; call setGameId to change it.
		super();
		this.hasLogoutUI = hasLogoutUI;
		this.hasExitUI = hasExitUI;
		this.gameId = User.gameId;
	}

	/**
	 * 设置是否开启用户中心和论坛 
	 * @param hasUserCenter
	 * @param hasBBS
	 */
	public InitInfo(int hasUserCenter, int hasBBS) {
		// Only exactly 1 turns a feature on; for example, (1, 2) gives hasUserCenter true and
		// hasBBS false, and 0 or -1 also leave a feature off.
		super();
		if (hasUserCenter == 1) {
			this.hasUserCenter = true;
		}
		if (hasBBS == 1 ) {
			this.hasBBS = true;
		}
		this.gameId = User.gameId;
	}
	
	/**
	 * There is no setter, so the value stays true unless the boolean-music constructor set it.
	 */
	public boolean isMusic() {
		return isMusic;
	}

	public boolean isHasLogoutUI() {
		return hasLogoutUI;
	}

	public void setHasLogoutUI(boolean hasLogoutUI) {
		this.hasLogoutUI = hasLogoutUI;
	}

	public boolean isHasExitUI() {
		return hasExitUI;
	}

	public void setHasExitUI(boolean hasExitUI) {
		this.hasExitUI = hasExitUI;
	}
	
	public boolean isHasUserCenter() {
		return hasUserCenter;
	}

	public void setHasUserCenter(boolean hasUserCenter) {
		this.hasUserCenter = hasUserCenter;
	}

	public boolean isHasBBS() {
		return hasBBS;
	}

	public void setHasBBS(boolean hasBBS) {
		this.hasBBS = hasBBS;
	}
	
	/**
	 * A null or empty id is ignored and the previous value kept; for example, setGameId("") after
	 * gameId "abc" leaves "abc".
	 */
	public void setGameId(String gameId){
		if (!TextUtils.isEmpty(gameId)) {
			this.gameId = gameId;
		}
	}

	/**
	 * Fields are read in the same order writeToParcel writes them, and any int other than 1
	 * becomes false.
	 */
	private InitInfo(Parcel in) {
		isMusic  = in.readInt() == 1;
		hasLogoutUI = in.readInt() == 1;
		hasExitUI = in.readInt() == 1;
		hasUserCenter = in.readInt() == 1;
		hasBBS = in.readInt() == 1;
		gameId = in.readString();
	}
	
	public static final Parcelable.Creator<InitInfo> CREATOR = new Creator<InitInfo>() {  
        @Override  
        public InitInfo[] newArray(int size) {  
            return new InitInfo[size];  
        }  
  
        @Override  
        public InitInfo createFromParcel(Parcel source) {  
            return new InitInfo(source);  
        }  
    };

    @Override  
    public int describeContents() {  
        return 0;  
    }  
  
    @Override  
    public void writeToParcel(Parcel dest, int flags) {  
    	// Each boolean is written as 1 or 0 so that the reader's check for 1 restores it.
    	dest.writeInt(isMusic ? 1 : 0);
    	dest.writeInt(hasLogoutUI ? 1 : 0);
        dest.writeInt(hasExitUI ? 1 : 0);
        dest.writeInt(hasUserCenter ? 1 : 0);
        dest.writeInt(hasBBS ? 1 : 0);
        dest.writeString(gameId);
    }


	public String toJSONString() {
		/***
		 * JSON格式为{"versionCode":302040,"isMusic":true,"hasLogoutUI":false,"hasExitUI":false,"hasUserCenter":false,"hasBBS":false,"gameId":"xxx"}
		 */
		JSONObject jObject = new JSONObject();
        // Any exception is caught; the keys added before it stay in the returned text.
        try {
			jObject.put("versionCode", versionCode);
			jObject.put("isMusic", isMusic);
			jObject.put("hasLogoutUI", hasLogoutUI);
			jObject.put("hasExitUI", hasExitUI);
			jObject.put("hasUserCenter", hasUserCenter);
	        jObject.put("hasBBS", hasBBS);
	        jObject.put("gameId", gameId);
		} catch (Exception e) {
			e.printStackTrace();
		}
        String result = jObject.toString();
        // The whole JSON string is logged.
        Logger.d("Init : " + result); 
		return result; 
	} 
	
	@Override
	public String toString() {
		return "InitInfo [isMusic=" + isMusic + ", hasLogoutUI=" + hasLogoutUI + ", hasExitUI=" + hasExitUI + ", hasUserCenter=" + hasUserCenter + ", hasBBS=" + hasBBS +  ", gameId=" + gameId + "]";
	}
}
