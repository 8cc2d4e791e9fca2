/*
 * Tests the WeChat payment bridge under Robolectric with no real WeChat installed. The test fakes
 * an installed WeChat by adding a resolver for a share intent, and fakes WeChat's answer by
 * sending a PayResp through the open SDK's message channel to WXPayEntryActivity. Registration is
 * counted from recorded broadcast intents, and the built request is read back from WechatPay.req.
 * Other outcomes are read from logs, toasts and the scripts the game received.
 */
package com.sydevex.payment;

import static org.cocos2dx.javascript.GameHost.idleMainLooper;
import static org.cocos2dx.javascript.GameHost.logged;
import static org.cocos2dx.javascript.GameHost.scripts;
import static org.cocos2dx.javascript.GameHost.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.sydevex.colorful.wxapi.WXPayEntryActivity;
import com.sydevex.common.Constants;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** WeChat is not on this machine: where a job needs it, the test plays its part. */
@RunWith(RobolectricTestRunner.class)
public class WechatPayTest {

    /**
     * Seven fields joined by ";;;". Pay puts them into appId, partnerId, prepayId, packageValue,
     * nonceStr, timeStamp and sign in that order, as the request test checks field by field.
     */
    private static final String ORDER = "wxapp;;;partner;;;prepay;;;Sign=WXPay;;;nonce;;;1700000000;;;signature";

    /**
     * Counts only the register broadcasts whose message content ends with this app's id, so
     * broadcasts that name any other id are not counted.
     */
    private static int registrations() {
        int count = 0;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER".equals(intent.getAction())
                    && intent.getStringExtra("_mmessage_content").endsWith("appid=" + Constants.APP_ID)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Makes a send intent of any type resolve to WeChat's share activity. The tests with and
     * without this call differ in whether the pay request is logged or the not-installed toast
     * appears, so this resolver is what makes WeChat count as installed here.
     */
    private static void installWeChat() {
        ResolveInfo share = new ResolveInfo();
        share.activityInfo = new ActivityInfo();
        share.activityInfo.packageName = "com.tencent.mm";
        share.activityInfo.name = "com.tencent.mm.ui.tools.ShareImgUI";
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("*/*"), share);
    }

    /** Without WeChat the SDK can't check WeChat's signature, so it turns AppRegister's registration down. */
    @Test
    public void theAppRegistersWithWeChatAtStart_andAgainOnWeChatsRefresh() {
        start();
        // Starting the activity must send exactly one registration.
        assertEquals(1, registrations());
        // Clearing the log means the checks below see only what the refresh broadcast caused, not
        // the registration logged at start.
        ShadowLog.clear();

        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        idleMainLooper();

        assertTrue(logged("AppRegister", "AppRegister:onReceive()"));
        assertTrue(logged("MicroMsg.SDK.WXApiImplV10", "register app"));
    }

    @Test
    public void pay_withWeChat_sendsThePayRequestFilledInOrder() {
        start();
        installWeChat();

        // Pay returns "success" once the order splits into the expected parts, whether or not
        // WeChat is present, as the not-installed test also shows.
        assertEquals("success", WechatPay.Pay(ORDER));

        assertEquals(Arrays.asList("wxapp", "partner", "prepay", "Sign=WXPay", "nonce", "1700000000", "signature"),
                Arrays.asList(WechatPay.req.appId, WechatPay.req.partnerId, WechatPay.req.prepayId,
                        WechatPay.req.packageValue, WechatPay.req.nonceStr, WechatPay.req.timeStamp,
                        WechatPay.req.sign));
        assertTrue(logged("WechatPay", "req test 3:"));
    }

    @Test
    public void pay_withAWrongCountOfParts_sendsNothing() {
        start();
        installWeChat();

        // With three parts instead of seven, Pay returns "false" and never reaches the log line
        // that starts building the request.
        assertEquals("false", WechatPay.Pay("wxapp;;;partner;;;prepay"));

        assertFalse(logged("WechatPay", "req test 1"));
    }

    @Test
    public void pay_withoutWeChat_saysItIsNotInstalled() {
        start();

        assertEquals("success", WechatPay.Pay(ORDER));

        assertEquals("微信客户端未安装", ShadowToast.getTextOfLatestToast());
        assertFalse(logged("WechatPay", "req test 1"));
    }

    /**
     * Plays WeChat answering a payment. The PayResp with the given errCode is written into a
     * bundle with a token under wx_token_key, and MMessageActV2.send addresses it to
     * WXPayEntryActivity. Robolectric only records a started activity, so the recorded intent is
     * then built into a real WXPayEntryActivity, which lets that activity handle the response.
     */
    private static void weChatAnswers(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        Application app = RuntimeEnvironment.getApplication();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(app, args));
        Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        idleMainLooper();
    }

    @Test
    public void thePayResultReachesTheGame() throws Exception {
        AppActivity activity = start();

        weChatAnswers(0);
        weChatAnswers(-1);
        weChatAnswers(-2);

        // errCode 0, -1 and -2 reach the game as a='1', a='2' and a='3', one script each, in the
        // order they were answered.
        assertEquals(Arrays.asList(
                "cc.eventManager.dispatchCustomEvent('wechatPayResult',{a:'1'});",
                "cc.eventManager.dispatchCustomEvent('wechatPayResult',{a:'2'});",
                "cc.eventManager.dispatchCustomEvent('wechatPayResult',{a:'3'});"), scripts(activity));
    }
}
