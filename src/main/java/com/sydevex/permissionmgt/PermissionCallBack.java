/*
 * Receives the outcome of a runtime permission request.
 */
package com.sydevex.permissionmgt;

public interface PermissionCallBack {
    void PermissionResult(int requestCode, String[] permissions, int[] grantResults);
}
