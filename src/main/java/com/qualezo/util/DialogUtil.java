/*
 * Factory methods for the app's dialogs. Most of them build a Dialog with one of the app's styles
 * and set a layout. They size the window through DensityUtils.dp2px, either with fixed values or
 * as a full-width bottom sheet, set how it may be cancelled, show it and return it. The caller
 * then finds the layout's views, binds their listeners, and dismisses progress dialogs itself. The
 * two permission methods show AlertDialogs instead: one opens this app's system settings page, and
 * the other drives a Dexter PermissionToken.
 */
package com.qualezo.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.karumi.dexter.PermissionToken;
import com.qualezo.R;

/**
 * 描述：Dialog的创建
 */
public class DialogUtil {

	/** 登录时的Loading */
	public static Dialog createLoginProgressDialog(Context context) {
		// Shown before it is returned; the caller keeps the reference and dismisses it when the
		// work ends.
		final Dialog dialog = new Dialog(context, R.style.alert_dialog);
		dialog.setContentView(R.layout.login_progress);
		Window window = dialog.getWindow();
		// The 120 by 60 size, passed through DensityUtils.dp2px, is shared by the small progress
		// dialogs below; setAttributes applies it to the window.
		android.view.WindowManager.LayoutParams params = window.getAttributes();
		params.width = DensityUtils.dp2px(context, 120);
		params.height = DensityUtils.dp2px(context, 60);
		window.setAttributes(params);
		// Outside touches do not close it, but setCancelable stays at its default, so the back key
		// still can.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	/** 全屏引导图 */
	public static Dialog createGuideDialog(Context context,int drawableId) {
		// Full-screen guide image: drawableId becomes the background of dialog_guide_view, and
		// only the dialog_guide_dismiss button closes the dialog.
		final Dialog dialog = new Dialog(context, R.style.alert_dialog_fullscreen);
		dialog.setContentView(R.layout.home_guide_dialog);
		// Both views must exist in home_guide_dialog; if either is missing, findViewById returns
		// null and the calls that follow throw.
		ImageView imageView = (ImageView) dialog.findViewById(R.id.dialog_guide_view);
		ImageView imageViewDismiss = (ImageView) dialog.findViewById(R.id.dialog_guide_dismiss);
		imageView.setBackgroundResource(drawableId);
		Window window = dialog.getWindow();
		android.view.WindowManager.LayoutParams params = window.getAttributes();
		Display display = window.getWindowManager().getDefaultDisplay();
		// FLAG_LAYOUT_IN_SCREEN, together with the display's full width and height, makes the
		// window cover the whole screen.
		window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		params.width = display.getWidth();
		params.height = display.getHeight();
		window.setAttributes(params);
		imageViewDismiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		// Order matters here: setCanceledOnTouchOutside(true) would turn cancelling back on if it
		// ran last. With setCancelable(false) run last, neither the back key nor an outside touch
		// closes the dialog.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}

	/**
	 * Same layout and size as the login progress dialog, with progressStr written into
	 * progress_text first.
	 */
	public static Dialog createProgressDialog(Context context, String progressStr) {
		final Dialog dialog = new Dialog(context, R.style.alert_dialog);
		dialog.setContentView(R.layout.login_progress);
        // progress_text comes from login_progress, the layout shared with the login dialog.
        TextView textView = (TextView) dialog.findViewById(R.id.progress_text);
        textView.setText(progressStr);
		Window window = dialog.getWindow();
		android.view.WindowManager.LayoutParams params = window.getAttributes();
		params.width = DensityUtils.dp2px(context, 120);
		params.height = DensityUtils.dp2px(context, 60);
		window.setAttributes(params);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	/**
	 * Sends the user to this app's details page in system settings, where permissions can be
	 * granted by hand.
	 */
	public static void showPermissionSettingsDialog(final Activity activity, String tip){

		new AlertDialog.Builder(activity)
				.setTitle("权限申请")
				.setMessage(tip)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling only closes the prompt and leaves the permission as it is.
						dialog.dismiss();
					}
				})
				.setPositiveButton("去设置",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The package: URI selects this app's page, and
								// FLAG_ACTIVITY_NEW_TASK lets settings start as a separate task.
								Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
										Uri.parse("package:" + activity.getPackageName()));
								intent.addCategory(Intent.CATEGORY_DEFAULT);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								activity.startActivity(intent);
							}
						}).show();
	}

	/**
	 * Dexter rationale prompt: the token must be resolved with continuePermissionRequest or
	 * cancelPermissionRequest. setOnDismissListener on AlertDialog.Builder needs API 17, which the
	 * annotation marks.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static void showPermissionRationaleDialog(final Context context, String tip, final PermissionToken token){

		new AlertDialog.Builder(context)
				.setTitle("申请权限")
				.setMessage(tip)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Declining ends the pending Dexter request instead of going on to the
						// system prompt.
						token.cancelPermissionRequest();
					}
				})
				.setPositiveButton("去开启",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Resumes the pending Dexter request so the system permission
								// prompt can appear.
								token.continuePermissionRequest();
							}
						})
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						token.cancelPermissionRequest();
					}
				})
				.show();
	}

	/**
	 * Upload progress box, with the same 120 by 60 size and outside-touch rule as the login one.
	 */
	public static Dialog createUploadProgressDialog(Context context) {
		final Dialog dialog = new Dialog(context, R.style.alert_dialog);
		dialog.setContentView(R.layout.upload_progress);
		Window window = dialog.getWindow();
		android.view.WindowManager.LayoutParams params = window.getAttributes();
		params.width = DensityUtils.dp2px(context, 120);
		params.height = DensityUtils.dp2px(context, 60);
		window.setAttributes(params);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

    /**
     * Bottom sheet for comments: full width, 145 high, anchored by Gravity.BOTTOM, and closed by
     * touching outside it.
     */
    public static Dialog createCommentDialog(Context context) {
        final Dialog dialog = new Dialog(context, R.style.alert_dialog);
        dialog.setContentView(R.layout.comment_dialog);
        Window window = dialog.getWindow();
        android.view.WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = DensityUtils.dp2px(context, 145);
        window.setAttributes(params);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return dialog;
    }

    /**
     * Progress box for case editing, 120 by 60, not closed by outside touches.
     */
    public static Dialog createEditCaseProgressDialog(Context context) {
        final Dialog dialog = new Dialog(context, R.style.alert_dialog);
        dialog.setContentView(R.layout.editcase_progress);
        Window window = dialog.getWindow();
        android.view.WindowManager.LayoutParams params = window.getAttributes();
        params.width = DensityUtils.dp2px(context, 120);
        params.height = DensityUtils.dp2px(context, 60);
        window.setAttributes(params);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
		return dialog;
	}

    /**
     * Progress box shown while a comment is submitted; it is sized and cancelled like the others.
     */
    public static Dialog createSubmitCommentProgressDialog(Context context) {
        final Dialog dialog = new Dialog(context, R.style.alert_dialog);
        dialog.setContentView(R.layout.submit_comment_progress);
        Window window = dialog.getWindow();
        android.view.WindowManager.LayoutParams params = window.getAttributes();
        params.width = DensityUtils.dp2px(context, 120);
        params.height = DensityUtils.dp2px(context, 60);
        window.setAttributes(params);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
		return dialog;
	}

    /**
     * Delete confirmation at 250 by 100; no cancel settings are made, so the Dialog defaults and
     * the alert_dialog style decide how it closes.
     */
    public static Dialog createCaseFileDeleteDialog(Context context) {
        final Dialog dialog = new Dialog(context, R.style.alert_dialog);
        dialog.setContentView(R.layout.dialog_casefile_delete);
        Window window = dialog.getWindow();
        android.view.WindowManager.LayoutParams params = window.getAttributes();
        params.width = DensityUtils.dp2px(context, 250);
        params.height = DensityUtils.dp2px(context, 100);
        window.setAttributes(params);
        dialog.show();
		return dialog;
	}

    /**
     * Payment progress box at 140 by 60, which is 20 wider than the other progress boxes.
     */
    public static Dialog createPayProgressDialog(Context context) {
        final Dialog dialog = new Dialog(context, R.style.alert_dialog);
        dialog.setContentView(R.layout.pay_progress);
        Window window = dialog.getWindow();
        android.view.WindowManager.LayoutParams params = window.getAttributes();
        params.width = DensityUtils.dp2px(context, 140);
        params.height = DensityUtils.dp2px(context, 60);
        window.setAttributes(params);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
		return dialog;
	}

    /**
     * A 270 by 300 panel whose dialog_delete image closes it; its other views are left for the
     * caller to bind.
     */
    public static Dialog createLookCaseFileDialog(Context context) {
        final Dialog dialog = new Dialog(context, R.style.alert_dialog);
        dialog.setContentView(R.layout.dialog_look_casefile);
        ImageView imageViewDelete = (ImageView) dialog.findViewById(R.id.dialog_delete);
        // Closing is wired here, so callers only need to bind the layout's other views.
        imageViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        Window window = dialog.getWindow();
        android.view.WindowManager.LayoutParams params = window.getAttributes();
        params.width = DensityUtils.dp2px(context, 270);
        params.height = DensityUtils.dp2px(context, 300);
        window.setAttributes(params);
        dialog.show();
		return dialog;
	}

    /**
     * Same size and close button as createLookCaseFileDialog, on the return visit layout.
     */
    public static Dialog createReturnVisitDialog(Context context) {
        final Dialog dialog = new Dialog(context, R.style.alert_dialog);
        dialog.setContentView(R.layout.dialog_return_visit);
        ImageView imageViewDelete = (ImageView) dialog.findViewById(R.id.dialog_delete);
        imageViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        Window window = dialog.getWindow();
        android.view.WindowManager.LayoutParams params = window.getAttributes();
        params.width = DensityUtils.dp2px(context, 270);
        params.height = DensityUtils.dp2px(context, 300);
        window.setAttributes(params);
        dialog.show();
		return dialog;
	}

    /**
     * Update prompt at 280 by 185; outside touches do not close it, but the back key still does.
     */
    public static Dialog createAppUpdateDialog(Context context) {
        final Dialog dialog = new Dialog(context, R.style.alert_dialog);
        dialog.setContentView(R.layout.app_update_dialog);
        Window window = dialog.getWindow();
        android.view.WindowManager.LayoutParams params = window.getAttributes();
        params.width = DensityUtils.dp2px(context, 280);
        params.height = DensityUtils.dp2px(context, 185);
        window.setAttributes(params);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
		return dialog;
	}

    /**
     * Small centered panel, 125 by 185, that closes on an outside touch.
     */
    public static Dialog createSendDoctorDialog(Context context) {
        final Dialog dialog = new Dialog(context, R.style.alert_dialog);
        dialog.setContentView(R.layout.layout_send_doctor);
        Window window = dialog.getWindow();
        android.view.WindowManager.LayoutParams params = window.getAttributes();
        params.width = DensityUtils.dp2px(context, 125);
        params.height = DensityUtils.dp2px(context, 185);
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return dialog;
    }

    /**
     * Neither the back key nor an outside touch closes it, so the caller must dismiss it from its
     * own buttons.
     */
    public static Dialog createShareCaseFileDialog(Context context) {
        final Dialog dialog = new Dialog(context, R.style.alert_dialog);
        dialog.setContentView(R.layout.share_casefile_dialog);
        Window window = dialog.getWindow();
        android.view.WindowManager.LayoutParams params = window.getAttributes();
        params.width = DensityUtils.dp2px(context, 280);
        params.height = DensityUtils.dp2px(context, 130);
        window.setAttributes(params);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
		return dialog;
	}

    /**
     * Uses white_dialog rather than alert_dialog; a full-width bottom sheet 150 high that both the
     * back key and an outside touch close.
     */
    public static Dialog createMoreCaseDialog(Context context) {
        final Dialog dialog = new Dialog(context, R.style.white_dialog);
        dialog.setContentView(R.layout.more_case_dialog);
        Window window = dialog.getWindow();
        android.view.WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = DensityUtils.dp2px(context, 150);
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
		return dialog;
	}

    /**
     * A 290 by 118 cancel prompt that leaves cancel behaviour at the defaults.
     */
    public static Dialog createCaseShareCancelDialog(Context context) {
        final Dialog dialog = new Dialog(context, R.style.alert_dialog);
        dialog.setContentView(R.layout.dialog_caseshare_cancel);
        Window window = dialog.getWindow();
        android.view.WindowManager.LayoutParams params = window.getAttributes();
        params.width = DensityUtils.dp2px(context, 290);
        params.height = DensityUtils.dp2px(context, 118);
        window.setAttributes(params);
        dialog.show();
		return dialog;
	}

    /**
     * 270 by 140 and not closed by outside touches; it differs from createVideoCompressDialog in
     * layout and size, and in still allowing the back key.
     */
    public static Dialog createCompressVideoDialog(Context context) {
        final Dialog dialog = new Dialog(context, R.style.alert_dialog);
        dialog.setContentView(R.layout.dialog_compress_video);
        Window window = dialog.getWindow();
        android.view.WindowManager.LayoutParams params = window.getAttributes();
        params.width = DensityUtils.dp2px(context, 270);
        params.height = DensityUtils.dp2px(context, 140);
        window.setAttributes(params);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
		return dialog;
	}

    /**
     * 280 by 150 and fully non-cancelable, so the caller must dismiss it.
     */
    public static Dialog createVideoCompressDialog(Context context) {
        final Dialog dialog = new Dialog(context, R.style.alert_dialog);
        dialog.setContentView(R.layout.video_compress_dialog);
        Window window = dialog.getWindow();
        android.view.WindowManager.LayoutParams params = window.getAttributes();
        params.width = DensityUtils.dp2px(context, 280);
        params.height = DensityUtils.dp2px(context, 150);
        window.setAttributes(params);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /** 确认弹窗: the caller fills text_content and binds btn_left (cancel) and btn_right (confirm). */
    public static Dialog createConfirmDialog(Context context) {
        // 270 by 126, the same box size as the reward prompts below; the back key closes it, an
        // outside touch does not.
        final Dialog dialog = new Dialog(context, R.style.alert_dialog);
        dialog.setContentView(R.layout.dialog_confirm);
        Window window = dialog.getWindow();
        android.view.WindowManager.LayoutParams params = window.getAttributes();
        params.width = DensityUtils.dp2px(context, 270);
        params.height = DensityUtils.dp2px(context, 126);
        window.setAttributes(params);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    /**
     * Full-width bottom sheet 185 high on account_type_layout, closed by the back key or an
     * outside touch.
     */
    public static Dialog createAccountTypeDialog(Context context) {
        final Dialog dialog = new Dialog(context, R.style.alert_dialog);
        dialog.setContentView(R.layout.account_type_layout);
        Window window = dialog.getWindow();
        android.view.WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = DensityUtils.dp2px(context, 185);
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        return dialog;
	}

    /**
     * 295 by 185 with default cancel behaviour; callers bind the layout's views.
     */
    public static Dialog createOtherRewardDialog(Context context) {
        final Dialog dialog = new Dialog(context, R.style.alert_dialog);
        dialog.setContentView(R.layout.dialog_other_reward_num);
        Window window = dialog.getWindow();
        android.view.WindowManager.LayoutParams params = window.getAttributes();
        params.width = DensityUtils.dp2px(context, 295);
        params.height = DensityUtils.dp2px(context, 185);
        window.setAttributes(params);
        dialog.show();
        return dialog;
    }

    /**
     * 270 by 126 like createConfirmDialog, but with no outside-touch setting.
     */
    public static Dialog createLackRewardDialog(Context context) {
        final Dialog dialog = new Dialog(context, R.style.alert_dialog);
        dialog.setContentView(R.layout.dialog_lack_reward_num);
        Window window = dialog.getWindow();
        android.view.WindowManager.LayoutParams params = window.getAttributes();
        params.width = DensityUtils.dp2px(context, 270);
        params.height = DensityUtils.dp2px(context, 126);
        window.setAttributes(params);
        dialog.show();
        return dialog;
    }

    public static Dialog createRewardCaseFileDialog(Context context) {
        final Dialog dialog = new Dialog(context, R.style.alert_dialog);
        dialog.setContentView(R.layout.dialog_reward_casefile);
        Window window = dialog.getWindow();
        android.view.WindowManager.LayoutParams params = window.getAttributes();
        params.width = DensityUtils.dp2px(context, 270);
        params.height = DensityUtils.dp2px(context, 126);
        window.setAttributes(params);
        dialog.show();
        return dialog;
    }

    public static Dialog createCaseMoreInfoDialog(Context context) {
        // Full-width bottom sheet 150 high; setWindowAnimations applies dilog_anim to its enter
        // and exit.
        Dialog dialog = new Dialog(context, R.style.alert_dialog);
        dialog.setContentView(R.layout.dialog_case_moreinfo);
        Window window = dialog.getWindow();
        android.view.WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = DensityUtils.dp2px(context, 150);
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        window.setWindowAnimations(R.style.dilog_anim);
        dialog.show();
        return dialog;
    }

    /**
     * Same sheet pattern as createCaseMoreInfoDialog but 186 high, with dilog_anim and default
     * cancel behaviour.
     */
    public static Dialog createInviteDoctorDialog(Context context) {
        final Dialog dialog = new Dialog(context, R.style.alert_dialog);
        dialog.setContentView(R.layout.dialog_invite_doctor);
        Window window = dialog.getWindow();
        android.view.WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = DensityUtils.dp2px(context, 186);
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        window.setWindowAnimations(R.style.dilog_anim);
        dialog.show();
        return dialog;
    }
}
