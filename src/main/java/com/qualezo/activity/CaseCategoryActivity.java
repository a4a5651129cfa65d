/*
 * Shows the cases for one disease category as two swipeable pages, person at index 0 and doctor at
 * index 1, titled with an optional display name that falls back to the category id. onCreate sets
 * and binds the layout, registers with the application, then runs initViews, initData and
 * initListeners in that order, so the pages exist before listeners attach. Tab clicks only move
 * the pager, and the page-change callback updates tab selection and indicators. A matching
 * activity result refreshes the doctor page, and resume and pause are reported to StatisticsAgent.
 */
package com.qualezo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.stats.agent.StatisticsAgent;
import com.qualezo.R;
import com.qualezo.adapter.ReadPagePagerAdapter;
import com.qualezo.application.MyApplication;
import com.qualezo.category.CategoryDoctorCase;
import com.qualezo.category.CategoryPersonCase;
import com.qualezo.readpage.LoadStatusPage;
import com.qualezo.util.CaseFileUtils;

import java.util.ArrayList;

public class CaseCategoryActivity extends AppCompatActivity implements View.OnClickListener {

    @BindView(R.id.finish_back)
    ImageView finishBack;
    @BindView(R.id.page_title)
    TextView pageTitle;
    @BindView(R.id.right_search)
    ImageView rightSearch;
    @BindView(R.id.person_case)
    TextView personCase;
    @BindView(R.id.doctor_case)
    TextView doctorCase;
    //指示器
    @BindView(R.id.left_indicator)
    View leftIndicator;
    @BindView(R.id.right_indicator)
    View rightIndicator;

    @BindView(R.id.viewpager)
    ViewPager viewpager;


    /**
     * Keeps this instance to pass as the Context to the pages, the status bar helper and the
     * search Intent.
     */
    private CaseCategoryActivity activity;
    private CategoryPersonCase categoryPersonFragment;
    private CategoryDoctorCase categoryDoctorFragment;
    private ReadPagePagerAdapter adapter;

    //传入的疾病分类和标题
    private String diseaseCategoryId;
    /**
     * Read from the Intent in initData; null when the extra is absent.
     */
    public String titleName;
    public CaseCategoryActivity() {
        activity = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_category);
        ButterKnife.bind(this);
        MyApplication application = (MyApplication) getApplication();
        application.addActivity(this);
        initViews();
        initData();
        initListeners();
    }

    /**
     * Runs after binding, so the views it touches already exist; it also sets the status bar
     * color.
     */
    public void initViews() {
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        CaseFileUtils.setStatusBarColor(activity);
    }

    public void initData() {
        diseaseCategoryId = getIntent().getStringExtra("diseaseCategoryId");
        titleName = getIntent().getStringExtra("titleName");
        // TextUtils.isEmpty treats both null and an empty string as empty, so with titleName
        // missing and diseaseCategoryId set, the title shows the id.
        if(!TextUtils.isEmpty(titleName)){
            pageTitle.setText(titleName);
        }else{
            pageTitle.setText(diseaseCategoryId);
        }
        // Mark the left tab first to match the pager's starting page 0.
        setTabSelected(true);
        initViewPager();
    }

    private void initViewPager() {
        // Insertion order fixes page positions, person 0 and doctor 1, which onClick and
        // onPageSelected depend on.
        ArrayList<LoadStatusPage> pagerList = new ArrayList<>();
        categoryPersonFragment = new CategoryPersonCase(activity,diseaseCategoryId);
        categoryDoctorFragment = new CategoryDoctorCase(activity,diseaseCategoryId);
        pagerList.add(categoryPersonFragment);
        pagerList.add(categoryDoctorFragment);
        adapter = new ReadPagePagerAdapter(pagerList);
        viewpager.setAdapter(adapter);
    }

    public void initListeners() {
        rightSearch.setOnClickListener(this);
        finishBack.setOnClickListener(this);
        doctorCase.setOnClickListener(this);
        personCase.setOnClickListener(this);
        // 页面选择监听器--viewpager设置
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 selects the left tab; the only other page, 1, selects the right one.
                setTabSelected(position == 0);
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data){
        // Both codes must match for the doctor page to refresh; all other results are dropped and
        // the person page is left as is.
        if (requestCode == 8888 && resultCode == 9999) {
            categoryDoctorFragment.onRefresh();
        }

    }

    //设置当前被选中
    private void setTabSelected(boolean isLeft) {
        // Exactly one of the two tabs is marked selected after each call.
        personCase.setSelected(isLeft);
        doctorCase.setSelected(!isLeft);
        showIndicator(isLeft);
    }

    //指示器显示
    private void showIndicator(boolean isLeft) {
        // INVISIBLE keeps the hidden indicator's space, so the tab row does not reflow when
        // switching.
        if (isLeft) {
            leftIndicator.setVisibility(View.VISIBLE);
            rightIndicator.setVisibility(View.INVISIBLE);
        } else {
            leftIndicator.setVisibility(View.INVISIBLE);
            rightIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.finish_back:
                finish();
                break;
            case R.id.person_case:
                // Setting the item without animation still fires onPageSelected when the page
                // changes, which then updates the tabs.
                viewpager.setCurrentItem(0, false);
                break;
            case R.id.doctor_case:
                viewpager.setCurrentItem(1, false);
                break;
            case R.id.right_search:
                // Opens the same search screen as the body-part view and asks for no result back.
                Intent intent = new Intent(activity, PartSearchActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    //更新统计
    @Override
    public void onResume() {
        super.onResume();
        // Paired with the onPause call below so each period this screen is in front gets reported.
        StatisticsAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        StatisticsAgent.onPause(this);
    }

}
