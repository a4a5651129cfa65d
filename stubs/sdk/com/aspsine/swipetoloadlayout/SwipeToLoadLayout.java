// Stand-in for com.aspsine.swipetoloadlayout.SwipeToLoadLayout (SwipeToLoadLayout by Aspsine): the
// library is not served by Maven Central, so this is a small pull-to-refresh / load-more layout.
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Holds a header (id swipe_refresh_header), a target (id swipe_target) and a footer (id
 * swipe_load_more_footer). The header sits above the target and the footer below it, both out of
 * sight until pulled out or started from code; the target moves by the shown part.
 */
public class SwipeToLoadLayout extends ViewGroup {

    private static final int STATUS_DEFAULT = 0;
    private static final int STATUS_REFRESHING = 1;
    private static final int STATUS_LOADING_MORE = 2;

    private static final int PULL_NONE = 0;
    private static final int PULL_REFRESH = 1;
    private static final int PULL_LOAD_MORE = 2;

    /** Part of the finger's travel that the header or footer follows. */
    private static final float DRAG_RATIO = 0.5f;

    private View headerView;
    private View targetView;
    private View footerView;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;

    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;

    private int status = STATUS_DEFAULT;
    private int pull = PULL_NONE;
    /** Pixels the header or footer is pulled out while a pull is going on. */
    private int dragOffset;
    private float downY;
    private final int touchSlop;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * No XML attributes are read here. The library takes its swipe style, drag ratio, enabled
     * flags and trigger offsets from them, while this layout always starts with both pulls
     * enabled, a drag ratio of 0.5 and the trigger at the header's or footer's height.
     */
    public SwipeToLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findChildren();
    }

    /** Looks the three children up by their id names. */
    private void findChildren() {
        headerView = findChild("swipe_refresh_header");
        targetView = findChild("swipe_target");
        footerView = findChild("swipe_load_more_footer");
    }

    private View findChild(String idName) {
        int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
        return id == 0 ? null : findViewById(id);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setRefreshEnabled(boolean enable) {
        refreshEnabled = enable;
    }

    public void setLoadMoreEnabled(boolean enable) {
        loadMoreEnabled = enable;
    }

    /**
     * true: shows the header and starts refreshing (header steps, then the listener), unless
     * refresh is off or something is already going on. false: ends a refresh (onComplete, onReset).
     */
    public void setRefreshing(boolean refreshing) {
        if (headerView == null) {
            findChildren();
        }
        if (refreshing) {
            if (!refreshEnabled || headerView == null || status != STATUS_DEFAULT) {
                return;
            }
            SwipeTrigger trigger = headerTrigger();
            if (trigger != null) {
                trigger.onPrepare();
                // The header jumps to its full height in a single onMove with automatic true,
                // where the library scrolls it out in an animation and calls onMove at each step.
                // setLoadingMore does the same for the footer.
                trigger.onMove(triggerHeight(headerView), false, true);
                trigger.onRelease();
            }
            startRefresh();
        } else if (status == STATUS_REFRESHING) {
            // The refresh ends at once: onComplete and onReset run back to back and the next
            // layout hides the header. The library scrolls the header back before calling onReset.
            // setLoadingMore ends the same way.
            status = STATUS_DEFAULT;
            SwipeTrigger trigger = headerTrigger();
            if (trigger != null) {
                trigger.onComplete();
                trigger.onReset();
            }
            requestLayout();
        }
    }

    /**
     * true: shows the footer and starts loading more (footer steps, then the listener), unless
     * load more is off or something is already going on. false: ends it (onComplete, onReset).
     */
    public void setLoadingMore(boolean loadingMore) {
        if (footerView == null) {
            findChildren();
        }
        if (loadingMore) {
            if (!loadMoreEnabled || footerView == null || status != STATUS_DEFAULT) {
                return;
            }
            SwipeTrigger trigger = footerTrigger();
            if (trigger != null) {
                trigger.onPrepare();
                trigger.onMove(-triggerHeight(footerView), false, true);
                trigger.onRelease();
            }
            startLoadMore();
        } else if (status == STATUS_LOADING_MORE) {
            status = STATUS_DEFAULT;
            SwipeTrigger trigger = footerTrigger();
            if (trigger != null) {
                trigger.onComplete();
                trigger.onReset();
            }
            requestLayout();
        }
    }

    private void startRefresh() {
        status = STATUS_REFRESHING;
        requestLayout();
        if (headerView instanceof SwipeRefreshTrigger) {
            ((SwipeRefreshTrigger) headerView).onRefresh();
        }
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    private void startLoadMore() {
        status = STATUS_LOADING_MORE;
        requestLayout();
        if (footerView instanceof SwipeLoadMoreTrigger) {
            ((SwipeLoadMoreTrigger) footerView).onLoadMore();
        }
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    private SwipeTrigger headerTrigger() {
        return headerView instanceof SwipeTrigger ? (SwipeTrigger) headerView : null;
    }

    private SwipeTrigger footerTrigger() {
        return footerView instanceof SwipeTrigger ? (SwipeTrigger) footerView : null;
    }

    /** The header's or footer's height: measured, or else as its layout params ask. */
    private int triggerHeight(View view) {
        if (view.getMeasuredHeight() > 0) {
            return view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        return lp != null && lp.height > 0 ? lp.height : 0;
    }

    // ---- touch: a vertical pull on the target when it cannot scroll further ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pull = PULL_NONE;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (pull == PULL_NONE) {
                    pull = startPull(ev.getY() - downY);
                }
                return pull != PULL_NONE;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pull = PULL_NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pull == PULL_NONE) {
                    pull = startPull(ev.getY() - downY);
                }
                if (pull != PULL_NONE) {
                    movePull(ev.getY() - downY);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pull != PULL_NONE) {
                    releasePull();
                }
                return true;
            default:
                return true;
        }
    }

    /** Which pull a vertical travel of dy starts, if any; the trigger is prepared. */
    private int startPull(float dy) {
        if (status != STATUS_DEFAULT) {
            return PULL_NONE;
        }
        if (dy > touchSlop && refreshEnabled && headerView != null
                && (targetView == null || !targetView.canScrollVertically(-1))) {
            dragOffset = 0;
            if (headerTrigger() != null) {
                headerTrigger().onPrepare();
            }
            return PULL_REFRESH;
        }
        if (dy < -touchSlop && loadMoreEnabled && footerView != null
                && (targetView == null || !targetView.canScrollVertically(1))) {
            dragOffset = 0;
            if (footerTrigger() != null) {
                footerTrigger().onPrepare();
            }
            return PULL_LOAD_MORE;
        }
        return PULL_NONE;
    }

    private void movePull(float dy) {
        if (pull == PULL_REFRESH) {
            dragOffset = Math.max(0, (int) (dy * DRAG_RATIO));
            if (headerTrigger() != null) {
                headerTrigger().onMove(dragOffset, false, false);
            }
        } else {
            dragOffset = Math.max(0, (int) (-dy * DRAG_RATIO));
            if (footerTrigger() != null) {
                footerTrigger().onMove(-dragOffset, false, false);
            }
        }
        // Header, target and footer move only through this layout request. They follow the finger
        // in jumps and, on release, jump straight to rest or to full height, with no animated
        // scroll as in the library.
        requestLayout();
    }

    /** Past the header's/footer's height starts it; short of it goes back to rest. */
    private void releasePull() {
        int which = pull;
        pull = PULL_NONE;
        View view = which == PULL_REFRESH ? headerView : footerView;
        SwipeTrigger trigger = which == PULL_REFRESH ? headerTrigger() : footerTrigger();
        boolean start = dragOffset >= triggerHeight(view) && triggerHeight(view) > 0;
        dragOffset = 0;
        if (start) {
            if (trigger != null) {
                trigger.onRelease();
            }
            if (which == PULL_REFRESH) {
                startRefresh();
            } else {
                startLoadMore();
            }
        } else {
            if (trigger != null) {
                trigger.onReset();
            }
            requestLayout();
        }
    }

    // ---- measure and layout ----

    /** Pixels of the header now shown. */
    private int headerOffset() {
        if (headerView == null) {
            return 0;
        }
        if (status == STATUS_REFRESHING) {
            return headerView.getMeasuredHeight();
        }
        return pull == PULL_REFRESH ? dragOffset : 0;
    }

    /** Pixels of the footer now shown. */
    private int footerOffset() {
        if (footerView == null) {
            return 0;
        }
        if (status == STATUS_LOADING_MORE) {
            return footerView.getMeasuredHeight();
        }
        return pull == PULL_LOAD_MORE ? dragOffset : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (targetView == null) {
            findChildren();
        }
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == targetView) {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int w = width - getPaddingLeft() - getPaddingRight() - lp.leftMargin - lp.rightMargin;
                int h = height - getPaddingTop() - getPaddingBottom() - lp.topMargin - lp.bottomMargin;
                child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, w), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(Math.max(0, h), MeasureSpec.EXACTLY));
            } else if (child.getVisibility() != GONE) {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = getMeasuredHeight() - getPaddingBottom();
        int shift = headerOffset() - footerOffset();
        if (targetView != null) {
            MarginLayoutParams lp = (MarginLayoutParams) targetView.getLayoutParams();
            int childTop = top + lp.topMargin + shift;
            targetView.layout(left + lp.leftMargin, childTop,
                    left + lp.leftMargin + targetView.getMeasuredWidth(), childTop + targetView.getMeasuredHeight());
        }
        if (headerView != null) {
            MarginLayoutParams lp = (MarginLayoutParams) headerView.getLayoutParams();
            int childBottom = top + headerOffset();
            headerView.layout(left + lp.leftMargin, childBottom - headerView.getMeasuredHeight(),
                    left + lp.leftMargin + headerView.getMeasuredWidth(), childBottom);
        }
        if (footerView != null) {
            MarginLayoutParams lp = (MarginLayoutParams) footerView.getLayoutParams();
            int childTop = bottom - footerOffset();
            footerView.layout(left + lp.leftMargin, childTop,
                    left + lp.leftMargin + footerView.getMeasuredWidth(), childTop + footerView.getMeasuredHeight());
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /** Layout params of the children: width, height and margins. */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
