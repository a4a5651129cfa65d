/*
 * Shows the user's gold coin balance and leads to buying coins, the coin record, an information
 * page and cash-out. Every onResume fetches the user profile with the stored token, displays the
 * gold count and caches it in UserPreferences as goldNum. When the server or network fails, the
 * cached value is shown instead. Cash-out fetches the profile again rather than trusting the
 * cache, and opens the amount screen only when the fresh balance is at least 500. A server answer
 * of illegalLogin clears the local login flag and opens the login screen.
 */
package com.qualezo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.qualezo.R;
import com.qualezo.application.MyApplication;
import com.qualezo.bean.UserInfo;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.UserPreferences;
import com.qualezo.wxapi.WXPayEntryActivity;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GoldCoinActivity extends AppCompatActivity
        implements View.OnClickListener {

    private ImageView finishBack;
    private ImageView aboutGoldCoin;
    private LinearLayout buyCoin,coinRecord;
    private Button coinToMoneyButton;
    private TextView currentCoinNumber;
    /**
     * Reference to the activity itself for use as a Context inside the anonymous callbacks.
     */
    private GoldCoinActivity self = this;
    private UserPreferences prefs;
    /**
     * Created in initData, which runs in onCreate before the first onResume, so it is always set
     * by the time a profile response is parsed.
     */
    private Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gold_coin);
        ((MyApplication) getApplication()).addActivity(this);
        initViews();
        initData();
        initListeners();
    }

    /***
     * 加载金币数量
     */
    private void loadGoldCoins() {
        // Only the token header identifies the user; the detail field of a success response is the
        // user object itself, parsed straight into UserBean.
        OkHttpUtils.post("https://api.example:8443/app/user/findUser.do")
                .headers("token", prefs.getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(
                            boolean isFromCache, String s, Request request, Response response) {
                        try {
                            JSONObject ret = new JSONObject(s);
                            String result = ret.getString("result");
                            if ("success".equals(result)) {
                                String detail = ret.getString("detail");
                                UserInfo.DetailBean.UserBean user = gson.fromJson(detail, UserInfo.DetailBean.UserBean.class);
                                long goldNum = user.getGold();
                                prefs.putString("goldNum", goldNum + "");
                                currentCoinNumber.setText(goldNum + "");
                            } else if ("illegalLogin".equals(ret.getString("detail"))) {
                                CaseFileUtils.showToast(self, "账号过期，请重新登录");
                                prefs.putBoolean("isLogin", false);
                                startActivity(new Intent(self, LoginActivity.class));
                            } else {
                                CaseFileUtils.showToast(self, "服务器开小差去了，马上回来！");
                                // For any other server failure the last cached balance is
                                // displayed.
                                currentCoinNumber.setText(prefs.getString("goldNum") + "");
                            }
                        } catch (JSONException e) {
                            // A parse failure leaves the displayed balance unchanged and shows no
                            // message.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(
                            boolean isFromCache, Call call, Response response, Exception e) {
                        // On a network error the cached balance is shown, so the screen never
                        // stays blank.
                        currentCoinNumber.setText(prefs.getString("goldNum") + "");
                        CaseFileUtils.showToast(self, "网络连接错误，请检查您的网络设置");
                    }
                });
    }


    /***
     * 初始化控件
     */
    public void initViews() {
        finishBack = (ImageView) findViewById(R.id.finish_back);
        aboutGoldCoin = (ImageView) findViewById(R.id.about_gold_coin);
        currentCoinNumber = (TextView) findViewById(R.id.current_coin_number);
        buyCoin = (LinearLayout) findViewById(R.id.buy_coin);
        coinRecord = (LinearLayout) findViewById(R.id.coin_record);
        coinToMoneyButton = (Button) findViewById(R.id.button_coinToMoney);
        CaseFileUtils.setStatusBarColor(self);
    }


    /***
     * 初始化Gson和用户数据存储
     */
    public void initData() {
        gson = new Gson();
        prefs = UserPreferences.getInstance();
    }


    /**
     * 初始化监听器
     */
    public void initListeners() {
        finishBack.setOnClickListener(this);
        aboutGoldCoin.setOnClickListener(this);
        buyCoin.setOnClickListener(this);
        coinRecord.setOnClickListener(this);
        coinToMoneyButton.setOnClickListener(this);
    }


    /***
     * 提现金币
     */
    public void cashOut(){
        // Queries the same endpoint as loadGoldCoins, so the withdrawal check uses the server's
        // current balance, and updates the display and the cache along the way.
        OkHttpUtils.post("https://api.example:8443/app/user/findUser.do")
                .headers("token", prefs.getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(
                            boolean isFromCache, String s, Request request, Response response) {
                        try {
                            JSONObject ret = new JSONObject(s);
                            String result = ret.getString("result");
                            if ("success".equals(result)) {
                                String detail = ret.getString("detail");
                                UserInfo.DetailBean.UserBean user = gson.fromJson(detail, UserInfo.DetailBean.UserBean.class);
                                long goldNum = user.getGold();
                                prefs.putString("goldNum", goldNum + "");
                                currentCoinNumber.setText(goldNum + "");
                                // The limit is inclusive: a balance of 500 opens
                                // SetMoneyNumberActivity, while 499 shows the toast and stays on
                                // this screen.
                                if (goldNum >= 500) {
                                    startActivity(new Intent(GoldCoinActivity.this, SetMoneyNumberActivity.class));
                                } else {
                                    CaseFileUtils.showToast(GoldCoinActivity.this.self, "金币大于500才能提现哦！");
                                }
                            } else {
                                String detailResult = ret.getString("detail");
                                if ("illegalLogin".equals(detailResult)) {
                                    CaseFileUtils.showToast(self, "账号过期，请重新登录");
                                    prefs.putBoolean("isLogin", false);
                                    startActivity(new Intent(self, LoginActivity.class));
                                } else {
                                    CaseFileUtils.showToast(self, "服务器开小差去了，马上回来！");
                                    currentCoinNumber.setText(prefs.getString("goldNum") + "");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(
                            boolean isFromCache, Call call, Response response, Exception e) {
                        currentCoinNumber.setText(prefs.getString("goldNum") + "");
                        CaseFileUtils.showToast(self, "网络连接错误，请检查您的网络设置");
                    }
                });
    }


    /***
     * 页面跳转
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finish_back:
                finish();
                break;
            case R.id.buy_coin:
                // Relies only on the local flag, which is cleared when a profile request returns
                // illegalLogin; the login screen is opened with the extra source set to buyCoin.
                if (prefs.getBoolean("isLogin")) {
                    startActivity(new Intent(this,WXPayEntryActivity.class));
                } else {
                    CaseFileUtils.showToast(self, "账号过期，请重新登录");
                    startActivity(new Intent(self, LoginActivity.class).putExtra("source", "buyCoin"));
                }
                break;
            case R.id.coin_record:
                // The coin record screen opens without checking the login flag.
                startActivity(new Intent(this,CoinRecordActivity.class));
                break;
            case R.id.button_coinToMoney:
                cashOut();
                break;
            case R.id.about_gold_coin:
                Intent intent = new Intent(self, ShowWebActivity.class);
                intent.putExtra("htmltype", "gold");
                startActivity(intent);
                break;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        com.stats.agent.StatisticsAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the balance every time the screen comes
        // back to the foreground, for example after buying coins or cashing out.
        loadGoldCoins();
        com.stats.agent.StatisticsAgent.onResume(this);
    }
}
