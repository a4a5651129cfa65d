/*
 * Lets a signed-in user change the password by confirming a code sent by SMS to the stored phone
 * number. Requesting a code blocks the send control, and a successful request starts a
 * once-a-second countdown run by a Handler, which unblocks the control at zero. Submitting posts
 * the code and the encoded new password. On success the activity logs in again with the same phone
 * and password, stores the returned profile and token in UserPreferences, sets the user id as the
 * push alias and opens the home screen. One progress dialog stays open across both the change
 * request and the login request.
 */
package com.qualezo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.marlonmafra.android.widget.EditTextPassword;
import com.qualezo.R;
import com.qualezo.application.MyApplication;
import com.qualezo.bean.UserInfo;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.DialogUtil;
import com.qualezo.util.InputValidator;
import com.qualezo.util.PasswordEncoder;
import com.qualezo.util.UserPreferences;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPasswordActivity extends AppCompatActivity
        implements View.OnClickListener {

    private ImageView finishBack;
    private TextView pageTitle;
    private TextView phoneNumber;
    private TextView sendVerifyCode;
    private EditText verifyCode;
    private EditTextPassword newPassword;
    private Button finishButton;
    private UserPreferences prefs;
    /**
     * Reference to the activity itself, so the anonymous callbacks can pass it as a Context
     * without qualifying this.
     */
    private EditPasswordActivity self = this;
    /**
     * Created on the first successful code request and reused for later ones; it stays null if no
     * code was ever sent.
     */
    private Handler handler;
    /**
     * Seconds left before another code may be requested; counts down from 60 to 0 and is set back
     * to 60 when the handler sees 0.
     */
    private int countdown = 60;
    private Gson gson;
    private UserInfo userInfo;
    /**
     * Created in onBefore of the change request and dismissed by whichever callback ends the
     * change-then-login chain.
     */
    private Dialog progressDialog;
    /**
     * phone is read from preferences in initData and is the account in every request; password
     * keeps the trimmed plain text so login can encode it again after the change succeeds.
     */
    private String phone, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_password);
        ((MyApplication) getApplication()).addActivity(this);
        // The order matters: initData writes into views that initViews looks up, and listeners are
        // attached only after both have run.
        initViews();
        initData();
        initListeners();
    }

    /***
     * 初始化控件
     */
    public void initViews() {
        pageTitle = (TextView) findViewById(R.id.page_title);
        finishBack = (ImageView) findViewById(R.id.finish_back);
        phoneNumber = (TextView) findViewById(R.id.phone_number);
        verifyCode = (EditText) findViewById(R.id.verify_code);
        sendVerifyCode = (TextView) findViewById(R.id.send_verify_code);
        newPassword = (EditTextPassword) findViewById(R.id.new_password);
        finishButton = (Button) findViewById(R.id.btn_finish);
        CaseFileUtils.setStatusBarColor(self);
    }

    /***
     * 读取保存的手机号并显示标题
     */
    public void initData() {
        prefs = UserPreferences.getInstance();
        // The stored phone number is shown to the user and is also the telephone or account value
        // sent by every request below.
        phone = prefs.getString("phone");
        phoneNumber.setText(phone);
        pageTitle.setText("修改密码");
    }


    /***
     * 初始化监听器
     */
    public void initListeners() {
        finishBack.setOnClickListener(this);
        sendVerifyCode.setOnClickListener(this);
        finishButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_verify_code:
                requestVerifyCode();
                break;
            case R.id.finish_back:
                finish();
                break;
            case R.id.btn_finish:
                submitNewPassword();
                break;
        }
    }


    /**
     * 请求验证码，后台向手机发送验证码
     */
    private void requestVerifyCode() {
        // Blocks repeat taps while the request is in flight; every failure path below makes it
        // clickable again, while success leaves it blocked until the countdown ends.
        sendVerifyCode.setClickable(false);
        OkHttpUtils.post("https://api.example:8443/app/user/sendMessage.do")
                .tag(this)
                .params("telephone", phone)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(
                            boolean isFromCache, String s, Request request, Response response) {
                        try {
                            JSONObject ret = new JSONObject(s);
                            // A response without a result key throws JSONException and lands in
                            // the same failure handling as a non-success value.
                            String result = ret.get("result").toString();
                            if ("success".equals(result)) {
                                startCountdown();
                            } else {
                                sendVerifyCode.setClickable(true);
                                CaseFileUtils.showToast(self, "验证码发送失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            sendVerifyCode.setClickable(true);
                            CaseFileUtils.showToast(self, "验证码发送失败");
                        }
                    }

                    @Override
                    public void onError(
                            boolean isFromCache, Call call, Response response, Exception e) {
                        sendVerifyCode.setClickable(true);
                        CaseFileUtils.showToast(self, "网络连接错误，请检查您的网络设置");
                    }
                });
    }


    /***
     * 获取验证码时开始计时
     */
    private void startCountdown() {
        // Keeps the control selected for the whole countdown; the handler clears it at zero.
        sendVerifyCode.setSelected(true);
        if (handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // While time remains, each tick schedules the next one a second later, then
                    // decrements and shows the new value; at 1 it schedules a tick, drops to 0 and
                    // shows 0秒后重发, and that next tick takes the else branch.
                    if (countdown > 0) {
                        handler.sendEmptyMessageDelayed(1, 1000);
                        countdown--;
                        sendVerifyCode.setText(countdown + "秒后重发");
                    } else {
                        sendVerifyCode.setSelected(false);
                        sendVerifyCode.setClickable(true);
                        sendVerifyCode.setText("获取验证码");
                        countdown = 60;
                    }
                }
            };
        }
        // The first step runs at once: from 60 it shows 59秒后重发 and queues the first tick, so about
        // 60 seconds pass before the control is restored.
        if (countdown > 0) {
            handler.sendEmptyMessageDelayed(1, 1000);
            countdown--;
            sendVerifyCode.setText(countdown + "秒后重发");
        }
    }


    /***
     * 提交新密码到后台
     */
    private void submitNewPassword() {
        // Both inputs are trimmed before validation, so leading or trailing spaces in the password
        // are never sent.
        String code = verifyCode.getText().toString().trim();
        password = newPassword.getText().toString().trim();
        // When InputValidator rejects the pair, no request is made and no dialog is shown.
        if (InputValidator.validateCodeAndPassword(self, code, password)) {
            OkHttpUtils.post("https://api.example:8443/app/user/changePwd.do")
                    .headers("token", prefs.getString("token"))
                    .params("account", phone)
                    .params("newPwd", PasswordEncoder.encode(password))
                    .params("codeInput", code)
                    .execute(new StringCallback() {
                        @Override
                        public void onBefore(BaseRequest request) {
                            // onBefore runs before the request is sent, so the dialog exists by
                            // the time any response or error callback dismisses it.
                            progressDialog = DialogUtil.createLoginProgressDialog(self);
                            TextView progressText = (TextView) progressDialog.findViewById(R.id.progress_text);
                            progressText.setText("正在提交");
                        }


                        @Override
                        public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                            try {
                                JSONObject ret = new JSONObject(s);
                                String result = ret.getString("result");
                                if ("success".equals(result)) {
                                    // The dialog stays open on success; login dismisses it once
                                    // the automatic sign-in finishes.
                                    login();
                                } else {
                                    progressDialog.dismiss();
                                    // On a non-success result the server's detail text is shown as
                                    // the message.
                                    CaseFileUtils.showToast(self, ret.getString("detail"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                progressDialog.dismiss();
                                // A response that cannot be parsed is reported to the user as a
                                // network error.
                                CaseFileUtils.showToast(self, "网络连接错误，请检查您的网络设置");
                            }
                        }

                        @Override
                        public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                            progressDialog.dismiss();
                            CaseFileUtils.showToast(self, "网络连接错误，请检查您的网络设置");
                        }
                    });
        }
    }


    /***
     * 修改密码成功之后自动登录
     */
    private void login() {
        // Sends the phone and the password kept by submitNewPassword, encoded the same way, so the
        // new credentials are used right after the change.
        OkHttpUtils.post("https://api.example:8443/app/user/login.do")
                .params("account", phone)
                .params("password", PasswordEncoder.encode(password))
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        // gson has to be set here because saveUserInfo uses it to serialise the
                        // token.
                        gson = new Gson();
                        try {
                            JSONObject ret = new JSONObject(s);
                            String result = ret.getString("result");
                            if ("success".equals(result)) {
                                // The full raw response is kept under allInfo before it is parsed.
                                prefs.putString("allInfo", s);
                                userInfo = gson.fromJson(s, UserInfo.class);
                                // saveUserInfo reads userInfo, so it has to come after the parse.
                                saveUserInfo();
                                progressDialog.dismiss();
                                CaseFileUtils.showToast(self, "密码修改成功");
                                // The numeric user id, turned into a string, becomes the push
                                // alias for this device.
                                JPushInterface.setAliasAndTags(getApplicationContext(), userInfo.getDetail().getUser().getId() + "", null);
                                startActivity(new Intent(self,HomeActivity.class));
                                // finish removes this screen, so going back from the home screen
                                // does not return to the password form.
                                finish();
                            } else {
                                progressDialog.dismiss();
                                CaseFileUtils.showToast(self, ret.getString("detail"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                            CaseFileUtils.showToast(self, "网络连接错误，请检查您的网络设置");
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        progressDialog.dismiss();
                        CaseFileUtils.showToast(self, "网络连接错误，请检查您的网络设置");
                    }
                });
    }


    /***
     * 登录成功之后将用户信息保存到应用内
     */
    private void saveUserInfo() {
        // Overwrites the cached profile fields with the server's values, including phone; the
        // phone field of this activity keeps the value read in initData.
        UserInfo.DetailBean.UserBean user = userInfo.getDetail().getUser();
        prefs.putBoolean("isLogin", true);
        prefs.putString("goldNum", user.getGold() + "");
        // The token object is stored as its JSON serialisation, and that string is what later
        // requests send in the token header.
        prefs.putString("token", gson.toJson(userInfo.getDetail().getToken()));
        prefs.putString("inviteCode", user.getInviteCode());
        prefs.putString("image", user.getImage());
        prefs.putString("name", user.getName());
        prefs.putString("sex", user.getSex());
        prefs.putString("birthday", String.valueOf(user.getBirthday()));
        prefs.putString("phone", user.getPhone());
        prefs.putString("accouont", user.getAccount());

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume are reported to the statistics agent.
        com.stats.agent.StatisticsAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        com.stats.agent.StatisticsAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // Dropping queued ticks stops the countdown from touching views after the activity is
        // gone; the null check covers the case where no code was ever sent.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
