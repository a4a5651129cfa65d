/*
 * Binds a signed-doctor row's avatar, sign flag, name and remaining-days views into its
 * ViewHolder, looking each one up by id and casting it to the field's type. unbind nulls all four.
 * After the first unbind the target is null, so a second call throws IllegalStateException.
 */
package com.qualezo.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qualezo.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class SignDoctorActivity$SignDoctorAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SignDoctorActivity.SignDoctorAdapter.ViewHolder target;

  public SignDoctorActivity$SignDoctorAdapter$ViewHolder_ViewBinding(SignDoctorActivity.SignDoctorAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // The avatar id must resolve to a CircleImageView in the row layout; a missing id or a wrong
    // type makes findRequiredViewAsType throw.
    target.doctorImage = Utils.findRequiredViewAsType(source, R.id.doctor_image, "field 'doctorImage'", CircleImageView.class);
    target.signFlag = Utils.findRequiredViewAsType(source, R.id.sign_flag, "field 'signFlag'", ImageView.class);
    target.doctorName = Utils.findRequiredViewAsType(source, R.id.doctor_name, "field 'doctorName'", TextView.class);
    target.remainDay = Utils.findRequiredViewAsType(source, R.id.remain_day, "field 'remainDay'", TextView.class);
  }

  @Override
  public void unbind() {
    SignDoctorActivity.SignDoctorAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.doctorImage = null;
    target.signFlag = null;
    target.doctorName = null;
    target.remainDay = null;
  }
}
