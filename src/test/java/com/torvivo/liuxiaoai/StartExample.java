/*
 * Runs the app end to end in a single Robolectric test and prints a trace instead of asserting. It
 * launches MyMainActivity, makes the WeChat calls and reads each request back through WeChatApp,
 * then plays back WeChat's login answers, and finally goes through the permission, window and
 * helper calls. print shares state in unitySeen, so each printed line is followed by exactly the
 * Unity messages logged since the line before. The order matters: InitWeiXin comes before every
 * WeChat call, WeChat is installed before openPage and OpenWechatPay, and each grant changes what
 * the next permission call asks for.
 */
package com.torvivo.liuxiaoai;

import static com.torvivo.liuxiaoai.Host.grant;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.torvivo.device.MyJavaClass;
import com.torvivo.liuxiaoai.Wx.MyMainActivity;
import com.torvivo.unitycall.Test;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import standin.WeChatApp;

/**
 * The start: Android (Robolectric) launches the app, then the calls that Unity's scripts make, and
 * WeChat's answers played back. Prints what came back, what WeChat received and what Unity was sent.
 * Run by the README's start command; the test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    /**
     * The package that WeChatApp.answer addresses the login answers to.
     */
    private static final String APP = "com.torvivo.liuxiaoai";
    /**
     * How many Unity messages print has already shown; the count only grows during the run.
     */
    private int unitySeen;
    private MyMainActivity activity;

    @org.junit.Test
    public void run() throws Exception {
        activity = (MyMainActivity) Host.startLauncher();
        print("MyMainActivity started in package " + activity.getPackageName()
                + "; Instance set: " + (MyMainActivity.Instance == activity));
        weChat();
        permissionsAndHelpers();
    }

    private void weChat() throws Exception {
        activity.InitWeiXin();
        print("InitWeiXin: WeChat api created and app registered");
        // Printed both before and after install, to show that the result follows
        // WeChatApp.install.
        print("isWeixinInstalled without WeChat: " + activity.isWeixinInstalled());
        WeChatApp.install();
        print("isWeixinInstalled with WeChat: " + activity.isWeixinInstalled());

        activity.openWechatLogin();
        // Each WeChat call is followed at once by nextRequest, which takes started activities off
        // a queue in order; skipping one read would shift the later reads onto the wrong request.
        SendAuth.Req auth = new SendAuth.Req(WeChatApp.nextRequest());
        print("openWechatLogin -> WeChat got auth scope " + auth.scope + ", state " + auth.state);
        // Shares to scene 0 and then scene 1; the printed scene is the one WeChat actually
        // received.
        for (int scene = 0; scene <= 1; scene++) {
            boolean sent = activity.ShareText("Hello from scene " + scene, scene);
            SendMessageToWX.Req text = new SendMessageToWX.Req(WeChatApp.nextRequest());
            print("ShareText returned " + sent + " -> WeChat got text '" + ((WXTextObject) text.message.mediaObject).text
                    + "' for scene " + text.scene);
        }
        // Sends a 2048-byte image of zeros and a 3-byte thumbnail; the print shows the lengths
        // WeChat received.
        boolean sent = activity.ShareImage(new byte[2048], new byte[]{1, 2, 3}, 1);
        SendMessageToWX.Req image = new SendMessageToWX.Req(WeChatApp.nextRequest());
        print("ShareImage returned " + sent + " -> WeChat got an image of " + ((WXImageObject) image.message.mediaObject).imageData.length
                + " bytes, a thumbnail of " + image.message.thumbData.length + " bytes, scene " + image.scene);
        activity.openPage();
        // openPage makes a provider query rather than an activity start, so it is read from the
        // last recorded query. The entries are the uri, the app id and the mini program id, with
        // the type at index 4.
        List<String> query = Arrays.asList(WeChatApp.providerQueries.get(WeChatApp.providerQueries.size() - 1));
        print("openPage -> WeChat's provider got " + query.get(0) + " for app " + query.get(1)
                + ", mini program " + query.get(2) + ", type " + query.get(4));
        // These server fields are passed straight through; the print shows them arriving
        // unchanged, along with the package and extData that the app fills in.
        activity.OpenWechatPay("wxpayappid", "1900000109", "wx201410272009395522657a690389285100", "5K8264ILTKCH16CQ2502SI8ZNMTM67VS",
                "1412000000", "C380BEC2BFD727A4B6845133519F3AD6");
        PayReq pay = new PayReq();
        // fromBundle rebuilds the pay request from the extras WeChat received.
        pay.fromBundle(WeChatApp.nextRequest());
        print("OpenWechatPay -> WeChat got appId " + pay.appId + ", partnerId " + pay.partnerId + ", prepayId " + pay.prepayId
                + ", nonceStr " + pay.nonceStr + ", timeStamp " + pay.timeStamp + ", sign " + pay.sign
                + ", package " + pay.packageValue + ", extData " + pay.extData);

        SendAuth.Resp granted = new SendAuth.Resp();
        granted.errCode = BaseResp.ErrCode.ERR_OK;
        granted.code = "0815abcdCODE";
        print("WeChat answers the login, granted with code " + granted.code + "; entry activity finishing: "
                + WeChatApp.answer(APP, granted).isFinishing());
        SendAuth.Resp denied = new SendAuth.Resp();
        denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        // A denied login shows a toast, which is read back through ShadowToast.
        print("WeChat answers the login, denied; entry activity finishing: " + WeChatApp.answer(APP, denied).isFinishing()
                + "; toast: " + ShadowToast.getTextOfLatestToast());
    }

    private void permissionsAndHelpers() throws Exception {
        print("cutout mode before FullScreen: " + cutoutMode());
        activity.FullScreen(activity, "");
        print("FullScreen -> cutout mode " + cutoutMode() + " (short edges is 1)");
        // Sets the cutout mode back to 0 and reapplies the attributes, so showToast's effect is
        // seen starting from the default.
        activity.getWindow().getAttributes().layoutInDisplayCutoutMode = 0;
        activity.getWindow().setAttributes(activity.getWindow().getAttributes());
        print("cutout mode reset to " + cutoutMode());
        new MyJavaClass().showToast(activity, "");
        print("MyJavaClass.showToast -> cutout mode " + cutoutMode());

        // Nothing is granted yet, so it asks for READ_PHONE_STATE and RECORD_AUDIO with code 100.
        MyMainActivity.requestPermission(activity);
        print("requestPermission asked for " + lastRequest());
        grant(Manifest.permission.READ_PHONE_STATE);
        // With READ_PHONE_STATE granted, this call asks for RECORD_AUDIO alone.
        Test.requestPermission(activity);
        print("with READ_PHONE_STATE granted, Test.requestPermission asked for " + lastRequest());

        grant(Manifest.permission.RECORD_AUDIO);
        // RECORD_AUDIO is already granted, so the result goes to Unity at once and no dialog
        // opens.
        activity.RequestPermissionByName(activity, Manifest.permission.RECORD_AUDIO, true, "unused");
        print("RequestPermissionByName(RECORD_AUDIO), granted: reported at once");
        activity.RequestPermissionByName(activity, Manifest.permission.CAMERA, true, "Scanning a code needs the camera");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        print("RequestPermissionByName(CAMERA) with rationale -> dialog: " + shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs any work the click posted to the main looper before the request is read.
        shadowOf(Looper.getMainLooper()).idle();
        print("allow -> asked for " + lastRequest());
        // Asks for CAMERA a second time while it is still not granted, then presses the neutral
        // button so that -1 reaches Unity.
        activity.RequestPermissionByName(activity, Manifest.permission.CAMERA, true, "Scanning a code needs the camera");
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        print("cancel -> reported denied");
        // Without a rationale the request goes out at once, with code 110.
        activity.RequestPermissionByName(activity, Manifest.permission.ACCESS_FINE_LOCATION, false, "");
        print("RequestPermissionByName(ACCESS_FINE_LOCATION) without rationale -> asked for " + lastRequest());
        // Delivers Android's answer by hand; the first entry, 0 for granted, is what gets sent to
        // Unity.
        activity.onRequestPermissionsResult(110, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        print("Android answers ACCESS_FINE_LOCATION granted");
        print("CheckPermission(CAMERA) before granting: " + activity.CheckPermission(activity, Manifest.permission.CAMERA));
        grant(Manifest.permission.CAMERA);
        print("CheckPermission(CAMERA) after granting: " + activity.CheckPermission(activity, Manifest.permission.CAMERA));
        // On the default SDK this prints an empty IMEI; MyMainActivityTest covers the API 28 path.
        print("GetDeviceIMEI on API " + android.os.Build.VERSION.SDK_INT + ": '" + MyMainActivity.GetDeviceIMEI() + "'");
        print("test() returned " + activity.test());
        // The pairs give 5, -3 and, through int overflow, -2147483648 for 2147483647 + 1.
        for (int[] pair : new int[][]{{2, 3}, {-7, 4}, {Integer.MAX_VALUE, 1}}) {
            print("Test.Add(" + pair[0] + ", " + pair[1] + ") = " + Test.Add(pair[0], pair[1]));
        }
    }

    private int cutoutMode() {
        return activity.getWindow().getAttributes().layoutInDisplayCutoutMode;
    }

    private String lastRequest() {
        // Throws if no request has been recorded yet, so it is called only after a call that
        // should have made one.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        return Arrays.toString(request.requestedPermissions) + " with code " + request.requestCode;
    }

    /** Prints a line, then what Unity was sent since the last line. */
    private void print(String line) {
        System.out.println(line);
        // unityMessages rebuilds the whole list on every call, so unitySeen skips what has already
        // been printed.
        List<String> unity = Host.unityMessages();
        for (; unitySeen < unity.size(); unitySeen++) {
            System.out.println("    Unity got " + unity.get(unitySeen));
        }
    }
}
