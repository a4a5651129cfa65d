/*
 * Butter Knife binding for UserPage. The constructor looks up fourteen views in a source view and
 * assigns them to the target's fields. Twelve of them are LinearLayouts, and each gets a
 * debouncing click listener that forwards to target.onClickEvent. unbind reverses this: it clears
 * the target's fields and removes every listener it added. The clickable views are kept in private
 * fields so unbind can reach them after the target's references are cleared. unbind may be called
 * only once per binding.
 */
package com.qualezo.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qualezo.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class UserPage_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null after unbind marks the binding as cleared.
   */
  private UserPage target;

  /**
   * Kept separately from the target's field so unbind can still detach this view's listener after
   * nulling the target.
   */
  private View userFunctionOneView;

  private View userFunctionTwoView;

  private View userFunctionThreeView;

  private View userFunctionFourView;

  private View userFunctionFiveView;

  private View userFunctionSixView;

  private View signDoctorView;

  private View inviteFriendView;

  private View aboutUsView;

  private View suggestSubmitView;

  private View userSettingView;

  private View userInfoView;

  /**
   * findRequiredView throws if an id is missing from source. The quoted description strings only
   * name the field and method in that error message.
   */
  public UserPage_ViewBinding(final UserPage target, View source) {
    this.target = target;

    View view;
    // Display-only views: avatar and name get no click listener and so need no private field for
    // unbinding.
    target.userAvator = Utils.findRequiredViewAsType(source, R.id.user_avator, "field 'userAvator'", CircleImageView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'userName'", TextView.class);
    // The same local variable is reused for each clickable view: look it up, cast and assign it to
    // the target, keep it here, then attach the listener.
    view = Utils.findRequiredView(source, R.id.user_function_one, "field 'userFunctionOne' and method 'onClickEvent'");
    // castView throws if the found view is not a LinearLayout, naming the field in the message.
    target.userFunctionOne = Utils.castView(view, R.id.user_function_one, "field 'userFunctionOne'", LinearLayout.class);
    userFunctionOneView = view;
    // Butter Knife's DebouncingOnClickListener drops a click that arrives while an earlier one is
    // still being handled. Every clickable view here forwards to the same target.onClickEvent with
    // the clicked view as argument.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEvent(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_function_two, "field 'userFunctionTwo' and method 'onClickEvent'");
    target.userFunctionTwo = Utils.castView(view, R.id.user_function_two, "field 'userFunctionTwo'", LinearLayout.class);
    userFunctionTwoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEvent(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_function_three, "field 'userFunctionThree' and method 'onClickEvent'");
    target.userFunctionThree = Utils.castView(view, R.id.user_function_three, "field 'userFunctionThree'", LinearLayout.class);
    userFunctionThreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEvent(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_function_four, "field 'userFunctionFour' and method 'onClickEvent'");
    target.userFunctionFour = Utils.castView(view, R.id.user_function_four, "field 'userFunctionFour'", LinearLayout.class);
    userFunctionFourView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEvent(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_function_five, "field 'userFunctionFive' and method 'onClickEvent'");
    target.userFunctionFive = Utils.castView(view, R.id.user_function_five, "field 'userFunctionFive'", LinearLayout.class);
    userFunctionFiveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEvent(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_function_six, "field 'userFunctionSix' and method 'onClickEvent'");
    target.userFunctionSix = Utils.castView(view, R.id.user_function_six, "field 'userFunctionSix'", LinearLayout.class);
    userFunctionSixView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEvent(v);
      }
    });
    // From here the pattern repeats for the remaining six rows, each forwarding to onClickEvent
    // like the six function rows above.
    view = Utils.findRequiredView(source, R.id.sign_doctor, "field 'signDoctor' and method 'onClickEvent'");
    target.signDoctor = Utils.castView(view, R.id.sign_doctor, "field 'signDoctor'", LinearLayout.class);
    signDoctorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEvent(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.invite_friend, "field 'inviteFriend' and method 'onClickEvent'");
    target.inviteFriend = Utils.castView(view, R.id.invite_friend, "field 'inviteFriend'", LinearLayout.class);
    inviteFriendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEvent(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.about_us, "field 'aboutUs' and method 'onClickEvent'");
    target.aboutUs = Utils.castView(view, R.id.about_us, "field 'aboutUs'", LinearLayout.class);
    aboutUsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEvent(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.suggest_submit, "field 'suggestSubmit' and method 'onClickEvent'");
    target.suggestSubmit = Utils.castView(view, R.id.suggest_submit, "field 'suggestSubmit'", LinearLayout.class);
    suggestSubmitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEvent(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_setting, "field 'userSetting' and method 'onClickEvent'");
    target.userSetting = Utils.castView(view, R.id.user_setting, "field 'userSetting'", LinearLayout.class);
    userSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEvent(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_info, "field 'userInfo' and method 'onClickEvent'");
    target.userInfo = Utils.castView(view, R.id.user_info, "field 'userInfo'", LinearLayout.class);
    userInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEvent(v);
      }
    });
  }

  /**
   * Must be called at most once; a second call fails because target is already null.
   */
  @Override
  public void unbind() {
    UserPage target = this.target;
    // The null check plus clearing the field below make unbind run only once: a repeated call
    // throws IllegalStateException instead of touching the views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the target's references to every bound view, including the two display-only ones, so
    // the views are no longer reachable through UserPage.
    target.userAvator = null;
    target.userName = null;
    target.userFunctionOne = null;
    target.userFunctionTwo = null;
    target.userFunctionThree = null;
    target.userFunctionFour = null;
    target.userFunctionFive = null;
    target.userFunctionSix = null;
    target.signDoctor = null;
    target.inviteFriend = null;
    target.aboutUs = null;
    target.suggestSubmit = null;
    target.userSetting = null;
    target.userInfo = null;

    // Listeners are removed before each field is nulled, because the field is the only handle left
    // on that view once the target's fields are gone; this also stops clicks reaching the
    // now-unbound target.
    userFunctionOneView.setOnClickListener(null);
    userFunctionOneView = null;
    userFunctionTwoView.setOnClickListener(null);
    userFunctionTwoView = null;
    userFunctionThreeView.setOnClickListener(null);
    userFunctionThreeView = null;
    userFunctionFourView.setOnClickListener(null);
    userFunctionFourView = null;
    userFunctionFiveView.setOnClickListener(null);
    userFunctionFiveView = null;
    userFunctionSixView.setOnClickListener(null);
    userFunctionSixView = null;
    signDoctorView.setOnClickListener(null);
    signDoctorView = null;
    inviteFriendView.setOnClickListener(null);
    inviteFriendView = null;
    aboutUsView.setOnClickListener(null);
    aboutUsView = null;
    suggestSubmitView.setOnClickListener(null);
    suggestSubmitView = null;
    userSettingView.setOnClickListener(null);
    userSettingView = null;
    userInfoView.setOnClickListener(null);
    userInfoView = null;
  }
}
