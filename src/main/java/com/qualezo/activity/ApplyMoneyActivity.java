/*
 * Lets the user enter a number of gold coins and submit a charge application for the record whose
 * id arrives in the "recordId" intent extra. onCreate finds the views, reads the extra and the
 * stored preferences, then attaches the click handlers. The submit handler checks for input and
 * posts recordId and gold with the stored token, leaving the reply to ApplyCallback.
 */
package com.qualezo.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.lzy.okhttputils.OkHttpUtils;
import com.qualezo.R;
import com.qualezo.utils.ToastUtil;
import com.qualezo.utils.UserPrefs;

public class ApplyMoneyActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener {
    Dialog loadingDialog;
    UserPrefs prefs;
    ApplyMoneyActivity activity = ApplyMoneyActivity.this;
    private ImageView backButton;
    private TextView titleView;
    private EditText amountInput;
    private Button submitButton;
    private String recordId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apply_money);
        // The order matters: initData writes to titleView and bindListeners attaches to the
        // buttons, so both need the views that initViews looks up first.
        initViews();
        initData();
        bindListeners();
    }

    public void initViews() {
        backButton = (ImageView) findViewById(R.id.back);
        titleView = (TextView) findViewById(R.id.tv_title);
        amountInput = (EditText) findViewById(R.id.apply_money_input);
        submitButton = (Button) findViewById(R.id.apply_money_submit);
        StatusBarUtil.setColor(this, 16777215, 255);
    }

    public void initData() {
        titleView.setText("申请收费");
        recordId = getIntent().getStringExtra("recordId");
        prefs = UserPrefs.get(activity);
    }

    public void bindListeners() {
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.apply_money_submit:
                // The empty check runs on the untrimmed text, so input of only spaces passes it
                // and is sent as an empty string after trim.
                if (!TextUtils.isEmpty(amountInput.getText()))
                    submitApply(amountInput.getText().toString().trim());
                else
                    ToastUtil.show(activity, "请先填写收费金币数量");
                break;
        }
    }

    /**
     * number is not checked to be numeric here, so whatever text was typed goes out as the gold
     * parameter.
     */
    private void submitApply(String number) {
        OkHttpUtils
                .post("http://203.0.113.10:8080/app/appraise/applyForPay.do")
                .headers("token", prefs.getString("token"))
                .params("recordId", recordId)
                .params("gold", number)
                .execute(new ApplyCallback(activity));
    }
}
