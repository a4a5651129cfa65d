/*
 * Fills each view field of a case-list row holder by looking up its id in the row's view, and
 * clears those fields again on unbind. ButterKnife.bind on the holder reaches this class by its
 * name, and the constructor does all the lookups at once. The constructor keeps the holder in
 * target so that unbind can find it later. unbind may run only once: it clears target first, so a
 * second call throws IllegalStateException.
 */
package com.qualezo.readpage.impl;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qualezo.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class DoctorCase$DoctorCaseAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DoctorCase.DoctorCaseAdapter.ViewHolder target;

  public DoctorCase$DoctorCaseAdapter$ViewHolder_ViewBinding(DoctorCase.DoctorCaseAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup requires the id to exist in source with a view of the given class; the quoted
    // field name is used in the error raised when it does not.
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
    target.caseLook = Utils.findRequiredViewAsType(source, R.id.case_look, "field 'caseLook'", TextView.class);
    target.caseTalk = Utils.findRequiredViewAsType(source, R.id.case_talk, "field 'caseTalk'", TextView.class);
    target.caseComment = Utils.findRequiredViewAsType(source, R.id.case_comment, "field 'caseComment'", LinearLayout.class);
    target.iconCollect = Utils.findRequiredViewAsType(source, R.id.icon_collect, "field 'iconCollect'", ImageView.class);
    target.caseLike = Utils.findRequiredViewAsType(source, R.id.case_like, "field 'caseLike'", TextView.class);
    target.caseCollect = Utils.findRequiredViewAsType(source, R.id.case_collect, "field 'caseCollect'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    // Reading target into a local and nulling the field before clearing is what makes a repeated
    // unbind hit the check above instead of clearing twice.
    DoctorCase.DoctorCaseAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the holder's references to the row's views.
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
    target.caseLook = null;
    target.caseTalk = null;
    target.caseComment = null;
    target.iconCollect = null;
    target.caseLike = null;
    target.caseCollect = null;
  }
}
