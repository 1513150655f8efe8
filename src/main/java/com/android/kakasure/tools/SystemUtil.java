/*
 * Reads the app's own version name from the package manager.
 */
package com.android.kakasure.tools;

import android.content.Context;
import android.content.pm.PackageManager;

public class SystemUtil {

	/**
	 * 获取版本名称
	 */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// A failed lookup yields an empty string instead of an exception.
			return "";
		}
	}
}
