/*
 * Collects an Alipay account and real name, checks them with InputValidator, and posts them with
 * the stored token. The request's onBefore builds a loading dialog and relabels it, and each
 * response path dismisses it. On success a toast is shown, PublicNumberActivity is opened and this
 * screen closes. Otherwise the server's detail code selects a toast, and "illegalLogin" also
 * clears the login flag and opens the login screen. onCreate registers the activity with the
 * application, then sets up views, data and listeners in that order.
 */
package com.qualezo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BindAipayActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView pageTitle,cancelText;
    private Button bindButton;
    private UserPreferences prefs;
    private Dialog loadingDialog;
    private EditText accountInput,nameInput;
    /**
     * Used by the callbacks and helpers in place of the anonymous class's own this.
     */
    private BindAipayActivity context=this;
    public void initViews() {
        bindButton=(Button)findViewById(R.id.button_bingAlipay);
        pageTitle=(TextView)findViewById(R.id.page_title);
        cancelText=(TextView)findViewById(R.id.text_cancel);
        accountInput=(EditText)findViewById(R.id.alipay_account);
        nameInput=(EditText)findViewById(R.id.alipay_name);
        CaseFileUtils.setStatusBarColor(context);
    }
    public void initData() {
        pageTitle.setText("兑换收益");
        // The preferences instance must be set here before submitBind reads the token from it.
        prefs= UserPreferences.getInstance();
    }
    public void initListeners() {
        cancelText.setOnClickListener(this);
        bindButton.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // The cancel text closes the screen without sending anything.
            case R.id.text_cancel:
                finish();
                break;
            case R.id.button_bingAlipay:
                submitBind();
                break;
        }
    }

    private void submitBind() {
        // Both inputs are trimmed, so " abc " is validated and sent as "abc".
        final String account = accountInput.getText().toString().trim();
        final String realname = nameInput.getText().toString().trim();
        /*验证支付宝信息*/
        if (InputValidator.validateAlipayAccount(context,account,realname)){
            OkHttpUtils.post("https://service.example:8443/app/user/bindAlipayAccount.do")
                    .headers("token", prefs.getString("token"))
                    .params("account", account)
                    .params("realName",realname)
                    .execute(new StringCallback() {
                        @Override
                        public void onBefore(BaseRequest request) {
                            loadingDialog = DialogUtil.createLoginProgressDialog(context);
                            // The dialog's progress_text view is relabelled, so that id must exist
                            // in the dialog's layout.
                            TextView text = (TextView) loadingDialog.findViewById(R.id.progress_text);
                            text.setText("正在操作");
                        }
                        @Override
                        public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                            try {
                                JSONObject responseJson = new JSONObject(s);
                                // Success replaces this screen with PublicNumberActivity instead
                                // of returning a result to the caller.
                                if ("success".equals(responseJson.getString("result"))) {
                                    loadingDialog.dismiss();
                                    CaseFileUtils.showToast(context,"绑定成功");
                                    startActivity(new Intent(context, PublicNumberActivity.class));
                                    finish();
                                } else {
                                    loadingDialog.dismiss();
                                    // detail is read only on failure, and a missing key throws
                                    // into the catch with the generic toast.
                                    String detail=responseJson.getString("detail");
                                    // The codes are compared as exact strings in this order, and
                                    // any unmatched code gets the generic server toast.
                                    if ("areadyRegister".equals(detail)){
                                        CaseFileUtils.showToast(context, "该手机号已绑定其他账号");
                                    }
                                    else if ("codeInputError".equals(detail)){
                                        CaseFileUtils.showToast(context,"验证码错误");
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
                                // A body that is not valid JSON lands here and is treated the same
                                // as an unknown server error.
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                CaseFileUtils.showToast(context, "服务器开小差去了，马上回来！");
                            }
                        }

                        @Override
                        public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                            // The dialog may already be gone, so it is checked before dismissing.
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            CaseFileUtils.showToast(context, "网络连接错误，请检查您的网络设置");
                        }
                    });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_aipay);
        ((MyApplication) getApplication()).addActivity(this);
        initViews();
        initData();
        initListeners();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Each onPause report pairs with the onResume report below for the statistics agent.
        StatisticsAgent.onPause(this);

    }
    @Override
    public void onResume() {
        super.onResume();
        StatisticsAgent.onResume(this);
    }
}
