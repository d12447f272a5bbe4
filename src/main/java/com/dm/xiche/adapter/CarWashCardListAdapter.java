/*
 * Fills rows of a layout chosen by the caller with wash cards, using the is_verify flag to pick
 * the status text and to show or hide the usage time.
 */
package com.dm.xiche.adapter;

import android.content.Context;
import android.view.View;

import com.dm.xiche.R;
import com.dm.xiche.base.BaseListAdapter;
import com.dm.xiche.base.ViewHolder;
import com.dm.xiche.bean.CarWashCardBean;

import java.util.List;

/** The user's wash cards: name, purchase time and whether (and when) the card was used. */
public class CarWashCardListAdapter extends BaseListAdapter<CarWashCardBean> {

    /**
     * Unlike the other adapters here, the layout id comes from the caller, so the layout passed
     * should contain the four view ids that convert writes.
     */
    public CarWashCardListAdapter(Context context, List<CarWashCardBean> list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, CarWashCardBean bean) {
        holder.setText(R.id.tv_card_name, bean.getCard_name());
        holder.setText(R.id.tv_create_time, "购买时间：" + bean.getCreate_time());
        // Only the value 1 counts as used; 0, the int default, or any other value takes the else
        // branch.
        if (bean.getIs_verify() == 1) {
            holder.setText(R.id.tv_status, "已使用");
            holder.setText(R.id.tv_verify_time, "使用时间：" + bean.getVerify_time());
            holder.setVisibility(R.id.tv_verify_time, View.VISIBLE);
        } else {
            holder.setText(R.id.tv_status, "未使用");
            holder.setVisibility(R.id.tv_verify_time, View.GONE);
        }
    }
}
