package com.hg.i18n.core.graph.facebook.entity;

import org.json.JSONObject;

/**
 * A gift tier of the invite screen: it can be sent once num invites are counted.
 */
public class GiftEntity {
	private String id;
	private String name;
	private int num;
	private String desc;
	private boolean isSend;

	/** Reads {id, name, num, desc, is_send}. */
	public static GiftEntity json2Gift(JSONObject json) {
		GiftEntity gift = new GiftEntity();
		gift.id = json.optString("id");
		gift.name = json.optString("name");
		gift.num = json.optInt("num");
		gift.desc = json.optString("desc");
		gift.isSend = json.optBoolean("is_send");
		return gift;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getNum() {
		return num;
	}

	public String getDesc() {
		return desc;
	}

	public boolean isSend() {
		return isSend;
	}

	public void setIsSend(boolean isSend) {
		this.isSend = isSend;
	}
}
