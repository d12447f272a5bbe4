package com.dm.xiche.adapter;

import android.content.Context;

import com.dm.xiche.R;
import com.dm.xiche.base.BaseListAdapter;
import com.dm.xiche.base.ViewHolder;
import com.dm.xiche.bean.FindDataBean;

import java.util.ArrayList;

/** Find tab items: picture and title. Taps are handled by FindActivity's item listener. */
public class FindAdapter extends BaseListAdapter<FindDataBean> {

    public FindAdapter(Context context, ArrayList<FindDataBean> list) {
        super(context, list, R.layout.item_find);
    }

    @Override
    public void convert(ViewHolder holder, FindDataBean bean) {
        holder.setImageUrl(R.id.iv_img, bean.getImg());
        holder.setText(R.id.tv_title, bean.getTitle());
    }
}
