/*
 * Lists wash-car entries through BaseListAdapter's shared row handling.
 */
package com.dm.xiche.adapter;

import android.content.Context;

import com.dm.xiche.base.BaseListAdapter;
import com.dm.xiche.base.ViewHolder;
import com.dm.xiche.bean.WashCarBean;

import java.util.List;

public class WashCarAdapter extends BaseListAdapter<WashCarBean> {

    public WashCarAdapter(Context context, List<WashCarBean> list, int layoutId) {
        super(context, list, layoutId);
    }

    /**
     * Binds nothing, so every row shows its layout unchanged.
     */
    @Override
    public void convert(ViewHolder h, WashCarBean washCarBean) {

    }
}
