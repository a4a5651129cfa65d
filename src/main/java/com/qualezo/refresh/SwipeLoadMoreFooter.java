/*
 * Draws the load-more footer for SwipeToLoadLayout, switching an arrow, a progress bar and two
 * texts as the library calls its hooks. onPrepare and onMove show the arrow and the prompt while
 * dragging, flipping the arrow with rotate_up or rotate_down when the pull crosses footerHeight.
 * onRelease and onLoadMore show the progress bar. onComplete shows either the loaded text or the
 * no-more text, depending on hasNoMore, and onReset returns to the pull prompt. arrowFlipped
 * records the arrow's current direction so each animation plays once per crossing.
 */
package com.qualezo.refresh;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeLoadMoreFooterLayout;
import com.qualezo.R;

/**
 * 上拉加载布局
 * 继承SwipeLoadMoreFooterLayout
 */
public class SwipeLoadMoreFooter extends SwipeLoadMoreFooterLayout {

    private ProgressBar progressBar;
    private ImageView arrowImage;
    private Animation upAnimation;//上拉动画
    private Animation downAnimation;//下拉动画
    private TextView loadingText;
    private TextView noMoreText;//没有更多数据如果有数据是gone
    private int footerHeight;
    /**
     * True after the up animation has played; onComplete and onReset clear it.
     */
    private boolean arrowFlipped = false;
    /**
     * Changed only by setHasNoMore and clearNoMore, and read only in onComplete.
     */
    private boolean hasNoMore;

    public SwipeLoadMoreFooter(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setId(R.id.swipe_load_more_footer);
        inflate(context, R.layout.view_swipe_foot, this);//加载上拉刷新的布局文件,this作为父布局
        // Threshold for onMove; the pull must pass this many pixels before release loads.
        footerHeight = getResources().getDimensionPixelSize(R.dimen.swipe_widget_height);//获取尺寸信息
        loadingText = (TextView) findViewById(R.id.txt_loading);//加载中文字
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);//进度条
        arrowImage = (ImageView) findViewById(R.id.img_arrow);//箭头
        // The rotate animations run on top of this fixed -180 rotation, which nothing resets.
        arrowImage.setRotation(-180);//箭头初始朝向
        noMoreText = (TextView) findViewById(R.id.txt_no_more);//没有更多文字
        loadAnimations();//加载动画
    }

    private void loadAnimations() {
        upAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_up);//上拉动画
        downAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_down);//下拉动画
    }

    @Override
    public void onComplete() {
        arrowFlipped = false;
        progressBar.setVisibility(View.GONE);
        arrowImage.clearAnimation();
        arrowImage.setVisibility(View.GONE);
        // With no more data, the loading text is hidden and only the no-more text shows.
        if (hasNoMore) {
            loadingText.setVisibility(View.GONE);
            noMoreText.setVisibility(View.VISIBLE);
        } else {
            loadingText.setText(R.string.txt_loaded);
            loadingText.setVisibility(View.VISIBLE);
            noMoreText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadMore() {//加载更多
        progressBar.setVisibility(View.VISIBLE);
        arrowImage.clearAnimation();
        arrowImage.setVisibility(View.INVISIBLE);
        loadingText.setText(R.string.txt_loading);
    }

    @Override
    public void onMove(int yScrolled, boolean isComplete, boolean automatic) {
        // Once the library reports completion, moves no longer change the arrow or text.
        if (!isComplete) {//未完成时更新箭头和提示
            arrowImage.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            // With footerHeight 120, yScrolled -150 shows release-to-load and -100 shows the pull
            // prompt. Exactly -120 changes nothing.
            if (yScrolled < -footerHeight) {
                loadingText.setText(R.string.txt_loose_load);//松手加载
                if (!arrowFlipped) {
                    arrowImage.clearAnimation();
                    arrowImage.startAnimation(upAnimation);
                    arrowFlipped = true;
                }
            } else if (yScrolled > -footerHeight) {
                // The down animation plays only if the arrow was flipped up, so small moves below
                // the threshold don't replay it.
                if (arrowFlipped) {
                    arrowImage.clearAnimation();
                    arrowImage.startAnimation(downAnimation);
                    arrowFlipped = false;
                }
                loadingText.setText(R.string.txt_before_load);
            }
        }
    }

    public void clearNoMore() {
        hasNoMore = false;
    }

    @Override
    public void onPrepare() {
        // INVISIBLE keeps the progress bar and no-more text in the layout, while onReset uses GONE
        // for them.
        progressBar.setVisibility(View.INVISIBLE);
        loadingText.setText(R.string.txt_before_load);
        arrowImage.setVisibility(View.VISIBLE);
        noMoreText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onRelease() {
        progressBar.setVisibility(View.VISIBLE);
        arrowImage.clearAnimation();
        arrowImage.setVisibility(View.GONE);
        loadingText.setText(R.string.txt_loading);
    }

    @Override
    public void onReset() {
        arrowFlipped = false;
        progressBar.setVisibility(View.GONE);
        loadingText.setVisibility(View.VISIBLE);
        loadingText.setText(R.string.txt_before_load);
        arrowImage.setVisibility(View.VISIBLE);
        noMoreText.setVisibility(View.GONE);
    }

    /**
     * Only stores the flag; the display changes at the next onComplete.
     */
    public void setHasNoMore(boolean hasNoMore) {
        this.hasNoMore = hasNoMore;
    }
}
