/*
 * Shows nearby car-wash stores as markers on an AMap map, with a panel below that describes one
 * selected store. getData sends the saved city id and the current coordinates through
 * OKHttpCommons and parses the returned array into mData. It then fills the panel with the first
 * store and calls setUpMap again, so markers are added once data exists. A marker click recolours
 * the markers, refills the panel by matching the marker title to a store name, and points the
 * navigation button at that marker. The detail and phone actions find the current store again by
 * comparing the name shown in the panel. The activity is also the map's LocationSource: it starts
 * an AMapLocationClient when the map activates the location layer and passes each fix back to the
 * map.
 */
package com.dm.xiche.ui.store;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.dm.xiche.R;
import com.dm.xiche.base.BaseActivity;
import com.dm.xiche.base.BaseDialog;
import com.dm.xiche.bean.WashCarBean;
import com.dm.xiche.method.Common;
import com.dm.xiche.method.OKHttpCommons;
import com.dm.xiche.ui.LocationService;
import com.dm.xiche.util.Glided;
import com.dm.xiche.util.KmUtil;
import com.dm.xiche.widget.StatusBarCompat;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class StoreChangeActivity extends BaseActivity implements AMap.OnMarkerClickListener, AMap.OnMapLoadedListener, LocationSource, AMapLocationListener {
    private ImageView iv_back, iv_img, iv_store_icon;
    private TextView tv_store_name, tv_store_address, tv_store_km, tv_store_lable, tv_navigation, tv_tellphone;
    private LinearLayout ll_detail;
    private MapView mapView;
    private AMap aMap;
    private View status_bar_fake;
    /**
     * Markers in the order addMarkers created them, skipping stores without coordinates;
     * onMarkerClick walks this list to reset icons.
     */
    private ArrayList<Marker> markerList = new ArrayList();
    /**
     * Set in activate and cleared in deactivate; onLocationChanged forwards fixes only while it is
     * non-null.
     */
    private OnLocationChangedListener mListener;
    /**
     * Created lazily in activate, then destroyed and nulled in deactivate so that a later activate
     * builds a new client.
     */
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    /**
     * Stores in response order; index 0 is the one the panel shows before any marker is clicked.
     */
    private ArrayList<WashCarBean> mData = new ArrayList<>();
    /**
     * Stays null until onMapLoaded finds at least one store.
     */
    LatLngBounds bounds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理
        mapView = findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        // Runs after mapView.onCreate so that getMap is called on a created view.
        init();
    }

    @Override
    protected void doOther() {

    }

    @Override
    public void initView() {
        setTransparentDarkStatusBar();
        status_bar_fake = findViewById(R.id.status_bar_fake);
        // Gives the placeholder view the full screen width and the status bar's height, so the
        // layout below it starts under the status bar.
        status_bar_fake.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth(), StatusBarCompat.getStatusBarHeight(this)));
        iv_back = findViewById(R.id.iv_back);
        iv_img = findViewById(R.id.iv_img);
        iv_store_icon = findViewById(R.id.iv_store_icon);
        tv_store_name = findViewById(R.id.tv_store_name);
        tv_store_address = findViewById(R.id.tv_store_address);
        tv_store_km = findViewById(R.id.tv_store_km);
        tv_store_lable = findViewById(R.id.tv_store_lable);
        tv_navigation = findViewById(R.id.tv_navigation);
        tv_tellphone = findViewById(R.id.tv_tellphone);
        ll_detail = findViewById(R.id.ll_detail);
    }

    @Override
    public void getData() {
        // city_id falls back to an empty string when nothing was stored under the "Location"
        // preferences.
        SharedPreferences preferences = getSharedPreferences("Location", MODE_PRIVATE);
        JSONObject object = new JSONObject();
        try {
            object.put("city_Id", preferences.getString("city_id", ""));
            // Appending "" sends the coordinates as strings, whatever numeric type LocationService
            // returns.
            object.put("lng", LocationService.GetLocationAddressLng() + "");
            object.put("lat", LocationService.GetLocationAddressLat() + "");

        } catch (JSONException e) {
            // Keys put before the failure stay, and the request is still sent with that partial
            // object.
            e.printStackTrace();
        }
        OKHttpCommons commons = new OKHttpCommons(false, this, "https://app.carwash.example/index.php/Api/Index/Index", "1020", object.toString());
        commons.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @Override
            public void loadComplete(Common common) {
                try {
                    // Only a result code of "1" is handled; any other code leaves mData, the panel
                    // and the map unchanged.
                    if (common.getResCode().equals("1")) {
                        JSONArray jsonArray = new JSONArray(common.getResData());
                        // optString turns a missing key into an empty string, so a store without
                        // lat or lng still gets a bean.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            WashCarBean bean = new WashCarBean();
                            bean.setId(jsonObject.optString("id"));
                            bean.setName(jsonObject.optString("name"));
                            bean.setImg(jsonObject.optString("img"));
                            bean.setDistance(jsonObject.optString("distance"));
                            bean.setPhone(jsonObject.optString("phone"));
                            bean.setLng(jsonObject.optString("lng"));
                            bean.setLat(jsonObject.optString("lat"));
                            bean.setPlace(jsonObject.optString("place"));
                            bean.setWorktime(jsonObject.optString("work_time"));
                            // mData is only appended to here and never cleared, so each successful
                            // response adds its stores to those already held.
                            mData.add(bean);
                        }
                        if (mData != null && mData.size() > 0) {
                            // The panel starts on the first store; an empty array leaves the panel
                            // as laid out.
                            tv_store_name.setText(mData.get(0).getName());
                            tv_store_address.setText(mData.get(0).getPlace());
                            tv_store_km.setText(KmUtil.Kmutil(mData.get(0).getDistance()));
                            Glided.MakeImage(StoreChangeActivity.this, mData.get(0).getImg(), iv_store_icon);
                        }
                        // Runs setUpMap again now that mData is filled, so addMarkers has stores
                        // to draw. The camera is fitted only in onMapLoaded, which reads mData at
                        // the moment it fires.
                        setUpMap();
                    }
                } catch (JSONException e) {
                    // A malformed array stops parsing, and beans added before the bad element stay
                    // in mData.
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void initEvent() {
        // These three views use this activity's onClick, while tv_navigation gets its own listener
        // below.
        iv_back.setOnClickListener(this);
        ll_detail.setOnClickListener(this);
        tv_tellphone.setOnClickListener(this);
        // Navigation starts out aimed at the first store; onMarkerClick later replaces this
        // listener with one for the clicked marker.
        tv_navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs at least one loaded store; with none there is nowhere to go.
                if (mData.size() > 0) {
                    startActivity(new Intent(StoreChangeActivity.this, NaviActivity.class)
                            .putExtra("endLat", mData.get(0).getLat())
                            .putExtra("endLng", mData.get(0).getLng())
                    );
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_detail:
                // The store is found by comparing each name with the trimmed panel text, and every
                // store whose name matches starts a detail screen.
                if (mData.size() > 0) {
                    for (int i = 0; i < mData.size(); i++) {
                        if (mData.get(i).getName().equals(tv_store_name.getText().toString().trim())) {
                            startActivity(new Intent(this, StoreDetailActivity.class)
                                    .putExtra("Storeid", mData.get(i).getId())
                                    .putExtra("Storename", mData.get(i).getName())
                            );
                        }
                    }
                }
                break;
            case R.id.tv_tellphone:
                // Shows one dialog for each store whose name equals the panel text; with no match,
                // nothing happens.
                for (int i = 0; i < mData.size(); i++) {
                    if (mData.get(i).getName().equals(tv_store_name.getText().toString().trim())) {
                        dialogShow(mData.get(i).getPhone());
                    }
                }
                break;
        }
    }

    /**
     * Shows the number in a BaseDialog; pressing OK either asks for CALL_PHONE or dials the number
     * directly.
     */
    private void dialogShow(final String string) {
        BaseDialog dialog = new BaseDialog();
        dialog.showDialog(this, string);
        dialog.setOnDialogListener(new BaseDialog.DialogListener() {
            @Override
            public void okClick(View v) {
                if (ContextCompat.checkSelfPermission(StoreChangeActivity.this,
                        android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // Request code 110. The permission name is also posted on EventBus under the
                    // tag "permission". No call is placed on this click.
                    ActivityCompat.requestPermissions(StoreChangeActivity.this,
                            new String[]{android.Manifest.permission.CALL_PHONE}, 110);
                    EventBus.getDefault().post(android.Manifest.permission.CALL_PHONE, "permission");
                } else {
                    // ACTION_CALL dials straight away, unlike ACTION_DIAL, which only opens the
                    // dialer; the number is used exactly as the server sent it.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + string));
                    if (ActivityCompat.checkSelfPermission(StoreChangeActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    startActivity(intent);
                }
            }
        });
    }

    private void init() {
        // The null check means getMap and the first setUpMap run only once, however often init is
        // called.
        if (aMap == null) {
            aMap = mapView.getMap();
            // At this point mData may still be empty, in which case no markers are added yet.
            setUpMap();
        }
    }


    private void setUpMap() {
        aMap.getUiSettings().setZoomControlsEnabled(false);//是否显示缩放按钮  默认在右下角
        aMap.getUiSettings().setMyLocationButtonEnabled(true); //设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setOnMapLoadedListener(this);//设置amap加载成功事件监听器
        aMap.setOnMarkerClickListener(this);
        // With the location layer enabled and this activity set as its source, the map calls
        // activate and deactivate here.
        aMap.setLocationSource(this);// 设置定位监听
        addMarkers();// 往地图上添加marker
    }

    /**
     * 在地图上添加marker
     */
    private void addMarkers() {
        // markerList is appended to and never cleared, so each call adds a marker for every store
        // that has coordinates.
        for (int i = 0; i < mData.size(); i++) {
            // Lat and lng are strings from optString, which yields "" when the key is missing.
            // A store without them gets no marker; Double.parseDouble throws on any other
            // non-numeric value.
            if (TextUtils.isEmpty(mData.get(i).getLat()) || TextUtils.isEmpty(mData.get(i).getLng()))
                continue;
            // The title carries the store name, which onMarkerClick uses to find the store.
            // Because markers are draggable, navigation reads the marker's position at click time.
            Marker marker = aMap.addMarker(new MarkerOptions()
                    .position(new LatLng(Double.parseDouble(mData.get(i).getLat()), Double.parseDouble(mData.get(i).getLng())))
                    .title(mData.get(i).getName())
                    //设置Marker覆盖物的图标，相同图案的图标的markder会被做成同一个图层
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_blue_))
                    //设置Marker覆盖物是否可拖拽，默认不可拖拽。
                    .draggable(true));
            markerList.add(marker);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume ()，实现地图生命周期管理
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView.onPause ()，实现地图生命周期管理
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，实现地图生命周期管理
        mapView.onSaveInstanceState(outState);
    }

    //点击marker事件
    @Override
    public boolean onMarkerClick(final Marker marker) {
        // Shows the info window only if the clicked marker is one this activity added.
        for (int i = 0; i < markerList.size(); i++) {
            if (marker.equals(markerList.get(i))) {
                if (aMap != null) {
                    //显示信息框
                    marker.showInfoWindow();
                }
            }
        }
        // Every marker is reset to blue and the clicked one turned red, so at most one is red.
        // With three markers and the second clicked, the result is blue, red, blue.
        for (int i = 0; i < markerList.size(); i++) {
            markerList.get(i).setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.location_blue_));
            if (marker.equals(markerList.get(i))) {
                if (aMap != null) {
                    //改变图标
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.location_red));
                }
            }
        }
        // Matches by title, which is the store name. When several stores share a name, the last
        // match in mData fills the panel.
        String markerTitle = marker.getTitle();
        // The name is set from the title even if no store matches, which leaves the other panel
        // fields as they were.
        tv_store_name.setText(markerTitle);
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).getName().equals(markerTitle)) {
                tv_store_address.setText(mData.get(i).getPlace());
                tv_store_km.setText(KmUtil.Kmutil(mData.get(i).getDistance()));
                Glided.MakeImage(StoreChangeActivity.this, mData.get(i).getImg(), iv_store_icon);
            }
        }
        // Replaces the earlier navigation listener. The target is the marker's current position,
        // turned into strings like the stored lat and lng.
        tv_navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StoreChangeActivity.this, NaviActivity.class)
                        .putExtra("endLat", marker.getPosition().latitude + "")
                        .putExtra("endLng", marker.getPosition().longitude + "")
                );
            }
        });
        // Returning true tells the map the click is handled, so its default marker handling is
        // skipped.
        return true;
    }

    @Override
    public void onMapLoaded() {
        // Only the first three stores shape the view; with five stores the bounds cover indices 0
        // to 2.
        if (mData.size() >= 3) {
            bounds = new LatLngBounds.Builder()
                    .include(new LatLng(Double.parseDouble(mData.get(0).getLat()), Double.parseDouble(mData.get(0).getLng())))
                    .include(new LatLng(Double.parseDouble(mData.get(1).getLat()), Double.parseDouble(mData.get(1).getLng())))
                    .include(new LatLng(Double.parseDouble(mData.get(2).getLat()), Double.parseDouble(mData.get(2).getLng()))).build();
        } else if (mData.size() == 2) {
            bounds = new LatLngBounds.Builder()
                    .include(new LatLng(Double.parseDouble(mData.get(0).getLat()), Double.parseDouble(mData.get(0).getLng())))
                    .include(new LatLng(Double.parseDouble(mData.get(1).getLat()), Double.parseDouble(mData.get(1).getLng()))).build();
        } else if (mData.size() == 1) {
            // With one store the bounds shrink to a single point.
            bounds = new LatLngBounds.Builder()
                    .include(new LatLng(Double.parseDouble(mData.get(0).getLat()), Double.parseDouble(mData.get(0).getLng()))).build();
        }
        // With no store loaded yet bounds is still null and the camera stays. The 300 is padding
        // in pixels around the bounds.
        if (bounds != null)
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 300));
    }

    @Override
    public int getLayoutID() {
        // The layout that BaseActivity inflates for this screen.
        return R.layout.activity_store_change;
    }

    /**
     * 定位成功后回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Fixes that arrive after deactivate are dropped because mListener is null then.
        if (mListener != null) {
            mListener.onLocationChanged(aMapLocation);
        }
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        // Privacy consent is recorded before the client is constructed, because the constructor
        // inside the try can throw.
        AMapLocationClient.updatePrivacyShow(this, true, true);
        AMapLocationClient.updatePrivacyAgree(this, true);
        // Only one client exists at a time; calling activate again without deactivate just swaps
        // mListener and keeps the running client.
        if (mlocationClient == null) {
            try {
                mlocationClient = new AMapLocationClient(this);
                mLocationOption = new AMapLocationClientOption();
                MyLocationStyle myLocationStyle = new MyLocationStyle();
                myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.amap_bus));// 设置小蓝点的图标
                myLocationStyle.strokeColor(Color.argb(100, 241, 95, 105));// 设置圆形的边框颜色
                myLocationStyle.radiusFillColor(Color.argb(10, 0, 0, 180));// 设置圆形的填充颜色
                myLocationStyle.strokeWidth(5);// 设置圆形的边框粗细

                // The style changes only how the map draws the location layer; the client settings
                // below are separate.
                aMap.setMyLocationStyle(myLocationStyle);
                //设置定位监听
                mlocationClient.setLocationListener(this);
                //设置为高精度定位模式
                mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                //设置定位参数
                mlocationClient.setLocationOption(mLocationOption);
                // Fixes then arrive in onLocationChanged, which passes them to the map.
                mlocationClient.startLocation();

            } catch (Exception e) {
                // If the constructor throws, mlocationClient stays null, so the next activate
                // tries again.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void deactivate() {
        mListener = null;
        if (mlocationClient != null) {
            // The client is stopped before it is destroyed; nulling it afterwards makes activate
            // create a new one.
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

}
