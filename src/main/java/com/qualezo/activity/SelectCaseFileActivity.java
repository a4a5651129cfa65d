/*
 * Screen that fetches the user's case records and health archives with one authenticated POST,
 * shows them in a single list, and returns the chosen item's id and kind to the calling activity.
 * Four overlay views in a frame switch visibility from one integer state; creating the success
 * view also wires the data helpers and listeners, so onCreate must finish before onResume sends
 * the request. Each successful response replaces the shared detail object and rebuilds the
 * adapter. Tapping the right title text reads the last tapped row and finishes with RESULT_OK.
 */
package com.qualezo.activity;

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
import android.widget.ListView;
import android.widget.TextView;

import com.stats.agent.StatisticsAgent;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.qualezo.R;
import com.qualezo.application.MyApplication;
import com.qualezo.bean.CaseFile;
import com.qualezo.bean.HealthFile;
import com.qualezo.refresh.SwipeLayout;
import com.qualezo.util.ContextHelper;
import com.qualezo.util.DensityUtils;
import com.qualezo.util.ImageHelper;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.UserPreferences;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the back, reload, add-case and right-text views, dispatching on
 * view id in onClick.
 */
public class SelectCaseFileActivity extends AppCompatActivity implements View.OnClickListener {
    private SelectCaseFileActivity self = this;

    private TextView titleView;
    private ImageView backButton;
    private TextView rightText;

    public FrameLayout contentLayout;
    public View loadingView;
    public View emptyView;
    public View errorView;
    public View successView;
    // 0/1 loading, 2 empty, 3 error, 4 success
    public int viewState = 0;

    private ListView listView;
    SwipeLayout swipeLayout;
    private UserPreferences spUtils;
    private Gson gson;

    /**
     * Overwritten on every record row drawn by the adapter, so it only holds the last record row's
     * filtered URLs.
     */
    private ArrayList<String> recordDescriptions;
    private HealthFile.DetailBean detail;
    private CaseFileAdapter adapter;
    /**
     * Icon of the last tapped row; its selected flag decides whether submitting is allowed, and it
     * is cleared to null after each successful load so a row from an old list is never used.
     */
    private ImageView selectedIcon;
    private int selectedPosition;
    private Button addCaseButton;
    private TextView reloadButton;

    /**
     * Null checks are needed because the overlays are created lazily in initStateViews; states 0
     * and 1 both show the loading view, so exactly one overlay is visible for states 0 to 4.
     */
    private void updateViewState() {
        if (loadingView != null)
            loadingView.setVisibility((viewState == 1 || viewState == 0) ? View.VISIBLE : View.GONE);

        if (emptyView != null) emptyView.setVisibility(viewState == 2 ? View.VISIBLE : View.GONE);

        if (errorView != null) errorView.setVisibility(viewState == 3 ? View.VISIBLE : View.GONE);

        if (successView != null) successView.setVisibility(viewState == 4 ? View.VISIBLE : View.GONE);
    }

    /**
     * A toast is shown when no row was tapped yet or the last tapped row was toggled back off.
     */
    private void submitSelection() {
        if (selectedIcon != null) {
            if (selectedIcon.isSelected()) {
                Intent intent = new Intent();
                // positions cover the case records first, then the health archives
                if (selectedPosition <= detail.getRecord().size() - 1) {
                    intent.putExtra("MsgContent", detail.getRecord().get(selectedPosition).getId());
                    intent.putExtra("MsgType", "caseFile");
                } else {
                    // For example with 3 records and 2 archives, position 4 maps to archive index
                    // 4 - 3 = 1; the archive id is widened to long.
                    intent.putExtra("MsgContent", (long) detail.getHealthArchives().get(selectedPosition - detail.getRecord().size()).getId());
                    intent.putExtra("MsgType", "physicalFile");
                }
                setResult(RESULT_OK,intent);
                finish();
            } else {
                CaseFileUtils.showToast(self, "请先选择要发送的健康档案");
            }
        } else {
            CaseFileUtils.showToast(self, "请先选择要发送的健康档案");
        }
    }

    /**
     * Empty, error and success states reset to 0 so the loading view shows before a new request; a
     * state already at 1 starts no request.
     */
    private void onReload() {
        if (viewState == 2 || viewState == 3 || viewState == 4) {
            viewState = 0;
        }
        if (viewState == 0) {
            updateViewState();
            loadData();
        }
    }

    /**
     * The token header comes from stored preferences; the callback moves viewState to 2, 3 or 4
     * and then refreshes the overlays.
     */
    private void loadData() {
        OkHttpUtils.post("https://wellness.example:8443/app/healthArchives/getHealthArchivesAndRecord.do")
                .headers("token", spUtils.getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String caseFileJson, Request request, Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(caseFileJson);
                            // getString throws JSONException when the key is absent, so a response
                            // lacking "result", or a failed one lacking "detail", ends in the
                            // catch block and the error view.
                            if ("success".equals(jsonObject.getString("result"))) {
                                HealthFile healthFile = gson.fromJson(caseFileJson, HealthFile.class);
                                detail = healthFile.getDetail();
                                selectedIcon = null;

                                // The list shows records followed by archives, so emptiness
                                // depends on the sum of both sizes.
                                int recordSize = detail.getHealthArchives().size() + detail.getRecord().size();
                                if (recordSize == 0) {
                                    viewState = 2;
                                    swipeLayout.setRefreshing(false);
                                    updateViewState();
                                } else {
                                    viewState = 4;
                                    adapter = new CaseFileAdapter();
                                    listView.setAdapter(adapter);
                                    updateViewState();
                                }
                            } else if ("illegalLogin".equals(jsonObject.getString("detail"))) {
                                CaseFileUtils.showToast(self, "账号过期，请重新登录");
                                viewState = 3;
                                spUtils.putBoolean("isLogin", false);
                                startActivity(new Intent(self, LoginActivity.class));
                                updateViewState();
                            } else {
                                CaseFileUtils.showToast(self, "服务器开小差去了，马上回来！");
                                viewState = 3;
                                updateViewState();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            viewState = 3;
                            updateViewState();
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        viewState = 3;
                        updateViewState();
                    }
                });

    }

    public void initViews() {
        contentLayout = (FrameLayout) findViewById(R.id.framelayout_content);
        titleView = ((TextView) findViewById(R.id.page_title));
        backButton = ((ImageView) findViewById(R.id.finish_back));
        rightText = ((TextView) findViewById(R.id.right_text));

        CaseFileUtils.setStatusBarColor(self);
    }

    /**
     * Each overlay is added to the frame only once; the final call hides all but the loading view
     * since viewState starts at 0.
     */
    public void initStateViews() {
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

        updateViewState();
    }

    public View createLoadingView() {
        return ContextHelper.inflateView(R.layout.layout_loading);
    }

    /**
     * The add button opens the upload screen from the empty state.
     */
    public View createEmptyView() {
        View emptyView = ContextHelper.inflateView(R.layout.casefile_layout_empty);
        addCaseButton = ((Button) emptyView.findViewById(R.id.btn_addcase));
        addCaseButton.setOnClickListener(this);
        return emptyView;
    }

    public View createErrorView() {
        View errorView = ContextHelper.inflateView(R.layout.casefile_layout_error);
        reloadButton = ((TextView) errorView.findViewById(R.id.btn_reload));
        reloadButton.setOnClickListener(this);
        return errorView;
    }

    /**
     * Assigns the field directly and also runs initData and initListeners, which depend on views
     * found by initViews.
     */
    public View createSuccessView() {
        successView = ContextHelper.inflateView(R.layout.casefile_success);
        listView = (ListView) successView.findViewById(R.id.swipe_target);
        swipeLayout = (SwipeLayout) successView.findViewById(R.id.swipe_layout);
        initData();
        initListeners();
        return successView;
    }

    /**
     * The preferences and Gson instances set here are needed by loadData, which runs later in
     * onResume.
     */
    public void initData() {
        spUtils = UserPreferences.getInstance();
        gson = new Gson();
        titleView.setText("健康档案选择");
    }

    public void initListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the tapped row's icon is toggled and stored; tapping the same row twice
                // deselects it, and submitSelection then refuses.
                selectedIcon = ((ImageView) view.findViewById(R.id.icon_casefile_select));
                selectedIcon.setSelected(!selectedIcon.isSelected());
                selectedPosition = position;
            }
        });
        backButton.setOnClickListener(this);
        // Both swipe gestures are disabled, so reloading happens only through onResume or the
        // reload button.
        swipeLayout.setLoadMoreEnabled(false);
        swipeLayout.setRefreshEnabled(false);
        rightText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.finish_back:
                finish();
                break;
            case R.id.btn_reload:
                onReload();
                break;
            case R.id.btn_addcase:
                startActivity(new Intent(self, UpLoadDataActivity.class));
                break;
            case R.id.right_text:
                submitSelection();
                break;
        }
    }

    /**
     * initViews must run before initStateViews because creating the success view sets the title
     * and attaches listeners to the title bar views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_case_file);
        ((MyApplication) getApplication()).addActivity(this);

        initViews();

        initStateViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        StatisticsAgent.onPause(this);
    }

    /**
     * Data is requested on every resume, so returning from the upload or login screen refreshes
     * the list.
     */
    @Override
    protected void onResume() {
        loadData();
        StatisticsAgent.onResume(this);
        super.onResume();
    }

    /**
     * Reads the shared detail object directly, so it must only exist after a successful response
     * has set detail.
     */
    class CaseFileAdapter extends BaseAdapter {
        /**
         * Thumbnail size of 90 by 72 dp is converted to pixels once per adapter instance.
         */
        private int imageWidth = DensityUtils.dpToPx(self, 90);
        private int imageHeight = DensityUtils.dpToPx(self, 72);

        @Override
        public int getCount() {
            // Record rows come first, then archive rows, matching the index mapping in getView and
            // submitSelection.
            return detail.getRecord().size() + detail.getHealthArchives().size();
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
            // A new row is inflated for every call, so the selection icon state lives only in the
            // view that was tapped.
            View view = View.inflate(self, R.layout.casefile_select_item, null);
            TextView title = ((TextView) view.findViewById(R.id.case_file_title));
            ImageView imageOne = ((ImageView) view.findViewById(R.id.case_file_imageOne));
            ImageView imageTwo = ((ImageView) view.findViewById(R.id.case_file_imageTwo));
            ImageView imageThree = ((ImageView) view.findViewById(R.id.case_file_imageThree));
            ImageView imageFlag = ((ImageView) view.findViewById(R.id.icon_edit_flag));

            if (position <= detail.getRecord().size() - 1) {
                CaseFile.DetailBean record = detail.getRecord().get(position);
                List<String> recordDescp_list = record.getRecordDescp_list();
                // Only the URL entries of the description list are kept and loaded into up to
                // three thumbnails.
                recordDescriptions = ImageHelper.filterHttpUrls(recordDescp_list);
                ImageHelper.loadThumbnails(recordDescriptions, imageWidth, imageHeight, imageOne, imageTwo, imageThree);
                String name = record.getName();
                if (!TextUtils.isEmpty(name)) {
                    title.setText(name);
                } else {
                    title.setText("病例档案");
                }
            } else {
                HealthFile.DetailBean.HealthArchivesBean healthArchive = detail.getHealthArchives().get(position - detail.getRecord().size());
                ImageHelper.loadThumbnails(healthArchive.getImagesList(), imageWidth, imageHeight, imageOne, imageTwo, imageThree);
                String archiveTitle = healthArchive.getTitle();
                if (!TextUtils.isEmpty(archiveTitle)) {
                    title.setText(archiveTitle);
                } else {
                    title.setText("体检档案");
                }
                // Archive rows get a distinct flag icon so they can be told apart from case
                // records, which fall back to a different default title.
                imageFlag.setBackgroundResource(R.drawable.icon_checkbody_title);
            }

            return view;
        }
    }
}
