/*
 * Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk, not served by Maven Central). The api it
 * makes answers every payment as cancelled: billing can't be had here, so nothing is ever paid.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new UnpaidApi();
    }

    private static class UnpaidApi implements IWXAPI {
        private IWXAPIEventHandler handler;

        public boolean registerApp(String appId) {
            return true;
        }

        /**
         * A payment request comes back to the last handler given to handleIntent as cancelled
         * (errCode -2), on the main thread, as WeChat would return to the pay screen.
         */
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof PayReq) || handler == null) {
                return false;
            }
            final IWXAPIEventHandler target = handler;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    PayResp resp = new PayResp();
                    resp.errCode = PayResp.ERR_USER_CANCEL;
                    target.onResp(resp);
                }
            });
            return true;
        }

        public boolean isWXAppInstalled() {
            return true;
        }

        public boolean isWXAppSupportAPI() {
            return true;
        }

        public int getWXAppSupportAPI() {
            return 0x22000001;
        }

        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            this.handler = handler;
            return false;
        }
    }
}
