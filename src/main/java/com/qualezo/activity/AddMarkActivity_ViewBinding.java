/*
 * Connects AddMarkActivity's annotated fields and click handler to views found under a source
 * view. The constructor looks up each id, casts it to the field's type, and for the three
 * clickable views installs a debouncing listener that forwards to clickEvent. unbind reverses this
 * by nulling the fields and detaching the listeners. It may run only once, because a second call
 * finds target null and throws.
 */
package com.qualezo.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qualezo.R;

public class AddMarkActivity_ViewBinding implements Unbinder {
    /**
     * Becomes null in unbind, which is how a repeated unbind is detected.
     */
    private AddMarkActivity target;

    /**
     * These references are kept only so unbind can remove their click listeners.
     */
    private View finishBackView;
    private View rightTitleView;
    private View iconDeleteView;

    public AddMarkActivity_ViewBinding(AddMarkActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with a message naming this field and method if the layout lacks
        // the id.
        view = Utils.findRequiredView(source, R.id.finish_back, "field 'finishBack' and method 'clickEvent'");
        target.finishBack = Utils.castView(view, R.id.finish_back, "field 'finishBack'", ImageView.class);
        finishBackView = view;
        // The debouncing listener drops a second click that arrives before it re-enables itself,
        // so one tap submits once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickEvent(p0);
            }
        });
        // pageTitle and editRemark have no click handler, so they are looked up and cast in one
        // call.
        target.pageTitle = Utils.findRequiredViewAsType(source, R.id.page_title, "field 'pageTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.right_title, "field 'rightTitle' and method 'clickEvent'");
        target.rightTitle = Utils.castView(view, R.id.right_title, "field 'rightTitle'", TextView.class);
        rightTitleView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickEvent(p0);
            }
        });
        target.editRemark = Utils.findRequiredViewAsType(source, R.id.edit_remark, "field 'editRemark'", EditText.class);
        view = Utils.findRequiredView(source, R.id.icon_delete, "field 'iconDelete' and method 'clickEvent'");
        target.iconDelete = Utils.castView(view, R.id.icon_delete, "field 'iconDelete'", ImageView.class);
        iconDeleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickEvent(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // The local copy lets the activity's fields be cleared after this.target has been nulled.
        AddMarkActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.finishBack = null;
        target.pageTitle = null;
        target.rightTitle = null;
        target.editRemark = null;
        target.iconDelete = null;

        // Detaching the listeners drops their reference to the activity along with the view
        // fields.
        finishBackView.setOnClickListener(null);
        finishBackView = null;
        rightTitleView.setOnClickListener(null);
        rightTitleView = null;
        iconDeleteView.setOnClickListener(null);
        iconDeleteView = null;
    }
}
