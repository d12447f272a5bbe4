/*
 * POST wrapper for a code and JSON string whose spinner can be hidden: the show flag decides
 * whether the dialog appears, though it is created and dismissed either way. Each parsed reply
 * goes to the load listener whatever its resCode, and no toast is shown, so the caller decides how
 * to treat failure codes. Network errors only show a fixed toast, and the listener has to be set
 * straight after construction, before the reply arrives.
 */
package com.dm.xiche.method;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.dm.xiche.util.MakeToast;
import com.leau.utils.okhttp.OkHttpUtils;
import com.leau.utils.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class OKHttpCommons {
    public interface isLoadDataListener {
        void loadComplete(Common common);
    }
    private isLoadDataListener loadLisneter;
    private Context context;
    private boolean show;
    private ProgressDialog progressDialog;

    public OKHttpCommons(boolean show, final Context context, final String url, String code, final String json) {
        this.context = context;
        // show must be assigned before showProgressDialog runs, since that method reads it; left
        // at its default false, the dialog would stay hidden.
        this.show=show;
        showProgressDialog();
        loadData(url, code, json);
    }

    private void loadData(final String url, String code, final String json) {
        Log.i("OKHttpCommons", "json=======  " + json + code);
        OkHttpUtils.post().addParams("code", code)
                .addParams("json", json)
                .url(url)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {

                // A network failure only toasts and closes the dialog; the listener gets no call.
                Log.e("damai", e.getMessage() + "exception1111" + e);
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
                    Log.i("OKHttpCommons", "jsonObject=======" + jsonObject);

                        // There is no resCode check here: "1", "0" or any other code all reach the
                        // listener, and resMsg is never shown to the user.
                        if (loadLisneter != null)
                            loadLisneter.loadComplete(common);

                    progressDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not JSON, or that lacks one of the three keys, closes the
                    // dialog without telling the listener.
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
        // With show false the dialog is never displayed, and the later dismiss calls on it change
        // nothing visible.
        if (show){
            progressDialog.show();
        }
    }

}
