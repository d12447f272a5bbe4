package com.dm.xiche.adapter;

import android.content.Context;
import android.content.Intent;
import android.widget.ProgressBar;

import com.dm.xiche.R;
import com.dm.xiche.base.BaseListAdapter;
import com.dm.xiche.base.ViewHolder;
import com.dm.xiche.bean.AwardBean;
import com.dm.xiche.ui.find.AwardingInfoActivity;

import java.util.ArrayList;

/**
 * Draws still open: image, title, price and how many of the needed entries are taken. A tap opens
 * AwardingInfoActivity with the item's id as "favid".
 */
public class AwardingAdapter extends BaseListAdapter<AwardBean> {

    public AwardingAdapter(Context context, ArrayList<AwardBean> list) {
        super(context, list, R.layout.item_award);
    }

    @Override
    public void convert(ViewHolder holder, final AwardBean bean) {
        holder.setImageUrl(R.id.iv_img, bean.getImg());
        holder.setText(R.id.tv_title, bean.getTitle());
        holder.setText(R.id.tv_price, "￥ " + bean.getPre_price());
        // total and lottery are whole numbers of entries, e.g. 37 of 100.
        ProgressBar progress = holder.getView(R.id.pb_progress);
        progress.setMax(Integer.parseInt(bean.getTotal()));
        progress.setProgress(Integer.parseInt(bean.getLottery()));
        holder.setText(R.id.tv_progress, "已参与 " + bean.getLottery() + "/" + bean.getTotal() + " 人次");
        holder.getmConvertView().setOnClickListener(v -> mContext.startActivity(
                new Intent(mContext, AwardingInfoActivity.class).putExtra("favid", bean.getId())));
    }
}
