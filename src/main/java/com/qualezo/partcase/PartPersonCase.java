/*
 * Shows the pull-to-refresh list of case files for one name inside a BodyPartCaseActivity, with
 * the loading, empty, failed and success states driven through the inherited pageState and
 * updateVisibility. Loading runs as a chain: createContentView builds the views, and initData
 * calls loadDiseaseIntroduce. When that succeeds, it parses the header video and only then calls
 * loadCaseFiles, which adds the header, fills caseFiles and installs a new PersonCaseAdapter. A
 * pull-down calls refreshCaseFiles and a pull-up calls loadMoreCaseFiles, and both rewrite the
 * shared caseFiles list and page counter that the adapter and onItemClick read. Tapping a row
 * first posts a read record through openCaseFile, and the detail screen opens only after that.
 */
package com.qualezo.partcase;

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
import com.lzy.okhttputils.request.PostRequest;
import com.qualezo.R;
import com.qualezo.activity.BodyPartCaseActivity;
import com.qualezo.activity.CaseFileInfoActivity;
import com.qualezo.activity.LoginActivity;
import com.qualezo.activity.VideoPlayActivity;
import com.qualezo.application.MyApplication;
import com.qualezo.bean.CaseFile;
import com.qualezo.bean.RecommandData;
import com.qualezo.util.DensityUtils;
import com.qualezo.util.ImageHelper;
import com.qualezo.util.UserPreferences;
import com.qualezo.util.ContextHelper;
import com.qualezo.util.CaseFileUtils;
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
 * Registered in initListeners as the list's item-click listener and as the swipe layout's refresh
 * and load-more listener.
 */
public class PartPersonCase extends LoadStatusPage implements AdapterView.OnItemClickListener, OnLoadMoreListener, OnRefreshListener {
    SwipeLayout swipeLayout;
    public ListView listView;
    private View headerView;
    private ImageView bgImage;
    private UserPreferences userPreferences;
    private Gson gson;
    /**
     * The hosting screen. It serves as the Context for inflation, toasts and Glide, and it starts
     * the other activities.
     */
    private BodyPartCaseActivity activity;
    private String partName;
    private PersonCaseAdapter adapter;
    /**
     * Holds the video shown in the list header. It stays null until loadDiseaseIntroduce succeeds,
     * and the header image is wired up only when it is set.
     */
    private RecommandData.DetailBean.VideosBean videoBean;
    /**
     * Each PartPersonCase instance keeps its own counter. It is the next page number that
     * loadMoreCaseFiles sends.
     */
    private int page = 0;
    /**
     * Backs PersonCaseAdapter. loadCaseFiles and refreshCaseFiles replace its contents and
     * loadMoreCaseFiles appends to it. Entry n sits at list position n + 1 because of the header.
     */
    private List<CaseFile.DetailBean> caseFiles = new ArrayList<>();

    public PartPersonCase(Context context, String partName) {
        // The cast throws ClassCastException unless the context is a BodyPartCaseActivity.
        activity = (BodyPartCaseActivity) context;
        this.partName = partName;
        rootView = createContentLayout();
        initViews();
    }

    /**
     * 设置病例文件的阅读情况
     *
     * @param bean 表示要阅读的病例文件的实例化对象
     */
    private void openCaseFile(final CaseFile.DetailBean bean) {
        PostRequest request = OkHttpUtils.post("https://api.example:8443/app/record/readRecord.do");
        // The token comes from stored preferences, and the server reports a rejected token through
        // the detail value illegalLogin handled below.
        request.headers("token", userPreferences.getString("token"));
        request.params("recordId", bean.getId() + "");
        request.execute(new StringCallback() {
            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                CaseFileUtils.showToast(activity, "\u7f51\u7edc\u8fde\u63a5\u9519\u8bef\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8bbe\u7f6e");
            }

            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String result = jsonObject.getString("result");
                    // The detail screen opens only after the server accepts the read. A network
                    // error shows a toast and opens nothing.
                    if ("success".equals(result)) {
                        Bundle bundle = new Bundle();
                        // putParcelable needs DetailBean to implement Parcelable. The tapped row's
                        // data is handed over under the key CaseFile.
                        bundle.putParcelable("CaseFile", bean);
                        activity.startActivity(new Intent(activity, CaseFileInfoActivity.class).putExtras(bundle));
                    } else {
                        String detail = jsonObject.getString("detail");
                        // An expired session clears the stored isLogin flag before LoginActivity
                        // opens. Any other detail except unknownError is ignored with no message.
                        if ("illegalLogin".equals(detail)) {
                            CaseFileUtils.showToast(activity, "\u8d26\u53f7\u8fc7\u671f\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55");
                            userPreferences.putBoolean("isLogin", false);
                            activity.startActivity(new Intent(activity, LoginActivity.class));
                        } else if ("unknownError".equals(detail)) {
                            CaseFileUtils.showToast(activity, "\u670d\u52a1\u5668\u5f00\u5c0f\u5dee\u53bb\u4e86\uff0c\u9a6c\u4e0a\u56de\u6765\uff01");
                        }
                    }
                } catch (JSONException e) {
                    // A body that is not JSON, or that lacks result or detail, is only logged, so
                    // the tap has no visible effect.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 加载病例文件列表
     */
    private void loadCaseFiles() {
        PostRequest request = OkHttpUtils.post("https://api.example:8443/app/record/findByName.do");
        // Always asks for page 0 with payable 0, the same query refreshCaseFiles sends. Later
        // pages come from loadMoreCaseFiles.
        request.params("page", "0");
        request.params("name", partName);
        request.params("payable", "0");
        request.execute(new StringCallback() {
            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                pageState = 3; // load failed
                swipeLayout.setRefreshing(false);
                CaseFileUtils.showToast(activity, "\u7f51\u7edc\u8fde\u63a5\u9519\u8bef\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8bbe\u7f6e");
                updateVisibility();
            }

            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                try {
                    // The refresh indicator stops before parsing, so it still ends when the body
                    // is malformed and the catch below runs.
                    swipeLayout.stopRefresh();
                    JSONObject jsonObject = new JSONObject(s);
                    if ("success".equals(jsonObject.getString("result"))) {
                        // The header image is sized to the stored screen width by 180 dp, for
                        // example 1080 by 540 pixels on a density-3 screen. Tapping it plays the
                        // video in VideoPlayActivity.
                        if (videoBean != null) {
                            Glide.with(activity.getApplicationContext())
                                    .load(videoBean.getImage()).centerCrop()
                                    .override(userPreferences.getInt("screenWidth"), DensityUtils.dp2px(activity, 180))
                                    .into(bgImage);
                            bgImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(activity, VideoPlayActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable("videobean", videoBean);
                                    activity.startActivity(intent.putExtras(bundle));
                                }
                            });
                        }
                        // onRetry runs this whole chain again, and the count check keeps the
                        // header from being added twice. Adding the header before the setAdapter
                        // call below also suits ListView versions that reject headers added after
                        // an adapter.
                        if (listView.getHeaderViewsCount() == 0) {
                            listView.addHeaderView(headerView);
                        }
                        // The same body is parsed twice: JSONObject reads the result flag and Gson
                        // builds the typed list.
                        CaseFile caseFile = gson.fromJson(s, CaseFile.class);
                        int dataSize = caseFile.getDetail().size();   //获取服务器返回的数据的长度
                        pageState = 4; // success
                        updateVisibility();
                        // The list is cleared and refilled, and a new adapter is set, even when
                        // the server returns no rows. A retry therefore shows the fresh result and
                        // no earlier rows.
                        caseFiles.clear();
                        for (CaseFile.DetailBean detailBean : caseFile.getDetail()) {
                            caseFiles.add(detailBean);
                        }
                        adapter = new PersonCaseAdapter();
                        listView.setAdapter(adapter);
                        // page stays 0 after an empty first result, so the next load-more asks for
                        // page 0 again. Otherwise it becomes 1: for example, 10 rows arrive, page
                        // becomes 1, and the first pull-up requests page 1.
                        if (dataSize != 0) {
                            page = 1;
                        }
                    } else {
                        pageState = 3; // load failed
                        updateVisibility();
                        // Only unknownError gets a message. Any other failure detail just leaves
                        // the failed state showing.
                        if ("unknownError".equals(jsonObject.getString("detail"))) {
                            CaseFileUtils.showToast(activity, "\u670d\u52a1\u5668\u5f00\u5c0f\u5dee\u53bb\u4e86\uff0c\u9a6c\u4e0a\u56de\u6765\uff01");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 下拉刷新重新加载病例文件列表
     */
    private void refreshCaseFiles() {
        // Sends the same query as loadCaseFiles but reuses the existing adapter instead of
        // building a new one. It therefore needs loadCaseFiles to have succeeded at least once.
        PostRequest request = OkHttpUtils.post("https://api.example:8443/app/record/findByName.do");
        request.params("name", partName);
        request.params("page", "0");
        request.params("payable", "0");
        request.execute(new StringCallback() {
            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                swipeLayout.setRefreshing(false);
                pageState = 3; // load failed
                CaseFileUtils.showToast(activity, "\u7f51\u7edc\u8fde\u63a5\u9519\u8bef\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8bbe\u7f6e");
                updateVisibility();
            }

            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                try {
                    swipeLayout.stopRefresh();
                    JSONObject jsonObject = new JSONObject(s);
                    if ("success".equals(jsonObject.getString("result"))) {
                        CaseFile caseFile = gson.fromJson(s, CaseFile.class);
                        int dataSize = caseFile.getDetail().size();
                        // An empty refresh switches to the empty state but keeps the old rows in
                        // caseFiles and leaves page unchanged.
                        if (dataSize == 0) {
                            pageState = 2; // empty
                            updateVisibility();
                            swipeLayout.setRefreshing(false);
                        } else {
                            pageState = 4; // success
                            updateVisibility();
                            caseFiles.clear();
                            for (CaseFile.DetailBean detailBean : caseFile.getDetail()) {
                                caseFiles.add(detailBean);
                            }
                            adapter.notifyDataSetChanged();
                            swipeLayout.setRefreshing(false);
                            // Resets paging so that the next pull-up asks for page 1, the page
                            // after this fresh first page.
                            page = 1;
                        }
                    } else {
                        // A failed result only stops the spinner, and pageState and the list stay
                        // as they were.
                        swipeLayout.setRefreshing(false);
                        if ("unknownError".equals(jsonObject.getString("detail"))) {
                            CaseFileUtils.showToast(activity, "\u670d\u52a1\u5668\u5f00\u5c0f\u5dee\u53bb\u4e86\uff0c\u9a6c\u4e0a\u56de\u6765\uff01");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 加载更多病例文件
     */
    private void loadMoreCaseFiles() {
        PostRequest request = OkHttpUtils.post("https://api.example:8443/app/record/findByName.do");
        // Sends the counter as it stands. The counter advances only after a reply that contains
        // rows.
        request.params("page", String.valueOf(page));
        request.params("name", partName);
        request.params("payable", "0");
        request.execute(new StringCallback() {
            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                // A network error during load-more switches the whole page to the failed state,
                // not just the footer.
                swipeLayout.setLoadingMore(false);
                CaseFileUtils.showToast(activity, "\u7f51\u7edc\u8fde\u63a5\u9519\u8bef\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8bbe\u7f6e");
                pageState = 3; // load failed
                updateVisibility();
            }

            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String result = jsonObject.getString("result");
                    if ("success".equals(result)) {
                        CaseFile caseFile = gson.fromJson(s, CaseFile.class);
                        int dataSize = caseFile.getDetail().size();
                        // For example, page is 1 and 10 rows arrive: they are appended after the
                        // first page, the adapter is notified and page becomes 2. An empty reply
                        // instead marks the layout as having no more data and leaves page as it
                        // is.
                        if (dataSize != 0) {
                            for (CaseFile.DetailBean detailBean : caseFile.getDetail()) {
                                caseFiles.add(detailBean);
                            }
                            adapter.notifyDataSetChanged();
                            page++;
                        } else {
                            swipeLayout.setHasNoMore(dataSize == 0);
                        }
                        swipeLayout.setLoadingMore(false);
                    } else {
                        swipeLayout.setLoadingMore(false);
                        String detail = jsonObject.getString("detail");
                        if ("unknownError".equals(detail)) {
                            CaseFileUtils.showToast(activity, "\u670d\u52a1\u5668\u5f00\u5c0f\u5dee\u53bb\u4e86\uff0c\u9a6c\u4e0a\u56de\u6765\uff01");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onRetry() {
        // A retry restarts at the disease introduction, so the header video and the first page are
        // both fetched again.
        loadDiseaseIntroduce();
    }

    @Override
    public View createContentView() {
        // The views are looked up before initData runs, because initData starts the first request
        // and its callbacks use listView, swipeLayout and bgImage.
        View view = createView();
        initData();
        initListeners();
        return view;
    }

    public View createView() {
        View view = ContextHelper.inflateView(R.layout.casefile_success);
        // The header is inflated without a parent. It is attached to the list only once the first
        // page loads.
        headerView = View.inflate(activity, R.layout.header_video, null);
        bgImage = (ImageView) headerView.findViewById(R.id.video_bg);
        listView = (ListView) view.findViewById(R.id.swipe_target);
        swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe_layout);
        return view;
    }

    public void initData() {
        gson = new Gson();
        userPreferences = UserPreferences.getInstance();
        loadDiseaseIntroduce();
    }

    public void initListeners() {
        swipeLayout.setLoadMoreEnabled(true);
        swipeLayout.setRefreshEnabled(true);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
        listView.setOnItemClickListener(this);
    }

    /**
     * 获取病情介绍
     */
    public void loadDiseaseIntroduce() {
        // Shows the loading state before the request. When result is not success nothing further
        // happens, so case files are requested only after a successful introduction.
        pageState = 1; // loading
        updateVisibility();
        PostRequest request = OkHttpUtils.post("https://api.example:8443/app/common/diseaseIntroduce.do");
        request.params("diseaseName", partName);
        request.execute(new StringCallback() {
            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                pageState = 3; // load failed
                swipeLayout.setRefreshing(false);
                CaseFileUtils.showToast(activity, "\u7f51\u7edc\u8fde\u63a5\u9519\u8bef\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8bbe\u7f6e");
                updateVisibility();
            }

            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String result = jsonObject.getString("result");
                    if ("success".equals(result)) {
                        // detail is read as text and then mapped by Gson into the video used for
                        // the header.
                        videoBean = gson.fromJson(jsonObject.getString("detail"),
                                RecommandData.DetailBean.VideosBean.class);
                        loadCaseFiles();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    class PersonCaseAdapter extends BaseAdapter {
        /**
         * Thumbnail size in pixels, fixed when the adapter is built. 107 by 80 dp becomes, for
         * example, 214 by 160 pixels on a density-2 screen.
         */
        private int imageWidth = DensityUtils.dp2px(activity, 107);
        private int imageHeight = DensityUtils.dp2px(activity, 80);

        @Override
        public int getCount() {
            // Counts only the data rows. ListView places the header above them, which is why
            // onItemClick shifts positions by one.
            return caseFiles.size();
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
            // Each call inflates a fresh row and binds a new holder, so convertView is not reused.
            // Visibility changes made for one row therefore never carry over to another.
            convertView = View.inflate(activity, R.layout.casefile_item, null);
            ViewHolder viewHolder = new ViewHolder(convertView);
            CaseFile.DetailBean detailBean = caseFiles.get(position);
            // Prefixing with an empty string makes each value a String. A numeric getter then
            // shows as digits instead of being taken as a resource id by setText(int), and a null
            // appears as the text null.
            viewHolder.casefileName.setText("" + detailBean.getName());
            viewHolder.casefileStatus.setText("" + detailBean.getFinalCureStatus());
            ArrayList<String> imagesUrls = ImageHelper.filterHttpUrls(detailBean.getRecordDescp_list());
            // Uses the first http URL in the record description, or the default picture when
            // there is none.
            Glide.with(activity.getApplicationContext()).load(imagesUrls.isEmpty() ? null : imagesUrls.get(0)).override(imageWidth, imageHeight).centerCrop().placeholder(R.drawable.default_picutre_casefile).error(R.drawable.default_picutre_casefile).into(viewHolder.caseFileImageOne);
            String showedTravmentProcess = ImageHelper.joinNonHttpStrings(detailBean.getTreatmentProcess_list());
            viewHolder.casefileDesc.setText(showedTravmentProcess);
            // The avatar loads through the application context, so Glide does not tie this request
            // to the activity's lifecycle.
            Glide.with(MyApplication.getAppContext()).load(detailBean.getUserImage()).into(viewHolder.casefileAvator);
            viewHolder.casefileUser.setText("" + detailBean.getUserName());
            viewHolder.casefileDoctor.setText("" + detailBean.getDoctor());
            viewHolder.casefileHospital.setText("" + detailBean.getHospital());
            // A paid case shows the icon and the pay amount followed by a fixed suffix. A free
            // case hides both, but because INVISIBLE keeps layout space, the row does not shift.
            if (detailBean.isPayable()) {
                viewHolder.imagePayIcon.setVisibility(View.VISIBLE);
                viewHolder.coinNumNeedPay.setText((detailBean.getPay()) + "医票");
            } else {
                viewHolder.imagePayIcon.setVisibility(View.INVISIBLE);
                viewHolder.coinNumNeedPay.setVisibility(View.INVISIBLE);
            }
            viewHolder.caseLook.setText("" + detailBean.getReadAmount());
            viewHolder.caseTalk.setText("" + detailBean.getAppraiseAmount());
            viewHolder.caseLike.setText("" + detailBean.getLikeAmount());
            return convertView;
        }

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
                // Fills the annotated fields through the binding class named after this holder.
                // The returned Unbinder is not kept here.
                ButterKnife.bind(this, view);
            }

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position 0 is the video header
        if (position < 1) {
            return;
        }
        // For example, a tap on list position 3 opens caseFiles index 2.
        openCaseFile(caseFiles.get(position - 1));
    }

    @Override
    public void onLoadMore() {
        loadMoreCaseFiles();
    }

    @Override
    public void onRefresh() {
        refreshCaseFiles();
    }
}
