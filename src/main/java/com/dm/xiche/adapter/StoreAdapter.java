/*
 * Binds store rows with image, name, address and a distance whose unit depends on its size.
 */
package com.dm.xiche.adapter;

import android.content.Context;

import com.dm.xiche.R;
import com.dm.xiche.base.BaseListAdapter;
import com.dm.xiche.base.ViewHolder;
import com.dm.xiche.bean.StoresBean;

import java.text.DecimalFormat;
import java.util.List;

public class StoreAdapter extends BaseListAdapter<StoresBean> {


    public StoreAdapter(Context mContext, List<StoresBean> list, int layoutId) {
        super(mContext, list, layoutId);
    }

    @Override
    public void convert(ViewHolder mHolder, StoresBean storesbean) {
        mHolder.setImageUrl(R.id.iv_img, storesbean.getImg());
        mHolder.setText(R.id.tv_store_name, storesbean.getName());
        mHolder.setText(R.id.tv_address, storesbean.getPlace());

        // distance is in metres; show kilometres from 1000 m on
        if (storesbean.getKm() >= 1000) {
            // The ".00" pattern gives two decimals, so 1500 m becomes 1.5 and shows as "1.50 km".
            // Values here are at least 1, so the integer digit is printed.
            DecimalFormat decimalFormat = new DecimalFormat(".00");
            double km = storesbean.getKm() / (double) 1000;
            String s = decimalFormat.format(km);
            mHolder.setText(R.id.tv_distance, s + " km");

        } else {
            mHolder.setText(R.id.tv_distance, storesbean.getKm() + " m");
        }
    }


}
