/*
 * Shows bookable time slots as square cells in a RecyclerView and colours each slot by its status,
 * by whether it has already passed on the chosen date, and by whether it is selected. Callers
 * supply the slots through setData and the day through setSelectDate. onBindViewHolder combines
 * each slot's time with that day to decide the colour. Taps are passed to the listener registered
 * with setOnItemClickListener as the row position.
 */
package com.dm.xiche.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dm.xiche.R;
import com.dm.xiche.bean.TimeBean;
import com.dm.xiche.util.AndroidUtils;
import com.dm.xiche.util.DateUtil;
import com.dm.xiche.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class TimeAdapter extends RecyclerView.Adapter<TimeAdapter.ViewHolder> {
    private List<TimeBean> list = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context mContext;
    private String selectDate;

    public TimeAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
    }

    public void setData(List<TimeBean> list) {
        // The caller's list is kept by reference, so later changes to it show up after the next
        // notify.
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Only stores the day and does not refresh the list, so rows pick up the new day the next time
     * they are bound.
     */
    public void setSelectDate(String selectDate){
        this.selectDate = selectDate;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_time_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        TimeBean bean = list.get(position);
        int width = DensityUtil.getWindowWidth(mContext);
        // Each cell is a quarter of the window width on both sides, so four fit across: for
        // example, 1080 px gives a 270×270 px cell with a 1 dp margin on every side.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width/4,width/4);
        params.setMargins(AndroidUtils.dip2px(mContext,1),AndroidUtils.dip2px(mContext,1),
                AndroidUtils.dip2px(mContext,1),AndroidUtils.dip2px(mContext,1));
        holder.txtTime.setLayoutParams(params);
        // A slot with status 0 is always grey; any other status is black only while its start time
        // on the selected day is still in the future.
        if(bean.status != 0){
            long l = System.currentTimeMillis();
            // Builds the string as selectDate, a space, the slot time and ":00", so "09:30"
            // becomes selectDate + " 09:30:00"; a negative difference from now means the slot has
            // passed.
            long longTime = DateUtil.getLongtime(selectDate + " " + bean.time + ":00") - l;
            if(longTime < 0){
                holder.txtTime.setTextColor(mContext.getColor(R.color.main_tv_grey));
            } else {
                holder.txtTime.setTextColor(mContext.getColor(R.color.main_tv_black));
            }
        } else {
            holder.txtTime.setTextColor(mContext.getColor(R.color.main_tv_grey));
        }
        // This runs after the status colouring, so a selected slot is always shown in the
        // highlight colour, even if it is in the past.
        if(bean.isSelect == 1){
            holder.txtTime.setTextColor(mContext.getColor(R.color.color_3a82f6));
        }
        holder.txtTime.setText(bean.time);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the position captured at bind time.
                onItemClickListener.onItemClick(position);
            }
        });
    }


    @Override
    public int getItemCount() {
        // A null list, possible after setData(null), gives an empty grid.
        return list != null ? list.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtTime;

        public ViewHolder(View itemView) {
            super(itemView);
            txtTime = (TextView)itemView.findViewById(R.id.txtTime);
        }
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
