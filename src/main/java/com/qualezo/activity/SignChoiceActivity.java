/*
 * Shows the sign-up options a doctor offers, each a period and a gold price, and lets the user
 * pick one. onCreate finds the title-bar views, then addStateViews stacks loading, error and
 * success layouts in one FrameLayout. Building the success layout reads the intent extras and
 * posts the request with the doctor id and the stored token. The response callback sets viewState,
 * and refreshStateViews shows the matching layout, filling the list through SignChoiceAdapter on
 * success. Picking a row passes the choice to SignActionActivity and finishes this screen, while
 * the error layout's reload button repeats the request.
 */
package com.qualezo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.qualezo.R;
import com.qualezo.application.MyApplication;
import com.qualezo.bean.SignChoice;
import com.qualezo.constant.PrefKeys;
import com.qualezo.util.ContextHelper;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.UserPreferences;

import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SignChoiceActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Lets the anonymous callbacks and the adapter pass this activity as a Context without writing
     * SignChoiceActivity.this.
     */
    private SignChoiceActivity activity = this;

    //内容框架
    public FrameLayout contentFrame;

    //各种加载布局
    //加载中
    public View loadingView;
    //加载失败
    public View errorView;
    //加载成功
    public View successView;
    //当前页面的加载状态
    public int viewState = 0;

    private ImageView backButton;
    private ImageView rightImage;

    private TextView reloadButton;

    private ListView listView;

    private UserPreferences prefs;

    private String realName;
    private String doctorId;
    private Gson gson;
    /**
     * Set only by a successful response and null before that, which the adapter's getCount reports
     * as zero rows.
     */
    private List<SignChoice.DetailBean> details;

    /**
     * 刷新状态布局
     */
    private void refreshStateViews() {
        // viewState picks the layout: 0 or 1 shows loading, 3 shows error and 4 shows success; any
        // other value hides all three. The null checks let this run before every layout exists.
        if (loadingView != null) {
            loadingView.setVisibility((viewState == 0 || viewState == 1) ? View.VISIBLE : View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(viewState == 3 ? View.VISIBLE : View.GONE);
        }
        if (successView != null) {
            successView.setVisibility(viewState == 4 ? View.VISIBLE : View.GONE);
        }
    }

    private void loadSignChoices() {
        // Before this runs, prefs and doctorId must be set by initData and listView by
        // createSuccessView, because the callback and the request both use them.
        OkHttpUtils.post("https://api.example:8443/app/doctor/findSignConditionByDoctorId.do")
                .headers("token", prefs.getString("token"))
                .params("doctorId", doctorId)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // getString throws JSONException when the key is missing. The catch
                            // below logs it and shows the error layout.
                            String result = jsonObject.getString("result");
                            // Only the exact string success counts; Gson then parses the whole
                            // body a second time into SignChoice.
                            if ("success".equals(result)) {
                                SignChoice signChoice = gson.fromJson(s, SignChoice.class);
                                details = signChoice.getDetail();
                                // A new adapter is set on each success, so the list reads the
                                // freshly assigned details.
                                listView.setAdapter(new SignChoiceAdapter());
                                viewState = 4;
                                refreshStateViews();
                            } else {
                                // Any other result shows the error layout before the detail code
                                // is even read.
                                viewState = 3;
                                refreshStateViews();
                                // If the detail key is missing this throws, and the catch leaves
                                // the error layout that was already set.
                                String detail = jsonObject.getString("detail");
                                // The error layout is shown on this path while LoginActivity
                                // opens. This activity is not finished.
                                if ("illegalLogin".equals(detail)) {
                                    CaseFileUtils.showToast(activity, "账号过期，请重新登录");
                                    // Clearing isLogin marks the user as logged out before
                                    // LoginActivity starts.
                                    prefs.putBoolean("isLogin", false);
                                    startActivity(new Intent(activity, LoginActivity.class));
                                    refreshStateViews();
                                } else if ("unknownError".equals(detail)) {
                                    CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                                }
                            }
                        } catch (JSONException e) {
                            // Also reached when the body is not valid JSON, since the JSONObject
                            // constructor throws JSONException too.
                            e.printStackTrace();
                            viewState = 3;
                            refreshStateViews();
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        // Transport failures always get the network toast; a server-side failure
                        // gets a toast only for the two detail codes above.
                        viewState = 3;
                        refreshStateViews();
                        CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                    }
                });
    }

    /**
     * 绑定View
     */
    public void initViews() {
        // Must run before addStateViews: contentFrame receives the state layouts, and
        // bindListeners sets click listeners on backButton and rightImage.
        contentFrame = (FrameLayout) findViewById(R.id.framelayout_content);
        backButton = (ImageView) findViewById(R.id.finish_back);
        rightImage = (ImageView) findViewById(R.id.right_image);
        CaseFileUtils.setStatusBarColor(this);
    }

    /**
     * 添加三种布局状态
     */
    public void addStateViews() {
        // 正在加载的布局
        if (loadingView == null) {
            // Each layout is created only while its field is null, so calling this again adds
            // nothing twice.
            loadingView = createLoadingView();
            contentFrame.addView(loadingView);
        }

        //错误布局
        if (errorView == null) {
            errorView = createErrorView();
            contentFrame.addView(errorView);
        }

        //成功布局
        if (successView == null) {
            successView = createSuccessView();
            contentFrame.addView(successView);
        }
        // viewState is still 0 here unless a response has already changed it, so the loading
        // layout normally shows first.
        refreshStateViews();
    }

    public View createLoadingView() {
        return ContextHelper.inflateView(R.layout.layout_loading);
    }

    public View createErrorView() {
        View v = ContextHelper.inflateView(R.layout.casefile_layout_error);
        // The reload button routes through onClick under the btn_reload id.
        reloadButton = (TextView) v.findViewById(R.id.btn_reload);
        reloadButton.setOnClickListener(this);
        return v;
    }

    public View createSuccessView() {
        View v = ContextHelper.inflateView(R.layout.sign_success);
        // listView must be found before initData, because the load that initData starts sets the
        // adapter on it.
        listView = (ListView) v.findViewById(R.id.listview);

        // Loading and listener binding start while the success layout is built, so they run only
        // when addStateViews finds successView null.
        initData();
        bindListeners();

        return v;
    }

    public void initData() {
        prefs = UserPreferences.getInstance();
        // realName and doctorId come from the launching intent and are forwarded to
        // SignActionActivity when a row is chosen.
        realName = getIntent().getStringExtra("realname");
        doctorId = getIntent().getStringExtra(PrefKeys.doctorIdKey);
        gson = new Gson();
        loadSignChoices();
    }

    public void bindListeners() {
        backButton.setOnClickListener(this);
        rightImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Handles the back arrow, the right image and the reload button; any other id does
        // nothing.
        switch (v.getId()) {
            case R.id.finish_back:
                finish();
                break;
            case R.id.right_image:
                Intent intent = new Intent(activity, ShowWebActivity.class);
                intent.putExtra("htmltype", "gold");
                startActivity(intent);
                break;
            case R.id.btn_reload:
                // Reload shows the loading layout again and reissues the same request; the old
                // adapter stays on the list until a new success replaces it.
                viewState = 0;
                refreshStateViews();
                loadSignChoices();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_choice);
        ((MyApplication) getApplication()).addActivity(this);
        initViews();
        addStateViews();
    }

    /**
     * Inner class, so getView can read details, realName and doctorId straight from the activity.
     */
    class SignChoiceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return details == null ? 0 : details.size();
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
            // Each call inflates and binds a new row; convertView is not reused.
            View v = View.inflate(activity, R.layout.choice_item, null);
            ViewHolder holder = new ViewHolder(v);
            final SignChoice.DetailBean detail = details.get(position);
            // For a choice with period 3 and gold 100, the row reads 3个月/100医票.
            holder.choiceContent.setText(detail.getPeriod() + "个月/" + detail.getGold() + "医票");
            holder.btnChoose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, SignActionActivity.class);
                    intent.putExtra("realname", realName);
                    // The id and period are sent as strings by concatenating them with an empty
                    // string, so id 7 arrives as "7".
                    intent.putExtra("signchoiceid", "" + detail.getId());
                    intent.putExtra("signchoiceduration", "" + detail.getPeriod());
                    intent.putExtra(PrefKeys.doctorIdKey, doctorId);
                    startActivity(intent);
                    // finish removes this screen, so going back from SignActionActivity does not
                    // return to the list of choices.
                    finish();
                }
            });
            return v;
        }

        /**
         * ButterKnife.bind pairs this holder with its _ViewBinding class, which looks up both
         * TextViews in the row view.
         */
        class ViewHolder {
            @BindView(R.id.choice_content)
            TextView choiceContent;
            @BindView(R.id.btn_choose)
            TextView btnChoose;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }
}
