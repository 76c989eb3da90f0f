/*
 * Lets an activity's window extend into the display cutout along its short edges on API 28 and up,
 * logging before and after the change.
 */
package com.torvivo.device;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

public class MyJavaClass {

    public void showToast(Context activity, String aa) {
        Log.e("e", "START__SETIING");

        Log.e("e", "START__SETIING1");
        // The Context must really be an Activity, or this cast throws ClassCastException.
        Window window = ((Activity) activity).getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The cutout mode field exists only from API 28 (P).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //允许窗口扩展到刘海区域
            lp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        // Edits to lp take effect only once written back here.
        window.setAttributes(lp);
        Log.e("e", "End__SETIING");
    }
}
