/*
 * Connects the activity's five view fields to the views found by id under a source view, and
 * clears them again on unbind. The binder keeps the target so that unbind can null those same
 * fields.
 */
package com.qualezo.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qualezo.R;
import com.qualezo.editor.HeaderCureProofEditor;

public class EditHeaderProofActivity_ViewBinding implements Unbinder {
  private EditHeaderProofActivity target;

  public EditHeaderProofActivity_ViewBinding(EditHeaderProofActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing or the view has another type, naming the
    // field in its message.
    target.finish_back = Utils.findRequiredViewAsType(source, R.id.finish_back, "field 'finish_back'", ImageView.class);
    target.page_title = Utils.findRequiredViewAsType(source, R.id.page_title, "field 'page_title'", TextView.class);
    target.right_title = Utils.findRequiredViewAsType(source, R.id.right_title, "field 'right_title'", TextView.class);
    target.picture_add = Utils.findRequiredViewAsType(source, R.id.picture_add, "field 'picture_add'", ImageView.class);
    target.super_editor = Utils.findRequiredViewAsType(source, R.id.super_editor, "field 'super_editor'", HeaderCureProofEditor.class);
  }

  @Override
  public void unbind() {
    EditHeaderProofActivity target = this.target;
    // Unbinding is allowed once; a second call throws because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.finish_back = null;
    target.page_title = null;
    target.right_title = null;
    target.picture_add = null;
    target.super_editor = null;
  }
}
