/*
 * Holds one friend's name, id, avatar URL and selection flag, and converts the friend to and from
 * JSON and Parcel form. json2Friend reads the keys name, id and pic_url, while friend2JsonString
 * writes only id and name. writeToParcel and the private Parcel constructor must keep the same
 * field order.
 */
package com.hg.i18n.core.graph.facebook.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class FriendEntity implements Parcelable{

	/**
	 * 用户昵称
	 */
	private String name;
	
	/**
	 * 用户id
	 */
	private String id;
	/**
	 * 用户头像url
	 */
	private String iconUrl;
	
	/**
	 * 选择标识
	 */
	private boolean isCheck = false;
	
	public FriendEntity(){
		
	}
	
	private FriendEntity(Parcel in)
	{
		name = in.readString();
		id = in.readString();
		iconUrl = in.readString();
		// Byte 0 means unchecked and any other value means checked, matching the 1 or 0 that
		// writeToParcel writes.
		isCheck = in.readByte()==0 ? false : true;
	}
	
	public FriendEntity(String icon, String name,String id) {
		super();
		this.iconUrl = icon;
		this.name = name;
		this.id = id;
		this.isCheck = false;
	}
	
	/**
	 * 根据json转换成friend对象
	 * @param json
	 * @return FriendEntity
	 */
	public static FriendEntity json2Friend(JSONObject json){
		FriendEntity f = new FriendEntity();
		// optString yields an empty string for a missing key, so absent fields never become null
		// here.
		f.setName(json.optString("name"));
		f.setId(json.optString("id"));
		f.setIconUrl(json.optString("pic_url"));
		f.setIsCheck(false);
		return f;
	}
	
	/**
	 * 根据FriendEntity生成json字符串
	 * @param friend
	 * @return String
	 */
	public static String friend2JsonString(FriendEntity friend){
		StringBuffer s = new StringBuffer("{");
		// quote escapes each value, and String.valueOf turns a null field into the text null; for
		// example, id 7 and name x give {"id":"7","name":"x"}.
		s.append("\"id\":").append(JSONObject.quote(String.valueOf(friend.getId()))).append(",");
		s.append("\"name\":").append(JSONObject.quote(String.valueOf(friend.getName()))).append("}");
		return s.toString();
	}
	
	
	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String icon) {
		this.iconUrl = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(id);
		dest.writeString(iconUrl);
		dest.writeByte((byte)(isCheck ? 1 : 0));
	}
	
	/**
	 * Required by Parcelable; createFromParcel delegates to the private constructor, which reads
	 * the fields in write order.
	 */
	public static final Parcelable.Creator<FriendEntity> CREATOR = new Creator<FriendEntity>() {
		
		@Override
		public FriendEntity[] newArray(int size) {
			return new FriendEntity[size];
		}
		
		@Override
		public FriendEntity createFromParcel(Parcel source) {
			return new FriendEntity(source);
		}
	};
}
