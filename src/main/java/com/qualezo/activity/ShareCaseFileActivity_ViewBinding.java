/*
 * Binds the six view fields of ShareCaseFileActivity from a source view and clears them again on
 * unbind. The constructor looks up each id with Utils.findRequiredViewAsType, which throws if the
 * view is missing or of the wrong type. unbind can succeed only once: it nulls target, so a second
 * call throws IllegalStateException.
 */
package com.qualezo.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qualezo.R;

public class ShareCaseFileActivity_ViewBinding implements Unbinder {
  private ShareCaseFileActivity target;

  public ShareCaseFileActivity_ViewBinding(ShareCaseFileActivity target, View source) {
    this.target = target;

    target.finishBack = Utils.findRequiredViewAsType(source, R.id.finish_back, "field 'finishBack'", ImageView.class);
    target.pageTitle = Utils.findRequiredViewAsType(source, R.id.page_title, "field 'pageTitle'", TextView.class);
    target.rightTitle = Utils.findRequiredViewAsType(source, R.id.right_title, "field 'rightTitle'", TextView.class);
    target.look_casefile = Utils.findRequiredViewAsType(source, R.id.look_casefile, "field 'look_casefile'", LinearLayout.class);
    target.edit_casefile = Utils.findRequiredViewAsType(source, R.id.edit_casefile, "field 'edit_casefile'", LinearLayout.class);
    target.share_casefile = Utils.findRequiredViewAsType(source, R.id.share_casefile, "field 'share_casefile'", Button.class);
  }

  @Override
  public void unbind() {
    ShareCaseFileActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields are nulled, so a repeated unbind fails at the check
    // above instead of touching the activity.
    this.target = null;

    target.finishBack = null;
    target.pageTitle = null;
    target.rightTitle = null;
    target.look_casefile = null;
    target.edit_casefile = null;
    target.share_casefile = null;
  }
}
