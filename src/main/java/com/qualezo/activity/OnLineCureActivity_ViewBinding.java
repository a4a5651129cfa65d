/*
 * Binds the back arrow, page title, right-hand title and content frame of OnLineCureActivity from
 * a source view, and releases them again. Each lookup fails with the quoted field name when the id
 * is missing from the source or resolves to a view of another type.
 */
package com.qualezo.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qualezo.R;

public class OnLineCureActivity_ViewBinding implements Unbinder {
  private OnLineCureActivity target;

  public OnLineCureActivity_ViewBinding(OnLineCureActivity target, View source) {
    this.target = target;

    target.finishBack = Utils.findRequiredViewAsType(source, R.id.finish_back, "field 'finishBack'", ImageView.class);
    target.pageTitle = Utils.findRequiredViewAsType(source, R.id.page_title, "field 'pageTitle'", TextView.class);
    target.rightTitle = Utils.findRequiredViewAsType(source, R.id.right_title, "field 'rightTitle'", TextView.class);
    target.frameLayout_content = Utils.findRequiredViewAsType(source, R.id.framelayout_content, "field 'frameLayout_content'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    OnLineCureActivity target = this.target;
    // Because target is nulled before the fields, a repeated unbind throws instead of clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.finishBack = null;
    target.pageTitle = null;
    target.rightTitle = null;
    target.frameLayout_content = null;
  }
}
