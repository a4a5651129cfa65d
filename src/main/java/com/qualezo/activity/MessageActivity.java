/*
 * Shows system messages for the signed-in user inside a frame that swaps among loading, empty,
 * error and content layouts. onCreate finds the header views, then addStateViews builds the
 * layouts; building the content layout binds the list and swipe layout and starts the request for
 * page 0. The integer state set by the response handlers drives updateViewVisibility, and the
 * retry button on the error layout repeats the load. Pull-down and pull-up are switched off in
 * bindListeners, although their listeners are still registered.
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

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.qualezo.R;
import com.qualezo.application.MyApplication;
import com.qualezo.bean.MessageRecord;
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

public class MessageActivity extends AppCompatActivity implements View.OnClickListener, OnLoadMoreListener, OnRefreshListener {
    private TextView titleView;
    private ImageView backButton;

    /**
     * Backing list for MessageAdapter; a successful non-empty page 0 clears and refills it.
     */
    private ArrayList<MessageRecord.DetailBean> details = new ArrayList<>();
    /**
     * Set to 1 after a non-empty first page and sent as the page by loadMoreMessages. Being
     * static, its value is shared by every instance of this class.
     */
    private static int currentPage = 0;
    /**
     * Kept so the anonymous callbacks and the adapter can pass this activity as a Context.
     */
    private MessageActivity activity = this;
    private TextView reloadButton;
    /**
     * Obtained in initData; supplies the token header and receives isLogin=false on an expired
     * login.
     */
    private UserPreferences userPreferences;
    /**
     * Maps a successful body onto MessageRecord once the result field has been checked.
     */
    private Gson gson;

    //页面当前的状态：0和1显示加载中布局，2代表空布局，3代表错误布局，4代表成功
    public int state = 0;

    //消息记录
    private MessageRecord messageRecord;
    /**
     * Recreated on each non-empty first page and bound to listView there.
     */
    private MessageActivity.MessageAdapter adapter;
    private ListView listView;

    //下拉刷新上拉加载控件
    SwipeLayout swipeLayout;

    ////////////////////////////添加页面的布局/////////////////////////////////
    public FrameLayout contentLayout;
    //加载中的布局
    public View loadingView;
    //加载数据为空时的布局
    public View emptyView;
    //加载网络错误的的布局
    public View errorView;
    //加载数据成功的布局
    public View successView;
    ////////////////////////////添加页面的布局/////////////////////////////////

    //根据当前页面的状态来更新视图的显示
    private void updateViewVisibility() {
        // Exactly one layout is visible for states 0 to 4, none for any other value. The null
        // checks allow calls before all layouts exist, such as the one made while the content
        // layout is still being built.
        if (loadingView != null) {
            loadingView.setVisibility(state == 1 || state == 0 ? View.VISIBLE : View.GONE);
        }

        if (emptyView != null) {
            emptyView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        }

        if (errorView != null) {
            errorView.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
        }

        if (successView != null) {
            successView.setVisibility(state == 4 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Turns a finished state 2, 3 or 4 back into 0, then shows the loading layout and requests
     * page 0; state 0 loads too, while 1 or any other value does nothing.
     */
    private void resetStateAndLoad() {
        //当页面加载成功,加载失败或者没有数据的时候，对状态进行重置
        if (state == 2 || state == 3 || state == 4) {
            state = 0;
        }

        if (state == 0) {
            updateViewVisibility();
            //重新加载数据
            loadMessages();
        }
    }

    //加载消息记录
    private void loadMessages() {
        // Requests page 0 with the stored token; reached from the first load and the retry button.
        OkHttpUtils
                .post("https://api.medrecords.example:8443/app/user/message/getMessage.do")
                .headers("token", userPreferences.getString("token"))
                .params("page","0")
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        parseResponse(isFromCache, s, request, response);
                    }
                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        // A transport failure shows the error layout and a toast, and stops the
                        // refresh spinner.
                        state = 3;
                        updateViewVisibility();
                        CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                        swipeLayout.setRefreshing(false);
                    }

                    // org.json checks the result field first; only when it equals success does
                    // Gson map the whole body onto MessageRecord.
                    public void parseResponse(boolean isFromCache, String s, Request request, Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String result = jsonObject.getString("result");
                            if ("success".equals(result)) {
                                messageRecord = gson.fromJson(s, MessageRecord.class);
                                int rows = messageRecord.getDetail().size();

                                // No messages shows the empty layout and leaves details and
                                // currentPage untouched.
                                if (rows == 0) {
                                    state = 2;
                                    swipeLayout.setRefreshing(false);
                                    updateViewVisibility();

                                } else {
                                    state = 4;
                                    updateViewVisibility();
                                    // Clearing first makes a reload replace the rows already shown
                                    // instead of duplicating them.
                                    details.clear();
                                    for (MessageRecord.DetailBean detailBean : messageRecord.getDetail()) {
                                        details.add(detailBean);
                                    }
                                    adapter = new MessageAdapter();
                                    listView.setAdapter(adapter);
                                    swipeLayout.setRefreshing(false);
                                    // A later load-more would ask for page 1.
                                    currentPage = 1;
                                }
                            } else {
                                // State becomes 3 for any failure code and the error layout is
                                // shown.
                                String detail = jsonObject.getString("detail");
                                swipeLayout.setRefreshing(false);
                                state = 3;
                                updateViewVisibility();
                                // An expired login clears the isLogin flag and opens LoginActivity
                                // without finishing this activity.
                                if ("illegalLogin".equals(detail)) {
                                    CaseFileUtils.showToast(activity, "账号过期，请重新登录");
                                    userPreferences.putBoolean("isLogin", false);
                                    Intent intent = new Intent(activity, LoginActivity.class);
                                    startActivity(intent);
                                    updateViewVisibility();
                                } else if ("unknownError".equals(detail)) {
                                    CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                                }
                            }
                        } catch (JSONException e) {
                            // Bodies that cannot be parsed are logged and show the error layout.
                            e.printStackTrace();
                            state = 3;
                            updateViewVisibility();
                            swipeLayout.setRefreshing(false);
                        }
                    }
                });
    }

    //加载下一页
    private void loadMoreMessages() {
        // Sends currentPage with the token. Only a result other than success is acted on: it stops
        // the load-more spinner and shows a toast for the two known codes. A transport failure
        // switches to the error layout.
        OkHttpUtils
                .post("https://api.medrecords.example:8443/app/user/message/getMessage.do")
                .headers("token", userPreferences.getString("token"))
                .params("page", String.valueOf(currentPage))
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        parseResponse(isFromCache, s, request, response);
                    }
                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        //页面状态错误
                        state = 3;
                        swipeLayout.setLoadingMore(false);
                        CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                        updateViewVisibility();
                    }

                    public void parseResponse(boolean isFromCache, String s, Request request, Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String result = jsonObject.getString("result");
                            if (!"success".equals(result)) {
                                String detail = jsonObject.getString("detail");
                                swipeLayout.setLoadingMore(false);
                                if ("illegalLogin".equals(detail)) {
                                    CaseFileUtils.showToast(activity, "账号过期，请重新登录");
                                    userPreferences.putBoolean("isLogin", false);
                                    Intent intent = new Intent(activity, LoginActivity.class);
                                    startActivity(intent);
                                } else if ("unknownError".equals(detail)) {
                                    CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                                }
                            }
                        } catch (JSONException e) {
                            // A body that is not JSON is only logged; the spinner and layout stay
                            // as they were.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Must run before addStateViews: the frame receives the state layouts, initData writes
     * titleView and bindListeners uses backButton.
     */
    public void findViews() {
        contentLayout = (FrameLayout) findViewById(R.id.framelayout_content);
        titleView = (TextView) findViewById(R.id.page_title);
        backButton = (ImageView) findViewById(R.id.finish_back);

        CaseFileUtils.setStatusBarColor(activity);
    }

    /**
     * Adds loading, empty, error and content layouts in that order, each only while its field is
     * null. Creating the content layout starts the first request; the last updateViewVisibility
     * applies the state to all four.
     */
    public void addStateViews() {
        //加载和更新各状态视图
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
            //添加页面把页面添加到状态布局中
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

    /*
    * 为重新加载添加事件
    */
    public View createErrorView() {
        View errorView = ContextHelper.inflateView(R.layout.casefile_layout_error);
        reloadButton = (TextView) errorView.findViewById(R.id.btn_reload);
        reloadButton.setOnClickListener(this);
        return errorView;
    }

    /**
     * Keeps the inflated view in a local, so the successView field stays null until addStateViews
     * assigns it; the visibility updates reached through initData therefore skip the content
     * layout, and the final call in addStateViews hides it while loading.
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
     * Gson and preferences must exist before resetStateAndLoad, since the request reads the token
     * and the handler uses gson.
     */
    public void initData() {
        titleView.setText("系统消息");
        gson = new Gson();
        userPreferences = UserPreferences.getInstance();
        resetStateAndLoad();
    }

    /**
     * Refresh and load-more are both disabled here; the listeners are still registered and would
     * route pull-down to loadMessages and pull-up to loadMoreMessages.
     */
    public void bindListeners() {
        backButton.setOnClickListener(this);
        //设置上拉加载和下拉刷新的监听器
        swipeLayout.setLoadMoreEnabled(false);
        swipeLayout.setRefreshEnabled(false);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
    }

    @Override
    public void onClick(View view) {
        // The back arrow closes the activity; the retry button reloads page 0 through
        // resetStateAndLoad.
        switch (view.getId()) {
            case R.id.finish_back:
                finish();
                break;
            case R.id.btn_reload:
                resetStateAndLoad();
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come first so findViews can locate the frame, title and back button,
        // and finding them precedes addStateViews, which starts the request.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        ((MyApplication) getApplication()).addActivity(this);
        findViews();
        addStateViews();
    }

    @Override
    public void onLoadMore() {
        loadMoreMessages();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the pause to the statistics agent, paired with the call in onResume.
        com.stats.agent.StatisticsAgent.onPause(this);
    }

    @Override
    public void onRefresh() {
        // Reloads page 0 with the same handling as the first load.
        loadMessages();
    }

    @Override
    public void onResume() {
        super.onResume();
        com.stats.agent.StatisticsAgent.onResume(this);
    }

    /**
     * getCount follows details; getItem and getItemId return fixed values, so only getView carries
     * row data.
     */
    class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return details.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Each call inflates a new row and looks up its three text views, without using the
            // view passed in.
            View row = View.inflate(activity, R.layout.message_record, null);
            TextView title = (TextView) row.findViewById(R.id.message_title);
            TextView content = (TextView) row.findViewById(R.id.message_content);
            TextView time = (TextView) row.findViewById(R.id.message_time);
            MessageRecord.DetailBean detailBean = details.get(i);
            // Concatenating with an empty string turns each value into a String; the creation time
            // is formatted by DateUtils2.formatDateTime first.
            title.setText(detailBean.getTitle() + "");
            content.setText(detailBean.getMessage() + "");
            time.setText(DateUtils2.formatDateTime(detailBean.getCreateTime()) + "");
            return row;
        }
    }
}
