/*
 * Fills rows of the item_award_open layout from AwardOpenBean items through convert, the hook that
 * BaseListAdapter subclasses override.
 */
package com.dm.xiche.adapter;

import android.content.Context;
import android.content.Intent;

import com.dm.xiche.R;
import com.dm.xiche.base.BaseListAdapter;
import com.dm.xiche.base.ViewHolder;
import com.dm.xiche.bean.AwardOpenBean;
import com.dm.xiche.ui.find.AwardOpenInfoActivity;

import java.util.ArrayList;

/**
 * Drawn prizes: image, title, winner and draw time. A tap opens AwardOpenInfoActivity with the
 * item's id as "favid".
 */
public class AwardOpenAdapter extends BaseListAdapter<AwardOpenBean> {

    public AwardOpenAdapter(Context context, ArrayList<AwardOpenBean> list) {
        super(context, list, R.layout.item_award_open);
    }

    @Override
    public void convert(ViewHolder holder, final AwardOpenBean bean) {
        holder.setImageUrl(R.id.iv_img, bean.getImg());
        holder.setText(R.id.tv_title, bean.getTitle());
        holder.setText(R.id.tv_winner, "获奖者：" + bean.getNickname());
        holder.setText(R.id.tv_time, "揭晓时间：" + bean.getPrize());
        // The listener is set again on every convert call and captures that call's bean, so a
        // reused row view opens the item it now shows, not an earlier one.
        holder.getmConvertView().setOnClickListener(v -> mContext.startActivity(
                new Intent(mContext, AwardOpenInfoActivity.class).putExtra("favid", bean.getId())));
    }
}
