/*
 * Fills item_award_person rows from JionActUserBean entries, reading only three of the bean's
 * eight fields.
 */
package com.dm.xiche.adapter;

import android.content.Context;

import com.dm.xiche.R;
import com.dm.xiche.base.BaseListAdapter;
import com.dm.xiche.base.ViewHolder;
import com.dm.xiche.bean.JionActUserBean;
import com.dm.xiche.util.Glided;

import java.util.ArrayList;

/** People who entered a draw: avatar, nickname and entry time. */
public class AwardPesonAdapter extends BaseListAdapter<JionActUserBean> {

    public AwardPesonAdapter(Context context, ArrayList<JionActUserBean> list) {
        super(context, list, R.layout.item_award_person);
    }

    @Override
    public void convert(ViewHolder holder, JionActUserBean bean) {
        // The avatar goes through Glided.MakeRImage, not holder.setImageUrl as in the other list
        // adapters here, so how it loads and is shaped is up to that helper.
        Glided.MakeRImage(mContext, bean.getPic(), holder.getView(R.id.iv_head));
        holder.setText(R.id.tv_nickname, bean.getNickname());
        holder.setText(R.id.tv_time, bean.getCreatetime());
    }
}
