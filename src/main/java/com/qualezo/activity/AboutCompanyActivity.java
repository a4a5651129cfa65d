/*
 * Shows the app's about screen with a title and the installed version name. onCreate inflates the
 * layout and registers the activity with the application, then calls initViews, initData and
 * initListeners in that order, because each step uses fields the step before it assigned. Pause
 * and resume are reported to the statistics agent.
 */
package com.qualezo.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.stats.agent.StatisticsAgent;
import com.qualezo.R;
import com.qualezo.application.MyApplication;
import com.qualezo.update.AppVersionUtils;
import com.qualezo.util.CaseFileUtils;

public class AboutCompanyActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView finishBack;
    private TextView pageTitle,versionName;
    public void initViews() {
        pageTitle= (TextView) findViewById(R.id.page_title);
        finishBack= (ImageView) findViewById(R.id.finish_back);
        versionName= (TextView) findViewById(R.id.versionName_text);
        CaseFileUtils.setStatusBarColor(this);
    }
    public void initData() {
        pageTitle.setText("关于");
        // The version label changes only when a non-empty name comes back; otherwise the layout's
        // own text stays.
        String versionNamestr= AppVersionUtils.getVersionName(this);
        if (!TextUtils.isEmpty(versionNamestr)) {
            versionName.setText("当前版本 "+versionNamestr);
        }

    }
    public void initListeners() {
        finishBack.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        // Only the back arrow has this listener, so every other id falls through and does nothing.
        switch (view.getId()){
            case R.id.finish_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_company);
        ((MyApplication) getApplication()).addActivity(this);
        initViews();
        initData();
        initListeners();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Paired with the onResume call so the statistics agent sees each visible period.
        StatisticsAgent.onPause(this);

    }
    @Override
    public void onResume() {
        super.onResume();
        StatisticsAgent.onResume(this);
    }
}
