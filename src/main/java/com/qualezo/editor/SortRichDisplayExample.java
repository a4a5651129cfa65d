/*
 * Shows images and description text inside one inflated display layout, at indices the caller
 * chooses. Images are center-cropped and decoded to the screen size stored in UserPreferences, and
 * the block has 10dp side margins.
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
import com.qualezo.util.DensityUtils;
import com.qualezo.util.UserPreferences;

public class SortRichDisplayExample extends LinearLayout {

	private int screenWidth;
	private int screenHeight;
	private final int margin;
	public LinearLayout displayLayout;

	public SortRichDisplayExample(Context context) {
		this(context, null);
	}
	
	public SortRichDisplayExample(Context context, AttributeSet attrs) {
		super(context, attrs);
		margin = DensityUtils.dpToPx(getContext(), 10);
		setOrientation(LinearLayout.VERTICAL);
		LayoutParams params = new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = margin;
		params.rightMargin = margin;
		setLayoutParams(params);
		initLayout();
	}
	
	/**
	 * Reads the screen size once here, and addImage uses it for every image.
	 */
	private void initLayout() {
		displayLayout = (LinearLayout) View.inflate(getContext(), R.layout.sortrich_display_layout, null);
		UserPreferences preferences = UserPreferences.getInstance();
		screenWidth = preferences.getInt("screenWidth");
		screenHeight = preferences.getInt("screenHeight");
		addView(displayLayout);
	}
	
	/**
	 * The index is a position in displayLayout. The URL is kept under the R.id.image_url tag so it
	 * can be read back from the view.
	 */
	public void addImage(int index, String url) {
		ImageView imageView = new ImageView(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(margin, margin, margin, margin);
		imageView.setLayoutParams(params);
		Glide.with(getContext()).load(url).centerCrop().override(screenWidth, screenHeight).into(imageView);
		imageView.setTag(R.id.image_url, url);
		displayLayout.addView(imageView, index);
	}
	
	/**
	 * Adds a TextView for any string, including an empty one, so each call takes up one position
	 * in displayLayout.
	 */
	public void addDescription(int index, String des) {
		TextView desView = new TextView(getContext());
		desView.setTextColor(Color.parseColor("#999999"));
		desView.setTextSize(14);
		desView.setText(des);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		desView.setLayoutParams(params);
		// Changing the margins after setLayoutParams still works because the view holds this same
		// params object.
		params.setMargins(margin, margin, margin, margin);
		displayLayout.addView(desView, index);
	}
}
