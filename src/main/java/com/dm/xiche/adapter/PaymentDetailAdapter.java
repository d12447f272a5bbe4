/*
 * Lists balance records with each one's creation time, description and a signed amount. The type
 * field picks the sign: for example, type "2" with price "35" shows "-￥35". A type other than "1"
 * or "2" leaves the amount text untouched.
 */
package com.dm.xiche.adapter;

import android.content.Context;

import com.dm.xiche.R;
import com.dm.xiche.base.BaseListAdapter;
import com.dm.xiche.base.ViewHolder;
import com.dm.xiche.bean.PaymentDetailBean;

import java.util.List;

public class PaymentDetailAdapter extends BaseListAdapter<PaymentDetailBean> {
    private Context context;

    public PaymentDetailAdapter(Context context, List<PaymentDetailBean> list, int layoutId) {
        super(context, list, layoutId);
        this.context = context;
    }

    @Override
    public void convert(ViewHolder holder, PaymentDetailBean paymentDetailBean) {
        holder.setText(R.id.tv_month_day, paymentDetailBean.getCreate_time());
        holder.setText(R.id.tv_body, paymentDetailBean.getInfo());
        //type:1----->充值   2----->消费

        if (paymentDetailBean.getType().equals("1"))
            holder.setText(R.id.tv_money, "+￥" + paymentDetailBean.getPrice());
        else if (paymentDetailBean.getType().equals("2"))
            holder.setText(R.id.tv_money, "-￥" + paymentDetailBean.getPrice());
    }
}
