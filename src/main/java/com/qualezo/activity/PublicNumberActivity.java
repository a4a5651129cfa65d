/*
 * Shows a fixed page whose title and right-hand label are set in code. The back arrow and the
 * right label both just finish the activity. Like the other screens, it registers itself with
 * MyApplication on creation and reports page start and end to StatisticsAgent in onResume and
 * onPause.
 */
package com.qualezo.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.stats.agent.StatisticsAgent;
import com.qualezo.R;
import com.qualezo.application.MyApplication;

public class PublicNumberActivity extends AppCompatActivity {

    private ImageView backButton;
    private TextView titleView;
    private TextView rightTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_number);
        ((MyApplication) getApplication()).addActivity(this);
        titleView = (TextView) findViewById(R.id.page_title);
        rightTitleView = (TextView) findViewById(R.id.right_title);
        backButton = (ImageView) findViewById(R.id.finish_back);
        // 状态栏颜色与透明度
        StatusBarUtil.setColor(this, 0xffffff, 255);
        rightTitleView.setText("完成");
        titleView.setText("兑换收益");
        // Both click targets share the same behaviour: close the page with no result returned.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Paired with onResume to mark the page's visible interval.
     */
    @Override
    public void onPause() {
        super.onPause();
        StatisticsAgent.onPageEnd(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatisticsAgent.onPageStart(this);
    }
}
