/*
 * Stacks an inflated title row, a display area and a media section holding a RecyclerView, in that
 * order, as a vertical block with 10dp side margins. Callers insert images and description text
 * into the display area at chosen indices. Images are decoded to the screen size that initDisplay
 * reads once from UserPreferences.
 */
package com.qualezo.editor;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qualezo.R;
import com.qualezo.util.DensityUtils;
import com.qualezo.util.UserPreferences;

public class SortRichCureDesc extends LinearLayout {

	public View mediaLayout;
	public RecyclerView mediaList;
	public LinearLayout displayLayout;
	
	/**
	 * The size Glide decodes each image to, read from UserPreferences in initDisplay.
	 */
	private int screenWidth;
	private int screenHeight;
	/**
	 * 10dp in pixels, used for this view's side margins and on all four sides of each inserted
	 * image and description.
	 */
	private final int margin;
	public View titleView;
	public ImageView iconImage;
	public TextView titleText;
	
	public SortRichCureDesc(Context context) {
		this(context, null);
	}
	
	public SortRichCureDesc(Context context, AttributeSet attrs) {
		super(context, attrs);
		margin = DensityUtils.dpToPx(getContext(), 10);
		setOrientation(LinearLayout.VERTICAL);
		LayoutParams params = new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = margin;
		params.rightMargin = margin;
		this.setLayoutParams(params);
		initTitle();
		initDisplay();
		initMedia();
	}
	
	private void initTitle() {
		titleView = View.inflate(getContext(), R.layout.curedescinfo_title, null);
		iconImage = (ImageView) titleView.findViewById(R.id.icon_image);
		titleText = (TextView) titleView.findViewById(R.id.title_text);
		addView(titleView);
	}
	
	private void initDisplay() {
		displayLayout = (LinearLayout) View.inflate(getContext(), R.layout.sortrich_display_layout, null);
		UserPreferences config = UserPreferences.getInstance();
		screenWidth = config.getInt("screenWidth");
		screenHeight = config.getInt("screenHeight");
		addView(displayLayout);
	}
	
	private void initMedia() {
		mediaLayout = View.inflate(getContext(), R.layout.curedesc_media_layout, null);
		mediaList = (RecyclerView) mediaLayout.findViewById(R.id.media_recycle);
		addView(mediaLayout);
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
		Glide.with(getContext()).load(url).override(screenWidth, screenHeight).into(imageView);
		imageView.setTag(R.id.image_url, url);
		displayLayout.addView(imageView, index);
	}
	
	/**
	 * Null or empty text adds nothing, so a blank description does not take up a position in
	 * displayLayout.
	 */
	public void addDescription(int index, String des) {
		if (!TextUtils.isEmpty(des)) {
			TextView desView = new TextView(getContext());
			desView.setTextColor(Color.parseColor("#999999"));
			desView.setTextSize(14);
			desView.setText(des);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			desView.setLayoutParams(params);
			// Changing the margins after setLayoutParams still works because the view holds this
			// same params object.
			params.setMargins(margin, margin, margin, margin);
			displayLayout.addView(desView, index);
		}
	}
}
