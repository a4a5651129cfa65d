// Stand-in for com.sivin.Banner (sivin's Banner widget): the library is not served by Maven
// Central, so this is a ViewPager of the adapter's pictures with a title line under them.
package com.sivin;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/** A swipeable row of pictures, one page per adapter item; a tap reports the page's position. */
public class Banner extends FrameLayout {

    /** Told which page was tapped. */
    public interface OnBannerItemClickListener {
        void onBannerClick(int position);
    }

    private final ViewPager viewPager;
    private final TextView titleText;
    private BannerAdapter bannerAdapter;
    private OnBannerItemClickListener itemClickListener;

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        titleText = new TextView(context);
        addView(titleText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
        // Unlike sivin's Banner, the pages here never turn on their own and never loop: a page
        // changes only when it is swiped.
        viewPager.setAdapter(new PagesAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle(position);
            }
        });
    }

    public void setBannerAdapter(BannerAdapter adapter) {
        bannerAdapter = adapter;
        notifyDataChanged();
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
        itemClickListener = listener;
    }

    /** Redraws the pages after the adapter's list changed. */
    public void notifyDataChanged() {
        viewPager.getAdapter().notifyDataSetChanged();
        showTitle(viewPager.getCurrentItem());
    }

    @SuppressWarnings("unchecked")
    private void showTitle(int position) {
        if (bannerAdapter != null && position < bannerAdapter.getCount()) {
            bannerAdapter.bindTitle(titleText, bannerAdapter.getItem(position));
        }
    }

    /** One ImageView a page, filled by the BannerAdapter. */
    private class PagesAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return bannerAdapter == null ? 0 : bannerAdapter.getCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onBannerClick(position);
                    }
                }
            });
            container.addView(imageView);
            bannerAdapter.bindImage(imageView, bannerAdapter.getItem(position));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
