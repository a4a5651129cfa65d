/*
 * Lets the user pick a ticket package and a payment channel, asks the backend to create an order,
 * and passes that order to the WeChat or Alipay SDK. changeBackground and setPayWay store the
 * choice in the money, subject, goldNum and payWay fields, and onClick checks these fields before
 * branching. On the WeChat path, the prepay fields go to PayUtil.pay, and the outcome comes back
 * through onNewIntent and handleIntent into onResp. On the Alipay path, PayTask runs on a worker
 * thread and posts its result to handler on the main thread. Both success paths set result 9999
 * and finish.
 */
package com.qualezo.wxapi;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.lzy.okhttputils.request.PostRequest;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.qualezo.R;
import com.qualezo.activity.LoginActivity;
import com.qualezo.pay.alipay.PayResult;
import com.qualezo.pay.PayUtil;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.DialogUtil;
import com.qualezo.util.UserPreferences;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends AppCompatActivity implements View.OnClickListener, IWXAPIEventHandler {

    /**
     * Lets the anonymous callbacks, the Handler and the Runnable refer to the Activity, because
     * inside them `this` is the inner object.
     */
    private WXPayEntryActivity activity = this;
    private String subject;
    /**
     * Fixed text sent as the "body" parameter of the Alipay order request only.
     */
    private String body = "该测试商品的详细描述";
    // 充值的金额，单位元
    private int money = 0;
    // 支付方式，0是微信，1是支付宝，2是未选择
    private int payWay = 2;
    /**
     * Ticket count as a string, sent with both order requests; it stays null until a package is
     * chosen.
     */
    private String goldNum;
    private UserPreferences prefs;

    StringBuffer logBuffer = new StringBuffer();
    // 微信接口
    private IWXAPI wxApi;
    /**
     * Created once in initData and handed to PayUtil.pay on every WeChat order.
     */
    PayReq payReq;

    private TextView titleText;
    private TextView payMoneyText;

    private ImageView backButton;
    private Button payButton;

    // 当前选中的充值金币view
    private View selectedCoinView;

    // 选中的支付方式view
    private View selectedPayWayView;

    /**
     * Created in onBefore of each order request; the error and response handlers dismiss it, so
     * they rely on onBefore having run first.
     */
    private Dialog loadingDialog;


    /**
     * The order matters: initData sets text on titleText, which initViews looks up, and
     * bindListeners needs the buttons found by initViews.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_coin);
        initViews();
        initData();
        bindListeners();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // WeChat returns the payment outcome by re-delivering an intent to this activity;
        // handleIntent decodes it and calls onResp.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only responses whose type is 5 are acted on. Error codes other than 0, -1 and -2 produce
        // no message.
        if (resp.getType() == 5) {
            if (resp.errCode == 0) {
                CaseFileUtils.showToast(activity,"支付成功");
                // A caller that started this screen for a result can treat 9999 as a completed
                // payment.
                setResult(9999);
                finish();
            } else if (resp.errCode == -1) {
                CaseFileUtils.showToast(activity, "支付失败，请重试");
            } else if (resp.errCode == -2) {
                CaseFileUtils.showToast(activity, "支付已取消");
            }
        }
    }

    /**
     * Created while the activity is being built on the main thread, so handleMessage runs there
     * and may show toasts and call finish. payThread sends messages with what = 1.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // msg.obj is the raw string returned by PayTask.pay, and the status is read
                    // from it.
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {
                        CaseFileUtils.showToast(activity,"支付成功");
                        setResult(9999);
                        finish();
                    } else {
                        // resultStatus 为非9000时，"8000"表示支付结果确认中
                        if (TextUtils.equals(resultStatus, "8000")) {
                            CaseFileUtils.showToast(activity, "支付结果确认中");

                        } else {
                            // 其他值判断为支付失败
                            CaseFileUtils.showToast(activity, "支付失败");
                        }
                    }
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * 根据点击的view的id，返回对应的充值金币说明
     * @param selectedViewId
     * @return
     */
    private String getCoinTitle(int selectedViewId){
        // Returns null for any id outside the six packages. This switch, getCoinGoldNum and
        // getCoinCount must list the same ids. The ticket count is ten times the price, e.g.
        // coin_12 gives 12 yuan, "120" and "购买120张阅读医票".
        String coinTitle = null;
        switch(selectedViewId){
            case R.id.coin_3:
                coinTitle = "购买30张阅读医票";
                break;
            case R.id.coin_6:
                coinTitle = "购买60张阅读医票";
                break;
            case R.id.coin_12:
                coinTitle = "购买120张阅读医票";
                break;
            case R.id.coin_18:
                coinTitle = "购买180张阅读医票";
                break;
            case R.id.coin_30:
                coinTitle = "购买300张阅读医票";
                break;
            case R.id.coin_60:
                coinTitle = "购买600张阅读医票";
                break;
        }
        return coinTitle;
    }

    /**
     * 判断输入条件是否完整
     * @param money
     * @param payWay
     * @return
     */
    private boolean isValidPayInput(int money, int payWay){
        boolean isValid = true;
        // 充值金币数量为0或者支付方式不为微信和支付宝，都是不合法的
        if(money == 0 || (payWay != 0 && payWay != 1)){
            if(money == 0){
                CaseFileUtils.showToast(activity, "请选择充值金币数量");
            }else if(payWay == 2){
                CaseFileUtils.showToast(activity, "请选择支付方式");
            }
            isValid = false;
        }
        return isValid;
    }

    /**
     * 获取view对应的金币数量
     * @param selectedViewId
     * @return
     */
    private String getCoinGoldNum(int selectedViewId){
        String goldNum = null;
        switch(selectedViewId){
            case R.id.coin_3:
                goldNum = "30";
                break;
            case R.id.coin_6:
                goldNum = "60";
                break;
            case R.id.coin_12:
                goldNum = "120";
                break;
            case R.id.coin_18:
                goldNum = "180";
                break;
            case R.id.coin_30:
                goldNum = "300";
                break;
            case R.id.coin_60:
                goldNum = "600";
                break;
        }
        return goldNum;
    }

    /**
     * 根据选择的view得到充值的金额
     * @param selectedViewId
     * @return
     */
    private int getCoinCount(int selectedViewId){
        int moneyNum = 0;
        switch (selectedViewId){
            case R.id.coin_3:
                moneyNum = 3;
                break;
            case R.id.coin_6:
                moneyNum = 6;
                break;
            case R.id.coin_12:
                moneyNum = 12;
                break;
            case R.id.coin_18:
                moneyNum = 18;
                break;
            case R.id.coin_30:
                moneyNum = 30;
                break;
            case R.id.coin_60:
                moneyNum = 60;
                break;
        }
        return moneyNum;
    }

    /**
     * 获取选择的支付方式
     * @param selectedViewId
     * @return
     */
    private int getPayWayType(int selectedViewId){
        // 2 matches the field's "not chosen" default, so any id other than the two pay-way views
        // leaves the input invalid.
        int payWay = 2;
        switch(selectedViewId){
            case R.id.pay_way_wx:
                payWay = 0;
                break;
            case R.id.pay_way_ali:
                payWay = 1;
                break;
        }
        return payWay;
    }
    /**
     * 发起支付
     */
    private void startWxPay(){
        // If PayUtil.isPayAvailable returns false, no order is requested.
        if(PayUtil.isPayAvailable(activity,wxApi)){
            //先去请求服务器生成订单
            requestWxPayOrder();

        }
    }

    /**
     * 调用微信支付
     */
    private void requestWxPayOrder() {
        PostRequest request = OkHttpUtils.post("https://pay.example:8443/app/weixinpay/unifiedorder.do");
        // money is in yuan, so the WeChat request sends it times 100, e.g. 18 becomes "1800". The
        // Alipay request sends the plain "18". Both requests send the stored login token as a
        // header.
        request.headers("token", prefs.getString("token")).params("describe",subject).params("money","" + money*100).params("goldNum",goldNum).execute(new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {

                loadingDialog = DialogUtil.createPayProgressDialog(activity);
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                loadingDialog.dismiss();
                CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
            }

            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                handleWxOrderResponse(isFromCache, s, request, response);
            }
        });
    }

    /**
     * Expects a JSON object with "result" and "detail"; on success, "detail" is itself a JSON
     * string holding the prepay fields. A missing key or bad JSON throws JSONException, which
     * falls to the generic server-error toast.
     */
    private void handleWxOrderResponse(boolean isFromCache, String s, Request request, Response response) {
        try {
            JSONObject json = new JSONObject(s);
            String result=json.getString("result");
            // Dismissed before the branch, so every parsed outcome closes the dialog.
            loadingDialog.dismiss();
            if("success".equals(result)){
                Map<String, String> map = new HashMap<>();
                String data=json.getString("detail");
                JSONObject object = new JSONObject(data);
                map.put("sign", object.getString("sign"));
                map.put("return_code", object.getString("return_code"));
                map.put("trade_type", object.getString("trade_type"));
                map.put("result_code", object.getString("result_code"));
                map.put("appid", object.getString("appid"));
                map.put("nonce_str", object.getString("nonce_str"));
                map.put("prepay_id", object.getString("prepay_id"));
                map.put("return_msg", object.getString("return_msg"));
                // Payment happens outside this method; its outcome arrives later in onResp, not
                // here.
                PayUtil.pay(wxApi, payReq,map);

            }else{
                String detail=json.getString("detail");
                // An expired token clears the stored login flag and opens LoginActivity on top of
                // this screen.
                if("illegalLogin".equals(detail)){
                    CaseFileUtils.showToast(activity, "账号过期，请重新登录");
                    loadingDialog.dismiss();
                    prefs.putBoolean("isLogin", false);
                    startActivity(new Intent(activity,LoginActivity.class));
                }else if("unknownError".equals(detail)){
                    CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                }else{
                    // Any other detail text from the server is shown to the user verbatim.
                    CaseFileUtils.showToast(activity, json.getString("detail"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            loadingDialog.dismiss();
            CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
        }
    }

    /**
     * 发起支付
     */
    private void payZhifubao() {

        //先去请求服务器生成订单
        requestAliPayOrder();
    }

    /**
     * 调用支付宝支付
     */
    private void requestAliPayOrder() {
        PostRequest request = OkHttpUtils.post("https://pay.example:8443/app/alipay/getOrderInfo.do");
        request.headers("token", prefs.getString("token")).params("subject",subject).params("body",body).params("price","" + money).params("goldNum",goldNum).execute(new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                loadingDialog = DialogUtil.createPayProgressDialog(activity);
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                loadingDialog.dismiss();
                CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
            }

            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                handleAliOrderResponse(isFromCache, s, request, response);
            }
        });
    }

    /**
     * Kept in a field so the Runnable below can read the order string that the server returned in
     * "detail".
     */
    private String payInfo;
    private void handleAliOrderResponse(boolean isFromCache, String s, Request request, Response response) {
        try {
            JSONObject json = new JSONObject(s);
            String result=json.getString("result");
            if("success".equals(result)){
                loadingDialog.dismiss();
                payInfo=json.getString("detail");
                // PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread. Its
                // result string goes back to the main thread through handler as a message with
                // what = 1.
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(activity);
                        String result = alipay.pay(payInfo, true);
                        // 将支付结果交给handler处理
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = result;
                        handler.sendMessage(msg);
                    }
                };
                Thread payThread = new Thread(payRunnable);
                payThread.start();

            }else{
                String detail=json.getString("detail");
                if("illegalLogin".equals(detail)){
                    CaseFileUtils.showToast(activity, "账号过期，请重新登录");
                    loadingDialog.dismiss();
                    prefs.putBoolean("isLogin", false);
                    startActivity(new Intent(activity,LoginActivity.class));
                }else{
                    loadingDialog.dismiss();
                    CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            loadingDialog.dismiss();
            CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
        }
    }

    /**
     * 改变view的背景色
     * @param view
     */
    public void changeBackground(View view){
        // Only one package stays selected: the previous view is cleared before the new one is
        // marked. The price, title and ticket count all come from the view id, and the price in
        // yuan is shown on screen. An id outside the six packages yields money 0, which
        // isValidPayInput rejects.
        if(selectedCoinView != null){
            selectedCoinView.setSelected(false);
        }
        view.setSelected(true);
        selectedCoinView = view;
        this.money = getCoinCount(selectedCoinView.getId());
        this.subject = getCoinTitle(selectedCoinView.getId());
        this.goldNum = getCoinGoldNum(selectedCoinView.getId());
        payMoneyText.setText("" + money);
    }

    /**
     * 设置充值方式
     * @param view
     */
    public void setPayWay(View view){
        // Only one pay-way view stays selected; its id is turned into 0, 1 or 2 by getPayWayType.
        if(selectedPayWayView != null){
            selectedPayWayView.setSelected(false);
        }
        view.setSelected(true);
        selectedPayWayView = view;
        this.payWay = getPayWayType(selectedPayWayView.getId());
    }

    public void initViews(){
        backButton = (ImageView) findViewById(R.id.finish_back);
        titleText = (TextView) findViewById(R.id.page_title);
        payMoneyText = (TextView) findViewById(R.id.pay_money_number);
        payButton = (Button) findViewById(R.id.pay_money);
        CaseFileUtils.getAddIconPath(activity);
    }
    public void initData(){
        titleText.setText("医票充值");
        this.prefs=UserPreferences.getInstance();

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // Handles the intent that launched this activity, so a WeChat response that started it
        // also reaches onResp; later responses come through onNewIntent.
        wxApi.handleIntent(getIntent(), this);
        // wx
        payReq = new PayReq();
    }
    public void bindListeners(){
        backButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the back and pay buttons are registered here; package and pay-way views reach
        // changeBackground and setPayWay by another route.
        switch (view.getId()){
            case R.id.finish_back:
                finish();
                break;
            case R.id.pay_money:
                // After validation, payWay can only be 0 or 1, so one of the two branches below
                // always runs.
                if(isValidPayInput(money,payWay)){
                    switch(payWay){
                        case 1:
                            payZhifubao();
                            break;
                        case 0:
                            startWxPay();
                            break;
                    }
                }
                break;
        }
    }
}
