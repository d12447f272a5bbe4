/*
 * Starts AMap high-accuracy locating when the service is created and stops it when the service is
 * destroyed. Each successful fix overwrites four static fields that the static getters expose, and
 * also writes longitude and latitude as strings to the "Location" preferences. A failed fix leaves
 * the previous values in place. The service can only be started, not bound.
 */
package com.dm.xiche.ui;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * Keeps the last location fix for the screens that read it through the static getters.
 * Until a fix arrives the defaults (Xi'an centre) are returned.
 */
public class LocationService extends Service implements AMapLocationListener {

    /**
     * These are static, so every caller in the process shares them and they outlive the service;
     * they return to these defaults only when the process restarts.
     */
    private static String city = "西安";
    private static String address = "";
    private static double lng = 108.94;
    private static double lat = 34.26;

    private AMapLocationClient mLocationClient;

    public static String GetLocationCity() {
        return city;
    }

    public static String GetLocationAddress() {
        return address;
    }

    public static double GetLocationAddressLng() {
        return lng;
    }

    public static double GetLocationAddressLat() {
        return lat;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The privacy calls come before the client is created. If creating or starting the client
        // throws, the error is only printed and mLocationClient may stay null, which onDestroy
        // checks.
        AMapLocationClient.updatePrivacyShow(this, true, true);
        AMapLocationClient.updatePrivacyAgree(this, true);
        try {
            mLocationClient = new AMapLocationClient(getApplicationContext());
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mLocationClient.setLocationOption(option);
            mLocationClient.setLocationListener(this);
            mLocationClient.startLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // An error code other than 0 marks a failed fix; returning keeps the last good values.
        if (location == null || location.getErrorCode() != 0) {
            return;
        }
        city = location.getCity();
        address = location.getAddress();
        lng = location.getLongitude();
        lat = location.getLatitude();
        // apply() writes in the background. The numbers are stored as text, so readers must parse
        // them back.
        SharedPreferences.Editor editor = getSharedPreferences("Location", MODE_PRIVATE).edit();
        editor.putString("longitude", String.valueOf(lng));
        editor.putString("latitude", String.valueOf(lat));
        editor.apply();
    }

    @Override
    public void onDestroy() {
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
