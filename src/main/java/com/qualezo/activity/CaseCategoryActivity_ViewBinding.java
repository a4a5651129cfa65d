/*
 * Connects CaseCategoryActivity's view fields to the views of an inflated layout and later clears
 * them. The constructor looks up each view by id under source and assigns it to the matching
 * field. unbind nulls those same fields and may be called only once per binding.
 */
package com.qualezo.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qualezo.R;

public class CaseCategoryActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private CaseCategoryActivity target;

  public CaseCategoryActivity_ViewBinding(CaseCategoryActivity target, View source) {
    this.target = target;

    // Each required lookup fails, naming the quoted field, if the id is missing or the view is not
    // of the given type.
    target.finishBack = Utils.findRequiredViewAsType(source, R.id.finish_back, "field 'finishBack'", ImageView.class);
    target.pageTitle = Utils.findRequiredViewAsType(source, R.id.page_title, "field 'pageTitle'", TextView.class);
    target.rightSearch = Utils.findRequiredViewAsType(source, R.id.right_search, "field 'rightSearch'", ImageView.class);
    target.personCase = Utils.findRequiredViewAsType(source, R.id.person_case, "field 'personCase'", TextView.class);
    target.doctorCase = Utils.findRequiredViewAsType(source, R.id.doctor_case, "field 'doctorCase'", TextView.class);
    // The indicators are declared as plain View, so no type check is applied.
    target.leftIndicator = Utils.findRequiredView(source, R.id.left_indicator, "field 'leftIndicator'");
    target.rightIndicator = Utils.findRequiredView(source, R.id.right_indicator, "field 'rightIndicator'");
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    CaseCategoryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind throw instead of running again.
    this.target = null;

    target.finishBack = null;
    target.pageTitle = null;
    target.rightSearch = null;
    target.personCase = null;
    target.doctorCase = null;
    target.leftIndicator = null;
    target.rightIndicator = null;
    target.viewpager = null;
  }
}
