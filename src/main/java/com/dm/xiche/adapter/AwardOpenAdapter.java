package com.dm.xiche.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.xiche.R;
import com.dm.xiche.bean.AwardOpenBean;
import com.dm.xiche.ui.find.AwardOpenInfoActivity;
import com.dm.xiche.util.Glided;

import java.util.ArrayList;

/**
 * Drawn prizes: image, title, winner and draw time. A tap opens AwardOpenInfoActivity with the
 * item's id as "favid".
 */
public class AwardOpenAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<AwardOpenBean> list;

    public AwardOpenAdapter(Context context, ArrayList<AwardOpenBean> list) {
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
            view = mInflater.inflate(R.layout.item_award_open, parent, false);
            new ViewHolder(view);
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        final AwardOpenBean bean = list.get(position);
        Glided.MakeImage(mContext, bean.getImg(), R.mipmap.default_images, holder.iv_img);
        holder.tv_title.setText(bean.getTitle());
        holder.tv_winner.setText("获奖者：" + bean.getNickname());
        holder.tv_time.setText("揭晓时间：" + bean.getPrize());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, AwardOpenInfoActivity.class)
                        .putExtra("favid", bean.getId()));
            }
        });
        return view;
    }

    class ViewHolder {
        ImageView iv_img;
        TextView tv_title, tv_winner, tv_time;

        public ViewHolder(View view) {
            iv_img = (ImageView) view.findViewById(R.id.iv_img);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_winner = (TextView) view.findViewById(R.id.tv_winner);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            view.setTag(this);
        }
    }
}
