/*
 * Shows a paged list of videos inside one FrameLayout, switching between an empty view, a retry
 * view and the list according to the state field. Building the list view wires the swipe layout
 * and at once requests page 0 through loadFirstPage. Pull-to-refresh requests page 0 again and
 * load-more requests currentPage, each with its own callback that receives this activity. Tapping
 * a row opens VideoPlayActivity with that row's record and a cover image.
 */
package com.qualezo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.lzy.okhttputils.OkHttpUtils;
import com.qualezo.R;
import com.qualezo.bean.VideoRecord;
import com.qualezo.bean.VideoRecord.DetailBean;
import com.qualezo.refresh.SwipeLayout;
import com.qualezo.utils.ViewFactory;

import java.util.ArrayList;
import java.util.List;

public class CommunityActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnLoadMoreListener, OnRefreshListener {
    /**
     * This field is static, so the page number is shared by every instance and outlives a
     * recreated activity; loadMoreVideos sends it as the page parameter.
     */
    static int currentPage = 0;
    public View emptyView;
    public View retryView;
    public View listContainer;
    public FrameLayout container;
    /**
     * View state: 0 or 1 shows emptyView, 3 shows retryView and 4 shows the list, while 2 shows
     * none of them.
     */
    public int state = 0;
    VideoListAdapter videoAdapter;
    CommunityActivity activity = CommunityActivity.this;
    final int[] coverImages = new int[]{
            R.drawable.video_1,
            R.drawable.video_2,
            R.drawable.video_3,
            R.drawable.video_4,
            R.drawable.video_5,
            R.drawable.video_6};
    List<DetailBean> videos = new ArrayList<DetailBean>();
    Gson gson;
    ListView videoList;
    SwipeLayout swipeLayout;
    VideoRecord currentRecord;
    private ImageView backButton;
    private TextView loadMoreButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_layout);
        initViews();
        initData();
    }

    public void initViews() {
        container = (FrameLayout) findViewById(R.id.container);
        backButton = (ImageView) findViewById(R.id.back);
        StatusBarUtil.setColor(this, 16777215, 255);
    }

    /**
     * The null checks keep a repeated call from adding the views twice. createListView already
     * binds listeners and sends the first request, so it depends on backButton having been found
     * in initViews.
     */
    public void initData() {
        if (emptyView == null) {
            emptyView = createEmptyView();
            container.addView(emptyView);
        }
        if (retryView == null) {
            retryView = createRetryView();
            container.addView(retryView);
        }
        if (listContainer == null) {
            listContainer = createListView();
            container.addView(listContainer);
        }
        updateVisibility();
    }

    public View createEmptyView() {
        return ViewFactory.createView(R.layout.empty_view);
    }

    public View createRetryView() {
        View view = ViewFactory.createView(R.layout.community_load_failed);
        loadMoreButton = (TextView) view.findViewById(R.id.btn_refresh);
        loadMoreButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_refresh:
                loadFirstPage();
                break;
        }
    }

    final void updateVisibility() {
        if (emptyView != null)
            emptyView.setVisibility(state == 1 || state == 0 ? View.VISIBLE : View.GONE);
        if (retryView != null)
            retryView.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
        if (listContainer != null)
            listContainer.setVisibility(state == 4 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        DetailBean record = videos.get(i);
        Bundle bundle = new Bundle();
        // Covers repeat by row position: row 7 gets index 7 % 6 = 1, which is video_2.
        bundle.putInt("vedioPic", coverImages[i % coverImages.length]);
        bundle.putParcelable("videoRecord", record);
        startActivity(new Intent(activity, VideoPlayActivity.class).putExtras(bundle));
    }

    @Override
    public void onLoadMore() {
        loadMoreVideos();
    }

    @Override
    public void onRefresh() {
        refreshVideos();
    }

    /**
     * States 3 and 4 are reset to 0 so that a retry or reload shows the empty view again. In
     * states 1 and 2 the method returns without sending a request.
     */
    private void loadFirstPage() {
        if (state == 3 || state == 4)
            state = 0;
        if (state == 0)
            updateVisibility();
        else
            return;
        OkHttpUtils
                .post("http://203.0.113.10:8080/app/video/findByPage.do")
                .params("page", "0")
                .execute(new VideoLoadCallback(activity));
    }

    /**
     * Unlike loadFirstPage, this leaves state and visibility untouched and uses its own callback.
     */
    private void refreshVideos() {
        OkHttpUtils
                .post("http://203.0.113.10:8080/app/video/findByPage.do")
                .params("page", "0")
                .execute(new VideoRefreshCallback(activity));
    }

    private void loadMoreVideos() {
        OkHttpUtils
                .post("http://203.0.113.10:8080/app/video/findByPage.do")
                .params("page", String.valueOf(currentPage))
                .execute(new VideoLoadMoreCallback(activity));
    }

    public View createListView() {
        // The field is assigned here as well as returned, so the updateVisibility call made during
        // the first load already sees the list view.
        listContainer = ViewFactory.createView(R.layout.content_view);
        videoList = (ListView) listContainer.findViewById(R.id.lv_videos);
        swipeLayout = (SwipeLayout) listContainer.findViewById(R.id.swipe_layout);
        initSwipeLayout();
        bindListeners();
        return listContainer;
    }

    public void initSwipeLayout() {
        gson = new Gson();
        swipeLayout.setLoadMoreEnabled(true);
        swipeLayout.setRefreshEnabled(true);
        // The first page is requested here, during onCreate, while state 0 keeps the empty view
        // showing.
        loadFirstPage();//加载第一页数
    }

    public void bindListeners() {
        // backButton comes from initViews; calling this before initViews would throw.
        backButton.setOnClickListener(this);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
        videoList.setOnItemClickListener(this);
    }
}
