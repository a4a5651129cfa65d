/*
 * Shows a disease knowledge page for the case name passed in the launching intent's "title" extra.
 * onCreate finds the header views, then adds loading, empty, error and success views to one frame,
 * and building the success view starts the first network request. The POST response's "result" and
 * "detail" fields set the int state, and updateStateViews shows only the view that matches it. On
 * success the parsed detail feeds an expandable list of four fixed sections, each opening to one
 * block of text.
 */
package com.qualezo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.stats.agent.StatisticsAgent;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.qualezo.R;
import com.qualezo.application.MyApplication;
import com.qualezo.bean.CaseKnowledge;
import com.qualezo.constant.ApiUrls;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.ContextHelper;
import com.qualezo.util.UserPreferences;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CaseKnowledgeActivity extends AppCompatActivity {

    public View successView;
    public View loadingView;
    public View errorView;
    public View emptyView;
    /**
     * Kept so the anonymous callbacks and the adapter can pass the activity as a Context, since
     * inside those classes `this` is the callback itself.
     */
    private CaseKnowledgeActivity activity = this;
    private UserPreferences prefs;
    private Gson gson;
    private String caseName;
    private ImageView backView;
    private TextView titleView;
    private TextView reloadButton;
    private ExpandableListView listView;
    private CaseKnowledge.DetailBean detail;
    private int screenWidth;
    /**
     * Indexed by group position 0 to 3 in getGroupView, so its order must match titles and the
     * field order chosen in getChildView.
     */
    private int[] iconIds = new int[]{R.drawable.knowledge_one_select,
            R.drawable.knowledge_two_select, R.drawable.knowledge_three_select,
            R.drawable.knowledge_four_select};
    /**
     * 父布局
     */
    public FrameLayout contentLayout;
    /**
     * 状态位：0 默认，1 加载中，2 空，3 错误，4 成功
     */
    public int state = 0;

    // 组的文字
    private String[] titles = new String[]{"疾病介绍", "症状", "检查诊断", "健康小贴士"};

    /**
     * 更新state 相对应的视图
     */
    private void updateStateViews() {
        if (loadingView != null) {
            // State 0 shows the loading view too, so the loading layout is visible from creation
            // until a response or error arrives.
            loadingView.setVisibility(state == 1 || state == 0 ? View.VISIBLE : View.GONE);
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

    /**
     * 加载网络数据
     */
    private void loadCaseDetail() {
        // Finished states go back to 0 so the reload button can send a new request; state 1 is
        // left as it is, and because the request is gated on 0, a call while the state is 1 sends
        // nothing.
        if (state == 2 || state == 3 || state == 4)
            state = 0;
        if (state == 0) {
            updateStateViews();//更新视图
            // Reads prefs and caseName, which initData sets just before its first call, so this
            // method cannot run before initData.
            OkHttpUtils.post(ApiUrls.categoryDetailUrl).headers("token", prefs.getString("token")).params("name", caseName).execute(new StringCallback() {
                @Override
                public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        String result = jsonObject.getString("result");
                        if ("success".equals(result)) {
                            // The body is parsed twice: JSONObject only reads "result" and
                            // "detail", and Gson maps the whole body into CaseKnowledge.
                            CaseKnowledge knowledge = gson.fromJson(s, CaseKnowledge.class);
                            detail = knowledge.getDetail();
                            //如果查询出来的某个字段为null,就显示空布局
                            if (detail != null && !TextUtils.isEmpty(detail.getIntroduction())) {
                                state = 4;
                                updateStateViews();
                                //屏幕宽度
                                screenWidth = getWindowManager().getDefaultDisplay().getWidth();
                                //设置下拉指示器的位置为展开时右边100和最右边10的位置
                                listView.setIndicatorBounds(screenWidth - 100, screenWidth - 10);
                                // A new adapter is set on each successful load, and it reads the
                                // detail field whenever rows are drawn rather than copying the
                                // values.
                                listView.setAdapter(new KnowledgeAdapter());
                            } else {
                                state = 2;
                                updateStateViews();
                            }
                        } else {
                            // This local name shadows the detail field, so on any non-success
                            // reply the field keeps the last parsed value.
                            String detail = jsonObject.getString("detail");
                            // On an expired login the stored isLogin flag is cleared and
                            // LoginActivity is opened on top, while this activity stays behind it
                            // showing the error view.
                            if ("illegalLogin".equals(detail)) {
                                CaseFileUtils.showToast(activity, "账号过期，请重新登录");
                                state = 3;
                                prefs.putBoolean("isLogin", false);
                                Intent intent = new Intent(activity, LoginActivity.class);
                                startActivity(intent);
                                updateStateViews();
                            } else if ("unknownError".equals(detail)) {
                                // State is set to error here and when JSON parsing fails, so the
                                // error view with its reload button is shown.
                                CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                                state = 3;
                                updateStateViews();
                            } else if ("resourceIsNotFound".equals(detail)) {
                                // A missing resource shows the empty layout rather than the error
                                // layout, whose reload button is wired in createErrorView.
                                state = 2;
                                updateStateViews();
                            } else {
                                // Any other detail value falls back to the error view.
                                state = 3;
                                updateStateViews();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        state = 3;
                        updateStateViews();
                    }
                }

                @Override
                public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                    // Transport failures from OkHttpUtils land here; the error view then lets the
                    // user retry through its reload button.
                    state = 3;
                    CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                    updateStateViews();
                }
            });
        }

    }

    /**
     * 初始化View
     */
    public void initViews() {
        // Must run before addStateViews: contentLayout receives the state views, and initData
        // writes to titleView.
        contentLayout = (FrameLayout) findViewById(R.id.framelayout_content);
        titleView = (TextView) findViewById(R.id.page_title);
        backView = (ImageView) findViewById(R.id.finish_back);
        CaseFileUtils.setStatusBarColor(activity);
    }

    /**
     * 添加各个状态的View
     */
    public void addStateViews() {
        // Each view is created only once, so calling this again only refreshes visibility. The
        // success view is built last, so the request it starts begins after the other three views
        // exist.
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
        updateStateViews();
    }

    public View createLoadingView() {
        return ContextHelper.inflateView(R.layout.layout_loading);
    }

    public View createEmptyView() {
        return ContextHelper.inflateView(R.layout.layout_empty);
    }

    public View createErrorView() {
        View view = ContextHelper.inflateView(R.layout.casefile_layout_error);
        // A click calls loadCaseDetail, which resets a finished state to 0 and sends the request
        // again.
        reloadButton = (TextView) view.findViewById(R.id.btn_reload);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadCaseDetail();
            }
        });
        return view;
    }

    public View createSuccessView() {
        // Assigned to the field here, not only in addStateViews, so the updateStateViews calls
        // made by the load started below can already toggle it.
        successView = ContextHelper.inflateView(R.layout.caseknowledge_success);
        listView = (ExpandableListView) successView.findViewById(R.id.expand_listview);
        // initData uses titleView from initViews and sets prefs and gson before calling
        // loadCaseDetail, so loading starts as soon as the success view is built.
        initData();
        initListeners();
        return successView;
    }

    public void initData() {
        gson = new Gson();
        prefs = UserPreferences.getInstance();
        // With a missing or empty title the header falls back to a fixed text, but the request
        // still sends caseName unchanged.
        caseName = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(caseName)) {
            titleView.setText(caseName);
        } else {
            titleView.setText("疾病介绍");
        }
        loadCaseDetail();
    }

    public void initListeners() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_knowledge);
        ((MyApplication) getApplication()).addActivity(this);
        // initViews must come first because addStateViews and initData use the views it finds.
        initViews();
        addStateViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with StatisticsAgent.onResume in onResume, so each visible period is reported
        // with both a start and an end call.
        StatisticsAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatisticsAgent.onResume(this);
    }

    /**
     * 展开列表的Adpater
     */
    class KnowledgeAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            // Fixed at four to match titles and iconIds; another section would need entries in
            // both arrays and a branch in getChildView.
            return 4;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Each section has exactly one child, which holds that section's whole text.
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Group and child objects are not used, and the ids are all 0, because the rows are
            // built straight from their positions.
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call instead of reusing convertView, so its state
            // is set fully below each time.
            View groupLayout = View.inflate(activity, R.layout.group_layout, null);
            ImageView imageView = (ImageView) groupLayout.findViewById(R.id.iamgeview);
            TextView titleText = (TextView) groupLayout.findViewById(R.id.title);
            View divider = groupLayout.findViewById(R.id.divider);
            imageView.setBackgroundResource(iconIds[groupPosition]);
            titleText.setText(titles[groupPosition]);
            // Expanded headers get a selected icon, a white background and a hidden divider;
            // collapsed ones get the reverse with a light grey background.
            if (isExpanded) {
                imageView.setSelected(true);
                groupLayout.setBackgroundColor(0xffffffff);
                divider.setVisibility(View.INVISIBLE);
            } else {
                divider.setVisibility(View.VISIBLE);
                groupLayout.setBackgroundColor(0xffFAFAFA);
                imageView.setSelected(false);
            }
            return groupLayout;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View childLayout = View.inflate(activity, R.layout.child_layout, null);
            TextView textView = (TextView) childLayout.findViewById(R.id.childview);
            // Positions map to introduction, symptom, identify and help in the same order as
            // titles.
            if (groupPosition == 0) {
                textView.setText("" + detail.getIntroduction());
            } else if (groupPosition == 1) {
                textView.setText("" + detail.getSymptom());
            } else if (groupPosition == 2) {
                textView.setText("" + detail.getIdentify());
            } else if (groupPosition == 3) {
                textView.setText("" + detail.getHelp());
            }
            return childLayout;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children only display text, so they are not selectable.
            return false;
        }
    }

}
