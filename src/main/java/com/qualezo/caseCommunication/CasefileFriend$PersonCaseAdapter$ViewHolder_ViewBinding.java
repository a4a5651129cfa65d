/*
 * Fills and clears the four view fields of a CasefileFriend list row holder by resource id, for
 * ButterKnife.
 */
package com.qualezo.caseCommunication;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qualezo.R;
import com.qualezo.view.CaseFileLayout;

public class CasefileFriend$PersonCaseAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CasefileFriend.PersonCaseAdapter.ViewHolder target;

  public CasefileFriend$PersonCaseAdapter$ViewHolder_ViewBinding(CasefileFriend.PersonCaseAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from source or the view is not of the given class,
    // and the quoted field name is used in that error message.
    target.casefileName = Utils.findRequiredViewAsType(source, R.id.casefile_name, "field 'casefileName'", TextView.class);
    target.casefileNumber = Utils.findRequiredViewAsType(source, R.id.casefile_number, "field 'casefileNumber'", TextView.class);
    target.moreCasefile = Utils.findRequiredViewAsType(source, R.id.more_casefile, "field 'moreCasefile'", LinearLayout.class);
    target.casefileLayout = Utils.findRequiredViewAsType(source, R.id.casefile_layout, "field 'casefileLayout'", CaseFileLayout.class);
  }

  @Override
  public void unbind() {
    CasefileFriend.PersonCaseAdapter.ViewHolder target = this.target;
    // Unbinding twice throws, because the first call drops the target before clearing its fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.casefileName = null;
    target.casefileNumber = null;
    target.moreCasefile = null;
    target.casefileLayout = null;
  }
}
