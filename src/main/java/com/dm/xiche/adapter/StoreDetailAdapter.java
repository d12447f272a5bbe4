/*
 * Fills item_store_detail cells from ADInfo beans; only url, for the image, and content, for the
 * text, are read here, and the bean's id is not.
 */
package com.dm.xiche.adapter;

import android.content.Context;

import com.dm.xiche.R;
import com.dm.xiche.base.BaseListAdapter;
import com.dm.xiche.base.ViewHolder;
import com.dm.xiche.bean.ADInfo;

import java.util.ArrayList;

/** A store's labels in a grid: icon (url) and name (content). */
public class StoreDetailAdapter extends BaseListAdapter<ADInfo> {

    public StoreDetailAdapter(Context context, ArrayList<ADInfo> list) {
        super(context, list, R.layout.item_store_detail);
    }

    @Override
    public void convert(ViewHolder holder, ADInfo info) {
        holder.setImageUrl(R.id.iv_label, info.getUrl());
        holder.setText(R.id.tv_name, info.getContent());
    }
}
