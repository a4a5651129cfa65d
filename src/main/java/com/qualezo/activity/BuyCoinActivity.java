/*
 * Runs the coin top-up screen, where the user picks a coin package and a payment method and then
 * taps buy to start a WeChat or Alipay order. changeBackground and setPayWay take the tapped
 * package or method view, highlight it, clear the previous one and store the values derived from
 * its id in fields. The buy button reads those fields and validates them. For WeChat it must first
 * pass PayPermissionChecker before the order request is posted, and the server reply goes to
 * WeChatOrderCallback or AlipayOrderCallback, each given this activity.
 */
package com.qualezo.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.lzy.okhttputils.OkHttpUtils;
import com.qualezo.R;
import com.qualezo.pay.wechat.PayPermissionChecker;
import com.qualezo.utils.ToastUtil;
import com.qualezo.utils.UserPrefs;

public class BuyCoinActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener {
    private ImageView backButton;
    private TextView titleView;
    private TextView coinCountView;
    private Button payButton;
    /**
     * The last selected views are kept so that the next pick can clear their selected state.
     */
    private View selectedCoinView;
    private View selectedPayView;

    private UserPrefs prefs;

    Dialog progressDialog;

    BuyCoinActivity activity = BuyCoinActivity.this;

    /**
     * Holds the month count from getMonths for the chosen package; 0 means nothing is chosen yet
     * and blocks buying.
     */
    private int selectedCoin = 0;

    private String goodsName;
    private String productDesc = "该测试商品的详细描述";
    private String goldNum;

    /**
     * Payment method code as produced by getPayWayFromId: 0 WeChat, 1 Alipay, 2 none chosen.
     */
    private int payWay = 2;

    com.tencent.mm.sdk.openapi.IWXAPI wxApi;

    com.tencent.mm.sdk.modelpay.PayReq wxPayReq;

    String orderInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_coin_layout);
        initViews();
        initData();
        bindListeners();
    }

    public void initViews() {
        backButton = (ImageView) findViewById(R.id.back);
        titleView = (TextView) findViewById(R.id.tv_title);
        coinCountView = (TextView) findViewById(R.id.tv_coin_num);
        payButton = (Button) findViewById(R.id.bt_buy);
        StatusBarUtil.setColor(this, 16777215, 255);
    }

    public void initData() {
        titleView.setText("金币充值");
        prefs = UserPrefs.get(activity);
        // The WeChat API object is created and registered here, before payByWeChat can hand it to
        // PayPermissionChecker.
        wxApi = com.tencent.mm.sdk.openapi.WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        wxPayReq = new com.tencent.mm.sdk.modelpay.PayReq();
    }

    public void bindListeners() {
        backButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.bt_buy:
                if (validateSelection(selectedCoin, payWay)) {
                    // There is no default case because validateSelection has already rejected
                    // every code other than 0 and 1.
                    switch (payWay) {
                        case 0:
                            //微信支付
                            payByWeChat();
                            break;
                        case 1:
                            payByAlipay();
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Returns false when no package is chosen or the method code is not 0 or 1. The package
     * message wins: with coin 0 and way 0 only the package toast shows, and with coin 6 and way 2
     * the method toast shows. A code outside 0 to 2 with a package chosen fails with no toast.
     */
    private boolean validateSelection(int coin, int way) {
        boolean isValid = true;
        if (coin == 0 || (way != 0 && way != 1)) {
            if (coin == 0)
                ToastUtil.show(this, "请选择充值金币数量");
            else if (way == 2)
                ToastUtil.show(this, "请选择支付方式");
            isValid = false;
        } else
            isValid = true;
        return isValid;
    }

    /**
     * Maps a method view id to its code; any other id yields 2, which validateSelection rejects.
     */
    private int getPayWayFromId(int id) {
        int way = 2;
        switch (id) {
            //微信支付
            case R.id.buy_by_wechat:
                way = 0;
                break;
            case R.id.buy_by_alipay:
                way = 1;
                break;
        }
        return way;
    }

    /**
     * getProductName, getMonths and getGoldAmount are parallel lookups over the same six package
     * ids and must be kept in step; an unknown id gives null, 0 and null.
     */
    private String getProductName(int id) {
        String month = null;
        switch (id) {
            case R.id.coin_3_month:
                month = "购买300个阅读金币";
                break;
            case R.id.coin_6_month:
                month = "购买600个阅读金币";
                break;

            case R.id.coin_1_year:
                month = "购买1200个阅读金币";
                break;

            case R.id.coin_1_half_year:
                month = "购买1800个阅读金币";
                break;
            case R.id.coin_3_year:
                month = "购买3000个阅读金币";
                break;

            case R.id.coin_6_year:
                month = "购买6000个阅读金币";
                break;

        }
        return month;
    }

    /**
     * For example, coin_1_year gives 12 here, the 1200-coin name and gold "1200". This month
     * value, not the gold count, is what coinCountView displays.
     */
    private int getMonths(int id) {
        int month = 0;
        switch (id) {
            case R.id.coin_3_month:
                month = 3;
                break;
            case R.id.coin_6_month:
                month = 6;
                break;

            case R.id.coin_1_year:
                month = 12;
                break;

            case R.id.coin_1_half_year:
                month = 18;
                break;
            case R.id.coin_3_year:
                month = 30;
                break;

            case R.id.coin_6_year:
                month = 60;
                break;

        }
        return month;
    }

    private String getGoldAmount(int id) {
        String gold = null;
        switch (id) {
            case R.id.coin_3_month:
                gold = "300";
                break;
            case R.id.coin_6_month:
                gold = "600";
                break;

            case R.id.coin_1_year:
                gold = "1200";
                break;

            case R.id.coin_1_half_year:
                gold = "1800";
                break;
            case R.id.coin_3_year:
                gold = "3000";
                break;

            case R.id.coin_6_year:
                gold = "6000";
                break;

        }
        return gold;
    }

    /**
     * The order request is sent only when PayPermissionChecker.check returns true for this
     * activity and wxApi.
     */
    private void payByWeChat() {
        if (PayPermissionChecker.check(this, wxApi))
            requestWeChatOrder();
    }

    /**
     * money is the string "1" for every package; the chosen package reaches the server only
     * through describe and goldNum.
     */
    private void requestWeChatOrder() {
        OkHttpUtils
                .post("http://203.0.113.10:8080/app/weixinpay/unifiedorder.do")
                .headers("token", prefs.getString("token"))
                .params("describe", goodsName)
                .params("money", "1")
                .params("goldNum", goldNum)
                .execute(new WeChatOrderCallback(activity));
    }

    private void payByAlipay() {
        requestAlipayOrder();
    }

    /**
     * Sends the package name as subject, the fixed productDesc as body, the fixed price "0.01" and
     * goldNum.
     */
    private void requestAlipayOrder() {
        OkHttpUtils
                .post("http://203.0.113.10:8080/app/alipay/getOrderInfo.do")
                .headers("token", prefs.getString("token"))
                .params("subject", goodsName)
                .params("body", productDesc)
                .params("price", "0.01")
                .params("goldNum", goldNum)
                .execute(new AlipayOrderCallback(activity));
    }

    /**
     * Tapping coin_6_month, for instance, leaves selectedCoin at 6 and goldNum at "600", and shows
     * "6" in coinCountView.
     */
    public void changeBackground(View view) {
        if (selectedCoinView != null)
            selectedCoinView.setSelected(false);
        view.setSelected(true);
        selectedCoinView = view;
        selectedCoin = getMonths(selectedCoinView.getId());
        goodsName = getProductName(selectedCoinView.getId());
        goldNum = getGoldAmount(selectedCoinView.getId());
        coinCountView.setText(selectedCoin + "");
    }

    public void setPayWay(View view) {
        if (selectedPayView != null)
            selectedPayView.setSelected(false);
        view.setSelected(true);
        selectedPayView = view;
        // An unrecognised view sets payWay back to 2, so a later buy tap shows the choose-method
        // toast.
        payWay = getPayWayFromId(selectedPayView.getId());
    }

    /**
     * The handler is created at construction, so it exists before onCreate runs.
     */
    Handler handler = new PayHandler(this);

    StringBuffer buffer = new StringBuffer();
}
