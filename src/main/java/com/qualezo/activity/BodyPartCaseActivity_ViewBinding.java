/*
 * Connects BodyPartCaseActivity's view fields to the views of an inflated layout and later clears
 * them. The constructor looks up each view by id under source and stores it in the matching field.
 * unbind nulls those same fields and may be called only once per binding.
 */
package com.qualezo.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qualezo.R;

public class BodyPartCaseActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private BodyPartCaseActivity target;

  public BodyPartCaseActivity_ViewBinding(BodyPartCaseActivity target, View source) {
    this.target = target;

    // Each required lookup fails, naming the quoted field, if the id is missing or the view is not
    // of the given type.
    target.finish_back = Utils.findRequiredViewAsType(source, R.id.finish_back, "field 'finish_back'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.page_title, "field 'title'", TextView.class);
    target.right_search = Utils.findRequiredViewAsType(source, R.id.right_search, "field 'right_search'", ImageView.class);
    target.person_case = Utils.findRequiredViewAsType(source, R.id.person_case, "field 'person_case'", TextView.class);
    target.doctor_case = Utils.findRequiredViewAsType(source, R.id.doctor_case, "field 'doctor_case'", TextView.class);
    // The indicators are declared as plain View, so no type check is applied.
    target.left_indicator = Utils.findRequiredView(source, R.id.left_indicator, "field 'left_indicator'");
    target.right_indicator = Utils.findRequiredView(source, R.id.right_indicator, "field 'right_indicator'");
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    BodyPartCaseActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind throw instead of running again.
    this.target = null;

    target.finish_back = null;
    target.title = null;
    target.right_search = null;
    target.person_case = null;
    target.doctor_case = null;
    target.left_indicator = null;
    target.right_indicator = null;
    target.viewpager = null;
  }
}
