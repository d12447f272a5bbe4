/*
 * Renders appointment records through BaseListAdapter, which calls convert for each row with a
 * ViewHolder and that row's bean. Each row shows the store name and start time. The status code
 * picks the status label, its colour and whether the cancel area is shown. Tapping cancel only
 * reports the row position to the registered OnCancelAppointmentClickListener, leaving the cancel
 * request to the caller.
 */
package com.dm.xiche.adapter;

import android.content.Context;
import android.view.View;

import com.dm.xiche.R;
import com.dm.xiche.base.BaseListAdapter;
import com.dm.xiche.base.ViewHolder;
import com.dm.xiche.bean.MyAppointmentBean;

import java.util.List;

public class MyAppointmentAdapter extends BaseListAdapter<MyAppointmentBean> {
    private Context mContext;

    public MyAppointmentAdapter(Context context, List<MyAppointmentBean> list, int layoutId) {
        super(context, list, layoutId);
        mContext = context;
    }

    @Override
    public void convert(final ViewHolder holder, MyAppointmentBean myAppointmentBean) {
        holder.setText(R.id.txtStoreName, myAppointmentBean.store_name);
        holder.setText(R.id.txtAppointmentTime, myAppointmentBean.start_time);
        // Only status 0 (booked successfully) shows the cancel area in blue. Statuses 1, 2 and 3
        // hide it and grey the label, and any other value changes none of these views.
        if (myAppointmentBean.status == 0) {
            holder.setVisibility(R.id.relaCancelAppointment, View.VISIBLE);
            holder.setText(R.id.txtAppointmentStatus, mContext.getString(R.string.txt_appointment_success));
            // Context.getColor(int) exists only from API level 23.
            holder.setTextColor(R.id.txtAppointmentStatus, mContext.getColor(R.color.color_3a82f6));
        } else if (myAppointmentBean.status == 1) {
            holder.setVisibility(R.id.relaCancelAppointment, View.GONE);
            holder.setText(R.id.txtAppointmentStatus, mContext.getString(R.string.txt_completed));
            holder.setTextColor(R.id.txtAppointmentStatus, mContext.getColor(R.color.color_b7b7b7));
        } else if (myAppointmentBean.status == 2) {
            holder.setVisibility(R.id.relaCancelAppointment, View.GONE);
            holder.setText(R.id.txtAppointmentStatus, mContext.getString(R.string.txt_cancelled));
            holder.setTextColor(R.id.txtAppointmentStatus, mContext.getColor(R.color.color_b7b7b7));
        } else if (myAppointmentBean.status == 3) {
            holder.setVisibility(R.id.relaCancelAppointment, View.GONE);
            holder.setText(R.id.txtAppointmentStatus, mContext.getString(R.string.txt_timed_out));
            holder.setTextColor(R.id.txtAppointmentStatus, mContext.getColor(R.color.color_b7b7b7));
        }
        holder.getView(R.id.txtCancelAppointment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read from the holder when the tap happens. There is no null
                // check on the listener, so it must be set before rows can be tapped.
                onCancelAppointmentClickListener.onCancelClick(holder.getmPostion());
            }
        });

    }

    public void setOnCancelAppointmentClickListener(OnCancelAppointmentClickListener onCancelAppointmentClickListener) {
        this.onCancelAppointmentClickListener = onCancelAppointmentClickListener;
    }

    private OnCancelAppointmentClickListener onCancelAppointmentClickListener;

    public interface OnCancelAppointmentClickListener {
        void onCancelClick(int position);
    }
}
