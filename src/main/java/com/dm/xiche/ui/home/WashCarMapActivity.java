/*
 * Shows nearby wash stores as markers on an AMap map and starts navigation to a chosen store.
 * onCreate attaches the MapView and moves the camera to the location reported by LocationService.
 * getData sends the same store query as the list screen, fills mData, and then calls setUpMap.
 * setUpMap turns on the location layer, registers this activity as the marker-click, map-loaded
 * and location-source listener, and adds one marker per store. markerList holds the markers in
 * mData order so a click can reset their icons, and the bounds field is shared by the initial
 * camera move and onMapLoaded. The navigate button first targets the first store and is rebound to
 * the last marker that was clicked.
 */
package com.dm.xiche.ui.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.dm.xiche.bean.WashCarBean;
import com.dm.xiche.method.Common;
import com.dm.xiche.method.OKHttpCommons;
import com.dm.xiche.ui.LocationService;
import com.dm.xiche.ui.store.NaviActivity;
import com.dm.xiche.widget.AutoFitTextView;
import com.dm.xiche.widget.StatusBarCompat;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
* @Description 去洗车 - 地图展示
* */
public class WashCarMapActivity extends BaseActivity implements
        AMap.OnMarkerClickListener, AMap.OnMapLoadedListener, LocationSource,
        AMapLocationListener {

    private ImageView left_title_back;
    private TextView right_title_text;
    private View status_bar_fake;

    private Button btn_navi;
    private AutoFitTextView tv_address;

    /**
     * Filled by addMarkers in mData order, so index i here matches store i in mData.
     */
    private ArrayList<Marker> markerList = new ArrayList<>();
    private ArrayList<WashCarBean> mData = new ArrayList<>();

    private MapView mapView;
    private AMap aMap;
    /**
     * Set first by setMoveMap to the user's position; onMapLoaded replaces it only when at least
     * one store is loaded.
     */
    LatLngBounds bounds;
    /**
     * Non-null only between activate and deactivate; location fixes are forwarded to it while it
     * is set.
     */
    private OnLocationChangedListener mListener;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;

    @Override
    public int getLayoutID() {
        return R.layout.activity_wash_car_map;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mapView.onCreate must receive the saved state before init calls getMap. init also writes
        // tv_address, so this relies on initView having run inside super.onCreate.
        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        init();
    }

    @Override
    public void initView() {
        setTransparentDarkStatusBar();
        status_bar_fake = findViewById(R.id.status_bar_fake);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getScreenWidth(), StatusBarCompat.getStatusBarHeight(this));
        status_bar_fake.setLayoutParams(layoutParams);
        left_title_back = (ImageView) findViewById(R.id.left_title_back);
        right_title_text = (TextView) findViewById(R.id.right_title_text);
        tv_address = (AutoFitTextView) findViewById(R.id.tv_address);
        btn_navi = (Button) findViewById(R.id.btn_navi);
    }

    @Override
    public void getData() {
        SharedPreferences shared = getSharedPreferences("Location", Context.MODE_PRIVATE);
        JSONObject object = new JSONObject();
        try {
            // Same request body as the list screen: saved city id, or an empty string if none,
            // plus the coordinates as strings.
            object.put("city_Id", shared.getString("city_id", ""));
            object.put("lng", "" + LocationService.GetLocationAddressLng());
            object.put("lat", "" + LocationService.GetLocationAddressLat());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new OKHttpCommons(false, this, "https://api.carwash.example/index.php/Api/Index/Index", "1020", object.toString())
                .setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
                    @Override
                    public void loadComplete(Common common) {
                        if (common != null) {
                            try {
                                // A code other than "1" leaves mData empty but still reaches
                                // setUpMap, so the location layer and listeners are set up either
                                // way.
                                if (common.getResCode().equals("1")) {
                                    JSONArray array = new JSONArray(common.getResData());
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject json = array.getJSONObject(i);

                                        WashCarBean washCarBean = new WashCarBean();
                                        washCarBean.setId(json.optString("id"));
                                        washCarBean.setName(json.optString("name"));
                                        washCarBean.setImg(json.optString("img"));
                                        washCarBean.setDistance(json.optString("distance"));
                                        washCarBean.setPhone(json.optString("phone"));
                                        washCarBean.setLng(json.optString("lng"));
                                        washCarBean.setLat(json.optString("lat"));
                                        washCarBean.setPlace(json.optString("place"));
                                        washCarBean.setWorktime(json.optString("work_time"));
                                        mData.add(washCarBean);
                                    }
                                }
                                // Listeners and markers are set up only after the store list is
                                // known. It is skipped when Common is null or when JSON parsing
                                // throws.
                                setUpMap();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    }
                });
    }

    @Override
    public void initEvent() {
        left_title_back.setOnClickListener(this);
        right_title_text.setOnClickListener(this);
        btn_navi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The default target is the first store in mData; a marker click replaces this
                // listener.
                if (mData.size() > 0){
                    startActivity(new Intent(WashCarMapActivity.this, NaviActivity.class).putExtra("endLat", mData.get(0).getLat())
                            .putExtra("endLng", mData.get(0).getLng()));
                }else {
                    Toast.makeText(WashCarMapActivity.this, "暂无服务门店,无法导航", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void doOther() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_title_back:
                this.finish();
                break;
            case R.id.right_title_text:
                // The map is not finished here, so the list opens on top of it, and back returns
                // to the map.
                startActivity(new Intent(this, WashCarListActivity.class));
                break;
        }
    }


    private void init() {
        // The guard makes sure getMap and the first camera move happen only once.
        if (aMap == null) {
            aMap = mapView.getMap();
            setMoveMap(aMap);
        }
        Log.e("WashCarMapActivity", "address = " + LocationService.GetLocationAddress());
        // Later replaced by the clicked marker's title.
        tv_address.setText("当前位置 ：" + LocationService.GetLocationAddress());
    }

    private void setUpMap() {
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 显示默认定位按钮
        // The blue location dot needs a location source; setLocationSource makes the map call
        // activate and deactivate on this activity.
        aMap.setMyLocationEnabled(true);// 启动显示定位蓝点
        aMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
        aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
        aMap.setLocationSource(this);// 设置定位监听

        // Markers are added after the click listener is registered, so every marker responds to
        // clicks.
        addMarkers();// 往地图上添加marker
    }

    /**
     * @Description 移动镜头到我的位置
     */
    private void setMoveMap(AMap aMap) {
        // A bounds holding only the user's coordinates, which centers the camera on that point.
        bounds = new LatLngBounds.Builder().include(new LatLng(LocationService.GetLocationAddressLat(), LocationService.GetLocationAddressLng())).build();
        // 300 is the padding around the bounds, in pixels.
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 300));
    }

    /**
     * 在地图上添加marker
     */
    private void addMarkers() {
        for (int i = 0; i < mData.size(); i++) {
            Marker marker = aMap.addMarker(new MarkerOptions()
                    .position(
                            new LatLng(Double.parseDouble(mData.get(i).getLat()), Double.parseDouble(mData.get(i).getLng())))
                    .title(mData.get(i).getPlace() + " " + mData.get(i).getName())
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_blue_))
                    .draggable(true));
            markerList.add(marker);
        }
    }

    /**
     * 定位成功后回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Fixes are passed on only while the map has the source activated.
        if (mListener != null) {
            mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
        }
    }

    @Override
    public void onMapLoaded() {
        // 设置所有maker显示在当前可视区域地图中
        if (mData.size() >= 3) {
            bounds = new LatLngBounds.Builder()
                    .include(new LatLng(Double.parseDouble(mData.get(0).getLat()), Double.parseDouble(mData.get(0).getLng())))
                    .include(new LatLng(Double.parseDouble(mData.get(1).getLat()), Double.parseDouble(mData.get(1).getLng())))
                    .include(new LatLng(Double.parseDouble(mData.get(2).getLat()), Double.parseDouble(mData.get(2).getLng())))
                    .build();
        } else if (mData.size() == 2) {
            bounds = new LatLngBounds.Builder()
                    .include(new LatLng(Double.parseDouble(mData.get(0).getLat()), Double.parseDouble(mData.get(0).getLng())))
                    .include(new LatLng(Double.parseDouble(mData.get(1).getLat()), Double.parseDouble(mData.get(1).getLng())))
                    .build();
        } else if (mData.size() == 1) {
            bounds = new LatLngBounds.Builder()
                    .include(new LatLng(Double.parseDouble(mData.get(0).getLat()), Double.parseDouble(mData.get(0).getLng())))
                    .build();
        }
        Log.i("onMapLoaded", "--onMapLoaded");
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 300));
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        // Opens the info window of the clicked marker when it is one of the store markers.
        for (int i = 0; i < markerList.size(); i++) {
            if (marker.equals(markerList.get(i))) {
                if (aMap != null) {
                    marker.showInfoWindow();
                }
            }
        }

        // 所有marker恢复蓝色，被点击的设为红色
        for (int i = 0; i < markerList.size(); i++) {
            markerList.get(i).setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.location_blue_));
            if (marker.equals(markerList.get(i))) {
                if (aMap != null) {
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.location_red));
                }
            }
        }

        // The title is "place name" as built in addMarkers.
        String place = marker.getTitle();
        tv_address.setText(place);

        Log.e("WashCarMapActivity", "marker =  getId = " + marker.getId() + " getTitle = " + marker.getTitle() + " getAlpha = " + marker.getAlpha()
                + "getPosition = " + marker.getPosition());
        Log.e("WashCarMapActivity", "marker.lat = " + marker.getPosition().latitude + " maker.lng = " + marker.getPosition().longitude);
        // Replaces the first-store listener set in initEvent. From now on the button navigates to
        // this marker, with latitude and longitude passed as strings.
        btn_navi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(WashCarMapActivity.this, NaviActivity.class).putExtra("endLat", marker.getPosition().latitude + "")
                        .putExtra("endLng", marker.getPosition().longitude + ""));
            }
        });
        // Returning true consumes the click, so the map does not run its default marker-click
        // handling on top of what is done here.
        return true;
    }

    //----------------------------------------定位------------------------------------------------------------------------
    /**
     * 激活定位
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // The listener is stored on every call, but the client is created and started only when
        // none exists.
        mListener = listener;
        if (mlocationClient == null) {
            try {
                mlocationClient = new AMapLocationClient(this);
                mLocationOption = new AMapLocationClientOption();
                // 设置定位蓝点样式
                MyLocationStyle myLocationStyle = new MyLocationStyle();
                // Custom dot icon, a reddish outline at alpha 100 of 255, and a blue accuracy
                // circle at alpha 10.
                myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.amap_bus));
                myLocationStyle.strokeColor(Color.argb(100, 241, 95, 105));
                myLocationStyle.radiusFillColor(Color.argb(10, 0, 0, 180));
                myLocationStyle.strokeWidth(5);
                aMap.setMyLocationStyle(myLocationStyle);
                //设置定位监听
                mlocationClient.setLocationListener(this);
                //设置为高精度定位模式
                mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                //设置定位参数
                mlocationClient.setLocationOption(mLocationOption);
                // Fixes arrive in onLocationChanged, which was registered above.
                mlocationClient.startLocation();
            } catch (Exception e) {
                // Any failure is only logged; the blue dot then receives no fixes.
                e.printStackTrace();
            }
        }
    }


    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            // Stops and releases the client; nulling the field lets a later activate build a new
            // one.
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops location updates when the screen is destroyed, before the MapView itself is
        // destroyed.
        deactivate();
        mapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView requires the activity's lifecycle calls to be forwarded to it.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved map state comes back through savedInstanceState to mapView.onCreate in
        // onCreate.
        mapView.onSaveInstanceState(outState);
    }
}
