/*
 * Binds ComplainActivity's annotated fields to views found in source and routes clicks on
 * finish_back and btn_complain to clickEvent through DebouncingOnClickListener. unbind clears
 * those fields and listeners and may run only once.
 */
package com.qualezo.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qualezo.R;

public class ComplainActivity_ViewBinding implements Unbinder {
  private ComplainActivity target;

  /**
   * The clickable views are kept so unbind can remove their listeners.
   */
  private View viewFinishBack;

  private View viewBtnComplain;

  public ComplainActivity_ViewBinding(final ComplainActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from source; the description text names the
    // field and method in that error.
    view = Utils.findRequiredView(source, R.id.finish_back, "field 'finishBack' and method 'clickEvent'");
    target.finishBack = Utils.castView(view, R.id.finish_back, "field 'finishBack'", ImageView.class);
    viewFinishBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickEvent(clicked);
      }
    });
    target.pageTitle = Utils.findRequiredViewAsType(source, R.id.page_title, "field 'pageTitle'", TextView.class);
    target.rightTitle = Utils.findRequiredViewAsType(source, R.id.right_title, "field 'rightTitle'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_complain, "field 'btnComplain' and method 'clickEvent'");
    target.btnComplain = Utils.castView(view, R.id.btn_complain, "field 'btnComplain'", Button.class);
    viewBtnComplain = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickEvent(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    ComplainActivity target = this.target;
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.finishBack = null;
    target.pageTitle = null;
    target.rightTitle = null;
    target.recyclerView = null;
    target.btnComplain = null;

    // Removing the listeners stops a late click from reaching a target whose fields are now null.
    viewFinishBack.setOnClickListener(null);
    viewFinishBack = null;
    viewBtnComplain.setOnClickListener(null);
    viewBtnComplain = null;
  }
}
