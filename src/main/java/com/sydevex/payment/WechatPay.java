/*
 * Bridges WeChat payment between the game's script layer and the WeChat SDK. Init must run first:
 * it stores the activity and creates and registers the shared API handle that sendPayReq and
 * getPayResult depend on. Pay splits the order string into the seven fields of a PayReq, then
 * builds and sends the request on the UI thread. getPayResult later receives the error code from
 * the payment callback activity and dispatches a wechatPayResult event to the script side on the
 * GL thread.
 */
package com.sydevex.payment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;
import android.widget.Toast;

import com.sydevex.common.Constants;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class WechatPay {

    private static String Tag = "WechatPay";

    private static Activity activity = null;

    private static IWXAPI iwxapi = null;

    public static void Init(Activity activity) {
        WechatPay.activity = activity;

        iwxapi = WXAPIFactory.createWXAPI(activity, Constants.APP_ID, false);
        iwxapi.registerApp(Constants.APP_ID);
    }

    public static String Pay(String orderInfo) {

        Log.i(Tag, "Wechat pay:" + orderInfo);

        if (activity == null) {
            Log.e(Tag, "Activity not found!");
        }

        if (InstallWeiXin(activity))
        {
            Log.i(Tag, "Wechat pay test 1");
            // The order string carries seven fields separated by ";;;" in this order: appId,
            // partnerId, prepayId, packageValue, nonceStr, timeStamp, sign. For example,
            // "a;;;b;;;c;;;d;;;e;;;f;;;g" splits into seven parts; any other count is rejected
            // with "false".
            final String[] parts = orderInfo.split(";;;");
            if (parts.length != 7) {
                Log.e(Tag, "incorrect wechatpay param. Length:" + parts.length);
                return "false";
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // req is static, so a new PayReq is created right before genPayReq fills it
                    // and sendPayReq sends it, all within the same UI-thread task.
                    req = new PayReq();
                    genPayReq(parts);
                    sendPayReq();
                }
            });
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "微信客户端未安装", Toast.LENGTH_SHORT).show();
                }
            });
        }
        // Returns "success" once the request task is queued or the not-installed toast is queued;
        // the payment outcome arrives later through getPayResult.
        return "success";
    }

    static PayReq req;
    static Map<String,String> resultunifiedorder;

    private static void  genPayReq(String[] parts) {

        req.appId = parts[0];
        req.partnerId = parts[1];
        req.prepayId = parts[2];
        req.packageValue = parts[3];
        req.nonceStr = parts[4];
        req.timeStamp = parts[5];
        req.sign= parts[6];

    }

    private static void sendPayReq() {
        Log.i(Tag, "req test 1");
        boolean registered = iwxapi.registerApp(Constants.APP_ID);
        Log.i(Tag, "req test 2:"+registered);
        boolean sent = iwxapi.sendReq(req);
        Log.i(Tag, "req test 3:"+sent);
    }

    /**
     * Detects the WeChat client by listing activities that accept an ACTION_SEND intent of any
     * type and looking for package com.tencent.mm. Returns false when none matches.
     */
    public static boolean InstallWeiXin(Activity context) {
        boolean result = false;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        PackageManager pManager = context.getPackageManager();
        List<ResolveInfo> apps = pManager.queryIntentActivities(intent, 0);
        if (!apps.isEmpty()) {
            Iterator<ResolveInfo> iter = apps.iterator();
            while (iter.hasNext()) {
                ResolveInfo info = iter.next();
                String pName = info.activityInfo.packageName;
                if (pName.equals("com.tencent.mm")) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public static void getPayResult(final int errCode) {
        AppActivity appActivity = (AppActivity) activity;
        appActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Codes 0, -1 and -2 map to payloads '1', '2' and '3'; any other code dispatches
                // no event.
                switch (errCode){
                    case 0: // 正常返回
                        Cocos2dxJavascriptJavaBridge.evalString("cc.eventManager.dispatchCustomEvent('wechatPayResult',{a:'1'});");
                        break;
                    case -1: // 一般错误
                        Cocos2dxJavascriptJavaBridge.evalString("cc.eventManager.dispatchCustomEvent('wechatPayResult',{a:'2'});");
                        break;
                    case -2: // 用户取消
                        Cocos2dxJavascriptJavaBridge.evalString("cc.eventManager.dispatchCustomEvent('wechatPayResult',{a:'3'});");
                        break;
                }
            }
        });
    }

}
