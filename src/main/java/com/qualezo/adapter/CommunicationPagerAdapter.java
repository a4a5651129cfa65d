package com.qualezo.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.qualezo.caseCommunication.StatefulPage;

import java.util.ArrayList;

/**
 * Pager over StatefulPage objects. Each page's getRootView view serves as both the child view and
 * the page key.
 */
public class CommunicationPagerAdapter extends PagerAdapter {
    private ArrayList<StatefulPage> pages;

    public CommunicationPagerAdapter(ArrayList<StatefulPage> pages) {
        this.pages = pages;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        return this.pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // getRootView must return the same instance on both calls so that destroyItem removes
        // exactly the view added here.
        container.addView(this.pages.get(position).getRootView());
        return this.pages.get(position).getRootView();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
