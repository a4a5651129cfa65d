/*
 * Binds and unbinds the three views of a case-file list row: the constructor looks each one up by
 * id in the row view and stores it in the holder's fields, and unbind clears those fields again.
 */
package com.qualezo.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qualezo.R;
import com.qualezo.view.ReturnDoctorLayout;

public class OnLineCureActivity$CasefileAdapter$ViewHolder_ViewBinding implements Unbinder {
  private OnLineCureActivity.CasefileAdapter.ViewHolder viewHolder;

  public OnLineCureActivity$CasefileAdapter$ViewHolder_ViewBinding(OnLineCureActivity.CasefileAdapter.ViewHolder target,
      View source) {
    this.viewHolder = target;

    // Each lookup is required, so a row layout that lacks one of these ids, or has it on a view of
    // another type, makes binding fail with the quoted field name in the message.
    target.casefileTitle = Utils.findRequiredViewAsType(source, R.id.casefile_title, "field 'casefileTitle'", TextView.class);
    target.caseEdit = Utils.findRequiredViewAsType(source, R.id.case_edit, "field 'caseEdit'", LinearLayout.class);
    target.returnDoctorLayout = Utils.findRequiredViewAsType(source, R.id.return_doctor_layout, "field 'returnDoctorLayout'", ReturnDoctorLayout.class);
  }

  @Override
  public void unbind() {
    OnLineCureActivity.CasefileAdapter.ViewHolder target = viewHolder;
    // The holder reference is nulled on the first call, so a second unbind finds null and throws;
    // each binding can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    viewHolder = null;

    target.casefileTitle = null;
    target.caseEdit = null;
    target.returnDoctorLayout = null;
  }
}
