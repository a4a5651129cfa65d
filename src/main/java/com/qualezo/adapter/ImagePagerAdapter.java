/*
 * Pages through a caller-supplied list of ImageViews, using each view both as the page content and
 * as its key.
 */
package com.qualezo.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {
    private ArrayList<ImageView> images;

    public ImagePagerAdapter(ArrayList<ImageView> imgs) {
        images = imgs;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = images.get(position);
        // Each ImageView is reused as-is, so it must not already have a parent when the pager adds
        // it; destroyItem removes it again.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
