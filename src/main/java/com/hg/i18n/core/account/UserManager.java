/*
 * Keeps the current `UserInfo` in a static field and saves its fields to a private
 * `SharedPreferences` file. Reading rebuilds a Bundle with defaults for missing values, and two
 * clear methods remove either the password or everything. Writes go through `apply`, so they
 * finish asynchronously.
 */
package com.hg.i18n.core.account;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.hg.i18n.core.util.Time;

public class UserManager {
	private static UserManager instance = new UserManager();
	/**
	 * Set only by `storeUserInfo`; nothing shown here clears it, not even `clearUserInfo`.
	 */
	private static UserInfo userInfo;//store global game user info
	private static final String USER_INFO_FILE = "high_game_user_info";

	private UserManager(){

	}

	public static UserManager getInstance(){
		return instance;
	}

	/**
	 * When `getPassword` is null, the previously stored password is kept. `last_login` parses
	 * `Time.unixTime()` with `Long.valueOf`, so a non-numeric value throws before `apply` runs.
	 */
	public void storeUserInfo(Context context, UserInfo info){
		userInfo = info;
		SharedPreferences sharedPreferences = context.getSharedPreferences(USER_INFO_FILE, Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putString("user_name", userInfo.getUserName());
		String password = userInfo.getPassword();
		//if password is null, no update of the password
		if(password != null){
			edit.putString("password", userInfo.getPassword());
		}
		edit.putInt("flag", userInfo.getFlag());
		edit.putInt("status", userInfo.getStatus());
		edit.putInt("type", userInfo.getType());
		edit.putLong("last_login", Long.valueOf(Time.unixTime()));
		edit.apply();
	}
	
	public Bundle getStoredUserInfo(Context context){
		SharedPreferences sharedPreference = context.getSharedPreferences(USER_INFO_FILE, Activity.MODE_PRIVATE);
		
		String userName = sharedPreference.getString("user_name", null);
		// A missing `user_name` means nothing was stored, and the caller gets null rather than a
		// Bundle of defaults.
		if(userName == null){
			return null;
		}

		Bundle b = new Bundle();
		b.putString("user_name", userName);
		b.putString("password", sharedPreference.getString("password", null));
		// Missing fields fall back to status 17, flag 0 and type 1; the password may come back
		// null.
		b.putInt("status", sharedPreference.getInt("status", 17));
		b.putInt("flag", sharedPreference.getInt("flag", 0));
		b.putInt("type", sharedPreference.getInt("type", 1));

		return b;
	}
	
	public void clearPassword(Activity activity){
		SharedPreferences sharedPreference = activity.getSharedPreferences(USER_INFO_FILE, Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPreference.edit();
		edit.remove("password");
		edit.apply();
	}

	/**
	 * Removes every key in the file, including `last_login`, but leaves the cached `userInfo` in
	 * memory.
	 */
	public void clearUserInfo(Activity activity){
		SharedPreferences sharedPreference = activity.getSharedPreferences(USER_INFO_FILE, Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPreference.edit();
		edit.clear();
		edit.apply();
	}
	
	public UserInfo getUserInfo(){
		return userInfo;
	}
}
