/*
 * Builds a read-only vertical view of a rich description, with text rows and image thumbnails
 * inserted into one inflated container at positions the caller gives. An initially hidden media
 * section with a RecyclerView sits below that container. The constructor runs initContentViews
 * before initMediaLayout, so the content container is the first child and the media view the
 * second. Tapping a thumbnail gathers the URL tags of the container's ImageView children in order,
 * then passes that list and the tapped image's position to the listener from
 * setOnPreViewPictureListener.
 */
package com.qualezo.editor;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qualezo.R;
import com.qualezo.callback.ListIndexCallback;
import com.qualezo.util.DensityUtils;

import java.util.ArrayList;

public class CureDescDisplay extends LinearLayout {

    public LinearLayout imageContainer;
    public View mediaView;
    public RecyclerView mediaRecycler;
    /**
     * Margins and thumbnail size are converted from dp to pixels once, at construction, through
     * getContext(). 112 by 90 dp is the size Glide decodes each image to.
     */
    private final int margin = DensityUtils.dp2px(getContext(), 10);
    int imageWidth = DensityUtils.dp2px(getContext(), 112);
    int imageHeight = DensityUtils.dp2px(getContext(), 90);
    ListIndexCallback pictureListener;

    public CureDescDisplay(Context context) {
        this(context, null);
    }

    public CureDescDisplay(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        initContentViews();
        initMediaLayout();
    }

    private void initContentViews() {
        // The inflated root is cast to LinearLayout, so the layout's root must be one. The tip row
        // is added as the container's first child.
        imageContainer = (LinearLayout) View.inflate(getContext(), R.layout.sortrich_display_layout, null);
        View tip_item = View.inflate(getContext(), R.layout.tip_item, null);
        imageContainer.addView(tip_item);
        addView(imageContainer);
    }

    private void initMediaLayout() {
        mediaView = View.inflate(getContext(), R.layout.media_layout, null);
        mediaRecycler = (RecyclerView) mediaView.findViewById(R.id.media_recycle);
        // GONE rather than INVISIBLE, so the hidden media section takes no space until something
        // makes it visible.
        mediaView.setVisibility(GONE);
        addView(mediaView);
    }

    /**
     * Removes every child of the container, including the tip row added in initContentViews, not
     * only the images.
     */
    public void clearImages() {
        imageContainer.removeAllViews();
    }

    /**
     * position is an insertion position in imageContainer, not a count. It must lie from 0 to
     * the current child count, or addView throws.
     */
    public void addImage(int position, String url) {
        final ImageView image = new ImageView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, margin, margin, margin);
        image.setLayoutParams(params);
        // Glide loads asynchronously. The default picture shows while loading and on failure, and
        // override fixes the decoded size to the thumbnail dimensions.
        Glide.with(getContext()).load(url).centerCrop().placeholder(R.drawable.default_picture).error(R.drawable.default_picture).override(imageWidth, imageHeight).into(image);
        // The URL is kept as the view's tag because the click handler rebuilds the gallery list
        // from these tags, which it casts to String.
        image.setTag(url);
        image.setOnClickListener(new OnClickListener() {
            private String tag;

            @Override
            public void onClick(View v) {
                ArrayList<String> list = new ArrayList<String>();
                int count = imageContainer.getChildCount();
                // Only ImageView children are collected, so TextView rows are skipped. For
                // example, children [text, imgA, text, imgB] give the list [A, B], and tapping
                // imgB reports index 1.
                for (int j = 0; j < imageContainer.getChildCount(); j++) {
                    if (imageContainer.getChildAt(j) instanceof ImageView) {
                        tag = (String) imageContainer.getChildAt(j).getTag();
                        list.add(tag);
                    }
                }
                // indexOf matches by equals, so when two thumbnails share a URL, the position of
                // the first of them is reported.
                int index = list.indexOf(image.getTag());
                pictureListener.onItemsReceived(list, index);

            }
        });
        imageContainer.addView(image, position);
    }

    public void addText(int position, String text) {
        TextView textView = new TextView(getContext());
        textView.setTextColor(Color.parseColor("#999999"));
        textView.setTextSize(14);
        textView.setText(text);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        // setMargins runs after setLayoutParams, but it changes the same params object, so the
        // margins still take effect at layout.
        params.setMargins(margin, margin, margin, margin);
        imageContainer.addView(textView, position);

    }

    /**
     * Must be set before any thumbnail is tapped, because onClick calls this listener directly.
     */
    public void setOnPreViewPictureListener(ListIndexCallback pictureListener) {
        this.pictureListener = pictureListener;
    }
}
