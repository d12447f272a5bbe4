/*
 * Collects feedback text and picked pictures, then submits them as a chain of requests. Picked
 * images are appended to the static Bimp.tempSelectBitmap list. onResume redraws that list as
 * thumbnails, and ImageActivity receives a copy of it. On submit, uploadPicture sends the pictures
 * one at a time with request 1002 and collects the returned URLs in picUrls. Only after the last
 * upload does sendSuggestion post the text and the joined URLs with request 1028; it then clears
 * the shared list and closes. A failed upload stops the chain and shows a toast.
 */
package com.dm.xiche.ui.mine;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dm.xiche.R;
import com.dm.xiche.base.BaseActivity;
import com.dm.xiche.method.Common;
import com.dm.xiche.method.OKHttpCommon;
import com.dm.xiche.ui.home.ImageActivity;
import com.dm.xiche.util.Bimp;
import com.dm.xiche.widget.GlideImageLoader;
import com.dm.xiche.widget.StatusBarCompat;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈: text plus pictures. The pictures (Bimp.tempSelectBitmap) are uploaded one by one
 * with 1002, then the text and their URLs are sent with 1028.
 */
public class SuggestionActivity extends BaseActivity {

    private static final String URL = "https://app.carwash.example/index.php/Api/Index/Index";
    /**
     * The request code handed to the picker, which onActivityResult checks before reading any
     * images.
     */
    private static final int REQUEST_CODE_PICK = 1028;

    private ImageView left_title_back;
    private EditText et_content;
    private LinearLayout ll_pictures;
    private ImageView iv_add;
    private Button btn_submit;
    /**
     * Filled only by uploadPicture, in upload order. submit clears it, so a retry after a failed
     * upload starts over from the first picture.
     */
    private final ArrayList<String> picUrls = new ArrayList<>();

    @Override
    public int getLayoutID() {
        return R.layout.activity_suggestion;
    }

    @Override
    public void initView() {
        setTransparentDarkStatusBar();
        View status_bar_fake = findViewById(R.id.status_bar_fake);
        status_bar_fake.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth(),
                StatusBarCompat.getStatusBarHeight(this)));
        left_title_back = findViewById(R.id.left_title_back);
        TextView normal_title_text = findViewById(R.id.normal_title_text);
        normal_title_text.setText("意见反馈");
        et_content = findViewById(R.id.et_content);
        ll_pictures = findViewById(R.id.ll_pictures);
        iv_add = findViewById(R.id.iv_add);
        btn_submit = findViewById(R.id.btn_submit);
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        // With cropping off, picked images come back unchanged.
        imagePicker.setCrop(false);
    }

    @Override
    public void initEvent() {
        left_title_back.setOnClickListener(this);
        iv_add.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
    }

    @Override
    public void getData() {

    }

    @Override
    protected void doOther() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // ImageActivity's back key clears Bimp.tempSelectBitmap, so the row is rebuilt here.
        showPictures();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_title_back:
                finish();
                break;
            case R.id.iv_add:
                startActivityForResult(new Intent(this, ImageGridActivity.class), REQUEST_CODE_PICK);
                break;
            case R.id.btn_submit:
                submit();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Nothing is added when the result has no data intent or a different request code.
        if (data != null && requestCode == REQUEST_CODE_PICK) {
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
            if (images != null) {
                // addAll appends, so picking twice keeps both batches, and duplicates are not
                // filtered out.
                Bimp.tempSelectBitmap.addAll(images);
            }
        }
    }

    private void showPictures() {
        // Cleared first so that each rebuild does not stack thumbnails on top of the old ones.
        ll_pictures.removeAllViews();
        // 72 dp and 8 dp are converted to pixels; for example, at density 3.0 the thumbnails are
        // 216 px square with 24 px gaps.
        int size = (int) (72 * getResources().getDisplayMetrics().density);
        int margin = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
            // Captured per thumbnail so each click listener passes its own index as "ID".
            final int position = i;
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.rightMargin = margin;
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(this).load(Bimp.tempSelectBitmap.get(i).path).into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(SuggestionActivity.this, ImageActivity.class)
                            .putExtra("images", new ArrayList<ImageItem>(Bimp.tempSelectBitmap))
                            .putExtra("ID", position));
                }
            });
            ll_pictures.addView(imageView);
        }
    }

    private void submit() {
        if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
            showToast(this, "请输入反馈内容");
            return;
        }
        // Cleared before starting at index 0, so URLs from an earlier attempt are not sent twice.
        picUrls.clear();
        uploadPicture(0);
    }

    /** Uploads picture index, then the next; after the last one sends the feedback. */
    private void uploadPicture(final int index) {
        // With no pictures, index 0 already equals the size 0, so the feedback is sent straight
        // away with an empty pic value.
        if (index >= Bimp.tempSelectBitmap.size()) {
            sendSuggestion();
            return;
        }
        String path = Bimp.tempSelectBitmap.get(index).path;
        new OKHttpCommon(this, URL, "1002", path, new File(path)).setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
            @Override
            public void loadComplete(Common common) {
                // Only a result code of "1" counts as success, and its data is kept as that
                // picture's URL. Any other code ends the chain here.
                if (common.getResCode().equals("1")) {
                    picUrls.add(common.getResData());
                    uploadPicture(index + 1);
                } else {
                    showToast(SuggestionActivity.this, common.getResMsg());
                }
            }
        });
    }

    private void sendSuggestion() {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", getSharedPreferences("USER", MODE_PRIVATE).getString("userId", ""));
            json.put("content", et_content.getText().toString().trim());
            // Two uploads give "url1,url2"; no uploads give "".
            json.put("pic", TextUtils.join(",", picUrls));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new OKHttpCommon(this, URL, "1028", json.toString()).setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
            @Override
            public void loadComplete(Common common) {
                showToast(SuggestionActivity.this, common.getResMsg());
                // The static list outlives this screen, so it is emptied once the feedback has
                // been sent.
                Bimp.tempSelectBitmap.clear();
                finish();
            }
        });
    }
}
