/*
 * Activity that receives the WeChat payment callback intent and hands it to the WeChat API, which
 * calls back onReq or onResp on this class. Pay responses are forwarded to WechatPay.getPayResult.
 * onCreate creates the API handle, so onNewIntent relies on onCreate having run first.
 */
package com.sydevex.colorful.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.sydevex.colorful.R;
import com.sydevex.common.Constants;
import com.sydevex.payment.WechatPay;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;
    private static final String TAG = "WXPayEntryActivity1";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG,"WXPayEntryActivity:onCreate");
        setContentView(R.layout.pay_result);

        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
        api.handleIntent(getIntent(), this);
        // Closes the activity right after the intent is handed to the API instead of waiting for
        // any user action.
        this.finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i(TAG,"WXPayEntryActivity:onNewIntent");
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        Log.i(TAG, "onReq");
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.i(TAG, "onPayFinish, errCode = " + resp.errCode+" ; errStr="+resp.errStr);
        // Only pay responses are forwarded, and errCode is passed on unchanged;
        // WechatPay.getPayResult maps it to a script event.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
            WechatPay.getPayResult(resp.errCode);
        }
    }
}
