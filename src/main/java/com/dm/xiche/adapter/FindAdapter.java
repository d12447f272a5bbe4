package com.dm.xiche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.xiche.R;
import com.dm.xiche.bean.FindDataBean;
import com.dm.xiche.util.Glided;

import java.util.ArrayList;

/** Find tab items: picture and title. Taps are handled by FindActivity's item listener. */
public class FindAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<FindDataBean> list;

    public FindAdapter(Context context, ArrayList<FindDataBean> list) {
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
            view = mInflater.inflate(R.layout.item_find, parent, false);
            new ViewHolder(view);
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        FindDataBean bean = list.get(position);
        Glided.MakeImage(mContext, bean.getImg(), R.mipmap.default_images, holder.iv_img);
        holder.tv_title.setText(bean.getTitle());
        return view;
    }

    class ViewHolder {
        ImageView iv_img;
        TextView tv_title;

        public ViewHolder(View view) {
            iv_img = (ImageView) view.findViewById(R.id.iv_img);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            view.setTag(this);
        }
    }
}
