/*
 * Fills the four @BindView fields of SameCaseFileConmunicateActivity: the constructor looks up
 * each id under the given root view and casts it to the field's type, failing if a view is absent,
 * and unbind sets them back to null.
 */
package com.qualezo.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qualezo.R;

public class SameCaseFileConmunicateActivity_ViewBinding implements Unbinder {
    private SameCaseFileConmunicateActivity target;

    public SameCaseFileConmunicateActivity_ViewBinding(SameCaseFileConmunicateActivity target, View source) {
        this.target = target;

        target.finishBack = Utils.findRequiredViewAsType(source, R.id.finish_back, "field 'finishBack'", ImageView.class);
        target.pageTitle = Utils.findRequiredViewAsType(source, R.id.page_title, "field 'pageTitle'", TextView.class);
        target.rightTitle = Utils.findRequiredViewAsType(source, R.id.right_title, "field 'rightTitle'", TextView.class);
        target.frameLayout_content = Utils.findRequiredViewAsType(source, R.id.framelayout_content, "field 'frameLayout_content'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        SameCaseFileConmunicateActivity target = this.target;
        // target is nulled by the first unbind, so any later call throws instead of clearing
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.finishBack = null;
        target.pageTitle = null;
        target.rightTitle = null;
        target.frameLayout_content = null;
    }
}
