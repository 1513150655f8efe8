/*
 * Base list adapter that holds the row items in mList and lets subclasses find a row's child
 * views, caching them in a SparseArray on the row's tag so findViewById runs once per id per row.
 */
package com.android.kakasure.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class KksBaseAdapter<T> extends BaseAdapter {

	protected List<T> mList = new ArrayList<T>();

	public void setmList(List<T> list) {
		// A null list is replaced by an empty one, so mList is never null after this call.
		mList = list == null ? new ArrayList<T>() : list;
	}

	/**
	 * 查找行内的控件，缓存在行的tag上
	 */
	@SuppressWarnings("unchecked")
	public View get(View view, int id) {
		// The row's tag must hold nothing but this cache, or this cast fails.
		SparseArray<View> views = (SparseArray<View>) view.getTag();
		if (views == null) {
			views = new SparseArray<View>();
			view.setTag(views);
		}
		View child = views.get(id);
		if (child == null) {
			child = view.findViewById(id);
			views.put(id, child);
		}
		return child;
	}
}
