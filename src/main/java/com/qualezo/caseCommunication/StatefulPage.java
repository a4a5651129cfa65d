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
  public View emptyView2;
  public View errorView2;
  public View loadingView2;
  public View successView;
  public View rootView2;

  /**
   * The states are 1 loading, 2 empty, 3 error and 4 success. 0 is the value before any update.
   */
  protected final static int STATE_LOADING = 1;
  protected final static int STATE_ERROR = 3;
  protected final static int STATE_EMPTY = 2;
  protected final static int STATE_SUCCESS = 4;

  public int state = 0;


  public StatefulPage() {
  }

  public abstract View createEmptyView2();

  public abstract View createSuccessView();

  public abstract void onRetry();

  public View createContentLayout() {
    contentLayout = (FrameLayout) ContextHelper.inflateView(R.layout.content_layout);
    return contentLayout;
  }

  public View getRootView2() {
    return rootView2;
  }

  /**
   * contentLayout from createContentLayout must exist first. Each view is created once and stacked
   * in the FrameLayout. The method ends at STATE_SUCCESS, which overrides any state a subclass
   * sets inside its create methods.
   */
  public void initStateViews() {
    if (loadingView2 == null) {
      loadingView2 = createLoadingView2();
      contentLayout.addView(loadingView2);
    }
    if (emptyView2 == null) {
      emptyView2 = createEmptyView2();
      contentLayout.addView(emptyView2);
    }
    if (errorView2 == null) {
      errorView2 = createErrorView2();
      contentLayout.addView(errorView2);
    }
    if (successView == null) {
      successView = createSuccessView();
      contentLayout.addView(successView);
    }
    state = STATE_SUCCESS;
    updateVisibility2();
  }

  public View createLoadingView2() {
    return ContextHelper.inflateView(R.layout.layout_loading);
  }

  public View createErrorView2() {
    View view = ContextHelper.inflateView(R.layout.layout_error);
    TextView btnReload = (TextView) view.findViewById(R.id.btn_reload);
    // The reload button hands control to the subclass's onRetry.
    btnReload.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onRetry();
      }
    });

    return view;
  }

  /**
   * At most one view is visible. States 1 to 4 show only their own view, and any other value above
   * 0 hides all of them. The null checks let this run before every view exists.
   */
  public void updateVisibility2() {
    if (loadingView2 != null) {
      // the initial state 0 also shows the loading view
      loadingView2.setVisibility(
          state == STATE_LOADING || state == 0 ? View.VISIBLE : View.GONE);
    }
    if (emptyView2 != null) {
      emptyView2.setVisibility(state == STATE_EMPTY ? View.VISIBLE : View.GONE);
    }
    if (errorView2 != null) {
      errorView2.setVisibility(state == STATE_ERROR ? View.VISIBLE : View.GONE);
    }
    if (successView != null) {
      successView.setVisibility(state == STATE_SUCCESS ? View.VISIBLE : View.GONE);
    }
  }

}
