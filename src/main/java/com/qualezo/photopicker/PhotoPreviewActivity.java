/*
 * Shows a list of photo paths or addresses as full-screen, zoomable pages with a "current/total"
 * title, and optionally lets the user delete the page being shown. onCreate copies the list from
 * the intent, and the pager adapter, the title and deleteCurrent all read and change that one
 * copy. After each delete the adapter is told to rebuild its pages. finish returns whatever
 * remains of the list as the activity result.
 */
package com.qualezo.photopicker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qualezo.R;
import com.qualezo.view.ViewPagerFixed;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * 照片预览：the given photos full screen and zoomable, swiped one by one, with a delete button when
 * asked for. Leaving hands back the photos still there under "SELECTED_PHOTOS".
 */
public class PhotoPreviewActivity extends AppCompatActivity {

    /**
     * Intent extra keys; PhotoPreviewBuilder.start fills all three before starting this activity.
     */
    static final String EXTRA_PHOTOS = "PHOTOS";
    static final String EXTRA_SHOW_DELETE = "SHOW_DELETE";
    static final String EXTRA_CURRENT_ITEM = "CURRENT_ITEM";

    private ArrayList<String> photos;
    private ViewPagerFixed pager;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picker_preview_activity);
        // A copy, so deleting here never changes the list the caller compares the result with.
        photos = new ArrayList<>(getIntent().getStringArrayListExtra(EXTRA_PHOTOS));
        titleView = (TextView) findViewById(R.id.preview_title);
        pager = (ViewPagerFixed) findViewById(R.id.preview_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                PhotoView photoView = new PhotoView(container.getContext());
                Glide.with(PhotoPreviewActivity.this).load(photos.get(position)).into(photoView);
                container.addView(photoView);
                return photoView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // After a delete every page is built again, so none shows a removed photo.
                return POSITION_NONE;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle();
            }
        });
        // Sets the title directly afterwards, because opening at page 0 changes no page and so
        // never reaches onPageSelected; with three photos that start shows "1/3".
        pager.setCurrentItem(getIntent().getIntExtra(EXTRA_CURRENT_ITEM, 0));
        updateTitle();

        findViewById(R.id.preview_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View deleteButton = findViewById(R.id.preview_delete);
        // The delete button stays hidden unless the caller asked for it.
        deleteButton.setVisibility(getIntent().getBooleanExtra(EXTRA_SHOW_DELETE, false) ? View.VISIBLE : View.GONE);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCurrent();
            }
        });
    }

    /**
     * Removing the last photo closes the preview.
     */
    private void deleteCurrent() {
        // Removes the photo at the pager's current index; after the rebuild the pager keeps that
        // index, or moves back one when the last page was removed, so deleting the third of three
        // shows "2/2".
        photos.remove(pager.getCurrentItem());
        // Deleting the only photo returns an empty list.
        if (photos.isEmpty()) {
            finish();
            return;
        }
        pager.getAdapter().notifyDataSetChanged();
        updateTitle();
    }

    private void updateTitle() {
        // Pager indexes start at 0, so one is added for the title.
        titleView.setText((pager.getCurrentItem() + 1) + "/" + photos.size());
    }

    @Override
    public void finish() {
        // Every way out, back key included, hands back what is left.
        Intent intent = new Intent();
        // Returns the copy with the deletes applied; the list the caller passed in is left
        // unchanged.
        intent.putStringArrayListExtra("SELECTED_PHOTOS", photos);
        setResult(RESULT_OK, intent);
        super.finish();
    }
}
