/*
 * Collects whichever phone-state and audio-recording permissions the activity lacks and requests
 * them together in one system dialog.
 */
package com.torvivo.unitycall;

import android.app.Activity;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import java.util.ArrayList;
import java.util.List;

public class Test {
    public static void requestPermission(Activity context){
         List<String> permission = new ArrayList<>();
         if ((PermissionChecker.checkSelfPermission(context,
                 android.Manifest.permission.READ_PHONE_STATE)
             != PermissionChecker.PERMISSION_GRANTED)){
             permission.add(android.Manifest.permission.READ_PHONE_STATE);
         }
        if ((PermissionChecker.checkSelfPermission(context,
                android.Manifest.permission.RECORD_AUDIO)
                != PermissionChecker.PERMISSION_GRANTED)){
            permission.add(android.Manifest.permission.RECORD_AUDIO);
        }
        // Skips the request when both are already granted; the answer reaches the activity's
        // onRequestPermissionsResult with request code 100.
        if (permission.size()>0){
            ActivityCompat.requestPermissions(context, permission.toArray(new String[permission.size()]), 100); // 立即调起系统权限弹框
        }
    }
    public static int Add(int a, int b){
        // Plain int addition wraps on overflow, e.g. Integer.MAX_VALUE plus 1 gives
        // Integer.MIN_VALUE.
        return a+b;
    }
}
