/*
 * Adapter for a ListView of car-wash stores. Each row shows the store name, its address and its
 * distance, with the distance switched from metres to kilometres at 1000. Rows are recycled
 * through a tag-stored holder, so the views are looked up only once per inflated row.
 */
package com.dm.xiche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dm.xiche.R;
import com.dm.xiche.bean.WashCarBean;
import com.dm.xiche.widget.AutoFitTextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class WashCarListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<WashCarBean> mData;

    public WashCarListAdapter(Context context, ArrayList<WashCarBean> mData) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.mData = mData;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id, so ids are not stable if the list is reordered.
        return i;
    }

    @Override
    public View getView(final int position, View itemView, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null view means no recycled row is available, so a new one is inflated and its views
        // are cached in the tag; otherwise the cached holder is reused.
        if (itemView == null) {
            holder = new ViewHolder();
            itemView = mInflater.inflate(R.layout.item_wash_car, null);
            holder.tv_store_name = (TextView) itemView.findViewById(R.id.tv_store_name);
            holder.tv_store_km = (TextView) itemView.findViewById(R.id.tv_store_km);
            holder.tv_store_address = (AutoFitTextView) itemView.findViewById(R.id.tv_store_address);
            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }
        holder.tv_store_name.setText(mData.get(position).getName());
        // A trailing space is appended to the address text.
        holder.tv_store_address.setText(mData.get(position).getPlace() + " ");
        // Distances of 1000 or more are divided by 1000 and formatted with two decimals: 1500
        // becomes "1.50 km" and 1000 becomes "1.00 km", while 800 stays "800 m".
        if(Integer.valueOf(mData.get(position).getDistance()) >= 1000){
            DecimalFormat decimalFormat = new DecimalFormat(".00");
            String p=decimalFormat.format(Double.valueOf(mData.get(position).getDistance())/1000);
            holder.tv_store_km.setText(p+" km");
        } else {
            holder.tv_store_km.setText(mData.get(position).getDistance() + " m");
        }

        return itemView;
    }

    class ViewHolder {
        TextView tv_store_name;     //门店名称
        TextView tv_store_km;    //公里数
        AutoFitTextView tv_store_address;   //门店地址
    }
}
