/*
 * Receives WeChat's payment reply and reports it. handleIntent parses the launching intent or a
 * new intent and calls back onResp. For a pay reply, onResp posts an EventBus event tagged
 * "WXPaySuccess" when errCode is 0 and shows a failure toast otherwise, then closes the screen. An
 * intent that handleIntent rejects closes the activity at once.
 */
package com.dm.xiche.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.simple.eventbus.EventBus;

/**
 * Receives the WeChat pay result and posts "WXPaySuccess" on success, which BuyWashCardActivity
 * and RechargeActivity wait for.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // Not a WeChat reply: nothing will call onResp, so close at once.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the newer intent so that getIntent returns it from now on.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Every non-zero code gets the same failure toast.
            if (resp.errCode == 0) {
                EventBus.getDefault().post("", "WXPaySuccess");
            } else {
                Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
            }
        }
        // Runs for every reply type, pay or not, so the screen never lingers.
        finish();
    }
}
