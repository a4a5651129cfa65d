/*
 * Collects a free-text suggestion plus a contact number and posts them to the feedback service.
 * onCreate binds the views, registers with the application and runs initViews, initData and
 * initListeners in that order, so the button and back-arrow listeners exist before the user can
 * act. A submit click joins the two fields into one string and sends it with the stored token; the
 * callback drives a progress dialog and one toast. The server reply then either finishes the
 * screen, sends the user to LoginActivity, or leaves the screen open.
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.qualezo.R;
import com.qualezo.application.MyApplication;
import com.qualezo.util.DialogUtil;
import com.qualezo.util.UserPreferences;
import com.qualezo.util.CaseFileUtils;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SuggestFeedbackActivity extends AppCompatActivity {
    @BindView(R.id.button_submit)
    Button button_submit;
    @BindView(R.id.edittext_phone)
    EditText edittext_phone;
    @BindView(R.id.edittext_suggest)
    EditText edittext_suggest;
    /**
     * Only assigned by the ButterKnife binding in onCreate, since initViews does not look it up,
     * so initListeners must run after ButterKnife.bind or this field is still null.
     */
    @BindView(R.id.finish_back)
    ImageView finish_back;
    private UserPreferences prefs;
    /**
     * Created in onBefore of each request and dismissed by whichever result branch runs; all
     * handlers share this one field.
     */
    private Dialog progressDialog;
    private SuggestFeedbackActivity activity = this;
    /**
     * Re-fetches the views that ButterKnife already bound, which leaves the same widgets in the
     * fields, and applies the status bar colour.
     */
    public void initViews() {
        //评价编辑框
        edittext_suggest = (EditText) findViewById(R.id.edittext_suggest);
        //联系方式编辑框
        edittext_phone = (EditText) findViewById(R.id.edittext_phone);
        //提交按钮
        button_submit = (Button) findViewById(R.id.button_submit);
        //设置沉浸式的状态栏
        CaseFileUtils.setStatusBarColor(activity);
    }
    public void initData() {
        prefs = UserPreferences.getInstance();
    }
    /**
     * Relies on both buttons being set and on prefs from initData, because submit goes on to read
     * the token from prefs.
     */
    public void initListeners() {
        button_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
        finish_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    /**
     * The phone label is always appended, even when the phone box is empty; for suggestion "ok"
     * and phone "123" the posted text is "ok联系方式=123". Only an empty suggestion blocks the
     * request.
     */
    private void submit() {
        String tel="联系方式=" + edittext_phone.getText().toString();
        String suggest = edittext_suggest.getText().toString();
        if (!TextUtils.isEmpty(suggest)) {
            postFeedback(suggest+tel);
        } else {
            CaseFileUtils.showToast(activity, "请先填写您的宝贵建议！");
        }
    }
    private void postFeedback(String suggest) {
        // Sends the joined text as the "suggestion" parameter, with the saved login token as a
        // "token" header.
        OkHttpUtils.post("https://service.example:8443/app/user/feedback.do")
                .headers("token", prefs.getString("token"))
                .params("suggestion", suggest)
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        // The dialog text is set by looking up progress_text inside the dialog, so
                        // the dialog layout must contain that id.
                        progressDialog = DialogUtil.createLoginProgressDialog(activity);
                        ((TextView) progressDialog.findViewById(R.id.progress_text)).setText("正在提交");
                    }

                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        onFeedbackResult(isFromCache, s, request, response);
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        progressDialog.dismiss();
                        CaseFileUtils.showToast(activity, "网络请求失败，请检查您的网络设置");
                    }
                });
    }
    /**
     * The reply is JSON with a "result" field and, on failure, a "detail" field; org.json's
     * getString throws JSONException when a key is absent, which lands in the catch block with the
     * generic failure toast.
     */
    private void onFeedbackResult(boolean isFromCache, String s, Request request, Response response) {
        try {
            JSONObject object = new JSONObject(s);
            if ("success".equals(object.getString("result"))) {
                progressDialog.dismiss();
                CaseFileUtils.showToast(activity, "提交成功，感谢您的意见");
                finish();
            } else {
                String detail = object.getString("detail");

                // On an expired login the stored isLogin flag is cleared and the login screen is
                // opened on top, without finishing this activity.
                if ("illegalLogin".equals(detail)) {
                    //账号过期，重新登录
                    CaseFileUtils.showToast(activity, "账号过期，请重新登录");
                    progressDialog.dismiss();
                    prefs.putBoolean("isLogin", false);
                    startActivity(new Intent(activity, LoginActivity.class));

                } else  if ("unknownError".equals(detail)) {
                    progressDialog.dismiss();
                    CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                } else {
                    progressDialog.dismiss();
                    CaseFileUtils.showToast(activity, "提交失败，请稍后重试");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.dismiss();
            CaseFileUtils.showToast(activity, "提交失败，请稍后重试");
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion_feed_back);
        // Must come before initListeners, because finish_back gets its value only here.
        ButterKnife.bind(this);
        ((MyApplication) getApplication()).addActivity(this);
        initViews();
        initData();
        initListeners();
    }
    /**
     * 页面pause后调用
     */
    @Override
    public void onPause() {
        super.onPause();
        com.stats.agent.StatisticsAgent.onPause(this);
    }
    /**
     * 页面resume后调用
     */
    @Override
    public void onResume() {
        super.onResume();
        com.stats.agent.StatisticsAgent.onResume(this);
    }
}
