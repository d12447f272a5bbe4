/*
 * ListView adapter for wash-card offers. Each row shows the card name, three lines of detail and a
 * price. The currency sign in the price is drawn smaller than the amount, and both sizes scale
 * with the screen width reported by WashCardActivity. The buy button opens BuyWashCardActivity
 * with the card id and price as extras. The adapter also holds a private confirmation dialog whose
 * two buttons both just close it.
 */
package com.dm.xiche.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dm.xiche.R;
import com.dm.xiche.bean.WashCardBean;
import com.dm.xiche.ui.home.BuyWashCardActivity;
import com.dm.xiche.ui.home.WashCardActivity;

import java.util.ArrayList;

public class WashCardAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<WashCardBean> list;

    /**
     * The list is kept by reference, and every row reads it directly by position.
     */
    public WashCardAdapter(Context context, final ArrayList<WashCardBean> list) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Always returns null and an id of 0, so code that looks up items through the adapter gets
     * nothing back.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // Views are inflated and looked up only for new rows; recycled rows reuse the holder
        // stored in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_wash_card, null);
            holder.tv_card_type = (TextView) convertView.findViewById(R.id.tv_card_type);
            holder.tv_01 = (TextView) convertView.findViewById(R.id.tv_01);
            holder.tv_02 = (TextView) convertView.findViewById(R.id.tv_02);
            holder.tv_03 = (TextView) convertView.findViewById(R.id.tv_03);
            holder.tv_card_price = (TextView) convertView.findViewById(R.id.tv_card_price);
            holder.btn_pay = (Button) convertView.findViewById(R.id.btn_pay);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_card_type.setText(list.get(position).getName());
        holder.tv_01.setText(list.get(position).getInfo_one());
        holder.tv_02.setText(list.get(position).getInfo_two());
        holder.tv_03.setText(list.get(position).getInfo_three());

        // Both sizes are fractions of the screen width, and the second is 4/3 of the first. On a
        // 1080 px screen they come to about 36 and 48 px, truncated to int when the spans are
        // built.
        double one = WashCardActivity.getScreenWidth() * 0.03333333333333333;
        double two = WashCardActivity.getScreenWidth() * 0.044444444444444446;
        SpannableString spannableString = new SpannableString("￥" + list.get(position).getPre_price());
        // Span 0 to 1 covers only the currency sign, and span 1 to the end covers the amount. The
        // spans are in pixels because AbsoluteSizeSpan is given no dip flag.
        spannableString.setSpan(new AbsoluteSizeSpan((int) one), 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan((int) two), 1, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        holder.tv_card_price.setText(spannableString);
        holder.btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured when this row was bound, under the extra keys
                // "cardid" and "price".
                mContext.startActivity(new Intent(mContext, BuyWashCardActivity.class).putExtra("cardid", list.get(position).getId())
                        .putExtra("price", list.get(position).getPre_price()));
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView tv_card_type;      //卡券类型
        TextView tv_01;             //具体信息
        TextView tv_02;             //具体信息
        TextView tv_03;             //具体信息
        TextView tv_card_price;     //卡券价格
        Button btn_pay;           //立即购买
    }

    /**
     * Builds a dialog from dialog_buy_card with a transparent window background, so only the
     * layout's own shape is visible; cancel and confirm both only dismiss it.
     */
    private void buyWashCard() {
        View view = View.inflate(mContext, R.layout.dialog_buy_card, null);
        final AlertDialog dialog = new AlertDialog.Builder(mContext).setView(view).create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);
        TextView btn_sure = (TextView) view.findViewById(R.id.btn_sure);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
