/*
 * Shows the cases for one disease category as two swipeable pages, a person page at index 0 and a
 * doctor page at index 1, titled with the category id taken from the launching Intent. onCreate
 * sets the layout, binds the views, registers with the application, and then colors the status
 * bar, builds the pages and wires the listeners, in that order. Tab clicks only move the pager,
 * and the pager's page-change callback is what updates tab selection and indicators, so the tabs
 * and the pages stay in step. A matching activity result refreshes the doctor page, and resume and
 * pause are reported to StatisticsAgent.
 */
package com.qualezo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.stats.agent.StatisticsAgent;
import com.qualezo.R;
import com.qualezo.adapter.ReadPagePagerAdapter;
import com.qualezo.application.MyApplication;
import com.qualezo.partcase.PartDoctorCase;
import com.qualezo.partcase.PartPersonCase;
import com.qualezo.readpage.LoadStatusPage;
import com.qualezo.util.CaseFileUtils;

import java.util.ArrayList;

public class BodyPartCaseActivity extends AppCompatActivity implements View.OnClickListener {

    @BindView(R.id.finish_back)
    ImageView finish_back;
    @BindView(R.id.page_title)
    TextView title;
    @BindView(R.id.right_search)
    ImageView right_search;
    @BindView(R.id.person_case)
    TextView person_case;
    @BindView(R.id.doctor_case)
    TextView doctor_case;
    //指示器
    @BindView(R.id.left_indicator)
    View left_indicator;
    @BindView(R.id.right_indicator)
    View right_indicator;

    @BindView(R.id.viewpager)
    ViewPager viewpager;


    /**
     * Holds this instance so it can be passed as the Context to the case pages, the status bar
     * helper and the search Intent.
     */
    private BodyPartCaseActivity activity;
    private PartPersonCase personCaseFragment;
    private PartDoctorCase doctorCaseFragment;
    private ReadPagePagerAdapter adapter;

    //传入的疾病分类
    private String diseaseCategoryId;
    public BodyPartCaseActivity() {
        activity = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife binds, since binding looks up each annotated
        // view by id and fails if one is absent.
        setContentView(R.layout.activity_case_category);
        ButterKnife.bind(this);
        MyApplication application = (MyApplication) getApplication();
        application.addActivity(this);
        setupWindow();
        // initData runs before initListeners so the first tab state and the adapter exist before
        // the page-change listener is attached.
        initData();
        initListeners();
    }

    //设置状态栏颜色
    public void setupWindow() {
        CaseFileUtils.setStatusBarColor(activity);
    }

    //设置title名称、状态切换、知道选中的状态、viewpager的设置
    public void initData() {
        // The same string is both the page title and the category passed to both pages; it is null
        // when the extra was not supplied.
        diseaseCategoryId = getIntent().getStringExtra("diseaseCategoryId");
        title.setText(diseaseCategoryId);
        // Start with the left tab marked, matching the pager's initial page 0.
        setTabSelected(true);
        initViewPager();
    }

    //初始化viewpager的数据和设置
    private void initViewPager() {
        // List order fixes page positions, person at 0 and doctor at 1, which onClick and
        // onPageSelected both rely on.
        ArrayList<LoadStatusPage> pagerList = new ArrayList<>();
        personCaseFragment = new PartPersonCase(activity,diseaseCategoryId);
        doctorCaseFragment = new PartDoctorCase(activity,diseaseCategoryId);
        pagerList.add(personCaseFragment);
        pagerList.add(doctorCaseFragment);
        adapter = new ReadPagePagerAdapter(pagerList);
        viewpager.setAdapter(adapter);
    }

    public void initListeners() {
        right_search.setOnClickListener(this);
        finish_back.setOnClickListener(this);
        doctor_case.setOnClickListener(this);
        person_case.setOnClickListener(this);
        // 页面选择监听器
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the exact pair of request code 8888 and result code 9999 refreshes the doctor page;
        // any other result is ignored, and the person page is never refreshed here.
        if (requestCode == 8888 && resultCode == 9999) {
            doctorCaseFragment.onRefresh();
        }

    }

    //设置当前选中,然后显示指示器
    private void setTabSelected(boolean isLeft) {
        // Exactly one of the two tabs is marked selected after each call.
        person_case.setSelected(isLeft);
        doctor_case.setSelected(!isLeft);
        showIndicator(isLeft);
    }

    //指示器显示
    private void showIndicator(boolean isLeft) {
        // INVISIBLE rather than GONE keeps the hidden indicator's space in the layout, so
        // switching tabs does not shift the row.
        if (isLeft) {
            left_indicator.setVisibility(View.VISIBLE);
            right_indicator.setVisibility(View.INVISIBLE);
        } else {
            left_indicator.setVisibility(View.INVISIBLE);
            right_indicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.finish_back:
                finish();
                break;
            case R.id.person_case: //点击患者案例
                // Jumping without animation still fires onPageSelected when the page actually
                // changes, which updates the tabs; clicking the tab already shown changes nothing.
                viewpager.setCurrentItem(0, false); //不带动画
                break;
            case R.id.doctor_case: //点击医生案例
                viewpager.setCurrentItem(1, false);
                break;
            case R.id.right_search:
                // Opens the search screen without requesting a result, so its return never reaches
                // onActivityResult.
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
        // Paired with the onPause call below so the statistics agent sees each period this screen
        // is in front.
        StatisticsAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        StatisticsAgent.onPause(this);
    }
}
