/*
 * Shows proof material read-only: text rows and image thumbnails are inserted at positions the
 * caller gives into a single inflated vertical container. Unlike the description display, it has
 * no tip row and no media section. Each thumbnail keeps its URL as its tag. Tapping one collects
 * the URLs of the container's ImageView children in order, then passes the list and the tapped
 * image's position to the listener from setOnPreViewPictureListener.
 */
package com.qualezo.editor;

import android.content.Context;
import android.graphics.Color;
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

public class CureProofDisplay extends LinearLayout {

    public LinearLayout imageContainer;
    /**
     * Margins and thumbnail size are converted from dp to pixels once, when the view is
     * constructed.
     */
    private final int margin = DensityUtils.dp2px(getContext(), 10);
    int imageWidth = DensityUtils.dp2px(getContext(), 112);
    int imageHeight = DensityUtils.dp2px(getContext(), 90);
    ListIndexCallback pictureListener;

    public CureProofDisplay(Context context) {
        this(context, null);
    }

    public CureProofDisplay(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        initContentViews();
    }

    private void initContentViews() {
        imageContainer = (LinearLayout) View.inflate(getContext(), R.layout.sortrich_display_layout, null);
        addView(imageContainer);
    }

    /**
     * position is an insertion position, from 0 to the current child count.
     */
    public void addImage(final int position, String url) {
        final ImageView image = new ImageView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, margin, margin, margin);
        image.setLayoutParams(params);
        // Glide is bound to the application context, so the load follows the application's
        // lifetime rather than a screen's. The default picture covers loading and failure, and the
        // decode size is fixed to 112 by 90 dp.
        Glide.with(getContext().getApplicationContext()).load(url).centerCrop().placeholder(R.drawable.default_picture).error(R.drawable.default_picture).override(imageWidth, imageHeight).into(image);
        image.setTag(url);
        image.setOnClickListener(new OnClickListener() {
            private String tag;

            @Override
            public void onClick(View v) {
                ArrayList<String> list = new ArrayList<String>();
                int count = imageContainer.getChildCount();
                // Only ImageView children are gathered, so text rows are skipped. For example,
                // children [text, imgA, imgB] give [A, B], and tapping imgA reports index 0.
                for (int j = 0; j < imageContainer.getChildCount(); j++) {
                    if (imageContainer.getChildAt(j) instanceof ImageView) {
                        tag = (String) imageContainer.getChildAt(j).getTag();
                        list.add(tag);
                    }
                }
                // indexOf matches by equals, so when two thumbnails share a URL, the first one's
                // position is reported.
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
        // The margins are set on the params object already attached to the view, so they still
        // apply at layout.
        params.setMargins(margin, margin, margin, margin);
        imageContainer.addView(textView, position);

    }

    /**
     * Must be set before a thumbnail is tapped, because onClick calls this listener directly.
     */
    public void setOnPreViewPictureListener(ListIndexCallback pictureListener) {
        this.pictureListener = pictureListener;
    }
}
