/*
 * Connects a Unity activity to the WeChat SDK and to Android runtime permissions. InitWeiXin must
 * run first: it fills the static Constants.api that login, the install check, sharing,
 * mini-program launch and payment all call, and each of these throws NullPointerException while
 * the handle is null. Permission requests end in SendPermissionResult, which sends Unity a
 * "permission_code" string. That happens at once when the permission is already granted, from the
 * rationale dialog's cancel button, or from onRequestPermissionsResult. The class also sets the
 * window cutout mode and reads the device IMEI through the current Unity activity.
 */
package com.torvivo.liuxiaoai.Wx;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

public class MyMainActivity extends UnityPlayerActivity {

    /**
     * Set in onCreate to the most recently created instance, so static callers can reach the
     * activity; it is null before that.
     */
    public static MyMainActivity Instance;
    public static final String UNITY_GAMEOBJECT = "AndroidManager";

    /**
     * Creates the API handle for Constants.APP_ID and registers the app ID with it; calling this
     * again replaces the shared handle.
     */
    public void InitWeiXin() {
        Log.e("Unity", "InitWeiXin" + Constants.APP_ID);
        Constants.api = WXAPIFactory.createWXAPI(this, Constants.APP_ID, false);
        Constants.api.registerApp(Constants.APP_ID);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Instance = this;
        Log.e("Unity", "onCreate" + Constants.APP_ID);
    }
    /**
     * Fires the authorization request and returns at once; no reply comes back through this
     * method.
     */
    public void openWechatLogin() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk";
        Constants.api.sendReq(req);
    }

    public boolean isWeixinInstalled() {
        return Constants.api.isWXAppInstalled();
    }

    /**
     * The text serves as both the message body and its description, and sceneFlag goes straight
     * into req.scene. True is returned whatever sendReq reports.
     */
    public boolean ShareText(String content, int sceneFlag) {
        WXTextObject textObj = new WXTextObject();
        textObj.text = content;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = content;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text");
        req.message = msg;
        req.scene = sceneFlag;
        Constants.api.sendReq(req);
        return true;
    }

    /**
     * Sends image as the full image bytes and thumb as the preview bytes, with the same scene
     * handling and unconditional true as ShareText.
     */
    public boolean ShareImage(byte[] image, byte[] thumb, int sceneFlag) {
        WXImageObject imgObj = new WXImageObject(image);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        msg.thumbData = thumb;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = sceneFlag;
        Constants.api.sendReq(req);
        return true;
    }

    /**
     * Appends the current millisecond clock to type, so at 12345 ms "img" gives "img12345" and a
     * null type gives just "12345". Two calls with the same type in the same millisecond yield
     * equal tags.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    /**
     * Opens the release build of the mini program whose user name is set below; the log lines only
     * mark progress.
     */
    public void openPage() {

        Log.e("Unity","hr1");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        Log.e("Unity","hr2");
        req.userName = "YOUR_MINI_PROGRAM_ID";  // 小程序原始ID
        Log.e("Unity", "YOUR_MINI_PROGRAM_ID");
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 正式版:0，测试版:1，体验版:2
        Log.e("Unity","hr33");
        Constants.api.sendReq(req);
        Log.e("Unity","hr44");
    }
    /**
     * Copies the caller's fields into a PayReq unchanged, except that the package value and
     * extData are fixed strings. Nothing here checks them before sendReq.
     */
    public void OpenWechatPay(String appid, String partnerid, String prepayid, String noncestr, String timestamp, String sign) {
        Log.e("Unity", "appID:" + Constants.APP_ID);
        Log.e("Unity", "partnerId:" + partnerid);
        Log.e("Unity", "prepayId:" + prepayid);
        Log.e("Unity", "nonceStr:" + noncestr);
        Log.e("Unity", "timeStamp:" + timestamp);
        Log.e("Unity", "sign:" + sign);
        Log.e("Unity", "PACKAGE:" + sign);
        PayReq request = new PayReq();
        request.appId = appid;
        request.partnerId = partnerid;
        request.prepayId = prepayid;
        request.packageValue = "com.torvivo.liuxiaoai";
        request.nonceStr = noncestr;
        request.timeStamp = timestamp;
        request.sign = sign;
        request.extData = "app data"; // optional
        Constants.api.sendReq(request);
    }

    /**
     * Lets the given activity's window extend into the short-edge display cutout on API 28 and up.
     * The Context must be an Activity, or the cast throws ClassCastException.
     */
    public void FullScreen(Context activity, String aa) {


        Log.e("Unity", "START__SETIING1" );
        //获取Window对象
        Window window = ( (Activity)activity).getWindow();
        //获取Window的布局参数对象
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //允许窗口扩展到刘海区域
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        //应用修改后的布局参数
        window.setAttributes(layoutParams);

        Log.e("Unity", "End__SETIING");

    }
    /**
     * 请求权限
     */
    public static void requestPermission(Activity activity) {
        // Collects only those of READ_PHONE_STATE and RECORD_AUDIO that are not yet granted, so no
        // request is sent when both are granted.
        List<String> permissions = new ArrayList<>();
        // 判断是否有读取手机状态权限
        if (PermissionChecker.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        // 判断是否有录音权限
        if (PermissionChecker.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.RECORD_AUDIO);
        }
        // The single request uses code 100, and its results arrive in onRequestPermissionsResult.
        if(permissions.size() > 0)
            ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]), 100);
    }
    /**
     * Results of the code-110 request go to activity's own onRequestPermissionsResult; they reach
     * SendPermissionResult only when activity is this class.
     */
    public void RequestPermissionByName(final Activity activity, final String permissionName, boolean isshowRationale, String showMessage) {
        Log.e("Unity", "Enter:hr1");
        // Already granted: reports GRANTED at once. Otherwise, with isshowRationale, a dialog comes
        // first (allowing requests with code 110, cancelling reports DENIED); without it the request
        // with code 110 goes out at once.
        if (PermissionChecker.checkSelfPermission(activity, permissionName) != PackageManager.PERMISSION_GRANTED) {

            if(isshowRationale==true){
                //是否应该显示权限请求
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                dialog.setMessage(showMessage);
                dialog.setPositiveButton("允许权限", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The system request is made only after the user accepts, and the answer
                        // then comes back through onRequestPermissionsResult rather than here.
                        ActivityCompat.requestPermissions(activity, new String[]{permissionName}, 110);
                    }
                });
                dialog.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling reports the denied code without asking the system.
                        SendPermissionResult(permissionName, PackageManager.PERMISSION_DENIED);
                    }
                });
                AlertDialog mDialog = dialog.create();
                mDialog.show();
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{permissionName}, 110);
            }
        } else {
            SendPermissionResult(permissionName, PackageManager.PERMISSION_GRANTED);
        }
    }
    // 返回权限申请结果（true表示授权，false表示未授权）
    public boolean CheckPermission(Activity activity, String permission) {
        return PermissionChecker.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }
    // 给unity发送授权结果消息
    public void SendPermissionResult(String permission, int result) {



        // Builds "<permission>_<code>", where the code is PackageManager's 0 for granted or -1 for
        // denied; for example, a refused RECORD_AUDIO gives "android.permission.RECORD_AUDIO_-1".
        String msg = permission+"_"+result;
        Log.e("Unity", "Enter:hr5"+msg);
        // Calls ReturnPermission on the Unity object named _LccData with that string.
        UnityPlayer.UnitySendMessage("_LccData", "ReturnPermission", msg);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 请求被中断时数组为空
        if (permissions.length > 0 && grantResults.length > 0) {
            // Forwards only index 0, whatever the request code, so for requestPermission's
            // two-permission request only the first result reaches Unity.
            SendPermissionResult(permissions[0], grantResults[0]);
        }
    }


    /**
     * 获取设备IMEI
     */
    public static String GetDeviceIMEI() {
        //屏蔽在10以上获取imei
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            return "";
        }


        // Stays empty when READ_PHONE_STATE is denied on API 23 and up, or when no telephony
        // service is returned.
        String strDeviceIMEI = "";
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M &&
                UnityPlayer.currentActivity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
            // 如果未获取到权限则返回空
        } else {
            Log.i("UnityJava", "***Call GetDeviceIMEI Begin****");
            // Uses the static UnityPlayer.currentActivity, so this static method needs a running
            // Unity activity.
            TelephonyManager tm = (TelephonyManager)UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null){
                // API 26 and up read getImei, and older releases use getDeviceId.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    strDeviceIMEI = tm.getImei();
                } else {
                    strDeviceIMEI = tm.getDeviceId();
                }

            }
            Log.i("UnityJava", String.format("***Call GetDeviceIMEI End****%s", strDeviceIMEI));
        }
        return strDeviceIMEI;
    }
    /**
     * Logs and returns fixed strings, reading no state.
     */
    public String test(){

        Log.v("测试", "成功");
        return "测试成功";
    }
    public void onSendPayResp(BaseResp resp) {

    }
}
