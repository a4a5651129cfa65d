/*
 * Lets the user edit one diagnosis-proof record passed in through the intent and save it to a
 * server. onCreate binds the views, then runs initEditor, initData and initListeners in that
 * order: initData fills the editor from the record and builds the permission listener that the
 * click handlers later rely on. Saving turns the editor's rich items into one description string,
 * with images in brackets, and posts it as multipart: the record as JSON plus any new local image
 * files. The record the server sends back is returned to the caller only if a save succeeded
 * before the screen closes.
 */
package com.qualezo.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.qualezo.application.MyApplication;
import com.qualezo.bean.CaseFile;
import com.qualezo.bean.StringConstans;
import com.qualezo.callback.ListIndexCallback;
import com.qualezo.editor.HeaderCureProofEditor;
import com.qualezo.editor.RichItem;
import com.qualezo.photopicker.PhotoPicker;
import com.qualezo.photopicker.PhotoPreviewBuilder;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.DialogUtil;
import com.qualezo.util.UserPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类功能：头诊的编辑
 */

public class EditHeaderProofActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Views bound by ButterKnife.bind in onCreate; they stay null until that call.
     */
    @BindView(R.id.finish_back)
    ImageView finish_back;
    @BindView(R.id.page_title)
    TextView page_title;
    @BindView(R.id.right_title)
    TextView right_title;
    @BindView(R.id.picture_add)
    ImageView picture_add;
    @BindView(R.id.super_editor)
    HeaderCureProofEditor super_editor;
    /**
     * Kept so anonymous listeners and callbacks can pass the activity as a context.
     */
    private EditHeaderProofActivity activity = this;

    /**
     * Becomes true only after a save response reports success; finishWithResult reads it to decide
     * whether to return resultBean.
     */
    private boolean resultOk = false;

    /**
     * Record parsed from the server's detail after a successful save; this, not returnVisit, is
     * handed back to the caller.
     */
    private CaseFile.DetailBean.ReturnVisitListBean resultBean;
    /**
     * Record read from the intent extras; fillFields reads from it, and uploadReturnVisit
     * overwrites its fields in place from the editor before serialising it.
     */
    private CaseFile.DetailBean.ReturnVisitListBean returnVisit;
    private UserPreferences prefs;

    private File tempFile;
    /**
     * Paths of local images, meaning those not starting with http, collected by collectContent and
     * rebuilt on each save.
     */
    private ArrayList<String> filePaths;
    private Gson gson;
    private Dialog loadingDialog;
    private PermissionListener permissionListener;
    /**
     * Photo list last sent to the preview screen, compared on return with the photos still
     * selected to find which were deleted.
     */
    private ArrayList<String> previewList;
    /**
     * Position from the intent extras, echoed back unchanged in the result; -2 additionally shows
     * the first-visit block.
     */
    private int position;
    private ArrayList<String> descpList;


    public void initEditor() {
        // 为你要展现内容的view配置上SuperEditor
        super_editor.setContext(activity);
        CaseFileUtils.setStatusBarColor(activity);
    }

    /**
     * Reads the extras, sets up the save button and title, fills the editor and prepares the
     * storage permission listener; fillFields runs before fillDescp.
     */
    public void initData() {
        prefs = UserPreferences.getInstance();
        right_title.setText("保存");
        right_title.setVisibility(View.VISIBLE);

        Bundle bundle = getIntent().getExtras();
        position = bundle.getInt(StringConstans.CureProof_Position);
        if (position == -2) {
            super_editor.firstVisitInfo.setVisibility(View.VISIBLE);
            super_editor.firstVisitDivider.setVisibility(View.VISIBLE);
        }

        returnVisit = bundle.getParcelable(StringConstans.CureProof);
        // The rank is used as an index into StringConstans.stateText, so it must lie within that
        // array.
        page_title.setText(StringConstans.stateText[returnVisit.getRank()] + "诊诊断凭据");

        fillFields();
        fillDescp();

        // Granted opens the picker; a permanent denial points the user to the settings screen; the
        // rationale dialog receives the token so it can continue or cancel the request. A denial
        // that is not permanent does nothing.
        permissionListener = new PermissionListener() {
            @Override
            public void onPermissionDenied(PermissionDeniedResponse deniedResponse) {
                if (deniedResponse.isPermanentlyDenied()) {
                    DialogUtil.showPermissionSettingsDialog(activity, "在设置-应用-健康笔记-权限中开启存储空间权限，以正常使用健康笔记功能");
                }
            }

            @Override
            public void onPermissionGranted(PermissionGrantedResponse grantedResponse) {
                openPhotoPicker();
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                DialogUtil.showPermissionRationaleDialog(activity, "请您开启存储空间的权限，以正常使用健康笔记功能", token);
            }
        };
    }


    public void initListeners() {
        finish_back.setOnClickListener(this);
        right_title.setOnClickListener(this);
        picture_add.setOnClickListener(this);

        // The photo list is stored before preview starts so onActivityResult can tell which images
        // were deleted there.
        super_editor.setOnPreViewPictureListener(new ListIndexCallback() {
            @Override
            public void onItemsReceived(ArrayList<String> photos, int position) {
                previewList = photos;
                PhotoPreviewBuilder.builder()
                        .setPhotos(photos)
                        .setShowDeleteButton(true)
                        .setCurrentItem(position)
                        .start(activity);
            }
        });

        super_editor.imageAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestStoragePermission();
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_header_proof);
        ButterKnife.bind(this);
        ((MyApplication) getApplication()).addActivity(this);

        initEditor();
        initData();
        initListeners();
    }

    /**
     * Both picture_add and the editor's own add button come here; the picker only opens from the
     * granted callback.
     */
    private void requestStoragePermission() {
        Dexter.checkPermission(permissionListener, Manifest.permission.READ_EXTERNAL_STORAGE);
    }


    /**
     * Allows up to four photos in a four-column grid.
     */
    private void openPhotoPicker() {
        PhotoPicker.builder()
                .setPhotoCount(4)
                .setGridColumnCount(4)
                .start(activity);
    }

    /**
     * Handles the picker and the preview screens; results other than RESULT_OK are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == PhotoPicker.REQUEST_CODE) {
                if (data != null) {
                    ArrayList<String> photos = data.getStringArrayListExtra("MOSAIC_PHOTO");

                    // The first pick removes the image placeholder before the images go in.
                    if (!super_editor.imagePlaceRemoved) {
                        super_editor.removeImagePlaceholder();
                    }
                    super_editor.insertImages(photos);
                    // After insertion, if the last child is a text field, it gets a hint asking
                    // for a description of the document.
                    int count = super_editor.editorContainer.getChildCount();
                    View view = super_editor.editorContainer.getChildAt(count - 1);
                    if (view instanceof EditText) {
                        ((EditText) view).setHint("请对单据进行描述");
                    }
                }
            } else if (requestCode == PhotoPreviewBuilder.REQUEST_CODE) {
                if (data != null) {
                    List<String> returnList = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    // The preview returns the photos still kept, and removing those from
                    // previewList leaves only the deleted ones. For example, previewing [a, b, c]
                    // and getting back [a, c] leaves [b], and then the image block tagged b is
                    // removed.
                    if (returnList.size() != previewList.size()) {
                        previewList.removeAll(returnList);
                        for (int i = 0; i < previewList.size(); i++) {
                            String path = previewList.get(i);
                            // The child count is read again for each deleted path because each
                            // removeImage call shrinks the container.
                            int count = super_editor.editorContainer.getChildCount();
                            for (int j = 0; j < count; j++) {
                                View view = super_editor.editorContainer.getChildAt(j);
                                if (view instanceof RelativeLayout) {
                                    ImageView imageView = (ImageView) ((RelativeLayout) view).getChildAt(0);
                                    // Image blocks are RelativeLayouts whose first child is an
                                    // ImageView tagged with its path; break stops after the first
                                    // match.
                                    if (path.equals(imageView.getTag().toString())) {
                                        super_editor.removeImage(view);
                                        break;

                                    }
                                }
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * 设置头诊文本内容，判断是图片地址还是文本描述
     */
    private void fillDescp() {
        // Entries starting with "http" become images and the rest become text, each appended at
        // the current end. A null list leaves the editor content untouched. If the last child is
        // an image, a description field is added after it. For example, a text entry followed by
        // an http entry gives text, image, then an empty description field. The keyboard is hidden
        // in every case.
        descpList = (ArrayList<String>) returnVisit.getDescp_list();
        if (descpList != null) {
            super_editor.clearContent();
            for (int i = 0; i < descpList.size(); i++) {
                String descp = descpList.get(i);
                int count = super_editor.editorContainer.getChildCount();
                if (descp.startsWith("http")) {
                    super_editor.addImage(count, descp, true);
                } else {
                    super_editor.insertTextAt(count, descp);
                }
            }
            int count = super_editor.editorContainer.getChildCount();
            View lastChild = super_editor.editorContainer.getChildAt(count - 1);
            if (lastChild instanceof RelativeLayout) {
                Log.e("EditProof", "最后一张是图片");
                super_editor.addDescriptionField();
            } else {
                Log.e("EditProof", "最后一张不是图片");
            }
        }
        super_editor.toggleKeyboard(false);
    }

    /**
     * 设置头诊各字段
     */
    private void fillFields() {
        // Each text field is copied only when non-empty, and age only when positive, so the editor
        // keeps its empty layout for missing values. Cure status is also skipped when it equals
        // the placeholder literal compared below.
        if (!TextUtils.isEmpty(returnVisit.getName())) {
            super_editor.titleEdit.setText(returnVisit.getName());
        }
        if (!TextUtils.isEmpty(returnVisit.getDoctor())) {
            super_editor.doctorEdit.setText(returnVisit.getDoctor());
        }
        if (!TextUtils.isEmpty(returnVisit.getType())) {
            super_editor.caseTypeView.setText(returnVisit.getType());
        }
        if (!TextUtils.isEmpty(returnVisit.getHospital())) {
            super_editor.hospitalEdit.setText(returnVisit.getHospital());
        }
        if (!TextUtils.isEmpty(returnVisit.getDepartment())) {
            super_editor.departmentView.setText(returnVisit.getDepartment());
        }
        if (!TextUtils.isEmpty(returnVisit.getSex())) {
            super_editor.genderView.setText(returnVisit.getSex());
        }
        if (returnVisit.getAge() > 0) {
            super_editor.ageView.setText(returnVisit.getAge() + "");
        }
        if (!TextUtils.isEmpty(returnVisit.getTreatmentTime())) {
            super_editor.timeView.setText(returnVisit.getTreatmentTime());
        }

        String curetext = returnVisit.getCureStatus();
        if (!TextUtils.isEmpty(curetext)) {
            if(!"未知".equals(curetext)) {
                super_editor.statusView.setText(returnVisit.getCureStatus());
            }
        }
    }

    /**
     * Runs from the save button with no checks of its own; all validation and upload happens
     * downstream.
     */
    private void saveRecord() {
        List<RichItem> richList = super_editor.getContentItems();
        collectContent(richList);
    }


    /**
     * Text items are appended as they are. A local image is appended as [file name] and its full
     * path is queued for upload, while a remote image is appended as [its full URL]. An item with
     * text is treated as text even if it also has an image. For example, text "Cough", a local
     * file /sdcard/a.jpg and one remote image give "Cough[a.jpg][<url>]", with filePaths set to
     * [/sdcard/a.jpg].
     */
    private void collectContent(List<RichItem> richList) {
        filePaths = new ArrayList<>();
        StringBuffer sb = new StringBuffer();
        for (RichItem item : richList) {
            if (item.getText() != null) {
                sb.append(item.getText());
            } else if (item.getImageUrl() != null) {
                if (!item.getImageUrl().startsWith("http")) {
                    filePaths.add(item.getImageUrl());
                    tempFile = new File(item.getImageUrl());
                    sb.append("[" + tempFile.getName() + "]");
                } else {
                    sb.append("[" + item.getImageUrl() + "]");
                }
            }
        }
        uploadReturnVisit(sb.toString());
    }

    /**
     * Copies every editor field back into returnVisit, then posts it. Age is set only when its
     * field is non-empty, and it must hold digits only because Integer.parseInt throws on anything
     * else.
     */
    private void uploadReturnVisit(String content) {
        ArrayList<File> fileList = new ArrayList<>();
        for (String path : filePaths) {
            fileList.add(new File(path));
        }

        //set Fields
        returnVisit.setName(super_editor.titleEdit.getText().toString());
        returnVisit.setDoctor(super_editor.doctorEdit.getText().toString());
        returnVisit.setType(super_editor.caseTypeView.getText().toString());
        returnVisit.setHospital(super_editor.hospitalEdit.getText().toString());
        returnVisit.setDepartment(super_editor.departmentView.getText().toString());
        returnVisit.setSex(super_editor.genderView.getText().toString());
        String ageSt = super_editor.ageView.getText().toString();
        if (!TextUtils.isEmpty(ageSt)) {
            returnVisit.setAge(Integer.parseInt(ageSt));
        }
        returnVisit.setTreatmentTime(super_editor.timeView.getText().toString());
        returnVisit.setCureStatus(super_editor.statusView.getText().toString());

        returnVisit.setDescp(content);
        // Stored in a field because onResponse reuses it to parse the returned detail.
        gson = new Gson();
        String json = gson.toJson(returnVisit);

        String url = "https://www.casenotes.example:8443/api/record/editReturnVisit.do";
        // The login token goes in a header, the record JSON in the json parameter, and the local
        // images as multipart parts under "file".
        PostRequest request = OkHttpUtils.post(url)
                .headers("token", prefs.getString("token"))
                .params("json", json)
                .addFileParams("file", fileList);
        request.execute(new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                // Creates the progress dialog before the request goes out; every later branch
                // dismisses it.
                loadingDialog = DialogUtil.createEditCaseProgressDialog(activity);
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
                    JSONObject jsonObject = new JSONObject(s);
                    // The save counts as successful only when result is exactly "success"; detail
                    // then carries the updated record as JSON.
                    boolean isSuccess = "success".equals(jsonObject.getString("result")) ? true : false;
                    if (isSuccess) {
                        loadingDialog.dismiss();

                        CaseFileUtils.showToast(activity, "保存成功");
                        String detail = jsonObject.getString("detail");
                        resultBean = gson.fromJson(detail, CaseFile.DetailBean.ReturnVisitListBean.class);
                        resultOk = true;


                    } else {
                        String error = jsonObject.getString("detail");
                        // An expired login clears the stored login flag and opens LoginActivity on
                        // top, without finishing this screen.
                        if ("illegalLogin".equals(error)) {
                            loadingDialog.dismiss();
                            CaseFileUtils.showToast(activity, "账号过期，请重新登录");
                            prefs.putBoolean("isLogin", false);
                            startActivity(new Intent(activity, LoginActivity.class));

                        } else if ("unknownError".equals(error)) {
                            loadingDialog.dismiss();
                            CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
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

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.finish_back:
                finishWithResult();
                break;
            case R.id.right_title:
                saveRecord();
                break;
            case R.id.picture_add:
                requestStoragePermission();
                break;

        }
    }

    /**
     * A RESULT_OK intent carrying the new record and the original position is set only after a
     * successful save. Otherwise the screen just finishes, so the caller gets its default result.
     */
    private void finishWithResult() {
        if (resultOk) {
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable(StringConstans.CureProof, resultBean);
            bundle.putInt(StringConstans.CureProof_Position, position);
            resultIntent.putExtras(bundle);
            setResult(RESULT_OK, resultIntent);
            finish();
        } else {
            finish();
        }
    }

    /**
     * The back key behaves the same as the back arrow, so a saved record still reaches the caller.
     */
    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    /**
     * Reports the screen's resume and pause to the statistics agent so its session time is
     * tracked.
     */
    @Override
    public void onResume() {
        super.onResume();
        com.stats.agent.StatisticsAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        com.stats.agent.StatisticsAgent.onPause(this);
    }
}
