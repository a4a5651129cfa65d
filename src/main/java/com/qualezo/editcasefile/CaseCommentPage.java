/*
 * Shows a paged list of comments for one case record, switching among loading, empty, error and
 * content panels stacked in one frame according to the state field. The constructor inflates the
 * root and then builds the four panels. Building the content panel reads the record id and fires
 * the first request, so that request starts before the content panel is attached. Three request
 * paths share the details list, the page counter and the state: a full load (also run by the
 * reload button), pull-to-refresh, and load-more, which appends. Rows also let the user praise a
 * comment, which posts to the server and updates the shown count in place.
 */
package com.qualezo.editcasefile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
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
import com.qualezo.activity.CaseFileCommentActivity;
import com.qualezo.activity.LoginActivity;
import com.qualezo.bean.CaseComment;
import com.qualezo.bean.CaseFile;
import com.qualezo.bean.StringConstans;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.ContextHelper;
import com.qualezo.util.DateUtils2;
import com.qualezo.util.UserPreferences;
import com.qualezo.readpage.PageBase;
import com.qualezo.refresh.SwipeLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own row-click, refresh and load-more listener; bindListeners registers it on the
 * list and the swipe layout.
 */
public class CaseCommentPage extends PageBase implements AdapterView.OnItemClickListener, OnLoadMoreListener, OnRefreshListener {
    /**
     * Assigned in createSuccessLayout; every response callback stops its refresh or load-more
     * indicator.
     */
    SwipeLayout swipeLayout;
    private ListView listView;
    private Context context;
    /**
     * Must be set before setupStateViews runs, because initFields reads its id while the content
     * panel is being built.
     */
    private CaseFile.DetailBean caseDetail;
    private UserPreferences prefs;
    private Gson gson;
    // 0 and 1: loading, 2: empty, 3: error, 4: content shown
    public int state = 0;
    private CommentAdapter adapter;
    /**
     * Backs the adapter. Full loads and refreshes clear it and refill it from page 0, while
     * load-more only appends to it.
     */
    private ArrayList<CaseComment.DetailBean> details = new ArrayList<>();
    private View rootView;
    public FrameLayout contentFrame;
    public View loadingView;
    public View emptyView;
    public View errorView;
    public View successView;
    /**
     * Sent as the "recordId" form parameter, converted to text by concatenation.
     */
    private long caseId;
    private CaseComment comment;
    /**
     * Next page index for load-more. It stays 0 until a first non-empty load, which sets it to 1.
     */
    private int page = 0;

    /**
     * The order matters: context must be stored before createRootView inflates with it, and
     * caseDetail before setupStateViews reaches initFields.
     */
    public CaseCommentPage(Context context, CaseFile.DetailBean caseFile) {
        this.caseDetail = caseFile;
        this.context = context;
        view = createRootView();
        setupStateViews();
    }

    /**
     * Full reload that shows the loading panel first. Finished states 2, 3 and 4 are reset to 0 so
     * a request is sent. If state is 1, the method does nothing.
     */
    private void initData() {
        if (state == 2 || state == 3 || state == 4) {
            state = 0;
        }
        if (state == 0) {
            updateStateVisibility();
            OkHttpUtils
                    .post("https://www.casenotes.example:8443/api/appraise/findAppraise.do")
                    .params("recordId", caseId + "")
                    .params("page", "0")
                    .headers("token", prefs.getString("token"))
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                            try {
                                JSONObject object = new JSONObject(s);
                                String result = object.getString("result");
                                if ("success".equals(result)) {
                                    comment = gson.fromJson(s, CaseComment.class);
                                    // A successful reply with no comments shows the empty panel
                                    // instead of an empty list.
                                    if (comment.getDetail().size() == 0) {
                                        state = 2;
                                        updateStateVisibility();
                                        swipeLayout.setRefreshing(false);
                                    } else {
                                        state = 4;
                                        updateStateVisibility();
                                        // Clearing first makes a reload replace the old rows
                                        // rather than append duplicates.
                                        details.clear();
                                        for (CaseComment.DetailBean detailBean : comment.getDetail()) {
                                            details.add(detailBean);
                                        }
                                        // A new adapter is attached on every full load, unlike
                                        // refreshComments, which reuses an existing one.
                                        adapter = new CommentAdapter();
                                        listView.setAdapter(adapter);
                                        swipeLayout.setRefreshing(false);
                                        // After page 0 is shown, the next load-more asks for page
                                        // 1.
                                        page = 1;
                                    }
                                } else {
                                    // Any result other than "success" moves to the error state.
                                    // "illegalLogin" also clears the login flag and opens
                                    // LoginActivity. If the "detail" key is missing, getString
                                    // throws, and the catch below shows the error view.
                                    state = 3;
                                    updateStateVisibility();
                                    swipeLayout.setRefreshing(false);
                                    String detail = object.getString("detail");
                                    if ("illegalLogin".equals(detail)) {
                                        CaseFileUtils.showToast(context, "账号过期，请重新登录");
                                        prefs.putBoolean("isLogin", false);
                                        context.startActivity(new Intent(context, LoginActivity.class));
                                        updateStateVisibility();
                                    } else if ("unknownError".equals(detail)) {
                                        CaseFileUtils.showToast(context, "服务器开小差去了，马上回来！");
                                    }
                                }
                            } catch (JSONException e) {
                                // Unparseable JSON is logged and moves to the error state, so the
                                // reload button can retry.
                                e.printStackTrace();
                                swipeLayout.setRefreshing(false);
                                state = 3;
                                updateStateVisibility();
                            }
                        }

                        @Override
                        public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                            swipeLayout.setRefreshing(false);
                            state = 3;
                            CaseFileUtils.showToast(context, "网络连接错误，请检查您的网络设置");
                            updateStateVisibility();
                        }
                    });
        }
    }

    /**
     * Pull-to-refresh path. It also refetches page 0, but it does not switch to the loading panel
     * first, so the current panel stays visible while the swipe indicator runs.
     */
    private void refreshComments() {
        OkHttpUtils
                .post("https://www.casenotes.example:8443/api/appraise/findAppraise.do")
                .headers("token", prefs.getString("token"))
                .params("recordId", caseId + "")
                .params("page", "0")
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        try {
                            JSONObject object = new JSONObject(s);
                            String result = object.getString("result");
                            if ("success".equals(result)) {
                                comment = gson.fromJson(s, CaseComment.class);
                                if (comment.getDetail().size() == 0) {
                                    state = 2;
                                    updateStateVisibility();
                                    swipeLayout.setRefreshing(false);
                                } else {
                                    state = 4;
                                    updateStateVisibility();
                                    details.clear();
                                    for (CaseComment.DetailBean detailBean : comment.getDetail()) {
                                        details.add(detailBean);
                                    }
                                    // The adapter is created only on the first successful refresh;
                                    // later refreshes just notify it, since details was refilled
                                    // in place.
                                    if (adapter == null) {
                                        adapter = new CommentAdapter();
                                        listView.setAdapter(adapter);
                                    } else {
                                        adapter.notifyDataSetChanged();
                                    }
                                    swipeLayout.setRefreshing(false);
                                    page = 1;
                                }
                            } else {
                                state = 3;
                                updateStateVisibility();
                                swipeLayout.setRefreshing(false);
                                String detail = object.getString("detail");
                                if ("illegalLogin".equals(detail)) {
                                    CaseFileUtils.showToast(context, "账号过期，请重新登录");
                                    prefs.putBoolean("isLogin", false);
                                    context.startActivity(new Intent(context, LoginActivity.class));
                                    updateStateVisibility();
                                } else if ("unknownError".equals(detail)) {
                                    CaseFileUtils.showToast(context, "服务器开小差去了，马上回来！");
                                }
                            }
                        } catch (JSONException e) {
                            // Here a JSON parse failure is only logged; state, panel and the
                            // refresh indicator are left as they were.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        swipeLayout.setRefreshing(false);
                        CaseFileUtils.showToast(context, "网络连接错误，请检查您的网络设置");
                        state = 3;
                        updateStateVisibility();
                    }
                });
    }

    /**
     * Appends the page held in page to details. It relies on an adapter already set by a
     * successful earlier load.
     */
    private void loadMoreComments() {
        OkHttpUtils
                .post("https://www.casenotes.example:8443/api/appraise/findAppraise.do")
                .params("recordId", caseId + "")
                .params("page", String.valueOf(page))
                .headers("token", prefs.getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        try {
                            JSONObject object = new JSONObject(s);
                            String result = object.getString("result");
                            if ("success".equals(result)) {
                                comment = gson.fromJson(s, CaseComment.class);
                                int len = comment.getDetail().size();
                                if (len == 0) {
                                    // In this branch len is 0, so this always tells the layout
                                    // there is nothing more to load.
                                    swipeLayout.setHasNoMore(len == 0);
                                } else {
                                    for (CaseComment.DetailBean detailBean : comment.getDetail()) {
                                        details.add(detailBean);
                                    }
                                    adapter.notifyDataSetChanged();
                                    page++;
                                }
                                // Runs for both the empty and non-empty cases, so the load-more
                                // indicator always stops on success.
                                swipeLayout.setLoadingMore(false);
                            } else {
                                // The state becomes 3, but the panels are redrawn only in the
                                // illegalLogin branch; otherwise the list stays visible.
                                state = 3;
                                swipeLayout.setLoadingMore(false);
                                String detail = object.getString("detail");
                                if ("illegalLogin".equals(detail)) {
                                    CaseFileUtils.showToast(context, "账号过期，请重新登录");
                                    prefs.putBoolean("isLogin", false);
                                    context.startActivity(new Intent(context, LoginActivity.class));
                                    updateStateVisibility();
                                } else if ("unknownError".equals(detail)) {
                                    CaseFileUtils.showToast(context, "服务器开小差去了，马上回来！");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            swipeLayout.setLoadingMore(false);
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        swipeLayout.setLoadingMore(false);
                        // A network failure while appending keeps state 4, so already loaded
                        // comments stay on screen after the toast.
                        state = 4;
                        CaseFileUtils.showToast(context, "网络连接错误，请检查您的网络设置");
                        updateStateVisibility();
                    }
                });
    }

    /**
     * The frame found here is the parent for all four state panels added by setupStateViews.
     */
    public View createRootView() {
        rootView = View.inflate(context, R.layout.curecomment_page, null);
        contentFrame = (FrameLayout) rootView.findViewById(R.id.framelayout_content);
        return rootView;
    }

    /**
     * Each panel is created and added only if its field is still null, so a repeat call adds no
     * duplicate views.
     */
    public void setupStateViews() {
        if (loadingView == null) {
            loadingView = createLoadingView();
            contentFrame.addView(loadingView);
        }
        if (emptyView == null) {
            emptyView = createEmptyView();
            contentFrame.addView(emptyView);
        }
        if (errorView == null) {
            errorView = createErrorView();
            contentFrame.addView(errorView);
        }
        if (successView == null) {
            successView = createSuccessView();
            contentFrame.addView(successView);
        }
        // Needed because initData ran while building the content panel, before successView
        // existed, so that panel's visibility was not set then.
        updateStateVisibility();
    }

    /**
     * Shows exactly one panel for states 0 to 4; any other value hides all four. The null checks
     * let it run while setup is still adding panels.
     */
    public void updateStateVisibility() {
        if (loadingView != null) {
            loadingView.setVisibility((state == 0 || state == 1)
                    ? View.VISIBLE : View.GONE);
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

    public View createLoadingView() {
        return ContextHelper.inflateView(R.layout.layout_loading);
    }

    public View createEmptyView() {
        return ContextHelper.inflateView(R.layout.cumment_layout_empty);
    }

    /**
     * The reload button calls initData, which turns error state 3 back into 0 and fetches page 0
     * again.
     */
    public View createErrorView() {
        View view = ContextHelper.inflateView(R.layout.layout_error);
        TextView btnReload = (TextView) view.findViewById(R.id.btn_reload);
        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });
        return view;
    }

    /**
     * The layout must be inflated first, because initFields starts a request whose callbacks use
     * swipeLayout and listView, and bindListeners registers listeners on them.
     */
    public View createSuccessView() {
        View view = createSuccessLayout();
        initFields();
        bindListeners();
        return view;
    }

    public View createSuccessLayout() {
        View view = ContextHelper.inflateView(R.layout.cumment_layout_success);
        swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe_layout);
        listView = (ListView) view.findViewById(R.id.swipe_target);
        return view;
    }

    /**
     * prefs must be set before initData, which reads the token while building the request. gson is
     * used later when the reply is parsed.
     */
    public void initFields() {
        caseId = caseDetail.getId();
        prefs = UserPreferences.getInstance();
        gson = new Gson();
        initData();
    }

    /**
     * Enables both swipe gestures and routes them to onRefresh and onLoadMore below.
     */
    public void bindListeners() {
        swipeLayout.setLoadMoreEnabled(true);
        swipeLayout.setRefreshEnabled(true);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
        listView.setOnItemClickListener(this);
    }

    /**
     * Passes the tapped comment as a Parcelable under StringConstans.Comment to
     * CaseFileCommentActivity. The position indexes details directly.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(StringConstans.Comment, details.get(position));
        context.startActivity(new Intent(context, CaseFileCommentActivity.class).putExtras(bundle));
    }

    @Override
    public void onLoadMore() {
        loadMoreComments();
    }

    @Override
    public void onRefresh() {
        refreshComments();
    }

    /**
     * Reads details from the enclosing page, so any change to that list shows after the adapter is
     * notified or replaced.
     */
    class CommentAdapter extends BaseAdapter {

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
            // A fresh row is inflated on every call; convertView is not used.
            View view = View.inflate(context, R.layout.comment_item, null);
            CircleImageView circleImageView = (CircleImageView) view.findViewById(R.id.comment_user_avator);
            TextView userName = (TextView) view.findViewById(R.id.comment_user_name);
            TextView commnetContent = (TextView) view.findViewById(R.id.comment_content);
            TextView comment_time = (TextView) view.findViewById(R.id.comment_time);
            TextView re_comment_num = (TextView) view.findViewById(R.id.re_comment_num);
            final ImageView icon_appraise = (ImageView) view.findViewById(R.id.icon_appraise);
            final TextView number_appraise = (TextView) view.findViewById(R.id.number_appraise);
            final CaseComment.DetailBean detail = details.get(position);

            // Loads the avatar with the application context rather than the page context.
            Glide.with(context.getApplicationContext()).load(detail.getUserImage()).into(circleImageView);
            // Concatenating with an empty string turns a null name or content into the text "null"
            // rather than throwing.
            userName.setText(detail.getUserName() + "");
            commnetContent.setText(detail.getContent() + "");
            comment_time.setText(DateUtils2.timeAgo(detail.getTime() + ""));
            // The reply label is set only when the count is above zero; otherwise the layout's own
            // text stays.
            if (detail.getPraiseAmount() > 0) {
                re_comment_num.setText(detail.getPraiseAmount() + "条回复");
            }
            number_appraise.setText(detail.getPraiseAmount() + "");
            // The icon's selected state mirrors whether the current user has already praised this
            // comment.
            if (detail.isPraise()) {
                icon_appraise.setSelected(true);
            } else {
                icon_appraise.setSelected(false);
            }

            // The click handler captures this row's detail and views, so a reply updates the row
            // that was tapped.
            icon_appraise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Already-praised comments send no request. Before the first success returns,
                    // repeated taps can still send more requests.
                    if (detail.isPraise()) {
                        return;
                    }
                    OkHttpUtils
                            .post("https://www.casenotes.example:8443/api/appraise/praise.do")
                            .headers("token", prefs.getString("token"))
                            .params("appraiseId", detail.getId() + "")
                            .execute(new StringCallback() {
                                @Override
                                public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                                    try {
                                        JSONObject object = new JSONObject(s);
                                        String result = object.getString("result");
                                        if ("success".equals(result)) {
                                            icon_appraise.setSelected(true);
                                            // The new count is read back from the shown text.
                                            // Example: "3" becomes "4", and the same 4 is then
                                            // stored in detail.
                                            number_appraise.setText((Integer.valueOf(number_appraise.getText().toString()) + 1) + "");
                                            icon_appraise.setClickable(false);
                                            // Writing the count and flag into the shared detail
                                            // object makes rows rebuilt by later getView calls
                                            // show the praise too.
                                            detail.setPraiseAmount(Integer.valueOf(number_appraise.getText().toString()));
                                            detail.setPraise(true);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                                    // Only a toast is shown on failure; the icon and count stay
                                    // unchanged. A reply whose result is not "success" changes
                                    // nothing.
                                    CaseFileUtils.showToast(context, "网络连接错误，请检查您的网络设置");
                                }
                            });
                }
            });
            return view;
        }
    }
}
