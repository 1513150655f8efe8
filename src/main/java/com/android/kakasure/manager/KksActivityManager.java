/*
 * Process-wide singleton that keeps a list of live activities; callers add and remove each
 * activity themselves, and getSize reports how many are listed.
 */
package com.android.kakasure.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录应用中存活的界面
 */
public class KksActivityManager {

	private static KksActivityManager mKksActivityManager;
	private List<Activity> activities = new ArrayList<Activity>();

	/**
	 * Synchronized so concurrent first calls create a single instance.
	 */
	public static synchronized KksActivityManager getInstance() {
		if (mKksActivityManager == null) {
			mKksActivityManager = new KksActivityManager();
		}
		return mKksActivityManager;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public int getSize() {
		return activities.size();
	}
}
