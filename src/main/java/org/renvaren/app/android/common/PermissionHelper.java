/*
 * Wraps a support-library activity to request and check one runtime permission at a time.
 * hasPermission reports any permission as granted below Android M, and from M on asks
 * ContextCompat.
 */
package org.renvaren.app.android.common;

import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionHelper
{
    private android.support.v4.app.FragmentActivity activity;

    public PermissionHelper(android.support.v4.app.FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * requestId is passed through unchanged so the activity's permission-result callback can match
     * the answer to this request.
     */
    public void requestPermission(String permission, int requestId) {
        String[] permissions = {permission};
        android.support.v4.app.ActivityCompat.requestPermissions(activity, permissions, requestId);
    }

    public boolean needsRuntimePermission() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }

    public boolean hasPermission(String permission) {
        if (!needsRuntimePermission())
            return true;
        return (android.support.v4.content.ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED);
    }
}
