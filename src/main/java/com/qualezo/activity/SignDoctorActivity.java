/*
 * Lists the doctors the logged-in user has signed with and opens a chat with the one tapped.
 * onCreate binds the title-bar views through ButterKnife, then addStateViews stacks loading,
 * empty, error and success layouts in one FrameLayout. Building the success layout sets the title
 * and posts a request for page 0 with the stored token. The response sets viewState, and
 * refreshStateViews shows the matching layout. A non-empty list is copied into doctors, which both
 * SignDoctorAdapter and the item click listener read by position.
 */
package com.qualezo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.qualezo.R;
import com.qualezo.application.MyApplication;
import com.qualezo.bean.ReturnVisitDoctor;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.ContextHelper;
import com.qualezo.util.DensityUtils;
import com.qualezo.util.UserPreferences;
import com.qualezo.refresh.SwipeLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签约医生列表
 */
public class SignDoctorActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Lets the anonymous callbacks and the adapter pass this activity as a Context without writing
     * SignDoctorActivity.this.
     */
    private SignDoctorActivity activity = this;

    @BindView(R.id.finish_back)
    ImageView finishBack;
    @BindView(R.id.right_title)
    TextView rightTitle;
    @BindView(R.id.page_title)
    TextView pageTitle;
    @BindView(R.id.framelayout_content)
    FrameLayout frameLayout_content;

    public View loadingView;//加载中
    public View errorView;  //加载失败
    public View successView;//加载成功
    public View emptyView;//数据为空
    public int viewState = 0;//当前页面的加载状态
    private TextView reloadButton;

    private ListView listView;
    private SwipeLayout swipeLayout;
    private UserPreferences prefs;
    private Gson gson;
    /**
     * Shared by the adapter and the click listener. It starts empty and changes only on a
     * non-empty successful response, so an empty response leaves any older entries in place behind
     * the empty layout.
     */
    private List<ReturnVisitDoctor.DetailBean> doctors = new ArrayList<>();

    /**
     * 刷新状态布局
     */
    private void refreshStateViews() {
        // 0 or 1 shows loading, 2 shows empty, 3 shows error and 4 shows success; any other value
        // hides all four. The null checks allow calls before every layout exists.
        if (loadingView != null) {
            loadingView.setVisibility((viewState == 0 || viewState == 1) ? View.VISIBLE : View.GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(viewState == 2 ? View.VISIBLE : View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(viewState == 3 ? View.VISIBLE : View.GONE);
        }
        if (successView != null) {
            successView.setVisibility(viewState == 4 ? View.VISIBLE : View.GONE);
        }
    }

    private void bindListeners() {
        finishBack.setOnClickListener(this);
        // The click position indexes doctors directly, which matches the rows because the
        // adapter's getCount and getView read the same list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The doctor's hxAccount is passed to ChatActivity under the userId extra.
                String hxAccount = doctors.get(position).getHxAccount();
                Intent intent = new Intent(activity, ChatActivity.class);
                intent.putExtra("userId", hxAccount);
                startActivity(intent);
            }
        });
    }

    private void loadDoctors() {
        // Only page 0 is requested, since paging is switched off in initData; prefs and gson must
        // be set before the callback runs.
        OkHttpUtils.post("https://api.example:8443/app/user/getSignDoctor.do")
                .headers("token", prefs.getString("token"))
                .params("page", "0")
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        try {
                            // stopRefresh runs before parsing, so the swipe indicator ends even
                            // when the body fails to parse.
                            swipeLayout.stopRefresh();
                            JSONObject jsonObject = new JSONObject(s);
                            String result = jsonObject.getString("result");
                            if ("success".equals(result)) {
                                ReturnVisitDoctor returnVisitDoctor = gson.fromJson(s, ReturnVisitDoctor.class);
                                // An empty detail list shows the empty layout and leaves both
                                // doctors and the current adapter untouched.
                                if (returnVisitDoctor.getDetail().size() == 0) {
                                    viewState = 2;
                                    refreshStateViews();
                                } else {
                                    viewState = 4;
                                    refreshStateViews();
                                    doctors.clear();//刷新时数据需要重新加载
                                    // Entries are copied in the order received, so list positions
                                    // follow the server's order.
                                    for (ReturnVisitDoctor.DetailBean detail : returnVisitDoctor.getDetail()) {
                                        doctors.add(detail);
                                    }
                                    // A fresh adapter is set so the list re-reads the refilled
                                    // doctors.
                                    listView.setAdapter(new SignDoctorAdapter());
                                }
                            } else {
                                // Every non-success result is read by its detail code; if the
                                // detail key is missing, this throws and the catch shows the error
                                // layout.
                                String detail = jsonObject.getString("detail");
                                if ("illegalLogin".equals(detail)) {
                                    CaseFileUtils.showToast(activity, "账号过期，请重新登录");
                                    // The error state is set before LoginActivity starts and
                                    // applied after it; this activity stays open behind the login
                                    // screen.
                                    viewState = 3;
                                    prefs.putBoolean("isLogin", false);
                                    startActivity(new Intent(activity, LoginActivity.class));
                                    refreshStateViews();
                                } else {
                                    CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                                    viewState = 3;
                                    refreshStateViews();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            viewState = 3;
                            refreshStateViews();
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        // A network failure shows the error layout with no toast.
                        viewState = 3;
                        refreshStateViews();
                    }
                });
    }

    /**
     * 添加四种布局状态
     */
    public void addStateViews() {

        // 正在加载的布局
        if (loadingView == null) {
            // Creating the success layout starts the load, so the loading, empty and error layouts
            // already exist by the time a response arrives.
            loadingView = createLoadingView();
            frameLayout_content.addView(loadingView);
        }

        //数据为空的布局
        if (emptyView == null) {
            emptyView = createEmptyView();
            frameLayout_content.addView(emptyView);
        }

        //错误布局
        if (errorView == null) {
            errorView = createErrorView();
            frameLayout_content.addView(errorView);
        }

        //成功布局
        if (successView == null) {
            successView = createSuccessView();
            frameLayout_content.addView(successView);
        }
        refreshStateViews();
    }

    public View createLoadingView() {
        return ContextHelper.inflateView(R.layout.layout_loading);
    }

    public View createEmptyView() {
        return ContextHelper.inflateView(R.layout.layout_empty);
    }

    public View createErrorView() {
        View v = ContextHelper.inflateView(R.layout.layout_error);
        // The reload button routes through onClick under the btn_reload id.
        reloadButton = (TextView) v.findViewById(R.id.btn_reload);
        reloadButton.setOnClickListener(this);
        return v;
    }

    public View createSuccessView() {
        successView = ContextHelper.inflateView(R.layout.casefile_success);
        // The list is the swipe_target inside the SwipeLayout. Both must be found before initData,
        // which stops and configures swipeLayout and starts the load that fills listView.
        listView = (ListView) successView.findViewById(R.id.swipe_target);
        swipeLayout = (SwipeLayout) successView.findViewById(R.id.swipe_layout);

        initData();
        bindListeners();

        return successView;
    }

    public void initData() {
        // pageTitle is set by ButterKnife.bind in onCreate, so this must run after that bind.
        pageTitle.setText("签约医生");
        prefs = UserPreferences.getInstance();
        gson = new Gson();
        loadDoctors();
        // Pull-to-refresh and load-more are both turned off, so on this screen only the reload
        // button fetches again.
        swipeLayout.setRefreshEnabled(false);
        swipeLayout.setLoadMoreEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finish_back:
                finish();
                break;
            case R.id.btn_reload:
                // Reload shows the loading layout again before reissuing the same request.
                viewState = 0;
                refreshStateViews();
                loadDoctors();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_doctor);
        ((MyApplication) getApplication()).addActivity(this);
        // Fills finishBack, pageTitle, rightTitle and frameLayout_content from the content view.
        // It must come after setContentView and before addStateViews, which uses them.
        ButterKnife.bind(this);
        CaseFileUtils.setStatusBarColor(activity);
        addStateViews();
    }

    class SignDoctorAdapter extends BaseAdapter {

        /**
         * Pixel size for a 48 dp avatar, computed once per adapter and used for every Glide
         * request.
         */
        private int avatarSize;

        public SignDoctorAdapter() {
            avatarSize = DensityUtils.dpToPx(activity, 48);
        }

        @Override
        public int getCount() {
            return doctors.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(activity, R.layout.sign_doctor_item, null);
            ViewHolder holder = new ViewHolder(view);
            ReturnVisitDoctor.DetailBean bean = doctors.get(position);
            // Loading through the application context ties the request to the app rather than to
            // this activity; a failed load shows icon_doctor_default.
            Glide.with(activity.getApplicationContext())
                    .load(bean.getHeadImage())
                    .override(avatarSize, avatarSize)
                    .centerCrop()
                    .error(R.drawable.icon_doctor_default)
                    .dontAnimate()
                    .into(holder.doctorImage);
            holder.doctorName.setText(bean.getRealname() + "");
            // For 12 remaining days the text reads 12天.
            holder.remainDay.setText(bean.getRemainDays() + "天");
            // The sign flag is hidden only at zero days. Each row is inflated fresh, so the hidden
            // state never carries over to another row.
            if (bean.getRemainDays() == 0) {
                holder.signFlag.setVisibility(View.GONE);
            }
            return view;
        }

        /**
         * ButterKnife.bind pairs this holder with its _ViewBinding class, which fills all four row
         * views.
         */
        class ViewHolder {
            @BindView(R.id.doctor_image)
            CircleImageView doctorImage;
            @BindView(R.id.sign_flag)
            ImageView signFlag;
            @BindView(R.id.doctor_name)
            TextView doctorName;
            @BindView(R.id.remain_day)
            TextView remainDay;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }
}
