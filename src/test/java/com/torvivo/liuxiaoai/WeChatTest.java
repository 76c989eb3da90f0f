/*
 * Tests MyMainActivity's WeChat paths under Robolectric. Outgoing calls are read back from what
 * the app sent: the broadcasts, the activity starts aimed at WeChat's package (through
 * WeChatApp.nextRequest) and the provider queries. Incoming answers are played through
 * WeChatApp.answer into the app's entry activity, and the results are checked in the Unity
 * messages, toasts and logs. Each test starts the launcher and calls InitWeiXin first, and only
 * the tests that need WeChat to be present install it.
 */
package com.torvivo.liuxiaoai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.torvivo.liuxiaoai.Wx.Constants;
import com.torvivo.liuxiaoai.Wx.MyMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.WeChatApp;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
    /**
     * The app's package: the target of WeChatApp.answer and the packageValue expected in pay
     * requests.
     */
    private static final String APP = "com.torvivo.liuxiaoai";
    private MyMainActivity activity;

    @Before
    public void startAndInitWeiXin() throws Exception {
        activity = (MyMainActivity) Host.startLauncher();
        // Runs before every test, so each test starts with the app already registered with WeChat.
        activity.InitWeiXin();
    }

    @Test
    public void initWeiXinRegistersTheAppIdWithWeChat() {
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // InitWeiXin's registration is the last broadcast sent before the test body runs.
        Intent register = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER", register.getAction());
        // The extra carries the app id from Constants inside a weixin register URI.
        assertEquals("weixin://registerapp?appid=" + Constants.APP_ID, register.getStringExtra("_mmessage_content"));
    }

    @Test
    public void isWeixinInstalledFollowsWeChatsPresence() throws Exception {
        // Before WeChatApp.install there is no com.tencent.mm package, so the check returns false.
        assertFalse(activity.isWeixinInstalled());
        WeChatApp.install();
        assertTrue(activity.isWeixinInstalled());
    }

    @Test
    public void loginSendsTheAuthRequest() {
        activity.openWechatLogin();
        // nextRequest returns the extras of the next activity start aimed at WeChat's package, and
        // SendAuth.Req is rebuilt from them.
        SendAuth.Req req = new SendAuth.Req(WeChatApp.nextRequest());
        assertEquals("snsapi_userinfo", req.scope);
        assertEquals("wechat_sdk", req.state);
    }

    @Test
    public void shareTextSendsTheTextToTheScene() {
        assertTrue(activity.ShareText("hello", 1));
        SendMessageToWX.Req req = new SendMessageToWX.Req(WeChatApp.nextRequest());
        assertEquals(1, req.scene);
        assertEquals("hello", ((WXTextObject) req.message.mediaObject).text);
        assertEquals("hello", req.message.description);
        // Only the prefix of the transaction id is checked: text for text shares.
        assertTrue(req.transaction.startsWith("text"));
    }

    @Test
    public void shareImageSendsTheImageAndThumbnailToTheScene() {
        byte[] image = {1, 2, 3, 4, 5};
        byte[] thumb = {9, 8};
        assertTrue(activity.ShareImage(image, thumb, 0));
        SendMessageToWX.Req req = new SendMessageToWX.Req(WeChatApp.nextRequest());
        assertEquals(0, req.scene);
        assertArrayEquals(image, ((WXImageObject) req.message.mediaObject).imageData);
        assertArrayEquals(thumb, req.message.thumbData);
        // The transaction id prefix for image shares is img.
        assertTrue(req.transaction.startsWith("img"));
    }

    @Test
    public void openPageAsksWeChatForTheReleaseMiniProgram() throws Exception {
        // Installing sets up WeChatApp.Provider, so openPage's query reaches it and is recorded.
        WeChatApp.install();
        activity.openPage();
        // Each recorded query holds the uri first and then the selection arguments.
        String[] query = WeChatApp.providerQueries.get(WeChatApp.providerQueries.size() - 1);
        assertEquals(Arrays.asList("content://com.tencent.mm.sdk.comm.provider/launchWXMiniprogram",
                Constants.APP_ID, "YOUR_MINI_PROGRAM_ID"), Arrays.asList(query).subList(0, 3));
        // query[4] is the fourth selection argument, which should hold the release type.
        assertEquals(String.valueOf(WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE), query[4]);
    }

    @Test
    public void paySendsTheServersFields() throws Exception {
        // Installing supplies the pay entry class name that WeChat's SDK asks for.
        WeChatApp.install();
        activity.OpenWechatPay("wxpayapp", "partner1", "prepay1", "nonce1", "1700000000", "sign1");
        PayReq req = new PayReq();
        req.fromBundle(WeChatApp.nextRequest());
        // The six server fields arrive unchanged, packageValue is the app's package, and extData
        // is the fixed text app data.
        assertEquals(Arrays.asList("wxpayapp", "partner1", "prepay1", "nonce1", "1700000000", "sign1", APP, "app data"),
                Arrays.asList(req.appId, req.partnerId, req.prepayId, req.nonceStr, req.timeStamp, req.sign,
                        req.packageValue, req.extData));
    }

    @Test
    public void grantedLoginSendsTheCodeToUnity() throws Exception {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "code42";
        // Sends the response through the SDK channel, then builds the entry activity from the
        // intent that was started.
        Activity entry = WeChatApp.answer(APP, resp);
        // A BCAK message comes first on both granted and denied answers, and the code follows only
        // when the login was granted.
        assertEquals(Arrays.asList("AndroidManager.ReturnWechatAuth(BCAK)", "AndroidManager.ReturnWechatAuth(code42)"),
                Host.unityMessages());
        // The entry activity finishes itself after handling the answer.
        assertTrue(entry.isFinishing());
    }

    @Test
    public void deniedLoginShowsTheToastAndSendsNoCode() throws Exception {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        resp.code = "unused";
        Activity entry = WeChatApp.answer(APP, resp);
        // A denied login shows this exact toast text.
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("AndroidManager.ReturnWechatAuth(BCAK)"), Host.unityMessages());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void miniProgramAnswerLogsItsExtMsg() throws Exception {
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.extMsg = "from mini program";
        Activity entry = WeChatApp.answer(APP, resp);
        // Log lines tagged Unity are collected by ShadowLog; the extMsg is expected with the
        // prefix extraData:.
        assertTrue(ShadowLog.getLogsForTag("Unity").stream().anyMatch(item -> item.msg.equals("extraData:from mini program")));
        assertTrue(entry.isFinishing());
    }
}
