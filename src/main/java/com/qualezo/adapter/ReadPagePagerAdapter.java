/*
 * Pages through LoadStatusPage objects, using each page's getRootView result as both the view
 * added to the container and its key, so isViewFromObject is a plain identity check.
 */
package com.qualezo.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.qualezo.readpage.LoadStatusPage;

import java.util.ArrayList;

public class ReadPagePagerAdapter extends PagerAdapter {
    private ArrayList<LoadStatusPage> pages;

    public ReadPagePagerAdapter(ArrayList<LoadStatusPage> pages) {
        this.pages = pages;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return this.pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // getRootView is called twice, so it must return the same instance each time for
        // destroyItem to remove the view added here.
        container.addView(this.pages.get(position).getRootView());
        return this.pages.get(position).getRootView();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
