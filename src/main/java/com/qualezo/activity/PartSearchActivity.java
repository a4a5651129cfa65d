/*
 * Runs a keyword search screen for case records. A content frame holds five state views (history,
 * loading, empty, error and result list), and updateStateVisibility shows one of them according to
 * viewState. Submitting text saves it to a local history store, then posts the keyword for page 0.
 * Later pages are appended through the swipe layout's load-more callback, using a shared page
 * counter. Tapping a result opens a free record directly; for a payable record, the screen first
 * asks the server for the price and the user's gold balance, then offers purchase or recharge.
 */
package com.qualezo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.lzy.okhttputils.request.PostRequest;
import com.qualezo.R;
import com.qualezo.application.MyApplication;
import com.qualezo.bean.CaseFile;
import com.qualezo.localdb.RecordStore;
import com.qualezo.refresh.SwipeLayout;
import com.qualezo.util.ContextHelper;
import com.qualezo.util.DensityUtils;
import com.qualezo.util.DialogUtil;
import com.qualezo.util.ImageHelper;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.UserPreferences;
import com.qualezo.wxapi.WXPayEntryActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as click listener for the cancel and clear-history buttons, item listener for the result
 * list, and load-more listener for the swipe layout; setListeners registers it in all three roles.
 */
public class PartSearchActivity extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, OnLoadMoreListener {

    // ====== 数据相关================================

    private CaseFile caseFileResult;                // 搜索结果集
    /**
     * Anonymous callbacks use this reference to reach the activity without having to qualify this.
     */
    private PartSearchActivity activity = this;     // context of this activity
    /**
     * Backing list for SearchCaseAdapter. requestSearch replaces its contents and requestNextPage
     * appends to it, so a tapped row position indexes straight into it.
     */
    private List<CaseFile.DetailBean> caseList = new ArrayList<>();   // 要显示的 病历列表
    /**
     * Holds stored queries oldest first, as loaded from historyStore plus those added this
     * session.
     */
    private List<String> historyList;               // 原始 历史 数据记录
    /**
     * Holds every entry in reverse order. The limit of five is applied only by
     * HistoryAdapter.getCount, not by this list.
     */
    private List<String> displayedHistory;          // 要显示的 历史 记录 (原始数据记录倒序, 最多显示5条)

    private RecordStore historyStore;
    private HistoryAdapter historyAdapter;
    private SearchCaseAdapter caseAdapter;

    private Gson gson;
    /**
     * Being static, the counter is shared by every instance of this screen. requestSearch sets it
     * to 1 after a non-empty first page, and requestNextPage increments it after each non-empty
     * page.
     */
    private static int page = 0;
    private String keyword;
    private UserPreferences userPrefs;

    /**
     * Only updateStateVisibility reads this value, so any code that changes it must call that
     * method for the change to show.
     */
    public int viewState = 0;   // 0: history, 1: loading, 2: empty, 3: error, 4: success
    /**
     * Set on each result tap before any request starts. readRecord and openSelectedCase read it
     * later, so a purchase or recharge round trip acts on the record tapped last.
     */
    private CaseFile.DetailBean selectedCase;   // a case that user has just clicked

    // ===== View Components============================

    private EditText searchEdit;
    private TextView clearHistoryButton;
    private TextView cancelButton;

    private ListView historyListView;
    private LinearLayout historyContainer;
    private ListView resultListView;

    /**
     * The five state views stay null until addStateViews creates them; updateStateVisibility
     * null-checks each one.
     */
    public View historyView;    // supposed to contain history list and click options views
    public View loadingView;
    public View emptyView;
    public View errorView;
    public View successView;    // contain ListView for search result

    public FrameLayout contentLayout;
    /**
     * Assigned in createSuccessView, so setListeners can use it only after addStateViews has run.
     */
    SwipeLayout swipeLayout;

    /************* 与 服务器连接 **********************************************/

    /**
     * 调用读取病历接口，成功后打开当前选中的病历
     */
    private void readRecord(long record_id) {
        // Posts to the same read endpoint as openCaseDetail, sending the record id as a string
        // together with the stored token.
        PostRequest postRequest = (PostRequest) OkHttpUtils.post("https://api.example:8443/app/record/readRecord.do")
                .headers("token", userPrefs.getString("token"))
                .params("recordId", record_id + "");

        postRequest.execute(new StringCallback() {

            @Override
            public void onResponse(boolean isFromCache, String response_body, Request request,
                                   Response response) {
                try {
                    JSONObject jsonObj = new JSONObject(response_body);
                    // A reply whose result is not success is classified by its detail string.
                    // Details other than illegalLogin and unknownError produce no feedback.
                    if ("success".equals(jsonObj.getString("result"))) {
                        // 成功,跳转到病历正文
                        Bundle b = new Bundle();
                        // The opened record comes from selectedCase, not from the record_id
                        // argument, so it is whichever row was tapped last.
                        b.putParcelable("CaseFile", selectedCase);
                        Intent intent = new Intent(activity,
                                CaseFileInfoActivity.class).putExtras(b);
                        activity.startActivity(intent);
                    } else {
                        String detail = jsonObj.getString("detail");
                        if ("illegalLogin".equals(detail)) {
                            // 尚未登陆
                            CaseFileUtils.showToast(activity, "账号过期，请重新登录");
                            // With the flag cleared, the next payable tap in onItemClick goes
                            // straight to the login screen instead of checking gold.
                            userPrefs.putBoolean("isLogin", false);
                            activity.startActivity(new Intent(activity, LoginActivity.class));
                        } else if ("unknownError".equals(detail)) {
                            CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                        }
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON, or that lacks the result or detail keys, ends here
                    // with no message to the user.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call,
                                Response response, Exception e) {
                CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
            }
        });
    }

    /**
     * 向服务器请求 '获取医票信息' 的内容
     * 此方法在用户点击需付费的病历时调用
     */
    private void checkGoldThenOpen(final CaseFile.DetailBean bean) {
        // Asks whether the record is already readable and what it costs. On success detail is an
        // object, and on failure it is a string, which is why the two branches read it with
        // different getters.
        PostRequest postRequest = (PostRequest) OkHttpUtils.post("https://api.example:8443/app/record/getGoldNum.do")
                .headers("token", userPrefs.getString("token"))
                .params("recordId", bean.getId() + "");

        postRequest.execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                try {
                    JSONObject json = new JSONObject(s);
                    if ("success".equals(json.getString("result"))) {
                        JSONObject detail = json.getJSONObject("detail");

                        final Dialog dialog;
                        // When status is true the user can already view the record, so the read
                        // request is sent at once and no dialog is built.
                        if (detail.getBoolean("status")) {

                            // 已可查看，直接读取病历
                            readRecord(bean.getId());
                        } else {

                            // QUERY PRICE OF THIS RECORD AND USER'S GOLD COINS
                            dialog = DialogUtil.createLookCaseFileDialog(activity);
                            TextView price = (TextView) dialog.findViewById(R.id.casefile_price); // 所需票数
                            TextView userGoldAmount = (TextView) dialog.findViewById(R.id.current_gold); // 用户现有票数
                            Button buyButton = (Button) dialog.findViewById(R.id.btn_lookcase); // button

                            // Both amounts come from the same reply, so the comparison below uses
                            // the balance as the server reported it at that moment.
                            int recordPrice = detail.getInt("recordGold");
                            int userGold = detail.getInt("userGold");
                            price.setText(recordPrice + "");
                            userGoldAmount.setText(userGold + "");

                            // An equal balance counts as enough. For example, recordGold 3 with
                            // userGold 3 offers purchase, while userGold 2 offers recharge.
                            if (userGold >= recordPrice) {

                                buyButton.setText("确认购买");
                                buyButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The purchase is carried out by the readRecord request
                                        // itself; no separate payment call is made here.
                                        readRecord(bean.getId());
                                        dialog.dismiss();
                                    }
                                });

                            } else {

                                buyButton.setText("医票不足，请充值");
                                buyButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(activity, WXPayEntryActivity.class);
                                        // Request code 8888 routes the recharge result back to
                                        // onActivityResult, which then repeats this check for
                                        // selectedCase.
                                        startActivityForResult(intent, 8888);
                                        dialog.dismiss();
                                    }
                                });
                            }
                        }

                    } else {
                        // On failure detail is a plain string naming the reason.
                        String detail = json.getString("detail");
                        if ("illegalLogin".equals(detail)) {
                            // 尚未登陆
                            CaseFileUtils.showToast(activity, "账号过期，请重新登录");
                            userPrefs.putBoolean("isLogin", false);
                            activity.startActivity(new Intent(activity, LoginActivity.class));
                        } else if ("unknownError".equals(detail)) {
                            // unknownError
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
            }
        });
    }

    private void addHistory(String record) {
        // Keywords already in the store are skipped, so repeating a search adds no duplicate. A
        // new keyword goes into both the in-memory list and the store, but displayedHistory is not
        // rebuilt until refreshHistory runs.
        if (!historyStore.hasRecord(record)) {

            // 添加更新记录到数据库
            historyList.add(record);
            historyStore.addRecord(record);
        }
    }

    /**
     * 向服务器报告病例被点开，获取病例详情.
     * 此方法在查看免费病例时调用
     */
    private void openCaseDetail(final CaseFile.DetailBean bean) {
        // Used for free records. Unlike readRecord, it opens the bean passed in rather than
        // selectedCase.
        PostRequest postRequest = (PostRequest) OkHttpUtils.post("https://api.example:8443/app/record/readRecord.do")
                .headers("token", userPrefs.getString("token"))
                .params("recordId", bean.getId() + "");
        // 访问ReadRecord接口
        postRequest.execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                try {
                    JSONObject json = new JSONObject(s);
                    if ("success".equals(json.getString("result"))) {
                        // 成功,跳转到病历正文
                        Bundle b = new Bundle();
                        b.putParcelable("CaseFile", bean);
                        activity.startActivity(new Intent(activity, CaseFileInfoActivity.class).putExtras(b));
                    } else {
                        String detail = json.getString("detail");
                        if ("illegalLogin".equals(detail)) {
                            // 尚未登陆
                            CaseFileUtils.showToast(activity, "账号过期，请重新登录");
                            userPrefs.putBoolean("isLogin", false);
                            activity.startActivity(new Intent(activity, LoginActivity.class));
                        } else if ("unknownError".equals(detail)) {
                            // unknownError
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
            }
        });
    }

    /************* 历史记录 **********************************************/
    /**
     * 初始化本个部件的历史记录, displayedHistory.
     */
    private void initHistory() {

        // Called from createHistoryView during addStateViews, after historyListView and
        // historyContainer have been found. Stored records are loaded oldest first, then reversed
        // for display, before the adapter is attached.
        historyStore = new RecordStore(this);
        displayedHistory = new ArrayList<>();
        historyList = new ArrayList<>();

        historyList.addAll(historyStore.getRecords());
        rebuildHistoryList();

        historyAdapter = new HistoryAdapter();
        historyListView.setAdapter(historyAdapter);

        updateHistoryVisibility();
    }

    private void updateHistoryVisibility() {
        // When there is no history, the whole container is hidden, clear button included.
        if (displayedHistory.size() == 0) {
            historyContainer.setVisibility(View.GONE);
        } else {
            historyContainer.setVisibility(View.VISIBLE);
        }
    }

    /* Search for the text in the search box */
    private void search() {
        // An empty box, or text made only of spaces, does nothing.
        if (!TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
            // The loading view is shown before the request goes out, so earlier results are not
            // left on screen while waiting.
            viewState = 1;
            updateStateVisibility();

            // The trimmed text is kept as keyword, and requestNextPage reuses it. Editing the box
            // without submitting again does not change what later pages fetch.
            keyword = searchEdit.getText().toString().trim();

            // hide keyboard
            hideKeyboard();

            // add history via addHistory()
            addHistory(keyword);

            // request search via post()
            requestSearch();
        }

    }

    /* 获取 病例列表 to show 从 page == 0 开始*/
    private void requestSearch() {
        // Always requests page 0. On a non-empty reply the adapter is rebuilt and page becomes 1,
        // so the first load-more asks for page 1.
        PostRequest postRequest = OkHttpUtils.post("https://api.example:8443/app/record/searchRecord.do")
                .headers("token", userPrefs.getString("token"))
                .headers("token", userPrefs.getString("token")).params("page", 0 + "")
                .params("condition", keyword);       // page 为 请求页面的页码
        postRequest.execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                try {
                    JSONObject json = new JSONObject(s);
                    if ("success".equals(json.getString("result"))) {

                        // 获取成功-> 解析内容并改变布局
                        caseFileResult = gson.fromJson(s, CaseFile.class);
                        // An empty detail array shows the empty view and leaves caseList and page
                        // as they were.
                        int length = caseFileResult.getDetail().size();

                        if (length == 0) {
                            // no results
                            viewState = 2;
                            updateStateVisibility();
                        } else {
                            // 刷新病历列表 的展示
                            viewState = 4;
                            updateStateVisibility();

                            // The list is cleared before filling, so a new keyword replaces the
                            // old results instead of adding to them.
                            caseList.clear();
                            for (CaseFile.DetailBean detailBean : caseFileResult.getDetail()) {
                                caseList.add(detailBean);
                            }
                            // A new adapter is attached on each fresh search, which also puts the
                            // list back at its first row.
                            caseAdapter = new SearchCaseAdapter();
                            resultListView.setAdapter(caseAdapter);
                            page = 1;
                        }
                    } else {
                        // 显示服务器返回的错误信息
                        String detail_text = json.getString("detail");
                        // A server-side failure only shows the detail text as a toast; viewState
                        // is not changed in this branch.
                        CaseFileUtils.showToast(activity, detail_text);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                // A network failure shows the error view. Its reload button calls search again
                // with whatever text is in the box at that time.
                viewState = 3;
                updateStateVisibility();
            }
        });
    }

    /* 获取 病例列表 to show */
    private void requestNextPage() {
        // Sends the static page with the keyword of the last submitted search. page advances only
        // after a non-empty page, so a failed load asks for the same page again next time.
        PostRequest postRequest = OkHttpUtils.post("https://api.example:8443/app/record/searchRecord.do")
                .headers("token", userPrefs.getString("token"))
                .params("page", String.valueOf(page))       // page 为 请求页面的页码
                .params("condition", keyword);
        postRequest.execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                try {
                    JSONObject json = new JSONObject(s);
                    if ("success".equals(json.getString("result"))) {

                        // 获取成功-> 继续获取下一页，更新case_list内容
                        caseFileResult = gson.fromJson(s, CaseFile.class);
                        int length = caseFileResult.getDetail().size();

                        // Example: after the first page, page is 1. A non-empty reply appends its
                        // rows and sets page to 2, while an empty reply leaves page at 1.
                        if (length != 0) {
                            // 刷新病历列表 的追加
                            for (CaseFile.DetailBean detailBean : caseFileResult.getDetail()) {
                                caseList.add(detailBean);
                            }
                            caseAdapter.notifyDataSetChanged();
                            page++;
                        } else {
                            // no more pages
                            swipeLayout.setHasNoMore(length == 0);
                        }
                        // Each successful reply ends the load-more state here, whether or not rows
                        // were added.
                        swipeLayout.setLoadingMore(false);
                    } else {
                        // 新的一页的获取失败
                        String detail_text = json.getString("detail");
                        // Only unknownError gets a toast; other failure details just stop the
                        // load-more indicator.
                        if ("unknownError".equals(detail_text)) {
                            CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                        }
                        swipeLayout.setLoadingMore(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                // A network failure here swaps the whole result list for the error view and stops
                // the load-more indicator.
                viewState = 3;
                swipeLayout.setLoadingMore(false);
                CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                updateStateVisibility();
            }
        });
    }

    /**
     * update displayed history and callback update listview behind
     */
    private void refreshHistory() {
        // Reloads from the store instead of relying on historyList, then rebuilds the reversed
        // list, so keywords added by addHistory appear newest first.
        historyList.clear();
        historyList.addAll(historyStore.getRecords());
        rebuildHistoryList();

        historyAdapter.notifyDataSetChanged();
        updateHistoryVisibility();
    }


    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the search box's window token, so the box must be attached to the window when this
        // runs.
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    /**
     * Example: stored [a, b, c] becomes [c, b, a], so position 0 in the history list view is the
     * newest query.
     */
    private void rebuildHistoryList() {
        displayedHistory.clear();
        for (int i = historyList.size() - 1; i >= 0; i--) {
            displayedHistory.add(historyList.get(i));
        }
    }

    /**
     * Empties the in-memory list, the store and the view together. The container is hidden
     * directly, with the same result updateHistoryVisibility would give for an empty list.
     */
    private void clearHistory() {
        historyList.clear();
        rebuildHistoryList();

        historyStore.clearRecords();
        historyAdapter.notifyDataSetChanged();

        historyContainer.setVisibility(View.GONE);
    }


    /******************* 分割 线 *******************************************************/

    public void initViews() {
        // Only views in the activity layout are found here. The history and result views live in
        // state layouts that addStateViews inflates later.
        searchEdit = (EditText) findViewById(R.id.edit_search);
        cancelButton = (TextView) findViewById(R.id.search_cancel);
        contentLayout = (FrameLayout) findViewById(R.id.content_layout);
        CaseFileUtils.setStatusBarColor(activity);
    }

    public void addStateViews() {
        // Each state view is created only once. The null checks let addStateViews run again
        // without adding duplicates to contentLayout.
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

        // On first creation viewState is still 0, so the history view starts visible.
        updateStateVisibility();
    }

    /**
     * Each view is visible only when viewState equals its number and gone otherwise, so at most
     * one shows. A value outside 0–4 hides all five.
     */
    public void updateStateVisibility() {
        if (historyView != null) {
            historyView.setVisibility(viewState == 0
                    ? View.VISIBLE
                    : View.GONE);
        }

        if (loadingView != null) {
            loadingView.setVisibility(viewState == 1
                    ? View.VISIBLE
                    : View.GONE);
        }

        if (emptyView != null) {
            emptyView.setVisibility(viewState == 2
                    ? View.VISIBLE
                    : View.GONE);
        }

        if (errorView != null) {
            errorView.setVisibility(viewState == 3
                    ? View.VISIBLE
                    : View.GONE);
        }

        if (successView != null) {
            successView.setVisibility(viewState == 4
                    ? View.VISIBLE
                    : View.GONE);
        }
    }

    public View createHistoryView() {
        // The history fields must be set before initHistory, which attaches the adapter and sets
        // the container's visibility.
        View historyLayout = ContextHelper.inflateView(R.layout.search_layout_undo);
        historyContainer = (LinearLayout) historyLayout.findViewById(R.id.search_history_container);
        historyListView = (ListView) historyLayout.findViewById(R.id.listview_history);
        clearHistoryButton = (TextView) historyLayout.findViewById(R.id.clear_history);
        initHistory();
        return historyLayout;
    }

    public View createLoadingView() {
        return ContextHelper.inflateView(R.layout.layout_loading);
    }

    public View createEmptyView() {
        return ContextHelper.inflateView(R.layout.search_layout_empty);
    }

    public View createErrorView() {
        View errorLayout = ContextHelper.inflateView(R.layout.casefile_layout_error);

        TextView reloadText = (TextView) errorLayout.findViewById(R.id.btn_reload);
        reloadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying runs the full search again, which adds nothing to history if the
                // keyword is already stored.
                search();
            }
        });
        return errorLayout;
    }

    public View createSuccessView() {
        View successLayout = ContextHelper.inflateView(R.layout.search_layout_success);
        // swipe_target is the list view inside the swipe layout, and setListeners needs both of
        // them.
        swipeLayout = (SwipeLayout) successLayout.findViewById(R.id.swipe_layout);
        resultListView = (ListView) successLayout.findViewById(R.id.swipe_target);
        return successLayout;
    }

    public void initPrefs() {
        // Must run before any request or click handler, because those read the token and the login
        // flag from userPrefs.
        userPrefs = UserPreferences.getInstance();
        gson = new Gson();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_part_search);

        ((MyApplication) getApplication()).addActivity(this);

        // The order matters. initViews finds contentLayout, initPrefs creates gson, addStateViews
        // inflates into contentLayout and assigns the fields that setListeners then registers on.
        initViews();
        initPrefs();
        addStateViews();

        setListeners();
    }

    public void setListeners() {
        clearHistoryButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Only pulling up to load more is enabled; pull-to-refresh is turned off.
        swipeLayout.setRefreshEnabled(false);
        swipeLayout.setLoadMoreEnabled(true);
        swipeLayout.setOnLoadMoreListener(this);

        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Reacting only to ACTION_UP runs search once per Enter press rather than on both
                // down and up. Returning false still lets the box handle the key itself.
                if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    search();
                }
                return false;
            }
        });

        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // position indexes displayedHistory, so the newest entry is at 0. The text is also
                // put into the box, because search reads the box and not the tapped value.
                String itemString = displayedHistory.get(position);
                searchEdit.setText(itemString);
                // Puts the cursor after the inserted text.
                searchEdit.setSelection(itemString.length());
                search();
            }
        });

        resultListView.setOnItemClickListener(this);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // Nothing
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                // Clearing the box returns to the history state and reloads history from the
                // store, so keywords searched this session appear. caseList is emptied, but its
                // adapter is not notified.
                if (TextUtils.isEmpty(searchEdit.getText())) {
                    viewState = 0;
                    updateStateVisibility();
                    refreshHistory();

                    caseList.clear();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Nothing
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 8888 together with result code 9999 repeats the gold check; any other
        // result is ignored.
        if (requestCode == 8888 && resultCode == 9999) {
            openSelectedCase();
        }
    }

    public void openSelectedCase() {
        // Checks the balance again rather than opening the record directly, so a recharge that
        // still falls short brings up the recharge choice again.
        checkGoldThenOpen(selectedCase);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_cancel:
                // Cancel closes the screen.
                finish();
                break;
            case R.id.clear_history:
                clearHistory();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the onResume call below, so the statistics agent sees each pause and resume
        // of this screen.
        com.stats.agent.StatisticsAgent.onPause(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        com.stats.agent.StatisticsAgent.onResume(this);
    }


    /**************** 内部辅助类 **********************************************/

    class SearchCaseAdapter extends BaseAdapter {
        /**
         * The cover size is converted from dp to pixels once per adapter instance, and Glide crops
         * each cover to 107 by 80 dp.
         */
        private int coverWidth = DensityUtils.dip2px(activity, 107);
        private int coverHeight = DensityUtils.dip2px(activity, 80);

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
        public View getView(int i, View view, ViewGroup viewGroup) {

            // A new row is inflated and bound on every call; the recycled view argument is not
            // used.
            View v = View.inflate(activity, R.layout.search_item, null);
            ViewHolder holder;
            holder = new ViewHolder(v);
            CaseFile.DetailBean bean = caseList.get(i);
            // Concatenating with an empty string turns a null field into the text "null" instead
            // of throwing.
            holder.casefileName.setText("" + bean.getName());
            holder.casefileStatus.setText("" + bean.getFinalCureStatus());

            // 病情介绍
            ArrayList<String> link_array = ImageHelper.filterHttpUrls(bean.getRecordDescp_list());
            // The text shown comes from the treatment-process list through joinNonHttpStrings,
            // while the cover uses the description list.
            String course = ImageHelper.joinNonHttpStrings(bean.getTreatmentProcess_list());
            holder.casefileDesc.setText(course);

            // cover picture
            Glide.with(getApplicationContext()).load(link_array.isEmpty() ? null : link_array.get(0))
                    .override(coverWidth, coverHeight).centerCrop().placeholder(R.drawable.default_picutre_casefile)
                    .error(R.drawable.default_picutre_casefile)
                    .into(holder.caseFileImageOne);

            // 头像等--病例作者（user）信息
            holder.casefileUser.setText("" + bean.getUserName());
            // The avatar load sets no size or placeholder, unlike the cover load.
            Glide.with(activity.getApplicationContext()).load(bean.getUserImage())
                    .into(holder.casefileAvator);

            // 病例作者的 主治医生和 就诊医院
            holder.casefileDoctor.setText("" + bean.getDoctor());
            holder.casefileHospital.setText("" + bean.getHospital());

            // show price for payable cases
            if (bean.isPayable()) {
                holder.imagePayIcon.setVisibility(View.VISIBLE);
                holder.coinNumNeedPay.setText(bean.getPay() + "医票");
            } else {
                // Free rows hide both the icon and the count; INVISIBLE keeps the space they take
                // up.
                holder.imagePayIcon.setVisibility(View.INVISIBLE);
                holder.coinNumNeedPay.setVisibility(View.INVISIBLE);
            }
            return v;
        }

        /**
         * Filled by ButterKnife.bind from a freshly inflated row, so every field refers to views
         * in that one row.
         */
        class ViewHolder {

            @BindView(R.id.casefile_name)
            TextView casefileName;      //病历名
            @BindView(R.id.casefile_status)
            TextView casefileStatus;    //诊断和治愈情况
            @BindView(R.id.casefile_desc)
            TextView casefileDesc;      //病情介绍
            @BindView(R.id.casefile_avator)
            CircleImageView casefileAvator;     //头像
            @BindView(R.id.casefile_user)
            TextView casefileUser;      //用户名
            @BindView(R.id.casefile_hospital)
            TextView casefileHospital;  //所在医院
            @BindView(R.id.casefile_doctor)
            TextView casefileDoctor;    //主治医生
            @BindView(R.id.image_pay_icon)
            ImageView imagePayIcon;     //付费图标
            @BindView(R.id.coin_num_needPay)
            TextView coinNumNeedPay;        //该病案需要的票数
            @BindView(R.id.case_file_imageOne)
            ImageView caseFileImageOne;     //病例封面图片

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }

    class HistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Caps the visible history at five. With seven stored queries, only the five newest
            // (positions 0 to 4 of displayedHistory) are shown.
            if (displayedHistory.size() < 5) {
                return displayedHistory.size();
            } else {
                return 5;
            }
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
            View v = View.inflate(activity, R.layout.search_history_layout, null);
            TextView textView = (TextView) v.findViewById(R.id.history_textview);
            // Rows are drawn in displayedHistory order, matching the positions used by the history
            // item click handler.
            textView.setText(displayedHistory.get(i));
            return v;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // i indexes caseList in the same order the adapter draws rows.
        selectedCase = caseList.get(i);

        // A: IF this is a payable case, user needs to confirm buying it.
        if (selectedCase.isPayable()) {

            // a: user has to log in  to make sure that he owns enough gold coins.
            if (userPrefs.getBoolean("isLogin")) {

                // 此处需要 user 用”金币“支付
                checkGoldThenOpen(selectedCase);
            } else {

                // not logged in: go to login page
                activity.startActivity(new Intent(activity, LoginActivity.class));
            }
        } else {
            // B: ELSE - no payment is required


            // show case detail by calling openCaseDetail
            openCaseDetail(selectedCase);
        }
    }

    @Override
    public void onLoadMore() {
        // Triggered when the user pulls up on the result list; the paging state lives in the
        // static page field.
        requestNextPage();       // 手动调用获取下一页的数据
    }


}
