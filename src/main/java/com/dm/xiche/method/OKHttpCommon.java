/*
 * Wraps two kinds of POST to a caller-given URL: a code plus a JSON string, and a code plus a file
 * sent as the img part. Each constructor shows a spinner and starts its request at once, and the
 * reply is parsed into a Common from resCode, resMsg and resData for the single load listener. The
 * listener is read only when the reply arrives, so setLoadDataComplete has to be called right
 * after construction. The upload path hands every parsed reply to the listener, while the JSON
 * path filters by resCode.
 */
package com.dm.xiche.method;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.dm.xiche.util.MakeToast;
import com.leau.utils.okhttp.OkHttpUtils;
import com.leau.utils.okhttp.callback.StringCallback;

import java.io.File;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class OKHttpCommon {
    public interface isLoadDataListener {
        void loadComplete(Common common);
    }

    private isLoadDataListener loadLisneter;
    private Context context;
    private ProgressDialog progressDialog;

    public OKHttpCommon(final Context context, final String url, String code, final String json) {
        this.context = context;
        // The dialog is shown before loadData so the callbacks always have one to dismiss.
        showProgressDialog();
        loadData(url, code, json);
    }

    private void loadData(final String url, String code, final String json) {
        Log.i("OKHttpCommon damai", "damai = json = " + json);
        OkHttpUtils.post().addParams("code", code)
                .addParams("json", json)
                .url(url)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {

                // A network failure only shows a fixed toast; the listener is not told that the
                // request ended.
                Log.i("OKHttpCommon", e.getMessage() + "exception1111" + e);
                progressDialog.dismiss();
                MakeToast.showToast(context, "系统繁忙，请稍后再试");
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Common common = new Common();
                    common.setResCode(jsonObject.getString("resCode"));
                    common.setResMsg(jsonObject.getString("resMsg"));
                    common.setResData(jsonObject.getString("resData"));
                    Log.i("OKHttpCommon damai", "jsonObject=======" + jsonObject);
                    // Only resCode "1" reaches the listener; any other code, "0" included, only
                    // shows resMsg as a toast.
                    if (common.getResCode().equals("1")) {
                        if (loadLisneter != null) {
                            loadLisneter.loadComplete(common);

                        }
                    } else {
                        MakeToast.showToast(context, common.getResMsg());
                    }
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not JSON, or that lacks one of the three keys, only closes
                    // the dialog, with no toast and no callback.
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
            }
        });
    }

    /**
     * 设置数据加载完成监听
     *
     * @param loadLisneter
     */
    public void setLoadDataComplete(isLoadDataListener loadLisneter) {
        this.loadLisneter = loadLisneter;
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("正在加载...");
        progressDialog.show();
    }

    /**
     * 上传文件
     */

    public OKHttpCommon(final Context context, final String url, String code, final String fileName, final File file) {
        // The upload constructor shares the dialog and listener fields with the JSON constructor.
        this.context = context;
        showProgressDialog();
        LoadData(url, code, fileName, file);
    }

    public void LoadData(final String url, String code, final String fileName, final File file) {
        // The file goes in a multipart part named img under fileName, and no json parameter is
        // sent.
        OkHttpUtils.post().addParams("code", code).addFile("img", fileName, file).url(url)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                progressDialog.dismiss();
                MakeToast.showToast(context, "系统繁忙，请稍后再试");
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Common common = new Common();
                    common.setResCode(jsonObject.getString("resCode"));
                    common.setResMsg(jsonObject.getString("resMsg"));
                    common.setResData(jsonObject.getString("resData"));
                    Log.i("OKHttpCommon", "jsonObject=======" + jsonObject);
                    // Every parsed reply reaches the listener whatever its resCode, so the caller
                    // has to check the code itself, and a listener must be set before the reply
                    // arrives.
                    loadLisneter.loadComplete(common);
                    progressDialog.dismiss();

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
            }
        });
    }


}
