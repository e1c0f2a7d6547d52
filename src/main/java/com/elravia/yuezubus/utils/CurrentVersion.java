package com.elravia.yuezubus.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class CurrentVersion {
	/**
	 * The manifest's versionName, or "" when the package cannot be read.
	 */
	public static String getVerName(Context context) {
		try {
			// Flag 0 asks for no extra package details. versionName can still be null when the
			// manifest sets none.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
