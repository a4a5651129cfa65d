/*
 * Sets up a SwipeToLoadLayout with this app's refresh header and load-more footer, both built in
 * code with the height swipe_widget_height. The header and footer are added as children in every
 * constructor. After XML inflation a child with id swipe_target must exist, or an
 * IllegalArgumentException is thrown. stopRefresh and setHasNoMore only change the footer's
 * no-more flag, which the footer reads when a load completes.
 */
package com.qualezo.refresh;

import android.content.Context;
import android.util.AttributeSet;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.qualezo.R;

/**
 * 使用SwipeToLoadLayout封装的刷新布局
 * 要求指定id为swipe_target的子View
 */
public class SwipeLayout extends SwipeToLoadLayout {

    private SwipeLoadMoreFooter footerLayout;
    private SwipeRefreshHeader headerLayout;
    public SwipeLayout(Context context) {
        super(context);
        init(context);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The same dimension is the threshold the header and footer use in onMove to switch their
        // prompts.
        int swipeWidgetHeight = getResources().getDimensionPixelSize(R.dimen.swipe_widget_height);//设置为swipe_widget_height这个values
        headerLayout = new SwipeRefreshHeader(context);
        LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, swipeWidgetHeight);
        headerLayout.setLayoutParams(headerParams);
        addView(headerLayout);//添加到swipetoloadlayout里面
        footerLayout = new SwipeLoadMoreFooter(context);
        LayoutParams footerParams = new LayoutParams(LayoutParams.MATCH_PARENT, swipeWidgetHeight);
        footerLayout.setLayoutParams(footerParams);
        addView(footerLayout);
    }

    @Override
    protected void onFinishInflate() {//检查目标子View
        // onFinishInflate runs only when the layout is inflated from XML, so a SwipeLayout built
        // in code skips this check.
        super.onFinishInflate();
        // 判断是否存在
        if (findViewById(R.id.swipe_target) == null) {
            throw new IllegalArgumentException("没有指定Child View 的id=swipe_target");
        }
    }

    /**
     * Only clears the footer's no-more flag. The layout's refreshing state is left unchanged.
     */
    public void stopRefresh() {//用来重置footLayout的状态
        footerLayout.clearNoMore();//清除没有更多数据的状态
    }

    /**
     * The footer shows this flag only on its next onComplete.
     */
    public void setHasNoMore(boolean hasNoMore) {
        footerLayout.setHasNoMore(hasNoMore);//hasNoMore为true表示没有数据状态
    }

}
