/*
 * Shows one page of return-visit records that is fetched by POST with a stored token and filled
 * through four swappable state views: loading, empty, error and a list. onCreate builds the header
 * views and then the state views, and building the list view starts the first request.
 * fetchFirstPage replaces the shared details list and creates the adapter. fetchNextPage appends
 * to that list using currentPage, which the first page sets to 1. Both responses drive loadState,
 * and updateViewVisibility turns loadState into which single state view is visible.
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

import com.stats.agent.StatisticsAgent;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.qualezo.R;
import com.qualezo.application.MyApplication;
import com.qualezo.bean.VisitRecord;
import com.qualezo.refresh.SwipeLayout;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.ContextHelper;
import com.qualezo.util.DateUtils2;
import com.qualezo.util.UserPreferences;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 复诊记录
 */
public class ReturnVisitActivity extends AppCompatActivity implements View.OnClickListener, OnLoadMoreListener, OnRefreshListener {
    /**
     * Kept so the anonymous StringCallback bodies can pass the activity as a Context, since inside
     * them this is the callback.
     */
    private ReturnVisitActivity self = this;
    // 0 = not loaded, 1 = loading, 2 = empty, 3 = error, 4 = success
    public int loadState = 0;
    /**
     * Host FrameLayout that stacks all four state views, which initStateViews adds only once each.
     */
    public FrameLayout contentLayout;
    public View loadingView;
    public View errorView;
    public View emptyView;
    public View successView;
    private TextView titleView;
    private ImageView backButton;
    private DetailAdapter adapter;
    private Gson gson;
    private UserPreferences prefs;
    /**
     * Backing list that DetailAdapter reads; fetchFirstPage clears and refills it, and
     * fetchNextPage only appends.
     */
    private ArrayList<VisitRecord.DetailBean> details = new ArrayList<>();
    private VisitRecord visitRecord;
    private ListView listView;
    SwipeLayout swipeLayout;
    private TextView reloadButton;
    /**
     * Page index for the next load-more request: 1 after a successful first page, then one higher
     * after each non-empty page. Being static, it is shared by every instance of this activity.
     */
    private static int currentPage = 0;

    /**
     * Makes at most one state view visible: states 0 and 1 show loading, 2 empty, 3 error and 4
     * the list. For example, state 3 hides loading, empty and list. The null checks matter because
     * this runs while the views are still being created.
     */
    private void updateViewVisibility() {
        if (loadingView != null)
            loadingView.setVisibility((loadState == 1 || loadState == 0) ? View.VISIBLE : View.GONE);
        if (emptyView != null)
            emptyView.setVisibility(loadState == 2 ? View.VISIBLE : View.GONE);
        if (errorView != null)
            errorView.setVisibility(loadState == 3 ? View.VISIBLE : View.GONE);
        if (successView != null)
            successView.setVisibility(loadState == 4 ? View.VISIBLE : View.GONE);
    }

    /**
     * Reload entry point. A finished state (2, 3 or 4) is reset to 0, so the loading view shows
     * and page 0 is requested again. State 1 is left alone and starts no request.
     */
    private void initLoad() {
        if (loadState == 2 || loadState == 3 || loadState == 4) {
            loadState = 0;
        }
        if (loadState == 0) {
            updateViewVisibility();
            fetchFirstPage();
        }
    }

    /**
     * Requests page "0". On success it either shows the empty view or replaces the list and sets
     * currentPage to 1. Otherwise it shows the error view, with extra handling for the server's
     * "detail" reason.
     */
    private void fetchFirstPage() {
        String url = "https://service.example:8443/app/reExamination/getReExamRecord.do";
        OkHttpUtils.post(url)
                .headers("token", prefs.getString("token"))
                .params("page", "0")
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        try {
                            // org.json getString throws JSONException when "result" or "detail" is
                            // missing, so a malformed body ends in the catch below as state 3.
                            JSONObject resultObj = new JSONObject(s);
                            String result = resultObj.getString("result");
                            if ("success".equals(result)) {
                                visitRecord = gson.fromJson(s, VisitRecord.class);
                                // A success with zero records shows the empty view and leaves
                                // currentPage unchanged.
                                if (visitRecord.getDetail().size() == 0) {
                                    // 显示空页面
                                    loadState = 2;
                                    swipeLayout.setRefreshing(false);
                                    updateViewVisibility();
                                } else {
                                    loadState = 4;
                                    updateViewVisibility();
                                    // Clearing first keeps a repeated first-page load from
                                    // duplicating rows already shown.
                                    details.clear();
                                    // 显示列表
                                    for (VisitRecord.DetailBean detailBean : visitRecord.getDetail()) {
                                        details.add(detailBean);
                                    }
                                    // A fresh adapter is bound on every successful first page;
                                    // fetchNextPage later calls notifyDataSetChanged on this
                                    // instance.
                                    adapter = new DetailAdapter();
                                    listView.setAdapter(adapter);
                                    swipeLayout.setRefreshing(false);
                                    // Page 0 has just been shown, so the next load-more asks for
                                    // page 1.
                                    currentPage = 1;
                                }
                            } else {
                                // The error state is set before the reason is checked, so any
                                // reason, known or not, leaves the error view visible.
                                String reason = resultObj.getString("detail");
                                swipeLayout.setRefreshing(false);
                                loadState = 3;
                                updateViewVisibility();
                                // An expired login clears the stored isLogin flag and opens
                                // LoginActivity on top of this screen.
                                if ("illegalLogin".equals(reason)) {
                                    CaseFileUtils.showToast(self, "账号过期，请重新登录");
                                    prefs.putBoolean("isLogin", false);
                                    Intent intent = new Intent(self, LoginActivity.class);
                                    startActivity(intent);
                                    updateViewVisibility();
                                } else if ("unknownError".equals(reason)) {
                                    CaseFileUtils.showToast(self, "服务器开小差去了，马上回来！");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            loadState = 3;
                            updateViewVisibility();
                            swipeLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        // Network failure switches to the error view, whose reload button calls
                        // initLoad again.
                        loadState = 3;
                        updateViewVisibility();
                        CaseFileUtils.showToast(self, "网络连接错误，请检查您的网络设置");
                        swipeLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Load-more request for page currentPage. It appends results to details and advances the page
     * only when the page had records. It needs the adapter created by a successful fetchFirstPage.
     */
    private void fetchNextPage() {
        String url = "https://service.example:8443/app/reExamination/getReExamRecord.do";
        OkHttpUtils.post(url)
                .headers("token", prefs.getString("token"))
                .params("page", String.valueOf(currentPage))
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        try {
                            JSONObject resultObj = new JSONObject(s);
                            String result = resultObj.getString("result");
                            if ("success".equals(result)) {
                                visitRecord = gson.fromJson(s, VisitRecord.class);
                                int size = visitRecord.getDetail().size();
                                // Example: with currentPage 1 and 10 records returned, the list
                                // grows by 10 and the next request asks for page 2.
                                if (size != 0) {
                                    for (VisitRecord.DetailBean detailBean : visitRecord.getDetail()) {
                                        details.add(detailBean);
                                    }
                                    adapter.notifyDataSetChanged();
                                    currentPage++;
                                } else {
                                    // size is always 0 in this branch, so the layout is marked as
                                    // having no more pages and currentPage stays where it was.
                                    swipeLayout.setHasNoMore(size == 0);
                                }
                                swipeLayout.setLoadingMore(false);
                            } else {
                                String reason = resultObj.getString("detail");
                                swipeLayout.setLoadingMore(false);
                                if ("illegalLogin".equals(reason)) {
                                    CaseFileUtils.showToast(self, "账号过期，请重新登录");
                                    prefs.putBoolean("isLogin", false);
                                    Intent intent = new Intent(self, LoginActivity.class);
                                    startActivity(intent);
                                } else if ("unknownError".equals(reason)) {
                                    CaseFileUtils.showToast(self, "服务器开小差去了，马上回来！");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            swipeLayout.setLoadingMore(false);
                            CaseFileUtils.showToast(self, "服务器开小差去了，马上回来！");
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        // A failed load-more switches the whole screen to the error view and hides
                        // rows already loaded.
                        loadState = 3;
                        swipeLayout.setLoadingMore(false);
                        CaseFileUtils.showToast(self, "网络连接错误，请检查您的网络设置");
                        updateViewVisibility();
                    }
                });
    }

    /**
     * Must run before initStateViews, because initData sets titleView's text and bindListeners
     * uses backButton.
     */
    public void initViews() {
        contentLayout = (FrameLayout) findViewById(R.id.framelayout_content);
        titleView = (TextView) findViewById(R.id.page_title);
        backButton = (ImageView) findViewById(R.id.finish_back);
        CaseFileUtils.setStatusBarColor(self);
    }

    /**
     * Each view is created and added to contentLayout only if its field is still null, so repeated
     * calls do not stack duplicates. The final update runs after successView is set, which the
     * call made during its creation could not do.
     */
    public void initStateViews() {
        if (loadingView == null) {
            loadingView = createLoadingView();
            contentLayout.addView(loadingView);
        }
        if (emptyView == null) {
            emptyView = createEmptyView();
            contentLayout.addView(emptyView);
        }
        if (errorView == null) {
            errorView = createErrorView();
            contentLayout.addView(errorView);
        }
        if (successView == null) {
            successView = createSuccessView();
            contentLayout.addView(successView);
        }
        updateViewVisibility();
    }

    public View createLoadingView() {
        return ContextHelper.inflateView(R.layout.layout_loading);
    }

    public View createEmptyView() {
        return ContextHelper.inflateView(R.layout.layout_empty);
    }

    /**
     * Wires the reload button to onClick, which leads to initLoad.
     */
    public View createErrorView() {
        View errorView = ContextHelper.inflateView(R.layout.casefile_layout_error);
        reloadButton = (TextView) errorView.findViewById(R.id.btn_reload);
        reloadButton.setOnClickListener(this);
        return errorView;
    }

    /**
     * Assigns listView and swipeLayout before initData, because initData starts the first fetch
     * whose callback uses both. It also runs before bindListeners, which registers on swipeLayout.
     */
    public View createSuccessView() {
        View successView = ContextHelper.inflateView(R.layout.casefile_success);
        listView = (ListView) successView.findViewById(R.id.swipe_target);
        swipeLayout = (SwipeLayout) successView.findViewById(R.id.swipe_layout);
        initData();
        bindListeners();
        return successView;
    }

    /**
     * Sets prefs and gson before initLoad, because fetchFirstPage reads the token from prefs and
     * its callback parses with gson.
     */
    public void initData() {
        titleView.setText("复诊记录");
        prefs = UserPreferences.getInstance();
        gson = new Gson();
        initLoad();
    }

    public void bindListeners() {
        backButton.setOnClickListener(this);
        // Both pull gestures are turned off here, while the refresh and load-more listeners are
        // still registered just below.
        swipeLayout.setLoadMoreEnabled(false);
        swipeLayout.setRefreshEnabled(false);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);

    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id: the back arrow closes the activity and the error view's reload
        // button restarts loading.
        switch (v.getId()) {
            case R.id.finish_back:
                finish();
                break;
            case R.id.btn_reload:
                initLoad();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_visit);
        ((MyApplication) getApplication()).addActivity(this);
        // The order is fixed: initViews supplies contentLayout, titleView and backButton, which
        // the state views and initData then use.
        initViews();
        initStateViews();
    }

    @Override
    public void onLoadMore() {
        fetchNextPage();
    }

    @Override
    public void onPause() {
        // Forwards the pause to StatisticsAgent, paired with onResume below.
        super.onPause();
        StatisticsAgent.onPause(this);
    }

    @Override
    public void onRefresh() {
        fetchFirstPage();
    }

    @Override
    public void onResume() {
        super.onResume();
        StatisticsAgent.onResume(this);
    }

    /**
     * Row count follows details, so changes to that list appear after notifyDataSetChanged or
     * after a new adapter is bound.
     */
    class DetailAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return details.size();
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
            // Inflates a new row on every call without reusing convertView.
            View view = View.inflate(self, R.layout.return_visit_item, null);
            TextView doctorNameView = (TextView) view.findViewById(R.id.doctor_name);
            TextView patientNameView = (TextView) view.findViewById(R.id.patient_name);
            TextView visitTimeView = (TextView) view.findViewById(R.id.visit_time);
            TextView visitNameView = (TextView) view.findViewById(R.id.visit_name);
            TextView recordTimeView = (TextView) view.findViewById(R.id.record_time);
            VisitRecord.DetailBean detailBean = details.get(position);
            patientNameView.setText(detailBean.getPatientName());
            doctorNameView.setText(detailBean.getDoctorName());
            visitNameView.setText(detailBean.getDiseaseName());
            // The same createTime value is formatted into both the visit-time and record-time
            // fields.
            long time = detailBean.getCreateTime();
            visitTimeView.setText("" + DateUtils2.formatDateTime(time));
            recordTimeView.setText("" + DateUtils2.formatDateTime(time));
            return view;
        }
    }
}
