/*
 * Sends one form POST with a code and a JSON string to a fixed server endpoint as soon as it is
 * constructed, showing a spinner while it runs. The reply is parsed into a Common from resCode,
 * resMsg and resData, then routed by resCode to the load listener, to a toast or to nothing.
 * Network failures and unparseable replies go to the error listener instead. Both listeners are
 * read only when the reply arrives, so they have to be set straight after construction.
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

public class AliPayOKHttpCommon {

    public interface isLoadDataListener {
        void loadComplete(Common common);
    }

    public interface isErrorListener {
        void ErrorData(String error);
    }

    private isLoadDataListener loadLisneter;
    private isErrorListener errorListener;
    private Context context;
    /**
     * Created and shown by the constructor and dismissed in both the error and response handling.
     */
    private ProgressDialog progressDialog;

    public AliPayOKHttpCommon(Context context, String code, String json) {
        this.context = context;
        // The dialog is made before the request starts so that it exists when a callback dismisses
        // it.
        showProgressDialog();
        loadData(code, json);
        Log.e("damai", "json = " + json);
    }

    public void loadData(String code, String json) {
        OkHttpUtils.post().url("https://app.service.example/index.php/Api/Index/Index").addParams("code", code).addParams("json", json).build()
                .execute(new StringCallback() {
                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // A network failure both toasts and passes the same text to the error
                        // listener, so the user already sees it when the listener runs.
                        Log.e("damai", "exception1111" + e);
                        progressDialog.dismiss();
                        MakeToast.showToast(context,"请求异常,请检查网络设置");
                        if (errorListener != null)
                            errorListener.ErrorData("请求异常,请检查网络设置");
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.e("damai", "response=======" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Log.e("damai", "jsonObject=======" + jsonObject.toString());
                            Common common = new Common();
                            // getString throws if resCode, resMsg or resData is missing, so all
                            // three keys are required for any callback; without them only the
                            // error listener is told.
                            common.setResCode(jsonObject.getString("resCode"));
                            common.setResMsg(jsonObject.getString("resMsg"));
                            common.setResData(jsonObject.getString("resData"));

                            // resCode "1" and "0" both reach loadComplete, "-100" only closes the
                            // dialog, and any other code, e.g. "2", shows resMsg as a toast with
                            // no callback.
                            if (common.getResCode().equals("1")) {
                                if (loadLisneter != null)
                                    loadLisneter.loadComplete(common);
                            } else if (!common.getResCode().equals("-100")) {
                                if (common.getResCode().equals("0")) {
                                    if (loadLisneter != null)
                                        loadLisneter.loadComplete(common);
                                } else
                                    MakeToast.showToast(context, common.getResMsg());
                            }
                            progressDialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure is not toasted here, only reported to the error
                            // listener, so with no listener set the dialog just closes.
                            progressDialog.dismiss();
                            if (errorListener != null)
                                errorListener.ErrorData("系统繁忙，请稍后再试");
                        }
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

    public void setErrorListener(isErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        // Back cancels the dialog but outside touches do not; cancelling only hides it, and the
        // request keeps running.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("正在加载...");
        progressDialog.show();
    }

}
