/*
 * Lets the user sign up with a doctor: it shows the doctor's name, the plan length in months and
 * today's date, takes the patient's name and phone, and shows the user's gold balance. onCreate
 * finds the views, reads the intent extras and wires the clicks; onResume refreshes the balance
 * each time the screen comes to the front. Tapping the sign button builds a SignInfo, checks the
 * inputs and posts it as JSON. The reply closes the screen on success, or else shows a toast,
 * offers a recharge dialog or sends the user to log in again. gson is created in loadIntentData
 * before the first onResume, and fetchGoldNum relies on that.
 */
package com.qualezo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.qualezo.R;
import com.qualezo.application.MyApplication;
import com.qualezo.bean.SignInfo;
import com.qualezo.bean.UserInfo;
import com.qualezo.constant.PrefKeys;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.DateUtils2;
import com.qualezo.util.DialogUtil;
import com.qualezo.util.InputValidator;
import com.qualezo.util.UserPreferences;
import com.qualezo.wxapi.WXPayEntryActivity;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户实行签约 的界面
 */
public class SignActionActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Used inside the anonymous callbacks, where "this" would mean the callback.
     */
    private SignActionActivity activity = this;
    private ImageView backButton;
    private TextView titleView;
    private TextView doctorNameView;
    private TextView doctorTimeView;
    private TextView doctorDurationView;
    private EditText patientNameInput;
    private EditText patientPhoneInput;
    private TextView ticketView;
    private Button signButton;
    /**
     * Created in onBefore and dismissed on every response path and in onError.
     */
    private Dialog loadingDialog;
    /**
     * Taken when the activity is constructed; it holds the token, the isLogin flag and the last
     * known balance under "goldNum".
     */
    private UserPreferences spUtils = UserPreferences.getInstance();
    /**
     * Must be non-null before fetchGoldNum's reply arrives; loadIntentData sets it during
     * onCreate, which comes before the first onResume.
     */
    private Gson gson;
    /**
     * Set once when the screen is created and not updated on resume.
     */
    private String signDate;
    private String signChoiceId;
    private String doctorId;

    private void submitSign() {
        gson = new Gson();
        // Trimmed, so surrounding spaces are neither validated nor sent.
        String patientName = patientNameInput.getText().toString().trim();
        String patientPhone = patientPhoneInput.getText().toString().trim();

        // The JSON is built before validation, but it is sent only when validation passes.
        SignInfo signInfo = new SignInfo(signChoiceId, signDate, patientName, patientPhone, doctorId);
        String jsonParams = gson.toJson(signInfo);   //json

        // When this returns false, nothing is sent and no dialog is opened.
        if (InputValidator.validateNameAndPhone(activity,patientName,patientPhone)) {
            // The whole SignInfo goes as one "json" form parameter, with the stored token as a
            // header.
            OkHttpUtils.post("https://api.example:8443/app/user/signDoctor.do")
                    .headers("token", spUtils.getString("token"))
                    .params("json", jsonParams)
                    .execute(new StringCallback() {
                                 @Override
                                 public void onBefore(BaseRequest request) {
                                     // Runs before the request goes out, so the dialog exists
                                     // before any later dismiss.
                                     loadingDialog = DialogUtil.createProgressDialog(activity, "正在签约");
                                 }

                                 @Override
                                 public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                                     try {
                                         JSONObject jsonObject = new JSONObject(s);
                                         String result = jsonObject.getString("result");
                                         if ("success".equals(result)) {
                                             // On success the dialog closes, a toast confirms and
                                             // the screen finishes.
                                             loadingDialog.dismiss();
                                             CaseFileUtils.showToast(activity, "签约成功");
                                             finish();
                                         } else {
                                             loadingDialog.dismiss();
                                             // On failure "detail" carries an error code that
                                             // selects the message shown to the user.
                                             String detail = jsonObject.getString("detail");
                                             if ("duplicate_sign".equals(detail)) {
                                                 CaseFileUtils.showToast(activity, "您已经签约了该医生");
                                             } else if ("gold_not_enough".equals(detail)) {
                                                 // Insufficient gold: the left button only closes the
                                                 // dialog, and the right one opens the recharge
                                                 // screen and then closes it.
                                                 final Dialog dialog = DialogUtil.createLackRewardDialog(activity);
                                                 Button btn_tellLater = (Button) dialog.findViewById(R.id.btn_left);
                                                 Button btn_recharge = (Button) dialog.findViewById(R.id.btn_right);
                                                 btn_tellLater.setOnClickListener(new View.OnClickListener() {
                                                     @Override
                                                     public void onClick(View v) {
                                                         dialog.dismiss();
                                                     }
                                                 });
                                                 btn_recharge.setOnClickListener(new View.OnClickListener() {
                                                     @Override
                                                     public void onClick(View v) {
                                                         // 去充值
                                                         Intent wxPayIntent = new Intent(activity, WXPayEntryActivity.class);
                                                         startActivity(wxPayIntent);
                                                         dialog.dismiss();
                                                     }
                                                 });
                                             } else if ("illegalLogin".equals(detail)) {
                                                 // Expired login: clears the isLogin flag and opens
                                                 // the login screen; this screen is not finished.
                                                 CaseFileUtils.showToast(activity, "账号过期，请重新登录");
                                                 spUtils.putBoolean("isLogin", false);
                                                 startActivity(new Intent(activity, LoginActivity.class));
                                             } else {
                                                 CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                                             }
                                         }
                                     } catch (JSONException e) {
                                         e.printStackTrace();
                                         loadingDialog.dismiss();
                                         CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                                     }
                                 }

                                 @Override
                                 public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                                     // On a network failure the inputs are kept, so the user can
                                     // tap sign again.
                                     loadingDialog.dismiss();
                                     CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                                 }
                             }
                    );
        }
    }

    // 获取金币数量
    private void fetchGoldNum() {
        // Only the token is sent; the reply's user bean supplies the gold balance.
        OkHttpUtils.post("https://api.example:8443/app/user/findUser.do")
                .headers("token", spUtils.getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String result = jsonObject.getString("result");
                            // "detail" is read before "result" is checked, so a reply without it
                            // goes to the catch block, which shows the cached balance with no
                            // toast.
                            String detail = jsonObject.getString("detail");
                            if ("success".equals(result)) {
                                UserInfo.DetailBean.UserBean userInfo = gson.fromJson(detail, UserInfo.DetailBean.UserBean.class);

                                long goldNum = userInfo.getGold();
                                // The balance is stored as text for the fallbacks below, e.g. 120
                                // is saved as "120" and shown as 120.
                                spUtils.putString("goldNum", goldNum + "");
                                ticketView.setText("" + goldNum);
                            } else {
                                // An expired login leaves the balance view untouched; every other
                                // failure shows the last stored balance.
                                if ("illegalLogin".equals(detail)) {
                                    CaseFileUtils.showToast(activity, "账号过期，请重新登录");
                                    spUtils.putBoolean("isLogin", false);
                                    startActivity(new Intent(activity, LoginActivity.class));
                                } else {
                                    CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                                    ticketView.setText("" + spUtils.getString("goldNum"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ticketView.setText("" + spUtils.getString("goldNum"));
                        }
                    }
                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        // Without a reply, the last stored balance is shown together with a
                        // network error toast.
                        ticketView.setText("" + spUtils.getString("goldNum"));
                        CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                    }
                });
    }

    public void initViews() {
        backButton = (ImageView) findViewById(R.id.finish_back);
        titleView = (TextView) findViewById(R.id.page_title);
        doctorNameView = (TextView) findViewById(R.id.sign_doctor_name);
        doctorTimeView = (TextView) findViewById(R.id.sign_doctor_time);
        doctorDurationView = (TextView) findViewById(R.id.sign_doctor_duration);
        patientNameInput = (EditText) findViewById(R.id.sign_patient_name);
        patientPhoneInput = (EditText) findViewById(R.id.sign_patient_phone);
        ticketView = (TextView) findViewById(R.id.patient_medicine_ticket);
        signButton = (Button) findViewById(R.id.btn_sign);
        // Applies the app's status bar color once the views are found.
        CaseFileUtils.setStatusBarColor(activity);
    }

    public void loadIntentData() {
        titleView.setText("签约");
        gson = new Gson();
        String doctorName = getIntent().getStringExtra("realname");
        // These extras come from the launching screen. signChoiceId and doctorId go into SignInfo
        // unchanged, even when absent.
        signChoiceId = getIntent().getStringExtra("signchoiceid");
        String duration = getIntent().getStringExtra("signchoiceduration");
        doctorId = getIntent().getStringExtra(PrefKeys.doctorIdKey);

        // Today's date is computed here and sent as the sign date.
        signDate = DateUtils2.formatDate(System.currentTimeMillis());   //获得当前日期

        if (!TextUtils.isEmpty(doctorName)) {
            doctorNameView.setText(doctorName);
        }
        if (!TextUtils.isEmpty(duration)) {
            // The duration extra is a number of months, e.g. "6" is shown as "6个月"; a null or
            // empty extra keeps the layout's text.
            doctorDurationView.setText(duration + "个月");
        }
        if (!TextUtils.isEmpty(signDate)) {
            doctorTimeView.setText(signDate);
        }
    }

    public void bindListeners() {
        backButton.setOnClickListener(this);
        signButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.finish_back:
                finish();
                break;
            case R.id.btn_sign:
                // Each tap that passes validation sends its own request.
                submitSign();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_action);

        ((MyApplication) getApplication()).addActivity(this);
        // The order matters: views first, then the extras, which write to those views and create
        // gson, then the click listeners.
        initViews();
        loadIntentData();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the recharge screen shows the new balance.
        fetchGoldNum(); //获得金币数量
    }
}
