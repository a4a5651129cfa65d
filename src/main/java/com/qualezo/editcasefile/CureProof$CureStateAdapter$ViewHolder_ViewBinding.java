/*
 * Binds the views of one visit row to a CureProof.CureStateAdapter.ViewHolder and releases them
 * again. The constructor looks up every annotated field's view by id inside the row view and
 * assigns it to the holder. unbind clears those same fields. The two methods must be called in
 * that order, and unbind only once, because the shared target reference is nulled on the first
 * call.
 */
package com.qualezo.editcasefile;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qualezo.R;
import com.qualezo.editor.CureProofDisplay;

public class CureProof$CureStateAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CureProof.CureStateAdapter.ViewHolder target;

  /**
   * Each lookup throws if the id is missing from source or the view is not of the requested type,
   * so a layout must contain all ten ids for the holder to bind at all.
   */
  public CureProof$CureStateAdapter$ViewHolder_ViewBinding(CureProof.CureStateAdapter.ViewHolder target, View source) {
    this.target = target;

    target.cureproofState = Utils.findRequiredViewAsType(source, R.id.cureproof_state, "field 'cureproofState'", TextView.class);
    target.editCureProof = Utils.findRequiredViewAsType(source, R.id.edit_cureProof, "field 'editCureProof'", LinearLayout.class);
    target.sickTitle = Utils.findRequiredViewAsType(source, R.id.sick_title, "field 'sickTitle'", TextView.class);
    target.cureDoctor = Utils.findRequiredViewAsType(source, R.id.cure_doctor, "field 'cureDoctor'", TextView.class);
    target.casenameType = Utils.findRequiredViewAsType(source, R.id.casename_type, "field 'casenameType'", TextView.class);
    target.cureHospital = Utils.findRequiredViewAsType(source, R.id.cure_hospital, "field 'cureHospital'", TextView.class);
    target.cureDepartment = Utils.findRequiredViewAsType(source, R.id.cure_department, "field 'cureDepartment'", TextView.class);
    target.cureTime = Utils.findRequiredViewAsType(source, R.id.cure_time, "field 'cureTime'", TextView.class);
    target.sickStatus = Utils.findRequiredViewAsType(source, R.id.sick_status, "field 'sickStatus'", TextView.class);
    target.editor = Utils.findRequiredViewAsType(source, R.id.editor, "field 'editor'", CureProofDisplay.class);
  }

  @Override
  public void unbind() {
    // The target is read into a local and the field is nulled before the views are cleared, so a
    // second unbind hits the null check and throws instead of clearing twice.
    CureProof.CureStateAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cureproofState = null;
    target.editCureProof = null;
    target.sickTitle = null;
    target.cureDoctor = null;
    target.casenameType = null;
    target.cureHospital = null;
    target.cureDepartment = null;
    target.cureTime = null;
    target.sickStatus = null;
    target.editor = null;
  }
}
