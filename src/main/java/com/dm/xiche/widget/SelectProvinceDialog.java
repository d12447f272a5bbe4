/*
 * Bottom-anchored dialog, 40 percent of screen height, for picking a province, city and district
 * on three linked wheels; it writes the chosen province and city into a given TextView. onCreate
 * runs a fixed order: initJsonData reads an asset file into myjsonArray, initDatas turns it into
 * name and id arrays and maps and then drops it, initView finds the views, setData fills the
 * wheels, and initEvent attaches listeners. The wheels share state through the mCurrent fields:
 * moving the province wheel refills cities and then districts, moving the city wheel refills
 * districts, and the confirm button reads the current names.
 */
package com.dm.xiche.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.dm.xiche.R;
import com.dm.xiche.method.wheel.OnWheelChangedListener;
import com.dm.xiche.method.wheel.WheelView;
import com.dm.xiche.method.wheel.adapters.ArrayWheelAdapter;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类的介绍：一个Dialog用来选择省份和城市
 */

public class SelectProvinceDialog extends Dialog implements View.OnClickListener, OnWheelChangedListener {
    private Context context;
    private TextView bt_sure, tv_cancel;
    private TextView textview;
    private ProgressDialog progressDialog;

    /**
     * 创建一个Dialog给一个TextView控件赋值
     *
     * @param context
     * @param textview
     */
    public SelectProvinceDialog(Context context, TextView textview) {
        // requestWindowFeature is called here because it has to come before setContentView, which
        // onCreate calls later.
        super(context, R.style.SizeDialog);
        // 赋值文件上下文对象
        this.context = context;
        this.textview = textview;

        //设置样式
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = this.getWindow();
        window.setWindowAnimations(R.style.dialogAnimationStyle);
        window.setGravity(Gravity.BOTTOM);

        // 获取手机屏幕宽高
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Truncated to 40 percent of the screen height: a 1920 px tall screen gives 768 px,
        // applied in onCreate.
        dialogHeight = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.4);
    }

    private WheelView mViewProvince, mViewCity, mViewDistrict;// 下拉菜单
    private Animation commodity_scale;//动画
    private int screenWidth, dialogHeight;//手机屏幕宽和Dialog高

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_province);

        // 初始化城市数据
        initJsonData();
        // 初始化所有的要用到的地址信息
        initDatas();
        // 初始化控件
        initView();
        // 设置界面数据
        setData();
        //初始化事件
        initEvent();

        // Sizes the window to full screen width and the height computed in the constructor.
        getWindow().setLayout(screenWidth, dialogHeight);
    }

    private void initView() {
        //加载动画
        commodity_scale = AnimationUtils.loadAnimation(context, R.anim.commoddity_scale);
        mViewProvince = (WheelView) findViewById(R.id.id_province);
        mViewCity = (WheelView) findViewById(R.id.id_city);
        mViewDistrict = (WheelView) findViewById(R.id.id_district);
        bt_sure = (TextView) findViewById(R.id.bt_sure);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
    }

    private void setData() {
        // 设置省份数据
        mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(context, allProv));
        mViewProvince.setVisibleItems(7);
        mViewCity.setVisibleItems(7);
        mViewDistrict.setVisibleItems(7);

        // 初始化城市数据
        updateCities();
        // 初始化区域数据
        updateAreas();
    }

    /**
     * Reads the selected province from the parallel allProv and allProvId arrays, loads that
     * province's city names by id, shows them at position 0 and cascades to updateAreas.
     */
    private void updateCities() {
        // 当前选中的省份位置
        int cPosition = mViewProvince.getCurrentItem();
        //将当前选中的省份名字赋值
        mCurrentProviceName = allProv[cPosition];
        //将当前选中的省份Id赋值
        mCurrentProviceId = allProvId[cPosition];
        //获取当前选中省份下所有的市(根据省份Id获取该省份下的所有城市)
        String[] cities = cityMap.get(mCurrentProviceId);
        //如果市为空的话则给个默认字符串
        if (cities == null) {
            // A province without cities still shows one blank entry, so the wheel has an item,
            // and updateAreas finds that entry under the province.
            cities = new String[]{""};
            // Putting the blank array in both maps keeps names and ids the same length for this
            // province, so updateAreas finds an entry at position 0 in each.
            cityMap.put(mCurrentProviceId, cities);
            cityIdMap.put(mCurrentProviceId, cities);
        }
        // 添加所有的市到滚动栏中
        mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(context, cities));
        // Resetting to the first city keeps the position valid for the new array: index 5 from the
        // previous province would be out of range for a province with 3 cities.
        mViewCity.setCurrentItem(0);
        //获取所有的区(根据当前选中市的Id获取所有的区)
        updateAreas();
    }

    /**
     * Reads name and id at the same city position, since cityMap and cityIdMap hold parallel
     * arrays per province, then shows that city's districts from districtMap.
     */
    private void updateAreas() {
        // 当前选中的城市位置
        int cPosition = mViewCity.getCurrentItem();
        // 当前选中的城市名字
        mCurrentCityName = cityMap.get(mCurrentProviceId)[cPosition];
        //当前选中的市的Id
        mCurrentCityId = cityIdMap.get(mCurrentProviceId)[cPosition];
        //通过当前选中的Id获取该城市下的所有区
        String[] areas = districtMap.get(mCurrentCityId);
        // A city without districts gets an empty wheel.
        if (areas == null) {
            areas = new String[0];
        }
        Log.i("damai", "updateAreas: " + areas.length);
        //如果该城市下没有区的话则只设置空的数据
        if (areas.length == 0) {
            // With no districts the wheel is emptied and mCurrentDistrictName keeps its earlier
            // value; otherwise the first district is selected and named.
            mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(context, areas));
        } else {
            // 添加所有的区到滚动栏中
            mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(context, areas));
            // 设置区域选取在最上面
            mViewDistrict.setCurrentItem(0);
            //如果该城市下的区域不为空的话则赋值第一个区域
            mCurrentDistrictName = districtMap.get(mCurrentCityId)[0];
        }

    }

    private void initEvent() {
        //给滑动控件设置改变监听
        mViewProvince.addChangingListener(this);
        mViewCity.addChangingListener(this);
        mViewDistrict.addChangingListener(this);
        //给按钮设置点击监听
        bt_sure.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }

    /**
     * Dispatches by which wheel moved: province changes cascade through cities to districts, city
     * changes refresh districts, and a district change only records the new name.
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == mViewProvince) {
            updateCities();
        } else if (wheel == mViewCity) {
            updateAreas();
        } else if (wheel == mViewDistrict) {
            try {
                // newValue indexes the current city's district names; an out-of-range index is
                // caught and the previous name stays.
                mCurrentDistrictName = districtMap.get(mCurrentCityId)[newValue];
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_sure:
                try {
                        // Only province and city are written, joined by one space: names A and B
                        // give "A B".
                        textview.setText(mCurrentProviceName + " " + mCurrentCityName);

                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                    textview.setText(mCurrentProviceName + " " + mCurrentCityName);
                }
                dismiss();
                break;

            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }

    /**
     * 解析地址数据
     */
    private String[] allProv;
    /**
     * allProv and allProvId are parallel, one slot per province in file order; the city and
     * district arrays are scratch arrays that initDatas replaces for each province or city.
     */
    private String[] allProvId;
    private String[] allCity;
    private String[] allCityId;
    private String[] allDistrict;
    private String[] allDistrictId;

    /**
     * cityMap and cityIdMap map a province id to its city names and city ids in matching order;
     * districtMap and districtIdMap do the same from a city id to its districts.
     */
    private Map<String, String[]> cityMap = new HashMap<String, String[]>();
    private Map<String, String[]> districtMap = new HashMap<String, String[]>();
    private Map<String, String[]> cityIdMap = new HashMap<String, String[]>();
    private Map<String, String[]> districtIdMap = new HashMap<String, String[]>();
    protected String mCurrentProviceName;
    protected String mCurrentProviceId;
    protected String mCurrentCityName;
    protected String mCurrentCityId;
    protected String mCurrentDistrictName = "";

    JSONArray myjsonArray;

    /**
     * Needs myjsonArray from initJsonData; a fresh array is allocated per province and per city
     * because each map entry keeps a reference to the array it was given.
     */
    private void initDatas() {

        try {

            allProv = new String[myjsonArray.length()];
            allProvId = new String[myjsonArray.length()];
            for (int i = 0; i < myjsonArray.length(); i++) {//遍历JsonArray
                JSONObject provinceObject = myjsonArray.getJSONObject(i);

                JSONArray cityList = null;
                try {
                    // A province without a readable citylist is skipped, leaving its allProv and
                    // allProvId slots null and no map entries.
                    cityList = provinceObject.getJSONArray("citylist");
                } catch (Exception e) {
                    continue;
                }
                allCity = new String[cityList.length()];
                allCityId = new String[cityList.length()];

                for (int j = 0; j < cityList.length(); j++) {//遍历JsonArray
                    JSONObject cityObject = cityList.getJSONObject(j);

                    JSONArray areaList = null;
                    try {
                        // A city without this key is skipped, leaving null at its index in the
                        // city arrays.
                        areaList = cityObject.getJSONArray("areaLIst");
                    } catch (Exception e) {
                        continue;
                    }

                    allDistrict = new String[areaList.length()];
                    allDistrictId = new String[areaList.length()];
                    for (int k = 0; k < areaList.length(); k++) {//遍历JsonArray
                        JSONObject areaObject = areaList.getJSONObject(k);

                        String district = areaObject.getString("label");
                        String districtId = areaObject.getString("id");

                        allDistrict[k] = district;
                        allDistrictId[k] = districtId;
                    }


                    // Label and id are read after the children, so a missing one throws
                    // JSONException, which ends parsing with the entries stored so far.
                    String city = cityObject.getString("label");
                    String cityId = cityObject.getString("id");

                    allCity[j] = city;
                    allCityId[j] = cityId;
                    //存储该城市下所有的区
                    districtMap.put(cityId, allDistrict);
                    districtIdMap.put(cityId, allDistrictId);
                }

                String prov = provinceObject.getString("label");
                String provId = provinceObject.getString("id");
                allProv[i] = prov;
                allProvId[i] = provId;

                //将市的数据保存到map集合中
                cityMap.put(provId, allCity);
                cityIdMap.put(provId, allCityId);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only the arrays and maps are used after this point.
        myjsonArray = null;
    }

    private void initJsonData() {//解析数据

        try {
            //context.getAssets()一定要和assets连接 指向的是assets
            InputStream is = context.getAssets().open("myjson.json");
            byte[] buffer = new byte[is.available()];//创建一个缓冲区(默认字节)
            is.read(buffer);
            String jsonData = new String(buffer, "utf-8");
            is.close();
            myjsonArray = new JSONArray(jsonData.toString());
        } catch (Exception e) {
            // Any failure is only printed, leaving myjsonArray null.
            e.printStackTrace();
        }
    }
}
