/*
 * Shows a swipeable intro of four images with one button that either moves to the next page or, on
 * the last page, opens the home screen and closes the intro. onPageScrolled resets the button's
 * text and click handler from the reported position each time the pager scrolls. Pause and resume
 * are reported to a statistics agent.
 */
package com.qualezo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qualezo.R;
import com.qualezo.adapter.ImagePagerAdapter;
import com.qualezo.application.MyApplication;

import java.util.ArrayList;

/**
 * 欢迎页
 *
 */
public class GuideActivity extends AppCompatActivity {

    private ViewPager pager;
    private TextView enterButton;
    private ArrayList<ImageView> pageViews;
    private GuideActivity activity = this;

    /**
     * The length of this array sets both the page count and the index treated as the last page.
     */
    int[] guideImages = {R.drawable.guide1,R.drawable.guide2,R.drawable.guide3,R.drawable.guide4};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        ((MyApplication)getApplication()).addActivity(this);
        initViews();
        setupPager();
        setupPageListener();
    }

    private void initViews() {
        pager = (ViewPager) findViewById(R.id.viewpage_guide);
        enterButton = (TextView) findViewById(R.id.guide_enter);
    }

    private void setupPager() {
        pageViews = new ArrayList<ImageView>();
        loadPageImages();
        pager.setAdapter(new ImagePagerAdapter(pageViews));
    }

    private void setupPageListener() {
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(final int position, float positionOffset, int positionOffsetPixels) {
                // An offset of 0 means the pager has settled on that position, so with four images
                // only a settled position 3 shows the enter action.
                if (positionOffset == 0 && position == guideImages.length - 1) {
                    enterButton.setText("立即体验");
                    enterButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            enterHome();
                        }
                    });
                } else {
                    enterButton.setText("下一页");
                    enterButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The handler keeps the position reported when it was set; after
                            // settling on page 1, a tap jumps straight to page 2 without
                            // animation.
                            pager.setCurrentItem(position + 1,false);
                        }
                    });
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void loadPageImages() {
        for (int i = 0; i < guideImages.length; i++) {
            ImageView imageView = new ImageView(this);
            // Glide loads each drawable into its ImageView without blocking this loop.
            Glide.with(activity).load(guideImages[i]).into(imageView);
            pageViews.add(imageView);
        }
    }

    private void enterHome() {
        startActivity(new Intent(this,HomeActivity.class));
        // Finishing keeps the back button from returning to the intro after home is opened.
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each pause and resume is forwarded to the statistics agent together with this activity.
        com.stats.agent.StatisticsAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        com.stats.agent.StatisticsAgent.onResume(this);
    }
}
