/*
 * Lets the user withdraw gold coins. It fetches the current balance into goldText, caching it in
 * preferences under "goldNum" and showing that cache when the fetch fails. While the user types,
 * the amount turns red if it is more than the displayed balance, and "apply all" copies the
 * balance into the input. Submit checks the amount against the displayed balance and a 500
 * minimum, then opens the bank-card screen and stores the amount under "applyMoneyNum". Both
 * checks read the balance from goldText, so the text shown there is the value used.
 */
package com.qualezo.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.PostRequest;
import com.qualezo.R;
import com.qualezo.application.MyApplication;
import com.qualezo.bean.UserInfo;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.UserPreferences;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SetMoneyNumberActivity extends AppCompatActivity implements View.OnClickListener {

	private SetMoneyNumberActivity self = this;

	private TextView pageTitle;
	private TextView cancelText;
	private Button submitButton;
	private EditText moneyInput;
	private TextView goldText;
	private TextView applyAllText;

	private UserPreferences prefs;
	private Gson gson;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_money_number);
		((MyApplication) getApplication()).addActivity(this);

		// initViews runs first because the request started by initData writes to goldText.
		initViews();
		initData();
		initListeners();
	}

	private void loadUserGold() {
		PostRequest request = OkHttpUtils.post("https://api.example:8443/app/user/findUser.do")
				.headers("token", prefs.getString("token"));
		request.execute(new StringCallback() {
			@Override
			public void onResponse(boolean isFromCache, String s, Request request, Response response) {
				try {
					JSONObject jsonObject = new JSONObject(s);
					if ("success".equals(jsonObject.getString("result"))) {
						// detail holds the user object; getString returns it as JSON text, which
						// Gson maps to UserBean.
						UserInfo.DetailBean.UserBean user = gson.fromJson(jsonObject.getString("detail"), UserInfo.DetailBean.UserBean.class);
						long goldNum = user.getGold();
						// The fresh balance is cached as text so a later failure can still show
						// it.
						prefs.putString("goldNum", goldNum + "");
						goldText.setText(goldNum + "");
					} else {
						// The server's detail text becomes the toast, and the cached balance is
						// shown.
						CaseFileUtils.showToast(self, jsonObject.getString("detail"));
						goldText.setText("" + prefs.getString("goldNum"));

					}
				} catch (JSONException e) {
					e.printStackTrace();
					goldText.setText("" + prefs.getString("goldNum"));
				}
			}

			@Override
			public void onError(boolean isFromCache, Call call, Response response, Exception e) {
				goldText.setText("" + prefs.getString("goldNum"));
				CaseFileUtils.showToast(self, "网络连接错误，请检查您的网络设置");
			}
		});
	}

	/** A typed amount too long to parse is more than any balance. */
	private static long parseAmount(String num) {
		try {
			return Long.parseLong(num);
		} catch (NumberFormatException e) {
			// Any text Long cannot parse, such as a lone minus sign, also gives Long.MAX_VALUE, so
			// it never passes the balance check.
			return Long.MAX_VALUE;
		}
	}

	/**
	 * Rules in order: input non-empty, no more than the balance, at least 500. With a balance of
	 * 800, 600 passes, 400 fails the minimum and 900 fails the balance check. The balance text
	 * must parse as int.
	 */
	private boolean validateWithdraw() {
		String moneyNum = moneyInput.getText().toString();
		if (!TextUtils.isEmpty(moneyNum)) {
			String goldNum = goldText.getText().toString();
			int gold;
			try {
				// The balance is parsed as int, so balance text that is not an int, such as an
				// empty label, stops here with a toast.
				gold = Integer.parseInt(goldNum);
			} catch (NumberFormatException e) {
				CaseFileUtils.showToast(self, "当前金币数量获取失败，请稍后再试");
				return false;
			}
			long money = parseAmount(moneyNum);
			// gold widens to long for the compare, so Long.MAX_VALUE from parseAmount fails here;
			// a parsed negative amount passes this check but fails the 500 minimum.
			if (money <= gold) {
				if (money >= 500) return true;
				else CaseFileUtils.showToast(self,"提现金币数量大于或等于500才能提现");
			} else CaseFileUtils.showToast(self, "提现金币数量不能大于当前账户金币哦");
		} else CaseFileUtils.showToast(self, "提现金币不能为空哦！");
		return false;
	}

	private void fillAllGold() {
		// Copying the balance fires onTextChanged, which keeps the normal colour since the amount
		// equals the balance; the cursor is then moved to the end.
		moneyInput.setText(goldText.getText());
		moneyInput.setSelection(moneyInput.getText().length());
	}

	public void initViews() {
		pageTitle = (TextView) findViewById(R.id.page_title);
		cancelText = (TextView) findViewById(R.id.text_cancel);
		submitButton = (Button) findViewById(R.id.money_sumbit);
		moneyInput = (EditText) findViewById(R.id.edit_money_number);
		goldText = (TextView) findViewById(R.id.current_gold_number);
		applyAllText = (TextView) findViewById(R.id.apply_all);

		CaseFileUtils.setStatusBarColor(self);
	}

	public void initData() {
		pageTitle.setText("金币提现");
		gson = new Gson();
		prefs = UserPreferences.getInstance();
		loadUserGold();
	}

	public void initListeners() {
		cancelText.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		applyAllText.setOnClickListener(this);
		moneyInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String goldNum = goldText.getText().toString();
				String typedAmount = s.toString();
				// The colour updates only when both texts are non-empty, so clearing the input
				// keeps the last colour. With a balance of 800, typing 9 and 90 stays dark grey
				// and 900 turns red.
				if(!TextUtils.isEmpty(typedAmount) && !TextUtils.isEmpty(goldNum)){
					if(parseAmount(typedAmount) > Long.parseLong(goldNum)){
						moneyInput.setTextColor(Color.RED);
					}else {
						moneyInput.setTextColor(0xff333333);
					}
				}

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.text_cancel:
				finish();
				break;
			case R.id.money_sumbit:
				if (validateWithdraw()) {
					// 验证成功之后，跳转到关联银行卡
					startActivity(new Intent(this, BindBankCardActivity.class));
					// The validated amount is stored as its raw typed text, after the bank-card
					// screen has been started.
					prefs.putString("applyMoneyNum", moneyInput.getText().toString());
				}
				break;
			case R.id.apply_all:
				// 全部提现
				fillAllGold();
				break;
		}
	}
}
