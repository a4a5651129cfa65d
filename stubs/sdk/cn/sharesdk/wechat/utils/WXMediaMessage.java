/*
 * Stand-in for ShareSDK's WeChat message (cn.sharesdk, not served by Maven Central).
 */
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
    public IMediaObject mediaObject;

    public interface IMediaObject {
    }
}
