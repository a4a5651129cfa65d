package com.qualezo.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.qualezo.readpage.PageBase;

import java.util.ArrayList;

/**
 * Pager over PageBase pages. Each page's getView result is both the view added to the container
 * and its key.
 */
public class ReadPageAdapter extends PagerAdapter {
    private ArrayList<PageBase> pages;

    public ReadPageAdapter(ArrayList<PageBase> rPages) {
        pages = rPages;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Both calls must return the same View instance. Otherwise isViewFromObject and removeView
        // will not match the added page.
        container.addView(pages.get(position).getView());
        return pages.get(position).getView();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
