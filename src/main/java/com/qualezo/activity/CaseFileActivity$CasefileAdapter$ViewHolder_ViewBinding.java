/*
 * Connects each view field of a case-file list row holder to its child view in the row, found by
 * resource id, and sets those fields back to null on unbind. The constructor does every lookup at
 * once, so a row layout missing any of the ten ids fails while the holder is being built, not at
 * first use. unbind may run at most once per binding.
 */
package com.qualezo.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qualezo.R;

public class CaseFileActivity$CasefileAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled; unbind sets this to null so that a second unbind can be detected.
   */
  private CaseFileActivity.CasefileAdapter.ViewHolder target;

  public CaseFileActivity$CasefileAdapter$ViewHolder_ViewBinding(CaseFileActivity.CasefileAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup checks that the id exists under source and that the view has the requested
    // class; the quoted field name only appears in the failure message.
    target.caseFileTitle = Utils.findRequiredViewAsType(source, R.id.case_file_title, "field 'caseFileTitle'", TextView.class);
    target.imagePayIcon = Utils.findRequiredViewAsType(source, R.id.image_pay_icon, "field 'imagePayIcon'", ImageView.class);
    target.coinNumNeedPay = Utils.findRequiredViewAsType(source, R.id.coin_num_needPay, "field 'coinNumNeedPay'", TextView.class);
    target.caseFileImageOne = Utils.findRequiredViewAsType(source, R.id.case_file_imageOne, "field 'caseFileImageOne'", ImageView.class);
    target.caseFileImageTwo = Utils.findRequiredViewAsType(source, R.id.case_file_imageTwo, "field 'caseFileImageTwo'", ImageView.class);
    target.caseFileImageThree = Utils.findRequiredViewAsType(source, R.id.case_file_imageThree, "field 'caseFileImageThree'", ImageView.class);
    target.caseUploadTime = Utils.findRequiredViewAsType(source, R.id.case_upload_time, "field 'caseUploadTime'", TextView.class);
    target.btnCaseshare = Utils.findRequiredViewAsType(source, R.id.btn_caseshare, "field 'btnCaseshare'", ImageButton.class);
    target.btnAskDoctor = Utils.findRequiredViewAsType(source, R.id.btn_ask_doctor, "field 'btnAskDoctor'", ImageButton.class);
    target.casefileEdit = Utils.findRequiredViewAsType(source, R.id.casefile_edit, "field 'casefileEdit'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    // The field is copied to a local and then nulled before the views are cleared, so a repeated
    // call hits the null check and throws instead of running again.
    CaseFileActivity.CasefileAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.caseFileTitle = null;
    target.imagePayIcon = null;
    target.coinNumNeedPay = null;
    target.caseFileImageOne = null;
    target.caseFileImageTwo = null;
    target.caseFileImageThree = null;
    target.caseUploadTime = null;
    target.btnCaseshare = null;
    target.btnAskDoctor = null;
    target.casefileEdit = null;
  }
}
