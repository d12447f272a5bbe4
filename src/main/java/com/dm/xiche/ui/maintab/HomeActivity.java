/*
 * Runs the home tab. It turns the saved city name into a server city id and then loads the home
 * feed: banner images, one recommended image and a paged list shown through HomeAdapter. Pull-down
 * and pull-up gestures reload or extend that feed. Besides returning the layout, getLayoutID
 * registers for EventBus city changes and starts getCityId, whose callback calls getHomeData. The
 * page field is shared by the refresh listener, the city-change handler and getHomeData, which
 * clears its lists on page 0 and appends on later pages. initView also asks the server for version
 * data and may offer a download, which is installed only if its signing matches the running app.
 */
package com.dm.xiche.ui.maintab;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.maps.MapsInitializer;
import com.dm.xiche.R;
import com.dm.xiche.adapter.HomeAdapter;
import com.dm.xiche.base.BaseTabActivity;
import com.dm.xiche.base.JsonPaser;
import com.dm.xiche.bean.ADInfo;
import com.dm.xiche.bean.Banner;
import com.dm.xiche.bean.HomeDataBean;
import com.dm.xiche.method.Common;
import com.dm.xiche.method.OKHttpCommon;
import com.dm.xiche.method.OKHttpCommons;
import com.dm.xiche.method.banner.CycleViewPager;
import com.dm.xiche.method.banner.ViewFactory;
import com.dm.xiche.ui.WebsActivity;
import com.dm.xiche.ui.home.ChooseCityActivity;
import com.dm.xiche.ui.home.PeccancyActivity;
import com.dm.xiche.ui.home.WashCarMapActivity;
import com.dm.xiche.ui.home.WashCardActivity;
import com.dm.xiche.ui.login.LoginQuickActivity;
import com.dm.xiche.util.AndroidUtils;
import com.dm.xiche.util.DensityUtil;
import com.dm.xiche.util.Glided;
import com.dm.xiche.util.RegularUtil;
import com.dm.xiche.util.SPUtils;
import com.dm.xiche.widget.NoScrollListView;
import com.dm.xiche.widget.StatusBarCompat;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Tab screen that extends BaseTabActivity; it also receives clicks for the three entry tiles
 * through onClick, because initEvent passes this as their listener.
 */
public class HomeActivity extends BaseTabActivity {
    private static final String TAG ="HomeActivity" ;
    /**
     * Entry tiles: map washing, wash card and violations, in that order of the onClick cases;
     * rl_03 is also shown or hidden by versionUpdate.
     */
    private RelativeLayout rl_01,rl_02,rl_03;

    private Intent intent = null;
    /**
     * Reassigned to either the "USER" or the "Location" file depending on the caller, so code that
     * reads it must first know which file it currently points at.
     */
    private SharedPreferences preferences;
    private  String userId;
    private View status_bar_fake;
    private ImageView im_rec;
    /**
     * infos and views feed the banner pager; they are cleared only in getHomeData on page 0,
     * before initialize refills them, so calling initialize twice without a clear would double the
     * entries.
     */
    private ArrayList<ADInfo> infos = new ArrayList<ADInfo>();
    private List<ImageView> views = new ArrayList<ImageView>();
    private CycleViewPager cycleViewPager;
    private ArrayList<Banner> bannerList = new ArrayList<Banner>();
    /**
     * Backing list for homeAdapter; the adapter is built over this same instance, so the list must
     * be changed in place and never replaced.
     */
    private ArrayList<HomeDataBean> dataList = new ArrayList<HomeDataBean>();
    /**
     * city_id stays null until a getCityId call succeeds, and getHomeData sends whatever value it
     * holds.
     */
    private String city_name,city_id;
    private TextView tv_city;
    private PullToRefreshScrollView scrollView;
    private NoScrollListView lv_data;
    private HomeAdapter homeAdapter;
    /**
     * Zero-based page of the home list; 0 means reload from scratch, and each pull-up adds 1.
     */
    private int page=0;
    private Dialog versionUpdateDialog,downloadDialog;
    private TextView progress_tv, progress_size;
    private ProgressBar progressBar;

    /**
     * Reads the stored user id and city before the layout is used, falling back to a fixed default
     * city when none is saved.
     */
    @Override
    public int getLayoutID() {
        preferences = getSharedPreferences("USER", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", "");

        preferences = getSharedPreferences("Location", MODE_PRIVATE);
        city_name = preferences.getString("cityName", "");
        if (TextUtils.isEmpty(city_name)) {
            city_name = "西安";
        }
        Log.i(TAG, "getLayoutID: "+city_name);
        // Pairs with the unregister in onDestroy; without it the ChangeCity subscriber would never
        // be called.
        EventBus.getDefault().register(this);
        // Starts the request chain getCityId then getHomeData that fills the feed for this city.
        getCityId(city_name);
        return R.layout.activity_home;
    }

    @Override
    public void initView() {
        StatusBarCompat.getStatusBarHeight(this);
        initDownloadDialog();
        Log.i(TAG, "getLayoutID: "+StatusBarCompat.getStatusBarHeight(this));
        status_bar_fake = findViewById(R.id.status_bar_fake);
        // The placeholder view is sized to the real status bar height so content does not slide
        // under it.
        status_bar_fake.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth(), StatusBarCompat.getStatusBarHeight(this)));

        rl_01 = (RelativeLayout) findViewById(R.id.rl_01);
        rl_02 = (RelativeLayout) findViewById(R.id.rl_02);
        rl_03 = (RelativeLayout) findViewById(R.id.rl_03);
        scrollView = (PullToRefreshScrollView) findViewById(R.id.sy_scrollview_layout);
        setRefresh();

        lv_data = (NoScrollListView) findViewById(R.id.lv_data);
        homeAdapter = new HomeAdapter(this, dataList, 1);
        lv_data.setAdapter(homeAdapter);

        cycleViewPager = (CycleViewPager) getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);
        im_rec = (ImageView) findViewById(R.id.im_rec);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_city.setText(city_name + " ");
        int windowWidth = DensityUtil.getWindowWidth(this);
        // Keeps the recommended image at a 2:1 ratio; on a 1080 px wide window it becomes 1080 x
        // 540.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(windowWidth, windowWidth/2);
        im_rec.setLayoutParams(params);
        im_rec.setScaleType(ImageView.ScaleType.FIT_XY);
        tv_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this,ChooseCityActivity.class));
            }
        });
        // Asks the server for version data as soon as the views exist; the callback may show rl_03
        // or an update dialog.
        versionUpdate();
    }

    /**
     * EventBus handler for the "ChangeCity" tag; the itemId argument is not read, and the new city
     * name is taken from the "Location" preferences instead.
     */
    @Subscriber(tag = "ChangeCity")
    public void ChangeCity(String itemId) {
        preferences = getSharedPreferences("Location", MODE_PRIVATE);
        city_name = preferences.getString("cityName", "");
        tv_city.setText(city_name);
        // Resets paging so the next getHomeData clears the old city's list and banners instead of
        // appending to them.
        page=0;
        getCityId(city_name);
    }

    /**
     * Refreshes userId from the "USER" file and loads user details only for a logged-in user,
     * meaning a non-empty id.
     */
    @Override
    public void getData() {
        preferences = getSharedPreferences("USER", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", "");
        if (!TextUtils.isEmpty(userId)) {
            // getUserInfo reads the id through the preferences field, which the line above has
            // just pointed at the "USER" file.
            getUserInfo();
        }
        Log.i("banner_height", userId+"--"+ DensityUtil.dip2px(this,175));
    }

    @Override
    public void initEvent() {
        // The activity is the shared listener; onClick dispatches by view id.
        rl_01.setOnClickListener(this);
        rl_02.setOnClickListener(this);
        rl_03.setOnClickListener(this);
    }
    /**
     * Builds the download progress dialog once, so that showProgressBarDialog only has to show it
     * and the worker thread can update its views.
     */
    private void initDownloadDialog() {
        downloadDialog = new Dialog(this);
        int display_width,display_height,dialog_width;
        downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View localView = LayoutInflater.from(this).inflate(R.layout.dialog_download, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        downloadDialog.addContentView(localView, layoutParams);
        if (downloadDialog.getWindow() !=null) {
            WindowManager.LayoutParams params = downloadDialog.getWindow().getAttributes();
            //获取屏幕尺寸
            Display display = getWindowManager().getDefaultDisplay();
            display_width = display.getWidth();
            display_height = display.getHeight();
            //宽度为屏幕宽度的3/4，高度为屏幕高度的1/5
            dialog_width = display_width * 3 / 4;
            // For a 1080 x 1920 display the dialog becomes 810 px wide and 384 px high.
            params.width = dialog_width;
            params.height=display_height / 5;
            downloadDialog.getWindow().setAttributes(params);
        }

        progressBar = (ProgressBar)downloadDialog. findViewById(R.id.progress_bar);
        progress_tv = (TextView)downloadDialog. findViewById(R.id.progress_tv);
        progress_size = (TextView)downloadDialog. findViewById(R.id.progress_size);
        progressBar.setMax(100);
        // Not cancellable, so the user cannot dismiss it mid-download; only the worker thread's
        // completion or failure handlers close it.
        downloadDialog.setCancelable(false);
    }
    /**
     * Downloads the APK on a background thread into "app.apk" at the root of external storage,
     * overwriting any earlier file. Progress is posted to the UI thread after every chunk of up to
     * 2048 bytes. The dialog stays up until the download ends or fails, because it cannot be
     * cancelled.
     */
    private void showProgressBarDialog(final String apkUrl) {
        //显示下载框
        downloadDialog.show();
        //开启线程池开始下载
        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient.Builder().build();
                    Request request = new Request.Builder().url(apkUrl).get().build();
                    Response response = client.newCall(request).execute();
                    //获取下载的流
                    ResponseBody body = response.body();
                    InputStream is = body.byteStream();
                    //获取下载的文件长度
                    long max = body.contentLength();
                    //将文件下载到sd卡的指定位置
                    File SDPath = Environment.getExternalStorageDirectory();
                    final File file = new File(SDPath, "app.apk");
                    // FileOutputStream truncates an existing file, so each download replaces the
                    // last one.
                    FileOutputStream fos = new FileOutputStream(file);
                    //每次下载的长度
                    int len;
                    //需要下载的缓冲数组
                    byte[] buf = new byte[2048];
                    //当前已下载的字节数
                    int value = 0;
                    //循环读取文件的缓冲流
                    while ((len = is.read(buf)) != -1) {
                        //写出到文件
                        fos.write(buf,0,len);
                        value+=len;
                        // Progress is a fraction of the Content-Length; for a 102400-byte body,
                        // after 51200 bytes it is 0.5 and the bar shows 50. An unknown length
                        // (contentLength of -1) keeps it at 0 for the whole download.
                        final float progress = max > 0 ? value * 1.0f / max : 0;
                        //在主线程中修改进度条的进度
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //设置下载的进度
                                int p = (int) (progress * 100);
                                progressBar.setProgress(p);
                                progress_tv.setText("下载中" + p + "%");
                            }
                        });
                    }
                    fos.flush();
                    is.close();
                    fos.close();
                    // The signature check reads the archive through PackageManager, so it runs on
                    // this worker thread before the UI thread is touched.
                    final boolean sameSignature = hasSameSignature(file);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            downloadDialog.dismiss();
                            //完成下载后，校验签名并开始安装
                            if (sameSignature) {
                                AndroidUtils.installApk(getApplication(), file);
                            } else {
                                // A file whose package or signatures do not match is removed
                                // instead of being installed.
                                file.delete();
                            }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            downloadDialog.dismiss();
                            showToast(HomeActivity.this, "下载失败");
                        }
                    });
                }

            }
        });
    }
    /**
     * Returns true only when the archive declares this app's own package name and its signature
     * array equals the installed one. Any missing data, or a lookup failure for the installed
     * package, yields false.
     */
    private boolean hasSameSignature(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
        // Reject archives that cannot be parsed, carry no signatures or belong to another package.
        if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the Signature arrays element by element and in order, and an
            // empty installed array is rejected first.
            return installed.signatures != null && installed.signatures.length > 0
                    && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    /**
     * Asks for location consent before opening the map screen. Agreeing records the choice both
     * with the AMap SDK and in SPUtils under "is_agree_location", so onClick skips this dialog
     * next time.
     */
    private void privacyCompliance() {

        // Tells the map SDK that the privacy notice is being shown, before the user answers.
        MapsInitializer.updatePrivacyShow(this, true, true);
        new AlertDialog.Builder(this)
                .setTitle("温馨提示")
                .setMessage("\"亲，感谢您对靓途一直以来的信任！我们需要收集您的位置信息,特向您说明如下\n" +
                        "1.为向您提供交易相关基本功能，我们会收集、使用必要的信息；\n" +
                        "2.基于您的明示授权，我们可能会获取您的位置（为您提供附近的商品、店铺及优惠资讯等）等信息，您有权拒绝或取消授权；\n" +
                        "3.我们会采取业界先进的安全措施保护您的信息安全；\n" +
                        "4.未经您同意，我们不会从第三方处获取、共享或向提供您的信息；\n")
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MapsInitializer.updatePrivacyAgree(HomeActivity.this, true);
                        SPUtils.getInstance(HomeActivity.this).save("is_agree_location", true);
                        intent = new Intent(HomeActivity.this,WashCarMapActivity.class);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A refusal is reported to the SDK but is not saved, so the dialog appears
                        // again on the next tap.
                        MapsInitializer.updatePrivacyAgree(HomeActivity.this, false);
                    }
                })
                .show();
    }
    /**
     * Enables pull-down (reload) and pull-up (next page) on the scroll view and sets the hint
     * texts for both.
     */
    private void setRefresh() {
        // 设置模式
        scrollView.setMode(PullToRefreshBase.Mode.BOTH);
        // 设置下拉标签
        ILoadingLayout startLabels = scrollView.getLoadingLayoutProxy(true,
                false);
        startLabels.setPullLabel("下拉可以刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("松开立即刷新...");// 刷新时
        startLabels.setReleaseLabel("正在刷新数据中...");// 下来达到一定距离时，显示的提示

        ILoadingLayout endLabels = scrollView.getLoadingLayoutProxy(false,
                true);
        endLabels.setPullLabel("上拉可以加载更多...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("松开立即加载...");// 刷新时
        endLabels.setReleaseLabel("正在加载数据中...");// 上拉达到一定距离时，显示的提示

        // These calls run after the ones above on the same header and footer proxies, so the
        // labels set here are the ones left in effect.
        scrollView.getLoadingLayoutProxy(false, true).setPullLabel("上拉可以加载更多...");
        scrollView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开立即加载...");
        scrollView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载数据中...");
        scrollView.getLoadingLayoutProxy(true, false).setPullLabel("下拉可以刷新...");
        scrollView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开立即刷新...");
        scrollView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新数据中..");

        // Lets the user keep scrolling while the indicator is showing.
        scrollView.setScrollingWhileRefreshingEnabled(true);
        scrollView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                        String label = "最近刷新时间" + DateUtils.formatDateTime(getApplicationContext(),
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);

                        refreshView.getLoadingLayoutProxy(true, false)
                                .setLastUpdatedLabel(label);
                        // A pull-down reloads page 0, which makes getHomeData clear the list and
                        // rebuild the banner.
                        page=0;
                        getHomeData(city_id);
                        // The indicator is closed after a fixed delay, independent of when the
                        // request finishes.
                        new FinishRefresh().execute();
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                        String label = "最近加载时间"
                                + DateUtils
                                .formatDateTime(
                                        getApplicationContext(),
                                        System.currentTimeMillis(),
                                        DateUtils.FORMAT_SHOW_TIME
                                                | DateUtils.FORMAT_SHOW_DATE
                                                | DateUtils.FORMAT_ABBREV_ALL);
                        refreshView.getLoadingLayoutProxy(false, true)
                                .setLastUpdatedLabel(label);
                        // A pull-up asks for the next page; getHomeData appends its items to
                        // dataList.
                        page=page+1;
                        getHomeData(city_id);
                        new FinishRefresh().execute();
                    }

                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_01:
                // The saved consent flag decides between opening the map at once and showing the
                // consent dialog first.
                if (SPUtils.getInstance(this).get("is_agree_location",false)) {
                    intent = new Intent(this,WashCarMapActivity.class);
                    startActivity(intent);
                } else {
                    privacyCompliance();
                }
                break;
            case R.id.rl_02:
                // Reads the user id again on every tap, because it may have changed since the
                // screen was built, for example after a login.
                preferences = getSharedPreferences("USER", Context.MODE_PRIVATE);
                userId = preferences.getString("userId", "");
                if (TextUtils.isEmpty(userId)) {
                    startActivity(new Intent(HomeActivity.this, LoginQuickActivity.class));
                } else {
                    intent = new Intent(this,WashCardActivity.class);
                    // pla comes from the last successful getHomeData response and stays empty
                    // until then.
                    intent.putExtra("pla",pla);
                    startActivity(intent);
                }
                break;
            case R.id.rl_03:
                preferences = getSharedPreferences("USER", Context.MODE_PRIVATE);
                userId = preferences.getString("userId", "");
                if (TextUtils.isEmpty(userId)) {
                    startActivity(new Intent(HomeActivity.this, LoginQuickActivity.class));
                } else {
                    intent = new Intent(this,PeccancyActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }
    /**
     * Opens a banner's url in WebsActivity; taps are handled only while the pager is in cycle mode
     * and the url is not empty.
     */
    private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {
        @Override
        public void onImageClick(ADInfo info, int position, View imageView) {
            if (cycleViewPager.isCycle()) {
                if (!TextUtils.isEmpty(info.getUrl())) {
                    Intent intent = new Intent(HomeActivity.this, WebsActivity.class);
                    intent.putExtra("url", info.getUrl());
                    intent.putExtra("title", "");
                    HomeActivity.this.startActivity(intent);
                }
            }

        }

    };
    /**
     * 加载广告页面数据
     */
    private void initialize() {
        // Builds one ADInfo per banner from getAd_head, then sets up the cyclic pager. It relies
        // on infos and views being empty on entry.
        for (int i = 0; i < bannerList.size(); i++) {
            ADInfo info = new ADInfo();
            info.setUrl(bannerList.get(i).getAd_head());
            infos.add(info);
        }
        // 将最后一个ImageView添加进来
        if (infos.size() > 0) {
            // Wraps the list for looping: with infos A, B, C the views become C, A, B, C, A, five
            // views for three infos.
            views.add(ViewFactory.getImageView(this, infos.get(infos.size() - 1).getUrl()));
            for (int i = 0; i < infos.size(); i++) {
                views.add(ViewFactory.getImageView(this, infos.get(i).getUrl()));
            }
            // 将第一个ImageView添加进来
            views.add(ViewFactory.getImageView(this, infos.get(0).getUrl()));

            // 设置循环，在调用setData方法前调用
            cycleViewPager.setCycle(true);
            // 在加载数据前设置是否循环
            cycleViewPager.setData(views, infos, mAdCycleViewListener);
            // 设置轮播
            cycleViewPager.setWheel(true);
            // 设置轮播时间，默认5000ms
            cycleViewPager.setTime(2000);
            // 设置圆点指示图标组居中显示，默认靠右
            cycleViewPager.setIndicatorCenter();
        }

    }

    //等待1秒后结束刷新状态
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {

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
            // onPostExecute runs on the UI thread, so closing the refresh state here is allowed.
            scrollView.onRefreshComplete();//刷新完成
        }

    }
    /**
     * Required by BaseTabActivity; this screen has nothing extra to do.
     */
    @Override
    protected void doOther() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Unregisters from EventBus and removes the banner fragment so neither outlives the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        CycleViewPager fragment = (CycleViewPager) getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);
        if (fragment != null) {
            getFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }
    /**
     * Posts the city id, the user id and the page, sent as a string, to the index API. On success,
     * page 0 rebuilds the banners and the list, while later pages only append list items.
     */
    private void getHomeData(String cityId) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("city_Id",cityId);
            jsonObject.put("userId",userId);
            jsonObject.put("page",page+"");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new OKHttpCommon(this, "https://app.liangtu.example/index.php/Api/Index/Index", "1018", jsonObject.toString()).setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
            @Override
            public void loadComplete(Common common) {
                if (common.getResCode().equals("1")) {
                    JSONObject job = null;
                    try {
                        job = new JSONObject(common.getResData());
                        // Only the first page replaces data; all four lists are cleared together
                        // so the banner views and infos stay the same length as bannerList.
                        if (page==0) {
                            dataList.clear();
                            bannerList.clear();
                            infos.clear();
                            views.clear();
                            JSONArray jar = job.optJSONArray("img");
                            bannerList.addAll(JsonPaser.parseBanner(jar));
                            initialize();
                        }

                        // The "fav" items are appended on every page, so page 0 shows the first
                        // batch and each pull-up adds more.
                        JSONArray jar1 = job.optJSONArray("fav");
                        dataList.addAll(JsonPaser.parseHomeData(jar1));

                        JSONArray jar2 = job.optJSONArray("rec");
                        // Each entry overwrites the same ImageView and its click listener, so the
                        // last entry in "rec" decides what is shown and opened.
                        for (int i = 0; i < jar2.length(); i++) {
                            final JSONObject job1 = jar2.optJSONObject(i);
                            Glided.MakeImage(HomeActivity.this,job1.optString("img"),R.mipmap.img_default,im_rec);
                            im_rec.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!TextUtils.isEmpty(job1.optString("url"))) {

                                        startActivity(new Intent(HomeActivity.this, WebsActivity.class).putExtra("title", job1.optString("title")).putExtra("url",job1.optString("url")));
                                    }
                                }
                            });
                        }

                        // Stored for the wash-card screen, which receives it through onClick.
                        pla = job.optString("pla");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Placed outside the try, so the adapter is also notified after a JSON parse
                    // error, with whatever items were added before it.
                    homeAdapter.notifyDataSetChanged();


                } else {
                    showToast(HomeActivity.this,common.getResMsg());
                }
            }
        });
    }
    /**
     * Extra value from the home response; it starts empty.
     */
    String pla="";
    /**
     * Looks up the server id for a city name, stores it in city_id and in the "Location"
     * preferences, then loads the home data.
     */
    private void getCityId(String cityName) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", cityName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "getCityId: "+jsonObject.toString());
        new OKHttpCommons(false,this, "https://app.liangtu.example/index.php/Api/Index/Index", "1025", jsonObject.toString()).setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @Override
            public void loadComplete(Common common) {
                try {
                    if (common.getResCode().equals("1")) {
                        JSONObject job1 = new JSONObject(common.getResData());
                        city_id = job1.getString("id");
                        SharedPreferences.Editor editor = getSharedPreferences("Location", MODE_PRIVATE).edit();
                        editor.putString("city_id", job1.getString("id"));
                        editor.apply();

                    }
                    // This call sits outside the result check, so home data is requested even when
                    // the lookup fails, using the previous city_id.
                    getHomeData(city_id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Loads the user's profile and stores the plate number in SPUtils only if RegularUtil accepts
     * it; otherwise an empty string is saved, so a stale plate does not stay behind.
     */
    private void getUserInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Reads the id through the preferences field, which must point at the "USER" file when
            // this runs, as getData ensures.
            jsonObject.put("userId", preferences.getString("userId", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new OKHttpCommons(false,this, "https://app.liangtu.example/index.php/Api/Index/Index", "1007", jsonObject.toString()).setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void loadComplete(Common common) {
                if (common.getResCode().equals("1")) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(common.getResData());
                        String plate = json.optString("plate");
                        if (RegularUtil.isCarNumber(plate)) {
                            SPUtils.getInstance(HomeActivity.this).save("car_number", plate);
                        } else {
                            SPUtils.getInstance(HomeActivity.this).save("car_number", "");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } else {
                    showToast(HomeActivity.this,common.getResMsg());
                }
            }
        });
    }

    /**
     * Sends the installed version name to the server and saves the returned audit status. A status
     * of 1 shows rl_03 and allows the update check, and any other value hides rl_03.
     */
    private void versionUpdate() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("version",AndroidUtils.getVerName(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new OKHttpCommons(false,this, "https://app.liangtu.example/index.php/Api/Index/Index", "1047", jsonObject.toString()).setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @Override
            public void loadComplete(Common common) {
                try {
                    if (common.getResCode().equals("1")) {
                        JSONObject jsonObject1 = new JSONObject(common.getResData());
                        int status = jsonObject1.getInt("status");
                        // The status is saved and then read back just below, so the branch follows
                        // the server value, not an older saved one.
                        SPUtils.getInstance(HomeActivity.this).save("audit_state",status);
                        // The version string is read but not used; a missing "version" key still
                        // throws and skips everything after it.
                        jsonObject1.getString("version");
                        int code = jsonObject1.getInt("code");
                        String new_url = jsonObject1.getString("new_url");
                        int is_force_update = jsonObject1.getInt("is_force_update");
                        String content = jsonObject1.getString("content");
                        if (SPUtils.getInstance(HomeActivity.this).get("audit_state",1) == 1) {
                            rl_03.setVisibility(View.VISIBLE);
                            // An update is offered only when the server's integer code is higher
                            // than the installed version code; an equal code shows nothing.
                            if (code > AndroidUtils.getVersionCode(HomeActivity.this)) {
                                showVersionUpdateDialog(is_force_update, content, new_url);
                            }
                        } else {
                            rl_03.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows a non-cancellable dialog with the server's release notes. If is_force_update is 1, the
     * cancel button and tv_layout are hidden, so confirming is the only way out.
     */
    private void showVersionUpdateDialog(int is_force_update, String content, final String new_url) {
        versionUpdateDialog = new Dialog(this);
        versionUpdateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View inflate = LayoutInflater.from(this).inflate(R.layout.layout_version_update, null);
        versionUpdateDialog.setCancelable(false);
        versionUpdateDialog.getWindow().setContentView(inflate);
        TextView tv_mess = (TextView) inflate.findViewById(R.id.dialog_massage);//显示信息
        final TextView tv_layout = (TextView) inflate.findViewById(R.id.tv_layout);
        Button update_dialog_ok = (Button) inflate.findViewById(R.id.update_dialog_ok);//确定
        Button update_dialog_cancel = (Button) inflate.findViewById(R.id.update_dialog_canal);//取消
        update_dialog_ok.setText("确定");
        tv_mess.setText(content);
        // 强制更新时隐藏取消按钮
        if (is_force_update == 1) {
            update_dialog_cancel.setVisibility(View.GONE);
            tv_layout.setVisibility(View.GONE);
        } else {
            update_dialog_cancel.setVisibility(View.VISIBLE);
            tv_layout.setVisibility(View.VISIBLE);
        }
        update_dialog_cancel.setOnClickListener(new View.OnClickListener() {       // 取消
            @Override
            public void onClick(View v) {
                versionUpdateDialog.dismiss();
            }
        });
        update_dialog_ok.setOnClickListener(new View.OnClickListener() {     // 确定
            @Override
            public void onClick(View v) {
                versionUpdateDialog.dismiss();
                // Confirming closes this dialog and starts the download, whose own dialog shows
                // progress.
                showProgressBarDialog(new_url);
            }
        });
        versionUpdateDialog.show();
    }
}
