/*
 * Lists verification records in yanma_re_adapter rows, showing each record's code, creation time,
 * total count and successful count. The public datas list is read on every getCount and getView
 * call, so changes to it show once the list redraws. Rows are recycled through a ViewHolder stored
 * as the view tag.
 */
package com.android.kakasure.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.kakasure.bean.YanMaRecorderBean1;
import com.android.kakasure.seller.R;

import java.util.ArrayList;

public class YanmaRecorderAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	public ArrayList<YanMaRecorderBean1> datas;

	
	
	public YanmaRecorderAdapter(Context context,
			ArrayList<YanMaRecorderBean1> datas) {
		super();
		this.context = context;
		this.datas = datas;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {

		// A null datas list reports zero rows.
		return  datas==null?0:datas.size();
	}

	@Override
	public Object getItem(int position) {
		return  datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
    /**
     * mendian is declared but never assigned in getView, so it stays null.
     */
    class ViewHolder{
    	public TextView mendian;
    	public TextView fuzhuma;
    	public TextView yanCount;
    	public TextView timeDatess;
    	public TextView totalTv;
    }
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if(convertView==null){
			convertView = inflater.inflate(R.layout.yanma_re_adapter, null);
			vh = new ViewHolder();
			// Only four of the holder's five fields are looked up here.
			vh.fuzhuma = (TextView) convertView.findViewById(R.id.fuzhuma);
			vh.timeDatess = (TextView) convertView.findViewById(R.id.timeDatess);
			vh.totalTv = (TextView) convertView.findViewById(R.id.totalTv);
			vh.yanCount = (TextView) convertView.findViewById(R.id.yanCount);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		
        vh.fuzhuma.setText(datas.get(position).getCode());
        vh.timeDatess.setText(datas.get(position).getGmtCreated());
        // String.valueOf is needed because TextView.setText(int) would treat the number as a
        // string resource id.
        vh.totalTv.setText(String.valueOf(datas.get(position).getSumNum()));//验码总数目
        vh.yanCount.setText(String.valueOf(datas.get(position).getCheckedNum()));//成功总数目
		return convertView;
	}

	
}
