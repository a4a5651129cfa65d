/*
 * Runs a third-party login through ShareSDK and reports the result on the main thread. Callers set
 * the platform name and the listener, then call login, which looks up the platform, attaches an
 * action listener and requests the user's info. The listener turns user-info results into Messages
 * (1 cancel, 2 error, 3 complete) on a handler bound to the main looper. handleMessage runs there,
 * shows a toast for cancel and error, and forwards cancel and complete to the ShareCallback. An
 * error only shows a toast and prints, and the ShareCallback hears nothing of it.
 */
package com.qualezo.share;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.qualezo.util.CaseFileUtils;

import java.util.HashMap;

/**
 * 描述：第三方登录帮助类，使用sharesdk
 */
public class ShareLoginHelper implements Handler.Callback {

    private String platformName;
    private ShareCallback listener;
    /**
     * Bound to the main looper with this class as its callback, so handleMessage runs on the UI
     * thread whichever thread the SDK reports from.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), this);
    private Context context;

    public void login(Context context) {
        // Stores the application context for the toasts that handleMessage shows later.
        this.context = context.getApplicationContext();
        // Nothing happens, and no callback fires, when platformName is unset or no platform matches it.
        if (platformName != null) {
            ShareSDK.initSDK(context);
            Platform plat = ShareSDK.getPlatform(platformName);
            if (plat != null) {
                plat.SSOSetting(false);
                // 设置平台操作回调，结果转到主线程处理
                plat.setPlatformActionListener(new PlatformActionListener() {
                    public void onCancel(Platform platform, int action) {
                        // 取消
                        if (action == Platform.ACTION_USER_INFOR) {
                            // Only user-info actions are forwarded; what 1 marks a cancel and
                            // carries the Platform in obj.
                            Message msg = new Message();
                            msg.what = 1;
                            msg.arg2 = action;
                            msg.obj = platform;
                            handler.sendMessage(msg);
                        }
                    }

                    public void onComplete(Platform platform, int action,
                                           HashMap<String, Object> res) {
                        if (action == Platform.ACTION_USER_INFOR) {
                            Message msg = new Message();
                            msg.what = 3;
                            msg.arg2 = action;
                            // obj carries [platform name, result map], the layout that
                            // handleMessage unpacks for case 3.
                            Object[] objs = new Object[2];
                            objs[0] = platform.getName();
                            objs[1] = res;
                            msg.obj = objs;
                            handler.sendMessage(msg);
                        }
                    }

                    public void onError(Platform platform, int action,
                                        Throwable t) {
                        if (action == Platform.ACTION_USER_INFOR) {
                            Message msg = new Message();
                            msg.what = 2;
                            msg.arg2 = action;
                            msg.obj = t;
                            handler.sendMessage(msg);
                        }
                        // The stack trace is printed for every action, not only for user-info
                        // ones.
                        t.printStackTrace();
                    }
                });
                // Starts the user-info request; its outcome arrives through the listener set
                // above.
                plat.showUser(null);
            }
        }
    }

    public void setListener(ShareCallback listener) {
        this.listener = listener;
    }

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                CaseFileUtils.showToast(context, "授权登录已取消");
                if(listener != null){
                    listener.onCancel();
                }
                break;
            case 2:
                Throwable t = (Throwable) msg.obj;
                String err = "caught error: " + t.getMessage();
                Toast.makeText(context, err, Toast.LENGTH_SHORT).show();
                t.printStackTrace();
                break;
            case 3:
                // Unpacks the two-element array built in onComplete: index 0 is the name, index 1
                // is the result map.
                Object[] objs = (Object[]) msg.obj;
                String platform = (String) objs[0];
                HashMap<String, Object> res = (HashMap<String, Object>) objs[1];
                if (listener != null){
                    listener.onComplete(platform, res);
                }
                break;
        }
        // Returning false lets the Handler also run its own handleMessage, which a plain Handler
        // leaves empty.
        return false;
    }
}
