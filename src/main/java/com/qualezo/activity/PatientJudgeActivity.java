/*
 * Shows a patient evaluation screen with four tabs, each paired with a count view, over a
 * ViewPager holding four pages. onCreate looks up views, sets the title, reads the id extra and
 * builds the pages, then attaches listeners. Tab clicks and page swipes both go through selectTab,
 * which marks one tab and its count view selected by index 0 to 3. Because of this, the page order
 * in initPages must match the tab order. getPatientHxId exposes the extra to the pages, which each
 * receive this activity.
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
import com.qualezo.appraise.LevelTwoAppraiseFragment;
import com.qualezo.appraise.LevelOneAppraiseFragment;
import com.qualezo.appraise.PendingAppraisePage;
import com.qualezo.appraise.ResolvedAppraisePage;
import com.qualezo.constant.PrefKeys;
import com.qualezo.readpage.LoadStatusPage;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.DensityUtils;

import java.util.ArrayList;

/**
 * 患者评价页面
 * */
public class PatientJudgeActivity extends AppCompatActivity implements View.OnClickListener{
    private PatientJudgeActivity activity = this;
    /**
     * The count views are toggled by selectTab together with their tabs, so each count highlights
     * with its tab.
     */
    public TextView allNumView; //全部的数量
    public TextView bestNumView;//好评的数量
    public TextView normalNumView;//中评的数量
    public TextView badNumView;//差评的数量
    private TextView titleView;//页面标题
    private ImageView finishBackView;//返回键
    private TextView allTab;
    private TextView bestTab;
    private TextView normalTab;
    private TextView badTab;
    private ViewPager viewPager;

    /**
     * 25dp converted to pixels in initTitleAndData; it is public, so it can be read from outside
     * the class.
     */
    public int pageMargin;

    /**
     * Read from the extra keyed PrefKeys.doctorIdKey and returned by getPatientHxId.
     */
    private String patientHxId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_judge);
        ((MyApplication) getApplication()).addActivity(this);
        // initViews must run first, because initTitleAndData ends in selectTab, which uses the tab
        // and count views it looks up. bindListeners comes last, once the pager has its adapter.
        initViews();
        initTitleAndData();
        bindListeners();
    }

    /**
     * 初始化视图
     * */
    public void initViews() {
        titleView = (TextView) findViewById(R.id.page_title);
        finishBackView = (ImageView) findViewById(R.id.finish_back);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        allTab = (TextView) findViewById(R.id.judge_all);
        allNumView = (TextView) findViewById(R.id.judge_all_num);
        bestTab = (TextView) findViewById(R.id.judge_best);
        bestNumView = (TextView) findViewById(R.id.judge_best_num);
        normalTab = (TextView) findViewById(R.id.judge_normal);
        normalNumView = (TextView) findViewById(R.id.judge_normal_num);
        badTab = (TextView) findViewById(R.id.judge_bad);
        badNumView = (TextView) findViewById(R.id.judge_bad_num);

        CaseFileUtils.setStatusBarColor(activity);//修改状态栏背景色
    }

    /**
     * 初始化标题和数据
     * */
    public void initTitleAndData() {
        titleView.setText("患者评价");
        patientHxId = getIntent().getStringExtra(PrefKeys.doctorIdKey);
        pageMargin = DensityUtils.dpToPx(activity, 25);
        initPages();
    }

    /**
     * 初始化评论页面的视图Pager
     * */
    private void initPages() {
        // Page index equals tab index: 0 all, 1 best, 2 normal, 3 bad, matching the cases in
        // selectTab and onClick.
        ArrayList<LoadStatusPage> pages = new ArrayList<>();
        PendingAppraisePage allAppraiesPage = new PendingAppraisePage(activity);//全部页面
        LevelOneAppraiseFragment bestAppraisePage = new LevelOneAppraiseFragment(activity);//好评页面
        LevelTwoAppraiseFragment normalAppraisePage = new LevelTwoAppraiseFragment(activity);//中评页面
        ResolvedAppraisePage badAppraisePage = new ResolvedAppraisePage(activity);//差评页面
        pages.add(allAppraiesPage);
        pages.add(bestAppraisePage);
        pages.add(normalAppraisePage);
        pages.add(badAppraisePage);
        ReadPagePagerAdapter appraisePagerAdapter = new ReadPagePagerAdapter(pages);//获取页面的adapter
        viewPager.setAdapter(appraisePagerAdapter);
        // The page-change listener is not attached yet and the pager is already on page 0, so
        // selectTab(0) is called explicitly to mark the first tab.
        viewPager.setCurrentItem(0, false);//默认显示全部页面
        selectTab(0);
        // With four pages the limit is 3, so every page stays alive on either side of any current
        // page and none is rebuilt when switching.
        viewPager.setOffscreenPageLimit(pages.size()-1);//设置3页待加载
    }

    /**
     * 选择评价的tab
     *
     * @param position 当前选中的tab
     */
    private void selectTab(int position) {
        // A position outside 0 to 3 matches no case and leaves every tab's selected state
        // unchanged.
        switch (position) {
            case 0:
                allTab.setSelected(true);
                bestTab.setSelected(false);
                normalTab.setSelected(false);
                badTab.setSelected(false);
                allNumView.setSelected(true);
                bestNumView.setSelected(false);
                normalNumView.setSelected(false);
                badNumView.setSelected(false);
                break;
            case 1:
                allTab.setSelected(false);
                bestTab.setSelected(true);
                normalTab.setSelected(false);
                badTab.setSelected(false);
                allNumView.setSelected(false);
                bestNumView.setSelected(true);
                normalNumView.setSelected(false);
                badNumView.setSelected(false);
                break;
            case 2:
                allTab.setSelected(false);
                bestTab.setSelected(false);
                normalTab.setSelected(true);
                badTab.setSelected(false);
                allNumView.setSelected(false);
                bestNumView.setSelected(false);
                normalNumView.setSelected(true);
                badNumView.setSelected(false);
                break;
            case 3:
                allTab.setSelected(false);
                bestTab.setSelected(false);
                normalTab.setSelected(false);
                badTab.setSelected(true);
                allNumView.setSelected(false);
                bestNumView.setSelected(false);
                normalNumView.setSelected(false);
                badNumView.setSelected(true);
                break;
        }
    }

    /**
     * 获取传入的ID
     * */
    public String getPatientHxId(){
        // Null if the starting Intent carried no doctorIdKey extra.
        return patientHxId;
    }

    /**
     * 绑定监听器
     * */
    public void bindListeners() {
        finishBackView.setOnClickListener(this);
        allTab.setOnClickListener(this);
        bestTab.setOnClickListener(this);
        normalTab.setOnClickListener(this);
        badTab.setOnClickListener(this);

        // Swipes keep the tabs in step through onPageSelected; scroll callbacks are left empty.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int num) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each tab click selects its tab directly, so the tabs update even when the tapped page is
        // already current.
        switch (v.getId()) {
            case R.id.finish_back:
                finish();
                break;
            case R.id.judge_all:
                selectTab(0);
                viewPager.setCurrentItem(0, false);
                break;
            case R.id.judge_best:
                selectTab(1);
                viewPager.setCurrentItem(1, false);
                break;
            case R.id.judge_normal:
                selectTab(2);
                viewPager.setCurrentItem(2, false);
                break;
            case R.id.judge_bad:
                selectTab(3);
                viewPager.setCurrentItem(3, false);
                break;
        }
    }

}
