/*
 * Runs the helper calls that live outside MyMainActivity under Robolectric against the app's
 * launched activity: MyJavaClass.showToast, Test.requestPermission and Test.Add. Each test checks
 * one result: the window's cutout mode, the permission request recorded by the activity's shadow,
 * or an int sum.
 */
package com.torvivo.liuxiaoai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.WindowManager;

import com.torvivo.device.MyJavaClass;
import com.torvivo.unitycall.Test;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The helpers that Unity's scripts call in com.torvivo.device and com.torvivo.unitycall. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @org.junit.Test
    public void showToastLetsTheWindowReachIntoTheCutout() throws Exception {
        Activity activity = Host.startLauncher();
        // An empty message is enough because only the window attribute is checked, not the toast
        // itself.
        new MyJavaClass().showToast(activity, "");
        // Runs on Robolectric's default SDK, where the field exists; the API 27 test below covers
        // the older path.
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
    }

    /**
     * Has no assertion: it passes as long as showToast returns on API 27 without throwing.
     */
    @org.junit.Test
    @Config(sdk = 27)
    public void showToastRunsBeforeApi28WithoutTheCutoutField() throws Exception {
        // The field is missing below API 28: touching it there throws NoSuchFieldError.
        new MyJavaClass().showToast(Host.startLauncher(), "");
    }

    @org.junit.Test
    public void requestPermissionAsksOnlyForThoseNotGranted() throws Exception {
        Activity activity = Host.startLauncher();
        // READ_PHONE_STATE is granted before the call, so the request should list RECORD_AUDIO
        // alone.
        Host.grant(Manifest.permission.READ_PHONE_STATE);
        Test.requestPermission(activity);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Code 100 is the same code that MyMainActivity.requestPermission is expected to use in
        // MyMainActivityTest.
        assertEquals(100, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        Host.grant(Manifest.permission.RECORD_AUDIO);
        Test.requestPermission(activity);
        // With both permissions granted no new request is recorded, so the shadow still holds the
        // very same object; a fresh request would fail assertSame even with equal contents.
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
    }

    @org.junit.Test
    public void addAddsAndWrapsOnOverflow() {
        assertEquals(5, Test.Add(2, 3));
        // Java int addition wraps around, so 2147483647 + 1 gives -2147483648, and the test pins
        // that as Add's result.
        assertEquals(Integer.MIN_VALUE, Test.Add(Integer.MAX_VALUE, 1));
    }
}
