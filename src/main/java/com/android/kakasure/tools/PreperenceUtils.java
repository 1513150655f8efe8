/*
 * Caches a single SharedPreferences for the USERINFO file in private mode. It is created on the
 * first getInstance call and reused afterwards.
 */
package com.android.kakasure.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class PreperenceUtils {

	private static SharedPreferences sp = null;

	public static SharedPreferences getInstance(Context mCon) {
		if (sp == null) {
			sp = mCon.getSharedPreferences(Contant.USERINFO,
					mCon.MODE_PRIVATE);
		}
		return sp;
	}
}
