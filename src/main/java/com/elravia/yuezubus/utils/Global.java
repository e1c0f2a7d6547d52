/*
 * Each getter reads one string key from its own private SharedPreferences file through read, and
 * returns a fixed default when the key is missing. S_orderNumber lives only in static memory, not
 * in preferences, so it is lost when the process ends.
 */
package com.elravia.yuezubus.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.elravia.yuezubus.data.User;

/**
 * Reads what the activities saved in SharedPreferences, and holds the order being paid.
 */
public class Global {
	public static String S_orderNumber;

	public static String getToken(Context context) {
		return read(context, "token", "token", "");
	}

	public static String getLoginFlag(Context context) {
		// The flag is text, not a boolean, and is "false" when unset, so test it with
		// "true".equals(...).
		return read(context, "isLogin", "isLogin", "false");
	}

	public static String getDefaultPhone(Context context) {
		return read(context, "phone", "phoneNumber", "");
	}

	public static String getHisCity(Context context) {
		return read(context, "city", "city", "");
	}

	// null when no user was saved
	public static User getUser(Context context) {
		// The null default signals that no phone was saved, and psd is read only after a phone is
		// found.
		String phone = read(context, "userInfo", "user", null);
		if (phone == null) {
			return null;
		}
		return new User(phone, read(context, "userInfo", "psd", ""));
	}

	private static String read(Context context, String name, String key, String def) {
		SharedPreferences sp = context.getSharedPreferences(name, Activity.MODE_PRIVATE);
		return sp.getString(key, def);
	}
}
