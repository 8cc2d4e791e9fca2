/*
 * Pairs a permission request code with the callback that receives its result.
 */
package com.sydevex.permissionmgt;

public class PermissionCaller {
    public int reqCode;
    public PermissionCallBack callback;

    public PermissionCaller(int req, PermissionCallBack callback) {
        reqCode = req;
        this.callback = callback;
    }
}
