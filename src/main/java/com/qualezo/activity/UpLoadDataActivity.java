/*
 * Lets the user pick photos of a medical record, upload them in one multipart request, then open
 * the record the server created for editing. onCreate binds the views and stacks an empty prompt
 * view and an upload grid view in one frame, and displayState picks which one is visible. Picking
 * first passes a storage permission check, then opens the photo picker. Its result is merged into
 * selectedPhotos, the list the grid adapter shows, which carries an add-icon path as a trailing
 * tile that opens the picker. A successful upload fetches the new record by its returned id,
 * clears the local storage folder and finishes the screen.
 */
package com.qualezo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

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
import com.lzy.okhttputils.request.PostRequest;
import com.qualezo.R;
import com.qualezo.adapter.PhotoAdapter;
import com.qualezo.application.MyApplication;
import com.qualezo.bean.CaseFile;
import com.qualezo.bean.StringConstans;
import com.qualezo.photopicker.PhotoPicker;
import com.qualezo.photopicker.PhotoPreviewBuilder;
import com.qualezo.storage.FileUtils;
import com.qualezo.storage.StoragePaths;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.ContextHelper;
import com.qualezo.util.DialogUtil;
import com.qualezo.util.UserPreferences;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UpLoadDataActivity extends AppCompatActivity implements View.OnClickListener {
    @BindView(R.id.finish_back)
    ImageView finish_back;
    @BindView(R.id.right_title)
    TextView rightTitle;

    @BindView(R.id.page_title)
    TextView title;
    @BindView(R.id.framelayout_content)
    FrameLayout frameLayout_content;
    public View emptyView;
    public View uploadView;
    private PermissionListener permissionListener;
    private PhotoAdapter adapter;
    private RecyclerView recyclerView;
    private Button uploadButton;
    private UserPreferences preferences;
    private Dialog loadingDialog;
    private String addPhotoPath;
    /**
     * Used inside anonymous listeners and callbacks, where "this" would mean the inner object
     * rather than the activity.
     */
    private UpLoadDataActivity self = this;
    /**
     * Holds the picked file paths plus the add-icon path, and is the same list instance handed to
     * the adapter, so changing it and then calling notifyDataSetChanged redraws the grid.
     */
    ArrayList<String> selectedPhotos = new ArrayList<>();
    /**
     * 2 shows the empty prompt and 3 shows the upload grid; any other value hides both.
     */
    public int displayState = 2;//标记界面状态

    public void initTitleBar() {
        CaseFileUtils.setStatusBarColor(self);
        title.setText("存储病历");
    }

    /**
     * The null checks mean a second call adds no duplicate views; both views sit in the same frame
     * and only their visibility tells them apart.
     */
    public void addContentViews() {
        if (emptyView == null) {
            emptyView = createEmptyView();
            frameLayout_content.addView(emptyView);
        }
        if (uploadView == null) {
            uploadView = createUploadView();
            frameLayout_content.addView(uploadView);
        }
        updateViewVisibility();
    }

    /**
     * 创建一个当该病历为空时显示的视图
     *
     * @return 返回创建好的视图
     */
    public View createEmptyView() {
        View view = ContextHelper.inflateView(R.layout.upload_data_empty);
        TextView textView = (TextView) view.findViewById(R.id.casefile_upload_prepare);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch to the upload view is applied only when updateViewVisibility runs,
                // which happens in addContentViews and onResume, not here.
                displayState = 3;
                requestStoragePermission();
            }
        });
        return view;
    }

    /**
     * 利用提示的PhotoAdapter 的方法显示界面
     *
     * @return 返回创建好的视图
     */
    public View createUploadView() {
        View uploadView = ContextHelper.inflateView(R.layout.casefile_upload);
        recyclerView = (RecyclerView) uploadView.findViewById(R.id.recycler_view);
        uploadButton = (Button) uploadView.findViewById(R.id.btn_upload);
        // The list starts with only the add-icon path, so the grid first shows a single tile that
        // opens the picker.
        addPhotoPath = CaseFileUtils.getAddIconPath(self);
        selectedPhotos.add(addPhotoPath);
        adapter = new PhotoAdapter(self, selectedPhotos);
        // Four columns, the same count the picker grid is given.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        adapter.setDeleteVisible(true);
        recyclerView.setAdapter(adapter);
        // Sets preferences and permissionListener, so this must run before
        // requestStoragePermission, loadCaseFile or uploadRecords use them; addContentViews in
        // onCreate guarantees that order.
        initPermissionListener();
        setListeners();
        return uploadView;

    }

    public void initPermissionListener() {
        preferences = UserPreferences.getInstance();
        permissionListener = new PermissionListener() {
            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
                // A denial that is not permanent does nothing, so the user can tap again and be
                // asked once more.
                if (response.isPermanentlyDenied()) {
                    DialogUtil.showPermissionSettingsDialog(self, "在设置-应用-健康助手-权限中开启存储空间权限，以正常使用健康助手功能");
                }
            }

            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                openLimitedPhotoPicker();
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                // The token is passed on so the dialog can continue or cancel the pending request.
                DialogUtil.showPermissionRationaleDialog(self, "请您开启存储空间的权限，以正常使用健康助手功能", token);
            }
        };
    }

    /**
     * This method updates the visibility of uploadVew and emptyView.
     */
    private void updateViewVisibility() {
        if (emptyView != null) {
            emptyView.setVisibility((displayState == 2) ? View.VISIBLE : View.GONE);
        }
        if (uploadView != null) {
            uploadView.setVisibility((displayState == 3) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 根据病历id获取病历后跳转到编辑病历的界面
     *
     * @param id 病历id
     */
    private void loadCaseFile(String id) {
        // Expects loadingDialog to have been created by uploadRecords' onBefore, since the
        // response branches dismiss it without a null check. The saved token goes as a header and
        // the record id as a form parameter.
        String url = "https://records.example:8443/service/record/findRecordById.do";
        PostRequest request = OkHttpUtils.post(url)
                .headers("token", preferences.getString("token"))
                .params("id", id);
        request.execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if ("success".equals(jsonObject.getString("result"))) {
                        loadingDialog.dismiss();
                        String detail = jsonObject.getString("detail");
                        Gson gson = new Gson();
                        // On success, "detail" holds the record as a JSON string; Gson parses it
                        // into DetailBean, which is passed as a Parcelable under
                        // StringConstans.CaseFile to the edit screen.
                        CaseFile.DetailBean mCaseFile = gson.fromJson(detail, CaseFile.DetailBean.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable(StringConstans.CaseFile, mCaseFile);
                        startActivity(new Intent(self, CaseFileEditActivity.class).putExtras(bundle));

                    } else if ("illegalLogin".equals(jsonObject.getString("detail"))) {
                        loadingDialog.dismiss();
                        CaseFileUtils.showToast(self, "账号过期，请重新登录");
                        preferences.putBoolean("isLogin", false);
                        startActivity(new Intent(self, LoginActivity.class));
                    } else {
                        loadingDialog.dismiss();
                        CaseFileUtils.showToast(self, "服务器开小差去了，马上回来！");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    loadingDialog.dismiss();
                    CaseFileUtils.showToast(self, "服务器开小差去了，马上回来！");
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                if (loadingDialog != null) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
                CaseFileUtils.showToast(self, "网络连接错误，请检查您的网络设置");
            }
        });
    }

    /**
     * 打开限选数目的图片选择器
     */
    private void openLimitedPhotoPicker() {
        // Slots left in a grid of five tiles counting the add icon. With only the icon (size 1), 4
        // may be picked; with two photos plus the icon (size 3), 2 may be picked. This value is
        // the last one passed to setPhotoCount, after 4.
        int selectd = 5 - selectedPhotos.size();
        //限制选择的最大的数量是4个
        PhotoPicker.builder().
                setPhotoCount(4).
                setGridColumnCount(4).
                setPhotoCount(selectd).
                start(self);
    }

    public void setListeners() {
        adapter.setOnItemClickListener(new PhotoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Removes the first entry equal to the tapped one, then re-appends the add icon if
                // it is absent, so the user can add again after the grid was full.
                if (view.getId() == R.id.icon_delect) {
                    selectedPhotos.remove(selectedPhotos.get(position));
                    if (!selectedPhotos.contains(addPhotoPath)) {
                        selectedPhotos.add(addPhotoPath);
                    }
                    adapter.notifyDataSetChanged();
                } else if (position == selectedPhotos.indexOf(addPhotoPath)) {
                    requestStoragePermission();
                } else if (view.getId() == R.id.iv_photo) {
                    previewPhotos(position);
                }
            }
        });
        uploadButton.setOnClickListener(this);
        finish_back.setOnClickListener(this);
    }

    /**
     * 打开图片
     *
     * @param position 点击第几张的图片
     */
    private void previewPhotos(int position) {
        // The preview list drops the add icon. Because the icon always trails the photos, a
        // photo's adapter position equals its index here: with [a, b, icon], tapping position 1
        // previews b.
        ArrayList<String> paths = new ArrayList<>();
        paths.addAll(selectedPhotos);
        paths.remove(addPhotoPath);
        PhotoPreviewBuilder.builder()
                .setPhotos(paths)
                .setShowDeleteButton(false)
                .setCurrentItem(position)
                .start(self);
    }

    /**
     * 请求存储的权限
     */
    private void requestStoragePermission() {
        Dexter.checkPermission(permissionListener, "android.permission.READ_EXTERNAL_STORAGE");
    }

    /**
     * 上传选中的图片集合
     */
    private void uploadRecords() {
        // Works on a copy of the list without the add icon; if only the icon was present, a toast
        // is shown and no request is sent.
        ArrayList<String> paths = new ArrayList<>();
        paths.clear();
        paths.addAll(selectedPhotos);
        paths.remove(addPhotoPath);
        if (paths.size() == 0) {
            CaseFileUtils.showToast(self, "请先选择图片");

        } else {
            String url = "https://records.example:8443/service/record/addRecord.do";
            ArrayList<File> files = new ArrayList<>();
            for (String path : paths) {
                files.add(new File(path));
            }
            PostRequest postRequest = OkHttpUtils.post(url)
                    .tag(this)//
                    .headers("token", preferences.getString("token"));
            // Every selected file is sent under the single parameter name "file" in one multipart
            // POST.
            postRequest.addFileParams("file", files).execute(new StringCallback() {
                @Override
                public void onBefore(BaseRequest request) {
                    //这里开启loading的Dialog
                    loadingDialog = DialogUtil.createSubmitCommentProgressDialog(UpLoadDataActivity.this);
                }

                @Override
                public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        if ("success".equals(jsonObject.getString("result"))) {
                            CaseFileUtils.showToast(self, "上载成功");
                            // On success, "detail" is the new record's integer id, converted to a
                            // string for loadCaseFile.
                            int id = jsonObject.getInt("detail");//这里id作为查询病历的参数
                            //这里跳转到病历
                            loadCaseFile(id + "");
                            FileUtils.deleteFile(new File(StoragePaths.STORAGE_DIR));
                            loadingDialog.dismiss();
                            finish();

                        } else {
                            String error = jsonObject.getString("detail");
                            if ("illegalLogin".equals(error)) {
                                loadingDialog.dismiss();
                                CaseFileUtils.showToast(self, "账号过期，请重新登录");
                                preferences.putBoolean("isLogin", false);
                                startActivity(new Intent(self, LoginActivity.class));
                            } else if ("unknownError".equals(error)) {
                                loadingDialog.dismiss();
                                CaseFileUtils.showToast(self, "服务器开小差去了，马上回来！");
                            } else {
                                loadingDialog.dismiss();
                                CaseFileUtils.showToast(self, "服务器开小差去了，马上回来！");
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        loadingDialog.dismiss();
                        CaseFileUtils.showToast(self, "服务器开小差去了，马上回来！");
                    }
                }

                @Override
                public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                    // No null check here: onBefore has created the dialog by the time any reply
                    // comes back.
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    CaseFileUtils.showToast(self, "网络连接错误，请检查您的网络设置");
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == PhotoPicker.REQUEST_CODE) {
                ArrayList<String> photos = null;
                if (data != null) {
                    // The picked paths come from the "MOSAIC_PHOTO" extra; if the data or the
                    // extra is missing, the list is left unchanged.
                    photos = data.getStringArrayListExtra("MOSAIC_PHOTO");
                }
                if (photos != null) {
                    // The icon is moved behind the new photos. From the icon alone, picking 2
                    // gives [p1, p2], size 2, so the icon is appended for 3 tiles; picking 4 gives
                    // size 4, so no icon is added and the add tile disappears.
                    selectedPhotos.remove(addPhotoPath);
                    selectedPhotos.addAll(photos);
                    if (selectedPhotos.size() < 4) {
                        selectedPhotos.add(addPhotoPath);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finish_back:
                finish();
                break;
            case R.id.btn_upload:
                uploadRecords();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_up_load_data);
        ButterKnife.bind(this);
        ((MyApplication) getApplication()).addActivity(this);
        initTitleBar();
        // Must follow ButterKnife.bind, because addContentViews adds its views into the bound
        // frameLayout_content.
        addContentViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the local storage folder however the screen closes; a recreation for a
        // configuration change keeps it.
        if (!isChangingConfigurations()) {
            FileUtils.deleteFile(new File(StoragePaths.STORAGE_DIR));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the onResume call, so the statistics agent sees each visible period of the
        // screen.
        com.stats.agent.StatisticsAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        com.stats.agent.StatisticsAgent.onResume(this);
        // Reapplies displayState; this is how the empty view's tap, which sets it to 3, takes
        // effect once the screen resumes.
        updateViewVisibility();
    }
}
