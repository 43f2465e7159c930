package com.hg.i18n.core.account;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A logged-in account. flag: 0 name and password, 1 open (Facebook, Google), 2 guest. type 2 is
 * a guest account on the service. status 16 marks a completed login.
 */
public class UserInfo {
	private String userName;
	private String password;
	private int status;
	private int flag;
	private int type;
	private String uid;
	private String accessToken;

	/** What the game gets after a login: user_id, user_name and authorize_code. */
	public static JSONObject makeLoginResponse(String userId, String userName, String authorizeCode) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("user_id", userId);
		json.put("user_name", userName);
		json.put("authorize_code", authorizeCode);
		return json;
	}

	/** Reads back what makeLoginResponse wrote. */
	public static UserInfo jsonToUserInfo(JSONObject json) {
		UserInfo info = new UserInfo();
		info.setUid(json.optString("user_id"));
		info.setUserName(json.optString("user_name"));
		info.setAccessToken(json.optString("authorize_code"));
		return info;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
}
