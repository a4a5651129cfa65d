/*
 * Shows the case records of one disease category inside CaseCategoryActivity, with a header video
 * image, pull-to-refresh and load-more paging. createContentView inflates the views, then initData
 * shows the loading state and calls loadIntroduce. Only a successful introduction reply leads to
 * loadCaseList, which adds the header, fills caseFiles and creates the adapter. Swipe gestures
 * later call refreshCaseList and loadNextPage, which reuse that adapter, so both expect a
 * completed first load. pageState is set to 1 (loading), 2 (empty), 3 (failed) or 4 (loaded)
 * before updateVisibility. Tapping a row posts a read request before opening the detail page, and
 * the like area posts a praise request.
 */
package com.qualezo.category;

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
import com.qualezo.R;
import com.qualezo.activity.CaseCategoryActivity;
import com.qualezo.activity.CaseFileInfoActivity;
import com.qualezo.activity.LoginActivity;
import com.qualezo.activity.VideoPlayActivity;
import com.qualezo.application.MyApplication;
import com.qualezo.bean.CaseFile;
import com.qualezo.bean.RecommandData;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.ContextHelper;
import com.qualezo.util.DensityUtils;
import com.qualezo.util.ImageHelper;
import com.qualezo.util.UserPreferences;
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
 * The page registers itself as the refresh, load-more and item-click listener in initListeners, so
 * those callbacks all arrive on this object.
 */
public class CategoryPersonCase extends LoadStatusPage implements AdapterView.OnItemClickListener, OnLoadMoreListener, OnRefreshListener {

    /**
     * Held per instance, so each category pages on its own. It starts at 0 and a non-empty first
     * page sets it to 1.
     */
    private int pageIndex = 0;
    /**
     * Created in initData rather than in the constructor. All response handlers here share this
     * one instance for parsing.
     */
    private Gson gson;
    /**
     * After the first successful list load, position 0 is the header view and the records start at
     * position 1.
     */
    public ListView listView;
    /**
     * The constructor casts the given context, so the context must be a CaseCategoryActivity. Its
     * titleName is sent as the disease name.
     */
    private CaseCategoryActivity activity;
    /**
     * Backing list that the adapter reads directly. The first load and a non-empty refresh replace
     * its contents, and load-more appends to it. Each change is followed by an adapter update.
     */
    private List<CaseFile.DetailBean> caseFiles = new ArrayList<>();
    /**
     * Null until loadCaseList succeeds. refreshCaseList and loadNextPage call notifyDataSetChanged
     * on it.
     */
    private PersonCaseAdapter adapter;
    SwipeLayout swipeLayout;
    private ImageView videoImage;
    /**
     * Parsed from the introduction reply. The header image is bound only when this is non-null.
     */
    private RecommandData.DetailBean.VideosBean videoBean;
    private View headerView;
    /**
     * Sent as diseaseCategoryId on every list request, for the first page, refresh and paging.
     */
    private String categoryId;
    /**
     * Supplies the token for authenticated calls, the screen width for the header image and the
     * isLogin flag that is cleared on expired logins.
     */
    private UserPreferences preferences;

    /**
     * activity and categoryId are assigned before createContentLayout and initViews run, so
     * overridden methods reached from them can already use both.
     */
    public CategoryPersonCase(Context context, String categoryId) {
        this.activity = (CaseCategoryActivity) context;
        this.categoryId = categoryId;
        rootView = createContentLayout();
        initViews();
    }

    //点击病历打开相应详情页的网络请求
    private void openCaseFile(final CaseFile.DetailBean detail) {
        // Posts the record id with the user's token. The detail activity opens only on a success
        // reply, carrying the tapped record as the parcelable "CaseFile". An illegalLogin reply
        // clears isLogin and opens the login screen. Other failure details show nothing, and
        // malformed JSON is only logged.
        OkHttpUtils.post("https://www.service.example:8443/app/record/readRecord.do")
                .headers("token", preferences.getString("token"))
                .params("recordId", detail.getId() + "")
                .execute(new StringCallback() {
                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                    }

                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        handleResponse(isFromCache, s, request, response);
                    }

                    private void handleResponse(boolean isFromCache, String s, Request request, Response response) {
                        try {
                            JSONObject obj = new JSONObject(s);
                            String result = obj.getString("result");
                            if ("success".equals(result)) {
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("CaseFile", detail);//点击item把当前病历数据详细传递给详情。
                                activity.startActivity(new Intent(activity, CaseFileInfoActivity.class).putExtras(bundle));
                            } else {
                                // This String named detail hides the record parameter only inside
                                // this branch. The success branch above still passes the record.
                                String detail = obj.getString("detail");
                                if ("illegalLogin".equals(detail)) {
                                    CaseFileUtils.showToast(activity, "账号过期，请重新登录");
                                    preferences.putBoolean("isLogin", false);
                                    activity.startActivity(new Intent(activity, LoginActivity.class));
                                } else if ("unknownError".equals(detail)) {
                                    CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void praiseRecord(String recorId) {
        // Posts a like for the given record id with the token. Every failure detail other than
        // illegalLogin shows the once-per-day message. A success shows a toast only, and the like
        // count shown in the row is not changed.
        OkHttpUtils.post("https://www.service.example:8443/app/record/praise.do")
                .headers("token",preferences.getString("token"))
                .params("recordId", recorId)
                .execute(new StringCallback() {
                    //点赞失败（网络错误）
                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        CaseFileUtils.showToast(activity, "网络错误，请检查网络连接");
                    }

                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        handleResponse(isFromCache, s, request, response);
                    }

                    private void handleResponse(boolean isFromCache, String s, Request request, Response response) {
                        try {
                            JSONObject obj = new JSONObject(s);
                            String result = obj.getString("result");

                            if ("success".equals(result)) {
                                CaseFileUtils.showToast(activity,"点赞成功");
                            }else {
                                String detail=obj.getString("detail");
                                if ("illegalLogin".equals(detail)) {
                                    CaseFileUtils.showToast(activity, "请先登录");
                                    preferences.putBoolean("isLogin", false);
                                    activity.startActivity(new Intent(activity, LoginActivity.class));
                                }else {
                                    CaseFileUtils.showToast(activity,"亲，每天只能点赞一次哦");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    //使用了动态的分类ID  同时页码是0，要设置为初始状态
    private void loadCaseList() {
        // Always requests page 0 with payable set to 0. It runs only after loadIntroduce succeeds,
        // so it also binds the header video that the introduction reply supplied.
        OkHttpUtils.post("https://www.service.example:8443/app/record/searchRecord.do")
                .params("page", "0")
                .params("diseaseCategoryId", categoryId)
                .params("payable", "0")
                .execute(new StringCallback() {
                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        pageState = 3;//加载失败
                        swipeLayout.setRefreshing(false);
                        CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                        updateVisibility();
                    }

                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        handleResponse(isFromCache, s, request, response);
                    }

                    private void handleResponse(boolean isFromCache, String s, Request request, Response response) {
                        try {
                            // The refresh indicator is stopped before parsing, so it ends even
                            // when the JSON cannot be read.
                            swipeLayout.stopRefresh();
                            JSONObject obj = new JSONObject(s);
                            String result = obj.getString("result");
                            if ("success".equals(result)) {
                                if (videoBean != null) {
                                    // The header image is scaled to the stored screen width and a
                                    // height of 180 dp, then center-cropped.
                                    Glide.with(activity.getApplicationContext())
                                            .load(videoBean.getImage())
                                            .centerCrop()
                                            .override(preferences.getInt("screenWidth"), DensityUtils.dpToPx(activity, 180))
                                            .into(videoImage);
                                    videoImage.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent intent = new Intent(activity, VideoPlayActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putParcelable("videobean", videoBean);
                                            activity.startActivity(intent.putExtras(bundle));
                                        }
                                    });
                                }
                                // The header is added only on the first success, so a retry does
                                // not stack a second header. It is added before setAdapter below,
                                // which older ListView versions require.
                                if (listView.getHeaderViewsCount() == 0) {
                                    listView.addHeaderView(headerView);
                                }
                                CaseFile caseFile = gson.fromJson(s, CaseFile.class);
                                int pageSize = caseFile.getDetail().size();
                                pageState = 4;//加载成功
                                updateVisibility();
                                // The list contents are replaced, not appended, and a new adapter
                                // is set. Any earlier rows from a previous load are therefore
                                // dropped.
                                caseFiles.clear();
                                for (CaseFile.DetailBean detailBean : caseFile.getDetail()) {
                                    caseFiles.add(detailBean);
                                }
                                adapter = new PersonCaseAdapter();
                                listView.setAdapter(adapter);
                                // Example: a first page of 10 records sets pageIndex to 1, so the
                                // next load-more asks for page 1. An empty first page leaves
                                // pageIndex at 0.
                                if (pageSize != 0) {
                                    pageIndex=1;
                                }
                            } else {
                                String detail = obj.getString("detail");
                                if ("unknownError".equals(detail)) {
                                    CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void loadNextPage() {
        // Requests the page numbered pageIndex. Example: with pageIndex 1 and 10 records returned,
        // the records are appended and pageIndex becomes 2. An empty page marks the list as having
        // no more items and leaves pageIndex unchanged.
        OkHttpUtils.post("https://www.service.example:8443/app/record/searchRecord.do")
                .params("page", String.valueOf(pageIndex))
                .params("diseaseCategoryId", categoryId)
                .params("payable","0")
                .execute(new StringCallback() {
                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        // The load-more indicator is stopped on every path, including network
                        // failure and non-success replies. A JSON error is only logged.
                        swipeLayout.setLoadingMore(false);
                        CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                        pageState = 3;//加载失败
                        updateVisibility();
                    }
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        handleResponse(isFromCache, s, request, response);
                    }

                    private void handleResponse(boolean isFromCache, String s, Request request, Response response) {
                        try {
                            JSONObject obj = new JSONObject(s);
                            String result = obj.getString("result");
                            if ("success".equals(result)) {
                                CaseFile caseFile = gson.fromJson(s, CaseFile.class);
                                int pageSize = caseFile.getDetail().size();
                                if (pageSize != 0) {
                                    for (CaseFile.DetailBean detailBean : caseFile.getDetail()) {
                                        caseFiles.add(detailBean);
                                    }
                                    adapter.notifyDataSetChanged();
                                    pageIndex++;
                                } else {
                                    // This branch runs only when pageSize is 0, so true is passed.
                                    swipeLayout.setHasNoMore(pageSize == 0);
                                }
                                swipeLayout.setLoadingMore(false);
                            } else {
                                swipeLayout.setLoadingMore(false);
                                String detail = obj.getString("detail");
                                if ("unknownError".equals(detail)) {
                                    CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void refreshCaseList() {
        // Reloads page 0. An empty reply switches to the empty state (2) and leaves caseFiles as
        // they were. A non-empty reply replaces caseFiles, keeps the existing adapter and resets
        // pageIndex to 1, so paging restarts after the first page.
        OkHttpUtils.post("https://www.service.example:8443/app/record/searchRecord.do")
                .params("diseaseCategoryId", categoryId)
                .params("page", "0")
                .params("payable", "0")
                .execute(new StringCallback() {
                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        swipeLayout.setRefreshing(false);
                        pageState = 3;//加载失败
                        CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                        updateVisibility();
                    }

                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        handleResponse(isFromCache, s, request, response);
                    }

                    private void handleResponse(boolean isFromCache, String s, Request request, Response response) {
                        try {
                            // Stops the refresh indicator before parsing. The branches below also
                            // call setRefreshing(false).
                            swipeLayout.stopRefresh();
                            JSONObject obj = new JSONObject(s);
                            String result = obj.getString("result");
                            if ("success".equals(result)) {
                                CaseFile caseFile = gson.fromJson(s, CaseFile.class);
                                if (caseFile.getDetail().size() == 0) {
                                    pageState = 2;//数据为空
                                    updateVisibility();
                                    swipeLayout.setRefreshing(false);
                                } else {
                                    pageState = 4;//加载成功
                                    updateVisibility();
                                    caseFiles.clear();
                                    for (CaseFile.DetailBean bean : caseFile.getDetail()) {
                                        caseFiles.add(bean);
                                    }
                                    adapter.notifyDataSetChanged();
                                    swipeLayout.setRefreshing(false);
                                    pageIndex = 1;
                                }
                            } else {
                                swipeLayout.setRefreshing(false);
                                String detail = obj.getString("detail");
                                if ("unknownError".equals(detail)) {
                                    CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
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
        loadIntroduce();
    }

    @Override
    public View createContentView() {
        View view = inflateView();
        initData();//请求网络取数据
        initListeners();
        return view;
    }

    public View inflateView() {
        // The header view is inflated on its own without a parent. It is attached to the list only
        // after the first list load succeeds.
        View view = ContextHelper.inflateView(R.layout.casefile_success);
        headerView = View.inflate(activity, R.layout.header_video, null);
        videoImage = (ImageView) headerView.findViewById(R.id.video_bg);
        listView = (ListView) view.findViewById(R.id.swipe_target);
        swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe_layout);
        return view;
    }

    public void initData() {
        // The loading state is shown before gson and preferences are created. Both must exist
        // before loadIntroduce, whose handlers use them.
        pageState = 1;//加载中
        updateVisibility();
        gson = new Gson();
        preferences = UserPreferences.getInstance();
        loadIntroduce();
    }

    public void initListeners() {
        // Refresh and load-more stay enabled from the start, so a gesture can fire before the
        // first list load has created the adapter.
        swipeLayout.setLoadMoreEnabled(true);//初始化状态上拉加载更多可用
        swipeLayout.setRefreshEnabled(true);//初始化刷新状态可用
        swipeLayout.setOnRefreshListener(this);//刷新控件下啦刷新需要监听
        swipeLayout.setOnLoadMoreListener(this);//同上
        listView.setOnItemClickListener(this);
    }

    public void loadIntroduce() {
        pageState = 1;//加载中
        updateVisibility();
        // Sends activity.titleName as the disease name. Only a success reply parses detail into
        // videoBean and starts loadCaseList. Other replies show the failed state.
        OkHttpUtils.post("https://www.service.example:8443/app/common/diseaseIntroduce.do")
                .params("diseaseName", activity.titleName)
                .execute(new StringCallback() {
                    //进入页面时先去下载相应疾病的资料。如果接口返回成功，调用查询病历列表。
                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        pageState = 3;//加载失败
                        swipeLayout.setRefreshing(false);
                        CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                        updateVisibility();
                    }

                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        handleResponse(isFromCache, s, request, response);
                    }

                    private void handleResponse(boolean isFromCache, String s, Request request, Response response) {
                        try {
                            JSONObject obj = new JSONObject(s);
                            String result = obj.getString("result");
                            if ("success".equals(result)) {
                                // The detail field holds the disease's video record as a JSON
                                // string, which is parsed into the header bean.
                                videoBean = gson.fromJson(obj.getString("detail"), RecommandData.DetailBean.VideosBean.class);
                                loadCaseList();
                            } else {
                                // A non-success reply shows the failed state. A retry then runs
                                // loadIntroduce again through onRetry.
                                pageState = 3;//加载失败
                                updateVisibility();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Position 0 is the header view, so position maps to caseFiles index position - 1.
        if (position == 0) {
            return;
        }
        openCaseFile(caseFiles.get(position - 1));
    }

    /**
     * Row thumbnails are sized once per adapter instance at 114 by 74 dp, converted to pixels for
     * the activity's density.
     */
    class PersonCaseAdapter extends BaseAdapter {
        private int thumbWidth = DensityUtils.dpToPx(activity, 114);
        private int thumbHeight = DensityUtils.dpToPx(activity, 74);

        @Override
        public int getCount() {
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
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Each call inflates a new row and binds a new ViewHolder, and the passed view is not
            // reused. Visibility changes made for one record therefore never carry over to another
            // row.
            View inflateView = View.inflate(activity, R.layout.casefile_item, null);
            ViewHolder holder = new ViewHolder(inflateView);
            final CaseFile.DetailBean detail = caseFiles.get(position);
            // Concatenating with an empty string turns non-string values into text. A null value
            // becomes the text null.
            holder.casefileName.setText(detail.getName() + "");

            holder.casefileStatus.setText(detail.getFinalCureStatus() + "");
            // The thumbnail is taken from the record's description list through ImageHelper. When
            // it yields no URL, null is loaded and the default case picture is shown instead.
            ArrayList<String> filterHttpUrls = ImageHelper.filterHttpUrls(detail.getRecordDescp_list());
            Glide.with(activity).load(filterHttpUrls.isEmpty() ? null : filterHttpUrls.get(0)).override(thumbWidth, thumbHeight).centerCrop()
                    .placeholder(R.drawable.default_picutre_casefile)
                    .error(R.drawable.default_picutre_casefile)
                    .into(holder.caseFileImageOne);
            // The description text comes from the treatment-process list through ImageHelper, not
            // from the description list used for the image.
            String caseDesc = ImageHelper.joinNonHttpStrings(detail.getTreatmentProcess_list());
            holder.casefileDesc.setText(caseDesc);//详情内容
            Glide.with(MyApplication.getAppContext()).load(detail.getUserImage()).into(holder.casefileAvator);
            holder.casefileUser.setText(detail.getUserName() + "");
            holder.casefileDoctor.setText(detail.getDoctor() + "");
            holder.casefileHospital.setText(detail.getHospital() + "");
            // Paid records show the pay icon and the price followed by the currency suffix. Free
            // records hide both the icon and the price text.
            if (detail.isPayable()) {
                holder.imagePayIcon.setVisibility(View.VISIBLE);
                holder.coinNumNeedPay.setText(detail.getPay() + "医票");
            } else {//如果是不需要付费，隐藏LOGO和文字
                holder.imagePayIcon.setVisibility(View.INVISIBLE);
                holder.coinNumNeedPay.setVisibility(View.INVISIBLE);
            }
            holder.caseLook.setText(detail.getReadAmount() + "");
            holder.caseTalk.setText(detail.getAppraiseAmount() + "");
            holder.caseLike.setText(detail.getLikeAmount() + "");
            // The captured record's id is sent as a string to praiseRecord when the like area is
            // tapped.
            holder.caseCollect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    praiseRecord(detail.getId()+"");
                }
            });
            return inflateView;
        }

        /**
         * The fields are filled by the generated binding class from the inflated row. They are
         * used only within the getView call that created the holder.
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

            /**
             * Binding runs in the constructor, so every field is set before getView uses it. A
             * missing id fails here.
             */
            ViewHolder(View itemView) {
                ButterKnife.bind(this, itemView);
            }

        }
    }

    @Override
    public void onLoadMore() {
        loadNextPage();
    }

    @Override
    public void onRefresh() {
        refreshCaseList();
    }
}
