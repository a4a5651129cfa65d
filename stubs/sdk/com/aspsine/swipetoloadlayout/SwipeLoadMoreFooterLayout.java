// Stand-in for com.aspsine.swipetoloadlayout.SwipeLoadMoreFooterLayout (SwipeToLoadLayout by
// Aspsine): the library is not served by Maven Central.
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.widget.FrameLayout;

/** Base of a load-more footer: a FrameLayout whose trigger steps do nothing until overridden. */
public class SwipeLoadMoreFooterLayout extends FrameLayout implements SwipeLoadMoreTrigger, SwipeTrigger {

    public SwipeLoadMoreFooterLayout(Context context) {
        super(context);
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onMove(int y, boolean isComplete, boolean automatic) {
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onReset() {
    }
}
