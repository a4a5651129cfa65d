/*
 * Binds the two TextViews of a sign-choice list row into its ViewHolder by looking each one up by
 * id in the row view, then nulls them again on unbind.
 */
package com.qualezo.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qualezo.R;

public class SignChoiceActivity$SignChoiceAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SignChoiceActivity.SignChoiceAdapter.ViewHolder target;

  public SignChoiceActivity$SignChoiceAdapter$ViewHolder_ViewBinding(
      SignChoiceActivity.SignChoiceAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the row layout lacks this id; the quoted field name goes
    // into that error message.
    target.choiceContent = Utils.findRequiredViewAsType(source, R.id.choice_content, "field 'choiceContent'", TextView.class);
    target.btnChoose = Utils.findRequiredViewAsType(source, R.id.btn_choose, "field 'btnChoose'", TextView.class);
  }

  @Override
  public void unbind() {
    SignChoiceActivity.SignChoiceAdapter.ViewHolder target = this.target;
    // Because target is cleared after the first unbind, a second call reaches this check and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.choiceContent = null;
    target.btnChoose = null;
  }
}
