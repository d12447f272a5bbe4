/*
 * Shows a scrollable list of cities fetched from the server, with section titles and a side index
 * bar, and lets the user pick one as the current city. initView sizes the fake status bar, finds
 * the views and creates the layout manager. getData sends request code "1026" and, in the
 * callback, fills brandList_AZ and then attaches the adapter, decorations and side bar, which all
 * share that one list. Picking a city writes it to the "Location" preferences under "cityName",
 * posts an EventBus event tagged "ChangeCity" and closes the screen. mManager is assigned in
 * initView and handed to the side bar only in the callback, so initView must run before the
 * response arrives.
 */
package com.dm.xiche.ui.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dm.xiche.R;
import com.dm.xiche.base.BaseActivity;
import com.dm.xiche.base.BaseDialog;
import com.dm.xiche.bean.BrandBean;
import com.dm.xiche.method.Common;
import com.dm.xiche.method.OKHttpCommons;
import com.dm.xiche.ui.LocationService;
import com.dm.xiche.widget.DividerItemDecoration;
import com.dm.xiche.widget.IndexBar;
import com.dm.xiche.widget.StatusBarCompat;
import com.dm.xiche.widget.TitleItemDecorationA;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class ChooseCityActivity extends BaseActivity {


    private View status_bar_fake;
    private RecyclerView brand_item;
    private LinearLayoutManager mManager;
    private IndexBar brand_sidebar;
    /**
     * Holds one BrandBean per city in response order; the adapter, title decoration and side bar
     * all read this same list object.
     */
    private ArrayList<BrandBean> brandList_AZ = new ArrayList<>();
    private CityAdapter brandItemAdapter;
    private TitleItemDecorationA mDecoration;
    /**
     * Only used as a temporary while parsing each city object.
     */
    private BrandBean brandBean_AZ;
    private TextView locationcity;

    @Override
    public void initView() {
        setTransparentDarkStatusBar();
        status_bar_fake = findViewById(R.id.status_bar_fake);
        // Gives the placeholder view the exact status bar height so content starts below the
        // transparent status bar.
        status_bar_fake.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth(),
                StatusBarCompat.getStatusBarHeight(this)));
        locationcity = (TextView) findViewById(R.id.locationcity);
        brand_sidebar = (IndexBar) findViewById(R.id.brand_sidebar);
        brand_item = (RecyclerView) findViewById(R.id.brand_item);
        // The layout manager is kept in a field because the side bar needs it later to scroll the
        // list.
        brand_item.setLayoutManager(mManager = new LinearLayoutManager(this));
        // This is the same value the row click handler compares against to decide whether to ask
        // for confirmation.
        locationcity.setText("当前定位城市："+ LocationService.GetLocationCity());

        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    public void initEvent() {

    }

    @Override
    public void getData() {

        // The request body is an empty object; the server call is chosen only by the code "1026".
        JSONObject jsonObject = new JSONObject();

        final OKHttpCommons mOkHttpCommons = new OKHttpCommons(false,
                this, "https://api.example/index.php/Api/Index/Index", "1026", jsonObject
                .toString());
        // Everything that depends on the city data is built inside this callback, so until it runs
        // the list has no adapter.
        mOkHttpCommons.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {

            @Override
            public void loadComplete(Common mCommon) {
                try {
                    // Only result code "1" is handled; any other code leaves the list empty and no
                    // adapter is set.
                    if (mCommon.getResCode().equals("1")) {
                        JSONObject jsonObject = new JSONObject(mCommon.getResData());
                        // The result data is an object whose keys each map to an array of city
                        // objects, so each key is collected first and then looked up.
                        Iterator iterator = jsonObject.keys();

                        ArrayList<String> cityword = new ArrayList<>();


                        while (iterator.hasNext()) {
                            // Concatenating with "" turns each key into a String.
                            cityword.add("" + iterator.next());
                        }


                        // Cities are appended in the order the keys are returned; no sorting is
                        // done here.
                        for (int j = 0; j < cityword.size(); j++) {

                            JSONArray cityarray = jsonObject.optJSONArray(cityword.get(j));

                            for (int i = 0; i < cityarray.length(); i++) {

                                JSONObject jsonObject1 = cityarray.getJSONObject(i);
                                Log.i("damai", "jsonObject1" + jsonObject1);
                                brandBean_AZ = new BrandBean();
                                brandBean_AZ.setNameAz(jsonObject1.optString("city_name"));
                                brandBean_AZ.setName(jsonObject1.optString("city_name"));
                                // The "first" value becomes the grouping character the title
                                // decoration and side bar work from.
                                brandBean_AZ.setFirstCharacter(jsonObject1.optString("first"));
                                // The list is never cleared, so a second response would append its
                                // cities after the existing ones.
                                brandList_AZ.add(brandBean_AZ);

                            }

                        }
                        Log.e("root1", "brandList_AZ==" + brandList_AZ.size());
                        brandItemAdapter = new CityAdapter(ChooseCityActivity.this, brandList_AZ);
                        brand_item.setAdapter(brandItemAdapter);

                        // The title decoration is given the same list so its headers line up with
                        // adapter positions.
                        brand_item.addItemDecoration(mDecoration = new TitleItemDecorationA(ChooseCityActivity.this, brandList_AZ));
                        brand_item.addItemDecoration(new DividerItemDecoration(ChooseCityActivity.this, 1));

                        TextView mTvSideBarHint = (TextView) findViewById(R.id.tvSideBarHint);//HintTextView

                        // Pressing the side bar shows the touched letter in the hint view and
                        // scrolls through mManager.
                        brand_sidebar.setmPressedShowTextView(mTvSideBarHint)//设置HintTextView
                                .setNeedRealIndex(false)
                                .setmLayoutManager(mManager);//设置RecyclerView的LayoutManager
                        // The data is set after the hint view and layout manager are configured.
                        brand_sidebar.setmSourceDatas(brandList_AZ);//设置数据

                    }
                } catch (JSONException e) {
                    // A parse error is only logged; no adapter is attached in that case because
                    // setup comes after the loop.
                    e.printStackTrace();
                }
            }
        });

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }


    @Override
    protected void doOther() {

    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_choosecity;
    }


    /**
     * Declared as an inner class so its click handler can call the activity's getSharedPreferences
     * and finish.
     */
    class CityAdapter extends RecyclerView.Adapter<CityAdapter.ViewHolder> {
        private Context mContext;
        private LayoutInflater mInflater;
        private List<BrandBean> mDatas;

        /**
         * Stores the caller's list reference, so rows show whatever brandList_AZ holds.
         */
        public CityAdapter(Context context, List<BrandBean> Datas) {
            this.mContext = context;
            this.mDatas = Datas;
            mInflater = LayoutInflater.from(mContext);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvCity;
            TextView tv_full_name;

            public ViewHolder(View itemView) {
                super(itemView);
                tvCity = (TextView) itemView.findViewById(R.id.tv_short_name);
                tv_full_name = (TextView) itemView.findViewById(R.id.tv_full_name);
            }
        }

        @Override
        public int getItemCount() {
            // A null list gives zero rows instead of a crash.
            return mDatas != null ? mDatas.size() : 0;
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(mInflater.inflate(R.layout.item_brand_list, parent, false));
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            BrandBean data = mDatas.get(position);
            // Each row shows only the city name from BrandBean.getName.
            holder.tvCity.setText(data.getName());

            // The listener captures the bound position, so the city is read from mDatas at click
            // time for that position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A city other than the located one needs confirmation; for example with the
                    // located city A and a tap on B, the dialog asks to switch from A to B and
                    // only OK saves B, while tapping A saves at once.
                    if (!mDatas.get(position).getName().equals(LocationService.GetLocationCity())) {
                        BaseDialog dialog = new BaseDialog();
                        dialog.showDialog(ChooseCityActivity.this, "当前定位城市为" + LocationService.GetLocationCity() + "，确定要切换到" + mDatas.get(position).getName() + "吗？", "确定");
                        dialog.setOnDialogListener(new BaseDialog.DialogListener() {
                            @Override
                            public void okClick(View view) {
                                // Same save path as the else branch: store the name, notify
                                // listeners and close.
                                SharedPreferences sharedPreferences = getSharedPreferences("Location", Context.MODE_PRIVATE);
                                SharedPreferences.Editor edit = sharedPreferences.edit();
                                edit.putString("cityName", mDatas.get(position).getName());
                                edit.apply();
                                // Posts the string "event" with the tag "ChangeCity", so only
                                // subscribers registered for that tag receive it.
                                EventBus.getDefault().post("event", "ChangeCity");
                                finish();
                            }
                        });
                    } else {
                        // Tapping the already located city skips the dialog but still saves and
                        // broadcasts it.
                        SharedPreferences sharedPreferences = getSharedPreferences("Location", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = sharedPreferences.edit();
                        edit.putString("cityName", mDatas.get(position).getName());
                        edit.apply();
                        EventBus.getDefault().post("event", "ChangeCity");
                        finish();
                    }
                }
            });

        }

    }

}
