/*
 * Shows a paged list of case records similar to one record, fetched from a server by record id,
 * inside a frame that swaps among loading, empty, error and list views. onCreate binds views and
 * calls initViews; building the list view also reads intent extras, sets up preferences, Gson and
 * pixel sizes, and attaches listeners. onResume, pull-to-refresh and the error view's reload
 * button call loadFirstPage, which loads page 0 and sets state; pulling up calls loadMore, which
 * appends the page numbered by the static pageIndex. The shared details list feeds the adapter,
 * whose rows start a chat lookup or open a case screen.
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
import android.widget.FrameLayout;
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
import com.lzy.okhttputils.request.BaseRequest;
import com.lzy.okhttputils.request.PostRequest;
import com.qualezo.R;
import com.qualezo.application.MyApplication;
import com.qualezo.bean.CaseFile;
import com.qualezo.bean.StringConstans;
import com.qualezo.refresh.SwipeLayout;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.ContextHelper;
import com.qualezo.util.DensityUtils;
import com.qualezo.util.DialogUtil;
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

public class MoreSimilarActivity extends AppCompatActivity implements OnLoadMoreListener, OnRefreshListener {
    /**
     * Alias for this, used as the Context inside anonymous listeners and request callbacks.
     */
    private MoreSimilarActivity activity = this;
    /**
     * Next page number for loadMore; static, so every instance of this activity shares it.
     * loadFirstPage sets it to 1 after loading page 0, and each non-empty loadMore page adds one.
     */
    private static int pageIndex = 0;
    /**
     * The four state views stacked in frameLayout_content; updateViewVisibility shows at most one
     * of them according to state.
     */
    public View loadingView, emptyView, errorView, successView;
    private Gson gson;
    private UserPreferences userPrefs;
    @BindView(R.id.page_title)
    TextView pageTitle;
    @BindView(R.id.right_title)
    TextView rightTitle;
    @BindView(R.id.framelayout_content)
    FrameLayout frameLayout_content;
    private SwipeLayout swipeLayout;
    private ListView listView;


    @BindView(R.id.finish_back)
    ImageView finishBack;

    /**
     * The three sizes are pixel values computed in initData from dp (cover image 114 by 74 dp,
     * avatar 23 dp); casefileState holds the casefile_state extra read by createEmptyView.
     */
    private int imageWidth, imageHeight, casefileState, avatarSize;
    //页面状态：0、1加载中，2无数据，3加载失败，4加载成功
    public int state = 0;
    /**
     * recordId is sent as the recordId parameter of both list requests and handed to the sharing
     * screen; casefileName only sets the page title.
     */
    private String recordId, casefileName;
    /**
     * Rows shown by the adapter; loadFirstPage clears and refills it, loadMore appends to it, and
     * the item click indexes into it by position.
     */
    private List<CaseFile.DetailBean> details = new ArrayList<>();
    /**
     * Last parsed server reply; each successful list request overwrites it.
     */
    private CaseFile caseFile;
    /**
     * Created anew by each successful non-empty first-page load; loadMore's notifyDataSetChanged
     * relies on it already existing.
     */
    private MoreSimilarAdapter adapter;
    private TextView reloadButton;
    /**
     * Set by the list's item click and read by handlePurchaseResult, so the purchase dialog refers
     * to the last clicked record.
     */
    private CaseFile.DetailBean selectedDetail;

    /**
     * The null checks let this run before initViews has created every view. Example: state 2 makes
     * only emptyView VISIBLE and the other three GONE; state 0 or 1 shows only the loading view.
     */
    private void updateViewVisibility() {
        if (loadingView != null) {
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
     * Posts the current pageIndex and recordId with the stored token. A non-empty page is appended
     * and pageIndex advances; an empty page marks the end of the list; in both success cases the
     * load-more indicator is stopped.
     */
    private void loadMore() {
        PostRequest request = OkHttpUtils.post("https://casefile.example:8443/api/wardmate/findSimRecordByName.do").headers("token", userPrefs.getString("token"))
                .params("page", String.valueOf(pageIndex))
                .params("recordId", recordId);
        request.execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String body,
                                   Request request, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    if ("success".equals(jsonObject.getString("result"))) {
                        caseFile = gson.fromJson(body, CaseFile.class);
                        int len = caseFile.getDetail().size();
                        // Appending rather than replacing keeps earlier pages; the adapter then
                        // picks up the new size through getCount.
                        if (len != 0) {
                            for (CaseFile.DetailBean detailBean : caseFile.getDetail()) {
                                details.add(detailBean);
                            }
                            adapter.notifyDataSetChanged();
                            // Example: after the first page pageIndex is 1, so this reply was page
                            // 1 and the next pull asks for page 2.
                            pageIndex++;
                        } else {
                            // len is always 0 in this branch, so this always passes true and the
                            // layout stops offering further pages.
                            swipeLayout.setHasNoMore(len == 0);
                        }
                        swipeLayout.setLoadingMore(false);
                    } else {
                        swipeLayout.setLoadingMore(false);
                        String detail = jsonObject.getString("detail");
                        // illegalLogin clears the stored login flag and opens the login screen;
                        // unknownError only shows a toast; any other detail value just stops the
                        // indicator.
                        if ("illegalLogin".equals(detail)) {
                            CaseFileUtils.showToast(activity, "账号过期，请重新登录");
                            userPrefs.putBoolean("isLogin", false);
                            startActivity(new Intent(activity, LoginActivity.class));
                        } else if ("unknownError".equals(detail)) {
                            CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                        }
                    }
                } catch (JSONException e) {
                    // A reply body that is not JSON, or lacks the read keys, ends here with only a
                    // printed stack trace.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call,
                                Response response, Exception e) {
                // A network failure while loading more switches the whole frame to the error view,
                // hiding rows already loaded.
                state = 3;
                swipeLayout.setLoadingMore(false);
                CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                updateViewVisibility();
            }
        });
    }

    /**
     * Must run after createSuccessView has found swipeLayout and listView, since both are used
     * here; this activity itself receives the refresh and load-more callbacks.
     */
    private void setListeners() {
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
        finishBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes details directly; the record is kept in selectedDetail so
                // handlePurchaseResult can reuse it after returning from another screen.
                selectedDetail = details.get(i);
                CaseFileUtils.openCaseDetail(userPrefs, activity, selectedDetail);
            }
        });
    }

    /**
     * Each state view is created and added only once, so a repeated call just re-applies
     * visibility. createSuccessView runs initData, which must happen before any request reads
     * userPrefs or recordId.
     */
    public void initViews() {
        if (loadingView == null) {
            loadingView = createLoadingView();
            frameLayout_content.addView(loadingView);
        }
        if (emptyView == null) {
            emptyView = createEmptyView();
            frameLayout_content.addView(emptyView);
        }
        if (errorView == null) {
            errorView = createErrorView();
            frameLayout_content.addView(errorView);
        }
        if (successView == null) {
            successView = createSuccessView();
            frameLayout_content.addView(successView);
        }
        updateViewVisibility();
    }

    public View createLoadingView() {
        return ContextHelper.inflateView(R.layout.layout_loading);
    }

    /**
     * casefile_state defaults to -1 when the extra is missing, so only an explicit 3 gets the
     * variant whose button just closes the screen; any other value makes the button open the
     * sharing screen for this record and then close.
     */
    public View createEmptyView() {
        View emptyView = ContextHelper.inflateView(R.layout.casefile_friend_empty);
        casefileState = getIntent().getIntExtra("casefile_state", -1);
        TextView go_edit = (TextView) emptyView.findViewById(R.id.go_edit);
        TextView text_desc = (TextView) emptyView.findViewById(R.id.text_desc);
        ImageView image_tip = (ImageView) emptyView.findViewById(R.id.image_tip);
        if (casefileState == 3) {
            image_tip.setBackgroundResource(R.drawable.no_casefile_find);
            go_edit.setText("我知道了");
            go_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            text_desc.setText("抱歉，还没发现共享患友，\n如有，平台立即会匹配");
        } else {
            go_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // recordId is read when the button is clicked; it is still null while this
                    // view is being built, because initData runs later inside createSuccessView,
                    // but it is set by click time.
                    activity.startActivity(new Intent(activity, ShareCaseFileActivity.class).putExtra(StringConstans.caseID, recordId));
                    finish();
                }
            });
        }
        return emptyView;
    }

    /**
     * The reload button sets state 1 to show the loading view at once, then requests page 0 again.
     */
    public View createErrorView() {
        View errorView = ContextHelper.inflateView(R.layout.casefile_layout_error);
        reloadButton = (TextView) errorView.findViewById(R.id.btn_reload);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                state = 1;
                updateViewVisibility();
                loadFirstPage();
            }
        });
        return errorView;
    }

    /**
     * Besides inflating the list layout, this finds the ListView and SwipeLayout and then runs
     * initData and setListeners, so the rest of the setup depends on this view being created.
     */
    public View createSuccessView() {
        successView = ContextHelper.inflateView(R.layout.casefile_success);
        listView = (ListView) successView.findViewById(R.id.swipe_target);
        swipeLayout = (SwipeLayout) successView.findViewById(R.id.swipe_layout);
        initData();
        setListeners();
        return successView;

    }

    /**
     * Reads the casefile_id and casefileName extras; a missing or empty name falls back to a fixed
     * title. pageTitle must already be bound, which onCreate ensures by calling ButterKnife.bind
     * before initViews.
     */
    public void initData() {
        recordId = getIntent().getStringExtra("casefile_id");
        casefileName = getIntent().getStringExtra("casefileName");
        if (!TextUtils.isEmpty(casefileName)) {
            pageTitle.setText(casefileName + "");
        } else {
            pageTitle.setText("同病交友");
        }
        userPrefs = UserPreferences.getInstance();
        gson = new Gson();
        // dpToPx converts dp to device pixels; these sizes are passed to Glide's override so row
        // images are loaded at the size they are shown.
        imageWidth = DensityUtils.dpToPx(activity, 114);
        imageHeight = DensityUtils.dpToPx(activity, 74);
        avatarSize = DensityUtils.dpToPx(activity, 23);
    }

    /**
     * Always asks for page 0, so it serves the initial load, refresh, resume and reload. Success
     * with zero records gives the empty view (state 2); with records it replaces details, installs
     * a new adapter, sets pageIndex to 1 and shows the list (state 4); a non-success reply or
     * network error gives the error view (state 3).
     */
    public void loadFirstPage() {
        PostRequest request = OkHttpUtils.post("https://casefile.example:8443/api/wardmate/findSimRecordByName.do").headers("token", userPrefs.getString("token"))
                .params("page", "0")
                .params("recordId", recordId);
        request.execute(new StringCallback() {

            @Override
            public void onResponse(boolean isFromCache, String body,
                                   Request request, Response response) {
                try {
                    // Stopping the refresh header before parsing means it stops even when parsing
                    // then throws.
                    swipeLayout.stopRefresh();
                    JSONObject jsonObject = new JSONObject(body);
                    if ("success".equals(jsonObject.getString("result"))) {
                        caseFile = gson.fromJson(body, CaseFile.class);
                        if (caseFile.getDetail().size() == 0) {
                            state = 2;
                            updateViewVisibility();
                            swipeLayout.setRefreshing(false);
                        } else {
                            state = 4;
                            updateViewVisibility();
                            // Clearing first keeps a refresh from duplicating rows that earlier
                            // pages had appended.
                            details.clear();
                            for (CaseFile.DetailBean detailBean : caseFile.getDetail()) {
                                details.add(detailBean);
                            }
                            adapter = new MoreSimilarAdapter();
                            listView.setAdapter(adapter);
                            swipeLayout.setRefreshing(false);
                            // Page 0 has just been shown, so the next loadMore asks for page 1.
                            pageIndex = 1;
                        }
                    } else {
                        swipeLayout.setRefreshing(false);
                        // A non-success reply shows the error view, and only unknownError
                        // produces a toast.
                        state = 3;
                        updateViewVisibility();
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
            public void onError(boolean isFromCache, Call call,
                                Response response, Exception e) {
                // The refresh header is stopped here too, since no response callback runs after a
                // network failure.
                swipeLayout.setRefreshing(false);
                state = 3;
                CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                updateViewVisibility();
            }
        });
    }

    /**
     * Passes the record last clicked in the list, or null if none has been clicked yet.
     */
    public void handlePurchaseResult() {
        CaseFileUtils.showPurchaseDialog(userPrefs, activity, selectedDetail);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 8888 together with result code 9999 opens the purchase dialog; every
        // other result is ignored here.
        if (requestCode == 8888 && resultCode == 9999) {
            handlePurchaseResult();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_similar);
        ((MyApplication) getApplication()).addActivity(this);
        ButterKnife.bind(this);
        CaseFileUtils.setStatusBarColor(activity);
        initViews();
    }

    @Override
    public void onLoadMore() {
        loadMore();
    }

    @Override
    public void onRefresh() {
        loadFirstPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads page 0 on every resume, including the first start and returns from other
        // screens, so the list drops back to a single page each time.
        loadFirstPage();
    }

    /**
     * getCount follows details.size(), so a notifyDataSetChanged after appending shows the new
     * rows.
     */
    class MoreSimilarAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return details.size();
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
            // A new row is inflated on every call and the recycled view is not reused, so nothing
            // from another record carries over; for example buyFlag is only ever switched to
            // VISIBLE here.
            view = View.inflate(activity, R.layout.casefile_friend_item, null);
            ViewHolder mHolder = new ViewHolder(view);

            final CaseFile.DetailBean detail = details.get(i);
            //设置患者自己头像
            Glide.with(activity.getApplicationContext()).load(detail.getUserImage())
                    .error(R.drawable.avator_default).override(avatarSize, avatarSize).centerCrop()
                    .dontAnimate().into(mHolder.userAvator);
            //设置患者自己名字
            if (!TextUtils.isEmpty(detail.getUserName())) {
                mHolder.userName.setText(detail.getUserName());
            }
            //解锁标识
            if (detail.isBuy()) {
                mHolder.buyFlag.setVisibility(View.VISIBLE);
            }
            //病历标题
            mHolder.casefileName.setText("" + detail.getName());

            //康复状态
            mHolder.casefileStatus.setText("" + detail.getFinalCureStatus());

            //病历封面图预览
            ArrayList<String> imageList = ImageHelper.filterHttpUrls(detail.getRecordDescp_list());
            // filterHttpUrls keeps the URL entries of the record description; the first becomes
            // the cover, and an empty list loads null so Glide shows the default cover drawable.
            Glide.with(activity.getApplicationContext()).load(imageList.isEmpty() ? null : imageList.get(0)).override(imageWidth, imageHeight).centerCrop().placeholder(R.drawable.default_picutre_casefile).error(R.drawable.default_picutre_casefile).into(mHolder.caseFileImageOne);

            //病历描述信息
            String casefileDesc = ImageHelper.joinNonHttpStrings(detail.getTreatmentProcess_list());
            // The description text is built from the non-URL entries of the treatment list, joined
            // together.
            mHolder.casefileDesc.setText(casefileDesc);

            //病历作者头像
            Glide.with(MyApplication.getAppContext()).load(detail.getUserImage()).into(mHolder.casefileAvator);
            //病历作者名称
            mHolder.casefileUser.setText("" + detail.getUserName());
            //医生
            mHolder.casefileDoctor.setText("" + detail.getDoctor());
            //医院
            mHolder.casefileHospital.setText("" + detail.getHospital());

            //付费提示
            if (detail.isPayable()) {
                // Example: a pay value of 5 shows "5医票". Non-payable rows hide both icon and count
                // with INVISIBLE, which keeps their space in the row.
                mHolder.imagePayIcon.setVisibility(View.VISIBLE);
                mHolder.coinNumNeedPay.setText(detail.getPay() + "医票");
            } else {
                mHolder.imagePayIcon.setVisibility(View.INVISIBLE);
                mHolder.coinNumNeedPay.setVisibility(View.INVISIBLE);
            }

            //浏览数
            mHolder.caseLook.setText("" + detail.getReadAmount());
            //评论数
            mHolder.caseTalk.setText("" + detail.getAppraiseAmount());
            //点赞人数
            mHolder.caseLike.setText("" + detail.getLikeAmount());
            // Looks up a chat account for the row's user id; on success the reply's detail string
            // is passed as the userId extra to ChatActivity.
            mHolder.btnChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PostRequest request = OkHttpUtils.post("https://casefile.example:8443/api/user/getHxAccountByPatientId.do").headers("token", UserPreferences.getInstance().getString("token"))
                            .params("patientId", "" + detail.getUserId());
                    request.execute(new StringCallback() {
                        // Created in onBefore, which runs before the request is sent, and
                        // dismissed in onResponse and onError.
                        public Dialog progressDialog;

                        @Override
                        public void onResponse(boolean isFromCache, String body,
                                               Request request, Response response) {
                            try {
                                JSONObject jsonObject = new JSONObject(body);
                                if ("success".equals(jsonObject.getString("result"))) {
                                    progressDialog.dismiss();
                                    // This detail is the server's string and shadows the row's
                                    // record of the same name inside this block.
                                    String detail = jsonObject.getString("detail");
                                    Intent intent = new Intent(activity, ChatActivity.class);
                                    intent.putExtra("userId", detail);
                                    activity.startActivity(intent);
                                } else {
                                    progressDialog.dismiss();
                                    String detail = jsonObject.getString("detail");
                                    // Same handling as the list requests: an expired login clears
                                    // the flag and opens the login screen, unknownError only shows
                                    // a toast.
                                    if ("illegalLogin".equals(detail)) {
                                        CaseFileUtils.showToast(activity, "账号过期，请重新登录");
                                        UserPreferences.getInstance().putBoolean("isLogin", false);
                                        startActivity(new Intent(activity, LoginActivity.class));
                                    } else if ("unknownError".equals(detail)) {
                                        CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(boolean isFromCache, Call call,
                                            Response response, Exception e) {
                            progressDialog.dismiss();
                            CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                        }

                        @Override
                        public void onBefore(BaseRequest request) {
                            progressDialog = DialogUtil.createProgressDialog(activity, "正在操作");
                        }
                    });
                }
            });

            // Row click parcels the record under key CaseFile and opens the case info screen; this
            // path does not set selectedDetail.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("CaseFile", detail);
                    startActivity(new Intent(activity, CaseFileInfoActivity.class).putExtras(bundle));
                }
            });
            return view;
        }

        /**
         * Fields are filled by ButterKnife.bind in the constructor through the matching binding
         * class, which fails if the row layout lacks any of these ids.
         */
        class ViewHolder {
            @BindView(R.id.user_avator)
            CircleImageView userAvator;
            @BindView(R.id.user_name)
            TextView userName;
            @BindView(R.id.btn_chat)
            TextView btnChat;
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
                ButterKnife.bind(this, view);
            }
        }
    }
}
