/*
 * Holds the WeChat app ID and the shared API handle.
 */
package com.torvivo.liuxiaoai.Wx;

import com.tencent.mm.opensdk.openapi.IWXAPI;

public class Constants {
    //这里填写你自己在开放平台申请的AppID
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    public static IWXAPI api ;
}
