/*
 * Shows a two-page case screen that switches between a personal-case page and a doctor-case page.
 * The screen also offers shortcuts to a search screen and a more-cases screen. onCreateView
 * inflates the layout, binds views, marks the person tab selected, builds the pager with two
 * pages, and attaches listeners. Taps on a tab only move the ViewPager. The pager's page-selected
 * callback is what updates tab selection and the two indicator views, so tab state follows the
 * visible page.
 */
package com.qualezo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualezo.R;
import com.qualezo.adapter.ReadPagePagerAdapter;
import com.qualezo.activity.HomeActivity;
import com.qualezo.activity.MoreCaseActivity;
import com.qualezo.activity.SearchActivity;
import com.qualezo.readpage.LoadStatusPage;
import com.qualezo.readpage.impl.DoctorCase;
import com.qualezo.readpage.impl.PersonCase;

import java.util.ArrayList;

/**
 * 阅读排行榜
 *
 */
public class CaseFragment extends Fragment implements View.OnClickListener {
    private TextView personCaseTab;//个人病历
    private TextView doctorCaseTab;//医生病历
    private ViewPager viewPager;
    private View leftIndicator, rightIndicator;
    private TextView searchView;
    private View rootView;
    private View moreView;

    /**
     * Set in initPage by casting the host, so the fragment must be attached to a HomeActivity or
     * the cast throws ClassCastException.
     */
    private HomeActivity activity;

    private PersonCase personCase;
    private DoctorCase doctorCase;

    private ReadPagePagerAdapter pagerAdapter;

    /**
     * Must run before initPage and setListeners, because both dereference these fields.
     */
    private void bindViews() {
        personCaseTab = (TextView) rootView.findViewById(R.id.person_case);
        doctorCaseTab = (TextView) rootView.findViewById(R.id.doctor_case);

        leftIndicator = rootView.findViewById(R.id.left_indicator);
        rightIndicator = rootView.findViewById(R.id.right_indicator);
        searchView = (TextView) rootView.findViewById(R.id.readrank_search);
        viewPager = (ViewPager) rootView.findViewById(R.id.read_viewpager);
        moreView = rootView.findViewById(R.id.case_more);
    }

    /**
     * Keeps exactly one tab selected: true selects the person tab and false selects the doctor
     * tab. The matching indicator is shown and the other is hidden but keeps its space
     * (INVISIBLE).
     */
    private void selectTab(boolean personSelected) {
        personCaseTab.setSelected(personSelected);
        doctorCaseTab.setSelected(!personSelected);

        updateIndicators(personSelected);
    }

    private void initPage() {
        activity = ((HomeActivity) getActivity());

        // Page 0 is shown first, so the person tab is selected up front; no page-selected event is
        // guaranteed for that initial page.
        this.selectTab(true);

        this.setupViewPager();
    }

    private void updateIndicators(boolean personSelected) {
        if (personSelected) {
            leftIndicator.setVisibility(View.VISIBLE);
            rightIndicator.setVisibility(View.INVISIBLE);
        } else {
            leftIndicator.setVisibility(View.INVISIBLE);
            rightIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * List order sets the page index: index 0 is the person page and index 1 is the doctor page,
     * matching the indices used in onClick and onPageSelected.
     */
    private void setupViewPager() {
        ArrayList<LoadStatusPage> pageViews = new ArrayList<>();
        personCase = PersonCase.getInstance(activity);
        doctorCase = DoctorCase.getInstance(activity);
        pageViews.add(personCase);
        pageViews.add(doctorCase);

        pagerAdapter = new ReadPagePagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
    }

    private void setListeners() {
        doctorCaseTab.setOnClickListener(this);
        personCaseTab.setOnClickListener(this);
        searchView.setOnClickListener(this);
        moreView.setOnClickListener(this);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every position other than 0 counts as the doctor page, which holds while the
                // adapter has exactly two pages.
                if (position == 0) {
                    selectTab(true);
                } else {
                    selectTab(false);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.readpage, null);

        bindViews();
        initPage();
        setListeners();

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.person_case:
                // Jumps without animation (false). The page change listener then runs selectTab,
                // so the tabs are not updated here.
                viewPager.setCurrentItem(0, false);
                break;

            case R.id.doctor_case:
                viewPager.setCurrentItem(1, false);
                break;

            case R.id.readrank_search:
                Intent intent = new Intent(activity, SearchActivity.class);
                startActivity(intent);
                break;

            case R.id.case_more:
                Intent moreCaseIntent = new Intent(activity, MoreCaseActivity.class);
                startActivity(moreCaseIntent);
                break;
        }
    }
}
