/*
 * Shows a screen with three tabs, each backed by one page in a swipeable pager, and keeps the tab
 * highlight and underline indicator matched to the current page. onCreate inflates the layout,
 * registers the activity with the application object, and then runs initViews, initTitle and
 * bindListeners in that order. initTitle builds the pager, so it needs the views that initViews
 * looks up. A tab click moves the pager and updates the highlight itself. A swipe reaches the same
 * selectTab through the page-change listener. Pause and resume are reported to a statistics agent.
 */
package com.qualezo.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualezo.R;
import com.qualezo.adapter.ReadPagePagerAdapter;
import com.qualezo.application.MyApplication;
import com.qualezo.bodycase.BodyCaseFragment;
import com.qualezo.bodycase.BodyCaseView;
import com.qualezo.bodycase.BodyCaseView2;
import com.qualezo.readpage.LoadStatusPage;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.view.ViewPagerFixed;

import java.util.ArrayList;

public class MoreCaseActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView pageTitle;

    private TextView manCaseTab;
    private TextView womanCaseTab;
    private TextView childCaseTab;
    private View leftIndicator;
    private View middleIndicator;
    private View rightIndicator;

    private ViewPagerFixed viewPager;

    private ReadPagePagerAdapter pagerAdapter;
    private BodyCaseView2 manCaseFragment;
    private BodyCaseFragment womanCaseFragment;
    private BodyCaseView childCaseFragment;

    /**
     * This alias of the activity is passed as the context when building pages and when setting the
     * status bar colour.
     */
    private MoreCaseActivity self = this;

    /**
     * Selects exactly one tab text and shows only its indicator: 0 maps to left, 1 to middle and 2
     * to right. Any other position leaves the current state as it is.
     */
    private void selectTab(int position) {
        switch (position) {
        case 0:
            manCaseTab.setSelected(true);
            womanCaseTab.setSelected(false);
            childCaseTab.setSelected(false);

            leftIndicator.setVisibility(View.VISIBLE);
            middleIndicator.setVisibility(View.INVISIBLE);
            rightIndicator.setVisibility(View.INVISIBLE);

            break;
        case 1:
            manCaseTab.setSelected(false);
            womanCaseTab.setSelected(true);
            childCaseTab.setSelected(false);

            leftIndicator.setVisibility(View.INVISIBLE);
            middleIndicator.setVisibility(View.VISIBLE);
            rightIndicator.setVisibility(View.INVISIBLE);
            break;
        case 2:
            manCaseTab.setSelected(false);
            womanCaseTab.setSelected(false);
            childCaseTab.setSelected(true);

            leftIndicator.setVisibility(View.INVISIBLE);
            middleIndicator.setVisibility(View.INVISIBLE);
            rightIndicator.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
    }

    /**
     * Page order here must match the tab positions 0, 1 and 2 that onClick and selectTab use.
     */
    private void setupViewPager() {

        ArrayList<LoadStatusPage> readPages = new ArrayList<LoadStatusPage>();

        manCaseFragment = new BodyCaseView2(self);
        womanCaseFragment = new BodyCaseFragment(self);
        childCaseFragment = new BodyCaseView(self);

        readPages.add(manCaseFragment);
        readPages.add(womanCaseFragment);
        readPages.add(childCaseFragment);

        pagerAdapter = new ReadPagePagerAdapter(readPages);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0, false);
        // The page-change listener is only attached later in bindListeners, so the first tab is
        // highlighted here directly.
        selectTab(0);
        // With three pages the limit is 3 - 1 = 2, which keeps every page alive so switching tabs
        // never rebuilds one.
        viewPager.setOffscreenPageLimit(readPages.size() - 1);
    }

    public void initViews() {
        pageTitle = (TextView) findViewById(R.id.page_title);
        backButton = (ImageView) findViewById(R.id.finish_back);

        manCaseTab = (TextView) findViewById(R.id.man_case);
        womanCaseTab = (TextView) findViewById(R.id.woman_case);
        childCaseTab = (TextView) findViewById(R.id.child_case);

        leftIndicator = findViewById(R.id.left_indicator);
        middleIndicator = findViewById(R.id.middle_indicator);
        rightIndicator = findViewById(R.id.right_indicator);

        viewPager = (ViewPagerFixed) findViewById(R.id.viewpager);

        // Applied once the views are found, before any page exists.
        CaseFileUtils.setStatusBarColor(self);
    }

    public void initTitle() {
        // The pager is created here rather than in initViews, so viewPager has no adapter until
        // this runs.
        pageTitle.setText("更多疾病");
        setupViewPager();
    }

    public void bindListeners() {
        backButton.setOnClickListener(this);

        manCaseTab.setOnClickListener(this);
        womanCaseTab.setOnClickListener(this);
        childCaseTab.setOnClickListener(this);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            // Covers changes made by swiping; tab clicks also call selectTab themselves, which is
            // harmless because repeating it gives the same state.
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Tab clicks jump with animation off, so the pager switches straight to the chosen page.
        switch (view.getId()) {
        case R.id.finish_back:
            finish();
            break;
        case R.id.man_case:
            viewPager.setCurrentItem(0, false);
            selectTab(0);
            break;
        case R.id.woman_case:
            viewPager.setCurrentItem(1, false);
            selectTab(1);
            break;
        case R.id.child_case:
            viewPager.setCurrentItem(2, false);
            selectTab(2);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_case);

        ((MyApplication) getApplication()).addActivity(this);

        initViews();
        initTitle();
        bindListeners();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports the pause to the statistics agent once the framework pause has run.
        com.stats.agent.StatisticsAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the resume to the statistics agent, pairing with the report made in onPause.
        com.stats.agent.StatisticsAgent.onResume(this);
    }
}
