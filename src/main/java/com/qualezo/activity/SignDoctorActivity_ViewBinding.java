/*
 * Fills SignDoctorActivity's back arrow, title, right title and content frame from the source
 * view, looking each one up by id and casting it to its field's type, and nulls them on unbind.
 * SignDoctorActivity's onCreate needs these fields set before it adds its state layouts.
 */
package com.qualezo.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qualezo.R;

public class SignDoctorActivity_ViewBinding implements Unbinder {
  private SignDoctorActivity target;

  public SignDoctorActivity_ViewBinding(SignDoctorActivity target, View source) {
    this.target = target;

    target.finishBack = Utils.findRequiredViewAsType(source, R.id.finish_back, "field 'finishBack'", ImageView.class);
    target.pageTitle = Utils.findRequiredViewAsType(source, R.id.page_title, "field 'pageTitle'", TextView.class);
    target.rightTitle = Utils.findRequiredViewAsType(source, R.id.right_title, "field 'rightTitle'", TextView.class);
    // If the layout lacks the framelayout_content id or it is not a FrameLayout,
    // findRequiredViewAsType throws here.
    target.frameLayout_content = Utils.findRequiredViewAsType(source, R.id.framelayout_content, "field 'frameLayout_content'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    SignDoctorActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind hit the null check and throw.
    this.target = null;

    target.finishBack = null;
    target.pageTitle = null;
    target.rightTitle = null;
    target.frameLayout_content = null;
  }
}
