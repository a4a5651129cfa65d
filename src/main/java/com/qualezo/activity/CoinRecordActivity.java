/*
 * Shows the user's CoinRecord detail entries as a paged list inside a frame that switches between
 * loading, empty, error and success views. onCreate finds the frame and header views, then
 * setupStateViews inflates each state view once. Building the success view runs initData, which
 * requests page 0, and bindListeners, which wires pull-to-refresh and load-more to this activity.
 * fetchFirstPage replaces the list and sets the page counter to 1; fetchNextPage appends the page
 * named by currentPage and advances it. Both set viewState and call updateStateViews, which shows
 * only the view matching that state.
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
import com.lzy.okhttputils.request.PostRequest;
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

public class CoinRecordActivity extends AppCompatActivity implements View.OnClickListener, OnLoadMoreListener, OnRefreshListener {
    /**
     * Last parsed response body; each fetch overwrites it.
     */
    private CoinRecord record;
    /**
     * Kept so anonymous callbacks can pass the activity as a Context, where `this` would be the
     * callback.
     */
    private CoinRecordActivity activity = this;
    private RecordAdapter adapter;
    private UserPreferences userStore;
    private Gson gson;
    /**
     * Index of the next page to request. It is static, so all instances of this activity share it.
     * It is set to 1 after a non-empty first page and incremented after each non-empty next page,
     * so after the first page and two more non-empty loads it is 3.
     */
    private static int currentPage = 0;
    private ListView listView;
    private ImageView backButton;
    private TextView titleView;
    /**
     * Backing list read by RecordAdapter: fetchFirstPage clears and refills it, fetchNextPage
     * appends to it.
     */
    private List<CoinRecord.DetailBean> details = new ArrayList<>();

    /**
     * Found inside the success view; both request callbacks stop its refresh or load-more spinner.
     */
    SwipeLayout swipeLayout;
    //手动管理状态:正在加载,内容为空,错误,成功
    public int viewState = STATE_LOADING;
    /**
     * The value 1 has no constant here, but updateStateViews shows the loading view for it as
     * well.
     */
    private static final int STATE_LOADING = 0;
    private static final int STATE_EMPTY = 2;
    private static final int STATE_ERROR = 3;
    private static final int STATE_SUCCESS = 4;

    //全局布局
    public FrameLayout contentFrame;
    //各状态的View
    public View loadingView;
    public View emptyView;
    public View errorView;
    public View successView;
    private TextView reloadButton;


    /**
     * 根据当前的state设置view显示的状态
     */
    private void updateStateViews() {
        // Each view is null-checked, so this can run while some state views are still uncreated;
        // any missing view is skipped.
        if (null != loadingView) {
            loadingView.setVisibility(
                    viewState == STATE_LOADING || viewState == 1
                            ? View.VISIBLE : View.GONE);
        }
        if (null != emptyView) {
            emptyView.setVisibility(
                    viewState == STATE_EMPTY ? View.VISIBLE : View.GONE);
        }
        if (null != errorView) {
            errorView.setVisibility(
                    viewState == STATE_ERROR ? View.VISIBLE : View.GONE);
        }
        if (null != successView) {
            successView.setVisibility(
                    viewState == STATE_SUCCESS ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Any settled state is reset to loading, so the loading view shows before the request starts.
     * The initial STATE_LOADING also passes straight through to the request.
     */
    private void reloadFirstPage() {
        if (STATE_EMPTY == viewState
                || STATE_ERROR == viewState
                || STATE_SUCCESS == viewState) {
            viewState = STATE_LOADING;
        }
        if (STATE_LOADING == viewState) {
            updateStateViews();
            fetchFirstPage();
        }
    }

    /**
     * Posts page "0" with the stored token as a header. It needs userStore and gson, which
     * initData sets just before calling reloadFirstPage.
     */
    private void fetchFirstPage() {

        PostRequest postRequest = OkHttpUtils
                .post("https://www.patientcare.example:8443/api/user/getExchRecord.do")
                .headers("token", userStore.getString("token"))
                .params("page", "0");

        postRequest.execute(new StringCallback() {
            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                // A network failure hides the list (error state), shows a connection-error toast
                // and stops the refresh spinner.
                viewState = STATE_ERROR;
                updateStateViews();
                CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                swipeLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                try {
                    JSONObject json = new JSONObject(s);
                    // Only a "result" of "success" is parsed into CoinRecord with Gson; any other
                    // result is explained by the "detail" field.
                    if ("success".equals(json.getString("result"))) {
                        record = gson.fromJson(s, CoinRecord.class);
                        // An empty first page shows the empty view without clearing details or
                        // changing currentPage.
                        if (record.getDetail().size() == 0) {
                            viewState = STATE_EMPTY;
                            swipeLayout.setRefreshing(false);
                            updateStateViews();
                        } else {
                            viewState = STATE_SUCCESS;
                            updateStateViews();
                            // Clearing before refilling makes a pull-to-refresh replace the list
                            // instead of duplicating it; a new adapter is then attached to the
                            // refilled list.
                            details.clear();
                            for (CoinRecord.DetailBean d : record.getDetail()) {
                                details.add(d);
                            }
                            adapter = new RecordAdapter();
                            listView.setAdapter(adapter);
                            swipeLayout.setRefreshing(false);
                            // The next load-more asks for page 1, since page 0 is now shown.
                            currentPage = 1;
                        }
                    } else {
                        // getString throws JSONException when "detail" is absent. That exception
                        // is handled below.
                        String detail = json.getString("detail");
                        swipeLayout.setRefreshing(false);
                        viewState = STATE_ERROR;
                        updateStateViews();
                        // "illegalLogin" clears the stored login flag and opens LoginActivity,
                        // leaving this activity behind it in the error state. "unknownError" adds
                        // a toast, and any other detail shows only the error view.
                        if ("illegalLogin".equals(detail)) {
                            CaseFileUtils.showToast(activity, "账号过期，请重新登录");
                            userStore.putBoolean("isLogin", false);
                            Intent intent = new Intent(activity, LoginActivity.class);
                            startActivity(intent);
                            updateStateViews();
                        } else if ("unknownError".equals(detail)) {
                            CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    viewState = STATE_ERROR;
                    updateStateViews();
                    swipeLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Renders details by position; getView reads the list directly.
     */
    class RecordAdapter extends BaseAdapter {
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
            ViewHolder holder = null;
            // A row is inflated only when there is no recycled view; its holder is stored as the
            // tag so recycled rows skip the findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(activity, R.layout.money_record_item, null);
                holder.titleText = (TextView) convertView.findViewById(R.id.coin_record_title);
                holder.timeText = (TextView) convertView.findViewById(R.id.coin_record_time);
                holder.typeIcon = (ImageView) convertView.findViewById(R.id.coin_record_type);
                holder.numberText = (TextView) convertView.findViewById(R.id.coin_record_number);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CoinRecord.DetailBean detailBean = details.get(position);
            holder.titleText.setText(detailBean.getTitle());
            holder.timeText.setText(DateUtils2.formatDateMinute(detailBean.getTradeTime()));
            // A true status shows the add icon. A false status shows the minus icon and sets the
            // amount text to opaque dark gray 0xff333333.
            if (detailBean.isStatus()) {
                holder.typeIcon.setBackgroundResource(R.drawable.coin_record_type_add);
                holder.numberText.setText(detailBean.getAmount() + "");
            } else {
                holder.typeIcon.setBackgroundResource(R.drawable.coin_record_type_minus);
                holder.numberText.setTextColor(0xff333333);
                holder.numberText.setText(detailBean.getAmount() + "");
            }
            return convertView;
        }

        private class ViewHolder {
            private TextView titleText;
            private TextView timeText;
            private ImageView typeIcon;
            private TextView numberText;
        }
    }

    /**
     * 获得加载中等多状态View
     */
    public View createLoadingView() {
        return ContextHelper.inflateView(R.layout.layout_loading);
    }

    /**
     * Inflates the empty layout and sets its prompt text.
     */
    public View createEmptyView() {
        View view = ContextHelper.inflateView(R.layout.record_layout_empty);
        TextView promt = (TextView) view.findViewById(R.id.empty_text);
        promt.setText("暂无医票消费记录");
        return view;
    }

    /**
     * Hooks the reload button to this activity's onClick, which calls reloadFirstPage.
     */
    public View createErrorView() {
        View view = ContextHelper.inflateView(R.layout.casefile_layout_error);
        reloadButton = (TextView) view.findViewById(R.id.btn_reload);
        reloadButton.setOnClickListener(this);
        return view;
    }

    /**
     * successView is assigned here, before initData, so the updateStateViews inside
     * reloadFirstPage can already toggle it. listView and swipeLayout must be found before the
     * request starts because its callbacks use them.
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
     * 设置各状态View
     * 设置错误View
     * 设置成功的View
     */
    public void setupStateViews() {
        // Each state view is created and added to contentFrame only once. updateStateViews then
        // decides which one is visible.
        if (null == loadingView) {
            loadingView = createLoadingView();
            contentFrame.addView(loadingView);
        }
        if (null == emptyView) {
            emptyView = createEmptyView();
            contentFrame.addView(emptyView);
        }
        if (null == errorView) {
            errorView = createErrorView();
            contentFrame.addView(errorView);
        }
        if (null == successView) {
            successView = createSuccessView();
            contentFrame.addView(successView);
        }
        updateStateViews();
    }

    /**
     * Must run before setupStateViews: contentFrame receives the state views, initData sets
     * titleView, and bindListeners uses backButton.
     */
    public void initViews() {
        contentFrame = (FrameLayout) findViewById(R.id.framelayout_content);
        titleView = (TextView) findViewById(R.id.page_title);
        backButton = (ImageView) findViewById(R.id.finish_back);
        //设置状态栏颜色
        CaseFileUtils.setStatusBarColor(activity);

    }

    /**
     * userStore and gson must be set before reloadFirstPage, because fetchFirstPage uses both.
     */
    public void initData() {
        titleView.setText("医票记录");
        userStore = UserPreferences.getInstance();
        gson = new Gson();
        reloadFirstPage();
    }

    /**
     * Enables both gestures and routes them to onRefresh and onLoadMore below.
     */
    public void bindListeners() {
        backButton.setOnClickListener(this);
        swipeLayout.setLoadMoreEnabled(true);
        swipeLayout.setRefreshEnabled(true);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
    }


    /**
     * Shared by the back button (closes the screen) and the error view's reload button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case (R.id.finish_back):
                finish();
                break;
            case R.id.btn_reload:
                reloadFirstPage();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coin_record);
        ((MyApplication) getApplication()).addActivity(this);
        initViews();
        setupStateViews();
    }

    /**
     * Posts the page held in currentPage. Results are appended to details, and the adapter created
     * by fetchFirstPage is notified.
     */
    private void fetchNextPage() {

        PostRequest postRequest = OkHttpUtils
                .post("https://www.patientcare.example:8443/api/user/getExchRecord.do")
                .headers("token", userStore.getString("token"))
                .params("page", String.valueOf(currentPage));
        postRequest.execute(new StringCallback() {
            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                // Switching to the error state hides the list that was already shown.
                viewState = STATE_ERROR;
                swipeLayout.setLoadingMore(false);
                CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                updateStateViews();
            }

            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                gson = new Gson();
                try {
                    JSONObject json = new JSONObject(s);
                    if ("success".equals(json.getString("result"))) {
                        record = gson.fromJson(s, CoinRecord.class);
                        int nextPageSize = record.getDetail().size();
                        // For example, with currentPage at 2 and five entries returned, the list
                        // grows by five and currentPage becomes 3. An empty page leaves
                        // currentPage as is and tells swipeLayout there is no more, since
                        // nextPageSize == 0 is true in that branch.
                        if (nextPageSize != 0) {
                            for (CoinRecord.DetailBean d : record.getDetail()) {
                                details.add(d);
                            }
                            adapter.notifyDataSetChanged();
                            currentPage++;
                        } else {
                            swipeLayout.setHasNoMore(nextPageSize == 0);
                        }
                        swipeLayout.setLoadingMore(false);
                    } else {
                        // Same "detail" handling as the first page, but the view state is left
                        // unchanged.
                        String detail = json.getString("detail");
                        swipeLayout.setLoadingMore(false);
                        if ("illegalLogin".equals(detail)) {
                            CaseFileUtils.showToast(activity, "账号过期，请重新登录");
                            userStore.putBoolean("isLogin", false);
                            Intent intent = new Intent(activity, LoginActivity.class);
                            startActivity(intent);
                        } else if ("unknownError".equals(detail)) {
                            CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                        }
                    }
                } catch (JSONException e) {
                    // Parse failures keep the current list and only stop the spinner and show the
                    // server-error toast.
                    e.printStackTrace();
                    swipeLayout.setLoadingMore(false);
                    CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                }
            }
        });
    }

    @Override
    public void onLoadMore() {
        fetchNextPage();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the pause to StatisticsAgent, matching the onResume call below.
        com.stats.agent.StatisticsAgent.onPause(this);
    }

    /**
     * Calls fetchFirstPage directly without switching to the loading state, so the list stays
     * visible while it refreshes.
     */
    @Override
    public void onRefresh() {
        fetchFirstPage();
    }

    @Override
    public void onResume() {
        super.onResume();
        com.stats.agent.StatisticsAgent.onResume(this);
    }

}
