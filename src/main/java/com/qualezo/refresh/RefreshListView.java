/*
 * Extends ListView with pull-down-to-refresh and pull-up-to-load-more, driven straight from touch
 * events. onTouchEvent turns finger movement, damped by 1.8, into header height or footer bottom
 * margin. On release it decides whether to start a refresh or a load. resetHeaderHeight and
 * resetFooterHeight then animate back through one shared Scroller, which computeScroll reads each
 * frame, using scrollingFooter to choose header or footer. Callers get onRefresh and onLoadMore
 * through XListViewListener and call stopRefresh when a refresh ends. The real scroll listener is
 * this view, which forwards to any listener set from outside.
 */
package com.qualezo.refresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.qualezo.R;

/**
 * 重写ListView
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * -1 means no gesture is being tracked, so the next touch event takes its own Y as the start.
	 */
	private float lastY = -1;
	private Scroller scroller;
	private OnScrollListener outerScrollListener;
	private XListViewListener xListViewListener;
	public ListFooterView footerView;
	/**
	 * Cached from onScroll so onTouchEvent can tell when the last row is visible.
	 */
	private int totalItemCount;
	private boolean footerAdded = false;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable;
	private ListHeaderView headerView;
	private RelativeLayout headerContent;
	/**
	 * Stays 0 until the first global layout measures the header content.
	 */
	private int headerHeight;
	private boolean loading;
	private boolean refreshing = false;
	/**
	 * 0 makes computeScroll animate the header height, 1 the footer margin.
	 */
	private int scrollingFooter;

	public RefreshListView(Context context) {
		super(context);
		init(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	// 更新头部高度
	private void updateHeaderHeight(float delta) {
		headerView.setVisiableHeight((int) (headerView.getVisiableHeight() + delta));
		// While refreshing, the header keeps its refreshing state even though its height still
		// follows the finger.
		if (pullRefreshEnable && !refreshing) {
			if (headerView.getVisiableHeight() > headerHeight) {
				headerView.setState(1);
			} else {
				headerView.setState(0);
			}
		}
		// Keeps the list pinned to the top while the header grows.
		setSelection(0);
	}

	private void init(Context context) {
		scroller = new Scroller(context, new DecelerateInterpolator());
		// setOnScrollListener is overridden to only store the caller's listener, so super is
		// called here to register this view itself.
		super.setOnScrollListener(this);// 在用户自己监听的监听器基础上扩展
		// 初始化头部
		headerView = new ListHeaderView(context);// 初始化头部布局
		headerContent = (RelativeLayout) headerView.findViewById(R.id.refresh_header_content);// 拿到头部
		// 添加头部
		addHeaderView(headerView);
		// 添加尾部布局
		footerView = new ListFooterView(context);
		// 布局结束前获取头部高度,用来判断是否松开刷新
		headerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				// Read once, then the listener is removed so later layouts don't run it again.
				headerHeight = headerContent.getHeight();// 获取到刷新布局高度
				getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
	}

	// 更新底部布局高度
	private void updateFooterMargin(float delta) {
		// The pull-up distance becomes the footer's bottom margin. The state switches at 50 px,
		// but only while pullLoadEnable is set and no load is running.
		int bottomMargin = (int) (footerView.getBottomMargin() + delta);
		if (pullLoadEnable && !loading) {// 上拉加载
			if (bottomMargin > 50) {// 超过话显示准备加载
				footerView.setState(1);
			} else {// 否则显示等待加载
				footerView.setState(0);
			}
		}
		footerView.setBottomMargin(bottomMargin);// 更新底部内边距
	}

	/**
	 * Only an outside listener that also implements OnScrollingListener receives onXScrolling,
	 * during drags of the header and during bounce-back.
	 */
	private void invokeOnScrolling() {
		// 接口不为空
		if (outerScrollListener instanceof OnScrollingListener) {
			((OnScrollingListener) outerScrollListener).onXScrolling(this);
		}
	}

	/**
	 * 复位头部高度
	 */
	private void resetHeaderHeight() {
		// 头部高度
		int height = headerView.getVisiableHeight();
		if (height == 0) {// 头部已复原
			return;
		}
		// 正在刷新且头部未超出正常高度时不复位
		if (refreshing && height <= headerHeight) {
			return;
		}
		// With headerHeight 100 and a visible height of 160, a refreshing header animates to 100
		// (a change of -60), otherwise to 0 (-160), over 400 ms.
		int finalHeight = 0;
		// 如果在刷新并且头部滚动大于头部正常情况高度,则将其高度恢复到正常高度
		if (refreshing && height > headerHeight) {
			finalHeight = headerHeight;
		}
		scrollingFooter = 0;// 滚动头部
		// The scroller's y stands for the header height, which computeScroll applies each frame.
		scroller.startScroll(0, height, 0, finalHeight - height, 400);// 开始滚动
		invalidate();// 重绘自己
	}

	/**
	 * 重置底部布局尺寸
	 */
	private void resetFooterHeight() {
		int bottomMargin = footerView.getBottomMargin();
		if (bottomMargin > 0) {
			scrollingFooter = 1;
			scroller.startScroll(0, bottomMargin, 0, -bottomMargin, 400);// 向上滚动
			invalidate();// 强制重绘
		}
	}

	/** 结束刷新 */
	public void stopRefresh() {
		if (refreshing == true) {
			refreshing = false;
			resetHeaderHeight();
		}
	}

	protected void startLoadMore() {
		// loading is cleared only by setPullLoadEnable(true), so further pulls can't start a load
		// until then.
		loading = true;
		footerView.setState(2);// 设置加载状态
		if (xListViewListener != null) {
			xListViewListener.onLoadMore();
		}
	}

	@Override
	public void computeScroll() {//滚动回弹
		// Each frame the scroller is still running, its current y is applied and postInvalidate
		// asks for the next frame.
		if (scroller.computeScrollOffset()) {
			if (scrollingFooter == 0) {
				headerView.setVisiableHeight(scroller.getCurrY());// 刷新头部
			} else {// 刷新尾部
				footerView.setBottomMargin(scroller.getCurrY());// 设置更新
			}
			postInvalidate();
			invokeOnScrolling();
		}
		super.computeScroll();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 以最大可用高度测量，使列表在滚动容器中完整展开
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// Shifting by two keeps the size inside MeasureSpec's 30-bit size field, since the top two
		// bits hold the mode.
		super.onMeasure(widthMeasureSpec, expandSpec);

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.totalItemCount = totalItemCount;
		if (outerScrollListener != null) {
			outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (outerScrollListener != null) {
			outerScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Sets a start point when no ACTION_DOWN was seen for this gesture.
		if (lastY == -1) {
			lastY = event.getRawY();// 获取触摸坐标Y"相对于屏幕而言"
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getRawY();// 按下位置
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves down. A 90 px move grows the header by 50 px after
			// the 1.8 damping.
			final float delta = event.getRawY() - lastY;
			lastY = event.getRawY();
			if (getFirstVisiblePosition() == 0 && (headerView.getVisiableHeight() > 0 || delta > 0)) {// 下拉头部
				updateHeaderHeight(delta / 1.8f);
				invokeOnScrolling();
			} else if (getLastVisiblePosition() == totalItemCount - 1 && (footerView.getBottomMargin() > 0 || delta < 0)) {// 上拉底部
				// The sign is flipped so that an upward finger move grows the footer's bottom
				// margin.
				updateFooterMargin(-delta / 1.8f);
			}
			break;
		// Every action other than down and move, including up and cancel, ends the gesture.
		default:
			lastY = -1; // 手指松开调用
			if (getFirstVisiblePosition() == 0) {// 到达顶部,调用刷新
				// A refresh starts only if the header was pulled past its measured height.
				if (pullRefreshEnable && headerView.getVisiableHeight() > headerHeight) {
					refreshing = true;// 设置标准为，刷新中
					headerView.setState(2);
					if (xListViewListener != null) {
						xListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();// 复位头部
			} else if (getLastVisiblePosition() == totalItemCount - 1) {// 到达底部
				// 上拉距离超过阈值时加载更多
				if (pullLoadEnable && footerView.getBottomMargin() > 50 && !loading) {
					startLoadMore();
				}
				resetFooterHeight();// 重置底部
			}
			break;
		}
		// The event always reaches ListView too, so normal scrolling keeps working.
		return super.onTouchEvent(event);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// The footer is attached only on the first adapter, so later setAdapter calls don't add it
		// twice.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footerView);// 添加底部
		}
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {//增强用户自己的监听器OnScrollListener
		outerScrollListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		// When disabled, the footer is hidden and no longer starts a load on tap.
		if (!pullLoadEnable) {
			footerView.hide();
			footerView.setOnClickListener(null);
		} else {
			// Enabling clears loading, which also unblocks pull-up loads after startLoadMore.
			loading = false;
			footerView.show();
			footerView.setState(0);
			footerView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {// 用户点击加载更多
					startLoadMore();
				}
			});
		}
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		if (!pullRefreshEnable) {
			// The content is only made invisible; the header can still be pulled, but it no longer
			// switches state or starts a refresh.
			headerContent.setVisibility(View.INVISIBLE);
		} else {
			headerContent.setVisibility(View.VISIBLE);
		}
	}

	public void setXListViewListener(XListViewListener l) {
		xListViewListener = l;
	}

	/**
	 * A listener passed to setOnScrollListener may implement this to also hear drag and
	 * bounce-back movement.
	 */
	public interface OnScrollingListener extends AbsListView.OnScrollListener {
		public void onXScrolling(View view);
	}

	public interface XListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
