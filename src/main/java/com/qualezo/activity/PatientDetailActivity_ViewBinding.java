package com.qualezo.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qualezo.R;

/**
 * Binds only finishBack and frameLayout_content. The other views of PatientDetailActivity are
 * found by hand.
 */
public class PatientDetailActivity_ViewBinding implements Unbinder {
  private PatientDetailActivity target;

  public PatientDetailActivity_ViewBinding(PatientDetailActivity target, View source) {
    this.target = target;

    target.finishBack = Utils.findRequiredViewAsType(source, R.id.finish_back, "field 'finishBack'", ImageView.class);
    target.frameLayout_content = Utils.findRequiredViewAsType(source, R.id.framelayout_content, "field 'frameLayout_content'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    // A second unbind throws, because target is already null.
    PatientDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.finishBack = null;
    target.frameLayout_content = null;
  }
}
