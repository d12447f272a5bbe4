/*
 * Displays system messages, each with an image, text and creation time. The adapter is built with
 * only a context and gets its rows later through setData, which also refreshes the list. Until
 * then getCount reports zero, so getView never reads the null list.
 */
package com.dm.xiche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dm.xiche.R;
import com.dm.xiche.bean.SystemMsgBean;

import java.util.ArrayList;

public class SystemMsgAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<SystemMsgBean> msgBeanList;

    public SystemMsgAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setData(ArrayList<SystemMsgBean> list){
        // The list is kept by reference, so later changes to it appear after the next
        // notifyDataSetChanged.
        this.msgBeanList = list;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        if(msgBeanList!=null && !msgBeanList.isEmpty()) return msgBeanList.size();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the bean, so callers needing the message must
        // index their own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        if (view == null) {
            // With a null parent, the layout params on the root of item_lv_mine_message are not
            // applied.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_lv_mine_message, null);
            holder = new ViewHolder(view);
        }
        holder = (ViewHolder)view.getTag();
        // Glide is given the application context, so the load is not tied to the activity's
        // lifecycle. The img drawable shows both while loading and on failure.
        Glide.with(mContext.getApplicationContext())
                .load(msgBeanList.get(position).getImg())
                .placeholder(R.mipmap.img)
                .error(R.mipmap.img)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(holder.iv_image);
        holder.tv_content.setText(msgBeanList.get(position).getInfo());
        holder.tv_add_time.setText(msgBeanList.get(position).getCreate_time());
        return view;
    }

    class ViewHolder {
        ImageView iv_image;
        TextView tv_content,tv_add_time;
        public ViewHolder(View view) {
            tv_add_time = (TextView) view.findViewById(R.id.tv_add_time);
            tv_content = (TextView) view.findViewById(R.id.tv_content);
            iv_image = (ImageView) view.findViewById(R.id.iv_image);
            view.setTag(this);
        }
    }
}
