/*
 * Builds a page that stacks a loading, an empty, an error and a content view inside one
 * FrameLayout and shows just one of them at a time, chosen by pageState. createContentLayout must
 * run before initViews, because initViews adds every view to frameLayout. A subclass supplies the
 * content view through createContentView and its reload logic through onRetry, which the error
 * view's reload button calls. Setting pageState and then calling updateVisibility switches which
 * view shows.
 */
package com.qualezo.readpage;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qualezo.R;
import com.qualezo.util.ContextHelper;

public abstract class LoadStatusPage {
	/**
	 * 0 and 1 show the loading view, 2 the empty view, 3 the error view and 4 the content view;
	 * any other value hides all four.
	 */
	public int pageState = 0; // 当前转态
	public View loadingView; // 正在加载页面
	public View errorView; // 错误页面
	public View emptyView; // 空页面
	public View contentView; // 内容页面
	public FrameLayout frameLayout;
	public View rootView; // 当前页面的view

	public abstract View createContentView(); // 为子类孩子返回View对象

	public abstract void onRetry(); //加载网络数据

	public View createContentLayout() {
		frameLayout = (FrameLayout) ContextHelper.inflateView(R.layout.content_layout);
		return frameLayout;
	}

	public View getRootView() {
		return rootView;
	}

	/**
	 * Each view is created only while its field is null, so a second call adds no duplicate
	 * children; the content view is added last and so draws above the others.
	 */
	public void initViews() {
		// 加载loading页面
		if (loadingView == null) {
			loadingView = createLoadingView();
			frameLayout.addView(loadingView);
		}
		// 加载empty页面
		if (emptyView == null) {
			emptyView = createEmptyView();
			frameLayout.addView(emptyView);
		}
		// 加载错误页面
		if (errorView == null) {
			errorView = createErrorView();
			frameLayout.addView(errorView);
		}
		// 加载主体内容页面
		if (contentView == null) {
			contentView = createContentView();
			frameLayout.addView(contentView);
		}

		updateVisibility();
	}

	/**
	 * 更新加载Viewde 可见性
	 */
	public void updateVisibility() {
		if (loadingView != null) {
			// The default state 0 counts as loading, so a fresh page starts on the loading view.
			loadingView.setVisibility(pageState == 1 || pageState == 0 ? View.VISIBLE : View.GONE); // 显示loadingview
		}
		if (emptyView != null) {
			emptyView.setVisibility(pageState == 2 ? View.VISIBLE : View.GONE); // 显示emptyView
		}
		if (errorView != null) {
			errorView.setVisibility(pageState == 3 ? View.VISIBLE : View.GONE); // 显示errorView
		}
		if (contentView != null) {
			contentView.setVisibility(pageState == 4 ? View.VISIBLE : View.GONE); // 显示内容页面
		}
	}

	/**
	 *创建loading
	 */
	public View createLoadingView() {
		return ContextHelper.inflateView(R.layout.layout_loading);
	}

	/**
	 *创建emoty的加载界面
	 *
	 */
	public View createEmptyView() {
		return ContextHelper.inflateView(R.layout.layout_empty);
	}

	/**
	 *创建失败的加载界面
	 */
	public View createErrorView() {
		View errorView = ContextHelper.inflateView(R.layout.layout_error);
		// layout_error must hold a TextView with id btn_reload, or the cast or the listener call
		// below fails.
		TextView btnReload = (TextView) errorView.findViewById(R.id.btn_reload);
		btnReload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRetry();
			}
		});
		return errorView;
	}

}
