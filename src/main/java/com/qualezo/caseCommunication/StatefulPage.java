/*
 * Stacks loading, empty, error and success views in one FrameLayout and shows only the one
 * matching the shared state field. Subclasses supply the empty and success views and onRetry,
 * which the error view's reload button calls. createContentLayout must run before initStateViews,
 * since the views are added to contentLayout.
 */
package com.qualezo.caseCommunication;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qualezo.R;
import com.qualezo.util.ContextHelper;

/**
 *@describe 此类用于加载某些数据时的各种状态显示，并支持重试操作
 */
public abstract class StatefulPage {
  public FrameLayout contentLayout;
  public View emptyView;
  public View errorView;
  public View loadingView;
  public View successView;
  public View rootView;

  protected final static int STATE_LOADING = 1;
  protected final static int STATE_ERROR = 3;
  protected final static int STATE_EMPTY = 2;
  protected final static int STATE_SUCCESS = 4;

  /**
   * Stays 0 until initStateViews runs or a subclass changes it.
   */
  public int state = 0;


  public StatefulPage() {
  }

  public abstract View createEmptyView();

  public abstract View createSuccessView();

  public abstract void onRetry();

  public View createContentLayout() {
    contentLayout = (FrameLayout) ContextHelper.inflateView(R.layout.content_layout);
    return contentLayout;
  }

  public View getRootView() {
    return rootView;
  }

  /**
   * Each view is built only while its field is null, so a repeated call adds no duplicates. The
   * subclass create methods run here, while a subclass constructor may still be in progress.
   */
  public void initStateViews() {
    if (loadingView == null) {
      loadingView = createLoadingView();
      contentLayout.addView(loadingView);
    }
    if (emptyView == null) {
      emptyView = createEmptyView();
      contentLayout.addView(emptyView);
    }
    if (errorView == null) {
      errorView = createErrorView();
      contentLayout.addView(errorView);
    }
    if (successView == null) {
      successView = createSuccessView();
      contentLayout.addView(successView);
    }
    // Ends at STATE_SUCCESS, replacing any state a create method set above.
    state = STATE_SUCCESS;
    updateVisibility();
  }

  public View createLoadingView() {
    return ContextHelper.inflateView(R.layout.layout_loading);
  }

  public View createErrorView() {
    View view = ContextHelper.inflateView(R.layout.layout_error);
    TextView btnReload = (TextView) view.findViewById(R.id.btn_reload);
    btnReload.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onRetry();
      }
    });

    return view;
  }

  /**
   * The null checks let this run before every view exists.
   */
  public void updateVisibility() {
    if (loadingView != null) {
      // the initial state 0 also shows the loading view
      loadingView.setVisibility(
          state == STATE_LOADING || state == 0 ? View.VISIBLE : View.GONE);
    }
    if (emptyView != null) {
      emptyView.setVisibility(state == STATE_EMPTY ? View.VISIBLE : View.GONE);
    }
    if (errorView != null) {
      errorView.setVisibility(state == STATE_ERROR ? View.VISIBLE : View.GONE);
    }
    if (successView != null) {
      successView.setVisibility(state == STATE_SUCCESS ? View.VISIBLE : View.GONE);
    }
  }

}
