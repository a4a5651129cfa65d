/*
 * Stand-in for ShareSDK's WechatHandlerActivity (cn.sharesdk, not served by Maven Central): the screen
 * WeChat opens to hand a message back to the app. No WeChat app runs here, so nothing ever opens it with a
 * message; its subclass's hooks stay as the app wrote them.
 */
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

public abstract class WechatHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
