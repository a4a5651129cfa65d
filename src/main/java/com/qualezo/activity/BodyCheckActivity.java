/*
 * Shows the user's body-check archives as a paged list and lets them open an entry, delete it, or
 * send it to a signed doctor. Four state views are stacked in one frame, and viewState picks the
 * visible one: 0 or 1 shows loading, 2 empty, 3 error and 4 the list. onResume and pull-to-refresh
 * fetch page 0 through loadArchives and replace details, while load-more appends the page held in
 * the static pageIndex. Each server reply is a JSON object whose result field is checked for
 * success; otherwise its detail field decides between a login redirect and a toast. The adapter
 * reads the shared details list directly, so each change to that list is followed by a notify or a
 * new adapter.
 */
package com.qualezo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.stats.agent.StatisticsAgent;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.qualezo.R;
import com.qualezo.application.MyApplication;
import com.qualezo.bean.BodyCheck;
import com.qualezo.bean.ReturnVisitDoctor;
import com.qualezo.constant.PrefKeys;
import com.qualezo.refresh.SwipeLayout;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.ContextHelper;
import com.qualezo.util.DensityUtils;
import com.qualezo.util.DialogUtil;
import com.qualezo.util.ImageHelper;
import com.qualezo.util.UserPreferences;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 体检列表界面
 */
public class BodyCheckActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener, OnLoadMoreListener, OnRefreshListener {
    /**
     * Wraps the list. It is found inside the success view, so it stays null until
     * createSuccessView has run.
     */
    SwipeLayout swipeLayout;

    /**
     * The activity itself, kept in a field so anonymous callbacks can pass it wherever a Context
     * or this activity is needed.
     */
    private BodyCheckActivity context = BodyCheckActivity.this;
    private BodyCheckAdapter adapter;
    private Button addCaseButton;
    private TextView reloadText;
    private UserPreferences prefs;

    public View loadingView;
    public View emptyView;
    public View errorView;
    public View successView;
    public FrameLayout contentFrame;
    /**
     * Starts at 0, so the loading view is what shows until the first page reply sets another
     * state.
     */
    public int viewState = 0;


    private Gson gson;
    private ImageView addButton, backButton;

    /**
     * Backing list for the adapter. A page-0 load replaces it, load-more appends to it and delete
     * removes one entry. Positions from list callbacks index straight into it.
     */
    private List<BodyCheck.DetailBean> details = new ArrayList<>();

    //请求体检档案列表时有用的实体
    private BodyCheck bodyCheck;
    /**
     * Set to the row whose send icon was tapped. It is written when the tap happens, not when the
     * doctor reply arrives.
     */
    private int selectedPosition;
    private PopupWindow popupWindow;
    //联系医生
    private LinearLayout doctorContainer;
    /**
     * The delete-confirmation dialog from the latest long press; deleteArchive dismisses it again
     * on some failure replies.
     */
    private Dialog dialog;
    private ListView listView;
    /*
     * 记录当前所在的页数 用于请求每一页的数据
     */
    private static int pageIndex = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_file);
        ((MyApplication) getApplication()).addActivity(this);
        // initViews must run first. createSuccessView, reached through initStateViews, attaches
        // listeners to the add and back buttons that are looked up here.
        initViews();
        initStateViews();
    }

    public void initViews() {
        contentFrame = (FrameLayout) findViewById(R.id.framelayout_content);
        addButton = (ImageView) findViewById(R.id.add_case_file);
        backButton = (ImageView) findViewById(R.id.finish_back);
        final TextView pageTitle = (TextView) findViewById(R.id.page_title);
        pageTitle.setText("体检档案");
        CaseFileUtils.setStatusBarColor(context);
    }

    public void initStateViews() {
        // Each view is created and added to the frame at most once, so a repeat call only
        // refreshes visibility. All four sit stacked in the same frame, and only their visibility
        // tells them apart.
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
        updateStateViews();
    }

    public View createLoadingView() {
        return ContextHelper.inflateView(R.layout.layout_loading);
    }

    public View createEmptyView() {
        // The empty view's add button shares onClick with the toolbar add icon. Both open the
        // upload screen.
        View view = ContextHelper.inflateView(R.layout.bodycheck_layout_empty);
        addCaseButton = (Button) view.findViewById(R.id.btn_addcase);
        addCaseButton.setOnClickListener(this);
        return view;
    }

    public View createErrorView() {
        View view = ContextHelper.inflateView(R.layout.casefile_layout_error);
        // The retry text in the error view leads to loadRecords through onClick.
        reloadText = (TextView) view.findViewById(R.id.btn_reload);
        reloadText.setOnClickListener(this);
        return view;
    }

    public View createSuccessView() {
        // Besides building the list, this runs initHelpers and bindListeners. prefs and gson
        // therefore exist only after this call, and every request reads its token from prefs.
        successView = ContextHelper.inflateView(R.layout.casefile_success);
        listView = (ListView) successView.findViewById(R.id.swipe_target);
        swipeLayout = (SwipeLayout) successView.findViewById(R.id.swipe_layout);
        initHelpers();
        bindListeners();
        return successView;
    }

    public void initHelpers() {
        prefs = UserPreferences.getInstance();
        gson = new Gson();
    }

    public void bindListeners() {
        addButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        //item点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes details directly. The entry goes to the detail screen as a
                // Parcelable under PrefKeys.bodyCheckKey.
                BodyCheck.DetailBean detailBean = details.get(position);
                Bundle bundle = new Bundle();
                bundle.putParcelable(PrefKeys.bodyCheckKey, detailBean);
                startActivity(new Intent(context, BodyCheckDetailActivity.class).putExtras(bundle));
            }
        });
        // Pulling down triggers onRefresh, which reloads page 0. Pulling up triggers onLoadMore,
        // which fetches the next page.
        swipeLayout.setLoadMoreEnabled(true);
        swipeLayout.setRefreshEnabled(true);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
        listView.setOnItemLongClickListener(this);

    }



    /**
     * Row content comes straight from the activity's details list. getItem always returns null and
     * getItemId always returns 0, so the shown callers index details by position instead.
     */
    class BodyCheckAdapter extends BaseAdapter {
        /**
         * Thumbnail edge in pixels, computed once from 110 dp when the adapter is created. It is
         * passed as both width and height to the thumbnail loader.
         */
        private int imageSize = DensityUtils.dp2px(context, 110);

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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so a fresh
            // ViewHolder binding runs for each row shown.
            View view = View.inflate(context, R.layout.body_check_item, null);
            ViewHolder viewHolder = new ViewHolder(view);
            final BodyCheck.DetailBean detailBean = details.get(position);
            viewHolder.bodycheckTime.setText(detailBean.getExamineTime());
            final String title = detailBean.getTitle();
            // An empty or null title leaves the layout's default text in place. Because the row
            // was just inflated, no title from another entry can remain.
            if (!TextUtils.isEmpty(title)) {
                viewHolder.bodycheckTitle.setText(title);
            }
            ImageHelper.loadThumbnails(detailBean.getImagesList(), imageSize, imageSize, viewHolder.caseFileImageOne, viewHolder.caseFileImageTwo, viewHolder.caseFileImageThree);
            //发送档案
            viewHolder.bodycheckSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping send first asks the server for the user's signed doctors. What
                    // follows depends on how many doctors come back.
                    OkHttpUtils.post("https://api.example:8443/app/user/getSignDoctor.do")
                            .headers("token", prefs.getString("token"))
                            .execute(new StringCallback() {
                                @Override
                                public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(s);
                                        if ("success".equals(jsonObject.getString("result"))) {
                                            //返回的结果
                                            ReturnVisitDoctor returnVisitDoctor = gson.fromJson(s, ReturnVisitDoctor.class);
                                            final List<ReturnVisitDoctor.DetailBean> detail = returnVisitDoctor.getDetail();
                                            //服务客服的个数
                                            int doctorCount = detail.size();
                                            // With no signed doctor, the user is sent to choose
                                            // one instead of seeing a dialog.
                                            if (doctorCount == 0) {

                                                startActivity(new Intent(context, SelectDoctorActivity.class));
                                                if (popupWindow != null) {
                                                    popupWindow.dismiss();
                                                }
                                            } else {
                                                Dialog sendDialog = DialogUtil.createSendDoctorDialog(context);
                                                doctorContainer = (LinearLayout) sendDialog.findViewById(R.id.container);
                                                // Empties whatever the container holds before one
                                                // row is added per doctor.
                                                doctorContainer.removeAllViews();
                                                for (int i = 0; i < doctorCount; i++) {
                                                    View doctorItemView = ContextHelper.inflateView(R.layout.popuwindow_text_item);
                                                    TextView doctorTextView = (TextView) doctorItemView.findViewById(R.id.text_name);
                                                    doctorTextView.setText("" + detail.get(i).getRealname());
                                                    doctorContainer.addView(doctorItemView);
                                                    // A final copy of the loop counter so the click
                                                    // listener can capture it. For example, the third
                                                    // row keeps index 2 and opens a chat with
                                                    // detail.get(2).
                                                    final int index = i;
                                                    doctorItemView.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            // The doctor's hxAccount is passed to the chat
                                                            // screen as the userId extra.
                                                            String hxAccount = detail.get(index).getHxAccount();
                                                            Intent intent = new Intent(context, ChatActivity.class);
                                                            intent.putExtra("userId", hxAccount);
                                                            startActivity(intent);
                                                            if (popupWindow != null) {
                                                                popupWindow.dismiss();
                                                            }
                                                        }
                                                    });
                                                }
                                                sendDialog.show();
                                            }

                                        } else {
                                            // On failure the detail field gives the reason.
                                            // illegalLogin clears the stored login flag and opens
                                            // the login screen, unknownError only shows a toast,
                                            // and any other value does nothing visible.
                                            String detail = jsonObject.getString("detail");
                                            if ("illegalLogin".equals(detail)) {
                                                CaseFileUtils.showToast(context, "账号过期，请重新登录");
                                                prefs.putBoolean("isLogin", false);
                                                startActivity(new Intent(context, LoginActivity.class));
                                                updateStateViews();
                                            } else if ("unknownError".equals(detail)) {
                                                CaseFileUtils.showToast(context, "服务器开小差去了，马上回来！");
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                                    CaseFileUtils.showToast(context, "网络连接错误，请检查您的网络设置");
                                }
                            });
                    // Runs as soon as the request is queued, before any reply arrives, and records
                    // which row the send started from.
                    selectedPosition = position;
                }
            });
            return view;
        }

        /**
         * The fields are filled by the generated ViewBinding when ButterKnife.bind runs in the
         * constructor. All six ids must exist in body_check_item.
         */
        class ViewHolder {
            //体检标题
            @BindView(R.id.bodycheck_title)
            TextView bodycheckTitle;
            //image一
            @BindView(R.id.case_file_imageOne)
            ImageView caseFileImageOne;
            //image二
            @BindView(R.id.case_file_imageTwo)
            ImageView caseFileImageTwo;
            //image三
            @BindView(R.id.case_file_imageThree)
            ImageView caseFileImageThree;
            //时间
            @BindView(R.id.bodycheck_time)
            TextView bodycheckTime;
            //发送
            @BindView(R.id.bodycheck_send)
            ImageView bodycheckSend;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }


    }


    /**
     * 删除，档案
     */
    private void deleteArchive(long id, final int position) {
        // Deletes the archive on the server, then removes the same position from details so the
        // list matches without a reload. position was captured when delete was pressed and must
        // still point at that entry when the reply arrives.
        OkHttpUtils.post("https://api.example:8443/app/healthArchives/deleleHealthArchives.do")
                .headers("token", prefs.getString("token"))
                .params("archivesId", String.valueOf(id))
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if ("success".equals(jsonObject.getString("result"))) {
                                CaseFileUtils.showToast(context, "删除成功");
                                details.remove(position);
                                adapter.notifyDataSetChanged();
                                // Deleting the last entry switches to the empty view. For example,
                                // one row is left, it is removed, size becomes 0 and viewState
                                // becomes 2.
                                if (details.size() == 0) {
                                    viewState = 2;
                                    updateStateViews();
                                }
                            } else {
                                String detail = jsonObject.getString("detail");

                                if ("illegalLogin".equals(detail)) {
                                    CaseFileUtils.showToast(context, "删除失败,账号过期了，请重新登录");
                                    prefs.putBoolean("isLogin", false);
                                    startActivity(new Intent(context, LoginActivity.class));
                                } else if ("unknownError".equals(detail)) {
                                    dialog.dismiss();
                                    CaseFileUtils.showToast(context, "删除失败,服务器开小差去了，马上回来！");
                                } else if ("forbidden".equals(detail)) {
                                    dialog.dismiss();
                                    CaseFileUtils.showToast(context, "删除失败，该病例在为您挣钱呢!");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        CaseFileUtils.showToast(context, "网络连接错误，请检查您的网络设置");
                    }
                });
    }


    private void updateStateViews() {
        // Each state view is visible only for its own values and GONE otherwise, so at most one
        // shows at a time. For example, viewState 3 shows only the error view. The null checks let
        // this run before all four views exist.
        if (loadingView != null) {
            loadingView.setVisibility((viewState == 1 || viewState == 0) ? View.VISIBLE : View.GONE);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both add entries open the upload screen and finish this activity, so it leaves the
            // back stack.
            case R.id.finish_back:
                this.finish();
                break;
            case R.id.btn_addcase:
                startActivity(new Intent(context, UploadBodyCheckActivity.class));
                finish();
                break;
            case R.id.btn_reload:
                // Only the error view's retry text calls loadRecords. Other reloads go through
                // loadArchives.
                loadRecords();
                break;
            case R.id.add_case_file:
                startActivity(new Intent(context, UploadBodyCheckActivity.class));
                finish();
                break;
        }
    }

    /**
     * 加载体检档案
     */
    private void loadRecords() {
        // A settled state is reset to 0 so the loading view shows during the request. While
        // viewState is 1, neither branch runs and no request is sent.
        if (viewState == 2 || viewState == 3 || viewState == 4) {
            viewState = 0;
        }
        if (viewState == 0) {
            updateStateViews();
            OkHttpUtils.post("https://api.example:8443/app/healthArchives/getHealthArchives.do")
                    .headers("token", prefs.getString("token"))
                    .params("page", "0")
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                            // Unlike loadArchives, this path builds a new adapter on every
                            // non-empty success and maps a JSON parse failure to the error view.
                            swipeLayout.stopRefresh();
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                if ("success".equals(jsonObject.getString("result"))) {
                                    bodyCheck = gson.fromJson(s, BodyCheck.class);
                                    if (bodyCheck.getDetail().size() == 0) {
                                        viewState = 2;
                                        updateStateViews();
                                    } else {
                                        viewState = 4;
                                        updateStateViews();
                                        details.clear();
                                        for (BodyCheck.DetailBean detailBean : bodyCheck.getDetail()) {
                                            details.add(detailBean);
                                        }
                                        adapter = new BodyCheckAdapter();
                                        listView.setAdapter(adapter);
                                        // Page 0 is now in the list, so the next load-more asks
                                        // for page 1.
                                        BodyCheckActivity.pageIndex = 1;

                                    }
                                } else {
                                    String detail = jsonObject.getString("detail");
                                    // Any failure detail other than illegalLogin is treated here
                                    // as a server error and leads to the error view.
                                    if ("illegalLogin".equals(detail)) {
                                        CaseFileUtils.showToast(context, "账号过期，请重新登录");
                                        viewState = 3;
                                        prefs.putBoolean("isLogin", false);
                                        Intent intent = new Intent(context, LoginActivity.class);
                                        startActivity(intent);
                                        updateStateViews();
                                    } else {
                                        CaseFileUtils.showToast(context, "服务器开小差去了，马上回来！");
                                        viewState = 3;
                                        updateStateViews();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                viewState = 3;
                                updateStateViews();
                            }
                        }

                        @Override
                        public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                            viewState = 3;
                            CaseFileUtils.showToast(context, "网络连接错误，请检查您的网络设置");
                            updateStateViews();
                        }
                    });
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> view, View convertView, final int position, final long id1) {
        // A new dialog replaces the field on each long press, and its delete listener captures the
        // position from that press.
        dialog = DialogUtil.createCaseFileDeleteDialog(context);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        tvTitle.setText("您确定要删除该体检档案吗？");
        Button cancelButton = (Button) dialog.findViewById(R.id.btn_left);
        Button deleteButton = (Button) dialog.findViewById(R.id.btn_right);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Looks up the entry at click time and passes its server id, together with the
                // list position, to deleteArchive.
                BodyCheck.DetailBean bodyCheck = details.get(position);
                long id = bodyCheck.getId();
                deleteArchive(id, position);
            }
        });
        return true;
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        loadNextPage();
    }

    @Override
    public void onPause() {
        super.onPause();
        StatisticsAgent.onPause(this);
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        loadArchives();
    }

    @Override
    protected void onResume() {
        // Reloads page 0 every time the activity returns to the foreground, then forwards the
        // event to StatisticsAgent.
        loadArchives();
        StatisticsAgent.onResume(this);
        super.onResume();
    }

    /**
     * 下拉刷新
     */
    private void loadArchives() {
        // Shared by onResume and pull-to-refresh. It keeps and notifies an existing adapter
        // instead of replacing it, and it stops the refresh indicator before the reply is parsed.
        OkHttpUtils.post("https://api.example:8443/app/healthArchives/getHealthArchives.do")
                .headers("token", prefs.getString("token"))
                .params("page", "0")
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        try {
                            swipeLayout.stopRefresh();
                            JSONObject jsonObject = new JSONObject(s);
                            if ("success".equals(jsonObject.getString("result"))) {
                                bodyCheck = gson.fromJson(s, BodyCheck.class);
                                // An empty page 0 shows the empty view but leaves details and the
                                // adapter as they were.
                                if (bodyCheck.getDetail().size() == 0) {
                                    viewState = 2;
                                    swipeLayout.setRefreshing(false);
                                    updateStateViews();
                                } else {
                                    viewState = 4;
                                    updateStateViews();
                                    details.clear();
                                    for (BodyCheck.DetailBean detailBean : bodyCheck.getDetail()) {
                                        details.add(detailBean);
                                    }
                                    // adapter is null only until the first non-empty page-0 reply.
                                    // Later refreshes notify that same adapter.
                                    if (adapter == null) {
                                        adapter = new BodyCheckAdapter();
                                        listView.setAdapter(adapter);
                                    } else {
                                        adapter.notifyDataSetChanged();
                                    }
                                    swipeLayout.setRefreshing(false);
                                    // A refresh restarts paging, so the next load-more asks for
                                    // page 1 whatever page it had reached.
                                    BodyCheckActivity.pageIndex = 1;
                                }
                            } else {
                                swipeLayout.setRefreshing(false);
                                String detail = jsonObject.getString("detail");
                                if ("illegalLogin".equals(detail)) {
                                    CaseFileUtils.showToast(context, "账号过期，请重新登录");
                                    viewState = 3;
                                    prefs.putBoolean("isLogin", false);
                                    Intent intent = new Intent(context, LoginActivity.class);
                                    startActivity(intent);
                                    updateStateViews();
                                } else {
                                    CaseFileUtils.showToast(context, "服务器开小差去了，马上回来！");
                                    viewState = 3;
                                    updateStateViews();
                                }
                            }
                        } catch (JSONException e) {
                            // A parse failure here leaves viewState and the visible view
                            // unchanged.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        // A network failure here shows the error view without a toast.
                        viewState = 3;
                        updateStateViews();
                        swipeLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * 加载下一页
     */
    private void loadNextPage() {
        // Requests the page held in pageIndex and appends the result. pageIndex only advances on a
        // non-empty page. For example, after a refresh it is 1; a 10-item reply appends 10 rows
        // and makes it 2, while an empty reply leaves it at 1 and marks the swipe layout as having
        // no more.
        OkHttpUtils.post("https://api.example:8443/app/healthArchives/getHealthArchives.do")
                .headers("token", prefs.getString("token"))
                .params("page", String.valueOf(pageIndex))
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        // Builds a new Gson for each reply and stores it in the field that the
                        // other loaders also use.
                        gson = new Gson();
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if ("success".equals(jsonObject.getString("result"))) {
                                bodyCheck = gson.fromJson(s, BodyCheck.class);
                                int size = bodyCheck.getDetail().size();
                                if (size == 0) {
                                    swipeLayout.setHasNoMore(size == 0);

                                } else {
                                    for (BodyCheck.DetailBean detailBean : bodyCheck.getDetail()) {
                                        details.add(detailBean);
                                    }
                                    adapter.notifyDataSetChanged();
                                    BodyCheckActivity.pageIndex++;
                                }
                                // The load-more indicator is cleared on every reply path: success,
                                // failure detail and parse error.
                                swipeLayout.setLoadingMore(false);
                            } else {
                                swipeLayout.setLoadingMore(false);
                                String detail = jsonObject.getString("detail");
                                if ("illegalLogin".equals(detail)) {
                                    CaseFileUtils.showToast(context, "账号过期，请重新登录");
                                    prefs.putBoolean("isLogin", false);
                                    startActivity(new Intent(context, LoginActivity.class));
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
                        // A network failure during paging switches the whole screen to the error
                        // view, hiding the rows already loaded.
                        viewState = 3;
                        swipeLayout.setLoadingMore(false);
                        CaseFileUtils.showToast(context, "网络连接错误，请检查您的网络设置");
                        updateStateViews();
                    }
                });
    }
}
