/*
 * Drives the home tab: it loads banner images and a recommended list of videos followed by case
 * records from two POST endpoints, and shows them in a refreshable list whose header holds the
 * banner. The list sits inside a custom scroll view, and a scroll listener fades the in-page
 * function buttons out and a floating title bar with matching icons in as the page moves. Touch
 * events are forwarded from the scroll view to the list, and a refresh reloads banners and then
 * recommendations in sequence. Clicks open category, search, upload, communication, consultation
 * and location-gated screens, several of them only after login.
 */
package com.qualezo.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.sivin.Banner;
import com.sivin.BannerAdapter;
import com.qualezo.R;
import com.qualezo.activity.CaseCategoryActivity;
import com.qualezo.activity.HomeActivity;
import com.qualezo.activity.LoginActivity;
import com.qualezo.activity.MoreCaseActivity;
import com.qualezo.activity.OnLineCureActivity;
import com.qualezo.activity.SameCaseFileConmunicateActivity;
import com.qualezo.activity.SearchActivity;
import com.qualezo.activity.SelectDoctorActivity;
import com.qualezo.activity.ShowWebActivity;
import com.qualezo.activity.UpLoadDataActivity;
import com.qualezo.activity.VideoPlayActivity;
import com.qualezo.bean.BannerInfo;
import com.qualezo.bean.CaseFile;
import com.qualezo.bean.RecommandData;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.DensityUtils;
import com.qualezo.util.DialogUtil;
import com.qualezo.util.ImageHelper;
import com.qualezo.util.UserPreferences;
import com.qualezo.refresh.RefreshListView;
import com.qualezo.view.MyScrollerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HomePage extends Fragment implements Banner.OnBannerItemClickListener,
        RefreshListView.XListViewListener{

    private View rootView;
    private UserPreferences prefs;
    private BannerInfo bannerInfo;
    private Banner banner;
    /**
     * The same list instance is handed to the banner adapter in setupBanner, and the loaders clear
     * and refill it in place. Reassigning the field would leave the adapter showing a list nobody
     * updates.
     */
    private List<BannerInfo.DetailBean> bannerList = new ArrayList<>();
    /**
     * Scratch field shared by the click handlers and overwritten by every click that builds an
     * intent for login or a category.
     */
    private Intent intent;

    private HomeActivity activity;
    private Gson gson;
    /**
     * Last vertical offset seen by the scroll listener. The touch handler reads it when the finger
     * lifts to decide whether to snap.
     */
    private int scrollOffset;
    /**
     * Height of the in-page function row, sampled on each scroll change. It is 0 until the first
     * scroll event, and with both values at 0 the snap on finger lift does nothing.
     */
    private int functionLayoutHeight;
    /**
     * Parsed recommend response. The adapter and the item click handler both read this field
     * directly, so replacing it changes what rows show and what clicks open.
     */
    private RecommandData recommandData;
    @BindView(R.id.listview)
    RefreshListView mListView;

    @BindView(R.id.home_search)
    RelativeLayout homeSearch;
    @BindView(R.id.upload_data)
    LinearLayout uploadData;
    @BindView(R.id.case_comunicate)
    LinearLayout caseComunicate;
    @BindView(R.id.doctor_online)
    LinearLayout doctorOnline;
    @BindView(R.id.base_cure)
    LinearLayout baseCure;
    @BindView(R.id.swipe_target)
    MyScrollerView mScrollView;
    @BindView(R.id.search_text)
    TextView searchText;

    @BindView(R.id.function_title)
    LinearLayout functionTitle;
    @BindView(R.id.title_search)
    ImageView titleSearch;

    @BindView(R.id.title_uplaod)
    ImageView titleUplaod;
    @BindView(R.id.title_communicate)
    ImageView titleCommunicate;
    @BindView(R.id.title_doctor_online)
    ImageView titleDoctorOnline;
    @BindView(R.id.title_base_cure)
    ImageView titleBaseCure;

    @BindView(R.id.main_function_layout)
    LinearLayout mainFunctionLayout;

    @BindView(R.id.case_one)
    LinearLayout caseOne;
    @BindView(R.id.case_two)
    LinearLayout caseTwo;
    @BindView(R.id.case_three)
    LinearLayout caseThree;

    @BindView(R.id.case_four)
    LinearLayout caseFour;
    @BindView(R.id.case_five)
    LinearLayout caseFive;
    @BindView(R.id.case_six)
    LinearLayout caseSix;
    @BindView(R.id.case_seven)
    LinearLayout caseSeven;
    @BindView(R.id.case_egiht)
    LinearLayout caseEgiht;
    private RecomandAdapter adapter;
    Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters are not resolved against
        // container.
        rootView = inflater.inflate(R.layout.homepage, null);
        // Binding must come first, because initHeader, initData and setListeners all use @BindView
        // fields.
        unbinder = ButterKnife.bind(this,rootView);
        initHeader();
        initData();
        setListeners();
        return rootView;
    }
    private void initHeader() {
        // The floating bar starts hidden, and its five icons start fully transparent until
        // scrolling raises their alpha.
        functionTitle.setVisibility(View.GONE);//默认设置不显示
        titleSearch.setAlpha(0.0f);
        titleUplaod.setAlpha(0.0f);
        titleCommunicate.setAlpha(0.0f);
        titleDoctorOnline.setAlpha(0.0f);
        titleBaseCure.setAlpha(0.0f);
        // Sets activity, which initData, the adapter's size fields and every callback use.
        // initHeader must therefore run before them.
        activity = (HomeActivity) getActivity();
        //加载一个轮播头page
        View heardView = View.inflate(activity, R.layout.home_header, null);
        banner = (Banner) heardView.findViewById(R.id.id_banner);
        //将轮播头布局添加到ListView中
        mListView.addHeaderView(heardView);

    }
    private void initData() {
        prefs = UserPreferences.getInstance();
        gson = new Gson();
        // Both loads are asynchronous. setupBanner only registers an adapter over bannerList, and
        // the banner response fills that list later.
        loadBanners();
        setupBanner();
        loadRecommend();
        // Built here and used only when a graded-care button is pressed. A grant opens doctor
        // selection, a permanent denial shows a dialog pointing to settings, and a pending request
        // shows the rationale with the token so the request can continue.
        permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                startActivity(new Intent(activity,SelectDoctorActivity.class));
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
                if (response.isPermanentlyDenied()){
                    DialogUtil.showPermissionSettingsDialog(activity,"在设置-应用-示例应用-权限中开启定位权限，以正常使用分级诊疗功能");
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
                DialogUtil.showPermissionRationaleDialog(activity,"请您开启定位的权限，以正常使用分级诊疗功能",permissionToken);
            }
        };
    }

    /**
     * 加载推荐信息的信息
     */
    private void loadRecommend() {
        OkHttpUtils.post("https://api.example:8443/app/common/recommende.do")
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        try {
                            // The body is parsed twice: first as a JSONObject to read result, then
                            // by Gson into RecommandData. A body without a result key throws
                            // JSONException, which is only logged, so neither the list nor a toast
                            // appears.
                            JSONObject obj = new JSONObject(s);
                            String result = obj.getString("result");
                            // Any result other than the exact string success shows the server-busy
                            // toast and leaves the list unchanged.
                            if ("success".equals(result)) {
                                recommandData = gson.fromJson(s, RecommandData.class);
                                if (recommandData != null) {
                                    showRecommend();
                                }
                            }else {
                                CaseFileUtils.showToast(activity,"服务器开小差去了，马上回来！");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        CaseFileUtils.showToast(activity,"网络连接错误，请检查您的网络设置");
                    }
                });
    }

    /**
     * 展示精彩推荐
     */
    private void showRecommend() {
        // A new adapter is created on each call. It reads recommandData live rather than keeping
        // its own copy.
        adapter = new RecomandAdapter();
        mListView.setAdapter(adapter);
        // Runs after setAdapter, so it works on the adapter just set.
        CaseFileUtils.setListViewHeightByChildren(mListView);
        /**
         * 资源刚进来时,让滚动视图滚动到顶部
         */
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
    }

    private void setupBanner() {
        // bindImage loads each banner's Android image URL with Glide through the application
        // context. bindTitle sets no text, so banners carry no title.
        banner.setBannerAdapter(new BannerAdapter<BannerInfo.DetailBean>(bannerList) {
            @Override
            public void bindImage(ImageView imageView, BannerInfo.DetailBean bannerinfoResult) {
                Glide.with(activity.getApplicationContext()).load(bannerinfoResult.getImageAndroid()).into(imageView);
            }

            @Override
            protected void bindTitle(TextView textView, BannerInfo.DetailBean info) {

            }
        });
        // Clicks arrive in onBannerClick with an index into bannerList.
        banner.setOnBannerItemClickListener(this);
    }

    /**
     * 过去主页面的banner的图片数据
     */
    private void loadBanners() {
        OkHttpUtils.post("https://api.example:8443/app/banner/findBanners.do")
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        try {
                            JSONObject obj = new JSONObject(s);
                            String result = obj.getString("result");
                            if ("success".equals(result)) {
                                bannerInfo = gson.fromJson(s, BannerInfo.class);
                                // Only the first banner's image URL is saved to preferences under
                                // bannerPicOne, and only when the list has at least one entry. An
                                // empty detail list still clears the banner pages.
                                if (!bannerInfo.getDetail().isEmpty()) {
                                    prefs.putString("bannerPicOne", bannerInfo.getDetail().get(0).getImageAndroid());
                                }
                                bannerList.clear();
                                for (BannerInfo.DetailBean detailBean : bannerInfo.getDetail()) {
                                    bannerList.add(detailBean);
                                }
                                // Tells the banner to redraw from the refilled bannerList.
                                banner.notifyDataChanged();
                            }else {
                                CaseFileUtils.showToast(activity,"服务器开小差去了，马上回来！");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        CaseFileUtils.showToast(activity,"网络连接错误，请检查您的网络设置");
                    }
                });
    }
    private void setListeners() {
        /**
         * 加载更多按钮的点击监听
         */

        mListView.footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches HomeActivity to the read tab's fragment and checks the matching bottom
                // tab, so the tab bar and the shown fragment agree.
                activity.showFragment(R.id.rb_fragment_read);
                activity.bottomTabs.check(R.id.rb_fragment_read);

            }
        });
        mListView.setXListViewListener(this);//监听加载更多事件
        mScrollView.setScrollChangedListener(new MyScrollerView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                /**
                 * 滚动视图离开顶部时显示悬停的导航栏,回到顶部时隐藏
                 */
                if (t != 0) {
                    functionTitle.setVisibility(View.VISIBLE);
                } else {
                    functionTitle.setVisibility(View.GONE);
                }
                scrollOffset = t;
                /**
                 * 主页面搜索框的文字渐变效果
                 */
                int measuredHeight = searchText.getHeight();
                // The search text fades as t grows and loses a further 0.2 once scrolling has
                // started. For example, with a height of 100, t = 0 gives 1.0 and t = 30 gives 1 -
                // 0.3 - 0.2 = 0.5.
                float alpha = t > 0 ? 1 - (float)t / measuredHeight - 0.2f : 1 - (float)t / measuredHeight;
                searchText.setAlpha(alpha);
                /**
                 * 根据滚动的偏移量设置下面的悬浮功能按钮的渐变效果
                 */
                functionLayoutHeight = mainFunctionLayout.getHeight();
                // Reaches 0 when t equals the function row height. All four in-page buttons share
                // this one value.
                float buttonAlpha = 1 - (float) t / functionLayoutHeight;
                uploadData.setAlpha(buttonAlpha);
                caseComunicate.setAlpha(buttonAlpha);
                doctorOnline.setAlpha(buttonAlpha);
                baseCure.setAlpha(buttonAlpha);
                /**
                 * 随滚动显示悬停导航栏图标的渐变效果
                 */
                int titleHeight = functionTitle.getHeight();
                // The mirror of buttonAlpha: the floating icons get t / height, so with height 200 and
                // t = 50 they are at 0.25 while the in-page buttons are at 0.75.
                float titleAlpha = (float)t / functionLayoutHeight;
                // The bar and all five of its icons get the same alpha, so they fade in together.
                functionTitle.setAlpha(titleAlpha);
                titleSearch.setAlpha(titleAlpha);

                titleUplaod.setAlpha(titleAlpha);
                titleCommunicate.setAlpha(titleAlpha);
                titleDoctorOnline.setAlpha(titleAlpha);
                titleBaseCure.setAlpha(titleAlpha);

            }
        });
        // Click positions are shifted down by 2 before indexing data, with videos first and
        // records after. With 3 videos and 4 records, position 2 opens video 0, position 4 opens
        // video 2, position 5 opens record 0 and position 8 opens record 3. Position 9 fails both
        // checks and does nothing.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position - 2 < recommandData.getDetail().getVideos().size()) {
                    RecommandData.DetailBean.VideosBean videosBean = recommandData.getDetail().getVideos().get(position - 2);
                    Intent intent = new Intent(activity, VideoPlayActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("videobean", videosBean);
                    activity.startActivity(intent.putExtras(bundle));
                } else if (position - 2 - recommandData.getDetail().getVideos().size() < recommandData.getDetail().getRecords().size()) {
                    CaseFile.DetailBean detailBean = recommandData.getDetail().getRecords().get(position - recommandData.getDetail().getVideos().size() - 2);
                    // The chosen record is also stored on HomeActivity before its detail screen is
                    // opened.
                    activity.caseDetail = detailBean;
                    CaseFileUtils.openCaseDetail(prefs, activity, detailBean);

                }
            }
        });
        /**
         * 通过处理Touch事件实现滚动视图与列表的联动滚动
         */
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Down and up events always reach the list, so it sees each gesture begin and
                    // end. Move events reach it only while the scroll view is at its top.
                    case MotionEvent.ACTION_DOWN:
                        mListView.onTouchEvent(event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int scrollY = mScrollView.getScrollY();// 当前已经滚动的距离
                        int height = mScrollView.getHeight();
                        int scrollViewMeasuredHeight = mScrollView.getChildAt(0).getMeasuredHeight();
                        if (scrollY == 0) {
                            mListView.onTouchEvent(event);
                        }
                        // The bottom counts as reached when scroll position plus visible height
                        // equals the content child's measured height. For example, 1500 + 800
                        // against a child of 2300 triggers onLoadMore.
                        if ((scrollY + height) == scrollViewMeasuredHeight) {
                            onLoadMore();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        mListView.onTouchEvent(event);
                        // Snaps only while the function row is partly scrolled off. With a row
                        // height of 200, an offset of 120 jumps to 200, where the in-page buttons'
                        // alpha is 0. An offset of 60 takes the first branch, and an offset of 250
                        // is left alone.
                        if (scrollOffset < functionLayoutHeight) {
                            if (scrollOffset < functionLayoutHeight / 2) {
                                mScrollView.scrollTo(0, -scrollOffset);
                            } else {
                                mScrollView.scrollTo(0, functionLayoutHeight);
                            }
                        }
                        break;
                }
                // Returning false lets the scroll view handle every event itself too, so
                // forwarding to the list never consumes the gesture.
                return false;
            }
        });

    }

    /**
     * 刷新的时候加载所有的数据
     */
    private void loadAllData() {
        // Handles banners the same way as loadBanners. The recommend request starts only after a
        // successful banner response, so a failed banner call also skips the recommendations.
        OkHttpUtils.post("https://api.example:8443/app/banner/findBanners.do")
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        try {
                            JSONObject obj = new JSONObject(s);
                            String result = obj.getString("result");
                            if ("success".equals(result)) {
                                bannerInfo = gson.fromJson(s, BannerInfo.class);
                                if (!bannerInfo.getDetail().isEmpty()) {
                                    prefs.putString("bannerPicOne", bannerInfo.getDetail().get(0).getImageAndroid());
                                }
                                bannerList.clear();
                                for (BannerInfo.DetailBean detailBean : bannerInfo.getDetail()) {
                                    bannerList.add(detailBean);
                                }
                                banner.notifyDataChanged();
                                OkHttpUtils.post("https://api.example:8443/app/common/recommende.do")
                                        .execute(new StringCallback() {
                                            @Override
                                            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                                                try {
                                                    JSONObject obj = new JSONObject(s);
                                                    String result = obj.getString("result");
                                                    if ("success".equals(result)) {
                                                        // Every outcome of either request ends the list's
                                                        // refresh state. On success it ends before the data
                                                        // is parsed.
                                                        mListView.stopRefresh();
                                                        recommandData = gson.fromJson(s, RecommandData.class);
                                                        if (recommandData != null) {
                                                            // 首次加载失败时还没有适配器
                                                            if (adapter == null) {
                                                                showRecommend();
                                                            } else {
                                                                // Reusing the adapter is enough because it reads the
                                                                // replaced recommandData field. The list height is
                                                                // then recomputed for the new data.
                                                                adapter.notifyDataSetChanged();
                                                                CaseFileUtils.setListViewHeightByChildren(mListView);
                                                            }
                                                        }
                                                    } else {
                                                        CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                                                        mListView.stopRefresh();
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    mListView.stopRefresh();
                                                }
                                            }

                                            @Override
                                            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                                                CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                                                mListView.stopRefresh();
                                            }
                                        });

                            } else {
                                // A non-success banner result ends refreshing without a toast,
                                // unlike the non-success branch of the recommend request.
                                mListView.stopRefresh();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mListView.stopRefresh();
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        // Ends refreshing before the toast, so a network failure never leaves the
                        // indicator running.
                        mListView.stopRefresh();
                        CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                    }
                });
    }

    @Override
    public void onRefresh() {
        /**
         * 刷新的时候加载所有的数据
         */
        loadAllData();
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * position indexes bannerList directly, so it follows the server order that the loaders copied
     * into the list.
     */
    @Override
    public void onBannerClick(int position) {
        // The chosen banner is passed whole to the web screen as a Parcelable under bannerInfo.
        Bundle bundle = new Bundle();
        bundle.putParcelable("bannerInfo", bannerList.get(position));
        Intent intent = new Intent(activity, ShowWebActivity.class);
        startActivity(intent.putExtras(bundle));
    }

    /**
     * 病例分类处理
     *
     * @param view
     */
    @OnClick({R.id.case_one, R.id.case_two, R.id.case_three, R.id.case_four,
            R.id.case_five, R.id.case_six, R.id.case_seven, R.id.case_egiht})
    public void onCaseCatoryClick(View view) {
        // Each of the seven category buttons opens CaseCategoryActivity with a category id and a
        // display title. The eighth opens MoreCaseActivity with no extras.
        switch (view.getId()) {
            case R.id.case_one:
                intent = new Intent(activity, CaseCategoryActivity.class);
                intent.putExtra("diseaseCategoryId", "category1");
                intent.putExtra("titleName", "皮肤病");
                startActivity(intent);
                break;
            case R.id.case_two:
                intent = new Intent(activity, CaseCategoryActivity.class);
                intent.putExtra("diseaseCategoryId", "category2");
                intent.putExtra("titleName", "慢性病");
                startActivity(intent);
                break;
            case R.id.case_three:
                intent = new Intent(activity, CaseCategoryActivity.class);
                intent.putExtra("diseaseCategoryId", "category3");
                intent.putExtra("titleName", "血液病");
                startActivity(intent);
                break;
            case R.id.case_four:
                intent = new Intent(activity, CaseCategoryActivity.class);
                intent.putExtra("diseaseCategoryId", "category4");
                intent.putExtra("titleName", "肿瘤病");
                startActivity(intent);
                break;
            case R.id.case_five:
                intent = new Intent(activity, CaseCategoryActivity.class);
                intent.putExtra("diseaseCategoryId", "category5");
                intent.putExtra("titleName", "婴幼儿疾病");
                startActivity(intent);
                break;
            case R.id.case_six:
                intent = new Intent(activity, CaseCategoryActivity.class);
                intent.putExtra("diseaseCategoryId", "category6");
                intent.putExtra("titleName", "妇科疾病");
                startActivity(intent);
                break;
            case R.id.case_seven:
                intent = new Intent(activity, CaseCategoryActivity.class);
                intent.putExtra("diseaseCategoryId", "category7");
                intent.putExtra("titleName", "口腔疾病");
                startActivity(intent);
                break;
            case R.id.case_egiht:
               /* 更多病种时的操作*/
                startActivity(new Intent(activity, MoreCaseActivity.class));
                break;
        }
    }

    /**
     * Assigned in initData during onCreateView, the same call that binds the buttons whose clicks
     * use it.
     */
    private PermissionListener permissionListener;
    /**
     * 跳转页面处理
     *
     * @param view
     */
    @OnClick({R.id.home_search, R.id.upload_data, R.id.case_comunicate,
            R.id.doctor_online, R.id.base_cure,R.id.title_search,R.id.title_uplaod,R.id.title_communicate,R.id.title_doctor_online
            ,R.id.title_base_cure})
    public void onMainFunctionClick(View view) {
        // The in-page buttons and the floating title icons share cases, so both rows behave the
        // same.
        switch (view.getId()) {
            // Graded care checks fine location permission first. The listener built in initData
            // decides what happens next.
            case R.id.base_cure:
            case R.id.title_base_cure:
                /* 分级诊疗*/
                Dexter.checkPermission(permissionListener, Manifest.permission.ACCESS_FINE_LOCATION);
                break;
            case R.id.home_search:
            case R.id.title_search:
                /* 跳转到全站搜索*/
                startActivity(new Intent(activity, SearchActivity.class));
                break;
            // Upload, communication and online consultation require the isLogin preference.
            // Without it, login opens with a source extra that names the feature the user asked
            // for.
            case R.id.upload_data:
            case R.id.title_uplaod:
                /*上传资料*/
                if (prefs.getBoolean("isLogin")) {
                    startActivity(new Intent(activity, UpLoadDataActivity.class));
                } else {
                    intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("source", "uplaodData");
                    startActivity(intent);
                }
                break;
            case R.id.case_comunicate:
            case R.id.title_communicate:
                /*同病治疗交流*/
                if (prefs.getBoolean("isLogin")) {
                    startActivity(new Intent(activity, SameCaseFileConmunicateActivity.class));
                } else {
                    intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("source", "caseCommunicate");
                    startActivity(intent);
                }
                break;
            case R.id.doctor_online:
            case R.id.title_doctor_online:
                /*在线会诊*/
                if (prefs.getBoolean("isLogin")) {
                    startActivity(new Intent(activity, OnLineCureActivity.class));
                } else {
                    intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("source", "onLineCure");
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * 精彩推荐的数据适配器
     */
    class RecomandAdapter extends BaseAdapter {
        /**
         * Thumbnail size of 114 by 74 dp, converted to pixels and used as Glide's override size
         * for video and case images. It is computed when the adapter is built, so activity must
         * already be set.
         */
        private int itemWidth = DensityUtils.dip2px(activity, 114);
        private int itemHeight = DensityUtils.dip2px(activity, 74);

        @Override
        public int getCount() {
            // A null detail gives zero rows. Otherwise videos and records are counted together, so
            // 3 videos and 4 records give 7 rows.
            if (recommandData.getDetail() != null) {
                return recommandData.getDetail().getVideos().size() + recommandData.getDetail().getRecords().size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // getItem returns null and getItemId returns 0; the click handler reads recommandData
            // itself instead of asking the adapter.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Both row layouts are inflated and bound on each call, and only the one that matches
            // the position is returned.
            View videoView = View.inflate(activity, R.layout.home_recomand_item, null);
            ViewVideoHolder videoHolder = new ViewVideoHolder(videoView);
            View caseView = View.inflate(activity, R.layout.search_item, null);
            ViewCasefileHolder caseFileHolder = new ViewCasefileHolder(caseView);
            RecommandData.DetailBean detailBean = recommandData.getDetail();
            // Positions below the video count are videos. Later positions index records after
            // subtracting that count, so with 3 videos position 5 is record 2.
            if (position < detailBean.getVideos().size()) {
                RecommandData.DetailBean.VideosBean videoData = detailBean.getVideos().get(position);
                // Appending an empty string turns a null title into the text "null" instead of
                // throwing.
                videoHolder.videoTitle.setText(videoData.getTitle() + "");
                // The source is set only when non-empty; otherwise the layout's own text is kept.
                if (!TextUtils.isEmpty(videoData.getSource())) {
                    videoHolder.videoSource.setText(videoData.getSource() + "");
                }
                Glide.with(activity.getApplicationContext()).load(videoData.getImage()).centerCrop().dontAnimate().override(itemWidth, itemHeight).into(videoHolder.videoPicture);
                return videoView;
            } else {
                int casePosition = position - detailBean.getVideos().size();
                CaseFile.DetailBean caseData = detailBean.getRecords().get(casePosition);
                // buyFlag is only ever made visible here. When the record is not bought, the view
                // keeps the visibility the layout gave it.
                if (caseData.isBuy()) {
                    caseFileHolder.buyFlag.setVisibility(View.VISIBLE);
                }
                caseFileHolder.casefileName.setText(caseData.getName() + "");
                caseFileHolder.casefileStatus.setText(caseData.getFinalCureStatus() + "");
                List<String> recordDescp_list = caseData.getRecordDescp_list();
                // The description list goes through two ImageHelper calls: one gives the strings
                // for the thumbnail, the other the text. When the first returns any strings, only
                // its first entry is loaded, with the default picture shown while loading and on
                // error.
                ArrayList<String> httpStrings = ImageHelper.filterHttpUrls(recordDescp_list);
                String desc = ImageHelper.joinNonHttpStrings(recordDescp_list);
                caseFileHolder.casefileDesc.setText(desc);
                if (httpStrings.size() != 0) {
                    Glide.with(activity.getApplicationContext()).load(httpStrings.get(0)).override(itemWidth,itemHeight).centerCrop().placeholder(R.drawable.default_picutre_casefile)
                            .error(R.drawable.default_picutre_casefile)
                            .into(caseFileHolder.caseFileImageOne);
                }
                caseFileHolder.casefileUser.setText(caseData.getUserName() + "");
                Glide.with(activity.getApplicationContext()).load(caseData.getUserImage()).into(caseFileHolder.casefileAvator);
                caseFileHolder.casefileDoctor.setText(caseData.getDoctor() + "");
                caseFileHolder.casefileHospital.setText(caseData.getHospital() + "");
                // Payable records show the coin icon and the price with the 医票 suffix, so a pay of
                // 20 shows 20医票. Otherwise both views become invisible but keep their space in the
                // row.
                if (caseData.isPayable()) {
                    caseFileHolder.imagePayIcon.setVisibility(View.VISIBLE);
                    caseFileHolder.coinNumNeedPay.setText(caseData.getPay() + "医票");
                } else {
                    caseFileHolder.imagePayIcon.setVisibility(View.INVISIBLE);
                    caseFileHolder.coinNumNeedPay.setVisibility(View.INVISIBLE);
                }
                return caseView;
            }
        }

        /**
         * Its fields are bound in the constructor, so they are ready as soon as the holder exists.
         */
        class ViewVideoHolder {
            @BindView(R.id.video_title)
            TextView videoTitle;
            @BindView(R.id.video_source)
            TextView videoSource;
            @BindView(R.id.video_delete)
            ImageView videoDelete;
            @BindView(R.id.video_picture)
            ImageView videoPicture;

            ViewVideoHolder(View v) {
                ButterKnife.bind(this, v);
            }
        }

        /**
         * Its fields are bound in the constructor; a row layout missing any of the twelve ids
         * makes construction throw.
         */
        class ViewCasefileHolder {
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

            ViewCasefileHolder(View v) {
                ButterKnife.bind(this, v);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the fragment's @BindView fields once its view is gone; they must not be used
        // after this.
        unbinder.unbind();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
