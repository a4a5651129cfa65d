/*
 * Shows the user's medicine coin balance and income, and starts the coin-to-money exchange. Each
 * onResume posts findUser to refresh both numbers and caches them in UserPreferences as strings,
 * falling back to the cached values when the request or parsing fails. The exchange button first
 * fetches the user's bound accounts. With at least one, it opens PublicNumberActivity; otherwise a
 * dialog offers Alipay or bank card, and startBindFlow routes to phone verification or phone
 * binding. prefs is set in initData during onCreate, so every request and handler relies on
 * onCreate having run first. An agreement toggle controls whether the exchange button responds.
 */
package com.qualezo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.lzy.okhttputils.request.PostRequest;
import com.stats.agent.StatisticsAgent;
import com.qualezo.R;
import com.qualezo.application.MyApplication;
import com.qualezo.bean.BindAccount;
import com.qualezo.bean.StringConstans;
import com.qualezo.bean.UserInfo;
import com.qualezo.constant.PrefKeys;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.DialogUtil;
import com.qualezo.util.UserPreferences;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MedicineCoinActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView titleView;
    private Button coinToMoneyButton;
    private ImageView backButton;
    private MedicineCoinActivity self = this;
    private UserPreferences prefs;
    private TextView recordText;
    private TextView aboutText;
    private TextView moneyText;
    private TextView coinText;
    /**
     * Recreated on each successful response rather than once per activity.
     */
    private Gson gson;
    private TextView agreementText;
    private ImageView agreementCheck;
    /**
     * Used only by the bound-accounts request.
     */
    private Dialog progressDialog;

    /**
     * Closes the account-type dialog first. A non-empty stored "phone" sends the user to
     * VerifyPhoneActivity; otherwise BindPhoneActivity opens with the extra source tag
     * "medicinecoin". Both receive the chosen account type.
     */
    private void startBindFlow(Dialog dialog, String accountType) {
        dialog.dismiss();
        if (!TextUtils.isEmpty(prefs.getString("phone"))) {
            Intent intent = new Intent(self, VerifyPhoneActivity.class);
            intent.putExtra(StringConstans.AccountType, accountType);
            startActivity(intent);
        } else {
            Intent intent = new Intent(self, BindPhoneActivity.class);
            intent.putExtra(StringConstans.AccountType, accountType);
            intent.putExtra(StringConstans.source, "medicinecoin");
            startActivity(intent);
        }
    }

    /**
     * Refreshes the coin and income display from the server and keeps the cache in step. Every
     * failure path shows the cached values instead.
     */
    private void loadUserInfo() {
        PostRequest request = OkHttpUtils.post("https://www.clinic.example:8443/api/user/findUser.do")
                .headers("token", prefs.getString("token"));
        request.execute(new StringCallback() {
            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                // Concatenating with "" turns whatever getString returns into text, including
                // null.
                coinText.setText(prefs.getString(PrefKeys.medicineCoinKey) + "");
                moneyText.setText(prefs.getString(PrefKeys.incomeKey) + "");
                CaseFileUtils.showToast(self, "网络连接错误，请检查您的网络设置");
            }

            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String resultCode = jsonObject.getString("result");
                    if ("success".equals(resultCode)) {
                        gson = new Gson();
                        UserInfo.DetailBean.UserBean bean = gson.fromJson(jsonObject.getString("detail"),
                                UserInfo.DetailBean.UserBean.class);
                        // The coin is a long and income a double. For example, coin 120 and income
                        // 35.0 are cached and shown as "120" and "35.0".
                        long coin = bean.getCoin();
                        double money = bean.getIncome();
                        prefs.putString(PrefKeys.medicineCoinKey, coin + "");
                        prefs.putString(PrefKeys.incomeKey, money + "");
                        coinText.setText(coin + "");
                        moneyText.setText(money + "");
                    } else if ("illegalLogin".equals(jsonObject.getString("detail"))) {
                        CaseFileUtils.showToast(self, "账号过期，请重新登录");
                        prefs.putBoolean("isLogin", false);
                        startActivity(new Intent(self, LoginActivity.class));
                    } else {
                        CaseFileUtils.showToast(self, "服务器开小差去了，马上回来！");
                        coinText.setText(prefs.getString(PrefKeys.medicineCoinKey) + "");
                        moneyText.setText(prefs.getString(PrefKeys.incomeKey) + "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CaseFileUtils.showToast(self, "服务器开小差去了，马上回来！");
                    coinText.setText(prefs.getString(PrefKeys.medicineCoinKey) + "");
                    moneyText.setText(prefs.getString(PrefKeys.incomeKey) + "");
                }
            }
        });
    }

    /**
     * Wires the account-type choices: Alipay passes "BindAlipay", bank card passes "BindCard", and
     * cancel only dismisses.
     */
    private void showBindTypeDialog() {
        final Dialog dialog = DialogUtil.createAccountTypeDialog(self);
        LinearLayout alipay = (LinearLayout) dialog.findViewById(R.id.accountType_alipay);
        LinearLayout bankCard = (LinearLayout) dialog.findViewById(R.id.accountType_card);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel_text);
        alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBindFlow(dialog, "BindAlipay");
            }
        });
        bankCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBindFlow(dialog, "BindCard");
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Asks which payout accounts are bound before any exchange, showing a progress dialog while
     * the request runs.
     */
    private void fetchBindAccounts() {

        PostRequest request = OkHttpUtils.post("https://www.clinic.example:8443/api/user/getBindAccounts.do")
                .headers("token", prefs.getString("token"));
        request.execute(new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                progressDialog = DialogUtil.createSubmitCommentProgressDialog(self);
                TextView showText = (TextView) progressDialog.findViewById(R.id.text_progress);
                showText.setText("正在操作");
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                CaseFileUtils.showToast(self, "网络连接错误，请检查您的网络设置");
            }

            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String resultCode = jsonObject.getString("result");
                    // Dismissed before branching, so every parsable response closes the dialog. If
                    // reading "result" throws, the catch block dismisses it instead.
                    progressDialog.dismiss();
                    if ("success".equals(resultCode)) {
                        gson = new Gson();
                        // The whole body, not just "detail", is mapped onto BindAccount, whose
                        // detail list holds the bound accounts.
                        BindAccount bindaccount = gson.fromJson(s, BindAccount.class);
                        // An account is already bound: go on to the exchange page, else ask which type to bind
                        if (bindaccount.getDetail().size() != 0) {
                            Intent intent = new Intent(self, PublicNumberActivity.class);
                            startActivity(intent);
                        } else {
                            showBindTypeDialog();
                        }

                    } else if ("illegalLogin".equals(jsonObject.getString("detail"))) {
                        CaseFileUtils.showToast(self, "账号过期，请重新登录");
                        prefs.putBoolean("isLogin", false);
                        startActivity(new Intent(self, LoginActivity.class));
                    } else {
                        CaseFileUtils.showToast(self, "服务器开小差去了，马上回来！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    CaseFileUtils.showToast(self, "服务器开小差去了，马上回来！");
                }
            }
        });

    }

    public void initViews() {
        coinToMoneyButton = (Button) findViewById(R.id.button_coinToMoney);
        titleView = (TextView) findViewById(R.id.page_title);
        backButton = (ImageView) findViewById(R.id.finish_back);
        coinText = (TextView) findViewById(R.id.medicine_coin);
        moneyText = (TextView) findViewById(R.id.money_number);
        recordText = (TextView) findViewById(R.id.medicine_record);
        aboutText = (TextView) findViewById(R.id.medicine_about);
        agreementText = (TextView) findViewById(R.id.agreement_info);
        agreementCheck = (ImageView) findViewById(R.id.agreement_choice);
        CaseFileUtils.setStatusBarColor(self);
    }

    public void initData() {
        titleView.setText("我的医币");
        prefs = UserPreferences.getInstance();
        // Agreement starts accepted, matching the exchange button's initial clickable state.
        agreementCheck.setSelected(true);
    }

    public void bindListeners() {
        backButton.setOnClickListener(this);
        coinToMoneyButton.setOnClickListener(this);
        recordText.setOnClickListener(this);
        aboutText.setOnClickListener(this);
        agreementText.setOnClickListener(this);
        agreementCheck.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finish_back:
                finish();
                break;
            case R.id.button_coinToMoney:
                fetchBindAccounts();
                break;
            case R.id.medicine_record:
                startActivity(new Intent(self, MedicineCoinRecordActivity.class));
                break;
            case R.id.medicine_about:
                startActivity(new Intent(self, ShowWebActivity.class).putExtra("htmltype", "aboutMedicineCoin"));
                break;
            // The selected state of the check image stands for agreement. Deselecting it makes the
            // exchange button unclickable and swaps its background; selecting it again restores
            // both.
            case R.id.agreement_choice:
                if (agreementCheck.isSelected()) {
                    agreementCheck.setSelected(false);
                    coinToMoneyButton.setClickable(false);
                    coinToMoneyButton.setBackgroundResource(R.drawable.btn_unclicable_bg);
                } else {
                    agreementCheck.setSelected(true);
                    coinToMoneyButton.setClickable(true);
                    coinToMoneyButton.setBackgroundResource(R.drawable.button_selector);
                }
                break;
            case R.id.agreement_info:
                startActivity(new Intent(self, ShowWebActivity.class).putExtra("htmltype", "exchangeAggrement"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicine_coin);
        ((MyApplication)getApplication()).addActivity(this);
        initViews();
        initData();
        bindListeners();
    }


    @Override
    public void onPause() {
        super.onPause();
        StatisticsAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including returns from the binding and exchange screens, so the
        // balances reflect changes made there.
        loadUserInfo();
        StatisticsAgent.onResume(this);
    }

}
