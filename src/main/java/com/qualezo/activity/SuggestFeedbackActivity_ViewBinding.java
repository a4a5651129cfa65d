/*
 * Assigns the four view fields of SuggestFeedbackActivity from a root view by id and type, and
 * later clears them again. The constructor does the lookups, and unbind reverses them once.
 */
package com.qualezo.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qualezo.R;

public class SuggestFeedbackActivity_ViewBinding implements Unbinder {
  private SuggestFeedbackActivity target;

  public SuggestFeedbackActivity_ViewBinding(SuggestFeedbackActivity target, View source) {
    this.target = target;

    // Each lookup also checks the view's type; the string names the field in the error raised when
    // the id is missing or the type is wrong.
    target.finish_back = Utils.findRequiredViewAsType(source, R.id.finish_back, "field 'finish_back'", ImageView.class);
    target.edittext_suggest = Utils.findRequiredViewAsType(source, R.id.edittext_suggest, "field 'edittext_suggest'", EditText.class);
    target.edittext_phone = Utils.findRequiredViewAsType(source, R.id.edittext_phone, "field 'edittext_phone'", EditText.class);
    target.button_submit = Utils.findRequiredViewAsType(source, R.id.button_submit, "field 'button_submit'", Button.class);
  }

  @Override
  public void unbind() {
    SuggestFeedbackActivity target = this.target;
    // target is nulled before the fields are cleared, so a second unbind call fails here instead
    // of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.finish_back = null;
    target.edittext_suggest = null;
    target.edittext_phone = null;
    target.button_submit = null;
  }
}
