/*
 * Shows the pending withdrawal amount and the bank account stored in UserPrefs, and on submit
 * posts them with the stored token and account holder name, leaving the reply to WithdrawCallback.
 * initData must run after initViews because showAmount and showBankInfo write to the views. They
 * also fill the amount and account fields that submitWithdraw sends.
 */
package com.qualezo.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.lzy.okhttputils.OkHttpUtils;
import com.qualezo.R;
import com.qualezo.utils.UserPrefs;

public class CoinToMoneyActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener {
    Dialog loadingDialog;
    UserPrefs prefs;
    CoinToMoneyActivity activity = CoinToMoneyActivity.this;
    private TextView titleView;
    private TextView backButton;
    private Button withdrawButton;
    private TextView bankInfoView;
    private TextView amountView;
    private String account;
    private String amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdraw_layout);
        initViews();
        initData();
        bindListeners();
    }

    public void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        backButton = (TextView) findViewById(R.id.tv_back);
        withdrawButton = (Button) findViewById(R.id.btn_submit);
        amountView = (TextView) findViewById(R.id.account_amount);
        bankInfoView = (TextView) findViewById(R.id.account_info);
        StatusBarUtil.setColor(this, 16777215, 255);
    }

    public void initData() {
        titleView.setText("金币提现");
        prefs = UserPrefs.get(activity);
        showAmount();
        showBankInfo();
    }

    public void bindListeners() {
        backButton.setOnClickListener(this);
        withdrawButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_submit:
                submitWithdraw();
                break;
        }
    }

    private void showAmount() {
        // The stored value is shown with a point before its last two characters: "12345" becomes
        // "123.45" and "12" becomes ".12". It needs at least two characters, since "5" makes
        // substring(0, -1) throw. When the value is empty or null, the view keeps its layout text.
        amount = prefs.getString("applyMoneyNum");
        if (!TextUtils.isEmpty(amount)) {
            String money = new StringBuffer()
                    .append(amount.substring(0, amount.length() - 2) + "." + amount.substring(amount.length() - 2, amount.length()))
                    .toString();
            amountView.setText(money);
        }
    }

    private void showBankInfo() {
        // Spaces are removed first, so "1234 5678" becomes account "12345678" and the view shows
        // the bank type followed by "(5678)". Fewer than four remaining characters make the
        // substring below throw.
        char[] chars = prefs.getString("bank_number").trim().toCharArray();
        StringBuffer buffer = new StringBuffer();
        for (char aChar : chars)
            if (aChar != ' ')
                buffer.append(aChar);
        account = buffer.toString();
        String part = account.substring(account.length() - 4, account.length());
        String text = prefs.getString("bank_type") + "(" + part + ")";
        bankInfoView.setText(text);
    }

    /**
     * The gold parameter is the raw stored amount, not the formatted one, and concatenation turns
     * a null amount into the text "null".
     */
    private void submitWithdraw() {
        OkHttpUtils
                .post("https://203.0.113.10:8443/app/user/withdraw.do")
                .headers("token", prefs.getString("token"))
                .params("gold", "" + amount)
                .params("name", prefs.getString("bank_name"))
                .params("payAccount", account)
                .params("bank", prefs.getString("bank_type"))
                .execute(new WithdrawCallback(activity));
    }
}
