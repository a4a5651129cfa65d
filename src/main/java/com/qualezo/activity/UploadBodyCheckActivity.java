/*
 * Lets the user compose a body-check record (title, description, date and photos) and posts it to
 * the server as a form with a JSON field and file parts. photoPaths backs the PhotoAdapter grid
 * and holds the picked photo paths plus, when more photos may be added, the add-icon path
 * addPhotoPath as a sentinel tile; the delete, pick-result, preview and submit paths each strip or
 * re-add that sentinel. onCreate must run bindViews, initViews and setListeners in that order,
 * because initViews uses widgets found by bindViews and setListeners uses the adapter built in
 * initViews. Tapping the add tile asks for storage permission through Dexter, a grant opens the
 * picker, and its result returns through onActivityResult.
 */
package com.qualezo.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.qualezo.photopicker.PhotoPicker;
import com.qualezo.photopicker.PhotoPreviewBuilder;
import com.qualezo.storage.FileUtils;
import com.qualezo.storage.StoragePaths;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.DialogUtil;
import com.qualezo.util.InputValidator;
import com.qualezo.util.UserPreferences;
import com.qualezo.view.DatePickerDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadBodyCheckActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Self-reference so anonymous listeners and callbacks can pass this Activity as a Context
     * without the outer-class qualifier.
     */
    private UploadBodyCheckActivity activity = this;
    /**
     * Captured once at creation; it sets the picker's upper year and its initial date, and a pick
     * never updates it, so reopening the picker starts from the creation date again.
     */
    private Calendar calendar = Calendar.getInstance();

    private PhotoAdapter photoAdapter;
    private PermissionListener storagePermissionListener;

    /**
     * Shared with PhotoAdapter, so every change must be followed by notifyDataSetChanged. When
     * addPhotoPath is present it is kept as the last entry.
     */
    ArrayList<String> photoPaths = new ArrayList<>();
    private String addPhotoPath;

    private UserPreferences prefsHelper;
    private Dialog progressDialog;
    private Gson gson;

    private void previewPhotoAt(int position) {
        ArrayList<String> photos = new ArrayList<>();
        // Works on a copy so removing the tile below leaves the adapter's list untouched.
        photos.addAll(photoPaths);
        // The preview must show real photos only. Because the tile is last, position still
        // points at the same photo in this copy.
        photos.remove(addPhotoPath);

        PhotoPreviewBuilder.builder()
                .setPhotos(photos)
                .setShowDeleteButton(false)
                .setCurrentItem(position)
                .start(activity);

    }

    private void showDatePicker() {

        DatePickerDialog dialog = new DatePickerDialog(activity);

        // Years run from 1949 to the current year. The month is passed 1-based because
        // Calendar.MONTH is 0-based, e.g. March is 2 in Calendar and is passed as 3.
        dialog.setYearRange(1949, calendar.get(Calendar.YEAR));
        dialog.setSelectedDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));

        dialog.setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener() {
            @Override
            public void onDateSelected(String y, String m, String d) {
                // The chosen date lives only as timeView's text in y-m-d form; submitForm reads it
                // back from there.
                timeView.setText(y + "-" + m + "-" + d);
            }
        });

        dialog.show();

    }

    /**
     * 提交表单之前对内容的预验证
     */
    private void submitForm() {

        ArrayList<String> photos = new ArrayList<>();
        photos.clear();
        photos.addAll(photoPaths);
        // Only real photos are uploaded; with none left after removing the tile, the user is told
        // to pick images first and nothing is sent.
        photos.remove(addPhotoPath);
        if (photos.size() == 0) {
            CaseFileUtils.showToast(activity, "请先选择图片");
        } else {

            final String timeText = timeView.getText().toString();
            final String descText = descEdit.getText().toString();
            final String titleText = titleEdit.getText().toString();
            // When validateReport returns false, no request is built or sent.
            if (InputValidator.validateReport(activity, titleText, descText, timeText)) {

                // post form contents to server
                BodyCheckForm form = new BodyCheckForm("" + timeView.getText().toString(), "" + descEdit.getText().toString(),
                        "" + titleEdit.getText().toString());
                ArrayList<File> files = new ArrayList<>();
                for (String path : photos) {
                    files.add(new File(path));
                }
                gson = new Gson();
                // Gson serializes BodyCheckForm's private fields by name, so the JSON keys are
                // time, desc and title; renaming those fields changes what the server receives.
                String json = gson.toJson(form);
                // The stored token goes in a header, the form JSON in the "json" parameter, and
                // every photo under the repeated "file" part name.
                PostRequest request = OkHttpUtils.post("https://www.healthdesk.example:8443/api/healthArchives/addHealthArchives.do")
                        .headers("token", prefsHelper.getString("token"))
                        .params("json", json)
                        .addFileParams("file", files);
                request.execute(new StringCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        // The progress dialog is created here, before the request runs; onError
                        // and onResponse dismiss it and rely on it having been set.
                        progressDialog = DialogUtil.createUploadProgressDialog(activity);
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {

                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");

                    }

                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {

                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String result = jsonObject.getString("result");
                            // On success the page toasts, opens BodyCheckActivity, clears
                            // storageDir and finishes. Otherwise "detail" is read: "illegalLogin"
                            // marks the user as logged out and opens LoginActivity without
                            // finishing this page, and "unknownError" shows a server-busy toast.
                            if ("success".equals(result)) {
                                progressDialog.dismiss();
                                CaseFileUtils.showToast(activity, "上载成功");
                                Intent intent = new Intent(activity, BodyCheckActivity.class);
                                startActivity(intent);
                                FileUtils.deleteFile(new File(StoragePaths.storageDir));
                                finish();
                            } else {
                                String message = jsonObject.getString("detail");
                                if ("illegalLogin".equals(message)) {
                                    progressDialog.dismiss();
                                    CaseFileUtils.showToast(activity, "账号过期，请重新登录");
                                    prefsHelper.putBoolean("isLogin", false);
                                    Intent intent = new Intent(activity, LoginActivity.class);
                                    startActivity(intent);
                                } else if ("unknownError".equals(message)) {
                                    progressDialog.dismiss();
                                    CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                                }
                            }
                        } catch (JSONException e) {
                            // A body that is not JSON, or that lacks "result" (or "detail" on a
                            // non-success result), ends here and is reported to the user like a
                            // server error.
                            e.printStackTrace();
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                        }

                    }
                });

            }
        }

    }

    private void requestStoragePermission() {
        // Dexter answers through storagePermissionListener, which is built in initViews, so this
        // must not run before initViews.
        Dexter.checkPermission(storagePermissionListener, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private void openPhotoPicker() {
        // The limit counts the add tile too: with two photos plus the tile the size is 3, so 5 - 3
        // = 2 more may be picked.
        int maxCount = 5 - photoPaths.size();
        PhotoPicker.builder()
                .setMaxCount(4)
                .setColumnCount(4)
                .setMaxCount(maxCount)
                .start(activity);
    }

    public void bindViews() {
        pageTitle = (TextView) findViewById(R.id.page_title);
        backButton = (ImageView) findViewById(R.id.finish_back);
        uploadButton = (Button) findViewById(R.id.button_upload_data);
        photoRecycler = (RecyclerView) findViewById(R.id.recycler_view);
        titleEdit = (EditText) findViewById(R.id.bodycheck_title);
        descEdit = (EditText) findViewById(R.id.bodycheck_desc);
        timeView = (TextView) findViewById(R.id.bodycheck_time);
        CaseFileUtils.setStatusBarColor(activity);
    }

    public void initViews() {

        pageTitle.setText("体检档案");
        // The sentinel is found and removed by string equality, so it must never equal a real
        // photo path.
        addPhotoPath = CaseFileUtils.getAddIconPath(activity);
        // get preference helper
        prefsHelper = UserPreferences.getInstance();
        // inital a empty paths for adapter
        photoPaths.add(addPhotoPath);
        // set up photoRecycler
        photoAdapter = new PhotoAdapter(activity, photoPaths);
        // Photos are laid out in a four-column grid.
        photoRecycler.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        photoRecycler.setAdapter(photoAdapter);
        // storage permission check listener
        storagePermissionListener = new PermissionListener() {
            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
                // A plain denial does nothing; only a permanent denial shows a dialog pointing the
                // user to the system settings.
                if (response.isPermanentlyDenied()) {
                    DialogUtil.showPermissionSettingsDialog(activity, "在设置-应用-康友-权限中开启存储空间权限，以正常使用康友功能");
                }
            }

            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                openPhotoPicker();
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest request, PermissionToken token) {
                // The token goes to the rationale dialog so the pending request can be continued
                // or cancelled from there.
                DialogUtil.showPermissionRationaleDialog(activity, "请您开启存储空间的权限，以正常使用康友功能", token);
            }
        };

    }

    public void setListeners() {
        backButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        timeView.setOnClickListener(this);
        photoAdapter.setOnItemClickListener(new PhotoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {

                // The entry is removed by value, so with duplicate paths the first equal entry
                // goes. The tile is then appended again if it had been dropped, e.g. when the list
                // was full.
                if (view.getId() == R.id.icon_delect) {
                    photoPaths.remove(photoPaths.get(pos));
                    if (!photoPaths.contains(addPhotoPath)) {
                        photoPaths.add(addPhotoPath);
                    }
                    photoAdapter.notifyDataSetChanged();
                } else {
                    // Any non-delete tap at the tile's index asks for permission; a tap on a photo
                    // opens the preview only when the touched view is the image itself.
                    if (pos == photoPaths.indexOf(addPhotoPath)) {
                        // request permission for pick photo
                        requestStoragePermission();
                    } else {
                        if (view.getId() == R.id.iv_photo) {
                            previewPhotoAt(pos);
                        }
                    }
                }

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PhotoPicker.REQUEST_CODE:
                    ArrayList<String> selectedPhotos = null;
                    if (data != null) {
                        // Picked paths arrive as a string-list extra; a missing intent or extra
                        // returns early and leaves the list unchanged.
                        selectedPhotos = data.getStringArrayListExtra("MOSAIC_PHOTO");
                    }
                    if (selectedPhotos == null) {
                        return;
                    }
                    // The tile is removed before appending so new photos come before it, then
                    // re-added only while fewer than 4 entries remain; e.g. one photo plus two
                    // picks gives 3 entries, so the tile returns as the fourth.
                    photoPaths.remove(addPhotoPath);
                    photoPaths.addAll(selectedPhotos);
                    // detemine if we should add addPhotoPath icon path
                    if (photoPaths.size() < 4) {
                        photoPaths.add(addPhotoPath);
                    }
                    photoAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
            case R.id.finish_back:
                // back to last page
                finish();
                break;
            case R.id.bodycheck_time:
                // show datepicker dialog
                showDatePicker();
                break;
            case R.id.button_upload_data:
                // upload body check data
                submitForm();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews, which looks up its views.
        setContentView(R.layout.activity_upload_body_check);
        ((MyApplication) getApplication()).addActivity(this);
        bindViews();
        initViews();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Files under storageDir are removed when this page closes, whether or not the upload
        // succeeded; a recreation for a configuration change keeps them.
        if (!isChangingConfigurations()) {
            FileUtils.deleteFile(new File(StoragePaths.storageDir));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume are both reported to the statistics agent so the two calls stay paired.
        com.stats.agent.StatisticsAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        com.stats.agent.StatisticsAgent.onResume(this);
    }

    /**
     * Carries only the three text values to be serialized; it needs no getters because Gson reads
     * the fields directly.
     */
    class BodyCheckForm {
        private String time;
        private String desc;
        private String title;

        public BodyCheckForm(String time, String desc, String title) {
            this.time = time;
            this.desc = desc;
            this.title = title;
        }
    }

    // widgets
    private Button uploadButton;
    /**
     * Each widget field is assigned in bindViews and stays null until it runs.
     */
    private TextView timeView;
    private EditText titleEdit;
    private EditText descEdit;
    private RecyclerView photoRecycler;
    private TextView pageTitle;
    private ImageView backButton;
}
