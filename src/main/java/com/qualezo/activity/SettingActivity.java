/*
 * Runs the settings screen, which opens the password, user agreement and about screens and
 * performs a two-stage logout. Logout first posts the saved token to the server. Only a JSON reply
 * whose result is "success" goes on to logoutIm, which logs out of the chat client on a background
 * executor. On success it returns to the UI thread to clear local login state and open the login
 * screen. The progressDialog field is shared by both stages: logout's onBefore creates it, and the
 * failure paths of either stage or the final success path dismiss it.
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
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.lzy.okhttputils.request.PostRequest;
import com.qualezo.R;
import com.qualezo.application.MyApplication;
import com.qualezo.executor.ExecutorHolder;
import com.qualezo.util.DialogUtil;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.ImPreferences;
import com.qualezo.util.UserPreferences;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleView;
    private LinearLayout changePasswordLayout, userProtocolLayout, aboutLayout;
    private Button logoutButton;
    private Dialog progressDialog;
    /**
     * Lets the anonymous callbacks below pass this activity as a Context without writing
     * SettingActivity.this.
     */
    private SettingActivity activity = this;
    /**
     * Assigned in initData; logout and logoutIm read the token, the isLogin flag and the platform
     * name through it, so it must be set before any click can reach them.
     */
    private UserPreferences preferences;
    /**
     * Filled only when the chat logout succeeds; a null or empty value means no third-party
     * account is removed.
     */
    private String platformName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ((MyApplication) getApplication()).addActivity(this);
        initViews();
        initData();
        initListeners();
    }

    // Logs out on the server first; the chat logout follows only on success
    private void logout() {
        // The saved token travels as a request header and no body parameters are sent.
        PostRequest request = OkHttpUtils.post("https://api.example:8443/app/user/logout.do").headers("token", preferences.getString("token"));
        request.execute(new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                // onBefore runs before the request goes out, so progressDialog exists by the time
                // onError or onResponse dismiss it.
                progressDialog = DialogUtil.createProgressDialog(activity, "正在退出");
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception exc) {
                progressDialog.dismiss();
                CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
            }

            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                // A body that is not a JSON object, or has no result key, throws JSONException and
                // ends in the same toast as a network error.
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String result = jsonObject.getString("result");
                    if ("success".equals(result)) {
                        // The progress dialog stays open here; logoutIm's callbacks dismiss it
                        // once the chat logout finishes.
                        logoutIm();
                    } else {
                        progressDialog.dismiss();
                        CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                }
            }
        });
    }

    // Logs out of the chat service off the main thread, then clears the local login state on the UI thread
    private void logoutIm() {
        ExecutorHolder.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The chat client's callbacks are not run on the main thread by this code, so each
                // branch posts its UI work through runOnUiThread.
                EMClient.getInstance().logout(false, new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                // Clears the stored login flag before any navigation, so it is
                                // already false when the login screen opens.
                                preferences.putBoolean("isLogin", false);
                                // Resets the push alias to an empty string and passes null for the
                                // tags.
                                JPushInterface.setAliasAndTags(getApplicationContext(), "", null);
                                platformName = preferences.getString("platformName");
                                // A platform account is removed only when a non-empty platform
                                // name was saved and its authorization is still valid; otherwise
                                // this step is skipped.
                                if (!TextUtils.isEmpty(platformName)) {
                                    Platform platform = ShareSDK.getPlatform(platformName);
                                    if (platform.isAuthValid()) {
                                        platform.removeAccount(true);
                                    }
                                }
                                Toast.makeText(activity, "退出成功", Toast.LENGTH_SHORT).show();
                                // Blanks the chat user name kept in ImPreferences.
                                ImPreferences.getInstance().put("name", "");
                                Intent intent = new Intent(activity, LoginActivity.class);
                                startActivity(intent);
                                // Finishing after starting the login screen removes this settings
                                // screen from the back stack.
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onError(final int code, final String message) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                // The chat client's message is appended to the failure text; none
                                // of the local clearing steps run on this path.
                                Toast.makeText(activity, "退出失败" + message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onProgress(int i, String s) {

                    }
                });
            }
        });
    }

    /**
     * Looks up every view used later and sets the status bar color.
     */
    public void initViews() {
        backButton = (ImageView) findViewById(R.id.finish_back);
        titleView = (TextView) findViewById(R.id.page_title);
        changePasswordLayout = (LinearLayout) findViewById(R.id.change_password);
        userProtocolLayout = (LinearLayout) findViewById(R.id.user_protocl);
        aboutLayout = (LinearLayout) findViewById(R.id.abount_project);
        logoutButton = (Button) findViewById(R.id.login_out);
        CaseFileUtils.setStatusBarColor(activity);
    }

    public void initData() {
        titleView.setText("设置");
        preferences = UserPreferences.getInstance();
    }

    /**
     * All five clickable views share this activity as their listener, and onClick tells them apart
     * by id.
     */
    public void initListeners() {
        backButton.setOnClickListener(this);
        changePasswordLayout.setOnClickListener(this);
        userProtocolLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume so the statistics agent sees each visible period of this screen.
        com.stats.agent.StatisticsAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        com.stats.agent.StatisticsAgent.onResume(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finish_back:
                finish();
                break;
            case R.id.change_password:

                Intent intent = new Intent(activity, EditPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.user_protocl:
                Intent agreementIntent = new Intent(activity, ShowWebActivity.class);
                // The only extra passed to the web screen is htmltype, set to "agreement".
                agreementIntent.putExtra("htmltype", "agreement");
                startActivity(agreementIntent);
                break;
            case R.id.abount_project:
                startActivity(new Intent(this, AboutCompanyActivity.class));
                break;
            case R.id.login_out:
                // Starts the server-first logout chain; the remaining ids are plain navigation or
                // finish.
                logout();
                break;
            default:
                break;
        }
    }
}
