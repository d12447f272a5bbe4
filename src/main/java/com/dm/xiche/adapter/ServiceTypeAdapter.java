/*
 * Shows service types as selectable labels whose look follows a position-to-selected map passed in
 * by the caller. The map is held by reference, so the caller changes an entry and refreshes the
 * list to move the highlight.
 */
package com.dm.xiche.adapter;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import com.dm.xiche.R;
import com.dm.xiche.base.BaseListAdapter;
import com.dm.xiche.base.ViewHolder;
import com.dm.xiche.bean.ServiceTypeBean;

import java.util.HashMap;
import java.util.List;

public class ServiceTypeAdapter extends BaseListAdapter<ServiceTypeBean> {
    private Context context;
    HashMap<Integer, Boolean> isCheckList;
    List<ServiceTypeBean> mData;

    public ServiceTypeAdapter(Context context, List<ServiceTypeBean> list, int ressourceId, HashMap<Integer, Boolean> isCheckList) {
        super(context, list, ressourceId);
        this.context = context;
        mData = list;
        this.isCheckList = isCheckList;
    }

    @Override
    public void convert(ViewHolder holder, ServiceTypeBean serviceTypeBean) {
        TextView tv = holder.getView(R.id.rb_service_type);
        tv.setText(serviceTypeBean.getInfo());
        Log.i("is_check", holder.getmPostion() + "--" + isCheckList.get(holder.getmPostion()));
        // The Boolean is unboxed here, so the map needs an entry for every position shown. True
        // gives white text on the blue rounded shape; false gives black text on lable_bg.
        if (isCheckList.get(holder.getmPostion())) {
            tv.setTextColor(context.getResources().getColor(R.color.main_color_white));
            tv.setBackgroundResource(R.drawable.shape_round_blue_bg);
        } else {
            tv.setTextColor(context.getResources().getColor(R.color.main_tv_black));
            tv.setBackgroundResource(R.drawable.lable_bg);
        }
    }
}
