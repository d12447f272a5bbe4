/*
 * Binds a list of HomeDataBean goods to item_home_data rows. getView inflates a row only when no
 * recycled view is passed, reads back the ViewHolder stored in the view's tag, then fills the
 * image, title and prices. It also wires a click that opens GoodsInfoActivity. The type given at
 * construction is not used for display and is only forwarded to that screen along with the tapped
 * item's id. setFontSize splits the current-price text into two font sizes derived from the screen
 * width.
 */
package com.dm.xiche.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dm.xiche.R;
import com.dm.xiche.bean.HomeDataBean;
import com.dm.xiche.ui.home.GoodsInfoActivity;
import com.dm.xiche.ui.maintab.HomeActivity;

import java.util.ArrayList;

public class HomeAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<HomeDataBean> list;

    /**
     * Passed through unchanged as the "type" extra of every detail screen this adapter opens.
     */
    private int type;

    public HomeAdapter(Context mContext, ArrayList<HomeDataBean> list, int type) {
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
        this.list = list;
        this.type = type;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be built before data arrives.
        if (list != null && !list.isEmpty()) return list.size();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position,View view, ViewGroup parent) {
        ViewHolder  holder = null;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_home_data, null);
            // The holder's constructor stores itself as the view's tag, which is why the next line
            // can read it back for both new and recycled rows.
            holder = new ViewHolder(view);
        }
        holder = (ViewHolder) view.getTag();
        // Only the exact string "1" in top shows the badge. Every other value hides it, so a
        // recycled row does not keep a stale badge.
        if(list.get(position).getTop().equals("1")){
            holder.iv_tehui.setVisibility(View.VISIBLE);
        }else{
            holder.iv_tehui.setVisibility(View.GONE);
        }

        Glide.with(mContext.getApplicationContext()) .load(list.get(position).getImg())
                .placeholder(R.mipmap.default_images)
                    .error(R.mipmap.default_images)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE) .into(holder.iv_head);
        holder.tv_title.setText(list.get(position).getTitle());
        holder.tv_old_price.setText(list.get(position).getPre_price());
        setFontSize(holder,"￥"+list.get(position).getPre_price());
        holder.tv_old_price.setText("￥"+list.get(position).getOri_price());
        // The strike-through flag is set on the paint at each bind, so recycled rows keep it as
        // well.
        holder.tv_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        holder.tv_old_price.getPaint().setAntiAlias(true);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is captured at bind time, so the id sent here is that of the item this
                // row was last bound to.
                mContext.startActivity(new Intent(mContext,GoodsInfoActivity.class).putExtra("type",type).putExtra("goodsid",list.get(position).getId()));
            }
        });
        return view;
    }
    /**
     * Gives all but the last two characters one size and the last two a smaller one. For example,
     * if HomeActivity.getScreenWidth() returns 1080, "￥29.90" gets 42 px for "￥29."
     * (1080*0.07/1.8) and 36 px for "90" (1080*0.06/1.8), both truncated to int.
     */
    private void setFontSize(ViewHolder holder,String s){
        SpannableStringBuilder builder = new SpannableStringBuilder(s);
        AbsoluteSizeSpan span1 = new AbsoluteSizeSpan((int) (HomeActivity.getScreenWidth() *0.07/1.8));
        AbsoluteSizeSpan span2 = new AbsoluteSizeSpan((int) (HomeActivity.getScreenWidth() *0.06/1.8));
        builder.setSpan(span1, 0, builder.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(span2, builder.length() - 2, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.tv_cur_price.setText(builder);
    }
    class ViewHolder {
        ImageView iv_head,iv_tehui;
        TextView tv_title;
        TextView tv_old_price;
        TextView tv_cur_price;
        public ViewHolder(View view) {
            iv_head = (ImageView) view.findViewById(R.id.iv_head);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_old_price = (TextView) view.findViewById(R.id.tv_old_price);
            tv_cur_price = (TextView) view.findViewById(R.id.tv_cur_price);
            iv_tehui = (ImageView) view.findViewById(R.id.iv_tehui);
            view.setTag(this);
        }
    }
}
