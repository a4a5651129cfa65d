/*
 * Shows one doctor's profile, the current user's sign-up status with that doctor and up to five
 * patient appraisals. A shared frame holds loading, empty, error and content views, and the
 * integer state decides which one is visible. onCreate builds all four views once, and building
 * the content view also reads the doctor id and sets up shared helpers, so it must finish before
 * any request. Each onResume starts a chain of three POST requests, doctor detail then sign status
 * then appraisals, each started only from the previous one's success branch. Only the last success
 * shows the content, while any failure, illegalLogin reply or unparsable body shows the error
 * view, whose reload button restarts the chain.
 */
package com.qualezo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.qualezo.R;
import com.qualezo.application.MyApplication;
import com.qualezo.bean.AppraiseData;
import com.qualezo.bean.DoctorDetail;
import com.qualezo.constant.ApiUrls;
import com.qualezo.constant.PrefKeys;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.ContextHelper;
import com.qualezo.util.DensityUtils;
import com.qualezo.util.UserPreferences;
import com.qualezo.view.ExpandableTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the click listener for every clickable view it builds, and onClick tells
 * them apart by view id.
 */
public class DoctorDetailActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * These values are read by refreshStateViews to choose which child of contentFrame is visible,
     * and the initial 0x0 is shown the same way as STATE_LOADING.
     */
    private static final int STATE_LOADING = 0x1;
    private static final int STATE_EMPTY = 0x2;
    private static final int STATE_ERROR = 0x3;
    private static final int STATE_CONTENT = 0x4;
    /**
     * This is the current screen state: each callback writes it and then calls refreshStateViews
     * to apply it.
     */
    public int state = 0x0;

    private TextView reloadButton;
    /**
     * This is the parent of the four state views, which are stacked inside it; switching state
     * only changes their visibility and never adds or removes them.
     */
    public FrameLayout contentFrame;
    private UserPreferences prefs;
    private String doctorId;
    private Gson gson;
    //头像的大小
    private int headImageSize;
    //评论的头像的大小
    private int avatarSize;

    public View errorView;
    public View emptyView;
    public View loadingView;
    public View successView;

    //返回
    private ImageView backButton;

    //患者评价
    private DoctorDetailActivity.AppraiseAdapter adapter;
    private ListView listView;

    //医生基本信息
    private DoctorDetail.DetailBean detail;
    private ImageView doctorImage;
    private TextView doctorName;
    private TextView doctorType;
    private TextView doctorHospital;
    private TextView doctorSkill;
    private TextView doctorSignNum;
    private TextView doctorAppraiseNum;
    private ExpandableTextView descText;
    private TextView appraiseTotalNum;

    //是否签约
    private boolean signed;
    private ImageView signFlagIcon;
    private TextView signStatusText;
    private TextView remainDaysText;

    private View askDoctorView;
    private View signDetailView;
    private ImageView footImage;
    private List<AppraiseData.DetailBean.AppraisesBean> appraises;

    /**
     * This alias of this lets the anonymous HTTP callbacks and the adapter reach the activity,
     * since a bare this inside a callback would mean the callback itself.
     */
    private DoctorDetailActivity activity = this;

    /**
     * Must run before setupStateViews, because that method adds children to contentFrame.
     */
    public void initViews() {
        contentFrame = (FrameLayout) findViewById(R.id.framelayout_content);

        backButton = (ImageView) findViewById(R.id.finish_back);

        CaseFileUtils.setStatusBarColor(activity);
    }

    /**
     * Each view is created at most once, guarded by its null check, so a repeated call only
     * reapplies visibility. The order matters: createErrorView sets reloadButton, which
     * bindClickListeners inside createSuccessView uses, so swapping the last two blocks would call
     * a method on a null reloadButton.
     */
    public void setupStateViews() {
        if (loadingView == null) {
            loadingView = createLoadingView();
            contentFrame.addView(loadingView);
        }

        if (emptyView == null) {
            emptyView = createEmptyView();
            contentFrame.addView(emptyView);
        }

        if (errorView == null) {
            errorView = createErrorView();
            contentFrame.addView(errorView);
        }

        if (successView == null) {
            successView = createSuccessView();
            contentFrame.addView(successView);
        }

        // Right after creation state is still 0x0, so only the loading view shows until the chain
        // ends.
        refreshStateViews();

    }

    public View createLoadingView() {
        return ContextHelper.inflateView(R.layout.layout_loading);
    }

    public View createEmptyView() {
        return ContextHelper.inflateView(R.layout.casefile_layout_empty);
    }

    public View createErrorView() {
        View errorView = ContextHelper.inflateView(R.layout.casefile_layout_error);
        // reloadButton is kept in a field because bindClickListeners registers it again later.
        reloadButton = (TextView) errorView.findViewById(R.id.btn_reload);
        reloadButton.setOnClickListener(this);
        return errorView;
    }

    /**
     * Looks up every content widget, attaches the list header and footer, then runs initData and
     * bindClickListeners. The activity therefore gets prefs, doctorId and gson as a side effect of
     * building this view, before onResume sends any request.
     */
    public View createSuccessView() {
        View successView = ContextHelper.inflateView(R.layout.detail_success);

        listView = (ListView) successView.findViewById(R.id.listview);
        doctorImage = (ImageView) successView.findViewById(R.id.doctor_image);
        doctorName = (TextView) successView.findViewById(R.id.doctor_name);
        doctorType = (TextView) successView.findViewById(R.id.doctor_type);
        doctorHospital = (TextView) successView.findViewById(R.id.doctor_hospital);
        doctorSkill = (TextView) successView.findViewById(R.id.doctor_skill);
        doctorSignNum = (TextView) successView.findViewById(R.id.doctor_sign_num);
        doctorAppraiseNum = (TextView) successView.findViewById(R.id.doctor_appraise_num);
        askDoctorView = successView.findViewById(R.id.ask_doctor);
        signDetailView = successView.findViewById(R.id.sign_detail);
        signFlagIcon = (ImageView) successView.findViewById(R.id.icon_sign_flag);
        signStatusText = (TextView) successView.findViewById(R.id.text_sign_status);
        remainDaysText = (TextView) successView.findViewById(R.id.text_remain_days);

        //listview 头部
        View headerView = View.inflate(activity, R.layout.doctor_comment_header, null);
        descText = (ExpandableTextView) headerView.findViewById(R.id.doctor_desc);
        appraiseTotalNum = (TextView) headerView.findViewById(R.id.appraise_total_num);//用户评价的总人数
        //listview 尾部
        View footView = View.inflate(activity, R.layout.doctor_comment_foot, null);
        footImage = (ImageView) footView.findViewById(R.id.image);

        // Header and footer are attached here, before loadAppraises calls setAdapter, which older
        // ListView versions require; they stay in place across reloads because a reload only
        // replaces the adapter.
        listView.addHeaderView(headerView);
        listView.addFooterView(footView);

        initData();

        bindClickListeners();

        return successView;
    }

    public void initData() {
        prefs = UserPreferences.getInstance();

        // This id is used unchanged as the doctorId parameter of all three requests and as the
        // extra passed to the next screens.
        doctorId = getIntent().getStringExtra(PrefKeys.doctorIdKey);

        gson = new Gson();
        // Pixel sizes for Glide's override, so the doctor photo is decoded at the size of an 80 dp
        // view and each appraisal avatar at 25 dp, rather than at the source size.
        headImageSize = DensityUtils.dpToPx(activity, 80);
        avatarSize = DensityUtils.dpToPx(activity, 25);
        //设置环信接口的token
        EaseUserUtils.setToken(prefs.getString("token"));
    }

    public void bindClickListeners() {
        backButton.setOnClickListener(this);
        askDoctorView.setOnClickListener(this);
        signDetailView.setOnClickListener(this);
        // createErrorView already gave reloadButton this listener, so this call just sets the same
        // one again.
        reloadButton.setOnClickListener(this);
    }

    /**
     * 显示不同的界面
     */
    private void refreshStateViews() {
        // For state 0x0 or STATE_LOADING only the loading view is visible, and for 2, 3 or 4 only
        // the matching view; any other value hides all four.
        if (loadingView != null) {
            loadingView.setVisibility(state == STATE_LOADING || state == 0x0 ? View.VISIBLE : View.GONE);
        }

        if (emptyView != null) {
            emptyView.setVisibility(state == STATE_EMPTY ? View.VISIBLE : View.GONE);
        }

        if (errorView != null) {
            errorView.setVisibility(state == STATE_ERROR ? View.VISIBLE : View.GONE);
        }

        if (successView != null) {
            successView.setVisibility(state == STATE_CONTENT ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain framelayout_content and finish_back before initViews looks them
        // up.
        setContentView(R.layout.activity_doctor_detail);
        ((MyApplication) getApplication()).addActivity(this);
        initViews();
        setupStateViews();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, not only the first, so coming back from the sign, chat or
        // appraisal screens fetches detail, sign status and appraisals again; the visible view is
        // not reset to loading first.
        super.onResume();
        loadDoctorDetail();
    }

    /**
     * This is the first link of the chain. Its success branch fills the profile widgets from
     * detail and then calls loadSignStatus, leaving state unchanged so the loading view keeps
     * showing.
     */
    private void loadDoctorDetail() {
        OkHttpUtils.post(ApiUrls.findDoctorByIdUrl)
                .headers("token", prefs.getString("token"))
                .params("doctorId", doctorId)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String json, Request request,
                                           Response response) {
                        // Skips all view work once the activity is finishing.
                        if (activity.isFinishing()) {
                            return;
                        }
                        try {
                            JSONObject rootJson = new JSONObject(json);
                            //获取响应码
                            String result = rootJson.getString("result");
                            // The body is parsed twice: once as a JSONObject to read the result
                            // flag, then by Gson into DoctorDetail. getString throws JSONException
                            // when result is absent, and that lands in the catch below.
                            if ("success".equals(result)) {

                                DoctorDetail doctorDetail = gson.fromJson(json, DoctorDetail.class);

                                // detail is kept in a field because onClick and startChat read it
                                // later. Their views sit inside the content view, which becomes
                                // visible only after this assignment.
                                detail = doctorDetail.getDetail();
                                //显示头像
                                Glide.with(activity).load(detail.getHeadImage())
                                        .dontAnimate()
                                        .override(headImageSize, headImageSize)
                                        .placeholder(R.drawable.icon_doctor_default)
                                        .error(R.drawable.icon_doctor_default)
                                        .into(doctorImage);
                                //医师姓名
                                if (!TextUtils.isEmpty(detail.getRealname())) {
                                    // Falls back to the nickname when realname is null or empty.
                                    doctorName.setText(detail.getRealname());
                                } else {
                                    doctorName.setText("" + detail.getNickname());
                                }

                                //医师类别
                                if (!TextUtils.isEmpty(detail.getDoctorType())) {
                                    // A type X is shown as [X].
                                    doctorType.setText("[" + detail.getDoctorType() + "]");
                                }
                                //所在医院
                                String hospital = detail.getHospital();
                                // Type, hospital, sign count, rate and description are each set
                                // only when present, so otherwise the widget keeps whatever text
                                // it already had, from the layout or an earlier load.
                                if (!TextUtils.isEmpty(hospital)) {
                                    doctorHospital.setText(hospital);
                                }
                                // A negative count or rate counts as absent and leaves the widget
                                // unchanged; a rate of 98 is shown as 98%.
                                if (detail.getSignAmount() >= 0) {
                                    //签约人数
                                    doctorSignNum.setText("" + detail.getSignAmount());
                                }
                                if (detail.getApplauseRate() >= 0) {
                                    //好评率
                                    doctorAppraiseNum.setText(detail.getApplauseRate() + "%");
                                }
                                //简介
                                if (!TextUtils.isEmpty(detail.getIntroduction())) {
                                    // Only the introduction is tested, so the skill part is
                                    // included whatever it holds, and the two are joined in one
                                    // block with a blank line between them.
                                    descText.setText("擅长：" + detail.getSkill() + "\n\n简介：" + detail.getIntroduction());
                                }
                                //判断用户是否对该医生签约
                                loadSignStatus();

                            } else if ("illegalLogin".equals(rootJson.getString("detail"))) {
                                // An illegalLogin reply sets the isLogin preference to false and
                                // opens LoginActivity on top of this screen, which stays behind
                                // showing the error view. The same three branches repeat in each
                                // callback of the chain.
                                CaseFileUtils.showToast(activity, "账号过期，请重新登录");
                                state = STATE_ERROR;
                                prefs.putBoolean("isLogin", false);
                                startActivity(new Intent(activity, LoginActivity.class));
                                refreshStateViews();
                            } else {
                                CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                                state = STATE_ERROR;
                                refreshStateViews();
                            }
                        } catch (JSONException e) {
                            // A malformed body shows the error view with its reload button.
                            e.printStackTrace();
                            state = STATE_ERROR;
                            refreshStateViews();
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        // Transport failures end the chain here, and nothing retries until the
                        // reload button is pressed.
                        state = STATE_ERROR;
                        CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                        refreshStateViews();
                    }
                });
    }

    /**
     * 返回用户是否已对该医生签约;
     */
    private void loadSignStatus() {
        // This is the second link, sent only after doctor detail succeeded. Unlike the other two,
        // its endpoint is written inline rather than taken from ApiUrls, and it adds the logged-in
        // user's id as patientId.
        OkHttpUtils.post("https://api.example:8443/app/doctor/checkSignStatus.do")
                .headers("token", prefs.getString("token"))
                .params("doctorId", doctorId)
                .params("patientId", prefs.getString(PrefKeys.userIdKey))
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String json, Request request, Response response) {
                        try {
                            JSONObject rootJson = new JSONObject(json);
                            //获取响应码
                            String result = rootJson.getString("result");
                            if ("success".equals(result)) {
                                //获取返回数据
                                String data = rootJson.getString("detail");
                                // getString also accepts a nested object and returns its text,
                                // which is then parsed into detailJson.
                                JSONObject detailJson = new JSONObject(data);
                                signed = detailJson.getBoolean("status");
                                // status and remainDays must both be present, or JSONException
                                // sends the screen to the error state even though doctor detail
                                // loaded. In both cases loadAppraises runs next, whether the user
                                // is signed or not.
                                int remainDays = detailJson.getInt("remainDays");
                                //是否签约
                                if (signed) {
                                    // Only the signed case changes widgets, so the unsigned look
                                    // comes from the layout. The text color is an opaque ARGB
                                    // value, and remainDays 30 shows as 剩余30天.
                                    signFlagIcon.setImageResource(R.drawable.icon_sign_flag);
                                    signStatusText.setText("已签约");
                                    signStatusText.setTextColor(0xffeca607);
                                    remainDaysText.setText("剩余" + remainDays + "天");
                                    remainDaysText.setVisibility(View.VISIBLE);
                                }
                                //请求医生评价列表
                                loadAppraises();
                            } else if ("illegalLogin".equals(rootJson.getString("detail"))) {
                                CaseFileUtils.showToast(activity, "账号过期，请重新登录");
                                state = STATE_ERROR;
                                prefs.putBoolean("isLogin", false);
                                startActivity(new Intent(activity, LoginActivity.class));
                                refreshStateViews();
                            } else {
                                CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                                state = STATE_ERROR;
                                refreshStateViews();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            state = STATE_ERROR;
                            refreshStateViews();
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call,
                                        Response response, Exception e) {
                        state = STATE_ERROR;
                        refreshStateViews();
                        CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                    }
                });
    }

    /**
     * 请求医生评价列表;
     */
    public void loadAppraises() {
        // This is the last link. It asks for page 0 only, and its success is the only place that
        // sets STATE_CONTENT.
        OkHttpUtils.post(ApiUrls.findAppraiseByDoctorIdUrl)
                .headers("token", prefs.getString("token"))
                .params("doctorId", doctorId)
                .params("page", "0")
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String json, Request request,
                                           Response response) {
                        try {
                            JSONObject rootJson = new JSONObject(json);
                            //获取响应码
                            String result = rootJson.getString("result");
                            if ("success".equals(result)) {
                                // Gson maps the whole body again; count0 becomes the header total
                                // (12 gives 用户评价（12人）), which can exceed the at most five rows the
                                // list shows.
                                AppraiseData.DetailBean appraiseDetail = gson.fromJson(json, AppraiseData.class).getDetail();

                                //用户评价的总人数
                                int total = appraiseDetail.getCount0();
                                appraiseTotalNum.setText("用户评价（" + total + "人）");

                                // Shared with AppraiseAdapter, which reads it in every getCount
                                // and getView call; it must not be null, since size() is called on
                                // it here and in the adapter.
                                appraises = appraiseDetail.getAppraises();

                                // A new adapter on each load replaces the previous one, so a
                                // reload shows only the rows from the latest reply.
                                adapter = new DoctorDetailActivity.AppraiseAdapter();
                                listView.setAdapter(adapter);

                                // The footer image is both the no-appraisal notice and the link to
                                // the full list, and it gets a click listener only when there is
                                // at least one appraisal.
                                if (appraises.size() == 0) {
                                    footImage.setImageResource(R.drawable.icon_no_appraise);
                                } else {
                                    footImage.setImageResource(R.drawable.icon_look_all_appraise);
                                    // onClick matches this view's id, R.id.image, and opens
                                    // PatientJudgeActivity for this doctor.
                                    footImage.setOnClickListener(DoctorDetailActivity.this.activity);
                                }
                                //满足显示主界面的条件，刷新
                                state = STATE_CONTENT;
                                // Reached only after all three requests succeeded, so every widget
                                // has its data before the content view appears.
                                refreshStateViews();
                            } else if ("illegalLogin".equals(rootJson.getString("detail"))) {
                                CaseFileUtils.showToast(activity, "账号过期，请重新登录");
                                state = STATE_ERROR;
                                prefs.putBoolean("isLogin", false);
                                startActivity(new Intent(activity, LoginActivity.class));
                                refreshStateViews();
                            } else {
                                CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                                state = STATE_ERROR;
                                refreshStateViews();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            state = STATE_ERROR;
                            refreshStateViews();
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        state = STATE_ERROR;
                        refreshStateViews();
                        CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                    }
                });
    }

    /**
     * An inner class, so it reads appraises, activity and avatarSize straight from the enclosing
     * activity.
     */
    class AppraiseAdapter extends BaseAdapter {

        /**
         * Caps the list at five rows: 3 appraisals give 3 rows and 8 give 5, and the rest are
         * reached through the footer.
         */
        @Override
        public int getCount() {
            //只显示五个评价
            return appraises.size() <= 5 ? appraises.size() : 5;
        }

        @Override
        public Object getItem(int position) {
            // getView indexes appraises directly by position, so these two methods return fixed
            // values.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // convertView is not reused; each call inflates a new row, and with at most five rows
            // the cost stays small.
            View commentView = View.inflate(activity, R.layout.doctor_comment_item, null);

            CircleImageView avatarImage = (CircleImageView) commentView.findViewById(R.id.comment_doctor_avatar);
            TextView nameText = (TextView) commentView.findViewById(R.id.comment_name);
            ImageView levelImage = (ImageView) commentView.findViewById(R.id.icon_comment_level);
            TextView timeText = (TextView) commentView.findViewById(R.id.comment_doctor_time);
            TextView commentText = (TextView) commentView.findViewById(R.id.comment_doctor_text);

            // position is below getCount, so it is at most 4 and always inside the list.
            AppraiseData.DetailBean.AppraisesBean appraise = appraises.get(position);

            Glide.with(activity).load(appraise.getHeadImage())
                    .dontAnimate()
                    .override(avatarSize, avatarSize)
                    .into(avatarImage);
            nameText.setText("" + appraise.getPatientName());
            // The status picks the level icon: 0 or 1 gives the level-three drawable, 2 gives
            // level-two and 3 gives level-one, while any other value leaves the layout's default.
            if (appraise.getStatus() == 0 || appraise.getStatus() == 1) {
                levelImage.setImageResource(R.drawable.icon_comment_level_three);
            }
            if (appraise.getStatus() == 2) {
                levelImage.setImageResource(R.drawable.icon_comment_level_two);
            }
            if (appraise.getStatus() == 3) {
                levelImage.setImageResource(R.drawable.icon_comment_level_one);
            }
            // String concatenation turns the time and the text into strings whatever their types.
            timeText.setText("" + appraise.getAppraiseTime());
            commentText.setText("" + appraise.getDescribes());

            return commentView;
        }
    }

    @Override
    public void onClick(View v) {
        // One listener serves back, reload, the footer image, sign detail and ask doctor,
        // dispatched by view id.
        switch (v.getId()) {
           /*
				用户点击查看所有评论
			 */
            case R.id.image:
                startActivity(new Intent(activity, PatientJudgeActivity.class).putExtra(PrefKeys.doctorIdKey, doctorId));
                break;
            case R.id.finish_back:
                finish();
                break;
            /*
                重新加载
             */
            case R.id.btn_reload:
                // Shows the loading view first, then restarts the whole chain from doctor detail.
                state = STATE_LOADING;
                refreshStateViews();
                loadDoctorDetail();
                break;
            /*
                签约详情
             */
            case R.id.sign_detail:
                // signed holds the status from the latest sign-status reply. An unsigned user goes
                // to SignChoiceActivity with the doctor's real name and id.
                if (signed) {
                    CaseFileUtils.showToast(activity, "您已经签约了");
                } else {
                    Intent intent = new Intent(activity, SignChoiceActivity.class);
                    intent.putExtra("realname", detail.getRealname());
                    intent.putExtra(PrefKeys.doctorIdKey, doctorId);
                    startActivity(intent);
                }
                break;
            /*
            向医生咨询
         */
            case R.id.ask_doctor:
                startChat();
                break;
        }
    }

    /**
     * 进入会话页面
     * 开始聊天
     */
    private void startChat() {
        Intent intent = new Intent(this.activity, ChatActivity.class);
        // Passes the doctor's chat account, real name and photo URL from detail as extras for
        // ChatActivity.
        intent.putExtra("userId", detail.getHxAccount());//对方环信账号
        intent.putExtra("tochatname", detail.getRealname());//对方真实姓名
        intent.putExtra("tochatimage", detail.getHeadImage());//对方图像
        startActivity(intent);
    }
}
