/*
 * Connects CaseFileEditActivity's annotated view fields to the views in its layout, and clears
 * them again. The constructor looks up each id in source and writes straight to the activity's
 * package-private fields, so the field names and the package must match. unbind sets those fields
 * to null and may be called only once.
 */
package com.qualezo.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qualezo.R;

public class CaseFileEditActivity_ViewBinding implements Unbinder {
  private CaseFileEditActivity target;

  public CaseFileEditActivity_ViewBinding(CaseFileEditActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field when the id is missing or the
    // view has another type.
    target.finish_back = Utils.findRequiredViewAsType(source, R.id.finish_back, "field 'finish_back'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.page_title, "field 'title'", TextView.class);
    target.text_cureproof = Utils.findRequiredViewAsType(source, R.id.text_cureproof, "field 'text_cureproof'", TextView.class);
    target.text_curedescription = Utils.findRequiredViewAsType(source, R.id.text_curedescription, "field 'text_curedescription'", TextView.class);
    target.text_curecomment = Utils.findRequiredViewAsType(source, R.id.text_curecomment, "field 'text_curecomment'", TextView.class);
    target.left_indicator = Utils.findRequiredView(source, R.id.left_indicator, "field 'left_indicator'");
    target.middle_indicator = Utils.findRequiredView(source, R.id.middle_indicator, "field 'middle_indicator'");
    target.right_indicator = Utils.findRequiredView(source, R.id.right_indicator, "field 'right_indicator'");
    target.edit_viewpager = Utils.findRequiredViewAsType(source, R.id.casefile_edit_viewpager, "field 'edit_viewpager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    CaseFileEditActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.finish_back = null;
    target.title = null;
    target.text_cureproof = null;
    target.text_curedescription = null;
    target.text_curecomment = null;
    target.left_indicator = null;
    target.middle_indicator = null;
    target.right_indicator = null;
    target.edit_viewpager = null;
  }
}
