/*
 * Runs a screen whose FrameLayout stacks five state views (loading, empty, upload, error, and a
 * two-tab pager), with the int state deciding which one refreshViewVisibility shows. onResume
 * fetches the user's record list and, from the answer, switches to the empty view or the pager.
 * From the empty view the user reaches the upload view, where photos are picked after a Dexter
 * storage permission check. Uploading posts the chosen files, then fetches the new record by the
 * id the server returns and opens CaseFileEditActivity with it. Every server answer is read from a
 * JSON result field, and a detail of illegalLogin clears isLogin and starts LoginActivity.
 */
package com.qualezo.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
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
import com.qualezo.R;
import com.qualezo.adapter.CommunicationPagerAdapter;
import com.qualezo.adapter.PhotoAdapter;
import com.qualezo.application.MyApplication;
import com.qualezo.bean.CaseFile;
import com.qualezo.bean.StringConstans;
import com.qualezo.caseCommunication.CasefileFriend;
import com.qualezo.caseCommunication.CasefileGroup;
import com.qualezo.caseCommunication.StatefulPage;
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
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the back button, both tabs, the reload button and the upload
 * button, and dispatches them by view id in onClick.
 */
public class SameCaseFileConmunicateActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * These four are filled by ButterKnife.bind in onCreate, so no method may touch them before
     * that call.
     */
    @BindView(R.id.finish_back)
    ImageView finishBack;
    @BindView(R.id.page_title)
    TextView pageTitle;
    @BindView(R.id.right_title)
    TextView rightTitle;
    @BindView(R.id.framelayout_content)
    FrameLayout frameLayout_content;

    private RecyclerView recyclerView;
    private Button uploadButton;
    /**
     * Path of the add-photo tile kept inside selectedPhotos beside real photo paths; it is
     * stripped before preview and upload, and when present it is always the last element.
     */
    private String addPlaceholderPath;

    /**
     * One view per state, each created once in initViews and stacked in the same frame; only
     * refreshViewVisibility changes which one is visible.
     */
    public View loadingView;
    public View emptyView;
    public View uploadView;
    public View haveView;
    public View errorView;

    private TextView friendTab;
    private TextView groupTab;
    private ImageView leftIndicator;
    private ImageView rightIndicator;
    private ViewPager viewPager;
    private CommunicationPagerAdapter pagerAdapter;
    private TextView reloadButton;
    private Gson gson;

    /**
     * Lets the anonymous listeners and callbacks below reach the activity, where a bare this would
     * mean the listener itself.
     */
    private SameCaseFileConmunicateActivity self = this;

    private Dialog dialog;
    private PermissionListener permissionListener;
    private PhotoAdapter mAdapter;
    private UserPreferences userPrefs;
    /**
     * Nothing in this class assigns this field; it is only read in onActivityResult, where null
     * skips the purchase dialog.
     */
    public CaseFile.DetailBean detail;

    /**
     * Shared by reference with PhotoAdapter, so every change to it must be followed by
     * notifyDataSetChanged for the grid to match.
     */
    ArrayList<String> selectedPhotos = new ArrayList<>();
    /**
     * State codes: 1 loading, 2 empty, 3 upload, 5 error, 6 pager; any other value hides all five
     * views. Starting at 1 shows the loading view first.
     */
    public int state = 1;
    private CasefileFriend friendFragment;
    private CasefileGroup groupFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_same_case_file_conmunicate);
        ((MyApplication) getApplication()).addActivity(this);
        // Binding must come before initData and initViews, which use pageTitle and
        // frameLayout_content.
        ButterKnife.bind(this);
        initData();
        initViews();
    }

    public void initData() {
        CaseFileUtils.setStatusBarColor(self);
        pageTitle.setText("同病交友");
        userPrefs = UserPreferences.getInstance();
        gson = new Gson();
    }

    /**
     * The null checks mean a second call adds no duplicate child views. Creation order matters:
     * createHaveView sets up the permission listener that the empty and upload views use when
     * tapped.
     */
    public void initViews() {

        if (loadingView == null) {
            loadingView = createLoadingView();
            frameLayout_content.addView(loadingView);
        }
        if (emptyView == null) {
            emptyView = createEmptyView();
            frameLayout_content.addView(emptyView);
        }
        if (uploadView == null) {
            uploadView = createUploadView();
            frameLayout_content.addView(uploadView);
        }
        if (haveView == null) {
            haveView = createHaveView();
            frameLayout_content.addView(haveView);
        }

        if (errorView == null) {
            errorView = createErrorView();
            frameLayout_content.addView(errorView);
        }

        refreshViewVisibility();
    }

    public View createLoadingView() {
        return ContextHelper.inflateView(R.layout.layout_loading);
    }

    public View createEmptyView() {
        View view = ContextHelper.inflateView(R.layout.casefile_empty);
        TextView uploadPrepare = (TextView) view.findViewById(R.id.casefile_upload_prepare);
        uploadPrepare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The upload view is not shown here; state 3 takes effect on the next onResume,
                // which then keeps it instead of reloading the record list.
                state = 3;
                requestStoragePermission();
            }
        });
        return view;
    }

    public View createUploadView() {
        View view = ContextHelper.inflateView(R.layout.casefile_upload);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        uploadButton = (Button) view.findViewById(R.id.btn_upload);
        addPlaceholderPath = CaseFileUtils.getAddIconPath(self);
        // The grid starts with only the add tile, so the first tap on it opens the permission
        // check and picker.
        selectedPhotos.add(addPlaceholderPath);
        mAdapter = new PhotoAdapter(self, selectedPhotos);
        // Four columns, the same count the picker is given in openPhotoPicker.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        mAdapter.setDeleteVisible(true);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new PhotoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (view.getId() == R.id.icon_delect) {  //对图片进行删除
                    // Removing by value drops the first equal path, so with duplicates the
                    // earliest copy goes. If the list was full with no tile, the tile comes back:
                    // 12 photos, delete one, leaves 11 photos plus the tile.
                    selectedPhotos.remove(selectedPhotos.get(position));
                    if (!selectedPhotos.contains(addPlaceholderPath)) {
                        selectedPhotos.add(addPlaceholderPath);
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    // The tile's position starts the permission check; other items open a preview
                    // only when the photo image itself was tapped.
                    if (position == selectedPhotos.indexOf(addPlaceholderPath)) {  //添加图片时先申请存储空间权限
                        requestStoragePermission();
                    } else if (view.getId() == R.id.iv_photo) {  //预览图片
                        previewPhotos(position);
                    }
                }
            }
        });
        uploadButton.setOnClickListener(this);
        return view;
    }

    public View createErrorView() {
        View view = ContextHelper.inflateView(R.layout.casefile_layout_error);
        reloadButton = (TextView) view.findViewById(R.id.btn_reload);
        reloadButton.setOnClickListener(this);
        return view;
    }

    public View createHaveView() {
        View view = ContextHelper.inflateView(R.layout.casefile_have);
        friendTab = (TextView) view.findViewById(R.id.casefile_friend);
        groupTab = (TextView) view.findViewById(R.id.casefile_group);
        leftIndicator = (ImageView) view.findViewById(R.id.left_indicator);
        rightIndicator = (ImageView) view.findViewById(R.id.right_indicator);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);

        ArrayList<StatefulPage> fragments = new ArrayList<>();
        friendFragment = new CasefileFriend(self);
        groupFragment = new CasefileGroup(self);
        fragments.add(friendFragment);
        fragments.add(groupFragment);
        pagerAdapter = new CommunicationPagerAdapter(fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps tab highlighting in step with swipes; tab clicks go through
                // setCurrentItem, which also lands here.
                selectTab(position == 0);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        friendTab.setOnClickListener(this);
        groupTab.setOnClickListener(this);
        finishBack.setOnClickListener(this);

        // The pager starts on page 0, so the friend tab is marked selected to match.
        selectTab(true);

        // Must run before any storage permission request, since requestStoragePermission hands
        // this listener to Dexter.
        initPermissionListener();
        onContentReady();
        return view;
    }

    public void initPermissionListener() {
        permissionListener = new PermissionListener() {
            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
                // Only a permanent denial gets the settings dialog; an ordinary denial does
                // nothing.
                if (response.isPermanentlyDenied()) {
                    DialogUtil.showPermissionSettingsDialog(self, "在设置-应用-健康通-权限中开启存储空间权限，以正常使用健康通功能");
                }
            }

            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                openPhotoPicker();
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                // The token is passed on so the rationale dialog can continue or cancel the
                // pending request.
                DialogUtil.showPermissionRationaleDialog(self, "请您开启存储空间的权限，以正常使用健康通功能", token);
            }
        };
    }

    /**
     * Empty; it is called at the end of createHaveView.
     */
    public void onContentReady() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK && requestCode == PhotoPicker.REQUEST_CODE) {
            ArrayList<String> photos = null;
            if (intent != null) {
                photos = intent.getStringArrayListExtra("MOSAIC_PHOTO");
            }
            // Picked paths replace the tile at the end, and the tile returns only under 12
            // entries. Example: 5 photos plus the tile, pick 3, gives 8 photos and the tile again;
            // 3 photos plus 9 picked gives 12 and no tile.
            if (photos != null) {
                selectedPhotos.remove(addPlaceholderPath);
                selectedPhotos.addAll(photos);
                if (selectedPhotos.size() < 12) {
                    selectedPhotos.add(addPlaceholderPath);
                }
                mAdapter.notifyDataSetChanged();
            }
        } else if (resultCode == 9999 && requestCode == 8888) {
            // For this request and result pair the purchase dialog is shown only when detail has
            // been set.
            if (detail != null) {
                CaseFileUtils.showPurchaseDialog(userPrefs, self,detail);
            }
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.finish_back:
                finish();
                break;
            case R.id.casefile_friend:
                viewPager.setCurrentItem(0, false);
                break;
            case R.id.casefile_group:
                viewPager.setCurrentItem(1, false);
                break;
            case R.id.btn_reload:
                // Shows the loading view again before the list request so the error view is hidden
                // while it runs.
                state = 1;
                refreshViewVisibility();
                loadRecordList();
                break;
            case R.id.btn_upload:
                uploadPhotos();
                break;
            default:
                break;
        }
    }

    /**
     * 申请存储空间权限，获准后选择照片
     */
    private void requestStoragePermission() {
        Dexter.checkPermission(permissionListener, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * 打开相册选择照片
     */
    private void openPhotoPicker() {
        // The size counts the tile, which is present whenever the picker opens from it. Example: 4
        // photos plus the tile gives 13 - 5 = 8 more, reaching 12.
        int selectable = 13 - selectedPhotos.size();
        PhotoPicker.builder()
                .setMaxCount(12)
                .setColumnCount(4)
                .setMaxCount(selectable)
                .start(self);
    }

    /**
     * 查看图片
     */
    private void previewPhotos(int position) {
        // A copy is stripped so the adapter's list keeps its tile; since the tile is last,
        // position still points at the same photo in the copy.
        ArrayList<String> photos = new ArrayList<>();
        photos.addAll(selectedPhotos);
        photos.remove(addPlaceholderPath);
        PhotoPreviewBuilder.builder()
                .setPhotos(photos)
                .setShowDeleteButton(false)
                .setCurrentItem(position)
                .start(self);
    }

    /**
     * 上传图片
     */
    private void uploadPhotos() {
        ArrayList<File> files = new ArrayList<>();
        ArrayList<String> photos = new ArrayList<>();
        photos.clear();
        photos.addAll(selectedPhotos);
        photos.remove(addPlaceholderPath);
        // An empty selection (only the tile) sends nothing and just shows a toast.
        if (photos.size() != 0) {
            for (String path : photos) {
                files.add(new File(path));
            }
            OkHttpUtils.post("https://www.appserver.example:8443/app/record/addRecord.do")
                    .tag(this)
                    .headers("token", userPrefs.getString("token"))
                    .addFileParams("file", files)
                    .execute(new StringCallback() {

                        @Override
                        public void onBefore(BaseRequest request) {
                            // The progress dialog is kept in the field so onResponse here and the
                            // follow-up in loadRecordDetail dismiss this same instance.
                            dialog = DialogUtil.createSubmitCommentProgressDialog(self);
                        }

                        @Override
                        public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                if ("success".equals(jsonObject.getString("result"))) {
                                    dialog.dismiss();
                                    CaseFileUtils.showToast(self, "上载成功");
                                    // On success detail holds the new record's id as an int,
                                    // passed on as a string parameter.
                                    int id = jsonObject.getInt("detail");
                                    loadRecordDetail("" + id);
                                    FileUtils.deleteFile(new File(StoragePaths.storageDir));
                                } else {
                                    // On failure detail is a reason string; illegalLogin means the
                                    // session expired, anything else gets a generic server toast.
                                    String detail = jsonObject.getString("detail");
                                    if ("illegalLogin".equals(detail)) {
                                        dialog.dismiss();
                                        CaseFileUtils.showToast(self, "账号过期，请重新登录");
                                        userPrefs.putBoolean("isLogin", false);
                                        Intent intent = new Intent(self, LoginActivity.class);
                                        startActivity(intent);
                                    } else {
                                        dialog.dismiss();
                                        CaseFileUtils.showToast(self, "服务器开小差去了，马上回来！");
                                    }
                                }

                            } catch (JSONException e) {
                                // Parse failures are only printed; no toast, dialog change or
                                // state change follows.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                            // Closes the progress dialog only if it is still up before telling the
                            // user about the network failure.
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            CaseFileUtils.showToast(self, "网络连接错误，请检查您的网络设置");
                        }
                    });
        } else {
            CaseFileUtils.showToast(self, "请先选择图片");
        }
    }

    /**
     * 根据id查找记录
     *
     * @param id
     */
    private void loadRecordDetail(String id) {
        // Second step of an upload: loads the record just created so it can be opened for editing.
        OkHttpUtils.post("https://www.appserver.example:8443/app/record/findRecordById.do")
                .headers("token", userPrefs.getString("token"))
                .params("id", id)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if ("success".equals(jsonObject.getString("result"))) {
                                dialog.dismiss();
                                Gson gson = new Gson();
                                // The detail string is parsed into a DetailBean and passed as a
                                // Parcelable under the StringConstans.CaseFile key.
                                CaseFile.DetailBean detail = gson.fromJson(jsonObject.getString("detail"), CaseFile.DetailBean.class);
                                Bundle bundle = new Bundle();
                                bundle.putParcelable(StringConstans.CaseFile, detail);
                                Intent intent = new Intent(self, CaseFileEditActivity.class).putExtras(bundle);
                                startActivity(intent);
                                // Leaving state 3 makes the next onResume, after the edit screen
                                // closes, reload the record list instead of keeping the upload
                                // view.
                                state = 6;
                            } else if ("illegalLogin".equals(jsonObject.getString("detail"))) {
                                dialog.dismiss();
                                CaseFileUtils.showToast(self, "账号过期，请重新登录");
                                userPrefs.putBoolean("isLogin", false);
                                Intent intent = new Intent(self, LoginActivity.class);
                                startActivity(intent);
                            } else {
                                dialog.dismiss();
                                CaseFileUtils.showToast(self, "服务器开小差去了，马上回来！");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        // The dialog field is checked for null before use, as this request does
                        // not create it.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        CaseFileUtils.showToast(self, "网络连接错误，请检查您的网络设置");
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the directory a successful upload also clears, so leftovers go when the screen
        // closes; a recreation for a configuration change keeps them.
        if (!isChangingConfigurations()) {
            FileUtils.deleteFile(new File(StoragePaths.storageDir));
        }
    }

    /**
     * true highlights the friend tab and its left indicator; false highlights the group tab and
     * the right one.
     */
    private void selectTab(boolean friend) {
        friendTab.setSelected(friend);
        groupTab.setSelected(!friend);
        updateIndicators(friend);
    }

    private void updateIndicators(boolean showFriendsIndicator) {
        if (showFriendsIndicator) {
            // INVISIBLE rather than GONE keeps the hidden indicator's space, so the tab row layout
            // does not shift.
            leftIndicator.setVisibility(View.VISIBLE);
            rightIndicator.setVisibility(View.INVISIBLE);
        } else {
            leftIndicator.setVisibility(View.INVISIBLE);
            rightIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each view is null-checked so this can run before initViews has created all of them.
     */
    private void refreshViewVisibility() {
        if (loadingView != null)
            loadingView.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        if (emptyView != null)
            emptyView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        if (uploadView != null)
            uploadView.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
        if (errorView != null)
            errorView.setVisibility(state == 5 ? View.VISIBLE : View.GONE);
        if (haveView != null)
            haveView.setVisibility(state == 6 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any state but upload refetches the list, so returning from another screen refreshes the
        // empty or pager view; upload state just reshows its view and keeps the selected photos.
        if (state != 3) {
            loadRecordList();
        }else {
            refreshViewVisibility();
        }

        // Both fragments exist here because createHaveView ran during onCreate; they reload their
        // data on every resume.
        friendFragment.loadCasefiles();
        groupFragment.loadGroups();
    }

    private void loadRecordList() {
        // Asks only for page 0; whether its list is empty decides between the empty view and the
        // pager.
        OkHttpUtils.post("https://www.appserver.example:8443/app/record/findRecordByUserId.do")
                .headers("token", userPrefs.getString("token"))
                .params("page", "0")
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if ("success".equals(jsonObject.getString("result"))) {
                                // The whole body is parsed again with Gson into CaseFile to reach
                                // its detail list.
                                CaseFile caseFile = gson.fromJson(s, CaseFile.class);
                                List<CaseFile.DetailBean> detail = caseFile.getDetail();
                                if (detail.size() == 0) {
                                    state = 2;
                                    refreshViewVisibility();
                                } else {
                                    state = 6;
                                    refreshViewVisibility();
                                }
                            } else if ("illegalLogin".equals(jsonObject.getString("detail"))) {
                                CaseFileUtils.showToast(self, "账号过期，请重新登录");
                                // An expired session sets the error view behind the login screen,
                                // so returning shows the reload button.
                                state = 5;
                                userPrefs.putBoolean("isLogin", false);
                                Intent intent = new Intent(self, LoginActivity.class);
                                startActivity(intent);
                                refreshViewVisibility();
                            } else {
                                CaseFileUtils.showToast(self, "服务器开小差去了，马上回来！");
                                state = 5;
                                refreshViewVisibility();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        // A network failure shows the error view, whose reload button sets state 1
                        // and calls this method again.
                        state = 5;
                        refreshViewVisibility();
                    }
                });
    }

}
