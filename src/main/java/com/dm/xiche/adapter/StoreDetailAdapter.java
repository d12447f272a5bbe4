package com.dm.xiche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.xiche.R;
import com.dm.xiche.bean.ADInfo;
import com.dm.xiche.util.Glided;

import java.util.ArrayList;

/** A store's labels in a grid: icon (url) and name (content). */
public class StoreDetailAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<ADInfo> list;

    public StoreDetailAdapter(Context context, ArrayList<ADInfo> list) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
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
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = mInflater.inflate(R.layout.item_store_detail, parent, false);
            new ViewHolder(view);
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        ADInfo info = list.get(position);
        Glided.MakeImage(mContext, info.getUrl(), R.mipmap.default_images, holder.iv_label);
        holder.tv_name.setText(info.getContent());
        return view;
    }

    class ViewHolder {
        ImageView iv_label;
        TextView tv_name;

        public ViewHolder(View view) {
            iv_label = (ImageView) view.findViewById(R.id.iv_label);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            view.setTag(this);
        }
    }
}
