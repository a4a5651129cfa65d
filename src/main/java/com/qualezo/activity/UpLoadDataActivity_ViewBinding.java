/*
 * Binds UpLoadDataActivity's four annotated view fields to the views with matching ids under a
 * given root view, and sets them back to null when unbinding.
 */
package com.qualezo.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qualezo.R;

public class UpLoadDataActivity_ViewBinding implements Unbinder {
  private UpLoadDataActivity target;

  public UpLoadDataActivity_ViewBinding(UpLoadDataActivity target, View source) {
    this.target = target;

    // Fails, naming the quoted field, if a required id is missing or its view has another type.
    target.finish_back = Utils.findRequiredViewAsType(source, R.id.finish_back, "field 'finish_back'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.page_title, "field 'title'", TextView.class);
    target.rightTitle = Utils.findRequiredViewAsType(source, R.id.right_title, "field 'rightTitle'", TextView.class);
    target.frameLayout_content = Utils.findRequiredViewAsType(source, R.id.framelayout_content, "field 'frameLayout_content'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    UpLoadDataActivity target = this.target;
    // A second unbind throws. The target is cleared first, so the binding holds no reference to
    // the activity afterwards.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.finish_back = null;
    target.title = null;
    target.rightTitle = null;
    target.frameLayout_content = null;
  }
}
