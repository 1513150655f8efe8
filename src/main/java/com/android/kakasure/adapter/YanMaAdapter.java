/*
 * Builds yanma_listview_item rows with a ViewHolder that caches four text views in the row's tag.
 * getCount returns 0, so a ListView bound to this adapter asks for no rows and never calls
 * getView. getItem returns null, and getView fills no text.
 */
package com.android.kakasure.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.kakasure.seller.R;

/**
 * 扫描验码记录Fragmnet样式
 */
public class YanMaAdapter extends BaseAdapter {


    Context mCom;

    public YanMaAdapter(Context context) {
        super();
        this.mCom = context;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder comes from a fresh inflate when convertView is null, otherwise from the
        // recycled row's tag.
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mCom).inflate(R.layout.yanma_listview_item, null);
            holder.act_fee = (TextView) convertView.findViewById(R.id.act_fee);
            holder.act_name = (TextView) convertView.findViewById(R.id.act_name);
            holder.act_status = (TextView) convertView.findViewById(R.id.act_status);
            holder.act_time = (TextView) convertView.findViewById(R.id.act_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        return convertView;
    }

    /**
     * Caches the row's four text views so a reused row skips the findViewById lookups.
     */
    class ViewHolder {
        TextView act_name = null;
        TextView act_time = null;
        TextView act_fee = null;
        TextView act_status = null;
    }

}
