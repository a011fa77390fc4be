/*
 * Builds one analytics event record from an event id, a JSON value, a time, a status and a
 * message, together with a fixed SDK version. toString turns these into JSON, passes the text to
 * SecurityUtil.Encrypt and returns the result on one line, or null if any step throws. The
 * constructor also creates a logId, which is exposed through its getter but not written into the
 * JSON.
 */
package com.taltevel.helper.collect;

import com.taltevel.helper.utils.Helper;

import org.json.JSONObject;

public class LKEvent {	
	private String SDKVersion = "1.3.3";
	private String eventId;
	private JSONObject eventValue;
	private String eventTime;
	/**
	 * status defaults to "1" and message to empty, so an event that never sets them still sends
	 * both keys.
	 */
	private String status = "1";
	private String message = "";
	private String logId = "";

	/**
	 * Concatenates the millisecond time and a random int in 1000 to 9999 as text, then hashes it;
	 * for example, 123456789 and 4821 give the MD5 of "1234567894821".
	 */
	public LKEvent(){
		// MD5(当前时间戳,+4位随机数)
		logId = Helper.MD5.getMD5(System.currentTimeMillis() + String.valueOf((int) (Math.random() * 9000.0D + 1000.0D)));
	}

	public String getLogId() {
		return logId;
	}
	
	public String getEventId() {
		return eventId;
	}
	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public JSONObject getEventValue() {
		return eventValue;
	}
	public void setEventValue(JSONObject eventValue) {
		this.eventValue = eventValue;
	}
	
	public String getEventTime() {
		return eventTime;
	}
	public void setEventTime(String eventTime) {
		this.eventTime = eventTime;
	}
	
	public String getSDKVersion() {
		return this.SDKVersion;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return this.message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		String enResult = null;
		try {
			json.put("SDKVersion", SDKVersion);
			json.put("eventId", eventId);
			// org.json drops a key whose value is null, so an unset eventId, eventValue or
			// eventTime is absent from the JSON.
			json.put("eventValue", eventValue);
			json.put("eventTime", eventTime);
			json.put("status", status);
			json.put("message", message);
			enResult = SecurityUtil.Encrypt(json.toString(), "YOUR_ENCRYPT_KEY");
			// Removes any newline characters from the encrypted text so that the result is a
			// single line.
			enResult = enResult.replace("\n", "");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return enResult;
	}
}
