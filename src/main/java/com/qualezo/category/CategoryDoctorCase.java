/*
 * Shows a pull-to-refresh list of case records for one disease category inside a
 * CaseCategoryActivity, with an optional header video image above the rows. Loading runs as a
 * chain: initData requests the disease introduction, and that callback always moves on to
 * loadFirstPage unless the network call itself fails. loadFirstPage then adds the header, fills
 * details and installs a new adapter. Refresh reloads page 0, and load-more appends the page named
 * by pageNumber. A row click checks the login flag and asks the server about the user's gold. The
 * record is then opened, offered for purchase, or sent to recharge. The shared state is the
 * details list behind the adapter, selectedDetail (written on click and read when readRecord
 * succeeds) and the inherited pageState that updateVisibility reads.
 */
package com.qualezo.category;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.qualezo.activity.CaseCategoryActivity;
import com.qualezo.activity.CaseFileInfoActivity;
import com.qualezo.activity.LoginActivity;
import com.qualezo.activity.VideoPlayActivity;
import com.qualezo.application.MyApplication;
import com.qualezo.bean.CaseFile;
import com.qualezo.bean.RecommandData;
import com.qualezo.readpage.LoadStatusPage;
import com.qualezo.refresh.SwipeLayout;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.ContextHelper;
import com.qualezo.util.DensityUtils;
import com.qualezo.util.DialogUtil;
import com.qualezo.util.ImageHelper;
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

public class CategoryDoctorCase extends LoadStatusPage implements AdapterView.OnItemClickListener, OnLoadMoreListener, OnRefreshListener {

    /**
     * Its header view occupies list position 0 once loadFirstPage has succeeded, so row positions
     * are one higher than indexes into details.
     */
    public ListView listView;

    SwipeLayout swipeLayout;
    private ImageView headerImage;
    private UserPreferences prefs;
    private Gson gson;
    /**
     * The list the adapter reads directly. It is replaced on a successful first page and on a
     * non-empty refresh, and appended to by load-more.
     */
    private List<CaseFile.DetailBean> details = new ArrayList<>();
    /**
     * Set by onItemClick and used by readRecord's success path and openSelectedCase. The opened
     * record is therefore whichever one was clicked last, not necessarily the id passed to
     * readRecord.
     */
    private CaseFile.DetailBean selectedDetail;
    /**
     * Each instance keeps its own page counter. It holds the next page
     * loadMoreRecords asks for: 1 after a non-empty first page or refresh, then one more for each
     * non-empty extra page.
     */
    private int pageNumber = 0;
    /**
     * The constructor casts the context, so building this page from any other kind of Context
     * throws ClassCastException.
     */
    private CaseCategoryActivity activity;
    private DoctorCaseAdapter adapter;
    private View headerView;
    /**
     * Filled from the disease introduction response. It stays null when that request does not
     * succeed, and then the header image is left without a picture or click handler.
     */
    private RecommandData.DetailBean.VideosBean videoBean;
    /**
     * Sent as diseaseCategoryId on every list request, so one instance only ever shows one
     * category.
     */
    private String categoryId;

    public CategoryDoctorCase(Context context, String categoryId) {
        this.activity = (CaseCategoryActivity) context;
        this.categoryId = categoryId;
        rootView = createContentLayout();
        initViews();
    }

    /**
     * Marks the record as read with the user's token. On success it opens CaseFileInfoActivity
     * with selectedDetail parcelled under "CaseFile". An "illegalLogin" failure clears the isLogin
     * flag and opens the login screen, "unknownError" shows a toast, and any other failure detail
     * does nothing.
     */
    private void readRecord(long recordId) {
        String url = "https://api.example:8443/app/record/readRecord.do";

        OkHttpUtils.post(url).headers("token", prefs.getString("token"))
                .params("recordId", recordId + "").execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String result = jsonObject.getString("result");
                    if ("success".equals(result)) {


                        Bundle bundle = new Bundle();
                        bundle.putParcelable("CaseFile", selectedDetail);
                        activity.startActivity(new Intent(activity, CaseFileInfoActivity.class).putExtras(bundle));

                    } else {
                        String detail = jsonObject.getString("detail");
                        if ("illegalLogin".equals(detail)) {
                            CaseFileUtils.showToast(activity, "账号过期，请重新登录");
                            prefs.putBoolean("isLogin", false);
                            activity.startActivity(new Intent(activity, LoginActivity.class));
                        } else if ("unknownError".equals(detail)) {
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

    /**
     * Asks the server whether the user may open this record. When status is true it goes straight
     * to readRecord. Otherwise it fills a dialog with the record price and the user's balance and
     * picks the button action by comparing them.
     */
    private void checkGoldAndOpen(final CaseFile.DetailBean detail) {
        String url = "https://api.example:8443/app/record/getGoldNum.do";

        OkHttpUtils.post(url).headers("token", prefs.getString("token"))
                .params("recordId", detail.getId() + "").execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String result = jsonObject.getString("result");
                    if ("success".equals(result)) {
                        // In the failure branch the local String named detail shadows this
                        // method's parameter. The click listeners above it use the parameter,
                        // which is why the parameter is final.
                        final JSONObject jsonDetail = jsonObject.getJSONObject("detail");
                        final boolean status = jsonDetail.getBoolean("status");
                        //判断用户金币等是否满足要求
                        if (status) {  //可直接查看
                            readRecord(detail.getId());
                        } else {  //需要付费，弹出购买对话框
                            final Dialog dialog = DialogUtil.createLookCaseFileDialog(activity);
                            TextView casefilePrice = (TextView) dialog.findViewById(R.id.casefile_price);
                            TextView currentGold = (TextView) dialog.findViewById(R.id.current_gold);
                            Button btnLookcase = (Button) dialog.findViewById(R.id.btn_lookcase);
                            int recordGold = jsonDetail.getInt("recordGold");
                            int userGold = jsonDetail.getInt("userGold");
                            casefilePrice.setText(recordGold + "");
                            currentGold.setText(userGold + "");

                            // Equal amounts count as enough. For example, recordGold 5 with
                            // userGold 5 gives the purchase button, while userGold 3 gives the
                            // recharge button. The purchase path only calls readRecord, and the
                            // client does not subtract any gold.
                            if (userGold >= recordGold) {  //直接点击购买按钮，执行购买操作
                                btnLookcase.setText("确认购买");
                                btnLookcase.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        readRecord(detail.getId());
                                        dialog.dismiss();
                                    }
                                });
                            } else {  //去充值
                                btnLookcase.setText("医票不足，请充值");
                                btnLookcase.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent rechargeIntent = new Intent(activity, WXPayEntryActivity.class);
                                        // Started for a result with request code 8888, so the
                                        // result is delivered to the activity, not to this page.
                                        activity.startActivityForResult(rechargeIntent, 8888);
                                        dialog.dismiss();
                                    }
                                });
                            }

                        }

                    } else {
                        String detail = jsonObject.getString("detail");
                        if ("illegalLogin".equals(detail)) {
                            CaseFileUtils.showToast(activity, "账号过期，请重新登录");
                            prefs.putBoolean("isLogin", false);
                            activity.startActivity(new Intent(activity, LoginActivity.class));
                        } else if ("unknownError".equals(detail)) {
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

    /**
     * Fetches page 0 of payable records for the category and builds the list from scratch. It is
     * the only method that creates the adapter, so refreshRecords and loadMoreRecords, which only
     * call notifyDataSetChanged, depend on it having succeeded first.
     */
    private void loadFirstPage() {
        String url = "https://api.example:8443/app/record/searchRecord.do";
        PostRequest postRequest = OkHttpUtils.post(url).headers("token", prefs.getString("token"))
                .headers("token", prefs.getString("token"))
                .params("page", "0")
                .params("diseaseCategoryId", categoryId)
                .params("payable", "1");
        postRequest.execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String string, Request request, Response response) {
                try {
                    // Stops the refresh indicator before parsing, so the indicator also stops when
                    // the body turns out not to be valid JSON.
                    swipeLayout.stopRefresh();
                    JSONObject jsonObject = new JSONObject(string);
                    String result = jsonObject.getString("result");
                    if ("success".equals(result)) {
                        if (videoBean != null) {
                            Glide.with(activity.getApplicationContext())
                                    .load(videoBean.getImage())
                                    .centerCrop()
                                    .override(prefs.getInt("screenWidth"), DensityUtils.dpToPx(activity, 180))
                                    .into(headerImage);
                            headerImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(activity, VideoPlayActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable("videobean", videoBean);
                                    activity.startActivity(intent.putExtras(bundle));
                                }
                            });
                        }
                        // Adds the header only once, because onRetry can run this callback again
                        // and a second call would stack another header. It is also added before
                        // setAdapter, the order older ListView versions require.
                        if (listView.getHeaderViewsCount() == 0) {
                            listView.addHeaderView(headerView);
                        }
                        CaseFile caseFile = gson.fromJson(string, CaseFile.class);
                        int size = caseFile.getDetail().size();
                        // Sets the same state value that a non-empty refresh uses, and sets it
                        // even when the page has no rows.
                        pageState = 4;
                        updateVisibility();
                        details.clear();
                        for (CaseFile.DetailBean detail : caseFile.getDetail()) {
                            details.add(detail);
                        }
                        // An empty first page leaves pageNumber where it was. Otherwise the next
                        // load-more asks for page 1.
                        if (size != 0) {
                            pageNumber = 1;
                        }
                        // A new adapter replaces any earlier one each time this succeeds. The
                        // adapter reads details, so it sees the rows just copied in.
                        adapter = new DoctorCaseAdapter();
                        listView.setAdapter(adapter);

                    } else {
                        String detail = jsonObject.getString("detail");
                        if ("unknownError".equals(detail)) {
                            CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                // A network failure here sets state 3 for updateVisibility. A non-success result
                // keeps the current state and only shows a toast for "unknownError".
                pageState = 3;
                swipeLayout.setRefreshing(false);
                CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                updateVisibility();

            }
        });
    }

    /**
     * Re-requests page 0 for pull-to-refresh. An empty result sets state 2 and keeps the old rows
     * and pageNumber. A non-empty result replaces the rows and resets pageNumber to 1, so
     * load-more continues from the page after the one just shown.
     */
    private void refreshRecords() {
        String url = "https://api.example:8443/app/record/searchRecord.do";

        PostRequest postRequest = OkHttpUtils.post(url).headers("token", prefs.getString("token"))
                .params("page", "0")
                .params("diseaseCategoryId", categoryId)
                .params("payable", "1");

        postRequest.execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String string, Request request, Response response) {
                try {
                    swipeLayout.stopRefresh();
                    JSONObject jsonObject = new JSONObject(string);
                    String result = jsonObject.getString("result");

                    if ("success".equals(result)) {
                        CaseFile caseFile = gson.fromJson(string, CaseFile.class);
                        int size = caseFile.getDetail().size();
                        if (size == 0) {
                            pageState = 2;
                            updateVisibility();
                            swipeLayout.setRefreshing(false);
                        } else {
                            pageState = 4;
                            updateVisibility();
                            details.clear();
                            for (CaseFile.DetailBean detail : caseFile.getDetail()) {
                                details.add(detail);
                            }

                            // Reuses the adapter from loadFirstPage instead of building a new one.
                            adapter.notifyDataSetChanged();
                            swipeLayout.setRefreshing(false);
                            pageNumber = 1;
                        }

                    } else {
                        swipeLayout.setRefreshing(false);
                        String detail = jsonObject.getString("detail");
                        if ("unknownError".equals(detail)) {
                            CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                pageState = 3;
                swipeLayout.setRefreshing(false);
                CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                updateVisibility();

            }
        });
    }

    /**
     * Requests the page named by pageNumber and appends it. For example, after a first page
     * pageNumber is 1. If page 1 returns 10 rows, details grows by 10 and pageNumber becomes 2. If
     * page 2 then returns none, the layout is told there is no more and pageNumber stays 2.
     */
    private void loadMoreRecords() {
        final String url = "https://api.example:8443/app/record/searchRecord.do";

        PostRequest postRequest = OkHttpUtils.post(url).headers("token", prefs.getString("token"))
                .params("page", String.valueOf(pageNumber))
                .params("diseaseCategoryId", categoryId)
                .params("payable", "1");

        postRequest.execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String result = jsonObject.getString("result");
                    if ("success".equals(result)) {
                        CaseFile caseFile = gson.fromJson(s, CaseFile.class);
                        int size = caseFile.getDetail().size();
                        if (size != 0) {
                            for (CaseFile.DetailBean detail : caseFile.getDetail()) {
                                details.add(detail);
                            }
                            adapter.notifyDataSetChanged();
                            pageNumber++;
                        } else {
                            // The argument is always true here, since this branch only runs when
                            // size is 0.
                            swipeLayout.setHasNoMore(size == 0);
                        }
                        // The loading indicator is turned off on every path, including the JSON
                        // error path, so a failed page never leaves the footer spinning.
                        swipeLayout.setLoadingMore(false);
                    } else {
                        swipeLayout.setLoadingMore(false);
                        String detail = jsonObject.getString("detail");
                        if ("unknownError".equals(detail)) {
                            CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                        }
                    }
                } catch (JSONException e) {
                    swipeLayout.setLoadingMore(false);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                swipeLayout.setLoadingMore(false);
                // A failed extra page sets the whole page to state 3, even though earlier rows are
                // still loaded.
                pageState = 3;
                CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                updateVisibility();
            }
        });
    }


    /**
     * Retrying restarts the whole chain from the disease introduction, which then reloads the
     * first page.
     */
    @Override
    public void onRetry() {
        loadDiseaseIntroduce();
    }

    /**
     * Views are inflated before initData because initData starts the request chain whose callbacks
     * use swipeLayout, listView and headerImage.
     */
    @Override
    public View createContentView() {
        View view = inflateView();
        initData();
        setListeners();
        return view;
    }

    /**
     * The header is inflated without a parent and is only attached to the list by loadFirstPage.
     * The local rootView shadows the inherited field, so only the returned view leaves this
     * method.
     */
    public View inflateView() {
        View rootView = ContextHelper.inflateView(R.layout.casefile_success);
        headerView = View.inflate(activity, R.layout.header_video, null);
        headerImage = (ImageView) headerView.findViewById(R.id.video_bg);
        listView = (ListView) rootView.findViewById(R.id.swipe_target);
        swipeLayout = (SwipeLayout) rootView.findViewById(R.id.swipe_layout);
        return rootView;
    }


    /**
     * prefs and gson must be set before loadDiseaseIntroduce. Its callback parses with gson, and
     * each record request reads the token from prefs.
     */
    public void initData() {
        gson = new Gson();
        prefs = UserPreferences.getInstance();
        loadDiseaseIntroduce();
    }

    /**
     * This object handles refresh, load-more and item clicks, so those events reach
     * refreshRecords, loadMoreRecords and checkGoldAndOpen.
     */
    public void setListeners() {
        swipeLayout.setLoadMoreEnabled(true);
        swipeLayout.setRefreshEnabled(true);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
        listView.setOnItemClickListener(this);
    }

    /**
     * States 2, 3 and 4 are turned back into 0 before a reload. Any other value returns without
     * sending a request. For example, state 3 after a network error becomes 0, visibility is
     * updated, and the request goes out.
     */
    public void loadDiseaseIntroduce() {
        //重置页面状态为加载中，再重新加载
        if (pageState == 2 || pageState == 3 || pageState == 4) {
            pageState = 0;
        }
        if (pageState == 0) {
            updateVisibility();
        } else {
            return;
        }

        String url = "https://api.example:8443/app/common/diseaseIntroduce.do";
        // Sends the activity's titleName as diseaseName, with no token header.
        PostRequest postRequest = OkHttpUtils.post(url).params("diseaseName", activity.titleName);

        postRequest.execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String string, Request request, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    String result = jsonObject.getString("result");
                    // A success result is parsed into videoBean from the "detail" string. A
                    // non-success result and a JSON error both still go on to loadFirstPage, so
                    // only a network failure stops the list from loading.
                    if ("success".equals(result)) {
                        String detail = jsonObject.getString("detail");
                        videoBean = gson.fromJson(detail, RecommandData.DetailBean.VideosBean.class);
                        loadFirstPage();
                    } else {
                        loadFirstPage();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadFirstPage();
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                // Unlike the other branches, a network failure sets state 3 and does not go on to
                // load the list.
                pageState = 3;
                swipeLayout.setRefreshing(false);
                CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                updateVisibility();
            }
        });
    }

    /**
     * Repeats the gold check for the record from the last item click, without the login check that
     * onItemClick applies.
     */
    public void openSelectedCase() {
        checkGoldAndOpen(selectedDetail);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (prefs.getBoolean("isLogin")) {
            // The position is reduced by one to skip the header row at position 0. Logged-out
            // users are sent to login, and selectedDetail is left unchanged.
            CaseFile.DetailBean detailBean = details.get(position - 1);
            selectedDetail = detailBean;
            checkGoldAndOpen(detailBean);
        } else {
            activity.startActivity(new Intent(activity, LoginActivity.class));
        }
    }

    @Override
    public void onLoadMore() {
        loadMoreRecords();
    }

    @Override
    public void onRefresh() {
        refreshRecords();
    }

    /**
     * Reads the outer details list directly, so any change to that list shows once
     * notifyDataSetChanged is called or a new adapter is set.
     */
    class DoctorCaseAdapter extends BaseAdapter {

        /**
         * Sizes in dp are converted to pixels once per adapter and passed to Glide as the
         * thumbnail's target size.
         */
        private int cellWidth = DensityUtils.dpToPx(activity, 114);
        private int cellHeight = DensityUtils.dpToPx(activity, 74);

        @Override
        public int getCount() {
            return details.size();
        }

        /**
         * onItemClick indexes details itself, so this page's click handling reads neither getItem
         * nor getItemId.
         */
        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Each call inflates a new row and ignores the passed-in view. The visibility changes
            // below therefore always start from the layout's defaults, and buyFlag is only ever
            // switched on.
            View rowView = View.inflate(activity, R.layout.casefile_item, null);
            final ViewHolder holder = new ViewHolder(rowView);

            CaseFile.DetailBean detailBean = details.get(position);
            boolean isBuy = detailBean.isBuy();
            if (isBuy) {
                holder.buyFlag.setVisibility(View.VISIBLE);
            }

            // Concatenating with an empty string turns values into text, and a null value shows as
            // the word "null".
            holder.casefileName.setText(detailBean.getName() + "");
            holder.casefileStatus.setText(detailBean.getFinalCureStatus() + "");

            // The thumbnail uses the first http URL in recordDescp_list, and the default picture
            // when that filtered list is empty.
            ArrayList<String> list = ImageHelper.filterHttpUrls(detailBean.getRecordDescp_list());
            Glide.with(activity).load(list.isEmpty() ? null : list.get(0)).override(cellWidth, cellHeight).centerCrop().placeholder(R.drawable.default_picutre_casefile).error(R.drawable.default_picutre_casefile).into(holder.caseFileImageOne);

            // The description text comes from treatmentProcess_list, while the thumbnail above
            // comes from recordDescp_list.
            String caseDesc = ImageHelper.joinNonHttpStrings(detailBean.getTreatmentProcess_list());
            holder.casefileDesc.setText(caseDesc);

            // The avatar is loaded with the application context, while the thumbnail uses the
            // activity.
            Glide.with(MyApplication.getContext()).load(detailBean.getUserImage()).into(holder.casefileAvator);

            holder.casefileUser.setText(detailBean.getUserName() + "");
            holder.casefileDoctor.setText(detailBean.getDoctor() + "");
            holder.casefileHospital.setText(detailBean.getHospital() + "");

            // Paid records show the icon and the price text. Unpaid ones hide both with INVISIBLE,
            // which keeps their space so the rows keep the same layout.
            boolean payable = detailBean.isPayable();
            if (payable) {
                holder.imagePayIcon.setVisibility(View.VISIBLE);
                holder.coinNumNeedPay.setText(detailBean.getPay() + "医票");
            } else {
                holder.imagePayIcon.setVisibility(View.INVISIBLE);
                holder.coinNumNeedPay.setVisibility(View.INVISIBLE);
            }

            // Read, comment and like counts are converted to text the same way.
            holder.caseLook.setText(detailBean.getReadAmount() + "");
            holder.caseTalk.setText(detailBean.getAppraiseAmount() + "");
            holder.caseLike.setText(detailBean.getLikeAmount() + "");

            return rowView;
        }

        /**
         * The fields are package-private because the generated ViewBinding class assigns and
         * clears them directly.
         */
        class ViewHolder {
            @BindView(R.id.casefile_name)
            TextView casefileName;  //病历名称
            @BindView(R.id.casefile_status)
            TextView casefileStatus;   //病历状态
            @BindView(R.id.line)
            LinearLayout line;   //分割线
            @BindView(R.id.casefile_desc)
            TextView casefileDesc;  //病历的描述
            @BindView(R.id.casefile_avator)
            CircleImageView casefileAvator; //用户头像
            @BindView(R.id.casefile_user)
            TextView casefileUser; //填写病历的用户
            @BindView(R.id.casefile_hospital)
            TextView casefileHospital;  //医院
            @BindView(R.id.casefile_doctor)
            TextView casefileDoctor;
            @BindView(R.id.image_pay_icon)
            ImageView imagePayIcon;  //是否需要付费图标
            @BindView(R.id.coin_num_needPay)
            TextView coinNumNeedPay;  //需要的医票量
            @BindView(R.id.case_file_imageOne)
            ImageView caseFileImageOne;   //缩略图
            @BindView(R.id.buy_flag)
            ImageView buyFlag;   //购买标示图标
            @BindView(R.id.case_look)
            TextView caseLook;   //查看次数
            @BindView(R.id.case_talk)
            TextView caseTalk;   //评论次数
            @BindView(R.id.case_comment)
            LinearLayout caseComment;
            @BindView(R.id.icon_collect)
            ImageView iconCollect;
            @BindView(R.id.case_like)
            TextView caseLike;   //点赞数量
            @BindView(R.id.case_collect)
            LinearLayout caseCollect;

            ViewHolder(View view) {
                // The Unbinder that bind returns is not kept, so these holders are not unbound
                // from here.
                ButterKnife.bind(this, view);
            }
        }
    }
}
