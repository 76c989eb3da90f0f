/*
 * Drives MyMainActivity, the app's launcher, under Robolectric. Before each test it is started
 * fresh, and the methods Unity's scripts call are checked through the window attributes, the
 * permission requests recorded by the activity's shadow, alert dialogs, and the messages logged
 * for Unity. Permissions are granted partway through a test with Host.grant, so the order of
 * grants and calls in each test decides what is expected.
 */
package com.torvivo.liuxiaoai;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.torvivo.liuxiaoai.Host.grant;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.torvivo.liuxiaoai.Wx.MyMainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MyMainActivityTest {
    /**
     * Set in start before every test; the cast is needed because the tests call MyMainActivity's
     * own methods.
     */
    private MyMainActivity activity;

    @Before
    public void start() throws Exception {
        activity = (MyMainActivity) Host.startLauncher();
    }

    /**
     * Reads the shadow's most recent request; if none was made, reading its code throws a
     * NullPointerException, so call it only where a request is expected.
     */
    private void assertLastRequest(int code, String... permissions) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(code, request.requestCode);
        assertArrayEquals(permissions, request.requestedPermissions);
    }

    @Test
    public void launcherIsTheInstanceAndUnitysCurrentActivity() {
        assertSame(activity, MyMainActivity.Instance);
        assertSame(activity, UnityPlayer.currentActivity);
    }

    @Test
    public void fullScreenLetsTheWindowReachIntoTheCutout() {
        int shortEdges = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        // Checks the starting value first, so the next assertion proves that FullScreen made the
        // change.
        assertNotEquals(shortEdges, activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        activity.FullScreen(activity, "");
        assertEquals(shortEdges, activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
    }

    @Test
    public void requestPermissionAsksOnlyForThoseNotGranted() {
        // Nothing is granted yet, so both READ_PHONE_STATE and RECORD_AUDIO are requested, in that
        // order, with code 100.
        MyMainActivity.requestPermission(activity);
        assertLastRequest(100, READ_PHONE_STATE, RECORD_AUDIO);
        grant(READ_PHONE_STATE);
        MyMainActivity.requestPermission(activity);
        assertLastRequest(100, RECORD_AUDIO);
        grant(RECORD_AUDIO);
        // Kept so the next call can show that, with everything granted, no new request is
        // recorded.
        ShadowActivity.PermissionsRequest before = shadowOf(activity).getLastRequestedPermission();
        MyMainActivity.requestPermission(activity);
        assertSame(before, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void requestByNameReportsAGrantedPermissionAtOnce() {
        grant(CAMERA);
        // CAMERA is already granted, so Unity gets the name, an underscore and 0 at once, and no
        // dialog opens despite the rationale flag.
        activity.RequestPermissionByName(activity, CAMERA, true, "why");
        assertEquals(Collections.singletonList("_LccData.ReturnPermission(" + CAMERA + "_0)"), Host.unityMessages());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void requestByNameWithRationaleAsksThroughTheDialog() {
        activity.RequestPermissionByName(activity, CAMERA, true, "The camera scans codes");
        // The rationale text becomes the dialog's message, and no system request is made until a
        // button is pressed.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The camera scans codes", shadowOf(dialog).getMessage());
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs any work the click posted to the main looper before the request is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Code 110 marks requests made by name, as opposed to the 100 used by requestPermission.
        assertLastRequest(110, CAMERA);

        activity.RequestPermissionByName(activity, CAMERA, true, "again");
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The neutral button cancels, so Unity gets CAMERA with -1; it is the only message because
        // the allow path sent none.
        assertEquals(Collections.singletonList("_LccData.ReturnPermission(" + CAMERA + "_-1)"), Host.unityMessages());
    }

    @Test
    public void requestByNameWithoutRationaleAsksAtOnce() {
        // With the rationale flag false, the message text is ignored and the request goes out at
        // once.
        activity.RequestPermissionByName(activity, CAMERA, false, "unused");
        assertLastRequest(110, CAMERA);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void checkPermissionFollowsTheGrant() {
        assertFalse(activity.CheckPermission(activity, RECORD_AUDIO));
        grant(RECORD_AUDIO);
        assertTrue(activity.CheckPermission(activity, RECORD_AUDIO));
    }

    @Test
    public void permissionResultReportsTheFirstEntryAndNothingWhenInterrupted() {
        // Only the first entry is reported, here READ_PHONE_STATE with -1; the second entry's 0 is
        // not sent.
        activity.onRequestPermissionsResult(100, new String[]{READ_PHONE_STATE, RECORD_AUDIO}, new int[]{-1, 0});
        // Empty arrays, which Android delivers when a request is interrupted, send nothing to
        // Unity.
        activity.onRequestPermissionsResult(110, new String[0], new int[0]);
        assertEquals(Collections.singletonList("_LccData.ReturnPermission(" + READ_PHONE_STATE + "_-1)"),
                Host.unityMessages());
    }

    @Test
    public void imeiIsEmptyFromApi29() {
        // On the default SDK, which the test name places at API 29 or later, the result is empty
        // even with the permission granted.
        grant(READ_PHONE_STATE);
        assertEquals("", MyMainActivity.GetDeviceIMEI());
    }

    @Test
    @Config(sdk = 28)
    public void imeiBelowApi29NeedsReadPhoneState() {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow TelephonyManager supplies the IMEI; without READ_PHONE_STATE the call returns
        // an empty string instead.
        shadowOf(telephony).setImei("356938035643809");
        assertEquals("", MyMainActivity.GetDeviceIMEI());
        grant(READ_PHONE_STATE);
        assertEquals("356938035643809", MyMainActivity.GetDeviceIMEI());
    }

    @Test
    public void testAnswersTheRoundTrip() {
        // test() is expected to return exactly this string.
        assertEquals("测试成功", activity.test());
    }
}
