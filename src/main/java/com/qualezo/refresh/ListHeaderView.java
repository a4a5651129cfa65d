package com.qualezo.refresh;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualezo.R;

/**
 * Pull-down header of RefreshListView. Its visible height follows the finger; the content
 * (refresh_header_content) sits at the bottom of that height and shows the state text.
 */
public class ListHeaderView extends LinearLayout {

    private LinearLayout container;
    private ProgressBar progressBar;
    private TextView hintView;

    public ListHeaderView(Context context) {
        super(context);
        // Fully closed at first: the container starts 0 px tall.
        container = (LinearLayout) View.inflate(context, R.layout.list_header_view, null);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        setGravity(Gravity.BOTTOM);
        progressBar = (ProgressBar) findViewById(R.id.list_header_progress);
        hintView = (TextView) findViewById(R.id.list_header_hint);
    }

    public int getVisiableHeight() {
        return container.getLayoutParams().height;
    }

    /**
     * A negative height closes the header.
     */
    public void setVisiableHeight(int height) {
        LayoutParams lp = (LayoutParams) container.getLayoutParams();
        lp.height = Math.max(height, 0);
        container.setLayoutParams(lp);
    }

    /**
     * 0 pull to refresh, 1 release to refresh, 2 refreshing.
     */
    public void setState(int state) {
        progressBar.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        if (state == 0) {
            hintView.setText(R.string.txt_before_refresh);
        } else if (state == 1) {
            hintView.setText(R.string.txt_loose_refresh);
        } else {
            hintView.setText(R.string.txt_refreshing);
        }
    }
}
