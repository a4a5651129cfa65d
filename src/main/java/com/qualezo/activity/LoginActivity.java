/*
 * Signs a user in by phone and password, or through QQ, Wechat or SinaWeibo authorization, then
 * logs the same user in to the chat client and opens the screen named by the source extra. Both
 * paths post to the app server. On a "success" result they share one tail: the raw reply is
 * stored, parsed into userInfo with Gson, and copied into preferences by saveUserInfo; then
 * loginChat runs the chat login off the UI thread and hands back to onLoginSuccess on it. Platform
 * login first needs the phone state permission, because the granted callback reads the device id
 * that the server request sends. The loadingDialog field is shared by the callbacks of every path.
 */
package com.qualezo.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.lzy.okhttputils.request.GetRequest;
import com.lzy.okhttputils.request.PostRequest;
import com.marlonmafra.android.widget.EditTextPassword;
import com.qualezo.R;
import com.qualezo.application.MyApplication;
import com.qualezo.bean.UserInfo;
import com.qualezo.constant.PrefKeys;
import com.qualezo.executor.ExecutorHolder;
import com.qualezo.localdb.PersonMessageStore;
import com.qualezo.share.ShareCallback;
import com.qualezo.share.ShareLoginHelper;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.DialogUtil;
import com.qualezo.util.InputValidator;
import com.qualezo.util.PasswordEncoder;
import com.qualezo.util.UserPreferences;
import com.qualezo.wxapi.WXPayEntryActivity;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for all seven tappable views, so onClick dispatches by view id.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener{
    private EditText phoneNumberInput;
    private EditTextPassword passwordInput;
    private Button loginButton;
    private TextView registerView;
    private TextView forgetPasswordView;
    private Dialog loadingDialog;
    /**
     * Holds this activity so anonymous callbacks can pass it as a Context without writing
     * LoginActivity.this.
     */
    private LoginActivity activity = this;
    private Gson gson;
    /**
     * Parsed reply of the last successful server login; saveUserInfo, loginChat and onLoginSuccess
     * all read it, so it must be set before any of them runs.
     */
    private UserInfo userInfo;
    private ImageView dismissView;
    private UserPreferences prefs;
    /**
     * Intent extra read once in initData; onLoginSuccess matches it against fixed keys to pick the
     * next screen.
     */
    private String source;
    private ProgressBar progressBar;
    /**
     * Platform chosen by the last click, kept here because the permission callback that continues
     * the login has no other way to receive it.
     */
    private String platformName;
    private PermissionListener permissionListener;
    private Platform platform;
    private ShareLoginHelper platformAuth;
    private ImageView weixinView;
    private ImageView qqView;
    private ImageView weiboView;
    /**
     * Id sent to the server as openId: the QQ unionid, the Wechat unionid or the SinaWeibo user
     * id.
     */
    private String unionId;
    /**
     * Filled only in the permission granted callback; stays null until then.
     */
    private String deviceId;
    /**
     * Server-side platform code: 0 for QQ, 1 for Wechat, 2 for SinaWeibo.
     */
    private int platformType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ((MyApplication) getApplication()).addActivity(this);
        // Views must be found before initData, which writes into the phone field, and before
        // bindListeners attaches this activity as their click listener.
        initViews();
        initData();
        bindListeners();
    }

    private void beginPlatformLogin(String platformName) {
        this.platformName = platformName;
        // The login continues in permissionListener's granted callback; on denial nothing further
        // happens except, when the denial is permanent, a settings dialog.
        Dexter.checkPermission(permissionListener, Manifest.permission.READ_PHONE_STATE);
    }

    private void qqLogin(final String accessToken, final String image,final String name,final int type) {
        // Sends the platform access token to the QQ endpoint with the unionid flag, so the reply
        // can carry the unionid the server login needs.
        GetRequest request = OkHttpUtils.get("https://graph.qq.com/oauth2.0/me")
                .params("access_token", accessToken).params("unionid", "1");
        request.execute(new StringCallback() {
                            @Override
                            public void onResponse(boolean isFromCache, String s, Request
                                    request, Response response) {
                                // Only the span from the first opening brace through the first
                                // closing brace is parsed, so text around the object is dropped;
                                // for example x({"a":1}); yields {"a":1}. This holds only while
                                // the object has no nested braces.
                                String jsonText = s.substring(s.indexOf("{"), s.indexOf("}")+1);
                                try {
                                    JSONObject jsonObject = new JSONObject(jsonText);
                                    unionId = jsonObject.getString("unionid");
                                    // Continues with the same token, image, name and type as the
                                    // second step of a QQ login.
                                    thirdPartyLogin(accessToken,image,unionId,name,type);
                                } catch (JSONException e) {
                                    // A reply without a unionid ends the attempt with the dialog
                                    // dismissed and no message.
                                    e.printStackTrace();
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                    }
                                }
                            }

                            @Override
                            public void onError(boolean isFromCache, Call call, Response response,
                                    Exception e) {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                            }
                        }
        );
    }
    //第三方登录
    private boolean thirdPartyLogin(String accessToken, String image, String unionid, String name, int type) {
        PostRequest postRequest = OkHttpUtils
                .post("https://www.service-host.example:8443/api/user/thirdPartyLogin.do")
                .params("openId", unionid)
                .params("type", String.valueOf(type))
                .params("name", name)
                .params("image", image)
                .params("accessToken", accessToken);
        // String concatenation turns a null device id into the text "null", so the parameter is
        // always sent.
        postRequest.params("equipmentId",deviceId+"");
        postRequest.execute(new StringCallback() {
            @Override
            public void onAfter(boolean isFromCache, String s, Call call, Response response, Exception e) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onResponse(boolean isFromCache,String body,
                    Request request,Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    String result = jsonObject.getString("result");
                    if("success".equals(result)){
                        // The whole reply is kept as text under allInfo before it is parsed.
                        prefs.putString("allInfo", body);
                        userInfo = gson.fromJson(body, UserInfo.class);
                        // Preferences, including the token handed to the chat utilities, are
                        // written before the chat login starts.
                        saveUserInfo();
                        // An empty source just finishes.
                        loginChat(false);
                    }else{
                        // A non-success result shows the server's detail text to the user.
                        loadingDialog.dismiss();
                        CaseFileUtils.showToast(activity, jsonObject.getString("detail"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response
                    , Exception e) {
                CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络连接");
            }
        });
        return false;
    }


    /**
     * Starts platform authorization through ShareLoginHelper; the callback set here picks the id
     * source for each platform and forwards to the server login.
     */
    private void loginWithPlatform(final String name) {
        // Remembers the chosen platform in preferences under platformName.
        prefs.putString("platformName", name);
        platformAuth.setPlatformName(name);
        platformAuth.setListener(new ShareCallback() {
            @Override
            public void onCancel() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onComplete(String platformName, HashMap<String, Object> result) {
                // Token, icon and name are read from the platform's local record after
                // authorization, not from the result map.
                platform = ShareSDK.getPlatform(platformName);
                if (platform != null) {
                    PlatformDb db = platform.getDb();
                    String accessToken = db.getToken();
                    String image = db.getUserIcon();
                    String name = db.getUserName();
                    // Only QQ needs an extra request to get its unionid; Wechat and SinaWeibo read
                    // their id straight from the record.
                    if ("QQ".equals(platformName)) {
                        platformType = 0;
                        qqLogin(accessToken,image,name,platformType);
                    } else if("Wechat".equals(platformName)){
                        platformType = 1;
                        unionId = db.get("unionid");
                        thirdPartyLogin(accessToken,image,unionId,name,platformType);
                    }else if("SinaWeibo".equals(platformName)){
                        platformType = 2;
                        unionId = db.getUserId();
                        thirdPartyLogin(accessToken,image,unionId,name,platformType);
                    }
                }
            }
        });
        // Authorization starts before the dialog appears; the first attempt builds the dialog
        // through DialogUtil, and later attempts show the kept one.
        platformAuth.login(activity);
        if (loadingDialog == null) {
            loadingDialog = DialogUtil.createLoginProgressDialog(activity);
        } else {
            loadingDialog.show();
        }
    }
    private void initViews() {
        dismissView = (ImageView) findViewById(R.id.login_dismiss);
        phoneNumberInput = (EditText) findViewById(R.id.phone_number);
        passwordInput = (EditTextPassword) findViewById(R.id.userpassword);
        loginButton = (Button) findViewById(R.id.button_login);
        registerView = (TextView) findViewById(R.id.user_register);
        forgetPasswordView = (TextView)findViewById(R.id.forget_password);
        weixinView = (ImageView)findViewById(R.id.login_weixin);
        qqView = (ImageView)findViewById(R.id.login_qq);
        weiboView = (ImageView)findViewById(R.id.login_weibo);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        CaseFileUtils.getAddIconPath(activity);
    }

    private void initData() {
        platformAuth = new ShareLoginHelper();
            gson = new Gson();
            prefs = UserPreferences.getInstance();
            // The key spelled accouont matches the one saveUserInfo writes.
            String lastAccount = prefs.getString("accouont");
            // Prefills the field only with an 11-character stored account and puts the cursor at
            // its end; a value of any other length leaves the field empty.
            if(lastAccount.length()==11){
                phoneNumberInput.setText(lastAccount);
                phoneNumberInput.setSelection(lastAccount.length());
            }
            // Null when the caller sets no source; onLoginSuccess treats null and empty alike
            // through TextUtils.isEmpty.
            source = getIntent().getStringExtra("source");
            permissionListener = new PermissionListener() {
                @Override
                public void onPermissionDenied(PermissionDeniedResponse response) {
                    // A denial that can still be asked again is dropped silently; a permanent one
                    // points the user to the app's permission settings.
                    if(response.isPermanentlyDenied()){
                        DialogUtil.showPermissionSettingsDialog(activity,"在设置-应用-健康助手-权限中开启手机状态权限，以正常使用健康助手功能");
                    }
                }

                @Override
                public void onPermissionGranted(PermissionGrantedResponse response) {
                    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                    // The device id is read here, so deviceId is set before loginWithPlatform
                    // sends it to the server.
                    deviceId = telephonyManager.getDeviceId();
                    // platformName is set before every permission check, since the check is
                    // started only from beginPlatformLogin.
                    if (!TextUtils.isEmpty(platformName)) {
                        loginWithPlatform(platformName);
                    }
                }
                @Override
                public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                    // The token lets the rationale dialog continue or cancel the pending
                    // permission request.
                    DialogUtil.showPermissionRationaleDialog(activity,"请您开启手机状态的权限，以正常使用健康助手功能",token);
                }
            };
    }

    private void bindListeners() {
        dismissView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registerView.setOnClickListener(this);
        forgetPasswordView.setOnClickListener(this);
        weixinView.setOnClickListener(this);
        qqView.setOnClickListener(this);
        weiboView.setOnClickListener(this);
    }

    private void loginWithPassword(){
        // Both fields are trimmed, so surrounding spaces never reach the server.
        final String phone = phoneNumberInput.getText().toString().trim();
        final String password = passwordInput.getText().toString().trim();
        //根据手机号和密码登录
        boolean isValid = InputValidator.validatePhoneAndPassword(this, phone, password);
        // Nothing is sent when validation fails.
        if (isValid) {
            PostRequest postRequest = OkHttpUtils
                    .post("https://www.service-host.example:8443/api/user/login.do")
                    .params("account", phone)
                    .params("password", PasswordEncoder.encode(password));
            postRequest.execute(new StringCallback() {
                @Override
                public void onBefore(BaseRequest request) {
                    // Each attempt makes a new dialog and stores it in the field that the later
                    // callbacks dismiss.
                    loadingDialog = DialogUtil.createLoginProgressDialog(activity);
                }

                @Override
                public void onResponse(boolean isFromCache,String body,
                        Request request,Response response) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        String result = jsonObject.getString("result");
                        if("success".equals(result)){
                            prefs.putString("allInfo", body);
                            userInfo = gson.fromJson(body, UserInfo.class);
                            saveUserInfo();
                            // Passing true means that, with no source, this path opens the home
                            // screen, unlike platform login.
                            loginChat(true);
                        }else{
                            loadingDialog.dismiss();
                            CaseFileUtils.showToast(activity, jsonObject.getString("detail"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // On a malformed reply the dialog closes and a generic failure toast is
                        // shown.
                        loadingDialog.dismiss();
                        CaseFileUtils.showToast(activity, "登录失败");
                    }
                }

                @Override
                public void onError(boolean isFromCache,Call call,Response response,Exception e) {
                    loadingDialog.dismiss();
                    CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络连接");
                }
            });
        }
    }
    /**
     * Logs in to the chat client with the chat account from userInfo; on success goes on through
     * onLoginSuccess. openHome says whether an empty source opens the home screen.
     */
    private void loginChat(final boolean openHome) {
        // Chat credentials come from the server reply, so userInfo must already be set.
        final String hxAccount = userInfo.getDetail().getUser().getHxAccount();
        final String hxPassword = userInfo.getDetail().getUser().getHxPassword();
        // The chat login runs on the shared executor, off the UI thread; its callbacks return
        // through runOnUiThread before touching the dialog or starting screens.
        ExecutorHolder.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                EMClient.getInstance().login(hxAccount, hxPassword, new EMCallBack() {
                    @Override
                    public void onError(int code, final String message) {
                        runOnUiThread(new Runnable() {
                            public void run(){
                                // The chat client's already-logged-in error counts as success, so
                                // a repeated attempt in the same session still completes.
                                if("User is already login".equals(message)){
                                    onLoginSuccess(openHome);
                                }else{
                                    loadingDialog.dismiss();
                                    // Clears the isLogin flag that saveUserInfo set, because the
                                    // login is incomplete without chat.
                                    prefs.putBoolean("isLogin", false);
                                    Toast.makeText(activity, "登录失败"+ message, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                    @Override
                    public void onProgress(int progress, String status) {

                    }

                    @Override
                    public void onSuccess() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoginActivity.this.onLoginSuccess(openHome);
                            }
                        });
                    }
                });
            }
        });
    }
    /**
     * Final step after both the server and chat logins: it dismisses the dialog, registers the
     * push alias, shows a toast and routes.
     */
    private void onLoginSuccess(boolean openHome) {
        loadingDialog.dismiss();
        // The user id, as text, becomes the push alias for this device.
        JPushInterface.setAliasAndTags(getApplicationContext(), userInfo.getDetail().getUser().getId() + "",
                null);
        CaseFileUtils.showToast(activity, "登录成功");
        // Each known source opens its screen and finishes this one; for example "collect" opens
        // UserCollectActivity. A non-empty source that matches none of the keys opens nothing and
        // leaves this screen open.
        if(!TextUtils.isEmpty(source)){
            if("uplaodData".equals(source)){
                startActivity(new Intent(LoginActivity.this,UpLoadDataActivity.class));
                LoginActivity.this.finish();
            } else if("caseCommunicate".equals(source)){
                startActivity(new Intent(LoginActivity.this,SameCaseFileConmunicateActivity.class));
                LoginActivity.this.finish();
            } else if("casefile".equals(source)){
                startActivity(new Intent(LoginActivity.this, CaseFileActivity.class));
                LoginActivity.this.finish();
            } else if("onLineCure".equals(source)){
                startActivity(new Intent(LoginActivity.this,OnLineCureActivity.class));
                LoginActivity.this.finish();
            }  else if ("bodycheck".equals(source)) {
                startActivity(new Intent(LoginActivity.this,
                        BodyCheckActivity.class));
                LoginActivity.this.finish();
            } else if ("collect".equals(source)) {
                startActivity(new Intent(LoginActivity.this,
                       UserCollectActivity.class));
                LoginActivity.this.finish();
            } else if ("message".equals(source)) {
                startActivity(new Intent(LoginActivity.this,
                        MessageActivity.class));
                LoginActivity.this.finish();
            } else if ("goldcoin".equals(source)) {
                startActivity(new Intent(LoginActivity.this,
                        GoldCoinActivity.class));
                LoginActivity.this.finish();
            } else if ("medicinecoin".equals(source)) {
                startActivity(new Intent(LoginActivity.this,
                        MedicineCoinActivity.class));
                LoginActivity.this.finish();
            } else if ("invitefriend".equals(source)) {
                startActivity(new Intent(LoginActivity.this,
                        InviteFriendActivity.class));
                LoginActivity.this.finish();
            } else if ("prescription".equals(source)) {
                startActivity(new Intent(LoginActivity.this,
                        PrescriptionActivity.class));
                LoginActivity.this.finish();
            } else if ("avator".equals(source)) {
                startActivity(new Intent(LoginActivity.this,
                        HomeActivity.class));
                LoginActivity.this.finish();
            } else if("setting".equals(source)){
                startActivity(new Intent(LoginActivity.this,
                        SettingActivity.class));
                LoginActivity.this.finish();
            }  else if("buyCoin".equals(source)){
                startActivity(new Intent(LoginActivity.this,
                        WXPayEntryActivity.class));
                LoginActivity.this.finish();
            } else if("suggest_submit".equals(source)){
                startActivity(new Intent(LoginActivity.this,
                        SuggestFeedbackActivity.class));
                LoginActivity.this.finish();
            } else if("sign_doctor".equals(source)){
                startActivity(new Intent(LoginActivity.this,
                        SignDoctorActivity.class));
                LoginActivity.this.finish();
            }
        }else{
            // With an empty source, password login goes home first; platform login only finishes,
            // returning to the screen below.
            if (openHome) {
                startActivity(new Intent(LoginActivity.this,
                        HomeActivity.class));
            }
            finish();
        }
    }
    /**
     * Copies the logged-in user's fields into preferences, with numbers stored as strings.
     */
    private void saveUserInfo() {
        UserInfo.DetailBean.UserBean user = userInfo.getDetail().getUser();
        prefs.putBoolean("isLogin", true);
        prefs.putString("goldNum", "" + user.getGold());
        prefs.putString(PrefKeys.medicineCoinKey, "" + user.getCoin());
        prefs.putString(PrefKeys.incomeKey, "" + user.getIncome());
        // The token object is stored as Gson JSON, and the same string, read back, is given to
        // EaseUserUtils.
        prefs.putString("token", gson.toJson(userInfo.getDetail().getToken()));
        EaseUserUtils.setToken(prefs.getString("token"));
        prefs.putString("inviteCode", user.getInviteCode());
        prefs.putString("image", user.getImage());
        prefs.putString("name", user.getName());
        prefs.putString("sex", user.getSex());
        prefs.putString("birthday", String.valueOf(user.getBirthday()));
        prefs.putString("phone", user.getPhone());
        prefs.putString("accouont", user.getAccount());
        // previously stored user id, read before it is overwritten
        String userId = prefs.getString(PrefKeys.userIdKey);
        prefs.putString(PrefKeys.userIdKey,""+user.getId());

        // Stored messages are cleared only when a different user logs in: a stored id "12" and a
        // new id 34 clears them, while no stored id or the same id keeps them.
        if(!TextUtils.isEmpty(userId) && !userId.equals(""+user.getId())){
            new PersonMessageStore(activity).clearMessages();
        }
    }

    @Override
    public void onBackPressed() {
        ((MyApplication)getApplication()).onTerminate();
    }

    @Override
    public void onClick(View v) {
        // Register and forgot-password replace this screen; the three platform icons share
        // beginPlatformLogin and pass their library's name constant.
        switch (v.getId()) {
            case R.id.login_dismiss:
                finish();
                break;
            case R.id.button_login:
                this.loginWithPassword();
                break;
            case R.id.user_register:
                startActivity(new Intent(this,RegisterActivity.class));
                finish();
                break;
            case R.id.forget_password:
                startActivity(new Intent(activity,EditPasswordActivity.class));
                finish();
                break;
            case R.id.login_weixin:
                beginPlatformLogin(Wechat.NAME);
                break;
            case R.id.login_weibo:
                beginPlatformLogin(SinaWeibo.NAME);
                break;
            case R.id.login_qq:
                beginPlatformLogin(QQ.NAME);
                break;
        }
    }
    public void onPause() {
        super.onPause();
        // Forwards the pause to the statistics agent; onResume below forwards the resume, so the
        // two calls pair up.
        com.stats.agent.StatisticsAgent.onPause(this);
    }

    public void onResume() {
        super.onResume();
        com.stats.agent.StatisticsAgent.onResume(this);
    }
}
