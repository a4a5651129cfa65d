/*
 * Edits one treatment-process entry of a case record: its text and images in a rich editor, plus a
 * grid of audio and video attachments. onCreate binds the views, then initData reads the position
 * and entry from the intent extras, fills the editor and media grid, and builds the floating add
 * menu. initListeners must run after that, because it attaches handlers to the menu buttons and
 * adapter created there. Picking photos, recording voice, choosing video and playing media each
 * start another screen, and onActivityResult merges the result back by request code. Media is
 * uploaded as soon as it is added, while the text is posted only on save. Each successful server
 * reply is kept in savedBean and sets dataChanged, and exitWithResult hands that bean back to the
 * caller only when the flag is set.
 */
package com.qualezo.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.stats.agent.StatisticsAgent;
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
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;
import com.qualezo.R;
import com.qualezo.adapter.MediaAdapter;
import com.qualezo.application.MyApplication;
import com.qualezo.bean.CaseFile;
import com.qualezo.bean.StringConstans;
import com.qualezo.callback.ListIndexCallback;
import com.qualezo.editor.CureDescEditor;
import com.qualezo.editor.RichItem;
import com.qualezo.mediaselect.ui.MediaItem2;
import com.qualezo.mediaselect.ui.MediaSelectActivity;
import com.qualezo.photopicker.PhotoPicker;
import com.qualezo.photopicker.PhotoPreviewBuilder;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.DensityUtils;
import com.qualezo.util.DialogUtil;
import com.qualezo.util.InputValidator;
import com.qualezo.util.UserPreferences;
import com.qualezo.view.CircleProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑就诊单据的描述界面
 */
public class EditCureDescActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Self reference, so anonymous listeners and network callbacks can pass the activity as a
     * Context without writing EditCureDescActivity.this.
     */
    private EditCureDescActivity activity = this;


    /**
     * Bound by ButterKnife.bind in onCreate, so these views are null until setContentView and bind
     * have run.
     */
    @BindView(R.id.page_title)
    TextView case_title;

    @BindView(R.id.finish_back)
    ImageView finish_back;

    @BindView(R.id.right_title)
    TextView right_title;

    /**
     * The rich editor also exposes contentLayout (the text and image children), mediaView,
     * mediaRecycler and addImageView, which this screen reads and changes directly.
     */
    @BindView(R.id.super_editor)
    CureDescEditor curedesc_editor;

    /**
     * Row index of the entry, read from the extras. The value -2 switches the screen to
     * symptom-description mode in initEditorHint, and the index is sent back unchanged in
     * exitWithResult.
     */
    private int position;

    private Dialog loadingDialog;
    private UserPreferences prefs;

    /**
     * The entry being edited. Its recordId and rank go with every media upload and media-player
     * launch, and its descp is overwritten with the rebuilt text on save.
     */
    private CaseFile.DetailBean.ProcessDescpListBean processDesc;


    // 保存修改过之后的服务器端返回过来的数据，退出时会把这个数据回传到上一个界面
    private CaseFile.DetailBean.ProcessDescpListBean savedBean;
    /**
     * Set to true by a successful media upload, a successful save, or a deletion reported by the
     * media player. Only then does exitWithResult return RESULT_OK with savedBean.
     */
    private boolean dataChanged = false;

    //解析过程单据JSON串，本地用于存放单据图片路径
    private File currentFile; //本地
    /**
     * Rebuilt on every save. It holds the local image paths found in the editor, which are sent as
     * files alongside the description.
     */
    private ArrayList<String> localFilePaths;
    private ArrayList<String> descList;
    private Gson gson;
    private MediaAdapter adapter;


    /**
     * Backs the adapter. New media is appended here before its upload starts, and it is removed
     * again if that upload fails.
     */
    ArrayList<MediaItem2> mediaList = new ArrayList<>();
    List<MediaItem2> selectedMedia = new ArrayList<>();
    private RecyclerView recyclerView;
    /**
     * The item most recently picked or recorded. uploadMedia reads its path, and the layout
     * listeners find its grid view by its index in mediaList.
     */
    private MediaItem2 currentMedia;

    //浮动菜单，添加图片，语音，视频
    private FloatingActionMenu floatingMenu;
    private ImageView pictureAddButton; //图片
    private ImageView voiceAddButton; //语音
    private ImageView videoAddButton; //视频

    /**
     * The URL list handed to the photo preview, kept so the preview's result can be compared
     * against it to find the deleted photos.
     */
    private ArrayList<String> previewPhotos;

    public void initStatusBar() {
        CaseFileUtils.setStatusBarColor(activity);
    }

    /**
     * Order matters: the extras must be read before initEditorHint (which uses position) and
     * before loadDescriptions and initMediaList (which use processDesc). initFloatingMenu creates
     * the buttons that initListeners later uses.
     */
    public void initData() {

        prefs = UserPreferences.getInstance();

        //初始化UI设置
        right_title.setText("保存");
        right_title.setVisibility(View.VISIBLE);
        case_title.setText("编辑治疗过程");

        //获取传递过来的参数
        gson = new Gson();
        // The launching screen is expected to supply the extras; getExtras returns null for an
        // intent without any.
        Bundle bd = getIntent().getExtras();
        position = bd.getInt(StringConstans.CureDesc_Position); //标示就诊记录的哪一项
        processDesc = bd.getParcelable(StringConstans.CureDesc);

        //初始化EditText的HINT
        initEditorHint();

        //加载编辑框里面的描述内容
        loadDescriptions();

        //加载多媒体列表
        initMediaList();

        //初始化浮动菜单
        initFloatingMenu();
    }


    /**
     * Must run after initData, because adapter, pictureAddButton, voiceAddButton and
     * videoAddButton are only assigned there.
     */
    public void initListeners() {
        finish_back.setOnClickListener(this);
        right_title.setOnClickListener(this);

        // The editor's own add-image button and the floating menu's picture button both lead to
        // the same permission check and photo picker.
        curedesc_editor.addImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestImagePermission();
            }
        });

        pictureAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestImagePermission();

                // Collapses the floating menu with animation once a choice is made, so it does not
                // stay open over the editor.
                floatingMenu.close(true);
            }
        });

        //语音添加
        voiceAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestRecordPermission();

                floatingMenu.close(true);
            }
        });

        //视屏添加
        videoAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVideoPermission();

                floatingMenu.close(true);
            }
        });

        //视频播放监听
        adapter.setVideoListener(new MediaAdapter.VideoListener() {
            @Override
            public void onVideoSelected(String videoPath) {
                openMediaPlayer(videoPath);
            }
        });

        //语音播放监听
        adapter.setAudioListener(new MediaAdapter.AudioListener() {
            @Override
            public void onAudioSelected(String audioPath) {
                openMediaPlayer(audioPath);
            }
        });

        // The editor reports the tapped image's URL list and index. The list is kept so the
        // preview result can be compared against it.
        curedesc_editor.setOnPreViewPictureListener(new ListIndexCallback() {
            @Override
            public void onItemsReceived(ArrayList<String> urls, int currentIndex) {
                previewPhotos = urls;

                //图片预览
                PhotoPreviewBuilder.builder()
                        .setPhotos(urls)
                        .setShowDeleteButton(true)
                        .setCurrentItem(currentIndex)
                        .start(activity);
            }
        });
    }


    /**
     * Handles only RESULT_OK results, dispatched by request code: PhotoPicker for new images,
     * PhotoPreviewBuilder for deletions in the preview, 3002 for the video picker, 1234 for the
     * voice recorder, and 4321 for the media player.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            // The picked photo paths arrive under "MOSAIC_PHOTO". The first pick removes the
            // editor's image placeholder before any images are inserted.
            if (requestCode == PhotoPicker.REQUEST_CODE) {
                if (data != null) {
                    ArrayList<String> photos = data.getStringArrayListExtra("MOSAIC_PHOTO");


                    // The editor starts with a placeholder. It is removed only on the first pick,
                    // so later picks do not try to remove it again.
                    if (!curedesc_editor.placeholderRemoved) {
                        curedesc_editor.removePlaceholder();
                    }
                    curedesc_editor.insertImages(photos);

                    // 末尾添加新的EditText
                    int childCount = curedesc_editor.contentLayout.getChildCount();
                    // After the insert, the last child of contentLayout is the trailing view. If
                    // it is an input field, it gets the description hint so the user can type
                    // below the new images.
                    View lastEditText = curedesc_editor.contentLayout.getChildAt(childCount - 1);
                    if (lastEditText instanceof EditText) {
                        ((EditText) lastEditText).setHint("请对单据进行描述");
                    }
                }
            }

            //图片预览删除照片之后的回调
            if (requestCode == PhotoPreviewBuilder.REQUEST_CODE) {
                if (data != null) {
                    List<String> selectedPhotos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    // Equal sizes mean nothing was deleted. Otherwise removeAll leaves only the
                    // deleted URLs. For example, a preview of three URLs that returns two leaves
                    // one, and the loop below removes the editor image whose tag holds that URL.
                    if (selectedPhotos.size() != previewPhotos.size()) {
                        previewPhotos.removeAll(selectedPhotos);
                        for(int i = 0; i < previewPhotos.size(); i++) {
                            String url = previewPhotos.get(i);

                            int childCount = curedesc_editor.contentLayout.getChildCount();
                            for (int j = 0; j < childCount; j++)
                            {
                                View view = curedesc_editor.contentLayout.getChildAt(j);
                                if(view instanceof RelativeLayout){
                                    // In the editor, images are RelativeLayout containers whose
                                    // first child is the ImageView, tagged with its path or URL.
                                    // The inner loop stops at the first match, so each deleted URL
                                    // removes one image.
                                    ImageView imageView = (ImageView)((RelativeLayout)view).getChildAt(0);
                                    String prePicPath = imageView.getTag().toString();
                                    if(url.equals(prePicPath)){
                                        curedesc_editor.removeImage(view);
                                        break;
                                    }
                                }
                            }
                        }

                    }
                }
            }


            //编辑页面视屏选择的回调
            if (requestCode == 3002) {
                // The media area is shown even before the result data is checked, so it stays
                // visible once the picker has returned OK.
                curedesc_editor.mediaView.setVisibility(View.VISIBLE);
                if (data != null) {
                    selectedMedia.clear();
                    selectedMedia = data.getParcelableArrayListExtra("RESULT_LIST");
                    // Only the first selection is taken; requestVideoPermission launches the
                    // picker with a count of 1.
                    currentMedia = selectedMedia.get(0); //当前待上传的文件
                    mediaList.add(currentMedia); //视屏列表
                    adapter.setMediaList(mediaList);
                    adapter.notifyDataSetChanged();


                    //页面滚动到最下面
                    curedesc_editor.fullScroll(View.FOCUS_DOWN);

                    //上传至后台
                    recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            FrameLayout item = (FrameLayout) recyclerView.getChildAt(mediaList.indexOf(currentMedia));
                            if (item != null) {
                                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                uploadMedia(item);
                                recyclerView.scrollToPosition(mediaList.indexOf(currentMedia));
                            }
                        }
                    });
                }

            }


            if (requestCode == 1234) {
                curedesc_editor.mediaView.setVisibility(View.VISIBLE);
                if (data != null) {
                    // The recorder returns a single item under the VoiceRecord key. A null item is
                    // ignored, and neither the list nor the upload is touched.
                    currentMedia = data.getParcelableExtra(StringConstans.VoiceRecord);
                    if (currentMedia != null) {
                        mediaList.add(currentMedia);
                        adapter.setMediaList(mediaList); //更新语音列表
                        adapter.notifyDataSetChanged();

                        //往后台上传录音
                        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                FrameLayout item = (FrameLayout) recyclerView.getChildAt(mediaList.indexOf(currentMedia));
                                if (item != null) {
                                    recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    uploadMedia(item);
                                    recyclerView.smoothScrollToPosition(mediaList.indexOf(currentMedia));
                                }
                            }
                        });

                        //页面滚动到最下面
                        curedesc_editor.fullScroll(View.FOCUS_DOWN);
                    }
                }
            }


            // The media player reports a deleted file by its path. The loop keeps the last item
            // with that path. The updated entry under deleteBean is stored, and dataChanged is set
            // even when no list item matched.
            if (requestCode == 4321) {
                if (data != null) {
                    String deletePath = data.getStringExtra("deletepath");
                    MediaItem2 deleteItem = null;
                    for (MediaItem2 item : mediaList) {
                        if (deletePath.equals(item.getPath())) {
                            deleteItem = item;
                        }
                    }
                    if (null != deleteItem) {
                        mediaList.remove(deleteItem);
                        adapter.setMediaList(mediaList); //更新语音列表
                        adapter.notifyDataSetChanged();
                    }

                    savedBean = data.getParcelableExtra("deleteBean");
                    //标示数据已经被更改，退出时回传处理，没有更改则不处理
                    dataChanged = true;
                }
            }

        }

    }


    @Override
    public void onBackPressed() {
        // Back goes through the same exit path as the title-bar back button, so changes made on
        // this screen are still returned.
        exitWithResult();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finish_back:
                exitWithResult();
                break;
            case R.id.right_title:
                //提交到服务器端
                // 给服务器端回传一些单据图片
                onSaveClick();
                break;
        }
    }

    /**
     * Shared list, cleared at the start of each upload. It holds only the single file of the
     * current media.
     */
    private ArrayList<File> uploadFiles = new ArrayList<>();


    /**
     * 向服务器端上传录音或者相册视屏
     */
    private void uploadMedia(final FrameLayout item) {
        uploadFiles.clear();
        // Captured now, so onError removes the item that was actually uploaded even if
        // currentMedia has since been replaced by a newer pick.
        final MediaItem2 media = currentMedia;

        uploadFiles.add(new File(currentMedia.getPath()));

        OkHttpUtils.post("https://www.app.example:8443/api/record/uploadMultfile.do")
                .headers("token", prefs.getString("token"))
                .params("recordId", "" + processDesc.getRecordId())
                .params("rank", "" + processDesc.getRank())
                .addFileParams("file", uploadFiles)
                .execute(new StringCallback() {

                    // Each upload's callback owns its own progress bar, so concurrent uploads do
                    // not share or remove each other's bars.
                    private CircleProgressBar progressBar;

                    @Override
                    public void onBefore(BaseRequest request) {
                        progressBar = new CircleProgressBar(activity);
                        progressBar.setStyle(1);
                        progressBar.setProgressTextColor(Color.RED);
                        progressBar.setProgressStrokeWidth(DensityUtils.dpToPx(activity, 3));
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(DensityUtils.dpToPx(activity, 50), DensityUtils.dpToPx(activity, 50));
                        lp.gravity = Gravity.CENTER;
                        progressBar.setLayoutParams(lp);
                        item.addView(progressBar);
                    }

                    @Override
                    public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                        // progress runs from 0 to 1. For example, 0.456 gives 45 because the int
                        // cast truncates. The bar is removed as soon as it reaches 100.
                        int percent = (int) (100.0F * progress);
                        progressBar.setProgress(percent);

                        if (percent == 100) {
                            item.removeView(progressBar);
                        }
                    }

                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        try {
                            JSONObject reps = new JSONObject(s);
                            String result = reps.getString("result");
                            if ("success".equals(result)) {
                                item.removeView(progressBar);
                                CaseFileUtils.showToast(activity, "上传成功");
                                String detailJson = reps.getString("detail");
                                savedBean = gson.fromJson(detailJson, CaseFile.DetailBean.ProcessDescpListBean.class);
                                dataChanged = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        item.removeView(progressBar);
                        mediaList.remove(media);
                        adapter.setMediaList(mediaList);
                        adapter.notifyDataSetChanged();
                        CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                    }

                    @Override
                    public void onAfter(boolean isFromCache, String s, Call call, Response response, Exception e) {

                    }
                });
    }


    /**
     * 点击保存按钮将就诊信息的描述传到服务器端
     */
    private void onSaveClick() {
        buildDescription(curedesc_editor.getContentItems());
    }


    /**
     * 添加图片之后重新组装描述
     */
    private void buildDescription(List<RichItem> data) {
        localFilePaths = new ArrayList<>();
        StringBuffer sb = new StringBuffer();

        for (RichItem item : data) {
            // Text is checked first, so an item carrying both text and an image URL counts as
            // text. Items with neither are skipped.
            if (item.getText() != null) {
                sb.append(item.getText());
            } else if (item.getImageUrl() != null) {
                if (!item.getImageUrl().startsWith("http://") && !item.getImageUrl().startsWith("https://")) {
                    localFilePaths.add(item.getImageUrl());
                    currentFile = new File(item.getImageUrl());
                    sb.append("[" + currentFile.getName() + "]");
                } else {
                    sb.append("[" + item.getImageUrl() + "]");
                }
            }
        }

        submitDescription(sb.toString());
    }


    /**
     * 编辑完的图片描述可能含有图文混排的情况
     */
    private void submitDescription(String description) {
        // If InputValidator rejects the description, no request is sent and processDesc is left
        // unchanged.
        if (InputValidator.validateSymptom(activity, description)) {
            ArrayList<File> files = new ArrayList<>();
            for (String path : localFilePaths) {
                files.add(new File(path));
            }

            //过滤后的描述信息
            processDesc.setDescp(description);

            // The whole entry is serialized with its new descp and sent as the json field,
            // together with the local image files.
            String jsonString = gson.toJson(processDesc);
            OkHttpUtils.post("https://www.app.example:8443/api/record/editProcessDescp.do")
                    .headers("token", prefs.getString("token"))
                    .params("json", jsonString)
                    .addFileParams("file", files)
                    .execute(new StringCallback() {
                        @Override
                        public void onBefore(BaseRequest request) {
                            // Created here and dismissed on error or when any response arrives.
                            loadingDialog = DialogUtil.createEditCaseProgressDialog(activity);
                        }

                        @Override
                        public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                        }

                        @Override
                        public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                            // The dialog is closed before the body is parsed, so it never stays up
                            // after a reply, even one that is not valid JSON.
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            try {
                                JSONObject reps = new JSONObject(s);
                                String result = reps.getString("result");
                                // A successful save keeps the user on this screen. The returned
                                // entry replaces savedBean, and it is handed back on exit.
                                if ("success".equals(result)) {
                                    CaseFileUtils.showToast(activity, "保存成功");

                                    String detailJson = reps.getString("detail");
                                    savedBean = gson.fromJson(detailJson, CaseFile.DetailBean.ProcessDescpListBean.class);
                                    dataChanged = true;
                                } else {
                                    CaseFileUtils.showToast(activity, "保存失败，请稍后重试");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                CaseFileUtils.showToast(activity, "保存失败，请稍后重试");
                            }
                        }
                    });
        }
    }


    /**
     * 初始化浮动菜单栏
     */
    private void initFloatingMenu() {
        // Set up the main ImageView (center button)
        int actionButtonSize = DensityUtils.dpToPx(activity, 73);
        int menuButtonSize = DensityUtils.dpToPx(activity, 56);

        ImageView itemIcon = new ImageView(this);
        itemIcon.setImageResource(R.drawable.icon_media_add);


        FloatingActionButton.LayoutParams mainParams = new FloatingActionButton.LayoutParams(actionButtonSize, actionButtonSize);

        FloatingActionButton actionItem = new FloatingActionButton.Builder(activity).setContentView(withWord(itemIcon, "添加"), mainParams).setPosition(4).build();

        // Set up customized SubActionButtons
        SubActionButton.Builder itemBuilder = new SubActionButton.Builder(this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(menuButtonSize, menuButtonSize);
        itemBuilder.setLayoutParams(lp);

        pictureAddButton = new ImageView(this);
        pictureAddButton.setImageResource(R.drawable.picture_add_menu);

        voiceAddButton = new ImageView(this);
        voiceAddButton.setImageResource(R.drawable.voice_add_menu);

        videoAddButton = new ImageView(this);
        videoAddButton.setImageResource(R.drawable.video_add_menu);

        // The same SubActionButton builder is reused. Each build() call produces a separate button
        // with the content view set just before it.
        floatingMenu = new FloatingActionMenu.Builder(activity).addSubActionView(itemBuilder.setContentView(withWord(pictureAddButton, "图片"), lp).build())
                .addSubActionView(itemBuilder.setContentView(withWord(voiceAddButton, "语音"), lp).build())
                .addSubActionView(itemBuilder.setContentView(withWord(videoAddButton, "视频"), lp).build())
                .attachTo(actionItem).build();
    }

    /**
     * 按钮图片加上文字说明; 文字不接收点击, 点击仍落在图片上
     */
    private FrameLayout withWord(ImageView image, String word) {
        // Both children fill the frame, so the caption is drawn over the icon.
        FrameLayout button = new FrameLayout(this);
        button.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        TextView text = new TextView(this, null, 0, R.style.PlaceholderWord);
        text.setText(word);
        button.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return button;
    }

    private void initEditorHint() {
        // Position -2 marks the symptom entry, which gets its own hint and page title instead of
        // the treatment-process ones.
        if (position == -2) {
            curedesc_editor.setTipEditTextHint("请详细填写该疾病的症状描述 (可以添加图片、视频、语音哦)......");
            case_title.setText("编辑症状描述");
        }
    }


    /**
     * Rebuilds the editor from descp_list. Entries starting with "http" become images, other
     * non-empty entries become text, and empty entries are skipped. Each entry is inserted at the
     * current child count, which appends it. For example, ["cough", an http URL] gives a text
     * field followed by an image.
     */
    private void loadDescriptions() {
        descList = (ArrayList<String>) processDesc.getDescp_list();
        if (descList != null) {
            curedesc_editor.clearContent();
            for(int i = 0; i < descList.size(); i++){
                String entry = descList.get(i);
                int lastEditIndex = curedesc_editor.contentLayout.getChildCount();
                if(entry.startsWith("http")){
                    //有就诊单据
                    curedesc_editor.insertImage(lastEditIndex, entry, true);
                }else{
                    if(!TextUtils.isEmpty(entry)){
                        curedesc_editor.insertTextAt(lastEditIndex, entry);
                    }
                }
            }

            // 最后一项是图片时，末尾补一个输入框
            int childCount = curedesc_editor.contentLayout.getChildCount();
            View lastChild=curedesc_editor.contentLayout.getChildAt(childCount-1);
            // Images sit in RelativeLayout containers, so a trailing image gets an input field
            // after it, giving the user a place to keep typing.
            if(lastChild instanceof RelativeLayout){
                curedesc_editor.addDescriptionField();
            }
        }

        //初始化底部显示方式
        curedesc_editor.toggleKeyboard(false);
    }


    /**
     * Converts the server's attachment list into MediaItem2 entries, passing the file URL, time,
     * type and image URL. These entries fill a vertical grid of three columns.
     */
    private void initMediaList() {
        for (CaseFile.DetailBean.ProcessDescpListBean.MultFileListBean item : processDesc.getMultFile_list()) {
            mediaList.add(new MediaItem2(item.getFileUrl(), item.getMultfileTime(), item.getType(), item.getImagUrl()));
        }

        recyclerView = curedesc_editor.mediaRecycler;

        // The media area stays hidden when there are no attachments. The video and voice results
        // show it later.
        if (mediaList.size() != 0) {
            curedesc_editor.mediaView.setVisibility(View.VISIBLE);
        }

        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setOrientation(StaggeredGridLayoutManager.VERTICAL);
        adapter = new MediaAdapter(activity, mediaList);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }


    /**
     * The player also receives recordId and rank. Its result comes back under request code 4321
     * and is handled in onActivityResult.
     */
    private void openMediaPlayer(String path) {
        Intent intent = new Intent(activity, MediaPlayActivity.class);
        intent.putExtra(StringConstans.MediaPath, path);
        intent.putExtra("recordId", "" + processDesc.getRecordId());
        intent.putExtra("rank", "" + processDesc.getRank());
        activity.startActivityForResult(intent, 4321);
    }


    private void exitWithResult() {
        // Without a change, the screen finishes without calling setResult, so the caller gets the
        // default canceled result and no data.
        if (dataChanged) {
            Intent intent = new Intent();
            Bundle bd = new Bundle();
            bd.putParcelable(StringConstans.CureDesc, savedBean);
            bd.putInt(StringConstans.CureDesc_Position, position);
            intent.putExtras(bd);

            setResult(RESULT_OK, intent);
            finish();
        } else {
            finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set and bound before initData, which writes to the bound title views
        // and the editor. The activity is also registered with the application object.
        setContentView(R.layout.activity_edit_cure_desc);
        ButterKnife.bind(this);
        ((MyApplication) getApplication()).addActivity(this);

        initStatusBar();
        initData();
        initListeners();
    }


    /**
     * 请求语音录制权限
     */
    private void requestRecordPermission() {
        Dexter.checkPermission(new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                // 权限申请通过
                Intent recordIntent = new Intent(activity, VoiceRecordActivity.class);
                startActivityForResult(recordIntent, 1234);
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
                // 权限申请不通过
                if (response.isPermanentlyDenied()) {
                    // 访问应用程序的设置
                    DialogUtil.showPermissionSettingsDialog(activity, "在设置-应用-示例应用-权限中开启麦克风权限，以正常使用示例应用功能");
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                // 基于应用程序的逻辑，向用户显示一些理由陈述，并等待响应。
                DialogUtil.showPermissionRationaleDialog(activity, "请您开启麦克风的权限，以正常使用示例应用功能", token);
            }
        }, Manifest.permission.RECORD_AUDIO);
    }


    /**
     * 请求视屏权限
     */
    private void requestVideoPermission() {
        Dexter.checkPermission(new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                MediaSelectActivity.launch(activity, "video", 1, null, 3002);
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
                // 权限申请不通过
                if (response.isPermanentlyDenied()) {
                    // 访问应用程序的设置
                    DialogUtil.showPermissionSettingsDialog(activity, "在设置-应用-示例应用-权限中开启存储空间权限，以正常使用示例应用功能");
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                // 基于应用程序的逻辑，向用户显示一些理由陈述，并等待响应。
                DialogUtil.showPermissionRationaleDialog(activity, "请您开启存储空间的权限，以正常使用示例应用功能", token);
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE);
    }


    /**
     * 相册权限请求
     */
    private void requestImagePermission() {
        Dexter.checkPermission(new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                //权限申请通过

                //相册
                PhotoPicker.builder()
                        .setMaxCount(12)
                        .setColumnCount(4)
                        .start(activity);
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
                //权限申请不通过
                if (response.isPermanentlyDenied()) {
                    // 访问应用程序的设置
                    DialogUtil.showPermissionSettingsDialog(activity, "在设置-应用-示例应用-权限中开启存储空间权限，以正常使用示例应用功能");
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                // 基于应用程序的逻辑，向用户显示一些理由陈述，并等待响应。
                DialogUtil.showPermissionRationaleDialog(activity, "请您开启存储空间的权限，以正常使用示例应用功能", token);
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Paired with the onResume call below, so the statistics agent sees both when this screen
        // starts and when it stops being visible.
        StatisticsAgent.onPause(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        StatisticsAgent.onResume(this);
    }

}
