/*
 * ButterKnife binding for the group list row holder. The constructor finds the two TextViews in
 * the row by id and stores them in the holder, throwing if either is missing. unbind clears both
 * fields again.
 */
package com.qualezo.caseCommunication;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qualezo.R;

public class CasefileGroup$GroupAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CasefileGroup.GroupAdapter.ViewHolder target;

  public CasefileGroup$GroupAdapter$ViewHolder_ViewBinding(CasefileGroup.GroupAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.groupName = Utils.findRequiredViewAsType(source, R.id.group_name, "field 'groupName'", TextView.class);
    target.enterGroup = Utils.findRequiredViewAsType(source, R.id.enter_group, "field 'enterGroup'", TextView.class);
  }

  @Override
  public void unbind() {
    CasefileGroup.GroupAdapter.ViewHolder target = this.target;
    // target is nulled on the first unbind, so a second call ends here with an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.groupName = null;
    target.enterGroup = null;
  }
}
