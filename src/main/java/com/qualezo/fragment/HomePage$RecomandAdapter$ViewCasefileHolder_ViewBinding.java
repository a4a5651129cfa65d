/*
 * Fills the twelve view fields of a case-file row holder by looking each one up by id in the row's
 * root view, and clears them again on unbind. The constructor must run before any of the holder's
 * fields are read. unbind works once per binding object, because it nulls its own target before
 * clearing the fields.
 */
package com.qualezo.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qualezo.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class HomePage$RecomandAdapter$ViewCasefileHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled. unbind sets it to null, and that null is how a repeated unbind is
   * detected.
   */
  private HomePage.RecomandAdapter.ViewCasefileHolder target;

  public HomePage$RecomandAdapter$ViewCasefileHolder_ViewBinding(HomePage.RecomandAdapter.ViewCasefileHolder target,
      View source) {
    this.target = target;

    // Each lookup searches source for the id and checks the view's class. A missing view or a view
    // of another class makes the call throw, so the row layout must contain all twelve ids with
    // matching types. The quoted text only names the field in that error message.
    target.casefileName = Utils.findRequiredViewAsType(source, R.id.casefile_name, "field 'casefileName'", TextView.class);
    target.casefileStatus = Utils.findRequiredViewAsType(source, R.id.casefile_status, "field 'casefileStatus'", TextView.class);
    target.line = Utils.findRequiredViewAsType(source, R.id.line, "field 'line'", LinearLayout.class);
    target.casefileDesc = Utils.findRequiredViewAsType(source, R.id.casefile_desc, "field 'casefileDesc'", TextView.class);
    target.casefileAvator = Utils.findRequiredViewAsType(source, R.id.casefile_avator, "field 'casefileAvator'", CircleImageView.class);
    target.casefileUser = Utils.findRequiredViewAsType(source, R.id.casefile_user, "field 'casefileUser'", TextView.class);
    target.casefileHospital = Utils.findRequiredViewAsType(source, R.id.casefile_hospital, "field 'casefileHospital'", TextView.class);
    target.casefileDoctor = Utils.findRequiredViewAsType(source, R.id.casefile_doctor, "field 'casefileDoctor'", TextView.class);
    target.imagePayIcon = Utils.findRequiredViewAsType(source, R.id.image_pay_icon, "field 'imagePayIcon'", ImageView.class);
    target.coinNumNeedPay = Utils.findRequiredViewAsType(source, R.id.coin_num_needPay, "field 'coinNumNeedPay'", TextView.class);
    target.caseFileImageOne = Utils.findRequiredViewAsType(source, R.id.case_file_imageOne, "field 'caseFileImageOne'", ImageView.class);
    target.buyFlag = Utils.findRequiredViewAsType(source, R.id.buy_flag, "field 'buyFlag'", ImageView.class);
  }

  @Override
  public void unbind() {
    HomePage.RecomandAdapter.ViewCasefileHolder target = this.target;
    // A second call finds target already null and throws instead of clearing a holder twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping each reference lets the row's views be collected even if the holder object itself
    // is still reachable.
    target.casefileName = null;
    target.casefileStatus = null;
    target.line = null;
    target.casefileDesc = null;
    target.casefileAvator = null;
    target.casefileUser = null;
    target.casefileHospital = null;
    target.casefileDoctor = null;
    target.imagePayIcon = null;
    target.coinNumNeedPay = null;
    target.caseFileImageOne = null;
    target.buyFlag = null;
  }
}
