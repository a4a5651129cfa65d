/*
 * Fetches one case record from the server and shows it on three swipeable pages (record,
 * treatment, comments) under a row of tabs that follows the current page. A loading view, an error
 * view and a success view are stacked in one frame, and loadState decides which of them is
 * visible. onCreate binds the views and calls addStateViews; inflating the success view finds the
 * ViewPager, gets the preferences and starts loadCaseFile. A successful response stores
 * caseDetail, then bindCaseInfo builds the pages and bindListeners wires tab taps and swipes to
 * selectTab. A failed response shows the error view, whose reload button calls loadCaseFile again.
 */
package com.qualezo.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.stats.agent.StatisticsAgent;
import com.qualezo.R;
import com.qualezo.adapter.ReadPageAdapter;
import com.qualezo.application.MyApplication;
import com.qualezo.bean.CaseFile;
import com.qualezo.bean.StringConstans;
import com.qualezo.cureproof.ExampleRecordPage;
import com.qualezo.cureproof.ExampleTreatmentPage;
import com.qualezo.page.CommentInfoPage;
import com.qualezo.readpage.PageBase;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.ContextHelper;
import com.qualezo.util.UserPreferences;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowExampleActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * These fields are filled by ShowExampleActivity_ViewBinding, which assigns them directly, so
     * they must stay non-private.
     */
    @BindView(R.id.finish_back)
    ImageView finish_back;
    @BindView(R.id.page_title)
    TextView case_title;

    //check pages
    @BindView(R.id.text_cureproof)
    TextView text_cureproof;
    @BindView(R.id.text_curedescription)
    TextView text_curedescription;

    @BindView(R.id.text_curecomment)
    TextView text_curecomment;
    @BindView(R.id.left_indicator)
    View left_indicator;
    @BindView(R.id.middle_indicator)
    View middle_indicator;
    @BindView(R.id.right_indicator)
    View right_indicator;

    /**
     * Not bound by ButterKnife: it lives inside the success view and is looked up in
     * createSuccessView, so it is null until addStateViews has run.
     */
    private ViewPager viewPager;

    /**
     * All three pages are built again by setupPages on every successful load.
     */
    private ExampleRecordPage proofPage;
    private ExampleTreatmentPage descriptionPage;
    private CommentInfoPage commentPage;

    private TextView reloadButton;  //重新加载按钮

    /**
     * Used inside the anonymous callbacks, where "this" would mean the callback object.
     */
    private ShowExampleActivity activity = this;
    /**
     * Null until the first successful response; setupPages and bindCaseInfo dereference it, so
     * they run only after it is set.
     */
    private CaseFile.DetailBean caseDetail; //案例信息
    public UserPreferences spUtils; //sp控制类
    /**
     * Read in bindCaseInfo just before setupPages passes it to the treatment page.
     */
    private String shareType;//分享出去的类型
    @BindView(R.id.framelayout_content)
    FrameLayout frameLayout_content;

    // 控制状态视图的变量：0、1 加载中，2 失败，3 成功
    public int loadState = 0;   // 默认是loading状态，加载开始状态
    /**
     * Each view is added to frameLayout_content once; for states 0 to 3, updateViewVisibility
     * leaves exactly one of them visible.
     */
    public View loadingView;
    public View errorView;
    public View successView;

    /**
     * Indices 0, 1 and 2 match the page order built in setupPages; any other index changes
     * nothing.
     */
    private void selectTab(int tabIndex) {
        switch (tabIndex) {
            case 0:
                text_cureproof.setSelected(true);
                text_curedescription.setSelected(false);
                text_curecomment.setSelected(false);
                left_indicator.setVisibility(View.VISIBLE);
                middle_indicator.setVisibility(View.INVISIBLE);
                right_indicator.setVisibility(View.INVISIBLE);
                break;
            case 1:
                text_cureproof.setSelected(false);
                text_curedescription.setSelected(true);
                text_curecomment.setSelected(false);
                left_indicator.setVisibility(View.INVISIBLE);
                middle_indicator.setVisibility(View.VISIBLE);
                right_indicator.setVisibility(View.INVISIBLE);
                break;
            case 2:
                text_cureproof.setSelected(false);
                text_curedescription.setSelected(false);
                text_curecomment.setSelected(true);
                left_indicator.setVisibility(View.INVISIBLE);
                middle_indicator.setVisibility(View.INVISIBLE);
                right_indicator.setVisibility(View.VISIBLE);
                break;
        }
    }

    // 更新加载状态
    private void updateViewVisibility() {
        if (loadingView != null) {
            // States 0 and 1 both count as loading, 2 shows the error view and 3 the success view,
            // e.g. loadState 2 hides loading and success and shows error.
            loadingView.setVisibility((loadState == 1 || loadState == 0) ? View.VISIBLE : View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(loadState == 2 ? View.VISIBLE : View.GONE);
        }
        if (successView != null) {
            successView.setVisibility(loadState == 3 ? View.VISIBLE : View.GONE);
        }
    }

    // 加载详情数据
    private void loadCaseFile() {
        // A finished load (state 2 or 3) is reset to 0 so the reload button can start a new
        // request; state 1 would skip the request entirely.
        if(loadState == 2 || loadState == 3)
            loadState = 0;

        if (loadState == 0) {
            updateViewVisibility();
            //开始加载数据
            OkHttpUtils.post("https://api.example:8443/app/record/findRecordById.do")
                    .headers("token",spUtils.getString("token"))
                    .params("id",1+"")
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                String result = jsonObject.getString("result");
                                if ("success".equals(result)) {
                                    Gson gson = new Gson();
                                    String detail = jsonObject.getString("detail");
                                    // "detail" is read as text (a nested object comes back as its
                                    // JSON text) and Gson parses it into the bean.
                                    caseDetail = gson.fromJson(detail, CaseFile.DetailBean.class);

                                    // The state is set to 3 before binding, so the success view is
                                    // already visible when the pages are built.
                                    loadState = 3;
                                    updateViewVisibility();
                                    //加载成功
                                    bindCaseInfo();
                                    bindListeners();
                                } else {    // 请求失败
                                    // A reply whose result is not "success" ends in the error view
                                    // plus a toast, so the user can reload.
                                    loadState = 2;
                                    updateViewVisibility();
                                    CaseFileUtils.showToast( activity,"服务器开小差去了，马上回来！");
                                }
                            } catch (JSONException e) {
                                // A body that isn't JSON, or lacks "result" or "detail", is logged
                                // and ends in state 2, so the error view with its reload button is shown.
                                e.printStackTrace();
                                loadState = 2;
                                updateViewVisibility();
                            }
                        }

                        // 请求错误
                        @Override
                        public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                            // A transport failure is handled like a server failure: toast, then
                            // state 2 and the error view.
                            CaseFileUtils.showToast(activity,"网络连接错误，请检查您的网络设置");
                            loadState = 2;
                            updateViewVisibility();
                        }
                    });
        }
    }

    // 设置不同的页面，刷新ViewPager
    private void setupPages() {
        // The order of adding fixes the tab indices used by selectTab and onClick: 0 record, 1
        // treatment, 2 comments.
        ArrayList<PageBase> pages = new ArrayList<PageBase>();
        proofPage = new ExampleRecordPage(activity,caseDetail);
        descriptionPage = new ExampleTreatmentPage(activity, caseDetail,shareType);
        commentPage = new CommentInfoPage(activity,caseDetail.getId());

        pages.add(proofPage);
        pages.add(descriptionPage);
        pages.add(commentPage);

        ReadPageAdapter pageAdapter = new ReadPageAdapter(pages);

        viewPager.setAdapter(pageAdapter);

        //切换tab不动画
        viewPager.setCurrentItem(0, false);
        // With 3 pages this gives a limit of 2, which keeps every page alive, so switching tabs
        // does not rebuild them.
        viewPager.setOffscreenPageLimit(pages.size() - 1);

        // The tab row is set directly because the page change listener is attached only later, in
        // bindListeners.
        selectTab(0);
    }

    public void applyStatusBar() {
        CaseFileUtils.setStatusBarColor(activity);
    }

    // 确定使用哪个状态视图
    public void addStateViews() {
        if (loadingView == null) {
            // Loading and error views are added first so that they already exist when
            // loadCaseFile, called from createSuccessView, updates visibility.
            this.loadingView = createLoadingView();
            frameLayout_content.addView(loadingView);
        }
        if (errorView == null) {
            this.errorView = createErrorView();
            frameLayout_content.addView(errorView);
        }
        if (successView == null) {
            this.successView = createSuccessView();
            frameLayout_content.addView(successView);
        }
        // Applies the current state once all three views are in the frame.
        updateViewVisibility();
    }

    // 加载视图
    public View createLoadingView() {
        return ContextHelper.inflateView(R.layout.layout_loading);
    }

    // 错误视图
    public View createErrorView() {
        View view = ContextHelper.inflateView(R.layout.casefile_layout_error);
        // Tapping reload calls loadCaseFile, which turns state 2 back into 0 and sends the request
        // again.
        reloadButton = (TextView) view.findViewById(R.id.btn_reload);
        //点击重新加载数据
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadCaseFile();
            }
        });
        return view;
    }

    // 成功视图
    public View createSuccessView() {
        // Assigned to the field here, not only by the caller, so updateViewVisibility inside
        // loadCaseFile can already see it.
        successView = ContextHelper.inflateView(R.layout.example_layout_success);
        viewPager = (ViewPager) successView.findViewById(R.id.casefile_edit_viewpager);
        // Must be set before loadCaseFile, which reads the token from it.
        spUtils = UserPreferences.getInstance();
        loadCaseFile();
        return successView;
    }

    public void bindCaseInfo() {
        // Read here so that it is set before setupPages hands it to the treatment page.
        shareType = getIntent().getStringExtra(StringConstans.ShareCaseFileType);
        String title = caseDetail.getName();
        // A null or empty name leaves the title view's existing text.
        if(!TextUtils.isEmpty(title))
            case_title.setText(""+title);
        setupPages();
    }

    public void bindListeners() {

        // Swiping to a page updates the tab highlight through selectTab.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        finish_back.setOnClickListener(this);
        text_curecomment.setOnClickListener(this);
        text_cureproof.setOnClickListener(this);
        text_curedescription.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        // Tab taps jump without animation and set the tab row themselves; the page change listener
        // may also call selectTab, which gives the same result.
        switch (view.getId()) {
            case R.id.text_cureproof:
                viewPager.setCurrentItem(0, false);
                selectTab(0);
                break;
            case R.id.text_curedescription:
                viewPager.setCurrentItem(1, false);
                selectTab(1);
                break;
            case R.id.text_curecomment:
                viewPager.setCurrentItem(2, false);
                selectTab(2);
                break;
            case R.id.finish_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_example);

        // Binding must come before addStateViews, which adds views to frameLayout_content.
        ButterKnife.bind(this);
        ((MyApplication) getApplication()).addActivity(this);   //加入Activity
        applyStatusBar();   //状态栏
        addStateViews();    //界面
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume so the statistics agent records the time this screen
        // was in front.
        StatisticsAgent.onPageEnd(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatisticsAgent.onPageStart(this);
    }
}
