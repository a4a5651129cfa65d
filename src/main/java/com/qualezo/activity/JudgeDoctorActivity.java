/*
 * Shows the doctor found by the hxid intent extra, lets the user give a one-to-three rating, write
 * text and optionally pick a gold reward, then submits them. onCreate binds views and loads the
 * doctor profile, which fills doctorId, and onResume refreshes the user's gold balance. The submit
 * button posts the appraisal first and, only after it succeeds, posts the reward when rewardGold
 * is non-zero. The appraised flag remembers that the first step succeeded, so a retry goes
 * straight to the reward. Server replies are JSON with result and detail, and an illegalLogin
 * detail clears the isLogin preference and opens LoginActivity.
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

import com.bumptech.glide.Glide;
import com.stats.agent.StatisticsAgent;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.lzy.okhttputils.request.PostRequest;
import com.qualezo.R;
import com.qualezo.application.MyApplication;
import com.qualezo.bean.UserInfo;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.DensityUtils;
import com.qualezo.util.DialogUtil;
import com.qualezo.util.UserPreferences;
import com.qualezo.wxapi.WXPayEntryActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价医生界面
 */
public class JudgeDoctorActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Kept as a named reference so the anonymous network and dialog callbacks can use this
     * activity as their Context.
     */
    private JudgeDoctorActivity activity = this;
    private TextView titleText;
    private ImageView backButton;
    private CircleImageView doctorImage;
    private TextView doctorName;
    private TextView ticketNumber;
    private ImageView normalJudge;
    private ImageView wellJudge;
    private ImageView bestJudge;
    private EditText judgeEdit;
    private Button rewardButton;
    private Dialog progressDialog;

    /**
     * The reward option most recently toggled by changeBackground.
     */
    private View selectedView;
    /**
     * The reward option toggled before the current one; changeBackground clears its selection when
     * a different option is tapped.
     */
    private View previousView;
    private Gson gson;
    // 奖励值
    private int rewardGold = 0;
    // 评价等级
    private int judgeLevel = -1;
    /**
     * Shared preferences holding the request token, the isLogin flag and the cached goldNum string
     * used when the balance request fails.
     */
    private UserPreferences preferences;
    private String hxId;
    // 医生 id
    private int doctorId;
    // 评价是否已提交成功
    private boolean appraised = false;

    /**
     * 评价请求实体类
     */
    class AppraiseRequest {
        // 医生Id
        @SerializedName("a")
        int customerId;
        // 评价内容
        @SerializedName("b")
        String content;
        // 评价等级
        @SerializedName("c")
        int level;

        public AppraiseRequest(int customerId, String content, int level) {
            this.customerId = customerId;
            this.content = content;
            this.level = level;
        }
    }

    /**
     * Set in the constructor so the preferences are available before onCreate runs.
     */
    public JudgeDoctorActivity() {
        preferences = UserPreferences.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews looks up its views.
        setContentView(R.layout.activity_judge_doctor);
        ((MyApplication) getApplication()).addActivity(this);
        // Views are bound before initData because initData sets the title and starts the doctor
        // request, whose callback writes into doctorImage and doctorName.
        bindViews();
        initData();
        bindListeners();
    }

    /**
     *  绑定控件
     */
    public void bindViews() {
        titleText = (TextView) findViewById(R.id.page_title);
        backButton = (ImageView) findViewById(R.id.finish_back);
        doctorImage = (CircleImageView) findViewById(R.id.doctor_image);
        doctorName = (TextView) findViewById(R.id.doctor_name);;
        ticketNumber = (TextView) findViewById(R.id.current_ticket_number);;
        normalJudge = (ImageView) findViewById(R.id.judege_normal);;
        wellJudge = (ImageView) findViewById(R.id.judege_well);
        bestJudge = (ImageView) findViewById(R.id.judege_best);
        judgeEdit = (EditText) findViewById(R.id.edit_judge);
        rewardButton = (Button) findViewById(R.id.btn_reward);
    }

    public void initData() {
        gson = new Gson();
        titleText.setText("评价医生");
        CaseFileUtils.setStatusBarColor(activity);
        // Read before loadDoctorInfo, which sends it as the hxAccount parameter.
        hxId = getIntent().getStringExtra("hxid");
        loadDoctorInfo();
    }

    public void bindListeners() {
        backButton.setOnClickListener(this);
        rewardButton.setOnClickListener(this);
        normalJudge.setOnClickListener(this);
        wellJudge.setOnClickListener(this);
        bestJudge.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Handles back, submit and the three rating icons.
        switch (v.getId()) {
            case R.id.finish_back:
                finish();
                break;
            case R.id.btn_reward:
                submitAppraisal();
                break;
            case R.id.judege_normal:
                // Rating icons are selected cumulatively, like stars: level 1 lights only the
                // first icon, level 2 the first two, level 3 all three, and judgeLevel records the
                // chosen level.
                normalJudge.setSelected(true);
                wellJudge.setSelected(false);
                bestJudge.setSelected(false);
                judgeLevel = 1;
                break;
            case R.id.judege_well:
                normalJudge.setSelected(true);
                wellJudge.setSelected(true);
                bestJudge.setSelected(false);
                judgeLevel = 2;
                break;
            case R.id.judege_best:
                normalJudge.setSelected(true);
                wellJudge.setSelected(true);
                bestJudge.setSelected(true);
                judgeLevel = 3;
                break;
        }
    }

    /**
     * 更新医生信息
     */
    private void loadDoctorInfo() {
        // Looks up the doctor by hxId with the saved token; until this succeeds doctorId keeps its
        // default 0.
        PostRequest request = OkHttpUtils.post("https://www.server.example:8443/app/doctor/findCustomerByHxAccount.do").headers
                ("token", preferences.getString("token")).params("hxAccount", hxId);
        request.execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                // Skips updating views when the response arrives after the page has started
                // closing.
                if (activity.isFinishing()) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String result = jsonObject.getString("result");
                    String detail = jsonObject.getString("detail");
                    if ("success".equals(result)) {
                        // Converts 36dp to pixels for the current screen density so Glide decodes
                        // the avatar at the size it is shown.
                        int avatarSize = DensityUtils.dpToPx(activity, 36);
                        // detail holds the doctor record as a nested JSON string, so it is parsed
                        // a second time.
                        JSONObject detailObj = new JSONObject(detail);
                        String headImage = detailObj.getString("headImage");
                        String nickname = detailObj.getString("realname");
                        // Stores the id that the appraisal and reward requests both send.
                        doctorId = detailObj.getInt("customerId");
                        Glide.with(activity).load(headImage).dontAnimate().centerCrop().override(avatarSize, avatarSize).into(doctorImage);
                        doctorName.setText(nickname);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                // Closes the page on network failure, since without the doctor record there is
                // nothing to rate.
                finish();
            }
        });
    }

    /**
     * 加载用户金币数量
     */
    private void loadUserGold() {
        // Fetches the current user's record to show their gold balance.
        PostRequest request = OkHttpUtils.post("https://www.server.example:8443/app/user/findUser.do").headers("token",
                preferences.getString("token"));
        request.execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String result = jsonObject.getString("result");
                    if ("success".equals(result)) {
                        String detail = jsonObject.getString("detail");
                        // The detail string is deserialized with Gson into the user bean to read
                        // the gold count.
                        UserInfo.DetailBean.UserBean userBean = gson.fromJson(detail, UserInfo.DetailBean
                                .UserBean.class);
                        long gold = userBean.getGold();
                        // Caches the balance as a string so the error paths below can still show
                        // the last known value.
                        preferences.putString("goldNum", "" + gold);
                        ticketNumber.setText("" +  gold);
                    } else {
                        String detail = jsonObject.getString("detail");
                        if ("illegalLogin".equals(detail)) {
                            CaseFileUtils.showToast(activity, "账号过期，请重新登录");
                            preferences.putBoolean("isLogin", false);
                            startActivity(new Intent(activity, LoginActivity.class));
                        } else {
                            CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                            // On a server-side failure the cached balance is shown instead of the
                            // live one.
                            ticketNumber.setText("" + preferences.getString("goldNum"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                // Network failure falls back to the cached balance as well.
                ticketNumber.setText("" + preferences.getString("goldNum"));
                CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
            }
        });
    }

    /**
     * 提交评论请求
     */
    private void submitAppraisal() {
        // If the appraisal was already accepted, only the reward step is retried, so pressing
        // submit again does not post a second appraisal.
        if (appraised) {
            if (rewardGold == 0) {
                CaseFileUtils.showToast(activity, "评价成功");
                finish();
            } else {
                rewardDoctor();
            }
            return;
        }
        // 评论等级
        if (judgeLevel != -1) {
            // 评论内容
            AppraiseRequest appraiseRequest = new AppraiseRequest(doctorId, judgeEdit.getText().toString(),
                    judgeLevel);
            // Gson writes the three fields under the keys a, b and c, and the result goes out as
            // the single json form parameter.
            String json = new Gson().toJson(appraiseRequest);
            PostRequest request = OkHttpUtils.post("https://www.server.example:8443/app/user/doctorAppraise.do").headers
                    ("token",
                            preferences.getString("token")).params("json", json);
            request.execute(new StringCallback() {
                @Override
                public void onBefore(BaseRequest request) {
                    // Creates the progress dialog before the request starts; onResponse and
                    // onError dismiss it, and rewardDoctor also dismisses it when it runs after
                    // this step.
                    progressDialog = DialogUtil.createSubmitCommentProgressDialog(activity);
                    TextView progress = (TextView) progressDialog.findViewById(R.id.text_progress);
                    // Replaces the dialog's default text with the in-progress label.
                    progress.setText("正在操作");
                }

                @Override
                public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                    try {
                        // The dialog is dismissed first so it closes even if the reply cannot be
                        // parsed.
                        progressDialog.dismiss();
                        JSONObject jsonObject = new JSONObject(s);
                        String result = jsonObject.getString("result");
                        if ("success".equals(result)) {
                            // Marked before the reward call so a failed reward does not cause the
                            // appraisal to be resent.
                            appraised = true;
                            if (rewardGold == 0) {
                                CaseFileUtils.showToast(activity, "评价成功");
                                finish();
                            } else {
                                // A chosen reward is sent only after the appraisal succeeds; with
                                // no reward the page closes here.
                                rewardDoctor();
                            }
                        } else {
                            String detail = jsonObject.getString("detail");
                            if ("illegalLogin".equals(detail)) {
                                CaseFileUtils.showToast(activity, "账号过期，请重新登录");
                                preferences.putBoolean("isLogin", false);
                                startActivity(new Intent(activity, LoginActivity.class));
                            } else {
                                CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                    if (null != progressDialog && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                    }
                }
            });
        } else {
            // Submitting with judgeLevel still -1 (no icon tapped) only shows this prompt.
            CaseFileUtils.showToast(activity, "请先对医生进行评价");
        }
    }

    /**
     * 奖励医生金币
     */
    private void rewardDoctor() {
        // Sends doctorId and rewardGold as string form parameters; for example, choosing reward_15
        // for doctor 42 posts doctorId=42 and gold=15.
        PostRequest request = OkHttpUtils.post("https://www.server.example:8443/app/user/rewardDoctor.do").headers("token",
                preferences.getString("token")).params("doctorId", "" + doctorId).params("gold",
                "" + rewardGold);
        request.execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                try {
                    // Closes the progress dialog left open by the appraisal step before handling
                    // the reply.
                    progressDialog.dismiss();
                    JSONObject jsonObject = new JSONObject(s);
                    String result = jsonObject.getString("result");
                    if ("success".equals(result)) {
                        CaseFileUtils.showToast(activity, "评价成功，感谢您的答谢");
                        finish();
                    } else {
                        String detail = jsonObject.getString("detail");
                        if ("illegalLogin".equals(detail)) {
                            CaseFileUtils.showToast(activity, "账号过期，请重新登录");
                            preferences.putBoolean("isLogin", false);
                            startActivity(new Intent(activity, LoginActivity.class));
                        } else if ("goldNotEnough".equals(detail)) {
                            // When the balance is too low, a dialog offers cancel (left) or
                            // opening WXPayEntryActivity (right); when the user comes back,
                            // onResume reloads the balance.
                            final Dialog dialog = DialogUtil.createLackRewardDialog(activity);
                            final Button btnLeft = (Button) dialog.findViewById(R.id.btn_left);
                            final Button btnRight = (Button) dialog.findViewById(R.id.btn_right);
                            btnLeft.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            // Opens the payment screen and dismisses the dialog; appraised stays
                            // true, so the next submit retries only the reward.
                            btnRight.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(activity, WXPayEntryActivity.class);
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            });
                        } else {
                            CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                // The dialog is dismissed only if one exists and is still showing, but the network
                // toast is shown either way.
                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
            }
        });
    }

    /**
     * Toggles one reward option and keeps at most one selected. For example, with reward_5
     * selected, tapping reward_10 clears reward_5, selects reward_10 and sets rewardGold to 10.
     * Tapping reward_10 again keeps previousView's selection because the ids match, then turns
     * reward_10 off and resets rewardGold to 0.
     */
    public void changeBackground(View view) {
        if ((previousView != null) && (previousView.getId() != view.getId())) {
            previousView.setSelected(false);
        }
        selectedView = view;
        // A second tap on the same option deselects it, which means no reward.
        if (selectedView.isSelected()) {
            selectedView.setSelected(false);
        } else {
            selectedView.setSelected(true);
        }
        // Remembered so the next tap on a different option can clear this one.
        previousView = view;
        updateRewardSelection(selectedView);
    }

    /**
     * Maps the selected reward view to its gold amount; an unselected view means no reward.
     */
    private void updateRewardSelection(View view) {
        if (view.isSelected()) {
            // A selected view whose id is not one of the six reward ids leaves rewardGold
            // unchanged.
            switch (view.getId()) {
                case R.id.reward_5:
                    rewardGold = 5;
                    break;
                case R.id.reward_10:
                    rewardGold = 10;
                    break;
                case R.id.reward_15:
                    rewardGold = 15;
                    break;
                case R.id.reward_20:
                    rewardGold = 20;
                    break;
                case R.id.reward_25:
                    rewardGold = 25;
                    break;
                case R.id.reward_30:
                    rewardGold = 30;
                    break;
            }
        } else {
            // Zero makes submitAppraisal finish right after the appraisal without calling
            // rewardDoctor.
            rewardGold = 0;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends page tracking for the statistics agent, paired with onPageStart in onResume.
        StatisticsAgent.onPageEnd(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just the first, so the balance is current after coming back
        // from the payment screen.
        loadUserGold();
        StatisticsAgent.onPageStart(this);
    }
}
