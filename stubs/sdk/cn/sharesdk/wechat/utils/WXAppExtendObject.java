/*
 * Stand-in for ShareSDK's WeChat app-extend object (cn.sharesdk, not served by Maven Central).
 */
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;
}
