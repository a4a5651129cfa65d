/*
 * Lets a signed-in user confirm the phone number stored in preferences with an SMS code, then
 * opens the Alipay or bank-card binding screen chosen by the intent's account-type extra. onCreate
 * builds the views, reads the stored phone and the extra, and routes all three clicks through one
 * onClick. Sending a code posts the phone number; on a success result a Handler-driven 60-second
 * countdown keeps the send button disabled until it ends. Submitting posts phone, code and the
 * stored token, and the request's onBefore shows a progress dialog that each response path
 * dismisses. An expired-login reply clears the login flag and opens the login screen.
 */
package com.qualezo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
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
import com.qualezo.bean.StringConstans;
import com.qualezo.constant.ApiUrls;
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

public class VerifyPhoneActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Alias for the activity, used inside the anonymous callbacks where this would refer to the
     * callback object.
     */
    private VerifyPhoneActivity activity = this;
    private ImageView backButton;
    private TextView titleText;
    private TextView phoneText;
    private EditText codeEdit;
    private TextView sendCodeButton;
    private Button submitButton;
    private UserPreferences userPrefs;
    private Handler countdownHandler;
    /**
     * Only "BindAlipay" and "BindCard" lead to a follow-up screen after a matched code; any other
     * value, or no extra at all, just finishes the activity.
     */
    private String accountType;
    /**
     * Seconds left in the resend countdown; it rests at 60 and is put back to 60 when a countdown
     * finishes.
     */
    private int countdownSeconds = 60;
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_phone);
        ((MyApplication) getApplication()).addActivity(this);
        initViews();
        initData();
        initListeners();
    }

    @Override
    public void onPause() {
        super.onPause();
        com.stats.agent.StatisticsAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        com.stats.agent.StatisticsAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // Drops pending countdown messages so the Handler does not keep updating the button of a
        // destroyed activity.
        if (countdownHandler != null)
            countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void initViews() {
        backButton = (ImageView) findViewById(R.id.finish_back);
        titleText = (TextView) findViewById(R.id.page_title);
        phoneText = (TextView) findViewById(R.id.bind_phone_number);
        codeEdit = (EditText) findViewById(R.id.verify_code);
        sendCodeButton = (TextView) findViewById(R.id.send_verify_code);
        submitButton = (Button) findViewById(R.id.bind_submit);
        CaseFileUtils.setStatusBarColor(activity);
    }

    public void initData() {
        titleText.setText("兑换收益");
        userPrefs = UserPreferences.getInstance();
        String phone = userPrefs.getString("phone");
        // With no stored phone the text view keeps its layout text, which the format check in
        // sendVerifyCode then rejects.
        if (!TextUtils.isEmpty(phone))
            phoneText.setText(phone);

        Intent intent = getIntent();
        accountType = intent.getStringExtra(StringConstans.AccountType);
    }

    public void initListeners() {
        backButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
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
            case R.id.bind_submit:
                verifyPhone();
                break;
        }

    }

    /**
     * 发送验证码
     */
    private void sendVerifyCode() {
        // Disabled before the request so repeated taps cannot fire several sends; each failure
        // path re-enables it, while on success it stays disabled until the countdown ends.
        sendCodeButton.setClickable(false);

        String phone = phoneText.getText().toString().trim();

        // The number is read from the displayed text, not from preferences, so it is exactly what
        // the user sees.
        if (!PhoneUtils.isPhoneNumber(phone)) {
            CaseFileUtils.showToast(VerifyPhoneActivity.this, "手机号码格式不正确");
            sendCodeButton.setClickable(true);
            return;
        }

        OkHttpUtils.post("https://www.medical-app.example:8443/service/user/sendMessage.do")
                .tag(this)
                .params("telephone", phone)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        try {
                            JSONObject object = new JSONObject(s);
                            // A reply without a result field throws JSONException and is handled
                            // by the catch below like a failed send.
                            String result = object.getString("result");
                            if ("success".equals(result)) {
                                startCountdown();
                            } else {
                                sendCodeButton.setClickable(true);
                                CaseFileUtils.showToast(activity, "验证码发送失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            sendCodeButton.setClickable(true);
                            CaseFileUtils.showToast(activity, "验证码发送失败");
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        sendCodeButton.setClickable(true);
                        CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                    }
                });
    }

    /**
     * 验证码倒计时
     */
    private void startCountdown() {
        // The selected state marks the button as counting down; the handler clears it when the
        // count reaches zero.
        sendCodeButton.setSelected(true);
        // Created once and reused, so a later countdown runs on the same Handler and counter.
        if (countdownHandler == null)
            countdownHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Each message schedules the next one second later and decrements; from 59
                    // shown at start, the message at second 59 shows 0 and the one at second 60
                    // takes the else branch and restores the button.
                    if (countdownSeconds > 0) {
                        countdownHandler.sendEmptyMessageDelayed(1, 1000);
                        countdownSeconds--;
                        sendCodeButton.setText(countdownSeconds + "秒后重发");
                    } else {
                        sendCodeButton.setSelected(false);
                        sendCodeButton.setClickable(true);
                        sendCodeButton.setText("获取验证码");
                        countdownSeconds = 60;
                    }
                }
            };

        // The first tick happens here immediately, so the button shows 59 right after a successful
        // send instead of waiting a second.
        if (countdownSeconds > 0) {
            countdownHandler.sendEmptyMessageDelayed(1, 1000);
            countdownSeconds--;
            sendCodeButton.setText(countdownSeconds + "秒后重发");
        }
    }

    /**
     * 验证手机号码
     */
    private void verifyPhone() {
        final String phone = phoneText.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();

        // Returns before any request when the validator rejects the phone or code.
        if (!InputValidator.validatePhoneAndCode(activity, phone, code))
            return;

        // The stored token is sent as a header and the phone as phoneNum, unlike the telephone
        // parameter used when sending the code.
        OkHttpUtils.post(ApiUrls.verifyCodeUrl)
                .headers("token", userPrefs.getString("token"))
                .params("phoneNum", phone)
                .params("code", code)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        try {
                            JSONObject object = new JSONObject(s);
                            String result = object.getString("result");

                            if ("success".equals(result)) {
                                // On success, detail is a boolean saying whether the code matched;
                                // on other results it is read as a string reason instead.
                                boolean codeMatched = object.getBoolean("detail");
                                if (codeMatched) {
                                    progressDialog.dismiss();
                                    CaseFileUtils.showToast(activity, "验证成功");
                                    // The matched-code path finishes this screen whether or not a
                                    // binding screen was started.
                                    if ("BindAlipay".equals(accountType)) {
                                        startActivity(new Intent(activity, BindAipayActivity.class));
                                    } else if ("BindCard".equals(accountType)) {
                                        startActivity(new Intent(activity, BindBankCardActivity.class));
                                    }
                                    finish();
                                } else {
                                    progressDialog.dismiss();
                                    CaseFileUtils.showToast(activity, "验证码错误");
                                }
                            } else {
                                progressDialog.dismiss();
                                String detail = object.getString("detail");
                                if ("illegalLogin".equals(detail)) {
                                    progressDialog.dismiss();
                                    CaseFileUtils.showToast(activity, "账号过期，请重新登录");
                                    // The login flag is cleared before opening the login screen;
                                    // this activity itself is left open.
                                    userPrefs.putBoolean("isLogin", false);
                                    startActivity(new Intent(activity, LoginActivity.class));
                                } else {
                                    progressDialog.dismiss();
                                    CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The catch can be reached before or after a dismiss above, so it only
                            // dismisses a dialog that is still showing.
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                            CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                        }
                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        // onBefore runs before the request goes out, so the dialog exists by the
                        // time onResponse or onError dismisses it.
                        progressDialog = DialogUtil.createSubmitCommentProgressDialog(activity);
                        TextView progressText = (TextView) progressDialog.findViewById(R.id.text_progress);
                        progressText.setText("正在操作");
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                    }
                });
    }
}
