package com.qualezo.pay;

import android.content.Context;
import android.widget.Toast;

import java.security.SecureRandom;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PayUtil {

    private static final SecureRandom NONCE_RANDOM = new SecureRandom();

	/**
	 * The nonce is the digest of 32 fresh random bytes, so its format is whatever
	 * DigestUtil.digest returns.
	 */
	public static String createNonceStr() {
        byte[] bytes = new byte[32];
        NONCE_RANDOM.nextBytes(bytes);
        return DigestUtil.digest(bytes);
    }

    /**
     * Writes "name=value&" for each pair in list order, then the key. For example, [(a,1),(b,2)]
     * gives "a=1&b=2&key=...". Callers must pass names already sorted. Bytes use the platform
     * default charset.
     */
    public static String createSign(List<NameValuePair> list) {
        StringBuilder stringbuilder = new StringBuilder();
        for (int j = 0; j < list.size(); j++) {
            stringbuilder.append(((NameValuePair) list.get(j)).getName());
            stringbuilder.append('=');
            stringbuilder.append(((NameValuePair) list.get(j)).getValue());
            stringbuilder.append('&');
        }
        return DigestUtil.digest(stringbuilder.append("key=").append("YOUR_API_KEY").toString().getBytes());
    }
    
    /**
     * A null api drops the request without any notice.
     */
    public static void sendRequest(com.tencent.a.b.g.a_2 api, com.tencent.a.b.f.a_2 req)
	{
		if (api!=null)
		{
			api.a("YOUR_WECHAT_APP_ID");
			api.a(req);
		}
	}

    public static void pay(com.tencent.a.b.g.a_2 api, com.tencent.a.b.f.a_2 req, Map<String, String> json)
    {
        req.c = "YOUR_WECHAT_APP_ID";
        req.d = "YOUR_PARTNER_ID";
    	req.e = json.get("prepay_id"); 
    	req.h = "Sign=WXPay";
    	req.f = createNonceStr();
    	req.g = String.valueOf(currentTimeSeconds());
    	
    	// Names are added in ascending order because createSign keeps list order, so insert new
    	// fields the same way. A missing prepay_id becomes the text "null" in the signed string.
    	List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", req.c));
		signParams.add(new BasicNameValuePair("noncestr", req.f));
		signParams.add(new BasicNameValuePair("package", req.h));
		signParams.add(new BasicNameValuePair("partnerid", req.d));
		signParams.add(new BasicNameValuePair("prepayid", req.e));
		signParams.add(new BasicNameValuePair("timestamp", req.g));
		
    	// Signed last, after every field it covers has been set.
    	req.i = createSign(signParams);
    	
        sendRequest(api, req);
    }
    
    public static boolean isPayAvailable(Context context, com.tencent.a.b.g.a_2 api) {
        // flag only matters once both checks below pass. Failing it returns false with no toast.
        boolean flag = api.c() >= 0x22000001;
        if (!api.a())
        {
            Toast.makeText(context, "没有安装微信", Toast.LENGTH_SHORT).show();
        } else
        if (!api.b())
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
        // Truncates to whole seconds: 1999 ms gives 1.
        return System.currentTimeMillis() / 1000L;
    }
}
