/*
 * Lets the user replace the bound phone number. It checks the new number's format and asks the
 * server to text a code to it, then posts the number and code along with the stored token. When
 * the server reports success, the confirmed number is kept in newBindPhone and phoneChanged is
 * set. Leaving through the title-bar back button or system back then returns that number under
 * "changeBindPhone" with RESULT_OK. A Handler-driven countdown keeps the send-code button disabled
 * for about a minute after a code is sent, and onDestroy clears pending countdown messages and
 * cancels this screen's tagged requests.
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

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.qualezo.R;
import com.qualezo.application.MyApplication;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.DialogUtil;
import com.qualezo.util.InputValidator;
import com.qualezo.util.PhoneUtils;
import com.qualezo.util.UserPreferences;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更改绑定的手机号，成功后返回时把新号码带回个人中心
 */

public class ChangeBindPhoneActivity extends AppCompatActivity implements View
        .OnClickListener {

    private ImageView backButton;
    private TextView pageTitle;
    /**
     * 当前绑定的手机号码
     */
    private TextView currentBindPhone;
    /**
     * 需要更改绑定为的新手机号码
     */
    private EditText phoneInput;
    /**
     * 验证码输入框
     */
    private EditText codeInput;
    /**
     * 获取验证码按钮
     */
    private TextView sendCodeButton;
    /**
     * 确认更换按钮
     */
    private Button submitButton;
    private UserPreferences preferences;
    private Dialog progressDialog;
    /**
     * Holds the activity itself so the anonymous StringCallback classes below can pass it to
     * toasts, dialogs and intents.
     */
    private ChangeBindPhoneActivity context = this;
    /**
     * Created lazily by the first startCountdown call and reused by any later countdown, so only
     * one instance ever exists per activity.
     */
    private Handler handler;
    //更新倒计时时间
    private int countdown = 60;
    //记录手机号是否修改过
    private boolean phoneChanged = false;
    //服务器确认更换成功的新手机号
    private String newBindPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_bind_phone);

        MyApplication application = (MyApplication) getApplication();
        application.addActivity(this);

        initViews();
        initData();
        bindListeners();
    }

    public void initViews() {
        backButton = (ImageView) findViewById(R.id.finish_back);
        pageTitle = (TextView) findViewById(R.id.page_title);
        currentBindPhone = (TextView) findViewById(R.id.current_bindphone);
        phoneInput = (EditText) findViewById(R.id.change_bind_phone_number);
        codeInput = (EditText) findViewById(R.id.verify_code);
        sendCodeButton = (TextView) findViewById(R.id.send_verify_code);
        submitButton = (Button) findViewById(R.id.change_bind_submit);

        CaseFileUtils.setStatusBarColor(context);
    }

    /**
     * The current number comes from the launching intent's "phone" extra; this screen never edits
     * it, only shows it.
     */
    public void initData() {
        preferences = UserPreferences.getInstance();
        pageTitle.setText("更改绑定手机号");
        Intent intent = getIntent();
        String phone = intent.getStringExtra("phone");
        currentBindPhone.setText(phone);
    }

    public void bindListeners() {
        backButton.setOnClickListener(this);
        currentBindPhone.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finish_back:
                finishWithResult();
                break;
            case R.id.send_verify_code:
                sendVerifyCode();
                break;
            case R.id.change_bind_submit:
                submitPhoneChange();
                break;
        }
    }

    /**
     * 点击返回按钮时，若已更换手机号，把新号码通过setResult返回给个人主页
     */
    private void finishWithResult() {
        // phoneChanged is set only after the server reports success. The number returned is
        // the one the server confirmed.
        if (phoneChanged) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("changeBindPhone", newBindPhone);
            setResult(RESULT_OK, resultIntent);
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    private void sendVerifyCode() {
        // The button is disabled before any check so repeated taps cannot fire parallel requests.
        // Each failure path below re-enables it, while success leaves it disabled until the
        // countdown finishes.
        sendCodeButton.setClickable(false);
        String phone = phoneInput.getText().toString().trim();
        // A badly formatted number is rejected locally with a toast and no request is sent.
        if (!PhoneUtils.isPhoneNumber(phone)) {
            CaseFileUtils.showToast(this, "手机号码格式不正确");
            sendCodeButton.setClickable(true);
        } else {
            String url = "https://server.example:8443/app/user/sendMessage.do";
            OkHttpUtils
                    .post(url)
                    .tag(this)
                    .params("telephone", phone)
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(boolean isFromCache, String s,
                                               Request request, Response response) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                // org.json's getString throws JSONException when "result" is
                                // absent, so a malformed reply lands in the catch block and is
                                // handled like a failed send.
                                String result = jsonObject.getString("result");
                                if ("success".equals(result)) {
                                    startCountdown();
                                } else {
                                    sendCodeButton.setClickable(true);
                                    CaseFileUtils.showToast(context, "验证码发送失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                sendCodeButton.setClickable(true);
                                CaseFileUtils.showToast(context, "验证码发送失败");
                            }
                        }

                        @Override
                        public void onError(boolean isFromCache, Call call,
                                            Response response,
                                            Exception exception) {
                            sendCodeButton.setClickable(true);
                            CaseFileUtils.showToast(context, "网络连接错误，请检查您的网络设置");
                        }
                    });
        }
    }

    /**
     * 开始倒计时
     */
    private void startCountdown() {
        // The selected state stays on for the whole countdown and is cleared when it reaches zero.
        sendCodeButton.setSelected(true);
        if (handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Each message reschedules the next one a second later and decrements before
                    // showing the text. From countdown 1 it shows "0秒后重发" and schedules one more
                    // tick. That tick finds 0, re-enables the button, restores its label and
                    // resets countdown to 60 for the next send.
                    if (countdown > 0) {
                        handler.sendEmptyMessageDelayed(1, 1000);
                        countdown--;
                        sendCodeButton.setText(countdown + "秒后重发");
                    } else {
                        sendCodeButton.setSelected(false);
                        sendCodeButton.setClickable(true);
                        sendCodeButton.setText("获取验证码");
                        countdown = 60;
                    }
                }
            };
        }
        // Shows the first tick at once rather than after a second: countdown goes from 60 to 59,
        // the button reads "59秒后重发", and the next message is due in 1000 ms.
        if (countdown > 0) {
            handler.sendEmptyMessageDelayed(1, 1000);
            countdown--;
            sendCodeButton.setText(countdown + "秒后重发");
        }
    }

    /**
     * 点击确认更改后，对验证码和新手机号向服务器发送请求验证，并验证结果
     */
    private void submitPhoneChange() {
        // Declared final because the success callback copies it into newBindPhone, so the returned
        // number is the one actually submitted, not whatever the field holds later.
        final String phone = phoneInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        // Nothing is sent unless InputValidator accepts both the phone number and the code.
        if (InputValidator.validatePhoneAndCode(context, phone, code)) {
            String url = "https://server.example:8443/app/user/changeBindTel.do";
            OkHttpUtils
                    .post(url)
                    .tag(this)
                    .headers("token", preferences.getString("token"))
                    .params("telephone", phone)
                    .params("codeInput", code)
                    .execute(new StringCallback() {
                        @Override
                        public void onBefore(BaseRequest request) {
                            // Runs before the request is sent and creates the progress dialog that
                            // onResponse and onError later dismiss; its progress_text view is
                            // relabelled for this operation.
                            progressDialog = DialogUtil.createLoginProgressDialog(context);
                            final TextView textView = (TextView) progressDialog.findViewById(R.id
                                    .progress_text);
                            textView.setText("正在操作");
                        }

                        @Override
                        public void onResponse(boolean isFromCache, String s,
                                               Request request, Response response) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                String result = jsonObject.getString("result");
                                if ("success".equals(result)) {
                                    progressDialog.dismiss();
                                    CaseFileUtils.showToast(context, "更绑手机号成功");
                                    // The screen stays open after success. Going back then
                                    // returns the new number, through finishWithResult.
                                    newBindPhone = phone;
                                    phoneChanged = true;
                                } else {
                                    progressDialog.dismiss();
                                    // Failure reasons are keyed by "detail". If that key is
                                    // missing, getString throws after the dialog was already
                                    // dismissed, and the catch block handles it.
                                    String detail = jsonObject.getString("detail");
                                    if ("codeInputError".equals(detail)) {
                                        CaseFileUtils.showToast(context, "验证码错误");
                                    } else if ("areadyBind".equals(detail)) {
                                        CaseFileUtils.showToast(context, "该手机号已被绑定");
                                    } else if ("userIsNotFound".equals(detail)) {
                                        CaseFileUtils.showToast(context, "找不到账号信息");
                                    } else if ("illegalLogin".equals(detail)) {
                                        progressDialog.dismiss();
                                        CaseFileUtils.showToast(context, "账号过期，请重新登录");
                                        // Clears the saved login flag and opens LoginActivity;
                                        // this screen itself is not finished.
                                        preferences.putBoolean("isLogin", false);
                                        startActivity(new Intent(context, LoginActivity.class));
                                    } else {
                                        progressDialog.dismiss();
                                        CaseFileUtils.showToast(context, "服务器开小差去了，马上回来！");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // The isShowing check is needed because the failure branch may
                                // already have dismissed the dialog before getString("detail")
                                // threw.
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                CaseFileUtils.showToast(context, "服务器开小差去了，马上回来！");
                            }
                        }

                        @Override
                        public void onError(boolean isFromCache, Call call,
                                            Response response,
                                            Exception exception) {
                            // Network failures never touch phoneChanged, so going back afterwards
                            // returns no result data.
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            CaseFileUtils.showToast(context, "网络连接错误，请检查您的网络设置");
                        }
                    });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen to the statistics agent; the call is paired with the one in onPause.
        com.stats.agent.StatisticsAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        com.stats.agent.StatisticsAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending countdown messages so no tick updates the button after the activity is
        // gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // Cancels any request started with tag(this), so its callbacks do not run against the
        // destroyed activity.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
