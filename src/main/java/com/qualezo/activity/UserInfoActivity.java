/*
 * Shows the signed-in user's profile (avatar, nickname, gender, birthday and bound phone) from the
 * cached "allInfo" JSON and lets the user edit each field. Clicks open a picker, a dialog or a
 * child screen, and their results feed update methods that post the edited user record to the
 * server's updateUser address. The userBean field is the shared state. Nickname, gender and
 * birthday edits change it before the request and rebuild it from a JSON snapshot if the request
 * fails, while a success replaces both it and the cached JSON with the server's reply. Avatar
 * changes first ask for the storage permission, then go through the photo picker, a temporary PNG
 * file and a multipart upload.
 */
package com.qualezo.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.qualezo.R;
import com.qualezo.application.MyApplication;
import com.qualezo.bean.UserInfo;
import com.qualezo.photopicker.PhotoPicker2;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.DateUtils2;
import com.qualezo.util.DialogUtil;
import com.qualezo.util.UserPreferences;
import com.qualezo.view.DatePickerDialog;
import com.qualezo.view.OptionPickerDialog;
import com.qualezo.photopicker.PhotoPicker;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends AppCompatActivity implements View.OnClickListener {

	private ImageView backButton;
	private TextView titleView;
	private LinearLayout thumbnailLayout;//用户头像
	private LinearLayout nicknameLayout;//昵称
	private LinearLayout genderLayout;//性别
	private LinearLayout birthdayLayout;//生日
	private LinearLayout bindPhoneLayout;//绑定手机号
	private LinearLayout changePhoneLayout;//换绑手机号
	private CircleImageView thumbnailView;
	private TextView nicknameView;
	private TextView genderView;
	private TextView birthdayView;
	private TextView bindPhoneView;
	/**
	 * Lets anonymous listeners and request callbacks pass this Activity as their context without
	 * writing UserInfoActivity.this.
	 */
	private UserInfoActivity activity=this;
	private UserPreferences prefs;
	private Gson gson;
	/**
	 * In-memory user record that every view text and every request body is built from; each
	 * successful update rebuilds it from the server reply.
	 */
	private UserInfo.DetailBean.UserBean userBean;
	/**
	 * Created once with the activity, so it holds the date the screen was opened; the birthday
	 * picker uses it for its top year and its preselected date.
	 */
	private Calendar calendar = Calendar.getInstance();

	/**
	 * Each request's onBefore creates a new dialog and overwrites this field, and every callback
	 * branch dismisses whatever the field holds at that moment.
	 */
	private Dialog loadingDialog;

	private PermissionListener permissionListener;

	/**
	 * Temporary PNG file: handleCropResult writes it, uploadAvatar sends it as the "file" part,
	 * and onDestroy deletes it.
	 */
	private static final String avatarPath= Environment.getExternalStorageDirectory()+"/avator.png";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		((MyApplication) getApplication()).addActivity(this);
		// Order matters: views must be found before initData, because refreshViews writes into
		// them, and listeners come last, because onClick reads userBean.
		initViews();
		initData();
		initListeners();
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests tagged with this activity; only uploadAvatar sets that tag, so the
        // three field updates are not cancelled here.
        OkHttpUtils.getInstance().cancelTag(activity);
        if (loadingDialog!=null){
            loadingDialog.dismiss();
        }
        // The temporary avatar file is removed whether or not the upload succeeded.
        File file=new File(avatarPath);
        if (file.exists()){
            file.delete();
        }
    }

	@Override
	public void onPause() {
		super.onPause();
		com.stats.agent.StatisticsAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		com.stats.agent.StatisticsAgent.onResume(this);
	}

	public void initViews() {
		backButton=(ImageView)findViewById(R.id.finish_back);
		titleView=(TextView)findViewById(R.id.page_title);
		thumbnailLayout=(LinearLayout)findViewById(R.id.user_thumbnail);
		nicknameLayout=(LinearLayout)findViewById(R.id.user_nickname);
		genderLayout=(LinearLayout)findViewById(R.id.user_gender);
		birthdayLayout=(LinearLayout)findViewById(R.id.user_bitthday);
		bindPhoneLayout=(LinearLayout)findViewById(R.id.user_bindphone);
		changePhoneLayout=(LinearLayout)findViewById(R.id.user_changephone);
		thumbnailView=(CircleImageView) findViewById(R.id.thumbnail);
		nicknameView=(TextView)findViewById(R.id.nickname);
		genderView=(TextView)findViewById(R.id.gender);
		birthdayView=(TextView)findViewById(R.id.birthday);
		bindPhoneView=(TextView)findViewById(R.id.bindphone);
		CaseFileUtils.setStatusBarColor(activity);
	}

	public void initData() {
		titleView.setText("个人信息");
		prefs=UserPreferences.getInstance();
		gson=new Gson();
		// Requires "allInfo" to hold a reply of the UserInfo shape with detail.user; each
		// successful update writes a reply of that same shape back.
		userBean= gson.fromJson(prefs.getString("allInfo"),UserInfo.class).getDetail().getUser();
		refreshViews();
		// Receives the result of the check started by requestStoragePermission; only the granted
		// branch opens the picker.
		permissionListener=new PermissionListener() {
			@Override
			public void onPermissionGranted(PermissionGrantedResponse response) {
				// Allows one photo, shown in a four-column grid; the chosen image comes back
				// through onActivityResult.
				PhotoPicker2.builder().setPhotoCount(1).setGridColumnCount(4).start(activity);
			}

			@Override
			public void onPermissionDenied(PermissionDeniedResponse response) {
				// A plain denial does nothing; only a permanent denial sends the user to system
				// settings, because the app can no longer prompt.
				if(response.isPermanentlyDenied()){
					DialogUtil.showPermissionSettingsDialog(activity,"在设置-应用-健康助手-权限中开启存储空间权限，以正常使用健康助手功能");
				}
			}

			@Override
			public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
				// The token is handed to the dialog so it can either continue or cancel the
				// pending permission request.
				DialogUtil.showPermissionRationaleDialog(activity,"请您开启存储空间的权限，以正常使用健康助手功能",token);
			}
		};
	}

	public void initListeners() {
		backButton.setOnClickListener(this);
		thumbnailLayout.setOnClickListener(this);
		genderLayout.setOnClickListener(this);
		birthdayLayout.setOnClickListener(this);
		nicknameLayout.setOnClickListener(this);
		bindPhoneLayout.setOnClickListener(this);
		changePhoneLayout.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Nickname editor reply: only result code 1001 with data carries a new name, and any other
		// result changes nothing. The return keeps code 666 away from the checks below.
		if (requestCode==666){
			if (resultCode==1001&&data!=null) {
				String newNickName = data.getStringExtra("newNickName");
				updateNickname(newNickName);
			}
			return;
		}
		/**
		 * 剪裁图片后，
		 */
		if(resultCode==Activity.RESULT_OK && requestCode==PhotoPicker.REQUEST_CODE){
			// Only a RESULT_OK reply to the picker request that carries data reaches
			// handleCropResult.
			if (data!=null){
				handleCropResult(data);
			}
			return;
		}
		/**
		 * 绑定手机
		 */
		if (resultCode==Activity.RESULT_OK && requestCode==777){
			// The bind screen and the change-bind screen both use request code 777, so a RESULT_OK
			// reply runs this block and the next one. Each block reads its own extra ("bindPhone"
			// or "changeBindPhone"), and an empty or absent extra leaves the view unchanged.
			if (data!=null){
				String bindPhone=data.getStringExtra("bindPhone");
				if (!TextUtils.isEmpty(bindPhone)){
					bindPhoneView.setText(bindPhone);
					// Keeps the model's phone in step, so onClick's phone checks and later update
					// bodies see the new number.
					userBean.setPhone(bindPhone);
				}
			}
		}
		/**
		 * 换绑手机成功
		 */
		if (resultCode==Activity.RESULT_OK && requestCode==777){
			if (data!=null){
				String newBindPhone=data.getStringExtra("changeBindPhone");
				if (!TextUtils.isEmpty(newBindPhone)){
					bindPhoneView.setText(newBindPhone);
					userBean.setPhone(newBindPhone);
				}
			}
			return;
		}
	}

	/**
	 * 剪裁图片并缓存
	 */
	private void handleCropResult(Intent data) {
		// The image must arrive as a Bitmap under the extras key "data"; a reply without extras
		// returns silently.
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap bitmap = extras.getParcelable("data");
			saveBitmap(avatarPath, bitmap);
			// A missing file after saveBitmap means the save failed; the same bitmap is kept so it
			// can be shown once the server accepts it.
			if (new File(avatarPath).exists()) {
				uploadAvatar(bitmap);
			} else {
				CaseFileUtils.showToast(activity,"头像保存失败");
			}
		}
	}

	/**
	 * Replaces any existing file with a lossless PNG; the quality value 100 has no effect for PNG.
	 * On failure the file is removed, so the caller can tell that the save did not succeed.
	 */
	public void saveBitmap(String filePath, Bitmap bm) {
		File file = new File(filePath);
		// Removing any old file first means createNewFile below starts from an empty file.
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream out = null;
		try {
			file.createNewFile();
			out = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
		} finally {
			try {
				if (out!=null){
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void uploadAvatar(final Bitmap bitmap) {
		// The body is the unchanged userBean, and the new image travels only as the file part, so
		// this method takes no snapshot and needs no rollback.
		final String json=gson.toJson(userBean);
		// The token header identifies the user, and the activity tag lets onDestroy cancel this
		// upload.
		OkHttpUtils.post("https://api.health-app.example:8443/app/user/updateUser.do")
				.headers("token",prefs.getString("token"))
				.tag(activity)
				.params("file",new File(avatarPath))
				.params("json",json)
				.execute(new StringCallback() {
					@Override
					public void onBefore(BaseRequest request) {
						// Created as the request starts; each branch of onResponse and onError
						// below dismisses it.
						loadingDialog= DialogUtil.createUploadProgressDialog(activity);
					}
					@Override
					public void onResponse(boolean isFromCache, String s, Request request, Response response) {
						handleResponse(isFromCache, s, request, response);
					}

					@Override
					public void onError(boolean isFromCache, Call call, Response response, Exception e) {
						CaseFileUtils.showToast(activity,"网络请求失败，请检查您的网络设置");
						loadingDialog.dismiss();
					}

					// A "result" of "success" shows the bitmap, caches the whole reply and
					// rebuilds userBean. Any other result with a "detail" of "illegalLogin" logs
					// the user out and opens the login screen, and other details show a generic
					// toast. A reply that is not JSON, or that lacks a needed key, lands in the
					// catch branch.
					private void handleResponse(boolean isFromCache, String s, Request request, Response response) {
						try {
							JSONObject jsonObject=new JSONObject(s);
							if ("success".equals(jsonObject.getString("result"))){
								loadingDialog.dismiss();
								thumbnailView.setImageBitmap(bitmap);
								CaseFileUtils.showToast(activity,"头像保存成功");
								// The reply becomes the new cached profile that initData reads the
								// next time this screen opens.
								prefs.putString("allInfo",s);
								userBean= gson.fromJson(s,UserInfo.class).getDetail().getUser();
							}else {
								String detail = jsonObject.getString("detail");
								if ("illegalLogin".equals(detail)){
									CaseFileUtils.showToast(activity,"账号过期，请重新登录");
									loadingDialog.dismiss();
									// isLogin is cleared before the login screen opens; this
									// activity is not finished and stays underneath it.
									prefs.putBoolean("isLogin",false);
									startActivity(new Intent(activity,LoginActivity.class));
								}else {
									loadingDialog.dismiss();
									CaseFileUtils.showToast(activity,"服务器开小差去了，马上回来！");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							loadingDialog.dismiss();
							CaseFileUtils.showToast(activity,"服务器开小差去了，马上回来！");
						}
					}
				});
	}

	private void updateNickname(final String nickname) {
		// Snapshot before the change. For example, with name "A" and a new nickname "B", oldJson
		// holds "A" and json holds "B". On any failure userBean is rebuilt from oldJson, so it
		// holds "A" again, and the view was never changed.
		final String oldJson=gson.toJson(userBean);
		userBean.setName(nickname);
		final String json=gson.toJson(userBean);
		OkHttpUtils.post("https://api.health-app.example:8443/app/user/updateUser.do")
				.headers("token",prefs.getString("token"))
				.params("json",json)
				.execute(new StringCallback() {
					@Override
					public void onBefore(BaseRequest request) {
						loadingDialog= DialogUtil.createUploadProgressDialog(activity);
					}
					@Override
					public void onResponse(boolean isFromCache, String s, Request request, Response response) {
						handleResponse(isFromCache, s, request, response);
					}

					@Override
					public void onError(boolean isFromCache, Call call, Response response, Exception e) {
						CaseFileUtils.showToast(activity,"网络请求失败，请检查您的网络设置");
						loadingDialog.dismiss();
						// On a network failure the view was never touched, so only the model needs
						// rolling back.
						userBean= gson.fromJson(oldJson,UserInfo.DetailBean.UserBean.class);
					}

					private void handleResponse(boolean isFromCache, String s, Request request, Response response) {
						try {
							JSONObject jsonObject=new JSONObject(s);
							if ("success".equals(jsonObject.getString("result"))){
								loadingDialog.dismiss();
								// The view changes only after the server confirms the update.
								nicknameView.setText(nickname);
								CaseFileUtils.showToast(activity,"昵称修改成功");
								prefs.putString("allInfo",s);
								userBean= gson.fromJson(s,UserInfo.class).getDetail().getUser();
							}else {
								// The rollback runs before detail is checked, so both an expired
								// login and any other refusal leave the old record in place.
								userBean= gson.fromJson(oldJson,UserInfo.DetailBean.UserBean.class);
								String detail = jsonObject.getString("detail");
								if ("illegalLogin".equals(detail)){
									CaseFileUtils.showToast(activity,"账号过期，请重新登录");
									loadingDialog.dismiss();
									prefs.putBoolean("isLogin",false);
									startActivity(new Intent(activity,LoginActivity.class));
								}else {
									loadingDialog.dismiss();
									CaseFileUtils.showToast(activity,"服务器开小差去了，马上回来！");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							loadingDialog.dismiss();
							userBean= gson.fromJson(oldJson,UserInfo.DetailBean.UserBean.class);
							CaseFileUtils.showToast(activity,"服务器开小差去了，马上回来！");
						}
					}
				});
	}

	private void updateSex(final String gender) {
		final String oldJson=gson.toJson(userBean);
		// Same snapshot, post and rollback scheme as updateNickname; the gender is the picker's
		// option text, sent as it is.
		userBean.setSex(gender);
		final String json=gson.toJson(userBean);
		OkHttpUtils.post("https://api.health-app.example:8443/app/user/updateUser.do")
				.headers("token",prefs.getString("token"))
				.params("json",json)
				.execute(new StringCallback() {
					@Override
					public void onBefore(BaseRequest request) {
						loadingDialog= DialogUtil.createUploadProgressDialog(activity);
					}
					@Override
					public void onResponse(boolean isFromCache, String s, Request request, Response response) {
						handleResponse(isFromCache, s, request, response);
					}

					@Override
					public void onError(boolean isFromCache, Call call, Response response, Exception e) {
						CaseFileUtils.showToast(activity,"网络请求失败，请检查您的网络设置");
						loadingDialog.dismiss();
						userBean= gson.fromJson(oldJson,UserInfo.DetailBean.UserBean.class);
					}

					private void handleResponse(boolean isFromCache, String s, Request request, Response response) {
						try {
							JSONObject jsonObject=new JSONObject(s);
							if ("success".equals(jsonObject.getString("result"))){
								loadingDialog.dismiss();
								// Shows exactly the option text that was sent.
								genderView.setText(gender);
								CaseFileUtils.showToast(activity,"性别修改成功");
								prefs.putString("allInfo",s);
								userBean= gson.fromJson(s,UserInfo.class).getDetail().getUser();
							}else {
								userBean= gson.fromJson(oldJson,UserInfo.DetailBean.UserBean.class);
								String detail = jsonObject.getString("detail");
								if ("illegalLogin".equals(detail)){
									CaseFileUtils.showToast(activity,"账号过期，请重新登录");
									loadingDialog.dismiss();
									prefs.putBoolean("isLogin",false);
									startActivity(new Intent(activity,LoginActivity.class));
								}else {
									loadingDialog.dismiss();
									CaseFileUtils.showToast(activity,"服务器开小差去了，马上回来！");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							loadingDialog.dismiss();
							userBean= gson.fromJson(oldJson,UserInfo.DetailBean.UserBean.class);
							CaseFileUtils.showToast(activity,"服务器开小差去了，马上回来！");
						}
					}
				});
	}

	private void updateBirthday(final String birthbay) {
		final String oldJson=gson.toJson(userBean);
		// The model stores the birthday as milliseconds from DateUtils2, while the view below is
		// given the picker's string itself.
		long date=DateUtils2.parseDateToMillis(birthbay);
		userBean.setBirthday(date);
		final String json=gson.toJson(userBean);
		OkHttpUtils.post("https://api.health-app.example:8443/app/user/updateUser.do")
				.headers("token",prefs.getString("token"))
				.params("json",json)
				.execute(new StringCallback() {
					@Override
					public void onBefore(BaseRequest request) {
						loadingDialog= DialogUtil.createUploadProgressDialog(activity);
					}
					@Override
					public void onResponse(boolean isFromCache, String s, Request request, Response response) {
						handleResponse(isFromCache, s, request, response);
					}

					@Override
					public void onError(boolean isFromCache, Call call, Response response, Exception e) {
						CaseFileUtils.showToast(activity,"网络请求失败，请检查您的网络设置");
						loadingDialog.dismiss();
						userBean= gson.fromJson(oldJson,UserInfo.DetailBean.UserBean.class);
					}

					private void handleResponse(boolean isFromCache, String s, Request request, Response response) {
						try {
							JSONObject jsonObject=new JSONObject(s);
							if ("success".equals(jsonObject.getString("result"))){
								loadingDialog.dismiss();
								// Shows the string built in showBirthdayPicker, not one
								// reformatted through DateUtils2.formatDate as refreshViews does.
								birthdayView.setText(birthbay);
								CaseFileUtils.showToast(activity,"生日修改成功");
								prefs.putString("allInfo",s);
								userBean= gson.fromJson(s,UserInfo.class).getDetail().getUser();
							}else {
								userBean= gson.fromJson(oldJson,UserInfo.DetailBean.UserBean.class);
								String detail = jsonObject.getString("detail");
								if ("illegalLogin".equals(detail)){
									CaseFileUtils.showToast(activity,"账号过期，请重新登录");
									loadingDialog.dismiss();
									prefs.putBoolean("isLogin",false);
									startActivity(new Intent(activity,LoginActivity.class));
								}else {
									loadingDialog.dismiss();
									CaseFileUtils.showToast(activity,"服务器开小差去了，马上回来！");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							loadingDialog.dismiss();
							userBean= gson.fromJson(oldJson,UserInfo.DetailBean.UserBean.class);
							CaseFileUtils.showToast(activity,"服务器开小差去了，马上回来！");
						}
					}
				});
	}

	private void refreshViews() {
		if(!TextUtils.isEmpty(userBean.getImage())){
			// A non-empty image URL is loaded with the default drawable as its error image; an
			// empty one loads the default drawable directly.
			Glide.with(activity)
					.load(userBean.getImage())
					.dontAnimate()
					.error(R.drawable.user_thumbnail)
					.into(thumbnailView);
		}else {
			Glide.with(activity)
					.load(Integer.valueOf(R.drawable.user_thumbnail))
					.into(thumbnailView);
		}
		// An empty name or sex leaves whatever text the layout already shows.
		if (!TextUtils.isEmpty(userBean.getName())){
			nicknameView.setText(userBean.getName());
		}
		if (!TextUtils.isEmpty(userBean.getSex())){
			genderView.setText(userBean.getSex());
		}
		// Appending "" turns a null birthday into "null" and a zero into "0", so both unset cases
		// are skipped. For example, a value of 0 keeps the layout text instead of formatting
		// millisecond zero as a date.
		if (!"null".equals(userBean.getBirthday()+"") && !"0".equals(userBean.getBirthday()+"")){
			birthdayView.setText(DateUtils2.formatDate(userBean.getBirthday()));
		}
		// With no phone, a fixed placeholder label is shown instead of a number.
		if (!TextUtils.isEmpty(userBean.getPhone())){
			bindPhoneView.setText(userBean.getPhone());
		}else {
			bindPhoneView.setText("未绑定");
		}
	}

	/**
	 * 申请存储卡权限，以进行图片的读写操作
	 */
	private void requestStoragePermission(){
		// Only the read permission is checked; the outcome goes to the permissionListener built in
		// initData.
		Dexter.checkPermission(
				permissionListener,
				Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.finish_back://返回按钮
				finish();
				break;
			case R.id.user_thumbnail://用户头像区域
				// The avatar flow starts with the permission check, not with the picker itself.
				requestStoragePermission();
				break;
			case R.id.user_nickname://昵称
				openNicknameEditor();
				break;
			case R.id.user_gender://性别
				showGenderPicker();
				break;
			case R.id.user_bitthday://生日
				//打开日期选择对话框
				showBirthdayPicker();
				break;
			case R.id.user_bindphone:
				//绑定手机
				if (!TextUtils.isEmpty(userBean.getPhone())){
					return;
				}
				Intent bindPhoneIntent=new Intent(activity,BindPhoneActivity.class);
				startActivityForResult(bindPhoneIntent,777);
				break;
			case R.id.user_changephone:
				//换绑手机
				if (TextUtils.isEmpty(userBean.getPhone())){
					CaseFileUtils.showToast(activity,"请先绑定手机号");
					return;
				}
				Intent intent=new Intent(activity,ChangeBindPhoneActivity.class);
				intent.putExtra("phone",userBean.getPhone());
				startActivityForResult(intent,777);
				break;
		}
	}

	private void showGenderPicker() {
		// The first entry is all spaces, followed by the two gender options.
		OptionPickerDialog optionPickerDialog=new OptionPickerDialog(activity,
				new String[]{"                                                                                                                                                                ", "男", "女"});
		optionPickerDialog.setOffset(1);
		// Points at index 1 of the array, the first gender option.
		optionPickerDialog.setSelectedIndex(1);
		optionPickerDialog.setTextSize(14);
		optionPickerDialog.setOnOptionSelectedListener(new OptionPickerDialog.OnOptionSelectedListener() {
			@Override
			public void onOptionSelected(int position, String option) {
				// Position 0 is the blank entry, so choosing it sends no update.
				if (position!=0){
					updateSex(option);
				}
			}
		});
		optionPickerDialog.show();
	}

	private void showBirthdayPicker() {
		DatePickerDialog datePickerDialog=new DatePickerDialog(this);
		// Only years 1945 to the current year can be picked.
		datePickerDialog.setYearRange(1945,calendar.get(Calendar.YEAR));
		datePickerDialog.setSelectedDate(calendar.get(Calendar.YEAR),
				(calendar.get(Calendar.MONTH) + 1),
				calendar.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener() {
			@Override
			public void onDateSelected(String year, String month, String day) {
				// Joins the picker's strings with dashes; for example, "1990", "05" and "12"
				// become "1990-05-12", which updateBirthday parses and shows on success.
				String birthday=year+"-"+month+"-"+day;
				updateBirthday(birthday);
			}
		});
		datePickerDialog.show();
	}

	private void openNicknameEditor() {
		Intent intent=new Intent(this,ChangeNickNameActivity.class);
		// Passes the nickname currently on screen, which may still be the layout's default text;
		// the edited name returns under request code 666.
		intent.putExtra("nickname",nicknameView.getText().toString());
		startActivityForResult(intent,666);
	}
}
