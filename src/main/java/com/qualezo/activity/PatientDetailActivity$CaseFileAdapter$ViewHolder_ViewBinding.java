/*
 * Binds the ten views of one case-file row onto PatientDetailActivity.CaseFileAdapter.ViewHolder,
 * and clears them again. The constructor resolves each id in the row view with
 * Utils.findRequiredViewAsType, which throws naming the field if the id is missing or the view has
 * another type. The holder's own ButterKnife.bind call reaches this constructor once per row.
 * unbind nulls every field after clearing target, so a second call throws instead of repeating.
 */
package com.qualezo.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qualezo.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class PatientDetailActivity$CaseFileAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PatientDetailActivity.CaseFileAdapter.ViewHolder target;

  public PatientDetailActivity$CaseFileAdapter$ViewHolder_ViewBinding(PatientDetailActivity.CaseFileAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.casefileName = Utils.findRequiredViewAsType(source, R.id.casefile_name, "field 'casefileName'", TextView.class);
    target.casefileStatus = Utils.findRequiredViewAsType(source, R.id.casefile_status, "field 'casefileStatus'", TextView.class);
    target.casefileDesc = Utils.findRequiredViewAsType(source, R.id.casefile_desc, "field 'casefileDesc'", TextView.class);
    // The avatar id must resolve to a CircleImageView in the row layout, not a plain ImageView.
    target.casefileAvator = Utils.findRequiredViewAsType(source, R.id.casefile_avator, "field 'casefileAvator'", CircleImageView.class);
    target.casefileUser = Utils.findRequiredViewAsType(source, R.id.casefile_user, "field 'casefileUser'", TextView.class);
    target.casefileHospital = Utils.findRequiredViewAsType(source, R.id.casefile_hospital, "field 'casefileHospital'", TextView.class);
    target.casefileDoctor = Utils.findRequiredViewAsType(source, R.id.casefile_doctor, "field 'casefileDoctor'", TextView.class);
    target.imagePayIcon = Utils.findRequiredViewAsType(source, R.id.image_pay_icon, "field 'imagePayIcon'", ImageView.class);
    target.coinNumNeedPay = Utils.findRequiredViewAsType(source, R.id.coin_num_needPay, "field 'coinNumNeedPay'", TextView.class);
    target.caseFileImageOne = Utils.findRequiredViewAsType(source, R.id.case_file_imageOne, "field 'caseFileImageOne'", ImageView.class);
  }

  @Override
  public void unbind() {
    PatientDetailActivity.CaseFileAdapter.ViewHolder target = this.target;
    // Target is checked and cleared before the fields, so unbind works only once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.casefileName = null;
    target.casefileStatus = null;
    target.casefileDesc = null;
    target.casefileAvator = null;
    target.casefileUser = null;
    target.casefileHospital = null;
    target.casefileDoctor = null;
    target.imagePayIcon = null;
    target.coinNumNeedPay = null;
    target.caseFileImageOne = null;
  }
}
