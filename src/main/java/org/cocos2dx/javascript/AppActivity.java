/*
 * Besides its setup, the activity brokers runtime permission requests. CheckAndRequestPermission
 * records a PermissionCaller under the request code before asking Android.
 * onRequestPermissionsResult hands the answer to the oldest recorded caller with that code and
 * drops that caller. Every lifecycle hook calls super first, then the matching AdController
 * method.
 */
package org.cocos2dx.javascript;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.sydevex.ads.AdController;
import com.sydevex.payment.WechatPay;
import com.sydevex.permissionmgt.PermissionCallBack;
import com.sydevex.permissionmgt.PermissionCaller;
import com.sydevex.permissionmgt.PermissionChecker;
import com.sydevex.pkgmgt.UploadApk;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The game's activity: it hands itself to each Java module the game's script calls and forwards
 * its lifecycle to AdController.
 */
public class AppActivity extends Cocos2dxActivity {

    /**
     * Pending callers in request order; an entry leaves only when a result with its code arrives.
     */
    private final List<PermissionCaller> permissionCallers = new ArrayList<PermissionCaller>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is set before InitAds, which otherwise only logs "No activity!", as AdsTest
        // checks.
        AdController.SetActivity(this);
        AdController.InitAds();
        WechatPay.Init(this);
        PermissionChecker.Init(this);
        UploadApk.setCurActivity(this);
    }

    /**
     * Returns true when the permission is already held. Otherwise asks Android for it with
     * requestCode and returns false; the answer goes to callback. With alwaysRequest, Android is
     * asked even when the permission is held.
     */
    public boolean CheckAndRequestPermission(String permission, boolean alwaysRequest, int requestCode,
                                             PermissionCallBack callback) {
        if (!alwaysRequest
                && ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Recorded before the request so the later result finds it. Two requests with the same
        // code give two entries, which are served oldest first.
        permissionCallers.add(new PermissionCaller(requestCode, callback));
        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Iterator<PermissionCaller> callers = permissionCallers.iterator();
        while (callers.hasNext()) {
            PermissionCaller caller = callers.next();
            // Only the first match gets each result; a result whose code no caller holds goes
            // nowhere after super.
            if (caller.reqCode == requestCode) {
                callers.remove();
                caller.callback.PermissionResult(requestCode, permissions, grantResults);
                return;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AdController.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdController.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdController.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AdController.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdController.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AdController.onBackPressed();
    }
}
