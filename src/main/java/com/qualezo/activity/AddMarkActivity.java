/*
 * Lets the user edit a remark for a contact, identified by an hxid passed in the launching intent,
 * and posts it to the server. ButterKnife binds the views in onCreate before initViews and
 * initData run, so the annotated fields are set by the time those methods use them. initData also
 * fetches the preferences instance that submitRemark reads the token from. A "success" result
 * hands the new remark back to the caller through setResult and closes the screen; any other
 * outcome shows a toast and keeps the screen open.
 */
package com.qualezo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.qualezo.R;
import com.qualezo.application.MyApplication;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.DialogUtil;
import com.qualezo.util.UserPreferences;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe : 修改备注
 */
public class AddMarkActivity extends AppCompatActivity {
    @BindView(R.id.finish_back)
    ImageView finishBack;
    @BindView(R.id.page_title)
    TextView pageTitle;
    @BindView(R.id.right_title)
    TextView rightTitle;
    @BindView(R.id.edit_remark)
    EditText editRemark;
    @BindView(R.id.icon_delete)
    ImageView iconDelete;

    /**
     * Kept so the anonymous network callbacks can refer to the activity as a Context.
     */
    private AddMarkActivity context = this;
    private UserPreferences prefs;
    private Dialog loadingDialog;
    /**
     * Set from the "hxid" intent extra in initData and sent as hxAccount; it is null when the
     * caller did not supply it.
     */
    private String hxid;

    /**
     * The generated binding class routes clicks from all three views to this one handler.
     */
    @OnClick({R.id.finish_back, R.id.icon_delete, R.id.right_title})
    public void clickEvent(View view) {
        switch (view.getId()) {
            case R.id.finish_back:
                finish();
                break;
            case R.id.icon_delete:
                // Only clears the field; nothing is sent until the submit title is tapped.
                editRemark.setText("");
                break;
            case R.id.right_title:
                submitRemark();
                break;
        }
    }

    private void submitRemark() {
        final String remark = editRemark.getText().toString();
        // TextUtils.isEmpty checks for length zero and the text is not trimmed, so a remark of " "
        // passes and is sent as typed.
        if (TextUtils.isEmpty(remark)) {
            CaseFileUtils.showToast(context, "备注不能为空哦");
        } else {
            OkHttpUtils.post("https://service.example:8443/app/doctor/imUser/createMark.do")
                    .headers("token", prefs.getString("token"))
                    .params("markContent", remark)
                    .params("hxAccount", hxid)
                    .execute(new StringCallback() {
                        // onBefore creates the progress dialog before the request starts; every
                        // later branch dismisses it.
                        @Override
                        public void onBefore(BaseRequest request) {
                            loadingDialog = DialogUtil.createProgressDialog(context, "正在操作");

                        }

                        @Override
                        public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                            try {
                                JSONObject responseJson = new JSONObject(s);
                                // Only the exact string "success" counts. Any other value goes to
                                // the detail check, and a missing key makes getString throw, which
                                // lands in the catch below.
                                if ("success".equals(responseJson.getString("result"))) {
                                    loadingDialog.dismiss();
                                    Intent intent = new Intent();
                                    intent.putExtra("remark", remark);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else {
                                    loadingDialog.dismiss();
                                    // "illegalLogin" marks an expired session: the stored login
                                    // flag is cleared and the login screen is opened on top of
                                    // this one, which is not finished.
                                    if ("illegalLogin".equals(responseJson.getString("detail"))) {
                                        loadingDialog.dismiss();
                                        CaseFileUtils.showToast(context, "账号过期，请重新登录");
                                        prefs.putBoolean("isLogin", false);
                                        startActivity(new Intent(context, LoginActivity.class));
                                    } else {
                                        loadingDialog.dismiss();
                                        CaseFileUtils.showToast(context, "服务器开小差去了，马上回来！");
                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // The dialog is checked before dismissing because the failure can
                                // come after a branch has already dismissed it.
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                CaseFileUtils.showToast(context, "服务器开小差去了，马上回来！");
                            }
                        }

                        @Override
                        public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                            // Network failures get their own message, distinct from the
                            // server-error toast.
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            CaseFileUtils.showToast(context, "网络连接错误，请检查您的网络设置");
                        }
                    });
        }
    }

    public void initViews() {
        CaseFileUtils.setStatusBarColor(context);
        rightTitle.setVisibility(View.VISIBLE);
        rightTitle.setText("提交");
    }

    public void initData() {
        prefs = UserPreferences.getInstance();
        pageTitle.setText("修改备注");
        // An existing remark is prefilled, and the cursor is placed at its end, so a remark of
        // length 4 puts the selection at 4.
        String remark = getIntent().getStringExtra("remark");
        hxid = getIntent().getStringExtra("hxid");
        if (!TextUtils.isEmpty(remark)) {
            editRemark.setText(remark);
            editRemark.setSelection(remark.length());
        }
    }

    public void initListeners() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_mark);
        ButterKnife.bind(this);
        ((MyApplication) getApplication()).addActivity(this);
        initViews();
        initData();
        initListeners();
    }
}
