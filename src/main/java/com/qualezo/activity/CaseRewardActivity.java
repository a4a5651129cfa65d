/*
 * Lets the user spend an amount of 医票 (sent to the server as "gold") to thank either a doctor or a
 * case record, depending on the intent's "source" extra. onCreate binds the views, then initData
 * reads the intent. With source "THANK" it looks up the doctor from the "hxid" extra; otherwise it
 * takes the name, avatar and case id straight from the extras. Picking an amount through
 * changeBackground or the custom-amount dialog fills rewardNum, and showRewardDialog checks it
 * and, after confirmation, posts it through rewardDoctor or rewardCase. The fields rewardNum,
 * source, customerId and caseId are shared state written by these steps and read by the later
 * requests, and loadUserGold refreshes the balance on every resume.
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

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.qualezo.R;
import com.qualezo.application.MyApplication;
import com.qualezo.bean.StringConstans;
import com.qualezo.bean.UserInfo;
import com.qualezo.util.DensityUtils;
import com.qualezo.util.DialogUtil;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.UserPreferences;
import com.qualezo.wxapi.WXPayEntryActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 病例答谢界面
 */

public class CaseRewardActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Alias for the activity, so anonymous listeners and network callbacks can pass it as a
     * Context without writing CaseRewardActivity.this.
     */
    private CaseRewardActivity self = this;
    private ImageView backButton;
    /**
     * The reward option view currently marked selected. It is null until the first pick, and
     * changeBackground uses it to clear the previous choice.
     */
    private View selectedView;
    private TextView titleView;
    private UserPreferences prefs = UserPreferences.getInstance();
    private CircleImageView userAvatar;
    private TextView userNameView;
    private TextView thankView;
    private Button rewardButton;
    /**
     * Amount to spend, kept as text because it is sent as a request parameter. It holds a preset
     * such as "5" or whatever the user typed in the custom dialog, and may be null, empty or
     * non-numeric until showRewardDialog checks it.
     */
    private String rewardNum;
    private TextView coinNumberView;
    private String caseId;
    /**
     * Intent extra that picks the mode: "THANK" thanks a doctor, and any other value, including
     * null, thanks a case record.
     */
    private String source;
    private Dialog progressDialog;
    /**
     * Doctor id filled in by queryCustomer's successful response and sent by rewardDoctor. As an
     * int field it stays 0 until that response arrives.
     */
    private int customerId;
    /**
     * Created in loadUserGold's success branch to turn the user detail JSON into a UserBean.
     */
    private Gson gson;

    /**
     * 改变打赏的背景，单选框的方式
     *
     * @param view
     */
    public void changeBackground(View view) {
        // The previous option is deselected first, so only one option shows as selected at a time,
        // like a radio group.
        if (selectedView != null) {
            selectedView.setSelected(false);
        }
        view.setSelected(true);
        selectedView = view;
        // The amount is derived from the view id, so one method serves every option.
        selectReward(selectedView.getId());
    }

    /**
     * 点击不同的按钮设置医币数
     *
     * @param id
     */
    private void selectReward(int id) {
        // Preset ids map to fixed amounts; for example, tapping reward_15 stores "15". The
        // other-amount id leaves rewardNum unchanged here and opens a dialog that sets it later.
        // Any unlisted id changes nothing.
        switch (id) {
            case R.id.reward_5:
                rewardNum = "5";
                break;
            case R.id.reward_10:
                rewardNum = "10";
                break;
            case R.id.reward_15:
                rewardNum = "15";
                break;
            case R.id.reward_20:
                rewardNum = "20";
                break;
            case R.id.reward_50:
                rewardNum = "50";
                break;
            case R.id.reward_other:
                showOtherRewardDialog();
                break;
        }
    }

    /**
     * 根据环信id找出医生customerId的方法
     *
     * @param hxid 环信id
     */
    private void queryCustomer(String hxid) {
        // A null or empty id skips the lookup, leaving the name, avatar and customerId at their
        // initial values.
        if (!TextUtils.isEmpty(hxid)) {
            OkHttpUtils.post("https://www.service.example:8443/api/doctor/findCustomerByHxAccount.do")
                    .headers("token", prefs.getString("token"))
                    .params("hxAccount", hxid)
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                String result = jsonObject.getString("result");
                                // detail is itself a JSON string, and it is parsed again below
                                // only when result is success.
                                String detial = jsonObject.getString("detail");
                                if ("success".equals(result)) {
                                    // The avatar is decoded at 60dp converted to pixels for this
                                    // device's density, so Glide loads an image sized to the
                                    // circular view.
                                    int length = DensityUtils.dp2px(self, 60);
                                    JSONObject detailJson = new JSONObject(detial);
                                    String userImage = detailJson.getString("headImage");
                                    String userName = detailJson.getString("realname");
                                    // getString and getInt throw JSONException on a missing key.
                                    // If headImage or realname is absent, customerId is never
                                    // assigned and nothing on screen changes.
                                    customerId = detailJson.getInt("customerId");
                                    Glide.with(self)
                                            .load(userImage)
                                            .dontAnimate()
                                            .centerCrop()
                                            .override(length, length)
                                            .into(userAvatar);
                                    userNameView.setText(userName);
                                }
                            } catch (JSONException e) {
                                // A malformed response is only logged, and the screen keeps
                                // whatever it showed before.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                            CaseFileUtils.showToast(self, "网络连接错误，请检查您的网络设置");
                        }
                    });
        }
    }

    /**
     * Converts the amount text to an int, returning 0 for anything that is not a whole number
     * within int range. For example, "abc", "2.5" and "99999999999" all give 0, so
     * showRewardDialog rejects them.
     */
    private static int parseRewardNum(String num) {
        try {
            return Integer.parseInt(num);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 医币大于0时的对话框
     */
    private void showRewardDialog() {
        // Proceeds only for a positive whole number: "20" passes, while "0", "-3" and "abc" fall
        // through to the toast. Nothing is sent to the server until the confirm button in the
        // dialog is pressed.
        if (!TextUtils.isEmpty(rewardNum) && parseRewardNum(rewardNum) > 0) {
            final Dialog dialog = DialogUtil.createRewardCaseFileDialog(self);
            TextView tip = (TextView) dialog.findViewById(R.id.number_tip);
            // The prompt wording differs by mode, but both versions embed the raw rewardNum text.
            if ("THANK".equals(source)) {
                tip.setText("您确定花费" + rewardNum + "医票答谢该医生吗？");
            } else {
                tip.setText("您确定花费" + rewardNum + "医票答谢该份病历吗？");
            }
            Button btn_right = (Button) dialog.findViewById(R.id.btn_right);
            Button btn_left = (Button) dialog.findViewById(R.id.btn_left);
            btn_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes before the request starts. The endpoint is chosen from
                    // source at the moment of the tap.
                    dialog.dismiss();
                    if ("THANK".equals(source)) {
                        rewardDoctor();
                    } else {
                        rewardCase();
                    }
                }
            });
            btn_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else {
            CaseFileUtils.showToast(self, "答谢医票要大于0医票哦");
        }
    }

    /**
     * 答谢医生的操作
     */
    private void rewardDoctor() {
        // Posts the amount to the doctor endpoint with the stored token. doctorId is customerId as
        // text, so a meaningful value depends on queryCustomer having completed.
        OkHttpUtils.post("https://www.service.example:8443/api/user/rewardDoctor.do")
                .headers("token", prefs.getString("token"))
                .params("doctorId", customerId + "") //customerId
                .params("gold", rewardNum + "")
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        // onBefore runs before the request is sent, so progressDialog is assigned
                        // before onResponse or onError read it.
                        progressDialog = DialogUtil.createSubmitCommentProgressDialog(self);
                        TextView text = (TextView) progressDialog.findViewById(R.id.text_progress);
                        text.setText("正在操作");
                    }

                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        try {
                            progressDialog.dismiss();
                            JSONObject jsonObject = new JSONObject(s);
                            // On success, the amount goes back to the calling screen as the
                            // "rewardNum" result extra with RESULT_OK, and then this screen
                            // closes.
                            if ("success".equals(jsonObject.getString("result"))) {
                                CaseFileUtils.showToast(self, "感谢您的答谢");
                                Intent intent = new Intent();
                                intent.putExtra("rewardNum", rewardNum + "");
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                String detail = jsonObject.getString("detail");
                                // A detail of "illegalLogin" means the token was rejected. The
                                // login flag is cleared in preferences and the login screen is
                                // opened, while this screen stays in the back stack.
                                if ("illegalLogin".equals(detail)) {
                                    CaseFileUtils.showToast(self, "账号过期，请重新登录");
                                    prefs.putBoolean("isLogin", false);
                                    startActivity(new Intent(self, LoginActivity.class));
                                } else if ("goldNotEnough".equals(detail)) {
                                    // "goldNotEnough" shows a dialog whose left button just closes
                                    // it and whose right button opens WXPayEntryActivity.
                                    final Dialog dialog = DialogUtil.createLackRewardDialog(self);
                                    Button btn_left = (Button) dialog.findViewById(R.id.btn_left);
                                    Button btn_right = (Button) dialog.findViewById(R.id.btn_right);
                                    btn_left.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    }); //取消按钮
                                    btn_right.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(self, WXPayEntryActivity.class);
                                            startActivity(intent);
                                            dialog.dismiss();
                                        }
                                    });
                                } else {
                                    CaseFileUtils.showToast(self, "服务器开小差去了，马上回来！");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        // The progress dialog is dismissed and the network error toast shown only
                        // while that dialog is still on screen.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            CaseFileUtils.showToast(self, "网络连接错误，请检查您的网络设置");
                        }
                    }
                });
    }

    /**
     * 点击答谢病历的方法
     */
    private void rewardCase() {
        // Same flow as rewardDoctor, but keyed by recordId, which is caseId from the intent
        // extras. On success it finishes without setting a result for the caller.
        OkHttpUtils.post("https://www.service.example:8443/api/user/reward.do")
                .headers("token", prefs.getString("token"))
                .params("recordId", caseId)
                .params("gold", rewardNum)
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        progressDialog = DialogUtil.createSubmitCommentProgressDialog(self);
                        TextView text = (TextView) progressDialog.findViewById(R.id.text_progress);
                        text.setText("正在操作");
                    }

                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        try {
                            progressDialog.dismiss();
                            JSONObject jsonObject = new JSONObject(s);
                            // Any response other than success reads detail, so a failure body
                            // without that key ends in the JSONException catch below.
                            if ("success".equals(jsonObject.getString("result"))) {
                                CaseFileUtils.showToast(self, "答谢成功");
                                finish();
                            } else {
                                String detail = jsonObject.getString("detail");
                                if ("illegalLogin".equals(detail)) {
                                    CaseFileUtils.showToast(self, "账号过期，请重新登录");
                                    prefs.putBoolean("isLogin", false);
                                    startActivity(new Intent(self, LoginActivity.class));
                                } else if ("goldNotEnough".equals(detail)) {
                                    final Dialog dialog = DialogUtil.createLackRewardDialog(self);
                                    Button btn_left = (Button) dialog.findViewById(R.id.btn_left);
                                    Button btn_right = (Button) dialog.findViewById(R.id.btn_right);
                                    btn_left.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    }); //取消按钮
                                    btn_right.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(self, WXPayEntryActivity.class);
                                            startActivity(intent);
                                            dialog.dismiss();
                                        }
                                    });
                                } else {
                                    CaseFileUtils.showToast(self, "服务器开小差去了，马上回来！");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            CaseFileUtils.showToast(self, "网络连接错误，请检查您的网络设置");
                        }
                    }
                });
    }

    /**
     * 自定义答谢金额的对话框
     */
    private void showOtherRewardDialog() {
        // The custom-amount input dialog is not closed by this code when its button is tapped.
        final Dialog dialog = DialogUtil.createOtherRewardDialog(self);
        final EditText rewardNumInput = (EditText) dialog.findViewById(R.id.reward_num_other);
        Button btnOtherReward = (Button) dialog.findViewById(R.id.btn_other_reward);

        btnOtherReward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed text replaces rewardNum at tap time and then goes through the same
                // validation and confirmation as the main reward button. Non-numeric input
                // therefore ends at the "greater than 0" toast.
                rewardNum = rewardNumInput.getText().toString();
                showRewardDialog();
            }
        });
    }

    /**
     * 加载医币数量
     */
    private void loadUserGold() {
        // Fetches the current user to display their balance. It is called from onResume, so the
        // figure refreshes each time the screen comes back to the foreground, for example after
        // the top-up or login screen.
        OkHttpUtils.post("https://www.service.example:8443/api/user/findUser.do")
                .headers("token", prefs.getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if ("success".equals(jsonObject.getString("result"))) {
                                gson = new Gson();
                                UserInfo.DetailBean.UserBean userBean = gson.fromJson(jsonObject.getString("detail"), UserInfo.DetailBean.UserBean.class);
                                long gold = userBean.getGold();
                                // The balance is cached in preferences as "goldNum", so the
                                // failure branches below can show the last known value.
                                prefs.putString("goldNum", gold + "");
                                coinNumberView.setText(gold + "");
                            } else {
                                String detail = jsonObject.getString("detail");
                                // Unlike the reward calls, there is no "goldNotEnough" case here.
                                // Any failure other than an expired login falls back to the cached
                                // balance.
                                if ("illegalLogin".equals(detail)) {
                                    CaseFileUtils.showToast(self, "账号过期，请重新登录");
                                    prefs.putBoolean("isLogin", false);
                                    startActivity(new Intent(self, LoginActivity.class));
                                } else {
                                    CaseFileUtils.showToast(self, "服务器开小差去了，马上回来！");
                                    coinNumberView.setText("" + prefs.getString("goldNum"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        // On a network failure the cached balance is shown instead of leaving the
                        // view as it was.
                        coinNumberView.setText("" + prefs.getString("goldNum"));
                        CaseFileUtils.showToast(self, "网络连接错误，请检查您的网络设置");
                    }
                });
    }

    /**
     * Must run before initData and initListeners, which write text into these views and attach
     * listeners to them.
     */
    public void initViews() {
        titleView = (TextView) findViewById(R.id.page_title);
        backButton = (ImageView) findViewById(R.id.finish_back);
        userAvatar = (CircleImageView) findViewById(R.id.userImage);
        userNameView = (TextView) findViewById(R.id.userName);
        thankView = (TextView) findViewById(R.id.text_thank);
        coinNumberView = (TextView) findViewById(R.id.current_coin_number);
        rewardButton = (Button) findViewById(R.id.btn_reward);
        CaseFileUtils.setStatusBarColor(self);
    }

    public void initData() {
        // source decides both the title and where the displayed name and avatar come from.
        source = getIntent().getStringExtra("source");
        String id = getIntent().getStringExtra("hxid");
        if ("THANK".equals(source)) {
            titleView.setText("答谢医生");
            // The thank text is hidden in doctor mode, and the name and avatar arrive later from
            // the network lookup.
            thankView.setVisibility(View.GONE);
            //根据环信id找出一些个人信息
            queryCustomer(id);
        } else {
            titleView.setText("病例答谢");
            Intent intent = getIntent();
            String userImage = intent.getStringExtra(StringConstans.userImage);
            String userName = intent.getStringExtra(StringConstans.userName);
            // caseId is set only in this branch, and showRewardDialog routes by the same source
            // value, so rewardCase runs only in the mode where caseId was read.
            caseId = intent.getStringExtra(StringConstans.caseID);
            userNameView.setText(userName);
            // Here the avatar is loaded without the resizing and crop used in queryCustomer.
            Glide.with(self).load(userImage).into(userAvatar);
        }
    }

    /**
     * Only the back and reward buttons use this activity as their click listener; the amount
     * options are not registered here.
     */
    public void initListeners() {
        backButton.setOnClickListener(this);
        rewardButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.finish_back:
                finish();
                break;
            // Opens the confirmation only when showRewardDialog's check passes; otherwise it shows
            // a toast.
            case R.id.btn_reward:   //打开对话框，资金大于0
                showRewardDialog();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_reward);
        ((MyApplication) getApplication()).addActivity(this);
        // Order matters: views are bound before initData fills them and before listeners are
        // attached.
        initViews();
        initData();
        initListeners();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume are reported to the statistics agent in matching pairs.
        com.stats.agent.StatisticsAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The balance is reloaded on every resume, not just once at creation.
        loadUserGold();
        com.stats.agent.StatisticsAgent.onResume(this);
    }
}
