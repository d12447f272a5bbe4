/*
 * A settings screen that shows the app's cache size, clears it after confirmation and logs the
 * user out. getLayoutID also loads userId from the "USER" preferences, so backLogin can send it
 * later. initView measures the internal cache, plus the external cache when storage is mounted,
 * through getFolderSize and getFormatSize, and wires dialog1 so its OK button runs clearAllCache.
 * LoginOut asks for confirmation before backLogin posts the logout request. When the request
 * completes, the stored user data is cleared and the main tab screen is restarted.
 */
package com.dm.xiche.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dm.xiche.R;
import com.dm.xiche.base.BaseActivity;
import com.dm.xiche.base.BaseDialog;
import com.dm.xiche.method.Common;
import com.dm.xiche.method.OKHttpCommons;
import com.dm.xiche.ui.maintab.MainTabActivity;
import com.dm.xiche.widget.StatusBarCompat;

import java.io.File;
import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity {

    private TextView normal_title_text;
    private ImageView left_title_back;
    private TextView tv_clear_cache;
    private String userId;
    private BaseDialog dialog1;
    private View status_bar_fake;

    @Override
    public int getLayoutID() {
        SharedPreferences user_share = getSharedPreferences("USER", MODE_PRIVATE);
        // Cached here for backLogin, empty string if no user is stored.
        userId = user_share.getString("userId", "");
        return R.layout.activity_setting;
    }

    @Override
    public void getData() {

    }

    @Override
    public void initView() {
        setTransparentDarkStatusBar();
        status_bar_fake = findViewById(R.id.status_bar_fake);
        status_bar_fake.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth(),
                StatusBarCompat.getStatusBarHeight(this)));
        left_title_back = ((ImageView) findViewById(R.id.left_title_back));
        normal_title_text = (TextView) findViewById(R.id.normal_title_text);
        normal_title_text.setText("设置");
        tv_clear_cache = (TextView) findViewById(R.id.tv_clear_cache);
        try {
            // The label stays blank when the total formats to "0.00KB". That happens below 5.12
            // bytes: for example 5 bytes gives 0.0049KB, which rounds to 0.00.
            tv_clear_cache.setText(getTotalCacheSize(this).equals("0.00KB") ? "" : getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog1 = new BaseDialog();
        // The confirm listener is attached once here; CleanCache only shows the dialog.
        dialog1.setOnDialogListener(new BaseDialog.DialogListener() {
            @Override
            public void okClick(View v) {
                clearAllCache(SettingActivity.this);
            }
        });

    }

    @Override
    public void initEvent() {
        left_title_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_title_back:
                finish();
                break;
        }

    }

    //退出登陆

    private void backLogin() {

        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Posts request code "1005" with the user id; the local cleanup happens only in
        // loadComplete.
        new OKHttpCommons(false, this, "https://app.service.example/index.php/Api/Index/Index", "1005", json.toString())
                .setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @Override
            public void loadComplete(Common data) {
                // Clears every entry in "USER", including userId.
                SharedPreferences.Editor edit = getSharedPreferences("USER", MODE_PRIVATE).edit();
                edit.clear();
                edit.apply();
                // Closes the running main tab screen through its static reference, then starts a
                // fresh one before this screen finishes.
                MainTabActivity.main.finish();
                startActivity(new Intent(SettingActivity.this, MainTabActivity.class));
                finish();
            }
        });
    }

    /**
     * deleteDir also removes each cache directory itself. The label is refreshed and the progress
     * dialog dismissed whatever the deleteDir calls return.
     */
    public void clearAllCache(Context context) {
        // Deletion runs on the calling thread between showing and dismissing the progress dialog.
        showProgressDialog("正在操作,请稍后...");
        deleteDir(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteDir(context.getExternalCacheDir());
        }
        deleteDir(context.getExternalCacheDir());
        try {
            tv_clear_cache.setText(getTotalCacheSize(this).equals("0.00KB") ? "" : getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        dismissProgressDialog();
    }

    /**
     * Deletes depth-first, because File.delete only removes empty directories. It stops at the
     * first child that fails and returns false. A null dir returns false.
     */
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir != null && dir.delete();
    }

    /**
     * Adds up file lengths recursively. Any exception, such as a null file or a directory that
     * can't be listed, is caught, and the total so far is returned.
     */
    public static long getFolderSize(File file) throws Exception {
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Divides by 1024 at each step and uses the first unit below 1024, rounded half up to two
     * decimals. For example 1536 bytes gives "1.50KB", and 3145728 bytes gives "3.00MB".
     */
    public static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Double.toString passes the decimal text to BigDecimal, so the rounding works on the
            // printed value.
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB";
        }
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                + "TB";
    }

    public String getTotalCacheSize(Context context) throws Exception {
        // Internal cache is always counted; the external cache is added only when external storage
        // is mounted.
        long cacheSize = getFolderSize(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheSize += getFolderSize(context.getExternalCacheDir());
        }

        return getFormatSize(cacheSize);
    }

    @Override
    protected void doOther() {

    }

    public void aboutWe(View view) {
        startActivity(new Intent(this, AboutUsActivity.class));
    }

    public void feedBack(View view) {
        startActivity(new Intent(this, SuggestionActivity.class));
    }

    public void CleanCache(View view) {
        // Shows dialog1; clearing happens only through the listener set in initView.
        dialog1.showDialog(this, "是否清除清缓存?", "清除");
    }

    public void LoginOut(View view) {
        BaseDialog dialog = new BaseDialog();
        dialog.showDialog(this, "确定退出吗？", "退出");
        dialog.setOnDialogListener(new BaseDialog.DialogListener() {
            @Override
            public void okClick(View view) {
                backLogin();
            }
        });
    }
}
