/*
 * Wraps one inflated display layout in a vertical LinearLayout and exposes it as displayLayout for
 * callers to fill.
 */
package com.qualezo.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.qualezo.R;
import com.qualezo.util.DensityUtils;

public class SortRichDisplay extends LinearLayout {

	/**
	 * 107 by 80 dp in pixels. Field initializers run after super, so getContext() is already set
	 * here.
	 */
	int itemWidth = DensityUtils.dpToPx(getContext(), 107);
	int itemHeight = DensityUtils.dpToPx(getContext(), 80);
	private final int margin = DensityUtils.dpToPx(getContext(), 10);
	public LinearLayout displayLayout;

	public SortRichDisplay(Context context) {
		this(context, null);
	}
	
	public SortRichDisplay(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		initLayout();
	}
	
	private void initLayout() {
		displayLayout = (LinearLayout) View.inflate(getContext(), R.layout.sortrich_display_layout, null);
		addView(displayLayout);
	}
}
