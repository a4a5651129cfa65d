/*
 * Shows the user's collected and bought case records in a paged, pull-to-refresh list, with
 * separate loading, empty, error and content views stacked in one frame. onCreate binds the
 * header, then initStateViews builds the four state views. Building the content view finds the
 * list and swipe layout, creates the preferences and Gson, and starts the first page request. Each
 * response sets pageState and calls refreshStateViews to show one state view. The first page
 * replaces collectList and installs a new adapter, later pages append to it and advance the static
 * currentPage counter, and a tapped row's record can be reopened after a matching activity result.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.qualezo.R;
import com.qualezo.application.MyApplication;
import com.qualezo.bean.CaseFile;
import com.qualezo.bean.CollectInfo;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.ContextHelper;
import com.qualezo.util.DensityUtils;
import com.qualezo.util.ImageHelper;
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

public class UserCollectActivity extends AppCompatActivity implements View.OnClickListener, OnLoadMoreListener, OnRefreshListener {
    /**
     * Selects which state view is shown: 0 or 1 loading, 2 empty, 3 error, 4 content. It starts at
     * 0 so the loading view shows first.
     */
    public int pageState = 0;
    /**
     * The four state views are created once by initStateViews and stay in the content frame; only
     * their visibility changes afterwards.
     */
    public View loadingView;
    public View emptyView;
    public View errorView;
    public View successView;
    @BindView(R.id.finish_back)
    ImageView finishBack;
    @BindView(R.id.page_title)
    TextView pageTitle;
    @BindView(R.id.right_title)
    TextView rightTitle;
    @BindView(R.id.framelayout_content)
    FrameLayout frameLayout_content;
    private TextView reloadButton;
    /**
     * Alias of this activity, used as the Context inside the adapter, request callbacks and
     * listeners, where plain this would mean the inner object.
     */
    private UserCollectActivity activity = UserCollectActivity.this;
    private CollectCaseAdapter adapter;
    private Gson gson;
    private UserPreferences prefs;
    /**
     * Record of the last tapped row, kept so reopenRecord can pass it on after another screen
     * returns; null until a row is tapped.
     */
    private CaseFile.DetailBean selectedRecord;
    /**
     * Page number for the next load-more request. It is set to 1 after a non-empty first page and
     * incremented after each non-empty later page. Being static, it is shared by every instance of
     * this activity.
     */
    private static int currentPage = 0;
    private ListView listView;
    /**
     * Backing data for the adapter. It is cleared and refilled by the first page, appended to by
     * later pages, and indexed directly by the row click listener.
     */
    private List<CollectInfo.DetailBean> collectList = new ArrayList<CollectInfo.DetailBean>();
    SwipeLayout swipeLayout;


    /**
     * List adapter over collectList that builds each row from the case record held inside a
     * collected entry.
     */
    class CollectCaseAdapter extends BaseAdapter {

        private int imageHeight;
        private int imageWidth;

        public CollectCaseAdapter() {

            // Target size for the row thumbnail, converted from dp once here so Glide can downsize
            // every image to it.
            imageWidth = DensityUtils.dpToPx(activity, 107);
            imageHeight = DensityUtils.dpToPx(activity, 80);

        }

        @Override
        public int getCount() {
            return collectList.size();
        }

        @Override
        public Object getItem(int position) {
            // Not used for lookups; the row click listener reads collectList by position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated and bound on every call, so each row starts from the layout's
            // default visibilities and only departures from them are set below.
            View view = View.inflate(activity, R.layout.casefile_item, null);
            ViewHolder holder = new ViewHolder(view);

            CollectInfo.DetailBean detailBean = collectList.get(position);
            if (detailBean.getType() == 1) {  //如果是收藏的自己购买的病历，就显示已付款图标
                holder.buyFlag.setVisibility(View.VISIBLE);
            }
            CaseFile.DetailBean casefile = detailBean.getRecord();

            // Concatenating with an empty string always yields a String. A null value shows as
            // "null", and a numeric value is shown as text rather than being taken as a string
            // resource id.
            holder.casefileName.setText("" + casefile.getName());
            holder.casefileStatus.setText("" + casefile.getFinalCureStatus());


            //显示基本信息
            ArrayList<String> imageUrls = ImageHelper.filterHttpUrls(casefile.getRecordDescp_list());
            // Only the first entry returned by filterHttpUrls is loaded. With none, the thumbnail
            // keeps what the layout gives it. The placeholder and error image are the same default
            // drawable.
            if (imageUrls.size() != 0) {
                Glide.with(activity.getApplicationContext()).load(imageUrls.get(0)).override(imageWidth, imageHeight).centerCrop()
                        .placeholder(R.drawable.default_picutre_casefile).error(R.drawable.default_picutre_casefile).into(holder.caseFileImageOne);
            }
            // The description text comes from the treatment-process list, while the thumbnail
            // above comes from the record description list.
            String descString = ImageHelper.joinNonHttpStrings(casefile.getTreatmentProcess_list());

            holder.casefileDesc.setText(descString);

            //还有头像

            Glide.with(MyApplication.getAppContext()).load(casefile.getUserImage()).into(holder.casefileAvator);
            holder.casefileUser.setText("" + casefile.getUserName());
            holder.casefileDoctor.setText("" + casefile.getDoctor());
            holder.casefileHospital.setText("" + casefile.getHospital());

            // Payable records show the icon and price text. Others hide both with INVISIBLE, which
            // keeps their space so the row layout does not shift.
            if (casefile.isPayable()) {
                holder.imagePayIcon.setVisibility(View.VISIBLE);
                holder.coinNumNeedPay.setText(casefile.getPay() + "医票");
            } else {
                holder.imagePayIcon.setVisibility(View.INVISIBLE);
                holder.coinNumNeedPay.setVisibility(View.INVISIBLE);
            }
            holder.caseLook.setText("" + casefile.getReadAmount());
            holder.caseTalk.setText("" + casefile.getAppraiseAmount());
            holder.caseLike.setText("" + casefile.getLikeAmount());
            return view;
        }


        /**
         * Holds the views of one row. Its constructor binds them through ButterKnife, which fills
         * the fields using the generated binding class.
         */
        class ViewHolder {

            @BindView(R.id.buy_flag)
            ImageView buyFlag;
            @BindView(R.id.casefile_name)
            TextView casefileName;
            @BindView(R.id.casefile_status)
            TextView casefileStatus;
            @BindView(R.id.line)
            LinearLayout line;
            @BindView(R.id.casefile_desc)
            TextView casefileDesc;
            @BindView(R.id.casefile_avator)
            CircleImageView casefileAvator;
            @BindView(R.id.casefile_user)
            TextView casefileUser;
            @BindView(R.id.casefile_hospital)
            TextView casefileHospital;
            @BindView(R.id.casefile_doctor)
            TextView casefileDoctor;
            @BindView(R.id.image_pay_icon)
            ImageView imagePayIcon;
            @BindView(R.id.coin_num_needPay)
            TextView coinNumNeedPay;
            @BindView(R.id.case_file_imageOne)
            ImageView caseFileImageOne;
            @BindView(R.id.case_look)
            TextView caseLook;
            @BindView(R.id.case_talk)
            TextView caseTalk;
            @BindView(R.id.case_comment)
            LinearLayout caseComment;
            @BindView(R.id.icon_collect)
            ImageView iconCollect;
            @BindView(R.id.case_like)
            TextView caseLike;
            @BindView(R.id.case_collect)
            LinearLayout caseCollect;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }

    }

    //请求第一页数据
    private void requestFirstPage() {
        // The first page is always requested as page "0", with the stored token sent as a header.
        // The callback arrives later and drives both the swipe layout and the state views.
        OkHttpUtils.post("https://api.example:8443/app/record/collectionAndBuy.do")
                .headers("token", prefs.getString("token"))
                .params("page", "0")
                .execute(new StringCallback() {

                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {

                        try {
                            // The refresh indicator is stopped first, before any parsing.
                            swipeLayout.stopRefresh();
                            JSONObject jsonObject = new JSONObject(s);
                            // getString throws JSONException when the key is absent, so a body
                            // without result lands in the catch below.
                            String result = jsonObject.getString("result");
                            if ("success".equals(result)) {
                                CollectInfo collectInfo = gson.fromJson(s, CollectInfo.class);
                                if (collectInfo.getDetail().size() == 0) {
                                    pageState = 2;
                                    refreshStateViews();
                                    //加载第一页，结果没有数据，显示空页面
                                    swipeLayout.setRefreshing(false);
                                } else {
                                    //成功获取到数据，重置数据，添加进列表
                                    pageState = 4;
                                    refreshStateViews();
                                    // The new state is shown before the data is copied. The list
                                    // content is replaced only here, so an empty or failed refresh
                                    // leaves the previous entries in collectList.
                                    collectList.clear();
                                    for (CollectInfo.DetailBean item : collectInfo.getDetail()) {
                                        collectList.add(item);
                                    }

                                    // A fresh adapter is installed on every successful first page,
                                    // and this is also what gives requestNextPage an adapter to
                                    // notify.
                                    adapter = new CollectCaseAdapter();
                                    listView.setAdapter(adapter);
                                    swipeLayout.setRefreshing(false);
                                    // The first page was page 0, so the next load-more asks for
                                    // page 1.
                                    currentPage = 1;
                                }

                            } else {

                                //请求失败 根据detail返回详细信息
                                swipeLayout.setRefreshing(false);
                                // The error view is shown before detail is read, so a body lacking
                                // detail still ends on the error view through the catch.
                                pageState = 3;
                                refreshStateViews();
                                // Only illegalLogin and unknownError give a message. Any other
                                // detail just shows the error view.
                                String detail = jsonObject.getString("detail");
                                if ("illegalLogin".equals(detail)) {
                                    CaseFileUtils.showToast(activity, "账号过期，请重新登录");

                                    // Only illegalLogin clears the login flag and opens the login
                                    // screen; this activity is not finished.
                                    prefs.putBoolean("isLogin", false);
                                    activity.startActivity(new Intent(activity, LoginActivity.class));
                                } else if ("unknownError".equals(detail)) {
                                    CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed body shows the error view.
                            e.printStackTrace();
                            swipeLayout.setRefreshing(false);
                            pageState = 3;
                            refreshStateViews();
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        //刷新失败
                        swipeLayout.setRefreshing(false);

                        //刷新失败，显示错误界面
                        pageState = 3;
                        CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                        refreshStateViews();

                    }
                });
    }

    //请求下一页数据
    private void requestNextPage() {

        //请求数据
        OkHttpUtils.post("https://api.example:8443/app/record/collectionAndBuy.do")
                .headers("token", prefs.getString("token"))
                .params("page", String.valueOf(currentPage))  //注意，第一页请求是0，第二页请求开始应该是1
                .execute(new StringCallback() {

                    // Sends the current value of currentPage. A success with entries appends them
                    // and advances the counter. For example, after the first page currentPage is
                    // 1, so this asks for page 1 and then sets it to 2.
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {

                        //根据结果实现加载
                        try {
                            JSONObject jsonObject = new JSONObject(s);

                            String result = jsonObject.getString("result");
                            if ("success".equals(result)) {
                                CollectInfo collectInfo = gson.fromJson(s, CollectInfo.class);
                                // An empty page marks the swipe layout as having no more data and
                                // leaves currentPage unchanged, so a later load-more asks for the
                                // same page again.
                                int result_size = collectInfo.getDetail().size();
                                if (result_size == 0) {
                                    //下一页没有数据
                                    swipeLayout.setHasNoMore(result_size == 0);
                                } else {
                                    for (CollectInfo.DetailBean item : collectInfo.getDetail()) {
                                        collectList.add(item);
                                    }
                                    // Relies on the adapter created by a successful first page.
                                    // New rows are appended after the existing ones in response
                                    // order.
                                    adapter.notifyDataSetChanged();

                                    currentPage++; //加载下一页成功再自增加1
                                }
                                // The load-more indicator is ended on both success branches, on
                                // the failure branch and on a parse error.
                                swipeLayout.setLoadingMore(false);
                            } else {
                                swipeLayout.setLoadingMore(false);
                                String detail = jsonObject.getString("detail");
                                if ("illegalLogin".equals(detail)) {
                                    CaseFileUtils.showToast(activity, "账号过期，请重新登录");

                                    prefs.putBoolean("isLogin", false);
                                    activity.startActivity(new Intent(activity, LoginActivity.class));
                                } else if ("unknownError".equals(detail)) {
                                    CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            swipeLayout.setLoadingMore(false);
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        //加载失败
                        swipeLayout.setLoadingMore(false);

                        //加载失败，显示错误界面
                        pageState = 3;
                        CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                        // A network failure here switches the whole page to the error view, hiding
                        // the list already loaded. Its reload button then restarts from the first
                        // page.
                        refreshStateViews();
                    }
                });
    }


    /**
     * For pageState 0 to 4, this shows one state view and hides the rest with GONE. Each view is
     * null-checked because the first call comes from resetAndLoad inside createSuccessView, before
     * successView is assigned.
     */
    private void refreshStateViews() {
        if (loadingView != null) {
            loadingView.setVisibility((pageState == 1 || pageState == 0) ? View.VISIBLE : View.GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(pageState == 2 ? View.VISIBLE : View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(pageState == 3 ? View.VISIBLE : View.GONE);
        }
        if (successView != null) {
            successView.setVisibility(pageState == 4 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Creates each missing state view and adds it to the content frame in the order loading,
     * empty, error, content; as they share one FrameLayout, visibility alone decides which is
     * seen. Creating the content view already starts the first request, so the final
     * refreshStateViews applies the loading state to all four.
     */
    public void initStateViews() {

        if (loadingView == null) {
            loadingView = createLoadingView();
            frameLayout_content.addView(loadingView);
        }

        if (emptyView == null) {
            emptyView = createEmptyView();
            frameLayout_content.addView(emptyView);
        }

        if (errorView == null) {
            errorView = createErrorView();
            frameLayout_content.addView(errorView);
        }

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

    /**
     * Inflates the error layout and wires its reload button to resetAndLoad, which shows the
     * loading view and requests the first page again.
     */
    public View createErrorView() {
        View errorView = ContextHelper.inflateView(R.layout.casefile_layout_error);
        reloadButton = (TextView) errorView.findViewById(R.id.btn_reload);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetAndLoad();
            }
        });
        return errorView;
    }


    /**
     * The list and swipe layout are found before initData and initListeners, since the request
     * callbacks and the listener setup both use them. The returned view becomes successView only
     * after this method returns.
     */
    public View createSuccessView() {
        View successView = ContextHelper.inflateView(R.layout.casefile_success);

        listView = (ListView) successView.findViewById(R.id.swipe_target);

        //第一步，必须先找到下拉刷新的控件
        swipeLayout = (SwipeLayout) successView.findViewById(R.id.swipe_layout);

        initData();

        initListeners();

        return successView;
    }

    /**
     * 当前本地页面内容重置
     */
    private void resetAndLoad() {

        // Shows the loading state, then starts a first-page request. The initial load and the
        // reload button use this path. Pull-to-refresh calls requestFirstPage directly, so the
        // list stays visible.
        pageState = 1;

        refreshStateViews();
        requestFirstPage();
    }

    /**
     * Preferences and Gson are set before resetAndLoad, because the request reads the token from
     * prefs and the callback parses with gson.
     */
    public void initData() {

        prefs = UserPreferences.getInstance();
        gson = new Gson();
        resetAndLoad();

    }


    /**
     * Uses the bound pageTitle, so it can run only after ButterKnife.bind in onCreate.
     */
    public void initTitle() {
        pageTitle.setText("收藏记录");
        CaseFileUtils.setStatusBarColor(activity);

    }

    /**
     * Enables both refresh and load-more with this activity as the listener for each; the back
     * button also routes to onClick.
     */
    public void initListeners() {

        finishBack.setOnClickListener(this);

        //对swipeLayout进行设置
        swipeLayout.setLoadMoreEnabled(true);
        swipeLayout.setRefreshEnabled(true);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The row is looked up in collectList by position, and its record is kept in
                // selectedRecord for a later reopenRecord.
                selectedRecord = collectList.get(position).getRecord();
                CaseFileUtils.openCaseDetail(prefs,activity,selectedRecord);
            }
        });
    }

    //调用重新打开的详情页面
    public void reopenRecord() {
        // Passes the remembered record, the last tapped row, to CaseFileUtils.showPurchaseDialog.
        CaseFileUtils.showPurchaseDialog(prefs, activity, selectedRecord);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 8888 together with result code 9999 reopens the record; any other
        // result does nothing here.
        if (requestCode == 8888 && resultCode == 9999) {
            //获得返回内容
            reopenRecord();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled, and it closes this activity.
        switch (v.getId()) {
            case R.id.finish_back:
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_collect);
        // Binding must come before initTitle and initStateViews, which use the bound title and
        // content frame.
        ButterKnife.bind(this);

        ((MyApplication) getApplication()).addActivity(this);

        initTitle();

        //初始化界面
        initStateViews();


    }

    @Override
    public void onLoadMore() {
        requestNextPage();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the pause and resume events to StatisticsAgent alongside the normal lifecycle
        // calls.
        com.stats.agent.StatisticsAgent.onPause(this);
    }

    /**
     * Pull-to-refresh reloads page 0 without switching to the loading view, so the current list
     * stays on screen until the response arrives.
     */
    @Override
    public void onRefresh() {
        requestFirstPage();
    }

    @Override
    public void onResume() {
        super.onResume();
        com.stats.agent.StatisticsAgent.onResume(this);
    }
}
