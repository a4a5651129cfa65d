/*
 * Runs a case-file search screen: the typed keyword is saved to local history, then a disease
 * lookup may fill a video header, and only after it succeeds is the first page of matching records
 * fetched into a list that loads further pages when pulled. One FrameLayout stacks five state
 * views (history, loading, empty, error, result), and viewState picks the visible one through
 * updateStateVisibility, so each transition sets viewState and then calls it. onCreate must run
 * bindViews, initData, initStateViews and bindListeners in that order, because the listeners
 * attach to views made by the state-view builders and the requests use the Gson, preferences and
 * sizes from initData. Tapping a result opens its detail, and a matching activity result opens the
 * purchase dialog for the last tapped case.
 */
package com.qualezo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.qualezo.R;
import com.qualezo.application.MyApplication;
import com.qualezo.bean.CaseFile;
import com.qualezo.bean.RecommandData;
import com.qualezo.localdb.RecordStore;
import com.qualezo.refresh.SwipeLayout;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.ContextHelper;
import com.qualezo.util.DensityUtils;
import com.qualezo.util.ImageHelper;
import com.qualezo.util.UserPreferences;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnLoadMoreListener {
    /**
     * Kept as a field so anonymous callbacks can pass the activity itself as a Context and check
     * whether it is finishing.
     */
    private SearchActivity activity = this;

    //界面状态: 0 历史记录, 1 加载中, 2 空结果, 3 错误, 4 成功
    public int viewState = 0;

    /**
     * Created in createSuccessView, so it is null until initStateViews has run; it drives the
     * pull-to-load-more indicator.
     */
    SwipeLayout swipeLayout;
    public FrameLayout contentLayout;
    public View historyView;
    public View loadingView;
    public View emptyView;
    public View errorView;
    public View successView;
    private View videoLayout;
    private TextView videoTitle;
    private TextView videoSource;
    private ImageView videoPicture;
    private View headerView;

    private EditText searchEdit;
    private TextView cancelButton;
    private LinearLayout historyContainer;
    private ListView historyListView;
    private TextView clearHistoryButton;
    private RecordStore historyStore;
    /**
     * historyList in reverse order, newest first; rebuilt by reloadHistoryItems and read by the
     * history adapter and its click handler.
     */
    private List<String> visibleHistory;
    /**
     * Records in stored order, mirroring the RecordStore; saveHistory appends to it without
     * rebuilding visibleHistory.
     */
    private List<String> historyList;
    private SearchHistoryAdapter historyAdapter;

    private String keyword;
    private Gson gson;
    private CaseFile caseFile;
    /**
     * The case tapped last in the result list; onPayResult reuses it, so a purchase result refers
     * to this row.
     */
    private CaseFile.DetailBean selectedCase;
    /**
     * Video from the latest disease lookup; when it is null, requestRecords leaves the header off
     * the result list.
     */
    private RecommandData.DetailBean.VideosBean video;
    private SearchCaseAdapter caseAdapter;
    /**
     * Rows behind SearchCaseAdapter: replaced on a new search, appended by load-more, cleared when
     * the input becomes empty.
     */
    private List<CaseFile.DetailBean> caseList = new ArrayList<>();
    private ListView resultList;
    private UserPreferences prefs;

    /**
     * Pixel size passed to Glide as an override, so header and row pictures are decoded at this
     * size.
     */
    private int imageWidth, imageHeight;
    /**
     * Next page index for load-more: set to 1 after a non-empty first page and raised by one after
     * each non-empty extra page; being static, its value is shared by every instance of this
     * activity.
     */
    private static int page = 0;

    /**
     * Empties the in-memory list, the visible copy and the stored records together, then hides the
     * container directly, since the list is known to be empty.
     */
    private void clearHistory() {
        historyList.clear();
        reloadHistoryItems();
        historyStore.clearRecords();
        historyAdapter.notifyDataSetChanged();
        //隐藏搜索历史
        historyContainer.setVisibility(View.GONE);
    }

    private void bindVideoViews(View view) {
        videoLayout = view.findViewById(R.id.video_layout);
        videoTitle = (TextView) view.findViewById(R.id.video_title);
        videoSource = (TextView) view.findViewById(R.id.video_source);
        videoPicture = (ImageView) view.findViewById(R.id.video_picture);
    }

    private void saveHistory(String record) {
        // A keyword already stored is not added again, so a repeated search keeps its first
        // position in the history instead of moving to the top.
        if (!historyStore.hasRecord(record)) {
            historyList.add(record);
            historyStore.addRecord(record);
        }
    }

    /**
     * Called from createHistoryView, so historyListView and historyContainer must already be
     * found; the lists are filled before the adapter is set, so its first count is correct.
     */
    private void initHistory() {
        historyStore = new RecordStore(this);
        visibleHistory = new ArrayList();
        historyList = new ArrayList();

        historyList.addAll(historyStore.getRecords());
        reloadHistoryItems();

        historyAdapter = new SearchHistoryAdapter();
        historyListView.setAdapter(historyAdapter);

        updateHistoryVisibility();
    }

    private void updateHistoryVisibility() {
        if (visibleHistory.size() == 0) {
            historyContainer.setVisibility(View.GONE);
        } else {
            historyContainer.setVisibility(View.VISIBLE);
        }
    }

    private void search() {
        // Empty input, or text made only of spaces, does nothing.
        if (!TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
            // The loading view is shown first, and the trimmed keyword is stored in the field
            // before saveHistory and requestDisease, which both read it.
            viewState = 1;

            updateStateVisibility();
            keyword = searchEdit.getText().toString().trim();
            hideKeyboard();

            saveHistory(keyword);

            requestDisease();
        }
    }

    /**
     * First of two chained requests: it posts the keyword as diseaseName, and a success result
     * fills the header and then calls requestRecords, while a failure result or a network error
     * shows the error view and requests no records.
     */
    private void requestDisease() {
        OkHttpUtils.post("https://api.casefile.example:8443/service/common/diseaseIntroduce.do").params("diseaseName", keyword).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                // The response can arrive after the screen has started closing; returning early
                // avoids touching its views.
                if (activity.isFinishing()) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(s);
                    if ("success".equals(object.getString("result"))) {
                        //返回成功
                        video = gson.fromJson(object.getString("detail"), RecommandData.DetailBean.VideosBean.class);
                        if (video != null) {
                            videoTitle.setText(video.getTitle());
                            videoSource.setText(video.getSource());
                            // The picture is center-cropped at the imageWidth by imageHeight size
                            // computed in initData.
                            Glide.with(activity).load(video.getImage()).centerCrop().override(imageWidth, imageHeight).into(videoPicture);
                            // The listener reads the video field when it is clicked, so it opens
                            // whichever video the latest lookup stored.
                            videoLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    //启动视频播放界面
                                    Intent intent = new Intent(activity, VideoPlayActivity.class);
                                    Bundle bundle = new Bundle();
                                    // The video is handed to the player screen as a Parcelable
                                    // under the key videobean.
                                    bundle.putParcelable("videobean", video);
                                    startActivity(intent.putExtras(bundle));
                                }
                            });
                        }

                        requestRecords();
                    } else {
                        //返回失败
                        viewState = 3;
                        updateStateVisibility();
                        CaseFileUtils.showToast(activity, object.getString("detail"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                viewState = 3;
                updateStateVisibility();
            }
        });
    }

    /**
     * Fetches page 0 for the keyword, with the saved token as a request header, and rebuilds the
     * result list from scratch.
     */
    private void requestRecords() {
        OkHttpUtils.post("https://api.casefile.example:8443/service/record/searchRecord.do").headers("token", prefs.getString("token")).params("page", "0").params("condition", keyword).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                try {
                    JSONObject object = new JSONObject(s);
                    if ("success".equals(object.getString("result"))) {
                        //返回成功
                        caseFile = gson.fromJson(s, CaseFile.class);


                        // Removing first keeps a repeated search from stacking a second header; it
                        // is re-added only when the latest lookup produced a video, and this is
                        // done before setAdapter, which is when the list wraps its adapter for
                        // headers.
                        resultList.removeHeaderView(headerView);
                        if (video != null) {
                            resultList.addHeaderView(headerView);
                        }

                        // A non-empty first page means the next load-more asks for page 1.
                        if (caseFile.getDetail().size() != 0) {
                            page = 1;
                        }

                        // The result view is shown even when no records came back; the list then
                        // holds only the header, if there is one.
                        viewState = 4;
                        updateStateVisibility();
                        caseList.clear();

                        for (CaseFile.DetailBean detailBean : caseFile.getDetail()) {
                            caseList.add(detailBean);
                        }
                        // A fresh adapter over caseList is set for each search rather than
                        // notifying the previous one.
                        caseAdapter = new SearchCaseAdapter();
                        resultList.setAdapter(caseAdapter);
                    } else {

                        //返回失败
                        viewState = 3;
                        updateStateVisibility();
                        CaseFileUtils.showToast(activity, object.getString("detail"));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unparseable JSON is treated like a failure result and shows the error view.
                    viewState = 3;
                    updateStateVisibility();
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                viewState = 3;
                updateStateVisibility();
            }
        });
    }

    /**
     * Posts the current page index: a non-empty page is appended and advances page, an empty page
     * marks the list as having no more, and each branch that reads the result field stops the
     * loading indicator.
     */
    private void loadMoreRecords() {
        OkHttpUtils.post("https://api.casefile.example:8443/service/record/searchRecord.do").headers("token", prefs.getString("token")).params("page", String.valueOf(page)).params("condition", keyword).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                try {
                    JSONObject object = new JSONObject(s);
                    if ("success".equals(object.getString("result"))) {
                        caseFile = gson.fromJson(s, CaseFile.class);
                        // Example: with page at 1 and three records returned, they are appended,
                        // the list refreshes, and page becomes 2 for the next pull.
                        int size = caseFile.getDetail().size();
                        if (size != 0) {
                            for (CaseFile.DetailBean detailBean : caseFile.getDetail()) {
                                caseList.add(detailBean);
                            }
                            caseAdapter.notifyDataSetChanged();
                            page++;
                        } else {
                            // This branch runs only for an empty page, so the layout is told there
                            // is nothing more to load.
                            swipeLayout.setHasNoMore(size == 0);
                        }
                        swipeLayout.setLoadingMore(false);
                    } else if ("unknownError".equals(object.getString("detail"))) {
                        swipeLayout.setLoadingMore(false);
                        CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                    } else {
                        swipeLayout.setLoadingMore(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                // A failed load-more replaces the whole screen with the error view, not only the
                // list footer, and stops the load-more indicator.
                viewState = 3;
                swipeLayout.setLoadingMore(false);
                CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                updateStateVisibility();
            }
        });
    }

    /**
     * Reloads from the store, picking up keywords saved since the list was last built, then
     * re-derives the visible order and the container visibility.
     */
    private void refreshHistory() {
        historyList.clear();
        historyList.addAll(historyStore.getRecords());
        reloadHistoryItems();
        historyAdapter.notifyDataSetChanged();

        updateHistoryVisibility();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the search field's window token; flags 0 hides the keyboard without special
        // conditions.
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    /**
     * Example: historyList [a, b, c] becomes visibleHistory [c, b, a], so the latest keyword is
     * listed first.
     */
    private void reloadHistoryItems() {
        visibleHistory.clear();
        for (int i = historyList.size() - 1; i >= 0; i--) {
            visibleHistory.add(historyList.get(i));
        }
    }

    /**
     * Finds views in the activity layout itself; it must run after setContentView and before
     * initStateViews, which adds children to contentLayout.
     */
    public void bindViews() {
        searchEdit = (EditText) findViewById(R.id.edit_search);
        cancelButton = (TextView) findViewById(R.id.search_cancel);
        contentLayout = (FrameLayout) findViewById(R.id.content_layout);
        CaseFileUtils.setStatusBarColor(activity);
    }

    /**
     * Each state view is built and added to the FrameLayout once; the null checks keep a repeated
     * call from adding duplicates, and the final update shows the history view for the initial
     * state 0.
     */
    public void initStateViews() {
        if (historyView == null) {
            historyView = createHistoryView();
            contentLayout.addView(historyView);
        }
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
        updateStateVisibility();
    }

    /**
     * For viewState 0 to 4, exactly one view is visible; any other value hides all five.
     */
    public void updateStateVisibility() {
        if (historyView != null) {
            historyView.setVisibility(viewState == 0 ? View.VISIBLE : View.GONE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(viewState == 1 ? View.VISIBLE : View.GONE);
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
     * Building this view also loads the history and sets its adapter, so it must run before
     * bindListeners attaches the history click handler.
     */
    public View createHistoryView() {
        View view = ContextHelper.inflateView(R.layout.search_layout_undo);
        historyContainer = (LinearLayout) view.findViewById(R.id.search_history_container);
        historyListView = (ListView) view.findViewById(R.id.listview_history);
        clearHistoryButton = (TextView) view.findViewById(R.id.clear_history);

        initHistory();
        return view;
    }

    public View createLoadingView() {
        return ContextHelper.inflateView(R.layout.layout_loading);
    }

    public View createEmptyView() {
        return ContextHelper.inflateView(R.layout.search_layout_empty);
    }

    /**
     * Retry reruns search with whatever the field holds now; if it is blank, nothing happens and
     * the error view stays.
     */
    public View createErrorView() {
        View view = ContextHelper.inflateView(R.layout.casefile_layout_error);
        view.findViewById(R.id.btn_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search();
            }
        });
        return view;
    }

    /**
     * The header is inflated here but attached only in requestRecords when a video exists; its
     * child views are bound now, so requestDisease can fill them before the header is shown.
     */
    public View createSuccessView() {
        View view = ContextHelper.inflateView(R.layout.search_layout_success);
        swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe_layout);
        resultList = (ListView) view.findViewById(R.id.swipe_target);

        headerView = ContextHelper.inflateView(R.layout.search_layout_header);
        bindVideoViews(headerView);

        return view;
    }

    /**
     * Gson, the preferences and the picture sizes must exist before any request runs; onCreate
     * calls this before the listeners that can start a search are attached.
     */
    public void initData() {
        imageWidth = DensityUtils.dip2px(activity, 114);
        imageHeight = DensityUtils.dip2px(activity, 74);
        prefs = UserPreferences.getInstance();
        gson = new Gson();
    }

    public void bindListeners() {
        clearHistoryButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Pull-to-refresh is off; only load-more is active, and it reaches loadMoreRecords through
        // onLoadMore.
        swipeLayout.setRefreshEnabled(false);
        swipeLayout.setLoadMoreEnabled(true);
        swipeLayout.setOnLoadMoreListener(this);

        //回车或搜索按钮响应事件.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs after the search starts.
                return false;
            }
        });

        // 历史纪录ListView item点击事件
        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions index visibleHistory directly because the history list has no header,
                // and the adapter's cap of five keeps them within its first five entries.
                String record = visibleHistory.get(i);
                searchEdit.setText(record);
                // Puts the cursor at the end of the inserted text before the search reads it.
                searchEdit.setSelection(record.length());
                //触发搜索
                search();
            }
        });

        resultList.setOnItemClickListener(this);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every edit but acts only when the field becomes empty: it returns to
                // the history view, reloads history so newly saved keywords appear, and drops the
                // old results from caseList.
                if (TextUtils.isEmpty(searchEdit.getText())) {
                    viewState = 0;
                    updateStateVisibility();
                    refreshHistory();
                    caseList.clear();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this exact pair of request and result codes opens the purchase dialog; any other
        // result is ignored.
        if (requestCode == 8888 && resultCode == 9999) {
            onPayResult();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clear_history:
                clearHistory();
                break;
            case R.id.search_cancel:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchctivity);
        ((MyApplication) getApplication()).addActivity(this);
        // Order matters: views are found first, data helpers are made next, then the state views
        // are built, and the listeners are attached last.
        bindViews();
        initData();
        initStateViews();
        bindListeners();
    }

    /**
     * ListView点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //去掉列表头部的偏移
        int index = position - resultList.getHeaderViewsCount();
        // Example: with a video header, position 0 is the header and gives index -1, so it is
        // ignored, and position 1 opens caseList[0].
        if (index < 0 || index >= caseList.size()) {
            return;
        }
        // Remembered so that a later purchase result opens the dialog for this same case.
        selectedCase = caseList.get(index);
        CaseFileUtils.openCaseDetail(prefs, activity, selectedCase);
    }

    @Override
    public void onLoadMore() {
        // Called by the swipe layout when the user pulls past the end of the list.
        loadMoreRecords();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The statistics agent is paired with the call in onResume, so each visible period is
        // reported.
        com.stats.agent.StatisticsAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        com.stats.agent.StatisticsAgent.onResume(this);
    }

    /**
     * Uses selectedCase from the last tap; if no row has been tapped, it is still null.
     */
    public void onPayResult() {
        CaseFileUtils.showPurchaseDialog(prefs, activity, selectedCase);
    }

    /**
     * Lists at most the five newest history entries; for example, seven stored keywords show only
     * the latest five.
     */
    class SearchHistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return visibleHistory.size() < 5 ? visibleHistory.size() : 5;
        }

        @Override
        public Object getItem(int i) {
            // Items and ids are unused; the click handler reads visibleHistory directly.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // A new row is inflated on every call, and convertView is not reused.
            View view = View.inflate(SearchActivity.this, R.layout.search_history_layout, null);
            TextView historyText = (TextView) view.findViewById(R.id.history_textview);
            historyText.setText(visibleHistory.get(i));
            return view;
        }
    }

    /**
     * Renders caseList directly, so changes to that list appear after notifyDataSetChanged or when
     * a new adapter is set.
     */
    class SearchCaseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return caseList.size();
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
        public View getView(int position, View view, ViewGroup parent) {
            // Each row is freshly inflated, so a visibility change made for one row never carries
            // over to another.
            view = View.inflate(activity, R.layout.casefile_item, null);
            SearchCaseAdapter.ViewHolder viewHolder = new SearchCaseAdapter.ViewHolder(view);
            CaseFile.DetailBean caseItem = caseList.get(position);

            if (caseItem.isBuy()) {
                viewHolder.buyFlag.setVisibility(View.VISIBLE);
            }
            //实体赋值
            viewHolder.casefileName.setText("" + caseItem.getName());
            // Concatenating with an empty string turns a null value into the text null instead of
            // failing.
            viewHolder.casefileStatus.setText("" + caseItem.getFinalCureStatus());

            // The first entry left after filtering the description list becomes the thumbnail,
            // while the text shown comes from the treatment-process list.
            ArrayList<String> desc_list = ImageHelper.filterHttpUrls(caseItem.getRecordDescp_list());
            viewHolder.casefileDesc.setText(ImageHelper.joinNonHttpStrings(caseItem.getTreatmentProcess_list()));

            // An empty filtered description list loads nothing, so the default picture is shown.
            Glide.with(getApplicationContext()).load(desc_list.isEmpty() ? null : desc_list.get(0)).override(imageWidth, imageHeight).centerCrop().placeholder(R.drawable.default_picutre_casefile).error(R.drawable.default_picutre_casefile).into(viewHolder.caseFileImageOne);
            viewHolder.casefileUser.setText("" + caseItem.getUserName());

            Glide.with(activity.getApplicationContext()).load(caseItem.getUserImage()).into(viewHolder.casefileAvator);
            viewHolder.casefileDoctor.setText("" + caseItem.getDoctor());
            viewHolder.casefileHospital.setText("" + caseItem.getHospital());


            // Payable rows show the icon and the price with the 医票 suffix, so a pay of 5 reads
            // 5医票; other rows hide both but keep their space, because INVISIBLE still takes up
            // layout room.
            if (caseItem.isPayable()) {
                viewHolder.imagePayIcon.setVisibility(View.VISIBLE);
                viewHolder.coinNumNeedPay.setText(caseItem.getPay() + "医票");
            } else {
                viewHolder.imagePayIcon.setVisibility(View.INVISIBLE);
                viewHolder.coinNumNeedPay.setVisibility(View.INVISIBLE);
            }

            //浏览量
            viewHolder.caseLook.setText("" + caseItem.getReadAmount());

            //评论
            viewHolder.caseTalk.setText("" + caseItem.getAppraiseAmount());

            //点赞数
            viewHolder.caseLike.setText("" + caseItem.getLikeAmount());

            return view;
        }

        /**
         * Holds one row's views by id; the constructor fills the fields at once through
         * ButterKnife, which uses the matching ViewBinding class.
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
            @BindView(R.id.buy_flag)
            ImageView buyFlag;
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
                // Binding fills every field or throws if a required view is missing; the returned
                // Unbinder is not kept, so the fields stay set as long as the row exists.
                ButterKnife.bind(this, view);
            }
        }
    }
}
