/*
 * Shows a zoomable child body picture and turns any tap on it into a lookup of case category
 * names. createContentView inflates the layout, hides the change button and attaches a tap handler
 * to the picture. Each tap posts a request with sex set to kid and shows a progress dialog until
 * the reply arrives. A success reply is parsed into a list of names shown in a three-column
 * dialog, and picking one starts BodyPartCaseActivity with that id. Any failure dismisses the
 * progress dialog and shows a toast, and the context passed in serves as host for dialogs,
 * resources and navigation.
 */
package com.qualezo.bodycase;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.lzy.okhttputils.request.PostRequest;
import com.qualezo.R;
import com.qualezo.activity.BodyPartCaseActivity;
import com.qualezo.activity.MoreCaseActivity;
import com.qualezo.adapter.CaseAdapter;
import com.qualezo.bean.CaseName;
import com.qualezo.readpage.LoadStatusPage;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.DialogUtil;

import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Description：儿童人体病例界面
 */
public class BodyCaseView extends LoadStatusPage {
    private Bitmap bodyBitmap;
    private PhotoViewAttacher photoAttacher;
    private ImageView photoView;
    private ImageView changeButton;
    private Dialog loadingDialog;
    private Gson gson;
    private MoreCaseActivity activity;

    public BodyCaseView(Context context) {
        // The cast throws ClassCastException if the page is built from any context other than a
        // MoreCaseActivity.
        activity = (MoreCaseActivity) context;
        rootView=createContentLayout();
        pageState=4;
        initViews();
    }

    @Override
    public void onRetry() {

    }

    /**
     * Builds the category dialog through DialogUtil and fills its RecyclerView with the names in a
     * vertical staggered grid of three columns. Choosing an item starts the next screen before
     * dismissing, so the dialog closes only after the navigation has been requested.
     */
    private void showCaseNames(List<String> detailBeen) {
        final Dialog dialog = DialogUtil.createMoreCaseDialog(activity);
        final RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.recycler_view_casename);
        CaseAdapter caseAdapter = new CaseAdapter(detailBeen);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3,StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(caseAdapter);
        caseAdapter.setListener(new CaseAdapter.CaseListener() {
            @Override
            public void onItemSelected(String diseaseCategoryId) {
                Intent intent = new Intent(activity, BodyPartCaseActivity.class);
                intent.putExtra("diseaseCategoryId", diseaseCategoryId);
                activity.startActivity(intent);
                dialog.dismiss();
            }
        });
    }

    /**
     * 初始化人体图片，点击图片时加载病例名称
     */
    private void initBodyImage() {
        bodyBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_child_pic);
        photoView.setImageBitmap(bodyBitmap);
        // The attacher wraps photoView after the bitmap is set on it, and all taps on the picture
        // are routed to PhotoTapListener.
        photoAttacher = new PhotoViewAttacher(photoView);
        photoAttacher.setOnPhotoTapListener(new PhotoTapListener());
    }

    /**
     * The tap coordinates are ignored, so a tap anywhere on the picture loads the same list, and
     * every tap sends a fresh request.
     */
    private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {
        @Override
        public void onPhotoTap(View view, float x, float y) {
            loadCaseNames();
        }

        /**
         * Taps outside the picture do nothing.
         */
        public void onOutsidePhotoTap() {

        }

    }

    private void loadCaseNames() {
        PostRequest postRequest = OkHttpUtils.post("https://api.casebook.example:8443/app/diseaseCategory/getCategory.do");
        postRequest.params("sex", "kid");
        postRequest.execute(new StringCallback() {

            @Override
            public void onBefore(BaseRequest request) {
                // onBefore runs before the request is sent, so loadingDialog is already assigned
                // by the time onResponse or onError reads it.
                loadingDialog = DialogUtil.createUploadProgressDialog(activity);
                TextView textView = (TextView) loadingDialog.findViewById(R.id.test_progress);
                textView.setText("正在操作");
            }


            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                // Both non-success branches end the same way, dismissing the dialog and showing
                // the same toast whatever the detail value is. If a non-success reply has no
                // detail key, getString throws before the dismiss, and the catch block below
                // dismisses the still-showing dialog instead.
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // gson is created in initData before the tap listener is attached, so
                    // it is already set when a response arrives.
                    if ("success".equals(jsonObject.getString("result"))) {
                        loadingDialog.dismiss();
                        // The whole reply body is mapped onto CaseName, and its detail list
                        // becomes the dialog's items.
                        CaseName detail = gson.fromJson(s, CaseName.class);
                        List<String> detailBeen = detail.getDetail();
                        showCaseNames(detailBeen);
                    } else {
                        if ("unknownError".equals(jsonObject.getString("detail"))) {
                            loadingDialog.dismiss();
                            CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                        } else {
                            loadingDialog.dismiss();
                            CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                        }
                    }
                } catch (JSONException e) {
                    // Reached when the body is not JSON, has no result key, or is a non-success
                    // reply without a detail key.
                    e.printStackTrace();
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // Network failures get a different toast from the one used for server-side
                // failures.
                CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
            }
        });

    }

    public View inflateViews() {
        View view=View.inflate(activity, R.layout.manbodycase_layout,null);
        photoView = (ImageView) view.findViewById(R.id.photo_body);
        changeButton = (ImageView) view.findViewById(R.id.btn_change);
        return view;
    }

    public void initData() {
        gson=new Gson();
        // The change button from this layout is always hidden on this page.
        changeButton.setVisibility(View.GONE);
        initBodyImage();
    }

    public void bindListeners() {

    }

    /**
     * Order matters: inflateViews fills photoView and changeButton, and initData then
     * uses them to hide the button and attach the tap handler.
     */
    @Override
    public View createContentView() {
        View view=inflateViews();
        initData();
        bindListeners();
        return view;
    }
}
