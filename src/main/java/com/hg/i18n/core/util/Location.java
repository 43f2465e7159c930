package com.hg.i18n.core.util;

import com.hg.i18n.common.util.SdkInfo;

/**
 * Where the player is served from: the location code ("l"), the area, and the service's address.
 */
public class Location {
	private static final Location instance = new Location();

	private String location;
	private String area;

	private Location() {
	}

	public static Location getInstance() {
		return instance;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getLocation() {
		return location;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getArea() {
		return area;
	}

	/** Base URL of the account/pay service: the setting hg_location_service. */
	public String getLocationService() {
		return SdkInfo.getInstance().getLocationService();
	}
}
