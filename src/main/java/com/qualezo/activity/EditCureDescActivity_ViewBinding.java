/*
 * Binds the four views of EditCureDescActivity from a source view onto the activity's fields, and
 * clears them again. The constructor looks each view up by id and fails if one is missing or of
 * the wrong type. The case_title field is filled from the page_title id. unbind nulls the same
 * four fields.
 */
package com.qualezo.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qualezo.R;
import com.qualezo.editor.CureDescEditor;

public class EditCureDescActivity_ViewBinding implements Unbinder {

  private EditCureDescActivity target;

  public EditCureDescActivity_ViewBinding(EditCureDescActivity target, View source) {
    this.target = target;

    target.finish_back = Utils.findRequiredViewAsType(source, R.id.finish_back, "field 'finish_back'",
        ImageView.class);
    target.case_title = Utils.findRequiredViewAsType(source, R.id.page_title, "field 'case_title'",
        TextView.class);
    target.right_title = Utils.findRequiredViewAsType(source, R.id.right_title, "field 'right_title'",
        TextView.class);
    target.curedesc_editor = Utils.findRequiredViewAsType(source, R.id.super_editor, "field 'curedesc_editor'",
        CureDescEditor.class);
  }

  @Override
  public void unbind() {
    EditCureDescActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Clearing target first means a second unbind finds it null and throws, so each binding can be
    // cleared only once.
    this.target = null;

    target.finish_back = null;
    target.case_title = null;
    target.right_title = null;
    target.curedesc_editor = null;
  }
}
