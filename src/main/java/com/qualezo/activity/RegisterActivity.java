/*
 * Registers an account with a phone number, SMS code, password and optional invite code, then logs
 * straight in. The send-code view posts the phone number and, on success, startCountdown blocks a
 * resend for about sixty seconds. The register button first asks for READ_PHONE_STATE through
 * Dexter. Only a granted permission reads the device ID and calls register, whose success calls
 * login with the encoded password. login stores the user in preferences and signs into EMClient on
 * an executor thread. It then sets the JPush alias and opens HomeActivity. register's onBefore
 * creates loadingDialog, which the whole login chain then dismisses.
 */
package com.qualezo.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.stats.agent.StatisticsAgent;
import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.marlonmafra.android.widget.EditTextPassword;
import com.qualezo.R;
import com.qualezo.application.MyApplication;
import com.qualezo.bean.UserInfo;
import com.qualezo.constant.PrefKeys;
import com.qualezo.executor.ExecutorHolder;
import com.qualezo.localdb.PersonMessageStore;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.DialogUtil;
import com.qualezo.util.InputValidator;
import com.qualezo.util.PasswordEncoder;
import com.qualezo.util.PhoneUtils;
import com.qualezo.util.UserPreferences;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Context for the nested anonymous callbacks, where this would mean the callback.
     */
    private RegisterActivity activity = this;
    /**
     * Seconds left before a new code can be requested. It resets to 60 when the countdown
     * finishes.
     */
    private int countdown = 60;
    /**
     * Created lazily by the first startCountdown and reused for later countdowns.
     */
    private Handler handler;
    private TextView titleView;
    private EditText phoneInput;
    private EditText codeInput;
    private EditTextPassword passwordInput;
    private EditText inviteCodeInput;
    private Button registerButton;
    private TextView sendCodeView;
    private ImageView finishBackButton;
    /**
     * Assigned in login's response handler before saveUserInfo runs, which reads it to serialise
     * the token.
     */
    private Gson gson;
    private UserInfo userInfo;
    private Dialog loadingDialog;
    private UserPreferences prefs;
    /**
     * Set only in the permission-granted callback, just before register sends it as equipmentId.
     */
    private String deviceId;
    private PermissionListener permissionListener;

    /**
     * Sends the password unchanged; the caller passes it already encoded. With no onBefore here,
     * every path dismisses the loadingDialog created earlier by register.
     */
    private void login(final String account, final String password) {
        OkHttpUtils.post("https://www.medcase.example:8443/api/user/login.do")
                .params("account", account)
                .params("password", password)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        handleResponse(isFromCache, s, request, response);
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        loadingDialog.dismiss();
                        CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                    }

                    private void handleResponse(boolean isFromCache, String s, Request request, Response response) {
                        gson = new Gson();
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if ("success".equals(jsonObject.getString("result"))) {
                                // Keeps the raw response body under "allInfo" before parsing it
                                // into UserInfo.
                                prefs.putString("allInfo", s);
                                userInfo = gson.fromJson(s, UserInfo.class);
                                // Writes the preferences, including isLogin = true, before the
                                // chat sign-in. A chat failure later sets isLogin back to false.
                                saveUserInfo();

                                final String hxAccount = userInfo.getDetail().getUser().getHxAccount();
                                final String hxPassword = userInfo.getDetail().getUser().getHxPassword();

                                // The EMClient sign-in runs on the shared executor. Its callbacks
                                // switch to the UI thread with runOnUiThread before touching the
                                // dialog, toasts or activities.
                                ExecutorHolder.getInstance().getExecutor().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        EMClient.getInstance().login(hxAccount, hxPassword, new EMCallBack() {//回调
                                            @Override
                                            public void onSuccess() {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        loadingDialog.dismiss();
                                                        // The JPush alias is the numeric user ID as a
                                                        // string, for example 42 becomes "42". No tags are
                                                        // passed.
                                                        JPushInterface.setAliasAndTags(getApplicationContext(), userInfo.getDetail().getUser()
                                                                .getId() + "", null);
                                                        Toast.makeText(activity, "登录成功", Toast.LENGTH_SHORT).show();
                                                        Intent intent = new Intent(activity, HomeActivity.class);
                                                        startActivity(intent);
                                                        finish();
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onProgress(int progress, String status) {
                                            }

                                            @Override
                                            public void onError(int code, final String message) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // An "already logged in" message from EMClient is
                                                        // handled exactly like a successful sign-in.
                                                        if ("User is already login".equals(message)) {
                                                            loadingDialog.dismiss();
                                                            JPushInterface.setAliasAndTags(getApplicationContext(), userInfo.getDetail().getUser()
                                                                    .getId() + "", null);
                                                            Toast.makeText(activity, "登录成功", Toast.LENGTH_SHORT).show();
                                                            Intent intent = new Intent(activity, HomeActivity.class);
                                                            startActivity(intent);
                                                            finish();
                                                        } else {
                                                            loadingDialog.dismiss();
                                                            prefs.putBoolean("isLogin", false);
                                                            Toast.makeText(activity, "登录失败" + message, Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                });
                                            }
                                        });
                                    }
                                });
                            } else {
                                loadingDialog.dismiss();
                                CaseFileUtils.showToast(activity, jsonObject.getString("detail"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            loadingDialog.dismiss();
                            CaseFileUtils.showToast(activity, "登录失败");
                        }
                    }
                });
    }

    /**
     * Trims all four inputs. Only account, password and code go through validateRegister. The
     * invite code is sent even when empty.
     */
    private void register() {
        final String account = phoneInput.getText().toString().trim();
        final String password = passwordInput.getText().toString().trim();
        final String code = codeInput.getText().toString().trim();
        final String inviteCode = inviteCodeInput.getText().toString().trim();
        if (InputValidator.validateRegister(this, account, password, code)) {
            OkHttpUtils.post("https://www.medcase.example:8443/api/user/register.do")
                    .params("account", account)
                    .params("password", PasswordEncoder.encode(password))
                    .params("invitedCode", inviteCode)
                    .params("codeInput", code)
                    .params("equipmentId", deviceId + "")
                    .execute(new StringCallback() {

                        @Override
                        public void onBefore(BaseRequest request) {
                            // Creates the progress dialog that register's callbacks and the
                            // following login chain dismiss.
                            loadingDialog = DialogUtil.createLoginProgressDialog(activity);
                        }

                        @Override
                        public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                            handleResponse(isFromCache, s, request, response);
                        }

                        @Override
                        public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                            loadingDialog.dismiss();
                            CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                        }

                        private void handleResponse(boolean isFromCache, String s, Request request, Response response) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                if ("success".equals(jsonObject.get("result").toString())) {
                                    // Logs in with the same encoded form that was just registered;
                                    // login forwards it without encoding again.
                                    login(account, PasswordEncoder.encode(password));
                                } else {
                                    loadingDialog.dismiss();

                                    CaseFileUtils.showToast(activity, jsonObject.getString("detail"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                loadingDialog.dismiss();
                                CaseFileUtils.showToast(activity, "注册失败");
                            }
                        }
                    });
        }
    }

    /**
     * Copies the logged-in user's fields into preferences. Numeric values such as gold, coin and
     * income are stored as strings. Depends on userInfo and gson having been set by login's
     * response handler.
     */
    private void saveUserInfo() {
        UserInfo.DetailBean.UserBean userBean = userInfo.getDetail().getUser();
        prefs.putBoolean("isLogin", true);
        prefs.putString("goldNum", userBean.getGold() + "");
        prefs.putString(PrefKeys.medicineCoinKey, userBean.getCoin() + "");
        prefs.putString(PrefKeys.incomeKey, userBean.getIncome() + "");
        // Stores the token in its Gson JSON form. PrescriptionActivity sends this stored string as
        // the "token" header unchanged.
        prefs.putString("token", gson.toJson(userInfo.getDetail().getToken()));
        prefs.putString("inviteCode", userBean.getInviteCode());
        prefs.putString("image", userBean.getImage());
        prefs.putString("name", userBean.getName());
        prefs.putString("sex", userBean.getSex());
        prefs.putString("birthday", String.valueOf(userBean.getBirthday()));
        prefs.putString("phone", userBean.getPhone());
        prefs.putString("accouont", userBean.getAccount());
        // Reads the previous user ID before it is overwritten. Stored person messages are cleared
        // only when a previous ID exists and differs from the new one. A first login or the same
        // user keeps them.
        String last = prefs.getString(PrefKeys.userIdKey);
        prefs.putString(PrefKeys.userIdKey, userBean.getId() + "");
        if (!TextUtils.isEmpty(last) && !last.equals(userBean.getId() + "")) {
            new PersonMessageStore(activity).clearMessages();
        }
    }

    /**
     * Makes the view unclickable at once, so repeated taps cannot send several requests. Every
     * failure path re-enables it. Success leaves it disabled until the countdown ends.
     */
    private void sendVerifyCode() {
        sendCodeView.setClickable(false);
        String phone = phoneInput.getText().toString().trim();
        if (!PhoneUtils.isPhoneNumber(phone)) {
            CaseFileUtils.showToast(this, "手机号码格式不正确");
            sendCodeView.setClickable(true);
        } else {
            // The request is tagged with this activity, so it can be looked up by that tag in
            // OkHttpUtils.
            OkHttpUtils.post("https://www.medcase.example:8443/api/user/sendMessage.do")
                    .tag(this)
                    .params("telephone", phone)
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                            handleResponse(isFromCache, s, request, response);
                        }

                        @Override
                        public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                            sendCodeView.setClickable(true);
                            CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                        }

                        private void handleResponse(boolean isFromCache, String s, Request request, Response response) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                if ("success".equals(jsonObject.get("result").toString())) {
                                    startCountdown();
                                } else {
                                    sendCodeView.setClickable(true);
                                    CaseFileUtils.showToast(RegisterActivity.this, "验证码发送失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                sendCodeView.setClickable(true);
                                CaseFileUtils.showToast(RegisterActivity.this, "验证码发送失败");
                            }
                        }
                    });
        }
    }

    /**
     * Marks the view selected for styling, then posts the first tick. Trace: 60 drops to 59
     * immediately and each later message lowers it by one. The message at about 60 seconds finds 0
     * and restores the label, clickability and the value 60.
     */
    private void startCountdown() {

        sendCodeView.setSelected(true);
        if (handler == null) {
            // A Handler built without a Looper binds to the looper of the thread that creates it.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Each message schedules the next one while time remains, so the chain stops
                    // by itself once countdown reaches 0.
                    if (countdown > 0) {
                        handler.sendEmptyMessageDelayed(1, 1000);
                        countdown--;
                        sendCodeView.setText(countdown + "秒后重发");
                    } else {
                        sendCodeView.setSelected(false);
                        sendCodeView.setClickable(true);
                        sendCodeView.setText("获取验证码");
                        countdown = 60;
                    }

                }
            };
        }

        if (countdown > 0) {
            handler.sendEmptyMessageDelayed(1, 1000);
            countdown--;
            sendCodeView.setText(countdown + "秒后重发");
        }
    }

    public void initViews() {
        titleView = (TextView) findViewById(R.id.page_title);
        phoneInput = (EditText) findViewById(R.id.phone_number);
        codeInput = (EditText) findViewById(R.id.verify_code);
        passwordInput = (EditTextPassword) findViewById(R.id.userpassword);
        inviteCodeInput = (EditText) findViewById(R.id.invite_code);
        registerButton = (Button) findViewById(R.id.button_register_login);
        sendCodeView = (TextView) findViewById(R.id.send_verify_code);
        finishBackButton = (ImageView) findViewById(R.id.finish_back);
        CaseFileUtils.setStatusBarColor(activity);

    }

    /**
     * Builds the permission listener that the register button hands to Dexter. Registration only
     * proceeds through its granted callback.
     */
    public void initData() {
        titleView.setText("注册");
        prefs = UserPreferences.getInstance();
        permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                // getDeviceId needs READ_PHONE_STATE, which is why it is read only after the
                // permission is granted.
                TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = telManager.getDeviceId();
                register();
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
                // A plain denial does nothing. Only a permanent denial points the user to the
                // system settings.
                if (response.isPermanentlyDenied()) {
                    DialogUtil.showPermissionSettingsDialog(activity, "在设置-应用-康护助手-权限中开启手机状态权限，以正常使用" +
                            "康护助手功能");
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest request, PermissionToken token) {
                // The token is handed to the rationale dialog so it can continue or cancel the
                // pending permission request.
                DialogUtil.showPermissionRationaleDialog(activity, "请您开启手机状态的权限，以正常使用" +
                        "康护助手功能", token);
            }
        };
    }

    public void bindListeners() {
        finishBackButton.setOnClickListener(this);
        sendCodeView.setOnClickListener(this);
        registerButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finish_back:
                finish();
                break;
            case R.id.send_verify_code:
                sendVerifyCode();
                break;
            case R.id.button_register_login:
                // The register button never calls register directly; the permission result decides
                // whether registration runs.
                Dexter.checkPermission(permissionListener, "android.permission.READ_PHONE_STATE");
                break;
        }
    }

    /**
     * Registers the activity with MyApplication, then runs initViews, initData and bindListeners.
     * Listeners need the views, and initData needs titleView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ((MyApplication) getApplication()).addActivity(this);
        initViews();
        initData();
        bindListeners();
    }

    @Override
    public void onPause() {
        super.onPause();
        StatisticsAgent.onPageEnd(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatisticsAgent.onPageStart(this);
    }

    /**
     * Drops pending countdown messages, so no tick updates sendCodeView after the activity is
     * gone. A null token removes every callback and message.
     */
    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

}
