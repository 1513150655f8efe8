/*
 * Shows push messages from the inherited mList, one row per entry with its time and its message
 * text minus the type prefix. A row is inflated only when convertView is null, and its two text
 * views are found through the inherited get helper.
 */
package com.android.kakasure.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.kakasure.bean.PushMessageEntity;
import com.android.kakasure.seller.R;
import com.android.kakasure.seller.enums.Enums;

public class PushMsgAdapter extends KksBaseAdapter<PushMessageEntity>{

	LayoutInflater mLayoutInflater;
	
	public PushMsgAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.list_item_push_msg, null);
		}
		TextView time = (TextView) get(convertView, R.id.list_item_push_tv_time);
		TextView content = (TextView) get(convertView, R.id.list_item_push_tv_content);
		time.setText(mList.get(position).getTime());
		// The full text still carries its type prefix here.
		String result = mList.get(position).getBaseMsg().getMsg();
		// strip the message type prefix
		if (mList.get(position).getPushMsgType().equals(Enums.PushMsgType.MSG)) {
			// For MSG entries the first four characters, the length of "000:", are dropped, so
			// "000:hello" shows "hello". Types other than MSG and URL keep their text unchanged.
			result = result.substring("000:".length());
		}else if (mList.get(position).getPushMsgType().equals(Enums.PushMsgType.URL)){
			result = result.substring("001:".length());
		}
		content.setText(result);
		return convertView;
	}

}
