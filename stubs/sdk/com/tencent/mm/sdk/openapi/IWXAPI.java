/*
 * Stand-in for the WeChat SDK's IWXAPI (com.tencent.mm.sdk, not served by Maven Central). WeChat pay is
 * billing and can't be had on this machine: this stand-in reports WeChat as installed and answers every
 * payment request as cancelled by the user, never as paid.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    int getWXAppSupportAPI();

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
