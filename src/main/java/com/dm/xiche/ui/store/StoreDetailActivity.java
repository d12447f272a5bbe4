/*
 * Shows one store's details and routes the user to navigation, more comments, more free items or
 * booking. initView binds the views and gives three adapters empty lists; getData then posts the
 * "Storeid" extra and the cached location under request code "1016" and, on result code "1", fills
 * the header text, a blurred background, the icon and those three lists from the reply. getData
 * writes into views that initView binds, so initView must run first. The lat, lng and storeId
 * fields are set only by that reply and read later in onClick, so they hold no value until the
 * reply has arrived.
 */
package com.dm.xiche.ui.store;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dm.xiche.R;
import com.dm.xiche.adapter.HomeAdapter;
import com.dm.xiche.adapter.StoreCommentAdapter;
import com.dm.xiche.adapter.StoreDetailAdapter;
import com.dm.xiche.base.BaseActivity;
import com.dm.xiche.base.JsonPaser;
import com.dm.xiche.bean.ADInfo;
import com.dm.xiche.bean.CommentBean;
import com.dm.xiche.bean.HomeDataBean;
import com.dm.xiche.method.Common;
import com.dm.xiche.method.OKHttpCommons;
import com.dm.xiche.method.blurimage.AsycnBitmapLoader;
import com.dm.xiche.method.blurimage.BlueImages;
import com.dm.xiche.ui.login.LoginQuickActivity;
import com.dm.xiche.util.Glided;
import com.dm.xiche.widget.NoScrollGridView;
import com.dm.xiche.widget.NoScrollListView;
import com.dm.xiche.widget.StatusBarCompat;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreDetailActivity extends BaseActivity {

    private ImageView left_title_back;
    private LinearLayout ll_bg;
    private TextView txtAppointmentCarWash, normal_title_text;
    private NoScrollListView lv_data, lv_comment;
    private NoScrollGridView gv_data;
    private TextView tv_more_comment;
    private HomeAdapter homeAdapter;
    /**
     * Backs homeAdapter in lv_data and receives the entries parsed from the reply's "fav" array.
     */
    private ArrayList<HomeDataBean> dataList;
    private StoreDetailAdapter storeDetailAdapter;
    /**
     * Backs the grid of storeDetailAdapter and receives one ADInfo per entry of the reply's "lab"
     * array.
     */
    private ArrayList<ADInfo> storeDetailList;
    private StoreCommentAdapter storeCommentAdapter;
    /**
     * Backs lv_comment and receives one CommentBean per entry of the reply's "com" array.
     */
    private ArrayList<CommentBean> storeCommentlList;
    private LinearLayout rl_adress;

    private ImageView iv_store_icon;
    private TextView storename, storecommentcount, storeopentime, storeaddress, storelong, storephone;
    private LinearLayout comment_layout;
    /**
     * Store coordinates as strings from the reply, passed to NaviActivity as the route's end
     * point.
     */
    private String lat, lng;
    private Drawable drawable;
    Bitmap bitmap = null;

    private View status_bar_fake;

    private String userId;

    /**
     * The id the server returns in "info", sent with the booking intent; requests instead use the
     * "Storeid" extra.
     */
    private String storeId;

    @Override
    public void initView() {
        // An empty id means no signed-in user, and then the booking button opens the login
        // screen.
        userId = getSharedPreferences("USER", MODE_PRIVATE).getString("userId", "");

        //透明状态栏
        setTransparentDarkStatusBar();
        // The placeholder is sized to full screen width and status bar height, so the content
        // below it starts under the transparent status bar.
        status_bar_fake = findViewById(R.id.status_bar_fake);
        status_bar_fake.setLayoutParams(new LinearLayout.LayoutParams(
                getScreenWidth(), StatusBarCompat.getStatusBarHeight(this)));

        // The lists must exist before the adapters, because each adapter is handed these same list
        // objects and the reply later fills them in place before calling notifyDataSetChanged.
        dataList = new ArrayList<HomeDataBean>();
        storeDetailList = new ArrayList<ADInfo>();
        storeCommentlList = new ArrayList<CommentBean>();
        left_title_back = (ImageView) findViewById(R.id.left_title_back);
        normal_title_text = (TextView) findViewById(R.id.normal_title_text);
        // The title comes from the caller's "Storename" extra, while the storename view below is
        // filled from the server reply.
        normal_title_text.setText(getIntent().getStringExtra("Storename"));
        ll_bg = (LinearLayout) findViewById(R.id.ll_bg);
        iv_store_icon = (ImageView) findViewById(R.id.iv_store_icon);
        txtAppointmentCarWash = (TextView) findViewById(R.id.txtAppointmentCarWash);
        lv_data = (NoScrollListView) findViewById(R.id.lv_data);
        homeAdapter = new HomeAdapter(StoreDetailActivity.this, dataList,2);
        lv_data.setAdapter(homeAdapter);
        gv_data = (NoScrollGridView) findViewById(R.id.gv_data);
        storeDetailAdapter = new StoreDetailAdapter(StoreDetailActivity.this, storeDetailList);
        gv_data.setAdapter(storeDetailAdapter);
        lv_comment = (NoScrollListView) findViewById(R.id.lv_comment);
        storeCommentAdapter = new StoreCommentAdapter(StoreDetailActivity.this, storeCommentlList);
        lv_comment.setAdapter(storeCommentAdapter);

        tv_more_comment = (TextView) findViewById(R.id.tv_more_comment);

        rl_adress = (LinearLayout) findViewById(R.id.rl_adress);
        comment_layout = (LinearLayout) findViewById(R.id.comment_layout);
        storename = (TextView) findViewById(R.id.storename);
        storecommentcount = (TextView) findViewById(R.id.storecommentcount);
        storeopentime = (TextView) findViewById(R.id.storeopentime);
        storeaddress = (TextView) findViewById(R.id.storeaddress);
        storelong = (TextView) findViewById(R.id.storelong);
        storephone = (TextView) findViewById(R.id.storephone);
    }

    @Override
    public void getData() {
        // Coordinates saved elsewhere in "Location"; when none were saved both default to "0" and
        // are still sent.
        SharedPreferences Lsp = getSharedPreferences("Location", MODE_PRIVATE);
        String str_longitude = Lsp.getString("longitude", "0");
        String str_latitude = Lsp.getString("latitude", "0");

        JSONObject object = new JSONObject();
        try {
            object.put("sto_Id", getIntent().getStringExtra("Storeid"));
            object.put("lng", str_longitude);
            object.put("lat", str_latitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("GoodsInfoActivity", "json: " + object.toString());
        new OKHttpCommons(true, StoreDetailActivity.this, "https://app.carwash-service.example/index.php/Api/Index/Index",
                "1016", object.toString()).setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @Override
            public void loadComplete(Common common) {
                JSONObject result = null;
                try {
                    // Only result code "1" is handled; any other code leaves every view and list
                    // as initView left it.
                    if (common.getResCode().equals("1")) {
                        result = new JSONObject(common.getResData());
                        JSONObject info = result.optJSONObject("info");
                        JSONArray fav = result.optJSONArray("fav");
                        JSONArray lab = result.optJSONArray("lab");
                        JSONArray com = result.optJSONArray("com");

                        lat = info.optString("lat");
                        lng = info.optString("lng");
                        storeId = info.optString("id");
                        storename.setText(info.optString("name"));
                        storecommentcount.setText(info.optString("num")+" 次评价");
                        storeopentime.setText(info.optString("work_time"));
                        storeaddress.setText(info.optString("place"));
                        Log.i("GoodsInfoActivity", "distance = " + info.toString());
                        Log.i("GoodsInfoActivity", "distance = " + info.getString("distance"));
                        // Distances of 1000 or more are divided by 1000 and shown with two
                        // decimals, for example 1500 gives 1.5 and "1.50 km"; smaller values are
                        // shown as given, for example 999 gives "999 m".
                        if (Integer.valueOf(info.getString("distance")) >= 1000) {
                            storelong.setText(new DecimalFormat(".00").format(Double.valueOf(info.getString("distance")) / 1000) + " km");
                        } else {
                            storelong.setText(info.getString("distance") + " m");
                        }
                        storephone.setText(info.optString("phone"));

                        // The same "img" address is used twice: as a thumbnail that is blurred
                        // into the ll_bg background, and through Glided for the sharp store icon.
                        AsycnBitmapLoader asycnBitmapLoader = new AsycnBitmapLoader(StoreDetailActivity.this);

                        //	下载图片
                        bitmap = asycnBitmapLoader.loadThumbBitmap(info.optString("img"));

                        Log.i("devtag", "bitmap: " + bitmap);
                        drawable = BlueImages.BlurImages(bitmap, StoreDetailActivity.this);
                        Log.i("devtag", "drawable: " + String.valueOf(drawable));

                        ll_bg.setBackgroundDrawable(drawable);

                        Glided.MakeImage(StoreDetailActivity.this, info.optString("img"), iv_store_icon);

                        // addAll appends to whatever the list already holds, and the adapter
                        // redraws from the shared list after the notify.
                        dataList.addAll(JsonPaser.parseHomeData(fav));
                        homeAdapter.notifyDataSetChanged();


                        // Each "lab" entry maps id to id, img to url and name to content of an
                        // ADInfo.
                        for (int l = 0; l < lab.length(); l++) {
                            JSONObject jsonObject = lab.getJSONObject(l);
                            ADInfo storeDetailBean = new ADInfo();
                            storeDetailBean.setId(jsonObject.optString("id"));
                            storeDetailBean.setUrl(jsonObject.optString("img"));
                            storeDetailBean.setContent(jsonObject.optString("name"));
                            storeDetailList.add(storeDetailBean);
                        }
                        storeDetailAdapter.notifyDataSetChanged();

                        // With no comments the whole comment section is hidden; INVISIBLE keeps
                        // its space in the layout, unlike GONE.
                        if (com.length() > 0) {
                            for (int c = 0; c < com.length(); c++) {
                                JSONObject jsonObject = com.getJSONObject(c);
                                CommentBean commentBean = new CommentBean();
                                commentBean.setId(jsonObject.optString("id"));
                                commentBean.setPic(jsonObject.optString("pic"));
                                commentBean.setPhone(jsonObject.optString("phone"));
                                commentBean.setContent(jsonObject.optString("content"));
                                commentBean.setGrade(jsonObject.optString("grade"));
                                commentBean.setCreatetime(jsonObject.optString("create_time"));
                                commentBean.setNickname(jsonObject.optString("nickname"));
                                commentBean.setReply(jsonObject.optString("reply"));
                                storeCommentlList.add(commentBean);
                            }
                            storeCommentAdapter.notifyDataSetChanged();
                        } else{
                            comment_layout.setVisibility(View.INVISIBLE);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Public with a single View parameter, the form a layout's onClick attribute calls; it passes
     * the caller's store id on under the key "sto_Id".
     */
    public void MoreFree(View view) {

        startActivity(new Intent(StoreDetailActivity.this, MoreFreeActivity.class).putExtra("sto_Id", getIntent().getStringExtra("Storeid")));
    }

    @Override
    public void initEvent() {
        left_title_back.setOnClickListener(this);
        tv_more_comment.setOnClickListener(this);
        rl_adress.setOnClickListener(this);
        txtAppointmentCarWash.setOnClickListener(this);
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_store_detail;
    }

    @Override
    protected void doOther() {

    }

    /**
     * Handles the four views registered in initEvent.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_title_back:
                finish();
                break;
            case R.id.tv_more_comment:
                // StoreMoreCommentActivity reads this "sto_Id" extra as the store whose comments
                // it pages through.
                startActivity(new Intent(StoreDetailActivity.this, StoreMoreCommentActivity.class).putExtra("sto_Id", getIntent().getStringExtra("Storeid")));
                break;
            case R.id.rl_adress:
                // lat and lng come from the detail reply.
                startActivity(new Intent(StoreDetailActivity.this, NaviActivity.class).putExtra("endLat",lat).putExtra("endLng",lng));
                break;
            case R.id.txtAppointmentCarWash:

                // Without a signed-in user the intent goes to login instead and carries no store
                // id. Read again here, so a login made meanwhile counts.
                userId = getSharedPreferences("USER", MODE_PRIVATE).getString("userId", "");
                Intent intent = new Intent();
                if(TextUtils.isEmpty(userId)){
                    intent.setClass(StoreDetailActivity.this, LoginQuickActivity.class);
                }else {
                    // storeId is the value from the reply's "info" object, not the intent extra.
                    intent.putExtra("storeId",storeId);
                    intent.setClass(StoreDetailActivity.this, AppointmentTimeActivity.class);
                }

                startActivity(intent);

            default:
                break;
        }
    }
}
