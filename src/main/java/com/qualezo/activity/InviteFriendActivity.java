/*
 * Shows the signed-in user's invite code from preferences, refreshes the invite reward from the
 * server on every resume, and lets the user share an invite through OnekeyShare. onCreate runs
 * findViews, initData and bindListeners in that order, because initData fills views and loads
 * prefs, which refreshAwardMoney in onResume then needs. When the server cannot be reached or
 * answers badly, the last reward saved in preferences is shown instead.
 */
package com.qualezo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.qualezo.R;
import com.qualezo.application.MyApplication;
import com.qualezo.constant.PrefKeys;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.UserPreferences;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriendActivity extends AppCompatActivity implements View.OnClickListener {

    private InviteFriendActivity self = this;
    private TextView inviteCodeView;
    private TextView awardMoneyView;
    private String inviteCode;
    private TextView pageTitleView;
    private Button inviteButton;
    private ImageView backButton;
    private UserPreferences prefs;
    /**
     * Image URL for the share card, read from preferences; the image is left out of the share when
     * this is empty.
     */
    private String bannerUrl;

    /**
     * Posts with the stored token as a header. On success, the detail integer is cached under
     * rewardInviteKey and displayed. Otherwise, a detail of illegalLogin marks the user as logged
     * out and opens LoginActivity, while any other failure shows a toast and the cached amount.
     */
    private void refreshAwardMoney() {
        OkHttpUtils.post("https://server.example:8443/api/user/inviteGold.do")
                .headers("token", prefs.getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        // A JSONException, for example from a missing or non-integer detail, falls
                        // back to the cached amount like the other failure paths.
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int money;
                            String result = jsonObject.getString("result");
                            if ("success".equals(result)) {
                                money = jsonObject.getInt("detail");
                                prefs.putInt(PrefKeys.rewardInviteKey, money);
                                awardMoneyView.setText("" + money);
                            } else if ("illegalLogin".equals(jsonObject.getString("detail"))) {
                                CaseFileUtils.showToast(self, "账号过期，请重新登录");
                                prefs.putBoolean("isLogin", false);
                                startActivity(new Intent(self, LoginActivity.class));
                            } else {
                                CaseFileUtils.showToast(self, "服务器开小差去了，马上回来！");
                                money = prefs.getInt(PrefKeys.rewardInviteKey);
                                awardMoneyView.setText("" + money);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CaseFileUtils.showToast(self, "服务器开小差去了，马上回来！");
                            awardMoneyView.setText("" + prefs.getInt(PrefKeys.rewardInviteKey));
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        int money = prefs.getInt(PrefKeys.rewardInviteKey);
                        awardMoneyView.setText("" + money);
                        CaseFileUtils.showToast(self, "网络连接错误，请检查您的网络设置");
                    }
                });
    }

    /**
     * Initialises ShareSDK on every call before building the share. The title carries the invite
     * code, the same fixed page link serves as title link, URL, comment and site URL, and the app
     * name is used as the site.
     */
    private void shareInvite() {
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        oks.setTitle("邀请好友，拿医票，邀请码:" + inviteCode);
        oks.setTitleUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.qualezo");
        oks.setText("安康医档致力于为用户提供终身电子病例档案存储服务，是移动医疗行业整合病例数据，传播成功有效治疗数据方案的工作者，致力于打造医患学习、病友交互的医疗就医大数据平台");
        if (!TextUtils.isEmpty(bannerUrl)) {
            oks.setImageUrl(bannerUrl);
        }
        oks.setUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.qualezo");
        oks.setComment("http://a.app.qq.com/o/simple.jsp?pkgname=com.qualezo");
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.qualezo");

        // 启动分享GUI
        oks.show(this);
    }

    public void findViews() {
        inviteCodeView = (TextView) findViewById(R.id.invite_code);
        awardMoneyView = (TextView) findViewById(R.id.award_money);
        pageTitleView = (TextView) findViewById(R.id.page_title);
        inviteButton = (Button) findViewById(R.id.button_invite);
        backButton = (ImageView) findViewById(R.id.finish_back);
        CaseFileUtils.setStatusBarColor(self);
    }

    /**
     * Must follow findViews because it writes into inviteCodeView and pageTitleView. An empty
     * stored invite code leaves the layout's default text in place.
     */
    public void initData() {
        prefs = UserPreferences.getInstance();
        pageTitleView.setText("邀请好友");
        inviteCode = prefs.getString("inviteCode");
        if (!TextUtils.isEmpty(inviteCode)) {
            inviteCodeView.setText(inviteCode);
        }
        bannerUrl = prefs.getString("bannerPicOne");
    }

    public void bindListeners() {
        backButton.setOnClickListener(this);
        inviteButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finish_back:
                finish();
                break;
            case R.id.button_invite:
                shareInvite();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend);
        ((MyApplication) getApplication()).addActivity(this);

        findViews();
        initData();
        bindListeners();
    }

    @Override
    public void onPause() {
        super.onPause();
        com.stats.agent.StatisticsAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        com.stats.agent.StatisticsAgent.onResume(this);
        // Refreshing here rather than in onCreate updates the amount each time the user returns to
        // this screen.
        refreshAwardMoney();
    }
}
