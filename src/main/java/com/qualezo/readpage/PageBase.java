package com.qualezo.readpage;

import android.view.View;

/**
 * Holds a single view and exposes it through getView. Nothing in this class sets it.
 */
public abstract class PageBase {
	public  View view;

	public View getView() {
		return view;
	}
}
