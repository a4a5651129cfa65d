/*
 * newInstance stores the photo paths, the start index and the tapped thumbnail's screen box as
 * arguments, and onCreateView builds everything from them: a black pager of Glide-filled
 * PhotoViews set to the start index. On a fresh start it then runs the zoom, which waits for the
 * first pre-draw, when the pager has its size and screen position. The zoom places the pager over
 * the thumbnail and animates it back to full size. A recreated fragment rebuilds the same pages
 * from its arguments and skips the zoom.
 */
package com.qualezo.mediaselect.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.bumptech.glide.Glide;
import com.qualezo.view.ViewPagerFixed;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * Full-screen, zoomable view of the picker's photos, opening on the tapped one. It grows out of
 * the tapped thumbnail; back closes it.
 */
public class MediaPreviewFragment extends Fragment {

    private static final String ARG_PATHS = "PATHS";
    private static final String ARG_POSITION = "POSITION";
    private static final String ARG_SCREEN_LOCATION = "SCREEN_LOCATION";
    private static final String ARG_WIDTH = "THUMBNAIL_WIDTH";
    private static final String ARG_HEIGHT = "THUMBNAIL_HEIGHT";

    /**
     * screenLocation, width and height are those of the tapped thumbnail.
     */
    public static MediaPreviewFragment newInstance(List<String> paths, int position, int[] screenLocation, int width, int height) {
        Bundle args = new Bundle();
        // putStringArrayList takes an ArrayList, so any List is copied into one.
        args.putStringArrayList(ARG_PATHS, new ArrayList<>(paths));
        args.putInt(ARG_POSITION, position);
        args.putIntArray(ARG_SCREEN_LOCATION, screenLocation);
        args.putInt(ARG_WIDTH, width);
        args.putInt(ARG_HEIGHT, height);
        MediaPreviewFragment fragment = new MediaPreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final List<String> paths = getArguments().getStringArrayList(ARG_PATHS);
        final ViewPagerFixed pager = new ViewPagerFixed(getActivity(), null);
        pager.setBackgroundColor(Color.BLACK);
        // Keeps taps from reaching the grid underneath.
        pager.setClickable(true);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is the PhotoView itself, as instantiateItem returns it.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                PhotoView photoView = new PhotoView(container.getContext());
                Glide.with(MediaPreviewFragment.this).load(paths.get(position)).into(photoView);
                container.addView(photoView);
                return photoView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Set after the adapter, so the pager has pages to move to.
        pager.setCurrentItem(getArguments().getInt(ARG_POSITION));
        // A saved state means the fragment is being recreated and is already full size.
        if (savedInstanceState == null) {
            zoomFromThumbnail(pager);
        }
        return pager;
    }

    private void zoomFromThumbnail(final View pager) {
        pager.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first so the zoom starts once; left in place it would reset scale and
                // offset before every frame.
                pager.getViewTreeObserver().removeOnPreDrawListener(this);
                int[] thumbnailLocation = getArguments().getIntArray(ARG_SCREEN_LOCATION);
                int[] pagerLocation = new int[2];
                pager.getLocationOnScreen(pagerLocation);
                // Scaling from the top-left corner keeps that corner where the translation puts
                // it, the same corner getLocationOnScreen gives for the thumbnail.
                pager.setPivotX(0);
                pager.setPivotY(0);
                // Scale is thumbnail size over pager size: a 360-pixel thumbnail on a 1080-pixel
                // pager gives 0.333.
                pager.setScaleX((float) getArguments().getInt(ARG_WIDTH) / pager.getWidth());
                pager.setScaleY((float) getArguments().getInt(ARG_HEIGHT) / pager.getHeight());
                // Offset between the two top-left corners: a thumbnail at (400, 600) and a pager
                // at (0, 75) give (400, 525).
                pager.setTranslationX(thumbnailLocation[0] - pagerLocation[0]);
                pager.setTranslationY(thumbnailLocation[1] - pagerLocation[1]);
                pager.animate().scaleX(1).scaleY(1).translationX(0).translationY(0).setDuration(200);
                // Returning true lets this frame draw, already shrunk onto the thumbnail.
                return true;
            }
        });
    }
}
