/*
 * Drives the online follow-up screen, which stacks five state views in one frame and shows only
 * the one that matches the state field. On each resume it asks the server for the user's follow-up
 * doctors and switches to the empty, error or doctor-list view, but it leaves the upload view in
 * place while state is 3. From the empty view or the add tile, the user passes a storage
 * permission check to reach a photo picker. The chosen paths are then uploaded as a new record,
 * which is fetched and opened for editing. Tapping a doctor in a row either reopens chat at once,
 * when a stored visit is recent enough, or fetches the fee and balance and offers a recharge or a
 * start call that saves the visit and opens chat.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.qualezo.adapter.PhotoAdapter;
import com.qualezo.application.MyApplication;
import com.qualezo.bean.CaseFile;
import com.qualezo.bean.ReturnDoctor;
import com.qualezo.bean.StringConstans;
import com.qualezo.callback.StringTripleCallback;
import com.qualezo.constant.CacheTimes;
import com.qualezo.localdb.VisitStore;
import com.qualezo.photopicker.PhotoPicker;
import com.qualezo.photopicker.PhotoPreviewBuilder;
import com.qualezo.refresh.SwipeLayout;
import com.qualezo.storage.FileUtils;
import com.qualezo.storage.StoragePaths;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.ContextHelper;
import com.qualezo.util.DialogUtil;
import com.qualezo.util.UserPreferences;
import com.qualezo.view.ReturnDoctorLayout;
import com.qualezo.wxapi.WXPayEntryActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OnLineCureActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Alias of this activity, used as the Context inside anonymous listeners and request
     * callbacks, where a plain this would refer to the inner object.
     */
    private OnLineCureActivity self = this;

    @BindView(R.id.finish_back)
    ImageView finishBack;
    @BindView(R.id.page_title)
    TextView pageTitle;
    @BindView(R.id.right_title)
    TextView rightTitle;
    @BindView(R.id.framelayout_content)
    FrameLayout frameLayout_content;

    /**
     * Each of the five state views is created once by initViews and added to frameLayout_content.
     * updateViewVisibility then shows at most one of them at a time.
     */
    public View loadingView;
    public View emptyView;
    public View uploadView;
    public View successView;
    public View errorView;

    /**
     * Starts at 1, so the loading view shows until the first loadDoctors reply arrives. 3 is set
     * only by the empty view's button, and it survives onResume and empty doctor replies.
     */
    public int state = 1;//1表示正在加载，2还未上传复诊材料，3材料上传页面，6网络异常，7有复诊信息

    private UserPreferences prefs;
    private Gson gson;
    private Dialog loadingDialog;

    private ListView listView;

    /**
     * Pull gestures are switched off in initSwipeLayout, but loadDoctors still calls stopRefresh
     * on every reply.
     */
    SwipeLayout swipeLayout;
    private CasefileAdapter casefileAdapter;
    private TextView reloadButton;//网络错误重新加载按钮

    private RecyclerView recyclerView;
    private PhotoAdapter photoAdapter;
    private String addPhotoPath;//添加按钮uri地址
    /**
     * When the add tile is present it is always the last entry, because every change removes it
     * first and appends it again afterwards.
     */
    ArrayList<String> selectedPhotos = new ArrayList<>();//存放图片及添加按钮地址
    private Button uploadButton;//上传按钮
    private Dialog reExamDialog;

    private PermissionListener permissionListener;

    private VisitStore visitStore;

    private Dialog payDialog;

    /**
     * Rows for the doctor list. The list is cleared and refilled by each successful, non-empty
     * loadDoctors reply and is read by CasefileAdapter by position.
     */
    private List<ReturnDoctor.DetailBean> doctors = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_line_cure);
        // Binding must come before initData, which writes to pageTitle, and before initViews,
        // which adds children to frameLayout_content.
        ButterKnife.bind(this);
        ((MyApplication) getApplication()).addActivity(this);
        initData();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on every resume refreshes the list after returning from chat or the record
        // editor. In upload mode the fetch is skipped so the chosen photos stay on screen, and
        // only the visibility is reapplied.
        if (state != 3) {
            loadDoctors();
        } else {
            updateViewVisibility();
        }
    }

    @Override
    public void onClick(View v) {
        // One shared handler: finishBack is registered in initSwipeLayout and the upload button in
        // createUploadView.
        switch (v.getId()) {
            case R.id.finish_back:
                finish();
                break;
            case R.id.btn_upload:
                uploadFiles();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result from the photo picker is handled. A null intent or a missing
        // extra leaves the list unchanged.
        if (resultCode == RESULT_OK && requestCode == PhotoPicker.REQUEST_CODE) {
            //返回photos
            ArrayList<String> photos = null;
            if (data != null) {
                photos = data.getStringArrayListExtra("MOSAIC_PHOTO");
            }
            if (photos != null) {
                // Example: [a, add] plus new picks b and c becomes [a], then [a, b, c], and then
                // [a, b, c, add] because 3 < 4. With four photos the add tile stays out, so no
                // more can be added.
                selectedPhotos.remove(addPhotoPath);
                selectedPhotos.addAll(photos);
                if (selectedPhotos.size() < 4)
                    selectedPhotos.add(addPhotoPath);
                photoAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 初始化数据
     */
    public void initData() {
        CaseFileUtils.setStatusBarColor(self);
        pageTitle.setText("在线复诊");
        // prefs supplies the token header for every request here and holds the isLogin flag that
        // is cleared on an illegalLogin reply.
        prefs = UserPreferences.getInstance();
        gson = new Gson();
    }

    /**
     * 初始化视图
     */
    public void initViews() {
        //1.创建对应的View对象
        if (loadingView == null) {
            // The null checks keep each view from being created and added twice if initViews runs
            // again. Views are added in the order loading, empty, upload, success, error.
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
        if (successView == null) {
            successView = createSuccessView();
            frameLayout_content.addView(successView);
        }
        if (errorView == null) {
            errorView = createErrorView();
            frameLayout_content.addView(errorView);
        }

        //2.根据state更新显示视图
        updateViewVisibility();
    }

    public View createLoadingView() {
        // Has no listeners; it is visible only while state is 1.
        return ContextHelper.inflateView(R.layout.layout_loading);
    }

    public View createEmptyView() {
        View view = ContextHelper.inflateView(R.layout.online_casefile_empty);
        TextView textView = (TextView) view.findViewById(R.id.casefile_upload_prepare);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing here calls updateViewVisibility. The upload view appears at the next
                // onResume, for example when the picker closes, and from then on onResume no
                // longer calls loadDoctors.
                state = 3;
                requestStoragePermission();
            }
        });
        return view;
    }

    public View createUploadView() {
        View view = ContextHelper.inflateView(R.layout.onlone_casefile_upload);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        uploadButton = (Button) view.findViewById(R.id.btn_upload);
        // The add icon is kept as an ordinary path in the list so the adapter draws it as a tile.
        // All other code finds it by comparing entries with addPhotoPath.
        addPhotoPath = CaseFileUtils.getAddIconPath(self);
        selectedPhotos.add(addPhotoPath);
        photoAdapter = new PhotoAdapter(self, selectedPhotos);
        // Four-column vertical grid, which matches the limit of four photos.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        photoAdapter.setDeleteVisible(true);
        recyclerView.setAdapter(photoAdapter);
        photoAdapter.setOnItemClickListener(new PhotoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Delete tap: remove(Object) drops the first entry equal to the tapped path. If
                // the list was full and had no add tile, the tile is appended again.
                if (view.getId() == R.id.icon_delect) {
                    selectedPhotos.remove(selectedPhotos.get(position));
                    if (!selectedPhotos.contains(addPhotoPath))
                        selectedPhotos.add(addPhotoPath);
                    photoAdapter.notifyDataSetChanged();
                    return;
                }
                // indexOf returns the add tile's current slot, or -1 when four photos fill the
                // list; in that case no tapped position matches.
                if (position == selectedPhotos.indexOf(addPhotoPath)) {
                    requestStoragePermission();
                } else if (view.getId() == R.id.iv_photo) {
                    // Because the add tile is always last, a photo's position here equals its
                    // index in the preview list, which leaves the tile out.
                    showPhotoPreview(position);
                }
            }
        });
        uploadButton.setOnClickListener(this);
        return view;
    }

    public View createErrorView() {
        View view = ContextHelper.inflateView(R.layout.casefile_layout_error);
        reloadButton = (TextView) view.findViewById(R.id.btn_reload);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reload switches to the loading view before sending the new request.
                reload();
            }
        });
        return view;
    }

    /**
     * 更新UI展示
     */
    private void updateViewVisibility() {
        // The null checks allow calls before every view exists. Each view matches exactly one
        // state value, so a state with no matching view hides all five.
        if (loadingView != null)
            loadingView.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        if (emptyView != null)
            emptyView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        if (uploadView != null)
            uploadView.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
        if (errorView != null)
            errorView.setVisibility(state == 6 ? View.VISIBLE : View.GONE);
        if (successView != null)
            successView.setVisibility(state == 7 ? View.VISIBLE : View.GONE);
    }

    public View createSuccessView() {
        View view = ContextHelper.inflateView(R.layout.casefile_success);
        // swipe_target inside swipe_layout is the doctor list that loadDoctors fills.
        listView = (ListView) view.findViewById(R.id.swipe_target);
        swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe_layout);

        // The permission listener and visitStore are created here, not in initData. The
        // empty-screen button, the add tile and the doctor callbacks all rely on them, and they
        // can only be used after onCreate has built this view through initViews.
        initPermissionListener();
        initSwipeLayout();
        return view;
    }

    /**
     * 初始化动态权限申请监听
     */
    public void initPermissionListener() {
        permissionListener = new PermissionListener() {
            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
                // Only a permanent denial opens the settings dialog. An ordinary denial just
                // leaves the picker closed.
                if (response.isPermanentlyDenied()) {
                    DialogUtil.showPermissionSettingsDialog(self,
                        "在设置-应用-康复宝-权限中开启存储空间权限，以正常使用康复宝功能");
                }
            }

            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                openImagePicker();
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                // The token is handed to the dialog so it can continue or cancel the pending
                // permission request.
                DialogUtil.showPermissionRationaleDialog(self, "请您开启存储空间的权限，以正常使用康复宝功能", token);
            }
        };
        // visitStore holds locally saved visit start times. The doctor callback in getView reads
        // them, and startReExam writes them.
        visitStore = ((MyApplication) getApplication()).database;
    }

    /**
     * 初始化刷新控件状态
     */
    public void initSwipeLayout() {
        // Refresh and load-more are both off, so the list changes only through loadDoctors.
        swipeLayout.setLoadMoreEnabled(false);
        swipeLayout.setRefreshEnabled(false);
        // The back button's listener is also set here, so it works only after createSuccessView
        // has run.
        finishBack.setOnClickListener(this);
    }

    /**
     * listView适配器
     */
    class CasefileAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows the shared doctors list. loadDoctors sets a new adapter after
            // each refill instead of notifying this one.
            return doctors.size();
        }

        @Override
        public Object getItem(int position) {
            // getView reads rows straight from doctors by position, so getItem and getItemId carry
            // no data.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is not reused: each call inflates a fresh row and binds a new holder to
            // it.
            View view = View.inflate(self, R.layout.online_item, null);
            ViewHolder viewHolder = new ViewHolder(view);

            final ReturnDoctor.DetailBean detail = doctors.get(position);

            // TextUtils.isEmpty covers both null and "", so either case shows the fixed
            // placeholder title.
            if (TextUtils.isEmpty(detail.getRecordName()))
                viewHolder.casefileTitle.setText("未填写疾病名称");
            else
                viewHolder.casefileTitle.setText(detail.getRecordName());

            viewHolder.caseEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadRecord("" + detail.getRecordId());
                }
            });

            // Hands the record's doctor list and its id, as text, to the custom layout. The layout
            // reports a chosen doctor through the three-string callback set below.
            viewHolder.returnDoctorLayout.setData(detail.getList(), "" + detail.getRecordId());

            viewHolder.returnDoctorLayout.setOnDoctorReturnListener(new StringTripleCallback() {
                @Override
                public void onResult(String userId, String otherId, String doctorId) {
                    // A stored visit that is newer than dayHours reopens chat directly. An older
                    // or missing visit goes through the fee dialog again.
                    if (visitStore.hasVisit(userId, otherId)) {
                        String startTimeText = visitStore.getStartTime(userId + "");
                        long startTime = Long.parseLong(startTimeText);
                        long currentTime = System.currentTimeMillis();
                        // Integer division truncates, so only whole hourMillis units count before
                        // the comparison with dayHours. A visit just short of the limit still
                        // opens chat.
                        long hours = (currentTime - startTime) / CacheTimes.hourMillis;
                        if (hours >= CacheTimes.dayHours) {
                            showReExamDialog(userId, "" + detail.getRecordId(), doctorId);
                        } else {
                            Intent intent = new Intent(self, ChatActivity.class);
                            intent.putExtra("userId", userId);
                            startActivity(intent);
                        }
                    } else {
                        showReExamDialog(userId, "" + detail.getRecordId(), doctorId);
                    }
                }
            });

            return view;
        }

        class ViewHolder {
            @BindView(R.id.casefile_title)
            TextView casefileTitle;
            @BindView(R.id.case_edit)
            LinearLayout caseEdit;
            @BindView(R.id.return_doctor_layout)
            ReturnDoctorLayout returnDoctorLayout;

            /**
             * Fills the three fields below through
             * OnLineCureActivity$CasefileAdapter$ViewHolder_ViewBinding.
             */
            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }

    /**
     * 获取复诊费用并显示付款弹框
     */
    private void showReExamDialog(final String userId, final String recordId, final String doctorId) {
        // Fetches the user's balance and the follow-up fee. onBefore opens a progress dialog that
        // the error branch and both reply branches dismiss.
        OkHttpUtils.post("https://api.clinic.example:8443/app/record/getGoldNumAndReExamGold.do")
            .headers("token", prefs.getString("token"))
            .execute(new StringCallback() {
                @Override
                public void onBefore(BaseRequest request) {
                    loadingDialog = DialogUtil.createProgressDialog(self, "正在操作");
                }

                @Override
                public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                    loadingDialog.dismiss();
                    CaseFileUtils.showToast(self, "网络连接错误，请检查您的网络设置");
                }

                @Override
                public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                    try {
                        JSONObject object = new JSONObject(s);
                        String result = object.getString("result");
                        if ("success".equals(result)) {
                            loadingDialog.dismiss();
                            payDialog = DialogUtil.createReturnVisitDialog(self);
                            TextView currentTicket = (TextView) payDialog.findViewById(R.id.current_ticket);
                            Button confirmButton = (Button) payDialog.findViewById(R.id.btn_return_visit);
                            ImageView deleteDialog = (ImageView) payDialog.findViewById(R.id.dialog_delete);
                            TextView returnPrice = (TextView) payDialog.findViewById(R.id.return_price);

                            deleteDialog.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    payDialog.dismiss();
                                }
                            });
                            // detail is read as text and parsed again, which works whether the
                            // server sends it as a nested object or as a JSON string.
                            JSONObject detailObj = new JSONObject(object.getString("detail"));
                            final int userGold = detailObj.getInt("userGold");
                            final int reExemPay = detailObj.getInt("reExemPay");
                            returnPrice.setText(reExemPay + "医票");
                            currentTicket.setText(userGold + "医票");

                            // Example: userGold 10 and reExemPay 20 show the recharge button. A
                            // balance of 20 against a fee of 20 allows starting, because only a
                            // strictly smaller balance blocks.
                            if (userGold < reExemPay) {
                                confirmButton.setText("医票不足，请充值");
                                confirmButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(self, WXPayEntryActivity.class);
                                        // The payment screen is opened for a result, but
                                        // onActivityResult acts only on PhotoPicker.REQUEST_CODE,
                                        // so that result changes nothing here.
                                        startActivityForResult(intent, 8888);
                                        payDialog.dismiss();
                                    }
                                });
                            } else {
                                confirmButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startReExam(userId, recordId, doctorId);
                                    }
                                });
                            }
                        } else {
                            loadingDialog.dismiss();
                            String detail = object.getString("detail");
                            // An expired login clears isLogin and opens LoginActivity. Any other
                            // failure detail only closes the progress dialog.
                            if ("illegalLogin".equals(detail)) {
                                CaseFileUtils.showToast(self, "账号过期，请重新登录");
                                prefs.putBoolean("isLogin", false);
                                Intent intent = new Intent(self, LoginActivity.class);
                                startActivity(intent);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
    }

    /**
     * 开始复诊
     */
    private void startReExam(final String userId, final String recordId, String doctorId) {
        // Starts the follow-up with the chosen doctor for this record. It is reached only from the
        // pay dialog's confirm button.
        OkHttpUtils.post("https://api.clinic.example:8443/app/reExamination/startReExam.do")
            .headers("token", prefs.getString("token"))
            .params("recordId", recordId)
            .params("doctorId", doctorId)
            .execute(new StringCallback() {
                @Override
                public void onBefore(BaseRequest request) {
                    // payDialog is closed here, so this call relies on showReExamDialog having
                    // created it first.
                    payDialog.dismiss();
                    reExamDialog = DialogUtil.createProgressDialog(self, "正在操作");
                }

                @Override
                public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                    try {
                        reExamDialog.dismiss();
                        JSONObject object = new JSONObject(s);
                        String result = object.getString("result");
                        if ("success".equals(result)) {
                            // Saving the start time under userId and recordId is what lets later
                            // doctor taps skip the fee dialog until the time limit passes.
                            visitStore.saveVisit(userId, recordId, System.currentTimeMillis() + "");
                            Intent intent = new Intent(self, ChatActivity.class);
                            intent.putExtra("userId", userId);
                            startActivity(intent);
                        } else {
                            // Any other failure shows the server's detail text unchanged.
                            CaseFileUtils.showToast(self, object.getString("detail"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                    super.onError(isFromCache, call, response, e);
                    reExamDialog.dismiss();
                    CaseFileUtils.showToast(self, "网络连接错误，请检查您的网络设置");
                }
            });
    }

    /**
     * 申请存储器权限
     */
    private void requestStoragePermission() {
        // The outcome arrives in permissionListener: a grant opens the picker, and a denial may
        // show a settings or rationale dialog.
        Dexter.checkPermission(permissionListener, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * 打开图片选择器
     */
    private void openImagePicker() {
        // The count also subtracts the add tile, which is present whenever this runs: [add] allows
        // 4 picks and [a, b, add] allows 2, so the total never exceeds four photos.
        int count = 5 - selectedPhotos.size();
        PhotoPicker.builder().setMaxCount(4)
            .setColumnCount(4)
            .setMaxCount(count)
            .start(self);
    }

    private void showPhotoPreview(int position) {
        // Works on a copy, so removing the add tile for the preview leaves selectedPhotos
        // untouched.
        ArrayList<String> list = new ArrayList<>();
        list.addAll(selectedPhotos);
        list.remove(addPhotoPath);
        PhotoPreviewBuilder.builder()
            .setPhotos(list)
            .setShowDeleteButton(false)
            .setCurrentItem(position)
            .start(self);
    }

    /**
     * 获取病例数据
     */
    private void loadRecord(String recordId) {
        // Fetches one record by id and opens CaseFileEditActivity with it. It is called by the
        // row's edit button and after a successful upload.
        OkHttpUtils.post("https://api.clinic.example:8443/app/record/findRecordById.do")
            .headers("token", prefs.getString("token"))
            .params("id", recordId)
            .execute(new StringCallback() {
                @Override
                public void onBefore(BaseRequest request) {
                    loadingDialog = DialogUtil.createProgressDialog(self, "正在请求");
                }

                @Override
                public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    CaseFileUtils.showToast(self, "网络连接错误，请检查您的网络设置");
                }

                @Override
                public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                    try {
                        JSONObject object = new JSONObject(s);
                        String result = object.getString("result");
                        if ("success".equals(result)) {
                            loadingDialog.dismiss();
                            Gson gson = new Gson();
                            // Gson maps the detail text to CaseFile.DetailBean, which is passed to
                            // the editor as a Parcelable under the StringConstans.CaseFile key.
                            CaseFile.DetailBean caseFileBean = gson.fromJson(object.getString("detail"), CaseFile.DetailBean.class);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable(StringConstans.CaseFile, caseFileBean);
                            startActivity(new Intent(self, CaseFileEditActivity.class).putExtras(bundle));
                        } else if ("illegalLogin".equals(object.getString("detail"))) {
                            loadingDialog.dismiss();
                            CaseFileUtils.showToast(self, "账号过期，请重新登录");
                            prefs.putBoolean("isLogin", false);
                            startActivity(new Intent(self, LoginActivity.class));
                        } else {
                            loadingDialog.dismiss();
                            CaseFileUtils.showToast(self, "服务器开小差去了，马上回来！");
                        }
                    } catch (JSONException e) {
                        // An unparsable reply gets the same dialog close and toast as a
                        // server-side failure.
                        e.printStackTrace();
                        loadingDialog.dismiss();
                        CaseFileUtils.showToast(self, "服务器开小差去了，马上回来！");
                    }
                }
            });
    }

    /**
     * 重新加载数据
     */
    private void reload() {
        // Resetting to 1 first shows the loading view in place of the error view while the request
        // runs.
        state = 1;
        updateViewVisibility();
        loadDoctors();
    }

    /**
     * 获取已复诊的医生
     */
    private void loadDoctors() {
        // There is no onBefore here: the loading state view stands in for a progress dialog.
        OkHttpUtils.post("https://api.clinic.example:8443/app/reExamination/getReExamDoctors.do")
            .headers("token", prefs.getString("token"))
            .execute(new StringCallback() {
                @Override
                public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                    state = 6;
                    CaseFileUtils.showToast(self, "网络连接错误，请检查您的网络设置");
                    updateViewVisibility();
                }

                @Override
                public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                    // stopRefresh runs before parsing, so it happens for every reply, including
                    // failures.
                    swipeLayout.stopRefresh();
                    try {
                        JSONObject object = new JSONObject(s);
                        String result = object.getString("result");
                        if ("success".equals(result)) {
                            ReturnDoctor returnDoctor = gson.fromJson(s, ReturnDoctor.class);
                            // An empty doctor list shows the empty view, unless the user is
                            // already in upload mode, which is left as it is.
                            if (returnDoctor.getDetail().size() == 0) {
                                if (state != 3) {
                                    state = 2;
                                    updateViewVisibility();
                                }
                            } else {
                                // A non-empty list switches to the doctor view even from upload
                                // mode. It then replaces the old rows rather than adding to them.
                                state = 7;
                                updateViewVisibility();
                                doctors.clear();
                                for (ReturnDoctor.DetailBean detailBean : returnDoctor.getDetail()) {
                                    doctors.add(detailBean);
                                }
                                // A fresh adapter is created each time and reads the doctors list
                                // that was just refilled.
                                casefileAdapter = new CasefileAdapter();
                                listView.setAdapter(casefileAdapter);
                            }
                        } else {
                            String detail = object.getString("detail");
                            if ("illegalLogin".equals(detail)) {
                                CaseFileUtils.showToast(self, "账号过期，请重新登录");
                                state = 6;
                                prefs.putBoolean("isLogin", false);
                                Intent intent = new Intent(self, LoginActivity.class);
                                startActivity(intent);
                                updateViewVisibility();
                            } else {
                                // Only unknownError shows a toast. Every other failure detail goes
                                // to the error view without a message.
                                if ("unknownError".equals(detail))
                                    CaseFileUtils.showToast(self, "服务器开小差去了，马上回来！");
                                state = 6;
                                updateViewVisibility();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        state = 6;
                        updateViewVisibility();
                    }
                }
            });
    }

    /**
     * 上传病例文件
     */
    private void uploadFiles() {
        // Works on a copy, so removing the add tile leaves the on-screen list intact.
        ArrayList<String> selectedPhotosClone = new ArrayList<>();
        selectedPhotosClone.clear();
        selectedPhotosClone.addAll(selectedPhotos);
        selectedPhotosClone.remove(addPhotoPath);
        // Example: [add] leaves an empty copy, so nothing is sent and the user is asked to pick
        // images.
        if (selectedPhotosClone.size() == 0) {
            CaseFileUtils.showToast(self, "请先选择图片");
            return;
        }

        ArrayList<File> files = new ArrayList<>();
        for (String path : selectedPhotosClone) {
            File file = new File(path);
            files.add(file);
        }

        // All files go in one multipart request under the same part name, file. tag(this) labels
        // the request with this activity.
        OkHttpUtils.post("https://api.clinic.example:8443/app/record/addRecord.do")
            .tag(this)
            .headers("token", prefs.getString("token"))
            .addFileParams("file", files)
            .execute(new StringCallback() {
                @Override
                public void onBefore(BaseRequest request) {
                    loadingDialog = DialogUtil.createUploadProgressDialog(self);
                }

                @Override
                public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    CaseFileUtils.showToast(self, "网络连接错误，请检查您的网络设置");
                }

                @Override
                public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                    try {
                        JSONObject object = new JSONObject(s);
                        String result = object.getString("result");
                        if ("success".equals(result)) {
                            loadingDialog.dismiss();
                            CaseFileUtils.showToast(self, "上传成功");
                            // State 2 is set without updating the views. Because it is no longer
                            // 3, the next onResume fetches doctors again.
                            state = 2;
                            // detail carries the new record id as an integer, which loadRecord
                            // then fetches to open the editor.
                            int recordId = object.getInt("detail");
                            //获取病历信息，等待用户编辑
                            loadRecord(recordId + "");
                            //清除缓存图片
                            FileUtils.deleteFile(new File(StoragePaths.storageDir));
                        } else {
                            String detail = object.getString("detail");
                            // An expired login clears isLogin and opens LoginActivity.
                            if ("illegalLogin".equals(detail)) {
                                loadingDialog.dismiss();
                                CaseFileUtils.showToast(self, "账号过期，请重新登录");
                                prefs.putBoolean("isLogin", false);
                                startActivity(new Intent(self, LoginActivity.class));
                            } else if ("unknownError".equals(detail)) {
                                loadingDialog.dismiss();
                                CaseFileUtils.showToast(self, "服务器开小差去了，马上回来！");
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
    }
}
