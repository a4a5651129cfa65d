/*
 * Runs the shared-record screen for one record, named by the caseID intent extra, with actions to
 * view a sample, share the record or edit it. Sharing and editing each post the record id with the
 * saved token. Their onBefore creates a progress dialog held in the shared progressDialog field,
 * and the reply handler dismisses it and then acts on the result and detail fields. A successful
 * share shows a dialog whose close button also finishes this screen. A successful edit fetch
 * parses detail with Gson into a CaseFile.DetailBean and hands it as a Parcelable to the edit
 * screen. On either request, a detail of "illegalLogin" clears the login flag and opens the login
 * screen.
 */
package com.qualezo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.lzy.okhttputils.request.PostRequest;
import com.qualezo.R;
import com.qualezo.application.MyApplication;
import com.qualezo.bean.CaseFile;
import com.qualezo.bean.StringConstans;
import com.qualezo.constant.ApiUrls;
import com.qualezo.util.DialogUtil;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.UserPreferences;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareCaseFileActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * These annotated fields are package-private so the binding class can assign them when
     * ButterKnife.bind runs.
     */
    @BindView(R.id.finish_back)
    ImageView finishBack;
    @BindView(R.id.page_title)
    TextView pageTitle;
    @BindView(R.id.right_title)
    TextView rightTitle;
    @BindView(R.id.look_casefile)
    LinearLayout look_casefile;
    @BindView(R.id.edit_casefile)
    LinearLayout edit_casefile;
    @BindView(R.id.share_casefile)
    Button share_casefile;
    /**
     * Lets the anonymous callbacks pass this activity as a Context.
     */
    private ShareCaseFileActivity activity = this;
    private UserPreferences preferences;
    /**
     * Read once in initData and sent unchanged as recordId when sharing and as id when fetching
     * for edit; it is null if the caller gave no caseID extra.
     */
    private String caseId;
    private Dialog progressDialog;
    /**
     * Holds the record parsed on the last successful edit fetch; it is also what gets parceled to
     * the edit screen.
     */
    private CaseFile.DetailBean caseFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_case_file);
        // Binding must come before initData and initListeners, which set the title text and attach
        // listeners to the bound views.
        ButterKnife.bind(this);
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

    private void lookCaseFile() {
        Intent intent = new Intent(activity, ShowExampleActivity.class);
        // Opens the sample screen with the share type "Normal"; caseId is not passed along.
        intent.putExtra(StringConstans.ShareCaseFileType, "Normal");
        startActivity(intent);
    }

    private void shareCase() {
        requestShare();
    }

    private void requestShare() {
        // The share request identifies the record by a recordId parameter plus the token header.
        PostRequest request = OkHttpUtils.post(ApiUrls.shareRecordUrl)
                .headers("token", preferences.getString("token"))
                .params("recordId", caseId);
        request.execute(new StringCallback() {

            @Override
            public void onBefore(BaseRequest request) {
                // The upload-style dialog is reused here, and its test_progress text view is
                // relabelled for this operation.
                progressDialog = DialogUtil.createUploadProgressDialog(activity);
                TextView progressTxt = (TextView) progressDialog.findViewById(R.id.test_progress);
                progressTxt.setText("正在操作");
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception exc) {
                // The isShowing check avoids dismissing a dialog that is already closed.
                if (progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
            }

            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String result = jsonObject.getString("result");
                    // Success closes the progress dialog and opens a confirmation dialog; tapping
                    // its finish_dialog view closes that dialog and then finishes this screen.
                    if ("success".equals(result)) {
                        progressDialog.dismiss();
                        final Dialog dialog = DialogUtil.createShareCaseFileDialog(activity);
                        TextView finishDialog = (TextView) dialog.findViewById(R.id.finish_dialog);
                        finishDialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                    } else {
                        // detail is read only on failure; if it is absent, getString throws and
                        // the catch block shows the generic server message.
                        String detail = jsonObject.getString("detail");
                        if ("illegalLogin".equals(detail)) {
                            progressDialog.dismiss();
                            CaseFileUtils.showToast(activity, "账号过期，请重新登录");
                            // An expired login clears the isLogin flag and opens the login screen,
                            // but this activity is not finished.
                            preferences.putBoolean("isLogin", false);
                            startActivity(new Intent(activity, LoginActivity.class));
                        } else if ("recordIncomplete".equals(detail)) {
                            progressDialog.dismiss();
                            // The server refuses to share a record it reports as incomplete; the
                            // toast asks the user to complete it first.
                            CaseFileUtils.showToast(activity, "完善您的病例后才能分享");
                        } else {
                            progressDialog.dismiss();
                            CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The null and isShowing checks let this path run whatever state the dialog is
                    // in when parsing fails.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                }
            }
        });
    }

    private void editCaseFile() {
        // The edit path fetches the full record again by id before opening the editor, rather than
        // editing locally held data.
        PostRequest request = OkHttpUtils.post("https://api.example:8443/app/record/findRecordById.do")
                .headers("token", preferences.getString("token"))
                .params("id", caseId);
        request.execute(new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                progressDialog = DialogUtil.createUploadProgressDialog(activity);
                TextView progressTxt = (TextView) progressDialog.findViewById(R.id.test_progress);
                progressTxt.setText("正在操作");
            }

            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String result = jsonObject.getString("result");
                    if ("success".equals(result)) {
                        progressDialog.dismiss();
                        Gson gson = new Gson();
                        // getString returns the detail value as text, and Gson maps that text onto
                        // DetailBean.
                        String caseFileJson = jsonObject.getString("detail");
                        caseFile = gson.fromJson(caseFileJson, CaseFile.DetailBean.class);
                        Bundle bundle = new Bundle();
                        // The editor receives the record under the StringConstans.CaseFile key as
                        // a Parcelable extra.
                        bundle.putParcelable(StringConstans.CaseFile, caseFile);
                        Intent intent = new Intent(activity, CaseFileEditActivity.class).putExtras(bundle);
                        startActivity(intent);
                    } else {
                        String detail = jsonObject.getString("detail");
                        if ("illegalLogin".equals(detail)) {
                            progressDialog.dismiss();
                            CaseFileUtils.showToast(activity, "账号过期，请重新登录");
                            preferences.putBoolean("isLogin", false);
                            startActivity(new Intent(activity, LoginActivity.class));
                        } else {
                            progressDialog.dismiss();
                            CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception exc) {
                // Unlike the share path, this handler checks for null before dismissing.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
            }
        });
    }

    public void initViews() {
        // The only view work outside ButterKnife is setting the status bar color.
        CaseFileUtils.setStatusBarColor(activity);
    }

    public void initData() {
        pageTitle.setText("共享病历");
        preferences = UserPreferences.getInstance();
        caseId = getIntent().getStringExtra(StringConstans.caseID);
    }

    public void initListeners() {
        look_casefile.setOnClickListener(this);
        edit_casefile.setOnClickListener(this);
        share_casefile.setOnClickListener(this);
        finishBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // rightTitle gets no listener, and clicks on ids not listed here fall through the switch
        // and do nothing.
        switch (v.getId()) {
            case R.id.finish_back:
                finish();
                break;
            case R.id.look_casefile:
                lookCaseFile();
                break;
            case R.id.share_casefile:
                shareCase();
                break;
            case R.id.edit_casefile:
                editCaseFile();
                break;
        }
    }
}
