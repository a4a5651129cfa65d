/*
 * Shows one web page in a ProgressWebView under a title, both chosen from the starting intent.
 * onCreate finds the views, loads the content and then wires the back button. loadPageContent
 * first applies an optional "bannerInfo" parcelable, then lets a known "htmltype" value replace
 * that title and address with a fixed one.
 */
package com.qualezo.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.stats.agent.StatisticsAgent;
import com.qualezo.R;
import com.qualezo.application.MyApplication;
import com.qualezo.bean.BannerInfo;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.view.ProgressWebView;

public class ShowWebActivity extends AppCompatActivity {
    private ProgressWebView webView;
    private TextView titleView; //标题
    private ImageView backButton;
    /**
     * Used inside the click listener, where "this" would mean the listener.
     */
    private ShowWebActivity activity = this;

    public void initViews() {
        webView = (ProgressWebView) findViewById(R.id.webview);
        titleView = (TextView) findViewById(R.id.page_title);
        backButton = (ImageView) findViewById(R.id.finish_back);
        CaseFileUtils.setStatusBarColor(activity);
    }

    public void loadPageContent() {
        // A banner passed by the caller supplies the title and link to open.
        BannerInfo.DetailBean data = getIntent().getExtras().getParcelable("bannerInfo");
        if (data != null) {
            titleView.setText(data.getTitle());
            webView.loadUrl(data.getLinkUrl());
        }

        // Checked after the banner, so a matching type replaces what the banner set; a missing or
        // unknown type keeps the banner page.
        String urltype = getIntent().getStringExtra("htmltype");
        //如果是关于我们
        if ("aboutus".equals(urltype)) {
            titleView.setText("关于我们");
            webView.loadUrl("https://api.example:8443/app/page/companyIntr.do");
        }  else if ("gold".equals(urltype)) {
            titleView.setText("医票说明");
            webView.loadUrl("https://api.example:8443/app/page/ypsm.do");
        }else if ("agreement".equals(urltype)) {
            titleView.setText("用户协议");
            webView.loadUrl("https://api.example:8443/app/page/agreement.do");
        }else if ("aboutMedicineCoin".equals(urltype)) {
            titleView.setText("关于医币");
            webView.loadUrl("https://api.example:8443/app/page/ybsm.do");
        }else if("exchangeAggrement".equals(urltype)){
            //用户兑换协议
            titleView.setText("用户兑换协议");
            webView.loadUrl("https://api.example:8443/app/page/userAgreement.do");
        }else if ("signChoiceDetail".equals(urltype)) {
            titleView.setText("签约说明");
            // Uses the same address as "exchangeAggrement" but with a different title.
            webView.loadUrl("https://api.example:8443/app/page/userAgreement.do");
        }
    }

    public void bindBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_web);

        ((MyApplication) getApplication()).addActivity(this);
        // initViews must run first because loadPageContent writes to titleView and webView.
        initViews();
        loadPageContent();
        bindBackButton();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume for the statistics agent.
        StatisticsAgent.onPageEnd(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatisticsAgent.onPageStart(this);
    }
}
