/*
 * Shows the signed-in user's coin exchange records as a paged list inside a frame that swaps among
 * loading, empty, error and content layouts. onCreate inflates the page, findViews picks up the
 * frame and header, then addStateViews builds the four state layouts; building the content layout
 * wires the list and swipe layout and starts the first request. A page 0 response replaces the
 * list and sets the next page to 1, pull-up requests append rows and advance that counter, and
 * pull-down reloads page 0. The integer viewState, set by the response handlers and read by
 * updateViewVisibility, decides which layout is visible, and the retry button on the error layout
 * restarts the load.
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
import com.qualezo.bean.CoinRecord;
import com.qualezo.refresh.SwipeLayout;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.ContextHelper;
import com.qualezo.util.DateUtils2;
import com.qualezo.util.UserPreferences;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医币明细记录
 */

public class MedicineCoinRecordActivity extends AppCompatActivity implements View.OnClickListener, OnLoadMoreListener, OnRefreshListener {
    /**
     * Assigned in createSuccessView before initData starts the first request, because every
     * response handler uses it to stop the refresh or load-more spinner.
     */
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

    //初始化ToolBar
    private ImageView backButton;//返回键
    private TextView titleView;//标题

    /**
     * Obtained in initData; supplies the token header for each request and receives isLogin=false
     * when the server reports an expired login.
     */
    private UserPreferences userPreferences;
    /**
     * Created in initData and used only after the result field says success, to map the whole body
     * onto CoinRecord.
     */
    private Gson gson;

    /**
     * Kept so the anonymous callbacks and the adapter can pass this activity as a Context without
     * qualifying this.
     */
    private MedicineCoinRecordActivity activity = this;

    //重新加载按钮
    private TextView reloadButton;
    //页面当前的状态：0和1显示加载中布局，2代表空布局，3代表错误布局，4代表成功
    public int viewState = 0;
    private ListView listView;
    /**
     * Holds only the most recently parsed response; the list itself is built from details.
     */
    private CoinRecord coinRecord;

    /**
     * Backing list for the adapter: a non-empty first page clears and refills it, later pages
     * append to it.
     */
    private List<CoinRecord.DetailBean> details = new ArrayList<>();
    /**
     * Page number sent by the next load-more request. Being static, its value is shared by every
     * instance of this class and is not reset when a new instance starts.
     */
    private static int currentPage = 0;
    /**
     * Recreated on each non-empty first page; later pages only notify it after appending to
     * details.
     */
    private MedicineCoinRecordActivity.CoinRecordAdapter adapter;

    /**
     * Makes exactly one layout visible for states 0 to 4 and hides all four for any other value;
     * for example state 3 shows only errorView. The null checks let it run during setup, before
     * every layout has been created.
     */
    private void updateViewVisibility() {
        if (loadingView != null) {
            loadingView.setVisibility(viewState == 1 || viewState == 0 ? View.VISIBLE : View.GONE);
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

    /**
     * Restarts loading from a finished state: 2, 3 or 4 become 0, the loading layout is shown and
     * page 0 is requested. A state already at 0 also loads; 1 or any other value skips both the
     * view update and the request.
     */
    private void resetStateAndLoad() {
        //当页面加载成功,加载失败或者没有数据的时候，对状态进行重置
        if (viewState == 2 || viewState == 3 || viewState == 4) {
            viewState = 0;
        }
        if (viewState == 0) {
            updateViewVisibility();
            //重新加载数据
            loadFirstPage();
        }
    }

    //加载第一页数据
    private void loadFirstPage() {
        // Requests page 0 with the stored token; reached from the first load, the retry button and
        // pull-down refresh.
        OkHttpUtils
                .post("https://api.medrecords.example:8443/app/user/getCoinExchRecord.do")
                .headers("token", userPreferences.getString("token"))
                .params("page","0")
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        parseResponse(isFromCache, s, request, response);
                    }
                    // A transport failure switches to the error layout, shows a toast and stops
                    // the refresh spinner so the gesture does not stay active.
                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        //页面状态错误
                        viewState = 3;
                        updateViewVisibility();
                        CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                        swipeLayout.setRefreshing(false);
                    }

                    // The body is read twice: org.json checks the result field, and only when it
                    // equals success does Gson map the whole body onto CoinRecord.
                    public void parseResponse(boolean isFromCache, String s, Request request, Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String result = jsonObject.getString("result");
                            if ("success".equals(result)) {
                                coinRecord = gson.fromJson(s, CoinRecord.class);
                                int size = coinRecord.getDetail().size();
                                // An empty first page shows the empty layout and leaves
                                // currentPage and details as they were.
                                if (size == 0) {
                                    viewState = 2;
                                    swipeLayout.setRefreshing(false);
                                    updateViewVisibility();
                                } else {
                                    viewState = 4;
                                    updateViewVisibility();
                                    // Clearing before copying makes a refresh replace, not
                                    // duplicate, the rows already shown.
                                    details.clear();
                                    for (CoinRecord.DetailBean detailBean : coinRecord.getDetail()) {
                                        details.add(detailBean);
                                    }
                                    adapter = new CoinRecordAdapter();
                                    listView.setAdapter(adapter);
                                    swipeLayout.setRefreshing(false);
                                    // The next load-more asks for page 1; after pages 1 and 2 then
                                    // arrive non-empty, currentPage is 3.
                                    currentPage = 1;
                                }
                            } else {
                                // Every failure sets state 3 and switches to the error layout.
                                // Codes other than the two below show no message.
                                String detail = jsonObject.getString("detail");
                                swipeLayout.setRefreshing(false);
                                viewState = 3;
                                updateViewVisibility();
                                // An expired login clears the isLogin flag and opens
                                // LoginActivity; this activity is not finished, so it stays
                                // underneath.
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
                            // A body that is not JSON, or that lacks result or detail, is
                            // logged and shows the error layout.
                            e.printStackTrace();
                            viewState = 3;
                            updateViewVisibility();
                            swipeLayout.setRefreshing(false);
                        }
                    }
                });

    }

    //加载下一页数据
    private void loadNextPage() {
        // Requests the page held in currentPage and appends its rows. Server failure codes and
        // unparsable bodies only stop the load-more spinner and keep the current layout, while a
        // transport failure still switches to the error layout.
        OkHttpUtils
                .post("https://api.medrecords.example:8443/app/user/getCoinExchRecord.do")
                .headers("token", userPreferences.getString("token"))
                .params("page",String.valueOf(currentPage))
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        parseResponse(isFromCache, s, request, response);
                    }
                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        //页面状态错误
                        viewState = 3;
                        swipeLayout.setLoadingMore(false);
                        CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                        updateViewVisibility();
                    }

                    public void parseResponse(boolean isFromCache, String s, Request request, Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String result = jsonObject.getString("result");
                            if ("success".equals(result)) {
                                coinRecord = gson.fromJson(s, CoinRecord.class);
                                int rows = coinRecord.getDetail().size();
                                // Example: with currentPage 1 and 10 rows returned, the rows are
                                // appended, the adapter redraws and currentPage becomes 2; an
                                // empty page instead marks the list as having no more data and
                                // leaves currentPage unchanged.
                                if (rows != 0) {

                                    for (CoinRecord.DetailBean detailBean : coinRecord.getDetail()) {
                                        details.add(detailBean);
                                    }
                                    adapter.notifyDataSetChanged();
                                    currentPage++;
                                } else {
                                    swipeLayout.setHasNoMore(rows == 0);
                                }
                                // Runs for both the non-empty and empty case so the load-more
                                // spinner stops after every successful response.
                                swipeLayout.setLoadingMore(false);
                            } else {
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
                            e.printStackTrace();
                            swipeLayout.setLoadingMore(false);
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
     * Adds the layouts in the order loading, empty, error, content, each only while its field is
     * still null, so repeated calls add nothing twice. Creating the content layout starts the
     * first request, and the final updateViewVisibility applies the current state to all four.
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
        return ContextHelper.inflateView(R.layout.record_layout_empty);
    }

    /**
     * The retry button is routed through onClick to resetStateAndLoad.
     */
    public View createErrorView() {
        View errorView = ContextHelper.inflateView(R.layout.casefile_layout_error);
        reloadButton = (TextView) errorView.findViewById(R.id.btn_reload);
        reloadButton.setOnClickListener(this);
        return errorView;
    }

    /**
     * Assigns the successView field itself before initData, so the updateViewVisibility inside
     * resetStateAndLoad already hides the content layout while loading. The list and swipe layout
     * are looked up first because the request callbacks started by initData use them.
     */
    public View createSuccessView() {
        successView = ContextHelper.inflateView(R.layout.casefile_success);
        listView = (ListView) successView.findViewById(R.id.swipe_target);
        swipeLayout = (SwipeLayout) successView.findViewById(R.id.swipe_layout);
        initData();
        bindListeners();

        return successView;
    }

    /**
     * Preferences and Gson must exist before resetStateAndLoad, since the request reads the token
     * and the response handler uses gson.
     */
    public void initData() {
        titleView.setText("医币记录");
        userPreferences = UserPreferences.getInstance();
        gson = new Gson();
        //进行数据的初始化
        resetStateAndLoad();
    }
    //设置监听器
    public void bindListeners() {
        // Both gestures are enabled here: pull-down calls onRefresh and pull-up calls onLoadMore.
        backButton.setOnClickListener(this);
        //设置上拉加载和下拉刷新的监听器
        swipeLayout.setLoadMoreEnabled(true);
        swipeLayout.setRefreshEnabled(true);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
    }

    /**
     * 点击事件的监听
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // The back arrow closes the activity; the retry button on the error layout reloads page 0
        // through resetStateAndLoad.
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
        super.onCreate(savedInstanceState);
        // setContentView must come first so findViews can locate the frame, title and back button.
        setContentView(R.layout.activity_medicine_coin_record);
        ((MyApplication) getApplication()).addActivity(this);
        // Finding the views before building the state layouts matters because building the content
        // layout starts the first request.
        findViews();
        addStateViews();
    }
    @Override
    public void onLoadMore() {
        loadNextPage();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the pause to the statistics agent, paired with the call in onResume.
        com.stats.agent.StatisticsAgent.onPause(this);
    }

    @Override
    public void onRefresh() {
        // Pull-down reloads page 0, replacing the rows and resetting currentPage to 1 on a
        // non-empty response.
        loadFirstPage();
    }

    @Override
    public void onResume() {
        super.onResume();
        com.stats.agent.StatisticsAgent.onResume(this);
    }

    /**
     * Reads rows straight from details; getItem and getItemId return fixed values, so only
     * getCount and getView carry data.
     */
    class CoinRecordAdapter extends BaseAdapter{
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
        public View getView(final int i, View convertView, ViewGroup parent) {
            // 用来保存界面上的空间的
            CoinRecordViewHolder holder = null;

            // Rows are inflated once and their child views cached in a holder stored as the view's
            // tag, so a recycled row skips the findViewById lookups.
            if (convertView == null) {
                holder = new CoinRecordViewHolder();
                convertView = View.inflate(activity, R.layout.money_record_item, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.coin_record_title);
                holder.timeView = (TextView) convertView.findViewById(R.id.coin_record_time);
                holder.typeView = (ImageView) convertView.findViewById(R.id.coin_record_type);
                holder.amountView = (TextView) convertView.findViewById(R.id.coin_record_number);
                //通过setTag，将ViewHolder发配给view【锁柜】
                convertView.setTag(holder);

            } else {
                //通过getTag的方式，找到锁柜
                holder = (CoinRecordViewHolder) convertView.getTag();
            }

            // The trade time goes through DateUtils2.formatDateMinute before display.
            CoinRecord.DetailBean bean = details.get(i);
            holder.titleView.setText(bean.getTitle());
            holder.timeView.setText(DateUtils2.formatDateMinute(bean.getTradeTime()));
            // A true status selects the plus icon and leaves the amount's text color as inflated;
            // false selects the minus icon and sets a fixed ARGB color. Concatenating with an
            // empty string turns the amount into text.
            if (bean.isStatus() == true) {
                holder.typeView.setBackgroundResource(R.drawable.coin_record_type_add);
                holder.amountView.setText("" +bean.getAmount());
            }else {
                holder.typeView.setBackgroundResource(R.drawable.coin_record_type_minus);
                holder.amountView.setTextColor(0xff333333);
                holder.amountView.setText(""+bean.getAmount());
            }
            return convertView;
        }
        private class CoinRecordViewHolder {
            private TextView titleView;
            private TextView timeView;
            private ImageView typeView;
            private TextView amountView;
        }
    }
}
