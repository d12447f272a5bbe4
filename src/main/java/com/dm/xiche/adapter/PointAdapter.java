/*
 * Shows a points ranking, one row per PointBean with its nickname and integral value. The row
 * position alone decides the rank marker: the first three rows get medal images and the rest get a
 * number. The rank shown is therefore the list order, and ordering is up to whoever fills the
 * list.
 */
package com.dm.xiche.adapter;

import android.content.Context;
import android.view.View;

import com.dm.xiche.R;
import com.dm.xiche.base.BaseListAdapter;
import com.dm.xiche.base.ViewHolder;
import com.dm.xiche.bean.PointBean;

import java.util.List;

public class PointAdapter extends BaseListAdapter<PointBean> {
    private Context context;

    public PointAdapter(Context context, List<PointBean> list, int layoutId) {
        super(context, list, layoutId);
        this.context = context;
    }

    @Override
    public void convert(ViewHolder holder, PointBean pointBean) {
        // Each branch sets the visibility of both tv_grade and iv_grade, so a recycled row
        // switching between medal and number never shows both.
        switch (holder.getmPostion()) {
            case 0:
                holder.setImageViewDrawableByResId(R.id.iv_grade, R.mipmap.champion);
                holder.setVisibility(R.id.tv_grade, View.GONE);
                holder.setVisibility(R.id.iv_grade, View.VISIBLE);
                break;
            case 1:
                holder.setImageViewDrawableByResId(R.id.iv_grade, R.mipmap.run_up);
                holder.setVisibility(R.id.tv_grade, View.GONE);
                holder.setVisibility(R.id.iv_grade, View.VISIBLE);
                break;
            case 2:
                holder.setImageViewDrawableByResId(R.id.iv_grade, R.mipmap.third_place);
                holder.setVisibility(R.id.tv_grade, View.GONE);
                holder.setVisibility(R.id.iv_grade, View.VISIBLE);
                break;
            default:
                // Ranks are one-based, so position 3 shows "4" and position 9 shows "10".
                holder.setText(R.id.tv_grade, String.valueOf(holder.getmPostion() + 1));
                holder.setVisibility(R.id.tv_grade, View.VISIBLE);
                holder.setVisibility(R.id.iv_grade, View.GONE);
                break;
        }

        holder.setText(R.id.tv_body, pointBean.getNickname());
        holder.setText(R.id.tv_point, pointBean.getIntegral());
    }
}
