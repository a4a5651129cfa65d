/*
 * Shows one case record, passed in through the launching intent, as a three-page pager
 * (return-visit proof, cure description, comments), with tab labels and underline indicators kept
 * in step by selectTab. onCreate binds the views, then initData reads the record and builds the
 * pages, then setListeners wires the pager and every clickable view to the single onClick switch.
 * Collect and reward first check the stored login flag and otherwise open the login screen.
 * Sharing runs in three steps: a dialog button picks a platform, shareRecord asks the server for
 * the share text, and showShare hands it to the one-key share UI and closes the dialog.
 */
package com.qualezo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.stats.agent.StatisticsAgent;
import com.qualezo.R;
import com.qualezo.adapter.ReadPageAdapter;
import com.qualezo.application.MyApplication;
import com.qualezo.bean.CaseFile;
import com.qualezo.bean.StringConstans;
import com.qualezo.constant.PrefKeys;
import com.qualezo.page.CommentInfoPage;
import com.qualezo.page.CureDescPage;
import com.qualezo.page.ReturnVisitPage;
import com.qualezo.readpage.PageBase;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.DialogUtil;
import com.qualezo.util.UserPreferences;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc  病例详情页
 */

public class CaseFileInfoActivity extends AppCompatActivity implements View.OnClickListener{


    /**
     * Tab label for page 0; selectTab sets its selected state together with left_indicator.
     */
    @BindView(R.id.text_cureproof)
    TextView text_cureproof;
    @BindView(R.id.text_curedescription)
    TextView text_curedescription;
    @BindView(R.id.text_curecomment)
    TextView text_curecomment;
    /**
     * Underline bars under the three tabs; selectTab makes exactly one of them visible for
     * positions 0 to 2.
     */
    @BindView(R.id.left_indicator)
    View left_indicator;
    @BindView(R.id.middle_indicator)
    View middle_indicator;
    @BindView(R.id.right_indicator)
    View right_indicator;

    /**
     * Holds the three pages built in initViewPager, where positions 0, 1 and 2 are proof,
     * description and comments.
     */
    @BindView(R.id.casefile_edit_viewpager)
    ViewPager edit_viewpager;
    @BindView(R.id.page_title)
    TextView case_title;
    @BindView(R.id.finish_back)
    ImageView finish_back;

    /**
     * Bottom actions handled in onClick; caseJudge only jumps to the comment page and makes no
     * request.
     */
    @BindView(R.id.case_share)
    LinearLayout caseShare;
    @BindView(R.id.case_collect)
    LinearLayout caseCollect;
    @BindView(R.id.case_reward)
    LinearLayout caseReward;
    @BindView(R.id.case_judge)
    LinearLayout caseJudge;


    /**
     * Singleton assigned in initData and read for the isLogin flag, the token and the banner image
     * URL.
     */
    public UserPreferences preferences;
    /**
     * Alias of this instance, so anonymous callbacks and helper calls can pass the activity
     * without qualifying this.
     */
    private CaseFileInfoActivity activity = this;
    /**
     * Record read from the "CaseFile" extra; its id keys the collect, share and reward requests
     * and the comment page.
     */
    private CaseFile.DetailBean caseDetail;
    private ReturnVisitPage proofPage;
    private CureDescPage descriptionPage;
    private CommentInfoPage commentPage;
    /**
     * Created anew on every share tap in initShareDialog; dismissed by cancel or after showShare
     * opens the share UI.
     */
    private Dialog shareDialog;
    /**
     * Last platform picked in the share dialog; only its name is passed on to shareRecord.
     */
    private Platform platform;
    /**
     * Set to GONE when page 2 is shown, either at start from the intent or through onPageSelected,
     * and back to VISIBLE for the other pages.
     */
    @BindView(R.id.more_layout)
    public LinearLayout moreLayout;
    //view
    private ImageView wechatShare;
    /**
     * Like wechatShare, these are looked up in the share dialog's layout each time it is created,
     * not bound by ButterKnife.
     */
    private ImageView circleShare;
    private ImageView weiboShare;
    private ImageView qqShare;
    private View shareCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_file_info);
        // Binding must follow setContentView so the annotated fields find their views; initData
        // and setListeners both use them.
        ButterKnife.bind(this);
        ((MyApplication) getApplication()).addActivity(this);
        initStatusBar();
        // The pager gets its adapter and first page before any listener is attached, so
        // initViewPager must set the tab state itself.
        initData();
        setListeners();
    }

    public void initStatusBar() {
        CaseFileUtils.setStatusBarColor(activity);
    }

    public void initData() {
        preferences = UserPreferences.getInstance();
        // The intent must carry extras with a parcelable under "CaseFile"; every later step reads
        // caseDetail.
        caseDetail = getIntent().getExtras().getParcelable("CaseFile");
        String name = caseDetail.getName();
        // When the name is null or empty, the title keeps the text it has in the layout.
        if (!TextUtils.isEmpty(name)){
            case_title.setText(name + "");
        }
        initViewPager();
    }

    private void initViewPager() {
        ArrayList<PageBase> pages = new ArrayList<>();
        proofPage = new ReturnVisitPage(activity,caseDetail);
        descriptionPage = new CureDescPage(activity,caseDetail);
        // The comment page gets only the record id, while the other two pages get the whole
        // record.
        commentPage = new CommentInfoPage(activity,caseDetail.getId());
        pages.add(proofPage);
        pages.add(descriptionPage);
        pages.add(commentPage);
        ReadPageAdapter pageAdapter = new ReadPageAdapter(pages);
        edit_viewpager.setAdapter(pageAdapter);
        // Any non-empty value of this extra opens the comment page; only a missing or empty value
        // opens page 0.
        String clickType = getIntent().getStringExtra(PrefKeys.clickTypeKey);
        if(TextUtils.isEmpty(clickType)){
            edit_viewpager.setCurrentItem(0,false);
            selectTab(0);
        }else{
            // The page change listener is not attached yet, so the tab state and the hidden bar
            // are set here directly.
            edit_viewpager.setCurrentItem(2,false);//留言
            selectTab(2);
            moreLayout.setVisibility(View.GONE);
        }
        // With 3 pages the limit is 2, so all three pages stay alive and keep their state while
        // switching.
        edit_viewpager.setOffscreenPageLimit(pages.size() - 1);

    }

    public void setListeners() {
        edit_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Both swipes and setCurrentItem calls that change the page land here, keeping the
                // tabs and the bottom bar in step.
                selectTab(position);
                if(position == 2){
                    moreLayout.setVisibility(View.GONE);
                }else {
                    moreLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Back, the tab labels and the action bar entries all share this activity's onClick.
        finish_back.setOnClickListener(this);
        text_curecomment.setOnClickListener(this);
        text_cureproof.setOnClickListener(this);
        text_curedescription.setOnClickListener(this);

        caseShare.setOnClickListener(this);
        caseCollect.setOnClickListener(this);
        caseReward.setOnClickListener(this);
        caseJudge.setOnClickListener(this);
    }

    /**
     * Positions outside 0 to 2 match no case and leave the tabs unchanged.
     */
    private void selectTab(int position) {
        switch (position){
            case 0:
                text_cureproof.setSelected(true);
                text_curedescription.setSelected(false);
                text_curecomment.setSelected(false);
                left_indicator.setVisibility(View.VISIBLE);
                middle_indicator.setVisibility(View.INVISIBLE);
                right_indicator.setVisibility(View.INVISIBLE);
                break;
            case 1:
                text_cureproof.setSelected(false);
                text_curedescription.setSelected(true);
                text_curecomment.setSelected(false);
                left_indicator.setVisibility(View.INVISIBLE);
                middle_indicator.setVisibility(View.VISIBLE);
                right_indicator.setVisibility(View.INVISIBLE);
                break;
            case 2:
                text_cureproof.setSelected(false);
                text_curedescription.setSelected(false);
                text_curecomment.setSelected(true);
                left_indicator.setVisibility(View.INVISIBLE);
                middle_indicator.setVisibility(View.INVISIBLE);
                right_indicator.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // One switch serves both the activity's views and the share dialog's buttons, since
        // initShareDialog registers this same listener.
        switch (view.getId()) {
            case R.id.text_cureproof:
                // false jumps without animation; selectTab is also called because no selection
                // event fires when the page is already current.
                edit_viewpager.setCurrentItem(0,false);
                selectTab(0);
                break;
            case R.id.text_curedescription:
                edit_viewpager.setCurrentItem(1,false);
                selectTab(1);
                break;
            case R.id.text_curecomment:
                edit_viewpager.setCurrentItem(2,false);
                selectTab(2);
                break;
            case R.id.case_share:
                initShareDialog();
                break;
            case R.id.case_collect:
                // Login state comes only from the stored isLogin flag; without it the login screen
                // opens and the action is not retried afterwards.
                if(preferences.getBoolean("isLogin")) {
                    collectRecord();
                }else {
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                }
                break;
            case R.id.case_reward:
                if(preferences.getBoolean("isLogin")) {
                    openRewardPage();
                }else {
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                }
                break;
            case R.id.case_judge:
                // Same effect as tapping the comment tab.
                selectTab(2);
                edit_viewpager.setCurrentItem(2, false);
                break;
            case R.id.finish_back:
                finish();
                break;
            case R.id.wechat_share:
                // Each share button resolves its platform and passes on only the name; the share
                // itself waits for the server reply in shareRecord.
                platform = ShareSDK.getPlatform(Wechat.NAME);
                shareRecord(platform.getName());
                break;
            case R.id.circle_share:
                platform = ShareSDK.getPlatform(WechatMoments.NAME);
                shareRecord(platform.getName());
                break;
            case R.id.weibo_share:
                platform = ShareSDK.getPlatform(SinaWeibo.NAME);
                shareRecord(platform.getName());
                break;
            case R.id.qq_share:
                platform = ShareSDK.getPlatform(QQ.NAME);
                shareRecord(platform.getName());
                break;
            case R.id.share_cancel:
                shareDialog.dismiss();
                break;
        }
    }

    private void openRewardPage() {
        Intent intent = new Intent(activity,CaseRewardActivity.class);
        // The reward screen gets the author's image, the author's name and the record id as a
        // string, under keys from StringConstans.
        intent.putExtra(StringConstans.userImage,caseDetail.getUserImage());
        intent.putExtra(StringConstans.userName,caseDetail.getUserName());
        intent.putExtra(StringConstans.caseID,caseDetail.getId()+"");
        startActivity(intent);
    }

    private void initShareDialog() {
        // A new dialog is built on every tap, so shareDialog always points to the most recent one.
        shareDialog = DialogUtil.createCaseMoreInfoDialog(activity);
        wechatShare = (ImageView) shareDialog.findViewById(R.id.wechat_share);
        circleShare = (ImageView) shareDialog.findViewById(R.id.circle_share);
        weiboShare = (ImageView) shareDialog.findViewById(R.id.weibo_share);
        qqShare = (ImageView) shareDialog.findViewById(R.id.qq_share);
        shareCancel = shareDialog.findViewById(R.id.share_cancel);

        // The dialog's buttons route back to onClick, whose share and cancel cases depend on this
        // method having run.
        wechatShare.setOnClickListener(this);
        circleShare.setOnClickListener(this);
        weiboShare.setOnClickListener(this);
        qqShare.setOnClickListener(this);
        shareCancel.setOnClickListener(this);
    }

    private void collectRecord() {
        // Posts the record id with the stored token as a header; a result of "success" means newly
        // collected, and any other result is shown as already collected.
        OkHttpUtils.post("https://www.medcase.example:8443/api/record/collectRecord.do")
                .headers("token", preferences.getString("token"))
                .params("recordId", caseDetail.getId() + "")
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if ("success".equals(jsonObject.getString("result"))) {
                                CaseFileUtils.showToast(CaseFileInfoActivity.this, "收藏成功，在收藏记录中可以查看哟");
                            } else {
                                CaseFileUtils.showToast(CaseFileInfoActivity.this, "亲，你已经收藏过了哦!");
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is only logged, and no message is shown.
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        CaseFileUtils.showToast(CaseFileInfoActivity.this, "网络错误，请检查网络连接");
                    }
                });
    }


    private void shareRecord(final String platformName) {
        // Unlike collectRecord, this request sends no token header.
        OkHttpUtils.post("https://www.medcase.example:8443/api/record/spreadRecord.do")
                .params("recordId", caseDetail.getId() + "")
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // On success the detail field is itself a JSON string, parsed again
                            // for content, name and url; for example, detail
                            // {"name":"A","content":"B","url":"U"} shares with title A, text B and
                            // link U.
                            if ("success".equals(jsonObject.getString("result"))) {
                                String detail = jsonObject.getString("detail");
                                JSONObject jsonDetail = new JSONObject(detail);
                                String content = jsonDetail.getString("content");
                                String name = jsonDetail.getString("name");
                                String url = jsonDetail.getString("url");
                                showShare(platformName, name, content,url);
                            } else if ("unknownError".equals(jsonObject.getString("detail"))) {
                                CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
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

    private void showShare(String platformName, String title,String text, String url) {
        OnekeyShare oks = new OnekeyShare();
        // A null platform name leaves the platform unset in the share UI.
        if(null!=platformName){
            oks.setPlatform(platformName);
        }
        oks.disableSSOWhenAuthorize();

        oks.setTitle(title);
        oks.setTitleUrl(url);
        // For one platform name the URL is appended to the text, so the link shows in the post
        // body; other platforms rely on setUrl and setTitleUrl.
        if(null!=platformName && platformName.equals("SinaWeibo")){
            oks.setText(text + url);//微博
        }else {
            oks.setText(text);
        }
        String bannerImageUrl = preferences.getString("bannerPicOne");
        // The image is attached only when a banner URL has been stored, so otherwise the share
        // goes out without one.
        if(!TextUtils.isEmpty(bannerImageUrl)) {
            oks.setImageUrl(bannerImageUrl);
        }
        oks.setUrl(url);
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.qualezo");
        // 启动分享GUI
        oks.show(activity);
        // Closing the dialog here means showShare must run only after initShareDialog has created
        // it.
        shareDialog.dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume are reported in pairs to the statistics agent.
        StatisticsAgent.onPause(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatisticsAgent.onResume(activity);
    }
}
