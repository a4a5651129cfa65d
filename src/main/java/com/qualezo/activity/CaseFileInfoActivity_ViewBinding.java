/*
 * Binds the activity's annotated view fields to the views found in its layout, and clears them
 * again on unbind. The constructor looks up each id in the source view and assigns it to the
 * matching field; a missing view or one of the wrong type fails, and the description string names
 * the field in that error. unbind may run only once: it nulls the stored target first, so a second
 * call throws.
 */
package com.qualezo.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qualezo.R;

public class CaseFileInfoActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; null after unbind, which is how a repeated unbind is detected.
   */
  private CaseFileInfoActivity target;

  public CaseFileInfoActivity_ViewBinding(CaseFileInfoActivity target, View source) {
    this.target = target;

    // Every lookup is required, so the layout ids and the field types must agree or binding fails.
    target.moreLayout = Utils.findRequiredViewAsType(source, R.id.more_layout, "field 'moreLayout'", LinearLayout.class);
    target.finish_back = Utils.findRequiredViewAsType(source, R.id.finish_back, "field 'finish_back'", ImageView.class);
    target.case_title = Utils.findRequiredViewAsType(source, R.id.page_title, "field 'case_title'", TextView.class);
    target.text_cureproof = Utils.findRequiredViewAsType(source, R.id.text_cureproof, "field 'text_cureproof'", TextView.class);
    target.text_curedescription = Utils.findRequiredViewAsType(source, R.id.text_curedescription, "field 'text_curedescription'", TextView.class);
    target.text_curecomment = Utils.findRequiredViewAsType(source, R.id.text_curecomment, "field 'text_curecomment'", TextView.class);
    // The indicators are plain View fields, so these lookups need no type check.
    target.left_indicator = Utils.findRequiredView(source, R.id.left_indicator, "field 'left_indicator'");
    target.middle_indicator = Utils.findRequiredView(source, R.id.middle_indicator, "field 'middle_indicator'");
    target.right_indicator = Utils.findRequiredView(source, R.id.right_indicator, "field 'right_indicator'");
    target.edit_viewpager = Utils.findRequiredViewAsType(source, R.id.casefile_edit_viewpager, "field 'edit_viewpager'", ViewPager.class);
    target.caseShare = Utils.findRequiredViewAsType(source, R.id.case_share, "field 'caseShare'", LinearLayout.class);
    target.caseCollect = Utils.findRequiredViewAsType(source, R.id.case_collect, "field 'caseCollect'", LinearLayout.class);
    target.caseReward = Utils.findRequiredViewAsType(source, R.id.case_reward, "field 'caseReward'", LinearLayout.class);
    target.caseJudge = Utils.findRequiredViewAsType(source, R.id.case_judge, "field 'caseJudge'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    // Copied to a local so the field can be cleared before the view references are released.
    CaseFileInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Releasing the references lets the views be collected; the activity must not use these fields
    // after unbind.
    target.moreLayout = null;
    target.finish_back = null;
    target.case_title = null;
    target.text_cureproof = null;
    target.text_curedescription = null;
    target.text_curecomment = null;
    target.left_indicator = null;
    target.middle_indicator = null;
    target.right_indicator = null;
    target.edit_viewpager = null;
    target.caseShare = null;
    target.caseCollect = null;
    target.caseReward = null;
    target.caseJudge = null;
  }
}
