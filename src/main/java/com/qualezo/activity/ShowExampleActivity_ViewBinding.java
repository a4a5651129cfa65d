/*
 * Connects ShowExampleActivity's view fields to the views with matching ids under the given root,
 * and later clears them. The constructor fills nine fields in one pass, and unbind nulls the same
 * nine.
 */
package com.qualezo.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qualezo.R;

public class ShowExampleActivity_ViewBinding implements Unbinder {
    private ShowExampleActivity target;

    public ShowExampleActivity_ViewBinding(ShowExampleActivity target, View source) {
        this.target = target;

        // Utils.findRequiredViewAsType fails when the id is missing or the view has another type;
        // the quoted text names the field in that error.
        target.finish_back = Utils.findRequiredViewAsType(source, R.id.finish_back, "field 'finish_back'", ImageView.class);
        target.case_title = Utils.findRequiredViewAsType(source, R.id.page_title, "field 'case_title'", TextView.class);

        // 3个tab
        target.text_cureproof = Utils.findRequiredViewAsType(source, R.id.text_cureproof, "field 'text_cureproof'", TextView.class);
        target.text_curedescription = Utils.findRequiredViewAsType(source, R.id.text_curedescription, "field 'text_curedescription'", TextView.class);
        target.text_curecomment = Utils.findRequiredViewAsType(source, R.id.text_curecomment, "field 'text_curecomment'", TextView.class);
        // The indicators are typed as plain View, so no type check is needed.
        target.left_indicator = Utils.findRequiredView(source, R.id.left_indicator, "field 'left_indicator'");
        target.middle_indicator = Utils.findRequiredView(source, R.id.middle_indicator, "field 'middle_indicator'");
        target.right_indicator = Utils.findRequiredView(source, R.id.right_indicator, "field 'right_indicator'");
        // 信息框
        target.frameLayout_content = Utils.findRequiredViewAsType(source, R.id.framelayout_content, "field 'frameLayout_content'", FrameLayout.class);

    }

    @Override
    public void unbind() {
        ShowExampleActivity target = this.target;
        // A second unbind throws; target is cleared first, so the binding no longer holds the
        // activity.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.finish_back = null;
        target.case_title = null;
        target.text_cureproof = null;
        target.text_curedescription = null;
        target.text_curecomment = null;
        target.left_indicator = null;
        target.middle_indicator = null;
        target.right_indicator = null;
        target.frameLayout_content = null;
    }
}
