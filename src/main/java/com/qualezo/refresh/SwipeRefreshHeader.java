/*
 * Draws the pull-to-refresh header for SwipeToLoadLayout, showing an arrow while dragging and a
 * progress bar once released or refreshing. onMove compares the downward offset with headerHeight
 * and, through the flipped flag, runs rotateArrowUp or rotateArrowDown only when the pull crosses
 * that height. onComplete and onReset clear flipped. onReset also sets the arrow's rotation back
 * to 0 so the next pull starts from an unrotated arrow.
 */
package com.qualezo.refresh;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeRefreshHeaderLayout;
import com.qualezo.R;

/**
 * 下拉刷新Header
 * 继承自SwipeRefreshHeaderLayout
 */
public class SwipeRefreshHeader extends SwipeRefreshHeaderLayout {

    private ImageView arrowImage;
    private int headerHeight;
    /**
     * True while the arrow points up and the release-to-refresh text is shown.
     */
    private boolean flipped = false;
    TextView refreshText;
    ProgressBar progressBar;

    private void rotateArrowUp() {
        //正向180度动画
        ObjectAnimator rotateUpAnim = ObjectAnimator.ofFloat(arrowImage, View.ROTATION, 0, 180);
        // Uses the platform's short animation duration.
        rotateUpAnim.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).start();
    }

    public SwipeRefreshHeader(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setId(R.id.swipe_refresh_header);
        View.inflate(context, R.layout.view_swipe_head, this);//加载下拉刷新的布局文件,this作为父布局
        headerHeight = getResources().getDimensionPixelSize(R.dimen.swipe_widget_height);//获取尺寸信息
        arrowImage = (ImageView) findViewById(R.id.img_arrow);//箭头
        refreshText = (TextView) findViewById(R.id.txt_refresh_head);//刷新文字
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);//进度条
    }

    private void rotateArrowDown() {
        //反向180度动画
        ObjectAnimator rotateDownAnim = ObjectAnimator.ofFloat(arrowImage, View.ROTATION, 180, 0);
        rotateDownAnim.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).start();
    }

    @Override
    public void onComplete() {
        flipped = false;
        refreshText.setText(getResources().getString(R.string.txt_refreshed));
        arrowImage.clearAnimation();
        arrowImage.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onMove(int y, boolean isComplete, boolean automatic) {
        // Once the library reports completion, moves no longer change the arrow or text.
        if (!isComplete) {
            arrowImage.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            // With headerHeight 120, y = 150 flips the arrow up and shows release-to-refresh, and
            // a later y = 100 flips it back. y = 120 exactly changes nothing.
            int mOffsetToRefresh = headerHeight;
            if (y < mOffsetToRefresh) {
                if (flipped) {
                    refreshText.setText(R.string.txt_before_refresh);
                    flipped = false;
                    rotateArrowDown();
                }
            } else if (y > mOffsetToRefresh) {
                if (!flipped) {
                    refreshText.setText(R.string.txt_loose_refresh);
                    rotateArrowUp();
                    flipped = true;
                }
            }
        }
    }

    @Override
    public void onPrepare() {
        refreshText.setText(getContext().getResources().getString(R.string.txt_before_refresh));
        progressBar.setVisibility(View.GONE);
        arrowImage.setVisibility(View.VISIBLE);

    }

    @Override
    public void onRefresh() {
        refreshText.setText(getResources().getString(R.string.txt_refreshing));
        arrowImage.clearAnimation();
        arrowImage.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRelease() {
        refreshText.setText(getResources().getString(R.string.txt_refreshing));
        arrowImage.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReset() {
        flipped = false;
        refreshText.setText(getResources().getString(R.string.txt_before_refresh));
        arrowImage.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        // Needed because the ObjectAnimator rotation persists; clearAnimation earlier does not
        // undo it.
        arrowImage.setRotation(0f);//initial arrow
    }
}
