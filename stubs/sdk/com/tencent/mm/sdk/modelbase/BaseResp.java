/*
 * Stand-in for the WeChat SDK's BaseResp (com.tencent.mm.sdk, not served by Maven Central).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public static final int ERR_OK = 0;
    public static final int ERR_COMM = -1;
    public static final int ERR_USER_CANCEL = -2;

    public int errCode;

    public abstract int getType();
}
