/*
 * Shows and edits the stored user's profile: avatar, nickname, masked phone, sex and birthday.
 * getLayoutID reads the user id from the "USER" preferences, and each onResume posts it with code
 * 1003. The reply fills mPersonDetailBean, and initData copies the bean into the views. Each edit
 * path (nickname dialog, sex dialog, date picker, image picker) changes the view first and then
 * sends its own request keyed by the bean's id, with codes 1004, 1031 and 1032. The avatar path
 * uploads with 1002 and then saves the result with 1030. Those requests read the id from the bean,
 * so they rely on a download having filled it.
 */
package com.dm.xiche.ui.mine;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dm.xiche.R;
import com.dm.xiche.base.BaseActivity;
import com.dm.xiche.bean.PersonDetailBean;
import com.dm.xiche.method.Common;
import com.dm.xiche.method.OKHttpCommon;
import com.dm.xiche.method.selecttime.TimePickerView;
import com.dm.xiche.util.MakeToast;
import com.dm.xiche.util.imagezoom.BitmapUtils;
import com.dm.xiche.util.imagezoom.FileUtil;
import com.dm.xiche.util.imagezoom.ImageCompress;
import com.dm.xiche.widget.GlideImageLoader;
import com.dm.xiche.widget.StatusBarCompat;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * changeHead, nickName, selectSex, selectTime and updatePhone take a View and are public; onClick
 * itself handles only the back arrow.
 */
public class PersonDetailActivity extends BaseActivity {

    private TextView ed_name;
    private TextView tv_phone;
    private TextView tv_sex;
    private TextView tv_birthday;
    private ImageView iv_head;
    /**
     * Kept as a field because the upload callback shows images.get(0).path once the server
     * answers.
     */
    ArrayList<ImageItem> images;
    private int maxImgCount = 1;
    /**
     * Ties onActivityResult to the picker that changeHead starts.
     */
    public final int REQUEST_CODE_LOGO = 1003;
    /**
     * Profile as last downloaded or edited here; every update request takes the user id from its
     * getId(), not from userId.
     */
    PersonDetailBean mPersonDetailBean;
    /**
     * Empty string when the preference is absent, and then sent as-is in the download body.
     */
    private String userId;
    private View status_bar_fake;
    private ImageView left_title_back;
    private TextView normal_title_text;

    @Override
    public int getLayoutID() {
        // userId is set here so it is ready for doDownload, which sends it.
        SharedPreferences sharedPreferences = getSharedPreferences("USER", Context.MODE_PRIVATE);
        userId = sharedPreferences.getString("userId", "");
        return R.layout.activity_person_detail;
    }

    @Override
    public void initView() {
        setTransparentDarkStatusBar();
        status_bar_fake = findViewById(R.id.status_bar_fake);
        // Sizes the placeholder view to screen width by status bar height, so the layout leaves
        // room for the status bar.
        status_bar_fake.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth(),
                StatusBarCompat.getStatusBarHeight(this)));
        // Stays empty until the first download answers; the download callback reuses this
        // instance.
        mPersonDetailBean = new PersonDetailBean();
        left_title_back = (ImageView) findViewById(R.id.left_title_back);
        normal_title_text = (TextView) findViewById(R.id.normal_title_text);
        normal_title_text.setText("个人资料");
        iv_head = (ImageView) findViewById(R.id.iv_head);
        ed_name = (TextView) findViewById(R.id.ed_name);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        // Picker settings live on the ImagePicker singleton, so they are applied before changeHead
        // opens the grid.
        initImagePicker();
    }


    /**
     * Called only from the download callback, after all six bean fields are set.
     */
    private void initData() {
        // DiskCacheStrategy.SOURCE caches the original download; the user_image mipmap is shown if
        // loading fails.
        Glide.with(this).
                load(mPersonDetailBean.getPic()).error(R.mipmap.user_image)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(iv_head);
        ed_name.setText(mPersonDetailBean.getNickname());
        // Hides the middle four of eleven digits: 13812345678 becomes 138****5678. With no run of
        // eleven digits there is no match and the text is shown unchanged.
        tv_phone.setText(mPersonDetailBean.getPhone().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
        // A server date such as 1990-05-20 is shown as 1990.05.20, the same form showTimeView
        // writes.
        tv_birthday.setText(mPersonDetailBean.getBirthday().replace("-", "."));
        // Only codes "1", "2" and "0" set a label; any other value leaves the earlier text in
        // tv_sex.
        if (mPersonDetailBean.getSex() != null) {
            switch (mPersonDetailBean.getSex()) {
                case "1":
                    tv_sex.setText("男");
                    break;
                case "2":
                    tv_sex.setText("女");
                    break;
                case "0":
                    tv_sex.setText("保密");
                    break;
            }
        }

    }


    /**
     * 个人资料
     */
    private void doDownload() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Code 1003 on the shared endpoint returns the profile; the listener is attached right
        // after construction.
        OKHttpCommon okHttpCommon = new OKHttpCommon(this, "https://app.carwash.example/index.php/Api/Index/Index", "1003", jsonObject.toString());
        okHttpCommon.setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void loadComplete(Common common) {
                // Only resCode "1" counts as success; any other code shows the server's message
                // and leaves the views as they were.
                if (common.getResCode().equals("1")) {
                    try {
                        // resData is itself JSON text, so it is parsed a second time; optString
                        // gives "" for a missing key instead of throwing.
                        JSONObject jsonObject = new JSONObject(common.getResData());
                        if (mPersonDetailBean == null) {
                            mPersonDetailBean = new PersonDetailBean();
                        }
                        mPersonDetailBean.setId(jsonObject.optString("id"));
                        mPersonDetailBean.setNickname(jsonObject.optString("nickname"));
                        mPersonDetailBean.setPic(jsonObject.optString("pic"));
                        mPersonDetailBean.setBirthday(jsonObject.optString("birthday"));
                        mPersonDetailBean.setPhone(jsonObject.optString("phone"));
                        mPersonDetailBean.setSex(jsonObject.optString("sex"));
                        // The views change only after every field has been copied.
                        initData();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    MakeToast.showToast(PersonDetailActivity.this, common.getResMsg());
                }
            }
        });
    }

    /**
     * 初始化图片选择器
     */
    private void initImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);                      //显示拍照按钮
        imagePicker.setCrop(true);                            //允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true);                   //是否按矩形区域保存
        // Single-select mode, which the crop setting needs; onActivityResult reads only the first
        // item.
        imagePicker.setMultiMode(false);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(600);                       //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(600);                      //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        // The 600-pixel crop square is saved scaled to 1000 by 1000 pixels.
        imagePicker.setOutPutX(1000);                         //保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);                         //保存文件的高度。单位像素
    }

    @Override
    public void initEvent() {
        // Only the back arrow is routed through onClick.
        left_title_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.left_title_back) {
            finish();
        }
    }

    /**
     * 选择头像
     */
    public void changeHead(View v) {
        // The chosen image returns through onActivityResult under REQUEST_CODE_LOGO.
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, REQUEST_CODE_LOGO);
    }

    /**
     * 修改昵称
     */
    public void nickName(View v) {
        // Pre-fills the dialog with the nickname now on screen, not the bean's copy.
        dialogUpdNickname(ed_name.getText().toString());
    }

    /**
     * 选择性别
     */
    public void selectSex(View v) {
        sexDialog(tv_sex);
    }

    /**
     * 选择生日日期
     */
    public void selectTime(View v) {
        showTimeView(tv_birthday);
    }

    /**
     * 更换绑定手机号
     */
    public void updatePhone(View v) {
        // Passes the full number from the bean, since tv_phone shows only the masked form.
        startActivity(new Intent(this,UpdateOldPhoneActivity.class)
                .putExtra("phone",mPersonDetailBean.getPhone()));
    }

    /**
     * 修改生日界面
     */
    private void showTimeView(final TextView tv) {
        // YEAR_MONTH_DAY limits the choice to a date without a time.
        TimePickerView timePickerView = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        timePickerView.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                Log.i("damai", "onTimeSelect: " + date.getTime());
                // The dashed form 1990-05-20 goes to the server, while the view shows 1990.05.20.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                String s = sdf.format(date);
                tv.setText(s.replace("-", "."));
                // The label changes before the server replies, and the bean's birthday is not
                // updated here.
                updateBirthday(s);
            }
        });
        timePickerView.show();
    }

    @Override
    protected void doOther() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent or any other request code is ignored.
        if (data != null && requestCode == REQUEST_CODE_LOGO) {
            images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
            if (images != null) {
                // Only the first item is uploaded, in line with single-select mode.
                doUploadIcon(images.get(0).path);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from UpdateOldPhoneActivity or the picker reloads
        // the profile.
        doDownload();
    }

    /**
     * The parameter shadows the field; selectSex passes the field itself.
     */
    private void sexDialog(TextView tv_sex) {
        final Dialog dialog = new AlertDialog.Builder(this).create();
        // show() comes before the window is styled because AlertDialog installs its own content
        // when first shown; the setContentView at the end replaces that.
        dialog.show();

        Window window = dialog.getWindow();
        // A transparent background lets the custom layout draw without the default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = LayoutInflater.from(this).inflate(R.layout.sex_dailog, null);
        TextView tv_man = (TextView) view.findViewById(R.id.tv_man);
        TextView tv_woman = (TextView) view.findViewById(R.id.tv_woman);
        TextView tv_confidentiality = (TextView) view.findViewById(R.id.tv_confidentiality);

        tv_man.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each option sets the label and the bean code, closes the dialog, then sends the
                // code; 1, 2 and 0 match initData's mapping.
                tv_sex.setText("男");
                mPersonDetailBean.setSex("1");
                dialog.dismiss();
                updateSex(1);
            }
        });

        tv_woman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_sex.setText("女");
                mPersonDetailBean.setSex("2");
                dialog.dismiss();
                updateSex(2);
            }
        });

        tv_confidentiality.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_sex.setText("保密");
                mPersonDetailBean.setSex("0");
                dialog.dismiss();
                updateSex(0);
            }
        });

        window.setContentView(view);

    }

    /**
     * 修改昵称弹窗
     */
    public void dialogUpdNickname(String nickname) {
        View dialog = View.inflate(this, R.layout.dialog_custom, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(this).setView(dialog).create();
        final EditText et_message = (EditText) dialog.findViewById(R.id.et_message);
        TextView btn_cancel = (TextView) dialog.findViewById(R.id.btn_cancel);
        TextView btn_sure = (TextView) dialog.findViewById(R.id.btn_sure);
        et_message.setText(nickname);
        // Puts the cursor after the existing text.
        et_message.setSelection(nickname.length());
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text goes into ed_name first because updateUsername reads the new
                // value from there.
                ed_name.setText(et_message.getText().toString().trim());
                updateUsername();
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    private void updateUsername() {
        JSONObject jsonObject = new JSONObject();
        // An unchanged name (same as the bean's after trimming) shows a toast and sends nothing.
        if (mPersonDetailBean.getNickname().equals(ed_name.getText().toString().trim())) {
            showToast(this, "您未做任何修改");
            return;
        }
        try {
            jsonObject.put("userId", mPersonDetailBean.getId());
            jsonObject.put("nickname", ed_name.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("damai", "json:" + jsonObject.toString());
        // Code 1004 saves the nickname.
        OKHttpCommon okHttpCommon = new OKHttpCommon(this, "https://app.carwash.example/index.php/Api/Index/Index", "1004", jsonObject.toString());
        okHttpCommon.setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
            @Override
            public void loadComplete(Common common) {
                // On success the returned name is stored under "username" in USER preferences and
                // in the bean, so saving the same name again is caught by the check above.
                if (common.getResCode().equals("1")) {
                    MakeToast.showToast(getApplicationContext(), common.getResMsg());
                    SharedPreferences getShare = getSharedPreferences("USER", MODE_PRIVATE);
                    SharedPreferences.Editor edit = getShare.edit();
                    edit.putString("username", common.getResData());
                    edit.apply();
                    mPersonDetailBean.setNickname(common.getResData());
                }
            }
        });
    }

    /**
     * 修改性别
     *
     * @param sex 0-保密  1-男  2-女
     */
    private void updateSex(int sex) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", mPersonDetailBean.getId());
            // Sent as a string, for example 2 becomes "2", the same form the download returns.
            jsonObject.put("sex", sex + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("damai", "json:" + jsonObject.toString());
        // Code 1031 saves the sex.
        OKHttpCommon okHttpCommon = new OKHttpCommon(this, "https://app.carwash.example/index.php/Api/Index/Index", "1031", jsonObject.toString());
        okHttpCommon.setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
            @Override
            public void loadComplete(Common common) {
                if (common.getResCode().equals("1")) {
                    showToast(PersonDetailActivity.this, common.getResMsg());
                }
            }
        });
    }

    /**
     * 压缩并上传头像
     *
     * @param localPath 本地图片路径
     */
    public void doUploadIcon(String localPath){

        // Compression caps the image at 768 by 1024 pixels before upload.
        ImageCompress compress = new ImageCompress();
        ImageCompress.CompressOptions options = new ImageCompress.CompressOptions();
        options.uri = Uri.fromFile(new File(localPath));//这里是个文件路径
        options.maxWidth = 768;
        options.maxHeight = 1024;                   //你想要的最大宽度和高度
        Bitmap bitmap = compress.compressFromUri(PersonDetailActivity.this, options);
        // The compressed bitmap, passed through reviewPicRotate, is written to a new file named
        // from the source path; that file is what gets uploaded.
        final String path = FileUtil.saveFile(this, BitmapUtils.fileName(localPath), BitmapUtils.reviewPicRotate(bitmap, localPath));

        // Code 1002 sends the file itself; this constructor takes a path and a File instead of a
        // JSON body.
        OKHttpCommon okHttpCommon = new OKHttpCommon(this, "https://app.carwash.example/index.php/Api/Index/Index", "1002", path, new File(path));
        okHttpCommon.setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void loadComplete(Common common) {
                // The temporary file is removed once the server has answered.
                FileUtil.delFile(path); //删除本地保存的压缩图像临时文件
                // On success resData holds the stored image's address; the picked local image is
                // shown at once and updateIcon then saves the address to the profile.
                if (common.getResCode().equals("1")) {
                    final String mPicUlr = common.getResData();
                    Glide.with(getApplicationContext())
                            .load(images.get(0).path)
                            .into(iv_head);
                    updateIcon(mPicUlr);
                }
            }
        });
    }

    private void updateIcon(String mCoverUrl) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", mPersonDetailBean.getId());
            jsonObject.put("pic", mCoverUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("damai", "json:" + jsonObject.toString());
        // Code 1030 saves the avatar address.
        OKHttpCommon okHttpCommon = new OKHttpCommon(this, "https://app.carwash.example/index.php/Api/Index/Index", "1030", jsonObject.toString());
        okHttpCommon.setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void loadComplete(Common common) {
                if (common.getResCode().equals("1")) {
                    Log.i("damai", "loadComplete: ");
                    MakeToast.showToast(getApplicationContext(), common.getResMsg());
                    // Stores the returned value under "icon" in USER preferences; the bean's pic
                    // is left alone until the next doDownload.
                    SharedPreferences getShare = getSharedPreferences("USER", MODE_PRIVATE);
                    SharedPreferences.Editor edit = getShare.edit();
                    edit.putString("icon", common.getResData());
                    edit.apply();
                }
            }
        });
    }


    @Override
    public void getData() {

    }

    /**
     * Receives the full dashed date from showTimeView, for example 1990-05-20.
     */
    private void updateBirthday(String month) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", mPersonDetailBean.getId());
            jsonObject.put("birthday", month);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("damai", "json:" + jsonObject.toString());
        // Code 1032 saves the birthday.
        OKHttpCommon okHttpCommon = new OKHttpCommon(this, "https://app.carwash.example/index.php/Api/Index/Index", "1032", jsonObject.toString());
        okHttpCommon.setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
            @Override
            public void loadComplete(Common common) {
                if (common.getResCode().equals("1")) {
                    showToast(PersonDetailActivity.this, common.getResMsg());
                }
            }
        });
    }

}
