package com.dm.xiche.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dm.xiche.R;
import com.dm.xiche.bean.AwardBean;
import com.dm.xiche.ui.find.AwardingInfoActivity;
import com.dm.xiche.util.Glided;

import java.util.ArrayList;

/**
 * Draws still open: image, title, price and how many of the needed entries are taken. A tap opens
 * AwardingInfoActivity with the item's id as "favid".
 */
public class AwardingAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<AwardBean> list;

    public AwardingAdapter(Context context, ArrayList<AwardBean> list) {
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
            view = mInflater.inflate(R.layout.item_award, parent, false);
            new ViewHolder(view);
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        final AwardBean bean = list.get(position);
        Glided.MakeImage(mContext, bean.getImg(), R.mipmap.default_images, holder.iv_img);
        holder.tv_title.setText(bean.getTitle());
        holder.tv_price.setText("￥ " + bean.getPre_price());
        // total and lottery are whole numbers of entries, e.g. 37 of 100.
        holder.pb_progress.setMax(Integer.parseInt(bean.getTotal()));
        holder.pb_progress.setProgress(Integer.parseInt(bean.getLottery()));
        holder.tv_progress.setText("已参与 " + bean.getLottery() + "/" + bean.getTotal() + " 人次");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, AwardingInfoActivity.class)
                        .putExtra("favid", bean.getId()));
            }
        });
        return view;
    }

    class ViewHolder {
        ImageView iv_img;
        TextView tv_title, tv_price, tv_progress;
        ProgressBar pb_progress;

        public ViewHolder(View view) {
            iv_img = (ImageView) view.findViewById(R.id.iv_img);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_price = (TextView) view.findViewById(R.id.tv_price);
            tv_progress = (TextView) view.findViewById(R.id.tv_progress);
            pb_progress = (ProgressBar) view.findViewById(R.id.pb_progress);
            view.setTag(this);
        }
    }
}
