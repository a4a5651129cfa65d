/*
 * Lets the user report another user by picking a reason and attaching photos, then sends both as a
 * multipart POST. initData reads the target userId from the launching intent, seeds photoPaths
 * with a placeholder "add" entry shown by PhotoAdapter, and builds a Dexter permission listener.
 * Tapping the placeholder requests storage read permission; a grant opens the photo picker, and
 * the picker's result arrives in onActivityResult. complian_way records the chosen reason through
 * typeForId, and submitComplaint uploads reason, userId and the photos without the placeholder.
 * The StoragePaths directory is deleted after a successful report and in onDestroy unless the
 * screen is being recreated.
 */
package com.qualezo.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.lzy.okhttputils.request.PostRequest;
import com.qualezo.R;
import com.qualezo.adapter.PhotoAdapter;
import com.qualezo.application.MyApplication;
import com.qualezo.constant.PrefKeys;
import com.qualezo.photopicker.PhotoPicker;
import com.qualezo.storage.FileUtils;
import com.qualezo.storage.StoragePaths;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.DialogUtil;
import com.qualezo.util.UserPreferences;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ComplainActivity extends AppCompatActivity {

    /**
     * These fields are filled by ButterKnife.bind in onCreate and are null before it.
     */
    @BindView(R.id.finish_back)
    ImageView finishBack;
    @BindView(R.id.page_title)
    TextView pageTitle;
    @BindView(R.id.right_title)
    TextView rightTitle;
    @BindView(R.id.btn_complain)
    Button btnComplain;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    private ComplainActivity activity = this;
    private UserPreferences userStore;
    private PermissionListener permissionListener;
    /**
     * Paths displayed by imageAdapter, including the addPhotoTag entry while there is room for
     * more photos.
     */
    ArrayList<String> photoPaths = new ArrayList<>();
    private String userId;
    private Dialog loadingDialog;
    private PhotoAdapter imageAdapter;
    /**
     * Path returned by CaseFileUtils.getAddIconPath, used as a marker entry in photoPaths.
     */
    private String addPhotoTag;
    /**
     * Stays null until a reason is chosen; submitComplaint refuses to send while it is empty.
     */
    private String complainType;
    private View selectedView;


    /**
     * Sets complainType as a side effect and returns it. An id outside the three cases keeps the
     * previous value.
     */
    private String typeForId(int id) {
        switch (id) {
            case R.id.fake_advertisement:
                complainType = "10";
                break;
            case R.id.abuse:
                complainType = "11";
                break;
            case R.id.fake_casefile:
                complainType = "12";
                break;
        }
        return complainType;
    }

    /**
     * Dexter reports the outcome to permissionListener, which initData must build first.
     */
    private void requestStoragePermission() {
        Dexter.checkPermission(permissionListener, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private void openPhotoPicker() {
        // photoPaths counts the placeholder, so 13 - size equals 12 minus the photos already
        // chosen. Only the placeholder gives 12; three photos plus the placeholder give 9.
        int selectCount = 13 - photoPaths.size();
        PhotoPicker
                .builder()
                .setPhotoCount(12)
                .setGridColumnCount(4)
                .setPhotoCount(selectCount)
                .start(activity);
    }


    @OnClick({R.id.finish_back, R.id.btn_complain})
    public void clickEvent(View view) {
        switch (view.getId()) {
            case R.id.finish_back:
                finish();
                break;
            case R.id.btn_complain:
                submitComplaint();
                break;
        }
    }

    private void submitComplaint() {
        if (TextUtils.isEmpty(complainType)) {
            CaseFileUtils.showToast(activity, "请选择举报原因");
        } else {
            // A copy is filtered so that removing the placeholder does not change the list the
            // adapter shows.
            ArrayList<String> uploadPaths = new ArrayList<>();
            uploadPaths.clear();
            uploadPaths.addAll(photoPaths);
            uploadPaths.remove(addPhotoTag);
            ArrayList<File> files = new ArrayList<>();
            // With no photos attached, files stays empty and the request carries only the token,
            // userId and type.
            if (uploadPaths.size() != 0) {
                for (String path : uploadPaths) {
                    files.add(new File(path));
                }
            }
            PostRequest postRequest = OkHttpUtils
                    .post("https://www.patientcare.example:8443/api/record/informUser.do")
                    .headers("token", userStore.getString("token"))
                    .params("userId", userId)
                    .params("type", complainType)
                    .addFileParams("file", files);
            postRequest.execute(new StringCallback() {
                @Override
                public void onBefore(BaseRequest request) {
                    // The dialog is created here, before the request is sent, and both callbacks
                    // below dismiss it.
                    loadingDialog = DialogUtil.createUploadProgressDialog(activity);
                }

                @Override
                public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                }

                @Override
                public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                    try {
                        JSONObject json = new JSONObject(s);
                        // Success dismisses the dialog, deletes the StoragePaths directory and
                        // closes the screen.
                        if ("success".equals(json.getString("result"))) {
                            loadingDialog.dismiss();
                            CaseFileUtils.showToast(activity, "举报成功");
                            FileUtils.deleteFile(new File(StoragePaths.storageDir));
                            finish();
                        } else {
                            String detail = json.getString("detail");
                            // "illegalLogin" clears the login flag and opens LoginActivity with
                            // this screen left open. Any other detail gets the server-error toast.
                            if ("illegalLogin".equals(detail)) {
                                loadingDialog.dismiss();
                                CaseFileUtils.showToast(activity, "账号过期，请重新登录");
                                userStore.putBoolean("isLogin", false);
                                Intent intent = new Intent(activity, LoginActivity.class);
                                startActivity(intent);
                            } else {
                                loadingDialog.dismiss();
                                CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                    }
                }
            });
        }
    }

    /**
     * Keeps a single selection: the previous reason view is deselected before the tapped one is
     * selected and mapped to complainType.
     */
    public void complian_way(View view) {
        if (selectedView != null) {
            selectedView.setSelected(false);
        }
        view.setSelected(true);
        selectedView = view;
        typeForId(selectedView.getId());
    }

    public void initTitle() {
        CaseFileUtils.setStatusBarColor(activity);
        pageTitle.setText("举报");
    }

    /**
     * photoPaths is seeded with the placeholder before the adapter is created, so the first grid
     * cell is the add entry.
     */
    public void initData() {
        userId = getIntent().getStringExtra(PrefKeys.userIdKey);
        addPhotoTag = CaseFileUtils.getAddIconPath(activity);
        userStore = UserPreferences.getInstance();
        photoPaths.add(addPhotoTag);
        imageAdapter = new PhotoAdapter(activity, photoPaths);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(imageAdapter);
        imageAdapter.setDeleteVisible(true);

        permissionListener = new PermissionListener() {
            @Override
            public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
                // Only a permanent denial shows the settings dialog; other denials are silently
                // ignored.
                if (permissionDeniedResponse.isPermanentlyDenied()) {
                    DialogUtil.showPermissionSettingsDialog(activity, "在设置-应用-健康助手-权限中开启存储空间权限，以正常使用健康助手功能");
                }
            }

            @Override
            public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
                openPhotoPicker();
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
                // Passes the token so the rationale dialog can continue or cancel the pending
                // permission request.
                DialogUtil.showPermissionRationaleDialog(activity, "请您开启存储空间的权限，以正常使用健康助手功能", permissionToken);
            }
        };
    }

    public void initListeners() {
        imageAdapter.setOnItemClickListener(new PhotoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // After a deletion the placeholder is added back if it had been dropped because
                // the grid was full.
                if (view.getId() == R.id.icon_delect) {
                    photoPaths.remove(photoPaths.get(position));
                    if (!photoPaths.contains(addPhotoTag)) {
                        photoPaths.add(addPhotoTag);
                    }
                    imageAdapter.notifyDataSetChanged();
                } else if (position == photoPaths.indexOf(addPhotoTag)) {
                    requestStoragePermission();
                } else if (view.getId() == R.id.iv_photo) {
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picked paths replace the placeholder at the end of the list. It is re-added only while
        // fewer than 12 entries remain, so 5 photos plus 7 picked leaves no add entry.
        if (resultCode == RESULT_OK) {
            if (requestCode == PhotoPicker.REQUEST_CODE) {
                ArrayList<String> pickedPaths = null;
                if (data != null) {
                    pickedPaths = data.getStringArrayListExtra("MOSAIC_PHOTO");
                }
                if (pickedPaths != null) {
                    photoPaths.remove(addPhotoTag);
                    photoPaths.addAll(pickedPaths);
                    if (photoPaths.size() < 12) {
                        photoPaths.add(addPhotoTag);
                    }
                    imageAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain);
        ButterKnife.bind(this);
        ((MyApplication) getApplication()).addActivity(this);
        initTitle();
        initData();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deletes the directory even when the user leaves without submitting, but not when the
        // screen is only recreated for a configuration change.
        if (!isChangingConfigurations()) {
            FileUtils.deleteFile(new File(StoragePaths.storageDir));
        }
    }
}
