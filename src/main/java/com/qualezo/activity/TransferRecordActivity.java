/*
 * Shows the user's referral records in a list, inside a container that holds four stacked state
 * views: loading, empty, error and content. The int state picks which one is visible, and every
 * request callback sets state and then calls updateViewVisibility. onCreate finds the title and
 * back views first, because building the content view runs initData, which sets the title and
 * starts the first page-0 request. Pull-to-refresh and the error view's reload button both request
 * page 0 again, and a successful reply replaces the whole list. Load-more sends the static page
 * value, and a failed reply there only clears the spinner and shows a toast.
 */
package com.qualezo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.qualezo.R;
import com.qualezo.application.MyApplication;
import com.qualezo.bean.TransferRecord;
import com.qualezo.util.UserPreferences;
import com.qualezo.util.DateUtils2;
import com.qualezo.util.ContextHelper;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.refresh.SwipeLayout;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转诊记录界面
 */
public class TransferRecordActivity extends AppCompatActivity implements View.OnClickListener, OnLoadMoreListener, OnRefreshListener {

    /**
     * 标题的TextView
     */
    private TextView titleView;
    /**
     * 返回上一级界面的返回键
     */
    private ImageView backButton;

    /**
     * 加载数据的进度条
     */
    public View loadingView;
    /**
     * 网络错误界面
     */
    public View errorView;
    /**
     * 重试按钮
     */
    private TextView reloadButton;
    /**
     * 请求成功后显示的内容
     */
    public View successView;
    /**
     * 请求成功后，数据为空的界面
     */
    public View emptyView;
    /**
     *显示展示内容的容器,由这个容器来管理重试，内容，加载效果等内容的显示
     */
    public FrameLayout contentLayout;
    /**
     * SwipeLayout的布局
     */
    SwipeLayout swipeLayout;
    /**
     * 显示内容的ListView
     */
    private ListView listView;


    /**
     * 0 or 1 shows loading, 2 empty, 3 error, 4 content; any other value hides all four views.
     */
    public int state = 0;

    /**
     * Static, so the value is shared by every instance of this activity; it is reset to 1 after
     * each non-empty page-0 load.
     */
    private static int page = 0;

    private TransferRecordActivity activity=this;
    //数据
    private Gson gson;
    private UserPreferences prefs;
    private TransferRecord transferRecord;
    /**
     * Backing list read by RecordAdapter; it is cleared and refilled on each successful non-empty
     * load.
     */
    private ArrayList<TransferRecord.DetailBean> records=new ArrayList<TransferRecord.DetailBean>();
    private TransferRecordActivity.RecordAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_record);
        ((MyApplication) getApplication()).addActivity(this);
        initViews();
        // Must follow initViews: building the content view reads titleView and contentLayout,
        // which initViews sets.
        addStateViews();
    }
    public void initViews() {
        contentLayout = (FrameLayout) findViewById(R.id.framelayout_content);
        titleView = (TextView) findViewById(R.id.page_title);
        backButton = (ImageView) findViewById(R.id.finish_back);
        //设置沉浸式状态栏
        CaseFileUtils.setStatusBarColor(activity);
    }
    /**
     * 添加各种状态页面，如加载中，出错，空数据，数据请求成功
     */
    public void addStateViews() {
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
        // Runs after the first request has already been sent from createSuccessView, and shows the
        // loading view because state is still 0.
        updateViewVisibility();
    }
    /**
     * 创建正在加载的视图
     */
    public View createLoadingView() {
        return ContextHelper.inflateView(R.layout.layout_loading);
    }

    /**
     * 创建为空数据的视图
     */
    public View createEmptyView() {
        return ContextHelper.inflateView(R.layout.layout_empty);
    }

    /**
     * 创建请求出错的视图
     */
    public View createErrorView() {
        View errorView = ContextHelper.inflateView(R.layout.casefile_layout_error);
        reloadButton = (TextView) errorView.findViewById(R.id.btn_reload);
        reloadButton.setOnClickListener(this);
        return errorView;
    }

    /**
     * 创建请求成功的视图，也是实际显示数据的视图
     */
    public View createSuccessView() {
        View successView = ContextHelper.inflateView(R.layout.casefile_success);
        listView = (ListView) successView.findViewById(R.id.swipe_target);
        swipeLayout = (SwipeLayout) successView.findViewById(R.id.swipe_layout);
        // Starts the network request while successView is still unassigned; the null checks in
        // updateViewVisibility keep this from failing. swipeLayout is set one line earlier, so the
        // callbacks can use it.
        initData();
        initSwipeLayout();
        return successView;
    }
    /**
     * 根据当前状态更新页面状态
     */
    private void updateViewVisibility() {
        // Each view is checked for null because this runs during addStateViews, before all four
        // views exist.
        if (loadingView != null)
            loadingView.setVisibility(state == 1 || state == 0 ? View.VISIBLE : View.GONE);
        if (emptyView != null)
            emptyView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        if (errorView != null)
            errorView.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
        if (successView != null)
            successView.setVisibility(state == 4 ? View.VISIBLE : View.GONE);
    }

    /**
     * 重置状态并加载数据
     */
    private void loadInitial() {
        // A finished state (empty, error, content) goes back to loading; state 1 is left alone, so
        // no request is sent from it. For example, after a network error (3), a reload click sets
        // 0, shows the spinner and requests again.
        if (state == 2 || state == 3 || state == 4) {
            state = 0;
        }
        if (state == 0) {
            updateViewVisibility();
            requestRecords();
        }
    }

    /**
     * 初始化标题和数据，并开始加载
     */
    public void initData() {
        // initData is reached through createSuccessView, so titleView must already be found in
        // initViews.
        titleView.setText("转诊记录");
        gson = new Gson();
        prefs= UserPreferences.getInstance();
        loadInitial();
    }
    /**
     * 设置返回键和下拉刷新
     */
    public void initSwipeLayout() {
        backButton.setOnClickListener(this);
        // With load-more off, only pull-to-refresh can start requests from the swipe layout; the
        // load-more listener is still registered.
        swipeLayout.setLoadMoreEnabled(false);
        swipeLayout.setRefreshEnabled(true);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
    }
    /**
     * 页面点击事件
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.finish_back:
                finish();
                break;
            case R.id.btn_reload:
                // Reload goes through loadInitial so the loading view appears before the new
                // request.
                loadInitial();
                break;
        }
    }

    /**
     * 页面下拉刷新后的逻辑
     */
    @Override
    public void onRefresh() {
        // Unlike reload, this skips loadInitial, so the current view stays visible and only the
        // refresh spinner shows until the reply arrives.
        requestRecords();
    }

    /**
     * 页面上拉加载更多数据后的逻辑
     */
    @Override
    public void onLoadMore() {
        loadMoreRecords();
    }
    /**
     * 请求转诊记录数据
     */
    private void requestRecords() {
        OkHttpUtils.post("https://service.example:8443/app/user/transfer/getTranRecordPatient.do")
                .headers("token",prefs.getString("token"))
                .params("page", 0+"")
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        onRecordsLoaded(isFromCache, s, request, response);
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        state=3;
                        updateViewVisibility();
                        CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                        swipeLayout .setRefreshing(false);
                    }
                });
    }

    private void onRecordsLoaded(boolean isFromCache, String s, Request request, Response response) {
        try {
            JSONObject object = new JSONObject(s);
            if ("success".equals(object.getString("result"))) {
                // The same body is parsed twice: once with org.json to check "result", then with
                // Gson into the TransferRecord bean.
                transferRecord = gson.fromJson(s, TransferRecord.class);
                //记录个数
                int recordSize = transferRecord.getDetail().size();
                Log.e("TransferRecord","记录的个数="+recordSize);
                // An empty detail list shows the empty view and leaves records and the adapter
                // from any earlier load unchanged.
                if (recordSize==0) {
                    state = 2;
                    swipeLayout .setRefreshing(false);
                    updateViewVisibility();
                } else {
                    state = 4;
                    updateViewVisibility();
                    // Records are copied into the shared list and a fresh adapter is set each
                    // time, so the ListView rebuilds from the first row.
                    records.clear();
                    for (TransferRecord.DetailBean r : transferRecord.getDetail()) {
                        records.add(r);
                    }
                    //设置适配器
                    adapter = new RecordAdapter();
                    listView .setAdapter(adapter);
                    swipeLayout .setRefreshing(false);
                    // Marks the next load-more request to ask for page 1.
                    page = 1;
                }

            } else {
                String detail = object.getString("detail");

                // The refresh spinner is stopped before the detail is checked, so each failure
                // branch ends with it stopped.
                swipeLayout .setRefreshing(false);
                // The error state is stored and redrawn for every failure reply.
                state = 3;
                updateViewVisibility();

                if ("illegalLogin".equals(detail)) {
                    //账号过期，重新登录
                    CaseFileUtils.showToast(activity, "账号过期，请重新登录");
                    prefs.putBoolean("isLogin", false);
                    startActivity(new Intent(activity, LoginActivity.class));
                    // Runs after state is already 3, so it redraws the error view behind the login
                    // screen.
                    updateViewVisibility();
                } else if ("unknownError".equals(detail)) {
                    CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            swipeLayout .setRefreshing(false);
            state = 3;
            updateViewVisibility();
        }
    }

    /**
     * Inner class reading the activity's records list directly; it has no copy of its own.
     */
    class RecordAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return records.size() ;
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return placeholders; rows are built from records by position
            // in getView.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated for every call; convertView is not reused.
            View itemView = View.inflate(activity, R.layout.transfer_item, null);
            TextView transfer_doctor = (TextView) itemView.findViewById(R.id.transfer_doctor);
            TextView accept_doctor = (TextView) itemView.findViewById(R.id.accept_doctor);
            TextView transfer_patient = (TextView) itemView.findViewById(R.id.transfer_patient);
            TextView transfer_time = (TextView) itemView.findViewById(R.id.transfer_time);
            TransferRecord.DetailBean record = records.get(position);
            // Appending "" turns a null name or formatted time into the text "null" rather than an
            // empty label.
            transfer_doctor.setText(record.getRecomDoctorName() + "");
            accept_doctor.setText(record.getAcceptDoctorName() + "");
            transfer_patient.setText(record.getPatientName() + "");
            transfer_time.setText(DateUtils2.formatDateTime(record.getCreateTime()) + "");
            return itemView;
        }
    }

    /**
     * Sends the static page value; after a successful page-0 load that is 1.
     */
    private void loadMoreRecords() {
        OkHttpUtils.post("https://service.example:8443/app/user/transfer/getTranRecordPatient.do")
                .headers("token",prefs.getString("token"))
                .params("page", page+"")
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        onMoreRecordsLoaded(isFromCache, s, request, response);
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        // A load-more network failure switches to the error view, hiding the list
                        // that was already on screen.
                        state = 3;
                        swipeLayout.setLoadingMore(false);
                        CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                        updateViewVisibility();
                    }
                });
    }

    private void onMoreRecordsLoaded(boolean isFromCache, String s, Request request, Response response) {
        try {
            JSONObject object = new JSONObject(s);
            // Only a failure reply is handled; on an expired login the isLogin flag is cleared and
            // the login screen opened, like the page-0 path.
            if (!"success".equals(object.getString("result"))) {
                String detail = object.getString("detail");
                swipeLayout.setLoadingMore(false);
                if ("illegalLogin".equals(detail)) {
                    //账号过期，重新登录
                    CaseFileUtils.showToast(activity, "账号过期，请重新登录");
                    prefs.putBoolean("isLogin", false);
                    startActivity(new Intent(activity, LoginActivity.class));
                } else if ("unknownError".equals(detail)) {
                    CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                }
            }
        } catch (JSONException e) {
            // A parse error here only prints the trace; state and the load-more spinner are left
            // as they were.
            e.printStackTrace();
        }
    }
    /**
     * 页面pause后调用
     */
    @Override
    public void onPause() {
        super.onPause();
        com.stats.agent.StatisticsAgent.onPause(this);
    }
    /**
     * 页面resume后调用
     */
    @Override
    public void onResume() {
        super.onResume();
        com.stats.agent.StatisticsAgent.onResume(this);
    }
}
