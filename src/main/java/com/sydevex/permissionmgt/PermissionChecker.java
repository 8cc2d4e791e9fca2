/*
 * Checks a runtime permission for the script layer and reports the outcome as a
 * permissionCheckResult event. CheckPermission asks the AppActivity to check and request the
 * permission under MapPermissionCode, passing a new PermissionChecker as the callback. If that
 * returns true, 'true' is emitted at once; otherwise the answer is expected later through
 * PermissionResult. Init must store the activity before either method runs.
 */
package com.sydevex.permissionmgt;

import android.app.Activity;
import android.content.pm.PackageManager;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class PermissionChecker implements PermissionCallBack {
    public static int MapPermissionCode = 0x12340002;
    public static int WechatPermissionCode = 0x12340001;
    public static int IoPermissionCode = 0x12340003;
    private static Activity curActivity = null;

    private int reqCode;

    public PermissionChecker(int reqCode){
        this.reqCode = reqCode;
    }

    public static void Init(Activity activity) {
        curActivity = activity;
    }

    public static void CheckPermission(String permission) {
        System.out.println("-----------------------> PermissionChecker:"+permission);
        PermissionChecker caller = new PermissionChecker(MapPermissionCode);
        try {
            // When this returns false nothing is emitted here, and reporting is left to
            // PermissionResult.
            boolean value = ((AppActivity)curActivity).CheckAndRequestPermission(permission, false, MapPermissionCode, caller);
            if (!value)
                System.out.println("Wait for ACCESS_COARSE_LOCATION permission!");
            else {
                AppActivity appActivity = (AppActivity) curActivity;
                appActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("app.emitter.emit(\"permissionCheckResult\",{a:'true'});");
                    }
                });
            }
        } catch (Exception e) {
            // Any failure, including a cast error when the stored activity is not an AppActivity,
            // is reported with the exception message in the payload.
            Cocos2dxJavascriptJavaBridge.evalString("app.emitter.emit(\"permissionCheckResult\",{a:'excption:"+e.getMessage()+"'});");
            System.out.println("Reqest permission failed:" + permission + "; err:" + e.getMessage());
        }
    }

    @Override
    public void PermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles only results for MapPermissionCode that carry exactly one entry. Other codes and
        // multi-permission results emit no event.
        if (requestCode == MapPermissionCode && grantResults.length == 1) {
            final String result = grantResults[0] == PackageManager.PERMISSION_GRANTED ? "true" : "false";
            AppActivity appActivity = (AppActivity) curActivity;
            appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("app.emitter.emit(\"permissionCheckResult\",{a:'"+result+"'});");
                }
            });
        }
    }
}
