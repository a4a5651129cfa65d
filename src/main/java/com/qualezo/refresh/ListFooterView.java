package com.qualezo.refresh;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualezo.R;

/**
 * Pull-up footer of RefreshListView. The pull distance becomes the bottom margin of its content,
 * which shows the state text.
 */
public class ListFooterView extends LinearLayout {

    private View contentView;
    private ProgressBar progressBar;
    private TextView hintView;

    public ListFooterView(Context context) {
        super(context);
        View footer = View.inflate(context, R.layout.list_footer_view, null);
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        contentView = footer.findViewById(R.id.list_footer_content);
        progressBar = (ProgressBar) footer.findViewById(R.id.list_footer_progress);
        hintView = (TextView) footer.findViewById(R.id.list_footer_hint);
    }

    public int getBottomMargin() {
        return ((LayoutParams) contentView.getLayoutParams()).bottomMargin;
    }

    /**
     * A negative margin closes the footer.
     */
    public void setBottomMargin(int height) {
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        lp.bottomMargin = Math.max(height, 0);
        contentView.setLayoutParams(lp);
    }

    /**
     * 0 pull to load, 1 release to load, 2 loading.
     */
    public void setState(int state) {
        progressBar.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        hintView.setVisibility(state == 2 ? View.GONE : View.VISIBLE);
        if (state == 0) {
            hintView.setText(R.string.txt_before_load);
        } else if (state == 1) {
            hintView.setText(R.string.txt_loose_load);
        }
    }

    /**
     * Takes the footer out of sight by giving its content no height.
     */
    public void hide() {
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        lp.height = 0;
        contentView.setLayoutParams(lp);
    }

    public void show() {
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        contentView.setLayoutParams(lp);
    }
}
