/*
 * Builds and sends a WeChat pay request from a server-issued prepay id. pay fills the fixed ids, a
 * fresh nonce from createNonceStr and a seconds timestamp into the PayReq. It signs those six
 * fields with createSign, then hands the request to sendRequest, which registers the app id and
 * sends it. isPayAvailable is a separate check that pay does not call; it shows a toast when
 * WeChat is missing or reports no pay support.
 */
package com.qualezo.pay;

import android.content.Context;
import android.widget.Toast;

import java.security.SecureRandom;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PayUtil {

    private static final SecureRandom NONCE_RANDOM = new SecureRandom();

	public static String createNonceStr() {
        // The 32 bytes from one shared SecureRandom are passed to DigestUtil.digest, so the nonce
        // has whatever format that digest returns.
        byte[] bytes = new byte[32];
        NONCE_RANDOM.nextBytes(bytes);
        return DigestUtil.digest(bytes);
    }

    public static String createSign(List<NameValuePair> list) {
        StringBuilder stringbuilder = new StringBuilder();
        // Appends name=value& for each pair in list order, then the key; the signature changes
        // with that order, and pay supplies the names in ascending order.
        for (int j = 0; j < list.size(); j++) {
            stringbuilder.append(((NameValuePair) list.get(j)).getName());
            stringbuilder.append('=');
            stringbuilder.append(((NameValuePair) list.get(j)).getValue());
            stringbuilder.append('&');
        }
        return DigestUtil.digest(stringbuilder.append("key=").append("YOUR_API_KEY").toString().getBytes());
    }
    
    public static void sendRequest(IWXAPI api, PayReq req)
	{
		// A null api sends nothing and reports nothing back to the caller.
		if (api!=null)
		{
			api.registerApp("YOUR_WECHAT_APP_ID");
			api.sendReq(req);
		}
	}

    public static void pay(IWXAPI api, PayReq req, Map<String, String> json)
    {
        req.appId = "YOUR_WECHAT_APP_ID";
        req.partnerId = "YOUR_PARTNER_ID";
    	req.prepayId = json.get("prepay_id"); 
    	req.packageValue = "Sign=WXPay";
    	req.nonceStr = createNonceStr();
    	req.timeStamp = String.valueOf(currentTimeSeconds());
    	
    	// The names are added in ascending order, and each value is read back from req, so the
    	// sign covers exactly the fields that are sent.
    	List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", req.appId));
		signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
		signParams.add(new BasicNameValuePair("package", req.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
		
    	req.sign = createSign(signParams);
    	
        sendRequest(api, req);
    }
    
    public static boolean isPayAvailable(Context context, IWXAPI api) {
        // Returns true only when WeChat is installed, isWXAppSupportAPI passes and the supported
        // API level reaches this constant; a level below it returns false without a toast.
        boolean flag = api.getWXAppSupportAPI() >= 0x22000001;
        if (!api.isWXAppInstalled())
        {
            Toast.makeText(context, "没有安装微信", Toast.LENGTH_SHORT).show();
        } else
        if (!api.isWXAppSupportAPI())
        {
            Toast.makeText(context, "您使用的微信版本不支持微信支付！", Toast.LENGTH_SHORT).show();
        } else
        {
            return flag ? true : false;
        }
        return false;
    }

    public static long currentTimeSeconds()
    {
        return System.currentTimeMillis() / 1000L;
    }
}
