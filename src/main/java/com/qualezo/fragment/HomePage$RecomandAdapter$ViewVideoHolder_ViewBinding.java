/*
 * Binds the four view fields of a video row holder from the row's root view and nulls them on
 * unbind, with the same single-use target guard as the case-file binding.
 */
package com.qualezo.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qualezo.R;

public class HomePage$RecomandAdapter$ViewVideoHolder_ViewBinding implements Unbinder {
  private HomePage.RecomandAdapter.ViewVideoHolder target;

  public HomePage$RecomandAdapter$ViewVideoHolder_ViewBinding(HomePage.RecomandAdapter.ViewVideoHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the row layout lacks the id or the view has another class, so all four
    // views must exist.
    target.videoTitle = Utils.findRequiredViewAsType(source, R.id.video_title, "field 'videoTitle'", TextView.class);
    target.videoSource = Utils.findRequiredViewAsType(source, R.id.video_source, "field 'videoSource'", TextView.class);
    target.videoDelete = Utils.findRequiredViewAsType(source, R.id.video_delete, "field 'videoDelete'", ImageView.class);
    target.videoPicture = Utils.findRequiredViewAsType(source, R.id.video_picture, "field 'videoPicture'", ImageView.class);
  }

  @Override
  public void unbind() {
    HomePage.RecomandAdapter.ViewVideoHolder target = this.target;
    // unbind works once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoTitle = null;
    target.videoSource = null;
    target.videoDelete = null;
    target.videoPicture = null;
  }
}
