/*
 * Shows the appraisals that the server returns for status 0 and the activity's doctor id as a
 * paged list, with pull-to-refresh and pull-to-load-more. createContentView inflates the list
 * layout, creates Gson and the preferences, sends the first request and registers this page as
 * both swipe listeners. fetchFirstPage requests page 0, refills the shared appraises list,
 * installs a new adapter and sets pageIndex to 1. fetchNextPage requests page pageIndex, appends
 * to the same list and moves pageIndex on. onRefresh and onRetry both call fetchFirstPage, and
 * onLoadMore calls fetchNextPage. Each response or error path clears its own swipe indicator, and
 * every first-page path also sets pageState before it calls updateVisibility.
 */
package com.qualezo.appraise;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.PostRequest;
import com.qualezo.R;
import com.qualezo.activity.LoginActivity;
import com.qualezo.activity.PatientJudgeActivity;
import com.qualezo.bean.AppraiseData;
import com.qualezo.constant.ApiUrls;
import com.qualezo.readpage.LoadStatusPage;
import com.qualezo.refresh.SwipeLayout;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.UserPreferences;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待处理页面
 */
public class PendingAppraisePage extends LoadStatusPage implements OnLoadMoreListener, OnRefreshListener {
    /**
     * Held per instance. It holds the page number the next
     * load-more will request.
     */
    private int pageIndex = 0;
    /**
     * Looked up in createContentView before initData runs, because every fetch callback clears its
     * refreshing or loading-more flag on this layout.
     */
    SwipeLayout swipeLayout;
    private ListView listView;
    private UserPreferences prefs;
    private Gson gson;
    /**
     * Holds the latest successful response from either fetch; each success overwrites it, and only
     * the callback that parsed it reads it.
     */
    private AppraiseData appraiseData;
    /**
     * A new instance replaces it on each non-empty first page; fetchNextPage calls
     * notifyDataSetChanged on whichever adapter was last installed.
     */
    private PendingAppraiseAdapter adapter;
    /**
     * The one list that both fetches write and the adapter reads by position. The first page
     * clears and refills it and later pages append to it; each change is followed by setAdapter or
     * notifyDataSetChanged so the ListView sees the new size.
     */
    private List<AppraiseData.DetailBean.AppraisesBean> appraises = new ArrayList<AppraiseData.DetailBean.AppraisesBean>();
    /**
     * Supplies the doctor id, the count view and the avatar size; it is set from the constructor's
     * context.
     */
    private PatientJudgeActivity activity;

    /**
     * The context must be a PatientJudgeActivity, or the cast throws ClassCastException before
     * rootView is built.
     */
    public PendingAppraisePage(Context context) {
        this.activity = (PatientJudgeActivity) context;
        rootView = createContentLayout();//初始化状态界面
        initViews();
    }

    /**
     * Posts page 0 with status 0, the stored token as a header and the activity's doctor id, and
     * handles the reply in the callback. On every success the parsed count0 total goes into the
     * activity's count view, even when the page has no items.
     */
    private void fetchFirstPage() {
        PostRequest postRequest = OkHttpUtils.post(ApiUrls.findAppraiseByDoctorIdUrl);
        postRequest.headers("token", prefs.getString("token"));
        postRequest.params("page", "0");
        postRequest.params("status", "0");
        postRequest.params("doctorId", activity.getPatientHxId());
        postRequest.execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(s);
                    // The body is read twice: as a JSONObject to check result (and detail on
                    // failure), then with Gson into AppraiseData once result equals success.
                    if ("success".equals(jsonObject.getString("result"))) {
                        appraiseData = gson.fromJson(s, AppraiseData.class);
                        int itemSize = appraiseData.getDetail().getAppraises().size();
                        int count = appraiseData.getDetail().getCount0();
                        // Appending "" selects the String overload of setText; the int overload
                        // would treat the number as a string resource id.
                        activity.allNumView.setText(count+"");
                        if (itemSize == 0) {
                            // An empty first page shows pageState 2 and leaves appraises, the
                            // adapter and pageIndex as they were.
                            pageState = 2;//空界面
                            swipeLayout.setRefreshing(false);
                            updateVisibility();
                        } else {
                            // pageState 4 is the value set when the page has items, and
                            // updateVisibility runs before the list is filled.
                            pageState = 4;
                            updateVisibility();
                            // Clearing first makes a refresh replace the rows instead of adding
                            // the same items a second time.
                            appraises.clear();
                            for (AppraiseData.DetailBean.AppraisesBean bean : appraiseData.getDetail().getAppraises()) {
                                appraises.add(bean);
                            }
                            adapter = new PendingAppraiseAdapter();
                            listView.setAdapter(adapter);
                            swipeLayout.setRefreshing(false);
                            // The next load-more asks for page 1; for example, two successful
                            // load-mores request pages 1 and 2 and leave pageIndex at 3.
                            pageIndex = 1;
                        }
                    } else {
                        // Every non-success result sets the failure state and updates the view.
                        String message = jsonObject.getString("detail");
                        swipeLayout.setRefreshing(false);
                        pageState = 3;//加载失败界面
                        updateVisibility();
                        // An illegalLogin detail also clears the isLogin flag and opens
                        // LoginActivity; unknownError adds a toast; any other detail shows only
                        // the failure state.
                        if ("illegalLogin".equals(message)) {// 校验token时提示
                            CaseFileUtils.showToast(activity, "账号过期，请重新登录");
                            //标记重新登录
                            prefs.putBoolean("isLogin", false);
                            activity.startActivity(new Intent(activity, LoginActivity.class));
                        } else if ("unknownError".equals(message)) {
                            CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                        }
                    }
                } catch (JSONException e) {
                    // A malformed body is logged and shows the failure view.
                    e.printStackTrace();
                    swipeLayout.setRefreshing(false);
                    pageState = 3;//加载失败界面
                    updateVisibility();
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                // A transport error on the first page shows failure state 3 and a network toast;
                // onRetry can send the same first-page request again.
                pageState = 3;//加载失败界面
                updateVisibility();
                CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                swipeLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Requests page pageIndex with the same token, status and doctor id as the first page. When
     * items come back they are appended to appraises and the adapter is notified. An empty page
     * marks the layout as having no more and leaves pageIndex unchanged, so a later load-more asks
     * for that page again.
     */
    private void fetchNextPage() {
        PostRequest postRequest = OkHttpUtils.post(ApiUrls.findAppraiseByDoctorIdUrl);
        postRequest.headers("token", prefs.getString("token"));
        postRequest.params("page", String.valueOf(pageIndex));
        postRequest.params("status", "0");
        postRequest.params("doctorId", activity.getPatientHxId());
        postRequest.execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(s);
                    if ("success".equals(jsonObject.getString("result"))) {
                        appraiseData = gson.fromJson(s, AppraiseData.class);
                        int itemSize = appraiseData.getDetail().getAppraises().size();
                        if (itemSize == 0) {
                            // Inside this branch itemSize is 0, so the argument passed is always
                            // true.
                            swipeLayout.setHasNoMore(itemSize == 0);
                        } else {
                            for (AppraiseData.DetailBean.AppraisesBean bean : appraiseData.getDetail().getAppraises()) {
                                appraises.add(bean);
                            }
                            adapter.notifyDataSetChanged();
                            // pageIndex advances only after items arrive; for example, it goes
                            // from 1 to 2 once page 1 has been appended.
                            pageIndex++;
                        }
                        // Runs after both the empty and the non-empty case, so the loading-more
                        // indicator stops either way.
                        swipeLayout.setLoadingMore(false);
                    } else {
                        // Only the load-more indicator is reset on this path, and pageState is left
                        // unchanged.
                        String message = jsonObject.getString("detail");
                        swipeLayout.setLoadingMore(false);
                        if ("illegalLogin".equals(message)) {// 校验token时提示
                            CaseFileUtils.showToast(activity, "账号过期，请重新登录");
                            //标记重新登录
                            prefs.putBoolean("isLogin", false);
                            activity.startActivity(new Intent(activity, LoginActivity.class));
                        } else if ("unknownError".equals(message)) {
                            CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    swipeLayout.setLoadingMore(false);
                    // A malformed body during load-more keeps the current list and pageState and
                    // shows the server toast.
                    CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                // A transport error during load-more switches the whole page to failure state 3,
                // although the items already in appraises stay in the list.
                pageState = 3;//加载失败界面
                swipeLayout.setLoadingMore(false);
                CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                updateVisibility();
            }
        });
    }

    @Override
    public void onRetry() {
        // A retry restarts from page 0 through fetchFirstPage.
        fetchFirstPage();
    }

    @Override
    public View createContentView() {
        // listView and swipeLayout are found before initData, so they are already set when the
        // first request's callback runs; setupSwipeLayout attaches the listeners after that
        // request has been sent.
        View view = View.inflate(activity, R.layout.casefile_success, null);
        listView = (ListView) view.findViewById(R.id.swipe_target);
        swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe_layout);
        initData();
        setupSwipeLayout();
        return view;
    }

    public void initData() {
        // gson and prefs must exist before fetchFirstPage, which reads the token from prefs at
        // once and uses gson in its callback.
        gson = new Gson();
        prefs = UserPreferences.getInstance();
        fetchFirstPage();
    }

    /**
     * Turns on both gestures and routes them to this page's onRefresh and onLoadMore.
     */
    public void setupSwipeLayout() {
        //设置是否开启加载更多功能
        swipeLayout.setLoadMoreEnabled(true);
        //设置是否开启刷新功能
        swipeLayout.setRefreshEnabled(true);
        //设置刷新监听器
        swipeLayout.setOnRefreshListener(this);
        //设置上拉加载更多监听器
        swipeLayout.setOnLoadMoreListener(this);
    }

    //加载更多
    @Override
    public void onLoadMore() {
        fetchNextPage();
    }

    //下拉刷新
    @Override
    public void onRefresh() {
        fetchFirstPage();
    }

    //待处理列表适配器
    class PendingAppraiseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count reads appraises directly, so it follows every clear and append.
            return appraises.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are not exposed through getItem or getItemId; getView reads appraises by
            // position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated for every position; the passed convertView is replaced, not
            // reused.
            convertView = View.inflate(activity, R.layout.doctor_comment_item, null);
            CircleImageView comment_doctor_avatar = (CircleImageView) convertView.findViewById(R.id.comment_doctor_avatar);
            TextView comment_name = (TextView) convertView.findViewById(R.id.comment_name);
            ImageView icon_comment_level = (ImageView) convertView.findViewById(R.id.icon_comment_level);
            TextView comment_doctor_time = (TextView) convertView.findViewById(R.id.comment_doctor_time);
            TextView comment_doctor_text = (TextView) convertView.findViewById(R.id.comment_doctor_text);

            AppraiseData.DetailBean.AppraisesBean bean = appraises.get(position);

            //加载圆形头像
            Glide.with(activity).load(bean.getHeadImage()).dontAnimate().override(activity.pageMargin, activity.pageMargin).into(comment_doctor_avatar);

            // Concatenating "" turns a null name into the text null rather than passing null to
            // setText.
            comment_name.setText(bean.getPatientName() + "");
            // Status picks the level icon: 0 or 1 shows level three, 2 shows level two and 3 shows
            // level one, so status 2 gives icon_comment_level_two. Any other value keeps whatever
            // icon the freshly inflated layout has.
            if (bean.getStatus() == 0 || bean.getStatus() == 1) {
                icon_comment_level.setImageResource(R.drawable.icon_comment_level_three);
            }
            if (bean.getStatus() == 2) {
                icon_comment_level.setImageResource(R.drawable.icon_comment_level_two);
            }
            if (bean.getStatus() == 3) {
                icon_comment_level.setImageResource(R.drawable.icon_comment_level_one);
            }
            // Time and description use the same "" concatenation, so null values show as null.
            comment_doctor_time.setText(bean.getAppraiseTime() + "");
            comment_doctor_text.setText(bean.getDescribes() + "");
            return convertView;
        }
    }
}
