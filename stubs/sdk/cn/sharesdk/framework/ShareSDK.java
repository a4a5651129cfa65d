/*
 * Stand-in for ShareSDK's entry point (cn.sharesdk, not served by Maven Central): hands out one Platform per
 * platform name.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

/**
 * Builds one Platform per known name on first request and keeps it in a static map; unknown names,
 * or any call before initSDK, return null.
 */
public class ShareSDK {
    private static Context appContext;
    private static HashMap<String, Platform> platforms = new HashMap<>();

    public static void initSDK(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null && appContext != null) {
            if (Wechat.NAME.equals(name)) {
                platform = new Wechat(appContext);
            } else if (WechatMoments.NAME.equals(name)) {
                platform = new WechatMoments(appContext);
            } else if (SinaWeibo.NAME.equals(name)) {
                platform = new SinaWeibo(appContext);
            } else if (QQ.NAME.equals(name)) {
                platform = new QQ(appContext);
            }
            if (platform != null) {
                platforms.put(name, platform);
            }
        }
        return platform;
    }
}
