package com.hg.i18n.core.pay.entity;

import org.json.JSONObject;

/**
 * A pay channel from getPayChannels. pay_type 1 is a channel inside the SDK (GOOGLE PLAY, UPAY,
 * BLUEPAY), any other a web page at url. status 1 is open.
 */
public class PayChannelEntity {
	private String name;
	private int payType;
	private int status;
	private String url;

	public static PayChannelEntity jsonToEntity(JSONObject json) {
		PayChannelEntity entity = new PayChannelEntity();
		entity.name = json.optString("name");
		entity.payType = json.optInt("pay_type");
		entity.status = json.optInt("status");
		entity.url = json.optString("url");
		return entity;
	}

	public String getName() {
		return name;
	}

	public int getPayType() {
		return payType;
	}

	public int getStatus() {
		return status;
	}

	public String getUrl() {
		return url;
	}
}
