/*
 * Stand-in for the WeChat SDK's PayResp (com.tencent.mm.sdk, not served by Maven Central).
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

    /** 5 is the pay command, the type the pay screen checks. */
    @Override
    public int getType() {
        return 5;
    }
}
