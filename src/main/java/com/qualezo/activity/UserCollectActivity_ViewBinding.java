/*
 * Binds the activity's back button, title, right-hand title and content frame from its layout
 * during ButterKnife.bind, and clears those four fields again on unbind, which throws if called a
 * second time.
 */
package com.qualezo.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qualezo.R;

public class UserCollectActivity_ViewBinding implements Unbinder {
  private UserCollectActivity target;

  public UserCollectActivity_ViewBinding(UserCollectActivity target, View source) {
    this.target = target;

    // A missing id or a wrong view type fails here with the quoted field name, before onCreate
    // goes on to use these fields.
    target.finishBack = Utils.findRequiredViewAsType(source, R.id.finish_back, "field 'finishBack'", ImageView.class);
    target.pageTitle = Utils.findRequiredViewAsType(source, R.id.page_title, "field 'pageTitle'", TextView.class);
    target.rightTitle = Utils.findRequiredViewAsType(source, R.id.right_title, "field 'rightTitle'", TextView.class);
    target.frameLayout_content = Utils.findRequiredViewAsType(source, R.id.framelayout_content, "field 'frameLayout_content'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    UserCollectActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.finishBack = null;
    target.pageTitle = null;
    target.rightTitle = null;
    target.frameLayout_content = null;
  }
}
