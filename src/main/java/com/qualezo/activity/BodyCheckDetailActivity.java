/*
 * Shows one health-check archive entry (title, exam time, description and images) and lets the
 * user edit and save it. The right-hand title toggles between read mode and edit mode, and its
 * label doubles as the mode flag. Edit mode enables the fields, shows delete icons and appends an
 * add-photo tile to photoList, the list the adapter draws. Newly picked local files are gathered
 * in selectedPhotos and uploaded with the text fields on save. Server-hosted images are deleted
 * one by one through a separate request. The add tile is always the last entry while present,
 * which the click handling relies on.
 */
package com.qualezo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.qualezo.R;
import com.qualezo.adapter.PhotoAdapter;
import com.qualezo.application.MyApplication;
import com.qualezo.bean.BodyCheck;
import com.qualezo.constant.PrefKeys;
import com.qualezo.photopicker.PhotoPicker;
import com.qualezo.photopicker.PhotoPreviewBuilder;
import com.qualezo.storage.FileUtils;
import com.qualezo.storage.StoragePaths;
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

public class BodyCheckDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleText;
    private RecyclerView recyclerView;
    private PhotoAdapter adapter;
    private EditText describeEdit;
    private TextView rightTitle;
    private BodyCheck.DetailBean detail;
    private BodyCheckDetailActivity activity=this;
    /**
     * Backing list shared with PhotoAdapter: server URLs, local file paths and, in edit mode, the
     * add-tile entry. Each change here is followed by notifyDataSetChanged.
     */
    private ArrayList<String> photoList =new ArrayList<>();
    private UserPreferences prefs;
    private Dialog progressDialog;
    /**
     * Path of the add-tile image, used as a sentinel entry matched by equality. It is null until
     * the first edit, so indexOf returns -1 and no item counts as the add tile.
     */
    private String addPhotoMarker;
    private EditText nameEdit;
    private EditText timeEdit;
    /**
     * Holds every photo picked since the last successful save, minus local picks deleted again.
     * Save uploads exactly this list.
     */
    private List<String> selectedPhotos;//添加图片

    /**
     * The add tile is stripped before preview. Because it is always last, a photo's position stays
     * valid: with [a, b, tile], tapping b at 1 previews [a, b] at index 1.
     */
    private void openPhotoPreview(int position){
        ArrayList<String> previewPhotos=new ArrayList<>();
        previewPhotos.addAll(photoList);
        previewPhotos.remove(addPhotoMarker);
        PhotoPreviewBuilder.builder()
                .setPhotos(previewPhotos)
                .setShowDeleteButton(false)
                .setCurrentItem(position)
                .start(activity);
    }

    /**
     * Sends the archive id and the image URL. The local entry is removed by value only after the
     * server reports success.
     */
    private void deleteImageOnServer(final String imgPath){
        OkHttpUtils.post("https://server.example:8443/app/healthArchives/editHealthArchives/deleteImage.do")
                .headers("token", prefs.getString("token"))
                .params("archivesId", detail.getId() + "")
                .params("imgUrl", imgPath)
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        progressDialog= DialogUtil.createProgressDialog(activity,"正在操作");
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                    }

                    @Override
                    public void onResponse(boolean isFromCache, String result, Request request, Response response) {
                        try {
                            JSONObject jsonObject=new JSONObject(result);
                            String state=jsonObject.getString("result");
                            if ("success".equals(state)){
                                progressDialog.dismiss();
                                CaseFileUtils.showToast(activity,"删除成功");
                                photoList.remove(imgPath);
                                adapter.notifyDataSetChanged();
                            }else {
                                String detail=jsonObject.getString("detail");
                                if ("illegalLogin".equals(detail)){
                                    progressDialog.dismiss();
                                    CaseFileUtils.showToast(activity, "账号过期，请重新登录");
                                    prefs.putBoolean("isLogin",false);
                                    Intent intent = new Intent(activity, LoginActivity.class);
                                    startActivity(intent);
                                }else {
                                    progressDialog.dismiss();
                                    CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * Allows up to four photos per pick; the paths come back through onActivityResult under
     * PhotoPicker.REQUEST_CODE.
     */
    private void takePhoto(){
        PhotoPicker.builder()
                .setPhotoCount(4)
                .setGridColumnCount(4)
                .start(activity);
    }


    /**
     * The label is the only mode state: the read-mode label means "enter edit mode", and any other
     * text means "save".
     */
    private void toggleEditOrSave(){
        CharSequence buttonText=rightTitle.getText();
        if ("编辑".equals(buttonText)){
            enterEditMode();
        }else{
            saveHealthArchives();
        }
    }


    /**
     * All three text fields are sent on every save, changed or not, and only the files in
     * selectedPhotos are uploaded. With no picks the file list is empty.
     */
    private void saveHealthArchives(){
        String describle=describeEdit.getText().toString();
        String checkTime=timeEdit.getText().toString();
        String checkName=nameEdit.getText().toString();
        ArrayList<File> files = new ArrayList<>();
        if (selectedPhotos!=null){
            for (String path:selectedPhotos){
                files.add(new File(path));
            }
        }
        OkHttpUtils.post("https://server.example:8443/app/healthArchives/editHealthArchives.do")
                .headers("token",prefs.getString("token"))
                .params("archivesId",detail.getId()+"")
                .params("content",describle)
                .params("examineTime",checkTime)
                .params("title",checkName)
                .addFileParams("file", files)
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        progressDialog=DialogUtil.createProgressDialog(activity,"正在保存");
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                    }

                    @Override
                    public void onResponse(boolean isFromCache, String result, Request request, Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String state = jsonObject.getString("result");
                            if ("success".equals(state)) {
                                progressDialog.dismiss();
                                CaseFileUtils.showToast(activity, "保存成功");
                                // Returns to read mode: restores the edit label, hides delete
                                // icons and disables the fields.
                                rightTitle.setText("编辑");
                                adapter.setDeleteVisible(false);
                                adapter.notifyDataSetChanged();
                                describeEdit.setEnabled(false);
                                timeEdit.setEnabled(false);
                                nameEdit.setEnabled(false);
                                selectedPhotos = null;
                                // Removes the add tile so read mode shows only photos and the tile
                                // does not reach the preview or the server.
                                if (photoList.contains(addPhotoMarker)){
                                    photoList.remove(addPhotoMarker);
                                }
                            } else {
                                String detail = jsonObject.getString("detail");
                                if ("illegalLogin".equals(detail)) {
                                    progressDialog.dismiss();
                                    CaseFileUtils.showToast(activity, "账号过期，请重新登录");
                                    prefs.putBoolean("isLogin", false);
                                    Intent intent = new Intent(activity, LoginActivity.class);
                                    startActivity(intent);
                                } else {
                                    progressDialog.dismiss();
                                    CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * Appends the add tile at the end of photoList and enables the fields. setSelection puts each
     * cursor after the existing text.
     */
    private void enterEditMode(){
        rightTitle.setText("保存");
        addPhotoMarker= CaseFileUtils.getAddIconPath(activity);
        photoList.add(addPhotoMarker);
        adapter.setDeleteVisible(true);
        adapter.notifyDataSetChanged();
        describeEdit.setEnabled(true);
        describeEdit.setSelection(describeEdit.getText().length());
        nameEdit.setEnabled(true);
        nameEdit.setSelection(nameEdit.getText().length());
        timeEdit.setEnabled(true);
        timeEdit.setSelection(timeEdit.getText().length());
    }

    public void initViews(){
        titleText= (TextView) findViewById(R.id.page_title);
        backButton= (ImageView) findViewById(R.id.finish_back);
        recyclerView= (RecyclerView) findViewById(R.id.recycler_view);
        describeEdit= (EditText) findViewById(R.id.check_describle);

        rightTitle= (TextView) findViewById(R.id.right_title);
        rightTitle.setVisibility(View.VISIBLE);


        nameEdit= (EditText) findViewById(R.id.bodycheck_name);
        timeEdit= (EditText) findViewById(R.id.bodycheck_time);



        CaseFileUtils.setStatusBarColor(activity);
    }

    public void initData() {
        // Requires the archive entry as a parcelable extra under PrefKeys.bodyCheckKey; the screen
        // has nothing to show without it.
        detail = getIntent().getExtras().getParcelable(PrefKeys.bodyCheckKey);
        prefs= UserPreferences.getInstance();
        titleText.setText("体检档案");
        // Copies the entry's image URLs into photoList, which the adapter built below shares, so
        // later edits show after a notify.
        for (String imgPath:detail.getImagesList()){
            photoList.add(imgPath);
        }
        if (!TextUtils.isEmpty(detail.getContent())){
            describeEdit.setText(detail.getContent());
        }
        describeEdit.setEnabled(false);

        rightTitle.setText("编辑");

        String checkName=detail.getTitle();
        if (!TextUtils.isEmpty(checkName)){
            nameEdit.setText(checkName);
        }
        nameEdit.setEnabled(false);

        String examineTime=detail.getExamineTime();
        if (!TextUtils.isEmpty(examineTime)){
            timeEdit.setText(examineTime);
        }
        timeEdit.setEnabled(false);

        // The adapter wraps photoList itself rather than a copy, so every add or remove in this
        // class changes what it draws.
        adapter = new PhotoAdapter(activity, photoList);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Must run after initData, because the item listener is attached to the adapter created there.
     */
    public void initListeners(){
        backButton.setOnClickListener(this);
        rightTitle.setOnClickListener(this);
        adapter.setOnItemClickListener(new PhotoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (view.getId()==R.id.icon_delect){
                    String imgPath=photoList.get(position);
                    // Entries starting with "http" live on the server and need a delete request.
                    // Any other entry is a local pick, which is dropped from both lists without a
                    // request.
                    if (imgPath.startsWith("http")){
                        deleteImageOnServer(imgPath);
                    }else {
                        photoList.remove(imgPath);
                        if (selectedPhotos!=null) selectedPhotos.remove(imgPath);
                        adapter.notifyDataSetChanged();
                    }
                    // Restores the add tile when it was left off because the list was full. For
                    // example, at 20 entries there is no tile, and deleting one brings the tile
                    // back.
                    if (!photoList.contains(addPhotoMarker)){
                        photoList.add(addPhotoMarker);
                        adapter.notifyDataSetChanged();
                    }
                }else {
                    // Taps on the last slot while the tile is present open the picker. Other taps
                    // open the preview only when they hit the photo view itself.
                    int addIconIndex=photoList.indexOf(addPhotoMarker);
                    if (position==addIconIndex){
                        takePhoto();
                    }else if (view.getId()==R.id.iv_photo){
                        openPhotoPreview(position);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == PhotoPicker.REQUEST_CODE) {
            List<String> picked = null;
            if (data != null) {
                // The picked paths are read from the "MOSAIC_PHOTO" extra; a missing intent or
                // extra leaves both lists unchanged.
                picked = data.getStringArrayListExtra("MOSAIC_PHOTO");
            }
            if (picked!=null){
                if (selectedPhotos==null) selectedPhotos = new ArrayList<>();
                selectedPhotos.addAll(picked);
                // The tile is removed and re-added after the new paths to keep it last. It is
                // re-added only while fewer than 20 entries remain: 19 photos plus 1 pick gives
                // 20, and the tile is left off.
                photoList.remove(addPhotoMarker);
                photoList.addAll(picked);
                if (photoList.size()<20) {
                    photoList.add(addPhotoMarker);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finish_back:
                finish();
                break;
            case R.id.right_title:
                toggleEditOrSave();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must be looked up before initData fills them and builds the adapter, and the
        // adapter must exist before initListeners attaches to it.
        setContentView(R.layout.activity_body_check_detail);
        ((MyApplication)getApplication()).addActivity(this);
        initViews();
        initData();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deletes the whole StoragePaths.CACHE_DIR directory, not just files from this screen.
        // Anything else kept there is lost too. A recreation for a configuration change keeps it.
        if (!isChangingConfigurations()) {
            FileUtils.deleteFile(new File(StoragePaths.CACHE_DIR));
        }
    }
}
