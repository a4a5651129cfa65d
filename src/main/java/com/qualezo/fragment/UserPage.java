/*
 * Shows the signed-in user's name and avatar on a profile screen and routes taps on its menu rows
 * to the matching activities. onCreateView inflates the layout and binds the annotated views with
 * ButterKnife. init then caches the host HomeActivity, the preferences singleton and a Gson
 * instance before drawing the user header. onResume redraws the header, so changes saved elsewhere
 * appear when the screen returns. Most rows open their screen only when the isLogin preference is
 * true; otherwise they open LoginActivity with a source extra naming the row. The bindings are
 * released in onDestroyView.
 */
package com.qualezo.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.qualezo.R;
import com.qualezo.activity.BodyCheckActivity;
import com.qualezo.activity.CaseFileActivity;
import com.qualezo.activity.GoldCoinActivity;
import com.qualezo.activity.HomeActivity;
import com.qualezo.activity.InviteFriendActivity;
import com.qualezo.activity.LoginActivity;
import com.qualezo.activity.MedicineCoinActivity;
import com.qualezo.activity.PrescriptionActivity;
import com.qualezo.activity.SettingActivity;
import com.qualezo.activity.ShowWebActivity;
import com.qualezo.activity.SignDoctorActivity;
import com.qualezo.activity.SuggestFeedbackActivity;
import com.qualezo.activity.UserCollectActivity;
import com.qualezo.activity.UserInfoActivity;
import com.qualezo.bean.UserInfo;
import com.qualezo.util.DialogUtil;
import com.qualezo.util.UserPreferences;

import de.hdodenhof.circleimageview.CircleImageView;

public class UserPage extends Fragment {
    /**
     * Returned by ButterKnife.bind in onCreateView and used in onDestroyView. It is only non-null
     * between those two calls.
     */
    Unbinder unbinder;
    @BindView(R.id.user_avator)
    CircleImageView userAvator;
    @BindView(R.id.user_name)
    TextView userName;
    @BindView(R.id.user_function_one)
    LinearLayout userFunctionOne;
    @BindView(R.id.user_function_two)
    LinearLayout userFunctionTwo;
    @BindView(R.id.user_function_three)
    LinearLayout userFunctionThree;
    @BindView(R.id.user_function_four)
    LinearLayout userFunctionFour;
    @BindView(R.id.user_function_five)
    LinearLayout userFunctionFive;
    @BindView(R.id.user_function_six)
    LinearLayout userFunctionSix;
    @BindView(R.id.sign_doctor)
    LinearLayout signDoctor;
    @BindView(R.id.invite_friend)
    LinearLayout inviteFriend;
    @BindView(R.id.about_us)
    LinearLayout aboutUs;
    @BindView(R.id.suggest_submit)
    LinearLayout suggestSubmit;
    @BindView(R.id.user_setting)
    LinearLayout userSetting;
    @BindView(R.id.user_info)
    LinearLayout userInfo;
    /**
     * Fields from here down are plain state, not bound by ButterKnife. jumpIntent is reassigned by
     * each login-gated tap rather than shared between taps.
     */
    private View rootView;
    private HomeActivity homeActivity;
    private UserInfo.DetailBean.UserBean user;
    private Intent jumpIntent;
    private UserPreferences prefs;
    private Gson gson;
    private PermissionListener permissionListener;
    private TextView phoneText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.userpage, null);
        // bind must run before init, because init calls refreshUserInfo, which writes to userName
        // and userAvator and would meet null fields if binding came later.
        unbinder = ButterKnife.bind(this, rootView);
        init();
        return rootView;
    }

    private void init() {
        // The cast assumes this fragment is only hosted by HomeActivity; any other host fails here
        // with ClassCastException. The cached activity is the context for every Intent and dialog
        // in this class.
        homeActivity = (HomeActivity) getActivity();
        prefs = UserPreferences.getInstance();
        gson = new Gson();
        refreshUserInfo();
        // Dexter callback for the CALL_PHONE permission. A grant goes straight to callPhone, and a
        // denial only shows a settings hint when the user has denied permanently. A rationale
        // request shows an explanation dialog holding the token, so the request can continue or be
        // cancelled from there.
        permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                callPhone();
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
                // A plain denial does nothing, so the user can be asked again later. Only a
                // permanent denial needs the dialog, since the system prompt will no longer
                // appear.
                if (response.isPermanentlyDenied()) {
                    DialogUtil.showPermissionSettingsDialog(homeActivity,
                            "在设置-应用-我病我医-权限中开启电话权限，以正常使用我病我医功能");
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                DialogUtil.showPermissionRationaleDialog(homeActivity, "请您开启电话权限，以正常使用我病我医功能", token);
            }
        };
    }

    /**
     * Reads the login flag and the stored JSON from preferences on every call, so the header
     * always matches what was last saved. It is called from init and again from onResume.
     */
    private void refreshUserInfo() {
        if (prefs.getBoolean("isLogin")) {
            String allInfo = prefs.getString("allInfo");
            // When logged in but allInfo is empty, neither branch touches the views. The header
            // keeps whatever text and image it already shows, which on first creation is the
            // layout's default.
            if (!TextUtils.isEmpty(allInfo)) {
                UserInfo userInfo = gson.fromJson(allInfo, UserInfo.class);
                // Assumes the stored JSON contains a detail object with a user inside it. If
                // either is absent this chain throws NullPointerException, and the result is also
                // cached in user.
                user = userInfo.getDetail().getUser();
                userName.setText(user.getName());
                // Uses the application context, so the image request is not tied to the activity's
                // lifecycle. The default avatar serves both as the placeholder while loading and
                // as the fallback when the URL is missing or fails.
                Glide.with(homeActivity.getApplicationContext())
                        .load(user.getImage())
                        .error(R.drawable.avator_default)
                        .placeholder(R.drawable.avator_default)
                        .dontAnimate()
                        .into(userAvator);
            }
        } else {
            // The logged-out header shows a fixed prompt and the default avatar, replacing any
            // earlier user's name and image on a later refresh.
            userName.setText("点击登录");
            userAvator.setImageResource(R.drawable.avator_default);
        }
    }

    /**
     * One handler for all twelve bound rows, chosen by the clicked view's id. A row whose id is
     * not listed here gets no listener at all, and the default branch ignores any other id.
     */
    @OnClick({R.id.user_function_one, R.id.user_function_two, R.id.user_function_three,
            R.id.user_function_four, R.id.user_function_five, R.id.user_function_six,
            R.id.sign_doctor, R.id.invite_friend, R.id.about_us, R.id.suggest_submit, R.id.user_setting, R.id.user_info})
    public void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.user_info:
                // Each login-gated row follows this pattern: with isLogin true it opens its own
                // screen; otherwise it opens LoginActivity tagged with a source string that names
                // the row, e.g. "casefile" for the first function row.
                if (prefs.getBoolean("isLogin")) {
                    startActivity(new Intent(homeActivity, UserInfoActivity.class));
                } else {
                    jumpIntent = new Intent(homeActivity, LoginActivity.class);
                    jumpIntent.putExtra("source", "avator");
                    startActivity(jumpIntent);
                }
                break;
            case R.id.user_function_one:
                if (prefs.getBoolean("isLogin")) {
                    startActivity(new Intent(homeActivity, CaseFileActivity.class));
                } else {
                    jumpIntent = new Intent(homeActivity, LoginActivity.class);
                    jumpIntent.putExtra("source", "casefile");
                    startActivity(jumpIntent);
                }
                break;
            case R.id.user_function_two:
                if (prefs.getBoolean("isLogin")) {
                    startActivity(new Intent(homeActivity, BodyCheckActivity.class));
                } else {
                    jumpIntent = new Intent(homeActivity, LoginActivity.class);
                    jumpIntent.putExtra("source", "bodycheck");
                    startActivity(jumpIntent);
                }
                break;
            case R.id.user_function_three:
                if (prefs.getBoolean("isLogin")) {
                    startActivity(new Intent(homeActivity, UserCollectActivity.class));
                } else {
                    jumpIntent = new Intent(homeActivity, LoginActivity.class);
                    jumpIntent.putExtra("source", "collect");
                    startActivity(jumpIntent);
                }
                break;
            case R.id.user_function_four:
                if (prefs.getBoolean("isLogin")) {
                    startActivity(new Intent(homeActivity, GoldCoinActivity.class));
                } else {
                    jumpIntent = new Intent(homeActivity, LoginActivity.class);
                    jumpIntent.putExtra("source", "goldcoin");
                    startActivity(jumpIntent);
                }
                break;
            case R.id.user_function_five:
                if (prefs.getBoolean("isLogin")) {
                    startActivity(new Intent(homeActivity, MedicineCoinActivity.class));
                } else {
                    jumpIntent = new Intent(homeActivity, LoginActivity.class);
                    jumpIntent.putExtra("source", "medicinecoin");
                    startActivity(jumpIntent);
                }
                break;
            case R.id.user_function_six:
                if (prefs.getBoolean("isLogin")) {
                    startActivity(new Intent(homeActivity, PrescriptionActivity.class));
                } else {
                    jumpIntent = new Intent(homeActivity, LoginActivity.class);
                    jumpIntent.putExtra("source", "prescription");
                    startActivity(jumpIntent);
                }
                break;
            case R.id.sign_doctor:
                if (prefs.getBoolean("isLogin")) {
                    startActivity(new Intent(homeActivity, SignDoctorActivity.class));
                } else {
                    jumpIntent = new Intent(homeActivity, LoginActivity.class);
                    jumpIntent.putExtra("source", "sign_doctor");
                    startActivity(jumpIntent);
                }
                break;
            case R.id.invite_friend:
                if (prefs.getBoolean("isLogin")) {
                    startActivity(new Intent(homeActivity, InviteFriendActivity.class));
                } else {
                    jumpIntent = new Intent(homeActivity, LoginActivity.class);
                    jumpIntent.putExtra("source", "invitefriend");
                    startActivity(jumpIntent);
                }
                break;
            case R.id.about_us:
                // About us is the only row that skips the login check. It opens ShowWebActivity
                // with an htmltype extra of "aboutus" instead of a source tag.
                jumpIntent = new Intent(homeActivity, ShowWebActivity.class);
                jumpIntent.putExtra("htmltype", "aboutus");
                startActivity(jumpIntent);
                break;
            case R.id.suggest_submit:
                if (prefs.getBoolean("isLogin")) {
                    startActivity(new Intent(homeActivity, SuggestFeedbackActivity.class));
                } else {
                    jumpIntent = new Intent(homeActivity, LoginActivity.class);
                    jumpIntent.putExtra("source", "suggest_submit");
                    startActivity(jumpIntent);
                }
                break;
            case R.id.user_setting:
                if (prefs.getBoolean("isLogin")) {
                    startActivity(new Intent(homeActivity, SettingActivity.class));
                } else {
                    jumpIntent = new Intent(homeActivity, LoginActivity.class);
                    jumpIntent.putExtra("source", "setting");
                    startActivity(jumpIntent);
                }
                break;
            default:
                break;
        }
    }

    private void callPhone() {
        // The number comes from the current text of phoneText and is prefixed with "tel:" to form
        // the dial URI.
        Uri uri = Uri.parse("tel:" + phoneText.getText().toString());
        Intent intent = new Intent(Intent.ACTION_CALL, uri);
        // ACTION_CALL needs CALL_PHONE at the moment it starts, so the permission is checked again
        // here. Without the grant the method returns silently and places no call.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(homeActivity, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED) {
            homeActivity.startActivity(intent);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the ButterKnife-bound fields once the view is gone; the unbinder throws if this
        // runs twice for one binding. The next onCreateView binds afresh.
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after returning from LoginActivity, UserInfoActivity or settings, so a login,
        // logout or profile edit made there appears in the header without recreating the view.
        refreshUserInfo();
    }
}
