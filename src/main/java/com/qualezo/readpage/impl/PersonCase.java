/*
 * Shows a pull-to-refresh, load-more list of case records inside the home activity, and sends read
 * and like requests for them. createContentView inflates the list, creates the JSON parser and
 * preferences, starts the first page request and wires the listeners. loadCases, refreshList and
 * loadNextPage all post the same search endpoint. The first two replace records from page 0 and
 * set pageIndex to 1, while the third appends the page at pageIndex and advances it. records,
 * pageIndex and pageState are shared by these callbacks and the adapter. A tap on a row or its
 * comment area first posts a read request and opens the detail screen only on success.
 */
package com.qualezo.readpage.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.qualezo.activity.CaseFileInfoActivity;
import com.qualezo.activity.HomeActivity;
import com.qualezo.activity.LoginActivity;
import com.qualezo.application.MyApplication;
import com.qualezo.constant.PrefKeys;
import com.qualezo.bean.CaseFile;
import com.qualezo.util.DensityUtils;
import com.qualezo.util.ImageHelper;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.UserPreferences;
import com.qualezo.readpage.LoadStatusPage;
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
 * The page itself is also the listener for row clicks, pull-to-refresh and load-more. One object
 * therefore owns the list, its data and every request callback.
 */
public class PersonCase extends LoadStatusPage
        implements AdapterView.OnItemClickListener, OnLoadMoreListener, OnRefreshListener {

    /**
     * The list whose rows come from records. Its adapter is set only once the first load returns a
     * non-empty page.
     */
    public ListView listView;
    SwipeLayout swipeLayout;
    private UserPreferences prefs;
    /**
     * The HomeActivity used to inflate views, show toasts and start other screens. getInstance
     * also compares it to decide whether to reuse the page.
     */
    private HomeActivity activity;
    private Gson gson;
    /**
     * Created by loadCases on its first non-empty result. The refresh and paging callbacks call
     * notifyDataSetChanged on this same object.
     */
    private PersonCaseAdapter adapter;
    /**
     * Backing list for the adapter. Both reload paths clear and refill it, paging appends to it,
     * and row positions index straight into it.
     */
    private List<CaseFile.DetailBean> records = new ArrayList<>();
    /**
     * Next page number for load-more. It is 0 until a reload succeeds with data, then 1, and each
     * non-empty appended page adds one. Example: after a reload it is 1; a page of 10 rows grows
     * records by 10 and makes it 2.
     */
    private int pageIndex = 0;

    /**
     * The shared page, kept together with the activity it captured until another activity asks
     * for it.
     */
    private static PersonCase instance;

    /**
     * Returns the existing page while it was built for this context; another activity gets a
     * newly built page.
     */
    public static PersonCase getInstance(Context context) {
        // The comparison is by reference. The same HomeActivity reuses the page with its loaded
        // records, while a recreated activity gets a fresh page that loads again.
        if (instance == null || instance.activity != context) {
            instance = new PersonCase(context);
        }
        return instance;
    }

    private PersonCase(Context context) {
        // The cast means only a HomeActivity can build this page; any other context throws
        // ClassCastException here.
        activity = (HomeActivity) context;
        rootView = createContentLayout();
        initViews();
    }

    @Override
    public void onRetry() {
        // Retrying uses the same state reset as the first load, so a page shown as failed or empty
        // asks for page 0 again.
        loadCases();
    }

    /**
     * 打开医案详情界面，clickType表示点击的是哪个组件
     */
    private void openCaseFile(final CaseFile.DetailBean record, final String clickType) {
        //发送读病例请求
        OkHttpUtils.post("https://server.example:8443/app/record/readRecord.do")
                .headers("token", prefs.getString("token"))
                .params("recordId", "" + record.getId())
                .execute(new StringCallback() {

                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        // s 即为所需要的结果
                        try {
                            // The body must be JSON with a result string. A malformed body or
                            // missing key throws JSONException, which is only printed, so nothing
                            // opens and no toast is shown.
                            JSONObject object = new JSONObject(s);
                            String result = object.getString("result");
                            if ("success".equals(result)) {
                                Bundle bundle = new Bundle();
                                // The tapped record goes to the detail screen as a Parcelable
                                // under the key CaseFile, together with clickType.
                                bundle.putParcelable("CaseFile", record);
                                Intent intent = new Intent(activity, CaseFileInfoActivity.class);
                                intent.putExtra(PrefKeys.clickTypeKey, clickType);
                                intent.putExtras(bundle);
                                activity.startActivity(intent);
                            } else {
                                // Only illegalLogin and unknownError get feedback; any other
                                // detail value leaves the screen unchanged.
                                String detail = object.getString("detail");
                                if ("illegalLogin".equals(detail)) {
                                    CaseFileUtils.showToast(activity, "账号过期，请重新登录");
                                    // The stored login flag is cleared before the login screen
                                    // opens, so code that reads isLogin sees the user as logged
                                    // out.
                                    prefs.putBoolean("isLogin", false);
                                    Intent intent = new Intent(activity, LoginActivity.class);
                                    activity.startActivity(intent);
                                } else if ("unknownError".equals(detail)) {
                                    CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        // A transport failure only shows a toast; the detail screen is not opened.
                        CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                    }
                });
    }

    /**
     * 发送点赞请求
     */
    private void praiseRecord(final String recordId) {
        // Sends the stored token with the record id, and the server's answer picks the toast. Any
        // failure whose detail is not illegalLogin gets the once-a-day message, whatever the real
        // detail was.
        OkHttpUtils.post("https://server.example:8443/app/record/praise.do")
                .headers("token", prefs.getString("token"))
                .params("recordId", recordId)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        try {
                            JSONObject object = new JSONObject(s);
                            String result = object.getString("result");
                            if ("success".equals(result)) {
                                // The like count on the row is not changed here; it only shows a
                                // new value after the list reloads.
                                CaseFileUtils.showToast(activity, "点赞成功");
                            } else {
                                String detail = object.getString("detail");
                                if ("illegalLogin".equals(detail)) {
                                    CaseFileUtils.showToast(activity, "请先登录");
                                    prefs.putBoolean("isLogin", false);
                                    Intent intent = new Intent(activity, LoginActivity.class);
                                    activity.startActivity(intent);
                                } else {
                                    CaseFileUtils.showToast(activity, "亲，每天只能点赞一次哦");
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        // A network failure leaves the page state and the list unchanged.
                        CaseFileUtils.showToast(activity, "网络错误，请检查网络连接");
                    }
                });
    }

    /**
     * 刷新列表
     */
    private void refreshList() {

        // Pull-to-refresh reload of page 0. Unlike loadCases it reuses the existing adapter, so it
        // needs an earlier first load to have returned rows and set adapter.
        OkHttpUtils.post("https://server.example:8443/app/record/searchRecord.do")
                .params("page", "0")
                .params("payable", "0")
                .execute(new StringCallback() {

                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        try {
                            // stopRefresh runs before parsing, so it happens even when the body
                            // then fails to parse.
                            swipeLayout.stopRefresh();
                            JSONObject object = new JSONObject(s);
                            String result = object.getString("result");
                            if ("success".equals(result)) {
                                // The same body is parsed a second time into the CaseFile bean,
                                // now that result is known to be success.
                                CaseFile caseFile = gson.fromJson(s, CaseFile.class);
                                int size = caseFile.getDetail().size();
                                if (size == 0) {
                                    // An empty page 0 sets state 2 and leaves records and
                                    // pageIndex as they were.
                                    pageState = 2;
                                    updateVisibility();
                                    swipeLayout.setRefreshing(false);
                                } else {
                                    pageState = 4;
                                    updateVisibility();
                                    // The old rows are dropped only after new ones have arrived,
                                    // so an empty or failed refresh keeps the list on screen.
                                    records.clear();
                                    for (CaseFile.DetailBean record : caseFile.getDetail()) {
                                        records.add(record);
                                    }
                                    adapter.notifyDataSetChanged();
                                    swipeLayout.setRefreshing(false);
                                    // Page 0 is now shown, so the next load-more asks for page 1.
                                    pageIndex = 1;
                                }
                            } else {
                                // A non-success result keeps the current rows and state; only
                                // unknownError shows a toast.
                                swipeLayout.setRefreshing(false);
                                String detail = object.getString("detail");
                                if ("unknownError".equals(detail)) {
                                    CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                        swipeLayout.setRefreshing(false);
                        // A network failure switches the page to state 3 even when rows were
                        // already shown.
                        pageState = 3;
                        updateVisibility();

                    }
                });
    }

    /**
     * 加载下一页
     */
    private void loadNextPage() {
        // Requests the page at pageIndex and appends it. For example, with pageIndex 1 a response
        // of 10 rows makes records 10 longer and pageIndex 2. An empty response leaves pageIndex
        // at 1 and marks the list as having no more.
        OkHttpUtils.post("https://server.example:8443/app/record/searchRecord.do")
                .params("page", String.valueOf(pageIndex))
                .params("payable", "0")
                .execute(new StringCallback() {

                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        try {
                            JSONObject object = new JSONObject(s);
                            String result = object.getString("result");
                            if ("success".equals(result)) {
                                CaseFile caseFile = gson.fromJson(s, CaseFile.class);
                                int size = caseFile.getDetail().size();
                                // pageIndex only grows on a non-empty page, so an empty or failed
                                // request retries the same page next time.
                                if (size != 0) {
                                    for (CaseFile.DetailBean record : caseFile.getDetail()) {
                                        records.add(record);
                                    }
                                    adapter.notifyDataSetChanged();
                                    pageIndex += 1;
                                } else {
                                    // In this branch size is 0, so the no-more flag is set to
                                    // true.
                                    swipeLayout.setHasNoMore(size == 0);
                                }
                                // The load-more indicator is ended whether or not the page had
                                // rows.
                                swipeLayout.setLoadingMore(false);
                            } else {
                                swipeLayout.setLoadingMore(false);
                                String detail = object.getString("detail");
                                if ("unknownError".equals(detail)) {
                                    CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                        swipeLayout.setLoadingMore(false);
                        // As in refresh, a failed next page sets state 3 while the appended rows
                        // stay in records.
                        pageState = 3;
                        updateVisibility();

                    }
                });
    }

    @Override
    public View createContentView() {
        // Order matters. The views must exist before initData starts the request whose callbacks
        // use listView and swipeLayout, and setListeners needs swipeLayout too.
        View view = createView();
        initData();
        setListeners();
        return view;
    }



    public View createView() {
        // Inflated without a parent. listView and swipeLayout are then found by their ids in this
        // layout.
        View view = View.inflate(activity, R.layout.casefile_success, null);
        listView = view.findViewById(R.id.swipe_target);
        swipeLayout = view.findViewById(R.id.swipe_layout);
        return view;
    }

    public void initData() {
        gson = new Gson();
        prefs = UserPreferences.getInstance();
        // The first request starts only after gson and prefs are set, so no callback can run
        // before them.
        loadCases();
    }

    public void setListeners() {
        swipeLayout.setLoadMoreEnabled(true);
        swipeLayout.setRefreshEnabled(true);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
        // Row taps go to onItemClick. The comment and like areas inside each row get their own
        // listeners in getView.
        listView.setOnItemClickListener(this);
    }

    /**
     * Resets a settled state of 2, 3 or 4 back to 0 and then requests page 0. Any other pageState
     * value skips the request entirely.
     */
    public void loadCases() {
        //加载失败、页面为空或已加载成功时重置状态后重新加载
        if (pageState == 3 || pageState == 2 || pageState == 4) {
            pageState = 0;
            updateVisibility();
        }
        //第一次加载
        if (pageState == 0){
            // Shows state 0 while the request is in flight; each callback path below replaces it
            // with 2, 3 or 4.
            updateVisibility();
            //刷新病历列表
            OkHttpUtils.post("https://server.example:8443/app/record/searchRecord.do")
                    .params("page", "0")
                    .params("payable", "0")
                    .execute(new StringCallback() {

                        @Override
                        public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                            try {
                                swipeLayout.stopRefresh();
                                JSONObject object = new JSONObject(s);
                                String result = object.getString("result");
                                if ("success".equals(result)) {
                                    CaseFile caseFile = gson.fromJson(s, CaseFile.class);
                                    // Unlike paging, an empty first page counts as the empty state
                                    // rather than the end of the list.
                                    int size = caseFile.getDetail().size();
                                    //当前页面为空
                                    if (size == 0) {
                                        pageState = 2;
                                        updateVisibility();
                                        swipeLayout.setRefreshing(false);
                                    } else {
                                        //当前页面获取成功
                                        pageState = 4;
                                        updateVisibility();
                                        records.clear();
                                        for (CaseFile.DetailBean record : caseFile.getDetail()) {
                                            records.add(record);
                                        }
                                        // Only this path creates and attaches an adapter. Later
                                        // refreshes and pages update it through
                                        // notifyDataSetChanged.
                                        adapter = new PersonCaseAdapter();
                                        listView.setAdapter(adapter);
                                        // Matches refreshList, so load-more continues from page 1
                                        // after either kind of reload.
                                        pageIndex = 1;
                                    }
                                } else {
                                    // A non-success result shows the error view, and only
                                    // unknownError gets a message.
                                    String detail = object.getString("detail");
                                    if ("unknownError".equals(detail)) {
                                        CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                                    }
                                    // A non-success result shows the error view here, whereas
                                    // refresh and paging keep their current state for the same
                                    // answer.
                                    pageState = 3;
                                    updateVisibility();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A parse failure also counts as a failed load in this path, so
                                // the retry path through onRetry becomes available.
                                pageState = 3;
                                updateVisibility();
                            }

                        }

                        @Override
                        public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                            // The toast and state 3 appear together, so the error view stays after
                            // the toast disappears.
                            CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                            pageState = 3;
                            updateVisibility();
                        }
                    });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position maps directly to records; the empty clickType marks a tap on the row itself.
        CaseFile.DetailBean record = records.get(position);
        openCaseFile(record, "");
    }

    /**
     * 上拉加载
     */
    @Override
    public void onLoadMore() {
        // Pull-up only asks for the next page; whether rows are appended is decided in
        // loadNextPage's callback.
        loadNextPage();
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Pull-down reloads from page 0 through refreshList, not through loadCases' state reset.
        refreshList();
    }

    /**
     * 病历适配器
     */
    class PersonCaseAdapter extends BaseAdapter {
        /**
         * Target image size in pixels, computed once per adapter by dpToPx from 114 and 74. Each
         * row's first description image is resized to it.
         */
        private int itemWidth;
        private int itemHeight;

        public PersonCaseAdapter() {
            itemWidth = DensityUtils.dpToPx(activity, 114);
            itemHeight = DensityUtils.dpToPx(activity, 74);
        }

        @Override
        public int getCount() {
            // Row count follows records directly, so every change to records must be followed by
            // notifyDataSetChanged.
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return fixed values; onItemClick and the click listeners read
            // records by position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated and bound on every call and convertView is ignored. Each row
            // therefore starts from the layout's default visibility before the payable branch
            // changes it.
            View view = View.inflate(activity, R.layout.casefile_item, null);
            ViewHolder holder = new ViewHolder(view);
            final CaseFile.DetailBean record = records.get(position);
            // Concatenating with an empty string renders a null name or status as the text null
            // instead of throwing.
            holder.casefileName.setText("" + record.getName());
            holder.casefileStatus.setText("" + record.getFinalCureStatus());
            //解析疾病描述
            ArrayList<String> list = ImageHelper.filterHttpUrls(record.getRecordDescp_list());
            //得到第一张疾病描述的图片
            Glide.with(activity.getApplicationContext()).load(list.isEmpty() ? null : list.get(0))
                    .override(itemWidth, itemHeight)
                    .centerCrop()
                    .placeholder(R.drawable.default_picutre_casefile)
                    .error(R.drawable.default_picutre_casefile)
                    .into(holder.caseFileImageOne);

            //解析就诊过程
            String treatment = ImageHelper.joinNonHttpStrings(record.getTreatmentProcess_list());
            // Treatment text joins the non-http entries of the treatment list, the counterpart of
            // the URL filter used for the image above. When that filter finds no URL, Glide is
            // given null and shows the error drawable.
            holder.casefileDesc.setText(treatment);
            //得到用户图像
            Glide.with(MyApplication.getAppContext()).load(record.getUserImage()).into(holder.casefileAvator);
            holder.casefileUser.setText("" + record.getUserName());
            holder.casefileDoctor.setText("" + record.getDoctor());
            holder.casefileHospital.setText("" + record.getHospital());
            //设置医票情况
            if (record.isPayable()) {
                // Payable rows show the icon and the amount followed by the currency word. Free
                // rows hide both the icon and the amount text with INVISIBLE, so the row keeps its
                // layout space.
                holder.imagePayIcon.setVisibility(View.VISIBLE);
                holder.coinNumNeedPay.setText(record.getPay() + "医票");
            } else {
                holder.imagePayIcon.setVisibility(View.INVISIBLE);
                holder.coinNumNeedPay.setVisibility(View.INVISIBLE);
            }

            //设置观看的人数、回复的数量、点赞的数量
            holder.caseLook.setText("" + record.getReadAmount());
            holder.caseTalk.setText("" + record.getAppraiseAmount());
            holder.caseLike.setText("" + record.getLikeAmount());

            // The comment area uses the same read-then-detail flow as a row tap, but passes
            // casefile_comment as clickType.
            holder.caseComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The record is looked up again by the captured position at click time, so it
                    // reflects whatever records holds then.
                    CaseFile.DetailBean record = records.get(position);
                    openCaseFile(record, "casefile_comment");
                }
            });

            //点赞请求
            holder.caseCollect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the id of the record bound when the row was built. iconCollect and
                    // caseLike are not updated after the request.
                    praiseRecord("" + record.getId());
                }
            });
            return view;
        }

        /**
         * Field holder that ButterKnife fills. Each row gets its own instance because getView
         * never reuses a view.
         */
        class ViewHolder {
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
                // Fills the annotated fields from view through the generated binding class. The
                // returned Unbinder is discarded, so the fields stay set for the holder's
                // lifetime.
                ButterKnife.bind(this, view);
            }
        }
    }

}
