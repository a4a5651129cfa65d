/*
 * Collects a cardholder name, card number and bank name, checks them with InputValidator, and
 * posts them with the stored token. The flow matches the Alipay binding screen: onBefore builds
 * and labels a progress dialog, success opens PublicNumberActivity and finishes, and failure codes
 * choose a toast, with "illegalLogin" clearing the login flag and opening the login screen.
 * onCreate wires views, then data, then listeners, so the preferences instance exists before any
 * submit click.
 */
package com.qualezo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.stats.agent.StatisticsAgent;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.qualezo.R;
import com.qualezo.application.MyApplication;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.DialogUtil;
import com.qualezo.util.InputValidator;
import com.qualezo.util.UserPreferences;
import com.qualezo.view.BankCardEditText;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BindBankCardActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView pageTitle;
    private ImageView finishBack;
    private BankCardEditText numberInput;
    private EditText nameInput,bankNameInput;
    private Button submitButton;

    private Dialog loadingDialog;
    private UserPreferences prefs;
    private BindBankCardActivity context = this;

    private void submitBinding() {
        // Only the card number is trimmed, so the name and bank name are validated and sent
        // exactly as typed.
        String name=nameInput.getText().toString();
        String number=numberInput.getText().toString().trim();
        String Banktype=bankNameInput.getText().toString();
        /*验证银行卡*/
        if (InputValidator.validateBankCard(context,name,number,Banktype)){
            OkHttpUtils.post("https://service.example:8443/app/user/bindBankCardAccount.do")
                    .headers("token", prefs.getString("token"))
                    .params("account", number)
                    .params("realName",name)
                    .params("bankName",Banktype)
                    .execute(new StringCallback() {
                        @Override
                        public void onBefore(BaseRequest request) {
                            loadingDialog = DialogUtil.createSubmitCommentProgressDialog(context);
                            // This dialog comes from a different factory than the Alipay screen's
                            // and is relabelled through text_progress, which must match that
                            // dialog's layout.
                            TextView text = (TextView) loadingDialog.findViewById(R.id.text_progress);
                            text.setText("正在操作");
                        }
                        @Override
                        public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                            try {
                                JSONObject responseJson = new JSONObject(s);
                                // Success replaces this screen with PublicNumberActivity.
                                if ("success".equals(responseJson.getString("result"))) {
                                    loadingDialog.dismiss();
                                    CaseFileUtils.showToast(context,"绑定成功");
                                    startActivity(new Intent(context, PublicNumberActivity.class));
                                    finish();
                                } else {
                                    loadingDialog.dismiss();
                                    String detail=responseJson.getString("detail");
                                    // "areadyBind" must match the server's code character for
                                    // character, so the duplicate-card message appears only for
                                    // that exact string.
                                    if ("areadyBind".equals(detail)){
                                        CaseFileUtils.showToast(context, "该账号已经绑定");
                                    } else if ("illegalLogin".equals(detail)) {
                                        loadingDialog.dismiss();
                                        CaseFileUtils.showToast(context, "账号过期，请重新登录");
                                        prefs.putBoolean("isLogin", false);
                                        startActivity(new Intent(context, LoginActivity.class));
                                    }  else {
                                        loadingDialog.dismiss();
                                        CaseFileUtils.showToast(context, "服务器开小差去了，马上回来！");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A reply that is not valid JSON reaches here and gets the same
                                // message as an unknown server code.
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                CaseFileUtils.showToast(context, "服务器开小差去了，马上回来！");
                            }
                        }
                        @Override
                        public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                            // Connection failures show the network message, separate from server
                            // errors.
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            CaseFileUtils.showToast(context, "网络连接错误，请检查您的网络设置");
                        }
                    });
        }
    }
    public void initViews() {
        pageTitle= (TextView) findViewById(R.id.page_title);
        finishBack= (ImageView) findViewById(R.id.finish_back);
        nameInput=(EditText)findViewById(R.id.bankcard_name);
        // The number field is a BankCardEditText, and its text is trimmed before it is used in
        // submitBinding.
        numberInput=(BankCardEditText)findViewById(R.id.bankcard_number);
        bankNameInput=(EditText)findViewById(R.id.bankcard_type);
        submitButton=(Button)findViewById(R.id.bankcard_sumbit);
        CaseFileUtils.setStatusBarColor(context);
    }
    public void initData() {
        // Must run before any submit click, since submitBinding reads the token through prefs.
        prefs= UserPreferences.getInstance();
        pageTitle.setText("兑换收益");

    }
    public void initListeners() {
        finishBack.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // The back arrow closes the screen without submitting.
            case R.id.finish_back:
                finish();
                break;
            case R.id.bankcard_sumbit:
                submitBinding();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_bank_card);
        ((MyApplication) getApplication()).addActivity(this);
        initViews();
        initData();
        initListeners();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Reported alongside onResume so the statistics agent can track time on this screen.
        StatisticsAgent.onPause(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        StatisticsAgent.onResume(this);
    }
}
