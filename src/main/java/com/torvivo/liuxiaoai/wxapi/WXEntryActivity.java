/*
 * Receives WeChat SDK callbacks and passes login results to Unity. On creation it sends a fixed
 * message to the ReturnWechatAuth method of the Unity object AndroidManager. It then hands the
 * launching intent to the shared Constants.api, which calls back onReq or onResp on this activity.
 * onResp dispatches by response type, and successful authorization forwards the auth code to that
 * same Unity method.
 */
package com.torvivo.liuxiaoai.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.unity3d.player.UnityPlayer;
import com.torvivo.liuxiaoai.Wx.Constants;
import com.torvivo.liuxiaoai.Wx.MyMainActivity;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    /**
     * Name of the Unity GameObject that receives both UnitySendMessage calls in this class.
     */
    public static final String UNITY_GAMEOBJECT = "AndroidManager";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e("Unity","222onCreate");
        UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT,"ReturnWechatAuth","BCAK");
        Log.e("Unity","333onCreate");

        // Relies on Constants.api being created and registered before this activity starts; the
        // intent carries the result that WeChat returns.
        Constants.api.handleIntent(getIntent(),this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        int type = baseReq.getType();
    }

    @Override
    public void onResp(BaseResp baseResp) {

        int type = baseResp.getType();
        switch (type){
            case ConstantsAPI.COMMAND_SENDAUTH:
                onSendAuthResp(baseResp);
                break;
            case ConstantsAPI.COMMAND_LAUNCH_BY_WX:
                break;
            case ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM:
                // The cast holds because the type check chose this case; extMsg is only logged.
                WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) baseResp;
                String extraData =launchMiniProResp.extMsg;
                Log.e("Unity","extraData:"+extraData);
                break;
            default:
                break;
        }
        // Closes the activity after every response, whichever branch ran, including unhandled
        // types.
        finish();
    }
    public void onSendAuthResp(BaseResp baseResp){
        Log.e("Unity","333onCreate"+baseResp.errCode );
        // Only ERR_OK carries a usable code; on any other error code Unity gets no message and
        // only a short toast appears on MyMainActivity.Instance.
        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK){
            SendAuth.Resp sendAuthResp = (SendAuth.Resp) baseResp;
            Log.e("Unity","33333onCreate");
            UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT,"ReturnWechatAuth",sendAuthResp.code);
        }else {
            Toast.makeText(MyMainActivity.Instance, "授权失败", Toast.LENGTH_SHORT).show();
        }
    }
}
