package com.dm.xiche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.xiche.R;
import com.dm.xiche.bean.JionActUserBean;
import com.dm.xiche.util.Glided;

import java.util.ArrayList;

/** People who entered a draw: avatar, nickname and entry time. */
public class AwardPesonAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<JionActUserBean> list;

    public AwardPesonAdapter(Context context, ArrayList<JionActUserBean> list) {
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
            view = mInflater.inflate(R.layout.item_award_person, parent, false);
            new ViewHolder(view);
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        JionActUserBean bean = list.get(position);
        Glided.MakeRImage(mContext, bean.getPic(), holder.iv_head);
        holder.tv_nickname.setText(bean.getNickname());
        holder.tv_time.setText(bean.getCreatetime());
        return view;
    }

    class ViewHolder {
        ImageView iv_head;
        TextView tv_nickname, tv_time;

        public ViewHolder(View view) {
            iv_head = (ImageView) view.findViewById(R.id.iv_head);
            tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            view.setTag(this);
        }
    }
}
