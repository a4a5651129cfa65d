/*
 * Binds a phone number to the logged-in account by SMS code, in two server calls that must come in
 * order. Send-code validates the number, posts it, and on success starts a one-second countdown
 * that keeps the send button disabled. Submit validates number and code and posts them with the
 * stored token. On success the screen either forwards to a payout-account screen or remembers the
 * number for finishWithResult. The countdown state, the bind flag and the progress dialog are
 * fields shared between these callbacks and the lifecycle methods.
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
import com.qualezo.bean.StringConstans;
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

public class BindPhoneActivity extends AppCompatActivity implements View.OnClickListener  {

    private ImageView backButton;
    private TextView titleText;
    private EditText phoneEdit;
    private EditText codeEdit;
    private TextView sendCodeButton;
    private Button submitButton;

    private TextView rightTitle;
    /**
     * Kept as a named reference so the anonymous callbacks below can pass this activity as a
     * Context; inside them `this` is the callback object.
     */
    private BindPhoneActivity activity=this;
    private Handler timerHandler;
    /**
     * Seconds left before a new code may be requested; it is reset to 60 only when the countdown
     * reaches zero, so the handler can be reused for the next round.
     */
    private int countdown=60;
    private Dialog progressDialog;
    private UserPreferences prefs;
    private String source;
    private String accountType;
    /**
     * Set only in the non-"medicinecoin" success path, so the chained payout flow never returns a
     * result to the caller.
     */
    private boolean phoneBound=false;
    //服务器确认绑定成功的手机号
    private String boundPhone;

    /**
     * Hands the number the server bound back to the caller only after a successful bind on this
     * screen. Otherwise it finishes without setting a result.
     */
    private void finishWithResult(){
        if (phoneBound) {
            Intent resultInt = new Intent();
            resultInt.putExtra("bindPhone", boundPhone);
            setResult(RESULT_OK, resultInt);
        }
        finish();
    }


    private void sendVerifyCode() {
        // The button is made unclickable before any check so a double tap cannot send two
        // requests; every failure path below re-enables it, while success leaves it disabled until
        // the countdown ends.
        sendCodeButton.setClickable(false);
        String phoneNumber=phoneEdit.getText().toString().trim();
        if (!PhoneUtils.isPhoneNumber(phoneNumber)){
            CaseFileUtils.showToast(activity,"手机号码格式不正确");
            sendCodeButton.setClickable(true);
            return;
        }
        OkHttpUtils.post("https://server.example:8443/app/user/sendMessage.do")
                .tag(this)
                .params("telephone", phoneNumber)
                .execute(new StringCallback() {
                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        sendCodeButton.setClickable(true);
                        CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                    }

                    @Override
                    public void onResponse(boolean isFromCache, String result, Request request, Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String state = jsonObject.getString("result");
                            if ("success".equals(state)) {
                                // Only a "success" result starts the countdown; any other value or
                                // a body without a "result" key re-enables the button at once.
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
                });
    }

    /**
     * Starts a countdown that re-posts itself once a second. From 60, this call shows 59, each
     * message lowers it by one, and the message after the one that shows 0 resets the button and
     * restores 60. That is about sixty seconds in all.
     */
    private void startCountdown(){
        sendCodeButton.setSelected(true);
        // The handler is created once, on the looper of the thread that first calls this method,
        // and reused by later rounds.
        if (timerHandler==null) {
            timerHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (countdown > 0) {
                        timerHandler.sendEmptyMessageDelayed(1, 1000);
                        countdown--;
                        sendCodeButton.setText(countdown+"秒后重发");
                    } else {
                        sendCodeButton.setSelected(false);
                        sendCodeButton.setClickable(true);
                        sendCodeButton.setText("获取验证码");
                        countdown=60;
                    }
                }
            };
        }
        // Posts the first tick and updates the label at once, so the user sees the countdown start
        // without waiting a second.
        if (countdown>0) {
            timerHandler.sendEmptyMessageDelayed(1, 1000);
            countdown--;
            sendCodeButton.setText(countdown + "秒后重发");
        }
    }

    private void bindPhone(){
        final String phoneNumber=phoneEdit.getText().toString().trim();
        String verifyCode=codeEdit.getText().toString().trim();
        // InputValidator decides whether both fields are acceptable; when it returns false no
        // request is sent.
        if (InputValidator.validatePhoneAndCode(activity, phoneNumber, verifyCode)) {
            OkHttpUtils.post("https://server.example:8443/app/user/bindTel.do")
                    .headers("token", prefs.getString("token"))
                    .params("telephone", phoneNumber)
                    .params("codeInput", verifyCode)
                    .execute(new StringCallback() {
                        @Override
                        public void onBefore(BaseRequest request) {
                            // The progress dialog is created here, before the request goes out,
                            // and each response branch dismisses it.
                            progressDialog= DialogUtil.createLoginProgressDialog(activity);
                            TextView progress_text= (TextView) progressDialog.findViewById(R.id.progress_text);
                            progress_text.setText("正在操作");
                        }

                        @Override
                        public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                            if (progressDialog!=null && progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }
                            CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                        }

                        @Override
                        public void onResponse(boolean isFromCache, String result, Request request, Response response) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                String state = jsonObject.getString("result");
                                if ("success".equals(state)) {
                                    progressDialog.dismiss();
                                    CaseFileUtils.showToast(activity, "绑定成功");

                                    // For the "medicinecoin" source the bind is one step of adding
                                    // a payout account. The accountType extra picks the Alipay or
                                    // bank-card screen, and this screen closes even when neither
                                    // type matches.
                                    if ("medicinecoin".equals(source)){
                                        if ("BindAlipay".equals(accountType)){
                                            Intent alipayIntent=new Intent(activity,BindAipayActivity.class);
                                            startActivity(alipayIntent);
                                        }else if ("BindCard".equals(accountType)){
                                            Intent cardIntent=new Intent(activity,BindBankCardActivity.class);
                                            startActivity(cardIntent);
                                        }
                                        finish();
                                    }else {
                                        // Other sources stay on this screen; the number is only
                                        // handed back once the user leaves through back or the
                                        // back arrow.
                                        boundPhone=phoneNumber;
                                        phoneBound=true;
                                    }
                                } else {
                                   progressDialog.dismiss();
                                    String detail = jsonObject.getString("detail");
                                    // The detail codes are compared exactly as the server sends
                                    // them, spelling included.
                                    if ("areadyRegister".equals(detail)) {
                                        CaseFileUtils.showToast(activity, "该手机号已绑定其他账号");
                                    } else if ("codeInputError".equals(detail)) {
                                        CaseFileUtils.showToast(activity, "验证码错误");
                                    } else if ("illegalLogin".equals(detail)) {
                                        progressDialog.dismiss();
                                        CaseFileUtils.showToast(activity, "账号过期，请重新登录");
                                        // Marks the user as logged out and opens the login screen
                                        // without finishing this one.
                                        prefs.putBoolean("isLogin",false);
                                        Intent intent = new Intent(activity, LoginActivity.class);
                                        startActivity(intent);
                                    }else {
                                        progressDialog.dismiss();
                                        CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (progressDialog!=null && progressDialog.isShowing()){
                                    progressDialog.dismiss();
                                }
                                CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                            }
                        }
                    });
        }
    }



    public void initViews(){
        backButton= (ImageView) findViewById(R.id.finish_back);
        titleText= (TextView) findViewById(R.id.page_title);
        rightTitle= (TextView) findViewById(R.id.right_title);

        phoneEdit= (EditText) findViewById(R.id.bind_phone_number);
        codeEdit= (EditText) findViewById(R.id.verify_code);
        sendCodeButton= (TextView) findViewById(R.id.send_verify_code);
        submitButton= (Button) findViewById(R.id.bind_submit);

        CaseFileUtils.setStatusBarColor(activity);
    }

    /**
     * The source and accountType extras are null when the caller does not set them; the equals
     * checks in bindPhone then fail, so the non-chained path is taken.
     */
    public void initData(){
        titleText.setText("绑定手机号");
        prefs= UserPreferences.getInstance();
        source=getIntent().getStringExtra(StringConstans.source);
        accountType=getIntent().getStringExtra(StringConstans.AccountType);
    }

    public void initListeners(){
        backButton.setOnClickListener(this);
        rightTitle.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }


    /**
     * Routes the system back key through finishWithResult so it returns the bound number the same
     * way the back arrow does.
     */
    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.finish_back:
                finishWithResult();
                break;
            case R.id.send_verify_code:
                sendVerifyCode();
                break;
            case R.id.bind_submit:
                bindPhone();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        ((MyApplication)getApplication()).addActivity(this);
        // initViews must run before initData, which writes to titleText, and before initListeners,
        // which attaches to the views it finds.
        initViews();
        initData();
        initListeners();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports the pause to StatisticsAgent, paired with the onResume call below.
        com.stats.agent.StatisticsAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        com.stats.agent.StatisticsAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // Drops pending countdown ticks so the handler does not update the button after the
        // activity is destroyed.
        if (timerHandler!=null) {
            timerHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

}
