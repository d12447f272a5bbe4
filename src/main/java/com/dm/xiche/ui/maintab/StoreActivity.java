/*
 * Shows a paged list of service stores for the saved city and the current coordinates, with
 * pull-down to reload, pull-up to append, and a popup grid of service types used as a filter.
 * getData reads the city id from the "Location" preferences and the coordinates from
 * LocationService, then requests the first page of stores and the list of service types; each
 * request goes through OKHttpCommons, whose callbacks fill mData and serviceTypeBeanList. Every
 * store request is built from the shared fields city_id, longitude, latitude, page and type_Id, so
 * the filter popup and the refresh listener set page before they call getStore. The location icon
 * opens the store-switching screen only once location consent has been given.
 */
package com.dm.xiche.ui.maintab;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.MapsInitializer;
import com.dm.xiche.R;
import com.dm.xiche.adapter.ServiceTypeAdapter;
import com.dm.xiche.adapter.StoreAdapter;
import com.dm.xiche.base.BaseTabActivity;
import com.dm.xiche.bean.ServiceTypeBean;
import com.dm.xiche.bean.StoresBean;
import com.dm.xiche.method.Common;
import com.dm.xiche.method.OKHttpCommons;
import com.dm.xiche.ui.LocationService;
import com.dm.xiche.ui.store.StoreChangeActivity;
import com.dm.xiche.ui.store.StoreDetailActivity;
import com.dm.xiche.util.SPUtils;
import com.dm.xiche.widget.StatusBarCompat;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Packname: com.dm.xiche.ui.maintab
 * Description: 服务门店页面
 */
public class StoreActivity extends BaseTabActivity {
    private static final String TAG = "StoreActivity";
    private View status_bar_fake;
    private TextView normal_title_text, tv_service_type;
    private ImageView right_title_image;
    private TextView txtNoData;
    private PullToRefreshListView lv_service_store;
    private RelativeLayout rl_title;
    private GridView gv_service_type;
    /**
     * Backs storeAdapter directly, so changes made here show after notifyDataSetChanged. getStore
     * clears it for page 0 and appends for later pages, and list taps index into it.
     */
    private ArrayList<StoresBean> mData = new ArrayList<>();
    private ArrayList<ServiceTypeBean> serviceTypeBeanList = new ArrayList<>();
    /**
     * Checked state of each service type by grid position, used as the popup's working copy. It is
     * written back to the beans only by OK or Reset, so toggles made before the popup is dismissed
     * another way are dropped.
     */
    private HashMap<Integer, Boolean> isCheckList = new HashMap<Integer, Boolean>();
    private StoreAdapter storeAdapter;
    private ServiceTypeAdapter serviceTypeAdapter;
    /**
     * type_Id holds the comma-joined ids of the checked service types. It starts empty, so the
     * first store requests carry an empty filter.
     */
    private String city_id, type_Id = "";
    private SharedPreferences preferences;
    private double longitude, latitude;
    /**
     * Zero-based page index sent with each store request. Page 0 means the response replaces the
     * list instead of adding to it.
     */
    private int page = 0;
    /**
     * Passed as the first argument of each OKHttpCommons and set false right after. Only the first
     * request created therefore gets true, and getData makes that the store request.
     */
    private boolean show = true;

    @Override
    public void initView() {
        status_bar_fake = findViewById(R.id.status_bar_fake);
        // The fake status bar view is sized to the full screen width and the system status-bar
        // height.
        status_bar_fake.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth(), StatusBarCompat.getStatusBarHeight(this)));
        normal_title_text = ((TextView) findViewById(R.id.normal_title_text));
        normal_title_text.setText("服务门店");
        right_title_image = ((ImageView) findViewById(R.id.right_title_image));
        right_title_image.setImageDrawable(getResources().getDrawable(R.mipmap.location_grey));
        rl_title = ((RelativeLayout) findViewById(R.id.rl_title));
        txtNoData = ((TextView) findViewById(R.id.txtNoData));
        lv_service_store = ((PullToRefreshListView) findViewById(R.id.lv_service_store));
        // The adapter is given the mData list itself, so later clears and appends are shown in
        // place.
        storeAdapter = new StoreAdapter(this, mData, R.layout.item_store);
        lv_service_store.setAdapter(storeAdapter);
        tv_service_type = ((TextView) findViewById(R.id.tv_service_type));
        setRefresh();
    }

    @Override
    public void getData() {
        preferences = getSharedPreferences("Location", MODE_PRIVATE);
        // Falls back to an empty city id when none was saved, and that value is sent unchanged.
        city_id = preferences.getString("city_id", "");
        Log.i(TAG, "getLayoutID: " + city_id);
        //得到经纬度
        longitude = LocationService.GetLocationAddressLng();
        latitude = LocationService.GetLocationAddressLat();
        Log.i(TAG, "onCreate: longitude==" + longitude);
        Log.i(TAG, "onCreate: latitude== " + latitude);
        // The store request is made before the type request, so only the store request is created
        // with show true.
        getStore(city_id, longitude, latitude, page, type_Id);
        getStoretype();
    }

    @Override
    protected void doOther() {
    }

    @Override
    public void initEvent() {
        right_title_image.setOnClickListener(this);
        lv_service_store.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // List positions are one ahead of mData here, so the row at position 1 opens mData
                // index 0.
                startActivity(new Intent(StoreActivity.this, StoreDetailActivity.class)
                        .putExtra("Storeid", mData.get(i - 1).getId())
                        .putExtra("Storename", mData.get(i - 1).getName()));
            }
        });
        tv_service_type.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_title_image:
                // The consent flag is saved by the dialog's agree button. Until it is set, tapping
                // the icon asks again instead of navigating.
                if (SPUtils.getInstance(this).get("is_agree_location", false)) {
                    // The store-switching screen opens only after at least one store has loaded;
                    // otherwise a short toast is shown.
                    if (mData.size() > 0) {
                        startActivity(new Intent(this, StoreChangeActivity.class));
                    } else {
                        Toast.makeText(this, "暂无店铺信息", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    privacyCompliance();
                }
                break;
            case R.id.tv_service_type:
                popupWindow();
                break;
        }
    }

    /**
     *  弹窗询问协议
     */
    private void privacyCompliance() {
        // Tells the map SDK that its privacy notice is being shown, before the user is asked to
        // agree.
        MapsInitializer.updatePrivacyShow(this, true, true);
        new AlertDialog.Builder(this)
                .setTitle("温馨提示")
                .setMessage("\"亲，感谢您对蓝鲸汽服一直以来的信任！我们需要收集您的位置信息,特向您说明如下\n" +
                        "1.为向您提供交易相关基本功能，我们会收集、使用必要的信息；\n" +
                        "2.基于您的明示授权，我们可能会获取您的位置（为您提供附近的商品、店铺及优惠资讯等）等信息，您有权拒绝或取消授权；\n" +
                        "3.我们会采取业界先进的安全措施保护您的信息安全；\n" +
                        "4.未经您同意，我们不会从第三方处获取、共享或向提供您的信息；\n")
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // On agreement the map SDK is told of consent, the same navigation check
                        // as the direct path runs, and the flag is saved so later taps skip this
                        // dialog.
                        MapsInitializer.updatePrivacyAgree(StoreActivity.this, true);
                        if (mData.size() > 0) {
                            startActivity(new Intent(StoreActivity.this, StoreChangeActivity.class));
                        } else {
                            Toast.makeText(StoreActivity.this, "暂无店铺信息", Toast.LENGTH_SHORT).show();
                        }
                        SPUtils.getInstance(StoreActivity.this).save("is_agree_location", true);
                    }
                })
                .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining saves no flag, so the dialog appears again on the next tap.
                        MapsInitializer.updatePrivacyAgree(StoreActivity.this, false);
                    }
                })
                .show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void popupWindow() {
        // Copies each bean's checked state into the map by position, so the popup opens showing
        // the last confirmed selection.
        for (int i = 0; i < serviceTypeBeanList.size(); i++) {
            Log.d("Beanlist", serviceTypeBeanList.get(i).getInfo() + serviceTypeBeanList.get(i).getIsCheck());
            isCheckList.put(i, serviceTypeBeanList.get(i).getIsCheck());
        }
        View mPopView = LayoutInflater.from(this).inflate(R.layout.select_service_type, null);
        final PopupWindow settingPop = new PopupWindow(mPopView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        settingPop.setBackgroundDrawable(new BitmapDrawable());
        settingPop.setFocusable(true);
        settingPop.setOutsideTouchable(true);
        gv_service_type = (GridView) mPopView.findViewById(R.id.gv_service_type);
        // The adapter shares isCheckList, so a toggle in the map is drawn once the adapter is
        // notified.
        serviceTypeAdapter = new ServiceTypeAdapter(this, serviceTypeBeanList, R.layout.item_service_type, isCheckList);
        gv_service_type.setAdapter(serviceTypeAdapter);
        gv_service_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Flips the checked state of the tapped type. Every position has an entry from the
                // copy loop above, so the lookup is never null.
                if (!isCheckList.get(i)) {
                    isCheckList.put(i, true);
                } else {
                    isCheckList.put(i, false);
                }
                serviceTypeAdapter.notifyDataSetChanged();
            }
        });
        TextView tvReset = (TextView) mPopView.findViewById(R.id.tv_reset);
        TextView tvOk = (TextView) mPopView.findViewById(R.id.tv_ok);
        tvReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset clears both the map and the beans. The cleared selection therefore remains
                // even if the popup is then closed without OK.
                for (int i = 0; i < serviceTypeBeanList.size(); i++) {
                    Log.i(TAG, "onClick:111111111 ");
                    isCheckList.put(i, false);
                    serviceTypeBeanList.get(i).setIsCheck(false);
                }
                serviceTypeAdapter.notifyDataSetChanged();
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "onClick:222222222 ");
                settingPop.dismiss();
                // Rebuilds the filter from scratch. For example, if the types with ids "3" and "7"
                // are checked, type_Id becomes "3,7"; if none is checked it stays empty.
                type_Id = "";
                for (int i = 0; i < serviceTypeBeanList.size(); i++) {
                    if (isCheckList.get(i)) {
                        if (!TextUtils.isEmpty(type_Id)) {
                            type_Id = type_Id + "," + serviceTypeBeanList.get(i).getId();
                        } else {
                            type_Id = serviceTypeBeanList.get(i).getId();
                        }
                    }
                    // Commits each position's state to its bean, so the next popup opens with this
                    // selection.
                    serviceTypeBeanList.get(i).setIsCheck(isCheckList.get(i));
                }
                // Resetting to page 0 makes the filtered response replace the current list.
                page = 0;
                getStore(city_id, longitude, latitude, page, type_Id);
            }
        });
        // The popup fills the screen, so a tap that reaches its root view outside the inner
        // controls closes it.
        mPopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingPop.dismiss();
            }
        });
        // From API level N the popup is placed at the title bar's bottom edge in window
        // coordinates. For example, a title with top y 60 and height 120 puts the popup at y 180.
        // Older versions show it as a drop-down anchored to rl_title.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 在 N 及以上直接按标题栏底部位置显示
            int[] location = new int[2];
            rl_title.getLocationInWindow(location);
            settingPop.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, location[1] + rl_title.getHeight());
        } else {
            settingPop.showAsDropDown(rl_title, 0, 0);
        }
    }

    /**
     * 下拉刷新和加载更多的设置
     */
    private void setRefresh() {
        // BOTH enables pull-down at the top and pull-up at the bottom of the list.
        lv_service_store.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout startLabels = lv_service_store.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉可以刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("松开立即刷新...");
        startLabels.setReleaseLabel("正在刷新数据中...");
        ILoadingLayout endLabels = lv_service_store.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉可以加载更多...");
        endLabels.setRefreshingLabel("松开立即加载...");
        endLabels.setReleaseLabel("正在加载数据中...");
        // These calls set the same header and footer labels again, and the later values are the
        // ones used. The footer shows 松开立即加载... once pulled far enough and 正在加载数据中... while
        // loading.
        lv_service_store.getLoadingLayoutProxy(false, true).setPullLabel("上拉可以加载更多...");
        lv_service_store.getLoadingLayoutProxy(false, true).setReleaseLabel("松开立即加载...");
        lv_service_store.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载数据中...");
        lv_service_store.getLoadingLayoutProxy(true, false).setPullLabel("下拉可以刷新...");// 刚下拉时，显示的提示
        lv_service_store.getLoadingLayoutProxy(true, false).setReleaseLabel("松开立即刷新...");// 下拉到一定距离时，显示的提示
        lv_service_store.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新数据中..");//刷新时
        lv_service_store.setScrollingWhileRefreshingEnabled(true);
        lv_service_store.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = "最近刷新时间"// 显示最后更新的时间
                        + DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(label);
                // Pull-down refetches page 0 with the current filter, replacing the list.
                page = 0;
                getStore(city_id, longitude, latitude, page, type_Id);
                // Ends the refresh animation after about one second, whether or not the response
                // has arrived. The getStore callback also ends it when the data comes in.
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = "最近加载时间"
                        + DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(label);
                // Pull-up advances the page before requesting it. For example, after pages 0 and 1
                // have loaded, this asks for page 2 and appends the results.
                page++;
                getStore(city_id, longitude, latitude, page, type_Id);
                new FinishRefresh().execute();
            }

        });
    }

    /**
     *  滚动刷新异步线程
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {
        /**
         * Sleeps about one second on a background thread, then stops the list's refresh indicator
         * on the UI thread in onPostExecute.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            lv_service_store.onRefreshComplete();
        }
    }

    /**
     * 获取门店信息
     */
    private void getStore(String string, double lng, double lat, final int pageIndex, String type_id) {
        JSONObject object = new JSONObject();
        try {
            object.put("City_Id", string);
            object.put("lng", lng);
            object.put("lat", lat);
            // The page number is sent as a string, such as "2", while the coordinates go in as
            // JSON numbers.
            object.put("page", pageIndex + "");
            object.put("type_Id", type_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("damai", "getStore: " + object.toString());
        // The request is sent with the code "1014" and the JSON payload as a string. The listener
        // is set right after construction, and its callback updates the list.
        OKHttpCommons okHttpCommons = new OKHttpCommons(show, this, "https://app.carwash.example/index.php/Api/Index/Index", "1014", object.toString());
        // Clears the flag after the first request is created, so later requests are made with
        // false.
        show = false;
        okHttpCommons.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void loadComplete(Common common) {
                // Page 0 clears the list before any check of the response. A failed or null reload
                // therefore leaves the list empty.
                if (pageIndex == 0) {
                    mData.clear();
                }
                // With a null result nothing is added, but the adapter is still notified and the
                // refresh still ends below.
                if (common != null) {
                    // Result code "1" counts as success. The empty-state text is hidden and the
                    // result data is parsed as a JSON array of stores.
                    if (common.getResCode().equals("1")) {
                        txtNoData.setVisibility(View.GONE);
                        try {
                            JSONArray jsonArray = new JSONArray(common.getResData());
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.optJSONObject(i);
                                StoresBean bean = new StoresBean();
                                bean.setId(jsonObject.optString("id"));
                                bean.setName(jsonObject.optString("name"));
                                bean.setImg(jsonObject.optString("img"));
                                // Distance is read as an int, and optInt gives 0 when the field is
                                // missing or not numeric.
                                bean.setKm(jsonObject.optInt("distance"));
                                bean.setPhone(jsonObject.optString("phone"));
                                bean.setPlace(jsonObject.optString("place"));
                                bean.setLng(jsonObject.optString("lng"));
                                bean.setLat(jsonObject.optString("lat"));
                                bean.setWork_time(jsonObject.optString("work_time"));
                                mData.add(bean);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On any other code the server message is shown only if nothing is listed
                        // yet. The footer label says there are no more stores, so a failed pull-up
                        // keeps the rows already loaded.
                        if (mData.size() == 0) {
                            txtNoData.setVisibility(View.VISIBLE);
                            txtNoData.setText(common.getResMsg());
                        }
                        lv_service_store.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("没有更多门店啦");
                    }
                }
                // Runs for every response, so the list redraws and the refresh indicator stops
                // even after errors.
                storeAdapter.notifyDataSetChanged();
                lv_service_store.onRefreshComplete();
            }
        });

    }

    /**
     * 获取门店服务类型
     */
    private void getStoretype() {
        // The list is emptied when the request starts and filled only in the callback. A popup
        // opened before the response arrives has no types to show.
        serviceTypeBeanList.clear();
        JSONObject object = new JSONObject();
        // The service-type request sends code "1024" with an empty JSON object as its body.
        OKHttpCommons okHttpCommons = new OKHttpCommons(show, this, "https://app.carwash.example/index.php/Api/Index/Index", "1024", object.toString());
        show = false;
        okHttpCommons.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void loadComplete(Common common) {
                if (common != null) {
                    if (common.getResCode().equals("1")) {
                        try {
                            JSONArray jsonArray = new JSONArray(common.getResData());
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // getJSONObject throws on an entry that is not an object. That
                                // ends the loop, and types already added stay in the list.
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                ServiceTypeBean bean = new ServiceTypeBean();
                                bean.setInfo(jsonObject.optString("name"));
                                bean.setId(jsonObject.optString("id"));
                                serviceTypeBeanList.add(bean);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

    }

    @Override
    public int getLayoutID() {
        // Supplies the layout used by the base tab activity, which must contain every view id
        // looked up in initView.
        return R.layout.activity_store;
    }
}
