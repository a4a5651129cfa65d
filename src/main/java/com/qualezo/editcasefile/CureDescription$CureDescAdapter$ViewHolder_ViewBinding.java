/*
 * Binds the list row holder's three view fields to their widgets by id when it is constructed, and
 * clears them again in unbind. The target is kept so that unbind can null its fields. A second
 * unbind call throws because the stored target is already null.
 */
package com.qualezo.editcasefile;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qualezo.R;
import com.qualezo.editor.CureDescDisplay;

public class CureDescription$CureDescAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CureDescription.CureDescAdapter.ViewHolder viewHolder;

  public CureDescription$CureDescAdapter$ViewHolder_ViewBinding(CureDescription.CureDescAdapter.ViewHolder target,
      View source) {
    this.viewHolder = target;

    // Each lookup throws if the id is missing or the view is of another type, and the quoted field
    // name appears in the error message.
    target.cureRank = Utils.findRequiredViewAsType(source, R.id.cure_rank, "field 'cureRank'", TextView.class);
    target.curedescEdit = Utils.findRequiredViewAsType(source, R.id.curedesc_edit, "field 'curedescEdit'", LinearLayout.class);
    target.curedescEditor = Utils.findRequiredViewAsType(source, R.id.curedesc_editor, "field 'curedescEditor'", CureDescDisplay.class);
  }

  @Override
  public void unbind() {
    CureDescription.CureDescAdapter.ViewHolder target = viewHolder;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    viewHolder = null;

    target.cureRank = null;
    target.curedescEdit = null;
    target.curedescEditor = null;
  }
}
