/*
 * Shows, page by page, one doctor's appraisals that the server returns for status 3, inside a
 * PatientJudgeActivity that supplies the doctor id and the total counter view. Building the
 * content view finds the list and swipe layout. init() then starts the first-page request, and
 * setListeners() routes pull-to-refresh to loadFirstPage() and load-more to loadNextPage(). Both
 * requests post the same URL with a token header and differ only in the page number, and their
 * callbacks share appraiseList, pageIndex and adapter. A first page replaces the rows and sets a
 * fresh adapter, a later page appends and notifies it, and pageState with updateVisibility()
 * switches between the empty, content and error views.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分页显示医生的评价列表(status 为 3)
 */

public class LevelOneAppraiseFragment extends LoadStatusPage implements OnLoadMoreListener, OnRefreshListener {

    /**
     * Page counter for this instance. A non-empty first page sets
     * it to 1, and each non-empty later page adds 1, so it names the next page to ask for.
     */
    private int pageIndex = 0;
    /**
     * Owning screen, cast from the constructor's Context; it gives the doctor id, the counter
     * view, pageMargin, and the context for inflating, toasts and starting activities.
     */
    private PatientJudgeActivity judgeActivity;
    /**
     * Created in init() before the first request, because every success callback parses the body
     * with it.
     */
    private Gson gson;
    /**
     * Read in init() before loadFirstPage() runs, since each request builds its token header from
     * it.
     */
    private UserPreferences userPrefs;
    /**
     * Holds whichever reply was parsed last, first page or later page; each successful reply
     * overwrites it.
     */
    private AppraiseData appraiseData;
    /**
     * Created anew by each non-empty first page, and loadNextPage() notifies it after appending,
     * so it stays null until such a page has arrived.
     */
    private LevelOneAppraiseAdapter adapter;
    /**
     * Backing list for the adapter: a non-empty first page clears and refills it, and each
     * non-empty later page appends to it.
     */
    private List<AppraiseData.DetailBean.AppraisesBean> appraiseList = new ArrayList<>();
    private ListView listView;
    /**
     * Found in createContentView(), and used by every callback to stop the refresh or load-more
     * indicator.
     */
    SwipeLayout swipeLayout;

    /**
     * The Context must be a PatientJudgeActivity, or the cast throws ClassCastException; rootView
     * and initViews() come from LoadStatusPage.
     */
    public LevelOneAppraiseFragment(Context context) {
        super();
        judgeActivity = (PatientJudgeActivity) context;
        rootView = createContentLayout();
        initViews();
    }

    @Override
    public View createContentView() {
        // Inflated with the activity as context; swipe_target is the ListView and swipe_layout is
        // the SwipeLayout around it.
        View successView = View.inflate(judgeActivity, R.layout.casefile_success, null);
        listView = (ListView) successView.findViewById(R.id.swipe_target);
        swipeLayout = (SwipeLayout) successView.findViewById(R.id.swipe_layout);
        // Both views are looked up before init(), because init() starts the first request, whose
        // callbacks use listView and swipeLayout.
        init();
        setListeners();
        return successView;
    }

    @Override
    public void onRetry() {
        // Retry reloads from page 0, the same as a pull-to-refresh.
        loadFirstPage();
    }

    public void init() {
        gson = new Gson();
        userPrefs = UserPreferences.getInstance();
        // Runs only after gson and userPrefs are set, since the request reads the token and the
        // callbacks parse with gson.
        loadFirstPage();
    }

    public void setListeners() {
        // Turns on both gestures and sends them to this object's onRefresh() and onLoadMore().
        swipeLayout.setLoadMoreEnabled(true);
        swipeLayout.setRefreshEnabled(true);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
    }

    /**
     * 加载第一页
     */
    private void loadFirstPage() {
        // Always asks for page 0 with status 3 for the doctor id from the activity, sending the
        // stored token as a header; the reply arrives in onResponse or onError.
        OkHttpUtils.post(ApiUrls.findAppraiseByDoctorIdUrl)
                .headers("token", userPrefs.getString("token"))
                .params("page", "0")
                .params("status", "3")
                .params("doctorId", judgeActivity.getPatientHxId())
                .execute(new StringCallback() {
                    // The body is read twice: JSONObject picks out result and detail, and Gson
                    // maps the whole body to AppraiseData.
                    public void handleFirstPageResponse(boolean isFromCache, String body, okhttp3.Request request, okhttp3.Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            String result = jsonObject.getString("result");
                            if ("success".equals(result)) {
                                //解析Json数据
                                appraiseData = gson.fromJson(body, AppraiseData.class);
                                int appraiseNum = appraiseData.getDetail().getAppraises().size();
                                // The counter shows count3, the server's total over all pages, not
                                // this page's size; with count3 of 25 and 10 items here, the view
                                // reads 25.
                                int totalNum = appraiseData.getDetail().getCount3();
                                judgeActivity.bestNumView.setText(totalNum + "");
                                // An empty first page sets pageState 2 and stops the refresh; the
                                // list, adapter and pageIndex keep what they had.
                                if (appraiseNum == 0) {
                                    pageState = 2;
                                    swipeLayout.setRefreshing(false);
                                    //设置状态
                                    updateVisibility();
                                } else {
                                    pageState = 4;
                                    updateVisibility();
                                    // Clearing first makes a refresh replace the earlier rows
                                    // instead of adding to them.
                                    appraiseList.clear();
                                    //添加评价
                                    for (AppraiseData.DetailBean.AppraisesBean appraise : appraiseData.getDetail().getAppraises()) {
                                        appraiseList.add(appraise);
                                    }
                                    //绑定适配器
                                    adapter = new LevelOneAppraiseAdapter();
                                    listView.setAdapter(adapter);
                                    swipeLayout.setRefreshing(false);
                                    // Page 0 is now shown, so the next load-more asks for page 1.
                                    pageIndex = 1;
                                }
                            } else {
                                // Every server error sets pageState to 3 and calls
                                // updateVisibility().
                                String message = jsonObject.getString("detail");
                                swipeLayout.setRefreshing(false);
                                pageState = 3;
                                updateVisibility();
                                //根据错误信息,弹出相应Toast提示
                                if ("illegalLogin".equals(message)) {
                                    CaseFileUtils.showToast(judgeActivity, "账号过期，请重新登录");
                                    userPrefs.putBoolean("isLogin", false);
                                    Intent intent = new Intent(judgeActivity, LoginActivity.class);
                                    judgeActivity.startActivity(intent);
                                    updateVisibility();
                                } else if ("unknownError".equals(message)) {
                                    CaseFileUtils.showToast(judgeActivity, "服务器开小差去了，马上回来！");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, okhttp3.Response response, Exception e) {
                        // A network or HTTP failure shows the error view and a toast, and stops
                        // the refresh indicator.
                        pageState = 3;
                        updateVisibility();
                        CaseFileUtils.showToast(judgeActivity, "网络连接错误，请检查您的网络设置");
                        swipeLayout.setRefreshing(false);
                    }

                    @Override
                    public void onResponse(boolean isFromCache, String s, okhttp3.Request request, okhttp3.Response response) {
                        handleFirstPageResponse(isFromCache, s, request, response);
                    }

                });
    }

    /**
     * 加载下一页
     */
    private void loadNextPage() {
        // Sends the current pageIndex, the page after the last one that had items; status and
        // doctor id match the first page.
        OkHttpUtils.post(ApiUrls.findAppraiseByDoctorIdUrl)
                .headers("token", userPrefs.getString("token"))
                .params("page", pageIndex + "")
                .params("status", "3")
                .params("doctorId", judgeActivity.getPatientHxId())
                .execute(new StringCallback() {
                    public void handleNextPageResponse(boolean isFromCache, String body, okhttp3.Request request, okhttp3.Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            String result = jsonObject.getString("result");
                            if ("success".equals(result)) {
                                //解析Json数据
                                appraiseData = gson.fromJson(body, AppraiseData.class);

                                int appraiseNum = appraiseData.getDetail().getAppraises().size();
                                // A non-empty page is appended and pageIndex goes up by one; with
                                // pageIndex 1, 10 rows shown and 10 new items, the list holds 20
                                // and the next request asks for page 2.
                                if (appraiseNum != 0) {
                                    //添加评价
                                    for (AppraiseData.DetailBean.AppraisesBean appraise : appraiseData.getDetail().getAppraises()) {
                                        appraiseList.add(appraise);
                                    }
                                    adapter.notifyDataSetChanged();
                                    pageIndex++;
                                } else {
                                    // Inside this branch appraiseNum is 0, so setHasNoMore always
                                    // gets true; pageIndex does not change, so another load-more
                                    // asks for the same page again.
                                    swipeLayout.setHasNoMore(appraiseNum == 0);
                                }
                                // The load-more indicator stops whether or not the page had items.
                                swipeLayout.setLoadingMore(false);
                            } else {
                                // A server error here leaves the shown rows, pageState and
                                // pageIndex unchanged, so the next load-more repeats the same
                                // page.
                                String message = jsonObject.getString("detail");
                                swipeLayout.setLoadingMore(false);
                                //根据错误信息,弹出相应Toast提示
                                if ("illegalLogin".equals(message)) {
                                    CaseFileUtils.showToast(judgeActivity, "账号过期，请重新登录");
                                    userPrefs.putBoolean("isLogin", false);
                                    Intent intent = new Intent(judgeActivity, LoginActivity.class);
                                    judgeActivity.startActivity(intent);
                                } else if ("unknownError".equals(message)) {
                                    CaseFileUtils.showToast(judgeActivity, "服务器开小差去了，马上回来！");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, okhttp3.Response response, Exception e) {
                        // A failed next page sets pageState to 3 and calls updateVisibility(), the
                        // same as a failed first page.
                        pageState = 3;
                        swipeLayout.setLoadingMore(false);
                        CaseFileUtils.showToast(judgeActivity, "网络连接错误，请检查您的网络设置");
                        updateVisibility();
                    }

                    @Override
                    public void onResponse(boolean isFromCache, String s, okhttp3.Request request, okhttp3.Response response) {
                        handleNextPageResponse(isFromCache, s, request, response);
                    }
                });

    }

    @Override
    public void onLoadMore() {
        // The SwipeLayout calls this on the load-more gesture.
        loadNextPage();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads from page 0, which also resets pageIndex to 1 when that page has
        // items.
        loadFirstPage();
    }

    /**
     * 适配器
     */
    class LevelOneAppraiseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows appraiseList, which the callbacks change before calling
            // setAdapter or notifyDataSetChanged.
            return appraiseList.size();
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
            // Each call inflates a new row from doctor_comment_item and fills it from the
            // appraisal at position.
            View view = View.inflate(judgeActivity, R.layout.doctor_comment_item, null);

            CircleImageView avatarImgView = (CircleImageView) view.findViewById(R.id.comment_doctor_avatar);
            TextView nameTxtView = (TextView) view.findViewById(R.id.comment_name);
            ImageView levelImgView = (ImageView) view.findViewById(R.id.icon_comment_level);
            TextView dateTxtView = (TextView) view.findViewById(R.id.comment_doctor_time);
            TextView textTxtView = (TextView) view.findViewById(R.id.comment_doctor_text);
            // The appraisal supplies the avatar URL, name, status, time and text; Glide loads the
            // avatar at a square of pageMargin by pageMargin pixels with no transition.
            AppraiseData.DetailBean.AppraisesBean appraise = appraiseList.get(position);

            //加载头像
            Glide.with(judgeActivity)
                    .load(appraise.getHeadImage())
                    .dontAnimate()
                    .override(judgeActivity.pageMargin, judgeActivity.pageMargin)
                    .into(avatarImgView);

            // Appending "" turns the value into text, so a null name would show as the word null.
            nameTxtView.setText(appraise.getPatientName()+"");//设置名称

            // Status picks the level icon: 0 or 1 gives level_three, 2 gives level_two and 3 gives
            // level_one; any other value leaves the icon the layout provides.
            if (appraise.getStatus() == 0 || appraise.getStatus() == 1) {//设置评语等级
                levelImgView.setImageResource(R.drawable.icon_comment_level_three);
            }
            if (appraise.getStatus() == 2) {
                levelImgView.setImageResource(R.drawable.icon_comment_level_two);
            }
            if (appraise.getStatus() == 3) {
                levelImgView.setImageResource(R.drawable.icon_comment_level_one);
            }
            // As with the name, appending "" shows a null time or text as the word null.
            dateTxtView.setText(appraise.getAppraiseTime()+"");//设置评论日期
            textTxtView.setText(appraise.getDescribes()+"");//设置评论内容

            return view;
        }
    }

}
