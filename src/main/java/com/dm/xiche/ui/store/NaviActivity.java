/*
 * Reads the destination from the endLat and endLng string extras and, if both parse, opens the
 * navigation SDK's route screen in driving mode. The route runs from the position LocationService
 * last reported to that point, and the activity then finishes itself. A missing or non-numeric
 * extra shows a toast and finishes instead, and nothing is ever shown by this activity itself.
 */
package com.dm.xiche.ui.store;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.navi.NaviSetting;
import com.dm.xiche.ui.LocationService;

/**
 * 导航: hands the current position and the endLat/endLng extras to the navigation SDK's own
 * route-and-guide screen, then closes.
 */
public class NaviActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        double endLat;
        double endLng;
        try {
            endLat = Double.parseDouble(getIntent().getStringExtra("endLat"));
            endLng = Double.parseDouble(getIntent().getStringExtra("endLng"));
        } catch (NullPointerException | NumberFormatException e) {
            Toast.makeText(this, "暂无位置信息", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        NaviSetting.updatePrivacyShow(getApplicationContext(), true, true);
        NaviSetting.updatePrivacyAgree(getApplicationContext(), true);
        Poi start = new Poi("我的位置", new LatLng(LocationService.GetLocationAddressLat(),
                LocationService.GetLocationAddressLng()), "");
        Poi end = new Poi("目的地", new LatLng(endLat, endLng), "");
        AmapNaviPage.getInstance().showRouteActivity(getApplicationContext(),
                new AmapNaviParams(start, null, end, AmapNaviType.DRIVER), null);
        // Finishing right away removes this activity from the back stack, so leaving navigation
        // does not land on an empty screen.
        finish();
    }
}
