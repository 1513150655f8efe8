/*
 * Feeds a ListView from a list of strings, inflating my_orders_item rows and caching their five
 * child views in a ViewHolder kept as the row's tag. getView inflates only when convertView is
 * null and otherwise reuses the holder from the tag. None of the text views get text. Only the
 * button is wired, to a toast showing the row position followed by that row's string.
 */
package com.android.kakasure.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.kakasure.seller.R;

import java.util.ArrayList;

/**
 * 我的订单Fragmnet样式
 */
public class MyOrdersAdapter extends BaseAdapter {

    public ArrayList<String> list = null;
    public Context mCon;

    public MyOrdersAdapter(ArrayList<String> list, Context mCon) {
        this.list = list;
        this.mCon = mCon;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows zero rows instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A final copy of position lets the anonymous listener capture it; for position 3 holding
        // "A" the toast reads "3A".
        final int k = position;
        if (convertView == null) {
            convertView = LayoutInflater.from(mCon).inflate(R.layout.my_orders_item, null);
            holder = new ViewHolder();
            holder.orderFeeView = (TextView) convertView.findViewById(R.id.orderFee);
            holder.orderIdView = (TextView) convertView.findViewById(R.id.orderId);
            holder.orderStateView = (TextView) convertView.findViewById(R.id.orderState);
            holder.orderTimeView = (TextView) convertView.findViewById(R.id.orderTime);
            holder.handlerView = (Button) convertView.findViewById(R.id.handler);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The listener is replaced on every call, so a recycled row's button reports the row it
        // now shows, not the one it showed before.
        holder.handlerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(mCon, "" + k + getItem(k), Toast.LENGTH_LONG).show();
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView orderFeeView;
        TextView orderIdView;
        TextView orderStateView;
        TextView orderTimeView;
        Button handlerView;
    }

}
