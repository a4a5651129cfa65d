/*
 * Stand-in for the Alipay SDK's PayTask. Alipay is billing and can't be had on this machine: every payment
 * ends as cancelled by the user (resultStatus 6001), never as paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
