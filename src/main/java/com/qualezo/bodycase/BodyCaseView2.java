/*
 * Builds a page that shows one of eight male body illustrations, lets the user pick a view from a
 * side list and flip it between front and back, and turns taps on the illustration into
 * disease-category lookups. A list click stores the row index in selectedIndex, shows the matching
 * photo and, after a delay, a toast naming the part. Taps then go through BodyTouchListener, which
 * converts the tap to percentages and tests them against fixed rectangles for that photo and side.
 * A matching rectangle calls one of three loaders; each posts the name to the same category
 * endpoint behind a progress dialog, and on a success reply showDiseaseList opens a grid whose
 * items start BodyPartCaseActivity. selectedIndex, the photos list with each photo's side flag,
 * and the single progressDialog field are the state these paths share.
 */
package com.qualezo.bodycase;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.qualezo.R;
import com.qualezo.activity.BodyPartCaseActivity;
import com.qualezo.activity.MoreCaseActivity;
import com.qualezo.adapter.BodyPartAdapter;
import com.qualezo.adapter.CaseAdapter;
import com.qualezo.bean.BodyPhoto;
import com.qualezo.bean.CaseName;
import com.qualezo.bean.StringConstans;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.DensityUtils;
import com.qualezo.util.DialogUtil;
import com.qualezo.util.ToastUtils;
import com.qualezo.readpage.LoadStatusPage;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoViewAttacher;

  /**
   * Subclass of LoadStatusPage that supplies createContentView and an empty onRetry. The context
   * passed in must be a MoreCaseActivity, because every dialog, toast, resource decode and
   * activity start goes through that cast reference.
   */
  public class BodyCaseView2 extends LoadStatusPage {
    /**
     * Index of the chosen list row, and therefore of the photo in photos and of the switch case in
     * BodyTouchListener. It starts at 0 to match the first photo that initData shows, so taps work
     * before any row is picked.
     */
    private int selectedIndex = 0;// 记录用户选择状态
    /**
     * Zoom and tap helper bound to bodyImage. showPhoto cleans up the old one and replaces it on
     * each call, so only one tap listener is live at a time.
     */
    private PhotoViewAttacher attacher;
    /**
     * Row last highlighted, kept so the next click can clear its selected state; it is null until
     * the first click.
     */
    private View selectedView;
    /**
     * Pixel offsets converted from 45 dp and 15 dp in initData. showPartTip moves the tip right by
     * offsetX and up by offsetY from the row's screen corner.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Two-slot buffer that showPartTip reuses for getLocationOnScreen. It is allocated in
     * initData, so showPartTip must not run before that.
     */
    private int[] location;
    /**
     * Eight BodyPhoto entries, filled once by loadPhotos and indexed 0 to 7 by selectedIndex. Each
     * entry's isfront flag records which side is showing. Calling loadPhotos again would append
     * eight more entries rather than replace these.
     */
    private ArrayList<BodyPhoto> photos = new ArrayList<BodyPhoto>();
    /**
     * Set only by togglePhotoSide; the tap listener reads its own local variable of the same name
     * instead.
     */
    private BodyPhoto currentPhoto;
    private Gson gson;
    /**
     * Progress dialog of the latest request. Each loader's onBefore overwrites it, and every
     * response and error path below closes it.
     */
    private Dialog progressDialog;
    /**
     * Bitmap last decoded by showPhoto. togglePhotoSide sets the image directly and does not
     * update this field.
     */
    private Bitmap bitmap;
    private MoreCaseActivity activity;

    private ImageView bodyImage;
    private ImageView changeButton;
    private ListView bodyPartList;
    private BodyPartAdapter partAdapter;

    /**
     * Shows the name of the chosen part as a toast placed near the clicked row, at the row's
     * screen corner moved right by offsetX and up by offsetY. For a row at screen (0, 400) with
     * offsets of 90 and 30 px, the toast goes to (90, 370). position indexes
     * StringConstans.bodypartName, so it must be within that array.
     */
    private void showPartTip(View clickedView, int position) {
        clickedView.getLocationOnScreen(location);
        int x = location[0] + offsetX;
        int y = location[1] - offsetY;
        String partName = StringConstans.bodypartName[position];
        ToastUtils.showToast(activity,x, y, partName);
    }


    /**
     * The cast throws ClassCastException for any other Context. activity is assigned before
     * anything else because inflating, decoding drawables and building dialogs all read it.
     */
    public BodyCaseView2(Context context) {
        activity = (MoreCaseActivity) context;
        rootView = createContentLayout();
        pageState = 4;
        initViews();
    }

    /**
     * Decodes the side given by the photo's isfront flag, so a photo flipped earlier reopens on
     * the side it was left at.
     */
    private void showPhoto(BodyPhoto photo) {
        if (photo.isfront) {
            bitmap = BitmapFactory.decodeResource(activity.getResources(),
                    photo.getFrontRes());
        } else {
            bitmap = BitmapFactory.decodeResource(activity.getResources(),
                    photo.getBackRes());
        }
        bodyImage.setImageBitmap(bitmap);
        // attacher is null on the first call, which comes from initData.
        if (attacher != null) {
            attacher.cleanup();
        }
        // The fresh attacher gets a new BodyTouchListener, so taps on the new image go through the
        // region tables below.
        attacher= new PhotoViewAttacher(bodyImage);
        attacher.setOnPhotoTapListener(new BodyTouchListener());
    }

    // 加载相关系统病种
    private void loadDiseaseBySystem(final String systemName) {
        // Posts a fixed sex value and the system name to the category endpoint. systemName is
        // final so the callback can use it as the dialog title.
        OkHttpUtils.post("https://medcase.example:8443/app/diseaseCategory/getCategory.do").params("sex", "man").params("systemName",systemName).execute(new StringCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        // The dialog is created before the request goes out and is held in the
                        // shared field so the later callbacks can close it.
                        progressDialog = DialogUtil
                                .createUploadProgressDialog(activity);
                        TextView uploadDialogDesc = (TextView) progressDialog
                                .findViewById(R.id.test_progress);
                        uploadDialogDesc.setText("正在操作");
                    }

                    @Override
                    public void onResponse( boolean isCache, String body, Request request, Response response) {
                        try {
                            // The body is parsed twice. This JSONObject only checks the status
                            // fields, and Gson then reads the same string into CaseName. A body
                            // without "result", or a failed result without "detail", throws
                            // JSONException, and the catch below closes the dialog and shows an error.
                            JSONObject jsonObject = new JSONObject(body);
                            // Only the exact string success in result leads to the category grid.
                            // Every other outcome closes the dialog and shows the same server-busy
                            // toast.
                            if ("success".equals(jsonObject.getString("result"))) {
                                progressDialog.dismiss();
                                // gson, created in initData, must exist before any response
                                // arrives. CaseName.getDetail supplies the list of names that the
                                // grid shows.
                                CaseName caseNameGson = gson.fromJson(
                                        body, CaseName.class);
                                List<String> categorynameList = caseNameGson
                                        .getDetail();
                                showDiseaseList(systemName, categorynameList);
                            } else if ("unknownError".equals(jsonObject.getString("detail"))) {
                                progressDialog.dismiss();
                                CaseFileUtils.showToast(activity,"服务器开小差去了，马上回来！");
                            } else {
                                progressDialog.dismiss();
                                CaseFileUtils.showToast(activity,"服务器开小差去了，马上回来！");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                            CaseFileUtils.showToast(activity,"服务器开小差去了，马上回来！");
                        }
                    }

                    @Override
                    public void onError( boolean isCache, Call call, Response response, Exception e) {
                        // This path checks isShowing before dismissing, unlike the response path.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();

                        }
                        // Network failures get a different toast from server-side failures, so the
                        // user can tell the two apart.
                        CaseFileUtils.showToast(activity,"网络连接错误，请检查您的网络设置");
                    }
                });

    }

    // 显示病种目录
    private void showDiseaseList(String title, List<String> categorynameList) {
        // Opens a dialog listing the category names in a three-column, vertically scrolling
        // staggered grid, titled with the tapped name plus a fixed suffix.
        final Dialog dialog = DialogUtil.createMoreCaseDialog(activity);
        RecyclerView recyclerView = (RecyclerView) dialog
                .findViewById(R.id.recycler_view_casename);
        TextView titleView = (TextView) dialog.findViewById(R.id.casename_title);
        titleView.setText(title + "疾病");
        CaseAdapter caseAdapter = new CaseAdapter(categorynameList);
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(3,
                OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(caseAdapter);
        // Picking an item starts BodyPartCaseActivity, passing the string the adapter reports
        // under the extra diseaseCategoryId, then closes this dialog; dialog is final so the
        // listener can reach it.
        caseAdapter.setListener(new CaseAdapter.CaseListener() {
            @Override
            public void onItemSelected(String categoryId) {
                Intent intent = new Intent(activity,
                        BodyPartCaseActivity.class);
                intent.putExtra("diseaseCategoryId", categoryId);
                activity.startActivity(intent);
                dialog.dismiss();
            }
        });
    }


    // 加载相关部位疾病
    private void loadDiseaseByPart(final String partsName) {
       // Same request and reply handling as loadDiseaseBySystem, but the name is sent under
       // partsName. A body without result, or a failed one without detail, lands in the catch
       // below.
       OkHttpUtils.post("https://medcase.example:8443/app/diseaseCategory/getCategory.do").params("sex", "man").params("partsName",partsName).execute(new StringCallback() {
                   @Override
                   public void onBefore(BaseRequest request) {
                       progressDialog = DialogUtil
                               .createUploadProgressDialog(activity);
                       TextView uploadDialogDesc = (TextView) progressDialog
                               .findViewById(R.id.test_progress);
                       uploadDialogDesc.setText("正在操作");
                   }

                   @Override
                   public void onResponse(boolean isCache, String body, Request request, Response response) {
                       try {
                           JSONObject jsonObject = new JSONObject(body);
                           if ("success".equals(jsonObject.getString("result"))) {
                               progressDialog.dismiss();
                               CaseName caseNameGson = gson.fromJson(
                                       body, CaseName.class);
                               List<String> categorynameList = caseNameGson
                                       .getDetail();
                               // The part name becomes the dialog title.
                               showDiseaseList(partsName,categorynameList);
                           } else if ("unknownError".equals(jsonObject.getString("detail"))) {
                               progressDialog .dismiss();
                               CaseFileUtils.showToast(activity,"服务器开小差去了，马上回来！");
                           } else {
                               progressDialog.dismiss();
                               CaseFileUtils.showToast(activity,"服务器开小差去了，马上回来！");
                           }
                       } catch (JSONException e) {
                           e.printStackTrace();
                           progressDialog.dismiss();
                           CaseFileUtils.showToast(activity,"服务器开小差去了，马上回来！");
                       }
                   }

                   @Override
                   public void onError( boolean isCache, Call call, Response response, Exception e) {
                       if (progressDialog.isShowing()){
                           progressDialog.dismiss();
                       }
                       CaseFileUtils.showToast(activity,"网络连接错误，请检查您的网络设置");
                   }
               });
    }

    // 加载相关器官疾病
    private void loadDiseaseByOrgan(final String organName) {
        // Same flow again, with the name sent under organName; it is used for every organ-level
        // tap in BodyTouchListener.
        OkHttpUtils.post("https://medcase.example:8443/app/diseaseCategory/getCategory.do").params("sex", "man").params("organName",organName).execute(new StringCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        progressDialog = DialogUtil
                                .createUploadProgressDialog(activity);
                        TextView uploadDialogDesc = (TextView) progressDialog
                                .findViewById(R.id.test_progress);
                        uploadDialogDesc.setText("正在操作");
                    }

                    @Override
                    public void onResponse(boolean isCache, String body,Request request, Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            if ("success".equals(jsonObject.getString("result"))) {
                                progressDialog.dismiss();
                                CaseName caseNameGson = gson.fromJson(
                                        body, CaseName.class);
                                List<String> categoryNameList = caseNameGson
                                        .getDetail();
                                // The organ name becomes the dialog title.
                                showDiseaseList(organName, categoryNameList);
                            } else if ("unknownError".equals(jsonObject.getString("detail"))) {
                                progressDialog .dismiss();
                                CaseFileUtils.showToast(activity,"服务器开小差去了，马上回来！");
                            } else {
                                progressDialog.dismiss();
                                CaseFileUtils.showToast(activity,"服务器开小差去了，马上回来！");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                            CaseFileUtils.showToast(activity,"服务器开小差去了，马上回来！");
                        }
                    }
                    @Override
                    public void onError( boolean isCache, Call call, Response response, Exception e) {
                        if (progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                       CaseFileUtils.showToast(activity,"网络连接错误，请检查您的网络设置");
                    }
                });
    }
    // 初始化图片
    private void loadPhotos() {
        // Fills photos in a fixed order. Each entry's index is the list row that shows it and the
        // switch case that handles its taps, so inserting or reordering an entry shifts every
        // later mapping.
        BodyPhoto photo = new BodyPhoto(R.drawable.man_one_front,
                R.drawable.man_one_back);
        photos.add(photo);
        photo = new BodyPhoto(R.drawable.man_two_front,
                R.drawable.man_two_back);
        photos.add(photo);
        photo = new BodyPhoto(R.drawable.man_three_front,
                R.drawable.man_three_back);
        photos.add(photo);
        photo = new BodyPhoto(R.drawable.man_four_front,
                R.drawable.man_four_back);
        photos.add(photo);
        photo = new BodyPhoto(R.drawable.man_five_front,
                R.drawable.man_five_back);
        photos.add(photo);
        photo = new BodyPhoto(R.drawable.man_six_front,
                R.drawable.man_six_back);
        photos.add(photo);
        photo = new BodyPhoto(R.drawable.man_seven_front,
                R.drawable.man_seven_back);
        photos.add(photo);
        photo = new BodyPhoto(R.drawable.man_eight_front,
                R.drawable.man_eight_back);
        photos.add(photo);
    }

    /**
     * A row's position becomes selectedIndex on click. The adapter must therefore report no more
     * than eight rows, or photos.get throws.
     */
    private void setupPartList() {
        partAdapter = new BodyPartAdapter(activity);
        bodyPartList.setAdapter(partAdapter);
    }



    /**
     * Shows the other side of the photo at selectedIndex and flips its isfront flag, which also
     * switches the tap listener to that side's regions. For example, photo 0 on its front becomes
     * its back with isfront false, so taps then test the neck, whole-body, back and buttock areas.
     * Unlike showPhoto, this method does not rebuild the attacher.
     */
    private void togglePhotoSide() {
        currentPhoto = photos.get(selectedIndex);// 切换图片
        if (currentPhoto.isfront) {
            bodyImage.setImageBitmap(BitmapFactory.decodeResource(
                    activity.getResources(), currentPhoto.getBackRes()));
            currentPhoto.setIsfront(false);
        } else {
            bodyImage.setImageBitmap(BitmapFactory.decodeResource(
                    activity.getResources(), currentPhoto.getFrontRes()));
            currentPhoto.setIsfront(true);
        }
    }


    /**
     * Maps a tap on the illustration to a name and starts one lookup, choosing the region table by
     * selectedIndex and the photo's side. Names on photos 0 to 4 come from rectangles; photos 5 to
     * 7 send one fixed system name for any tap on the image.
     */
    private class BodyTouchListener implements PhotoViewAttacher.OnPhotoTapListener {

        /**
         * Taps outside the image bounds start no lookup.
         */
        public void onOutsidePhotoTap() {

        }

        // 点击位置为图片内的相对坐标，换算为百分比后按区域匹配身体部位
        @Override
        public void onPhotoTap(View view, float x, float y) {
            // PhotoViewAttacher reports x and y as fractions of the image from 0 to 1, so these
            // become 0 to 100. A tap at (0.5, 0.06) on photo 0's front gives 50 and 6, which is
            // inside 26 to 57 and 4 to 8, so the first branch loads 头发.
            float percentX = x * 100;
            float percentY = y * 100;
            // Read fresh on each tap so the side flag reflects any flip made by togglePhotoSide.
            BodyPhoto currentPhoto = photos.get(selectedIndex);
            // Each case number is a photo index from loadPhotos.
            switch (selectedIndex) {
               case 0:
                    if (currentPhoto.isfront) {
                        // All bounds are strict, so a tap exactly on an edge, such as percentX 57,
                        // misses this rectangle. Branches are tested in order and the first match
                        // wins. The non-short-circuit & and | still give ordinary boolean results
                        // here.
                        if ((percentX < 57 & percentX > 26)
                                & (percentY < 8 & percentY > 4)) {
                           loadDiseaseByOrgan("头发");
                        } else if ((percentX < 76 & percentX > 63)
                                & (percentY < 8 & percentY > 4)) {
                            loadDiseaseByOrgan("头颅");
                        } else if (((percentX < 58 & percentX > 42) & (percentY <= 10 & percentY >= 8))
                                | (percentX < 76 & percentX > 63)
                                & (percentY < 11 & percentY > 7)) {
                            // & binds tighter than |, so this test groups as (first rectangle) or
                            // (second rectangle). The same holds for the other two-rectangle tests
                            // written without outer parentheses.
                            loadDiseaseByOrgan("眼睛");
                        } else if (((percentX < 53 & percentX > 45) & (percentY < 12 & percentY > 10))
                                | ((percentX < 74 & percentX > 61) & (percentY < 16 & percentY > 12))) {
                            loadDiseaseByOrgan("鼻子");
                        } else if ((percentX < 43 & percentX > 21)
                                & (percentY < 13 & percentY > 9)) {
                            loadDiseaseByOrgan("耳朵");
                        } else if (((percentX < 53 & percentX > 45) & (percentY < 14 & percentY > 12))
                                | ((percentX < 40 & percentX > 27) & (percentY < 19 & percentY > 15))) {
                            loadDiseaseByOrgan("嘴巴");
                        } else if ((percentX < 83 & percentX > 70)
                                & (percentY < 21 & percentY > 17)) {
                            loadDiseaseByOrgan("面部");
                        } else if ((percentX < 66 & percentX > 12)
                                & (percentY < 33 & percentY > 19)) {
                            // From here on, photo 0's front sends part names rather than organ
                            // names. The skin rectangle overlaps the chest rectangle tested later:
                            // at percentX 50 and percentY 30 both hold, and skin wins, so chest is
                            // reached in that band only for percentX from 66 up to 86.
                            loadDiseaseByPart("皮肤");
                        } else if ((percentX < 34 & percentX > 7)
                                & (percentY < 36 & percentY > 26)) {
                            loadDiseaseByPart("上肢");
                        } else if ((percentX < 86 & percentX > 35)
                                & (percentY < 33 & percentY > 25)) {
                            loadDiseaseByPart("胸部");
                        } else if (((percentX < 65 & percentX > 37) & (percentY < 39 & percentY > 33))
                                | ((percentX < 84 & percentX > 71) & (percentY < 41 & percentY > 37))) {

                            loadDiseaseByPart("腹部");
                        } else if ((percentX < 64 & percentX > 10)
                                & (percentY < 43 & percentY > 39)){
                            loadDiseaseByPart("腰部");
                        } else if (((percentX < 66 & percentX > 35) & (percentY < 51 & percentY > 44))
                                | ((percentX < 88 & percentX > 72) & (percentY < 59 & percentY > 56))){
                            loadDiseaseByPart("生殖部");
                        } else if (((percentX < 22 & percentX > 10)
                                & (percentY < 54 & percentY > 51))){
                            loadDiseaseByPart("盆腔");
                        } else if (((percentX < 75 & percentX > 12)
                                & (percentY > 61 & percentY < 72))) {
                            loadDiseaseByPart("下肢");

                        }

                    } else {
                        // The back of photo 0 has four regions, all sent as part names.
                        if ((percentX < 77 & percentX > 43)
                                & (percentY < 14 & percentY > 9)) {
                            loadDiseaseByPart("颈部");

                        } else if ((percentX < 73 & percentX > 8)
                                & (percentY < 25 & percentY > 16)) {
                            loadDiseaseByPart("全身");

                        } else if (((percentX < 64 & percentX > 36)
                                & (percentY < 36 & percentY > 26))
                                | ((percentX < 91 & percentX > 79) & (percentY < 33 & percentY > 29))) {
                            loadDiseaseByPart("背部");

                        } else if (((percentX < 66 & percentX > 34)
                                & (percentY < 46 & percentY > 38))
                                | ((percentX < 20 & percentX > 7) & (percentY > 44 & percentY < 48))){
                            loadDiseaseByPart("臀部");

                        }
                    }
                    break;
                case 1:
                    // The front of photo 1 maps organ names, and a tap that matches no rectangle
                    // does nothing. Example: percentX 50 and percentY 27 miss the lung, throat and
                    // trachea tests but fall inside 47 to 57 and 25 to 29, so 心脏 is loaded.
                    if(currentPhoto.isfront){
                        if((percentX<44 & percentX >7)&(percentY<25 & percentY>16)
                                | (percentX<68 & percentX>55) & (percentY<25 &percentY>18)){
                            loadDiseaseByOrgan("肺脏");

                        }else if((percentX<79 & percentX >42)&(percentY<13 & percentY>7)
                                |(percentX<76 & percentX>63) & (percentY<11 & percentY>7)) {
                            loadDiseaseByOrgan("咽喉");

                        } else if ((percentX<89 & percentX >46)&(percentY<18 & percentY>14)) {
                            loadDiseaseByOrgan("气管");

                        } else if (((percentX<19 & percentX >6)&(percentY<31 & percentY>27))
                                | ((percentX<57 & percentX >47)&(percentY<29 & percentY>25))) {
                            loadDiseaseByOrgan("心脏");

                        } else if (((percentX<18 & percentX >5)&(percentY<38 & percentY>34))
                                | ((percentX<50 & percentX >34)&(percentY<36 & percentY>32))) {
                            loadDiseaseByOrgan("肝脏");

                        } else if (((percentX<15 & percentX >2)&(percentY<43 & percentY>39))
                                | ((percentX<43 & percentX >36)&(percentY<39 & percentY>36))) {
                            loadDiseaseByOrgan("胆囊");

                        } else if (((percentX<93 & percentX >80)&(percentY<35 & percentY>31))
                                | ((percentX<61 & percentX >47)&(percentY<38 & percentY>34))) {
                            loadDiseaseByOrgan("胃");

                        } else if (((percentX<96 & percentX >83)&(percentY<29 & percentY>25))
                                | ((percentX<69 & percentX >62)&(percentY<38 & percentY>35))) {
                            loadDiseaseByOrgan("脾脏");

                        } else if ((percentX<89 & percentX >76)&(percentY<42 & percentY>38)) {
                            loadDiseaseByOrgan("胰腺");

                        } else if (((percentX<93 & percentX >80)&(percentY<50 & percentY>46))
                                | ((percentX<63 & percentX >34)&(percentY<44 & percentY>40))) {
                            loadDiseaseByOrgan("大肠");

                        } else if (((percentX<15 & percentX >2)&(percentY<51 & percentY>47))
                                | ((percentX<63 & percentX >35)&(percentY<51 & percentY>44))) {
                            loadDiseaseByOrgan("小肠");

                        } else if (((percentX<21 & percentX >8)&(percentY<56 & percentY>52))
                                | ((percentX<36 & percentX >28)&(percentY<53 & percentY>47))) {
                            loadDiseaseByOrgan("盲肠");

                        } else if ((percentX<94 & percentX >32)&(percentY<57 & percentY>53)) {
                            loadDiseaseByOrgan("阑尾");

                        } else if (((percentX<85 & percentX >42)&(percentY>57 & percentY<62))) {
                            loadDiseaseByOrgan("膀胱");

                        }
                    } else {
                        // The back of photo 1 maps organ names in its own order; the first match
                        // wins here as on the front.
                        if ((percentX < 42 & percentX > 7)
                                & (percentY < 50 & percentY > 45)) {
                            loadDiseaseByOrgan("尿道");

                        } else if (((percentX < 60 & percentX > 32)
                                & (percentY < 45 & percentY > 37))
                                | ((percentX < 95 & percentX > 82)
                                & (percentY < 42 & percentY > 38))) {
                            loadDiseaseByOrgan("肾脏");

                        } else if (((percentX < 19 & percentX > 6)
                                & (percentY < 68 & percentY > 64))
                                | ((percentX < 52 & percentX > 40)
                                & (percentY < 66 & percentY > 57))) {
                            loadDiseaseByOrgan("输精管");

                        } else if ((percentX < 88 & percentX > 72)
                                & (percentY < 62 & percentY > 58)) {
                            loadDiseaseByOrgan("前列腺");

                        } else if ((percentX < 19 & percentX > 6)
                                & (percentY < 60 & percentY > 56)) {
                            loadDiseaseByOrgan("精囊");

                        } else if (((percentX < 19 & percentX > 6)
                                & (percentY < 68 & percentY > 64))
                                | ((percentX < 52 & percentX > 40)
                                & (percentY < 67 & percentY > 62))) {
                            loadDiseaseByOrgan("阴茎");

                        } else if (((percentX < 57 & percentX > 34)
                                & (percentY < 73 & percentY > 67))
                                | ((percentX < 87 & percentX > 74)
                                & (percentY > 66 & percentY < 70))) {
                            loadDiseaseByOrgan("睾丸");

                        }
                    }
                    break;
                case 2:
                    // Only the front of photos 2, 3 and 4 has regions, so after a flip, taps on
                    // these photos start no lookup.
                    if(currentPhoto.isfront){
                        if (((percentX<55 & percentX >44)&(percentY<18 & percentY>14))
                                | ((percentX<91 & percentX >78)&(percentY<18 & percentY>14))) {
                            loadDiseaseByOrgan("喉咙");

                        } else if (((percentX<24 & percentX >11)&(percentY<27 & percentY>23))
                                | ((percentX<52 & percentX >46)&(percentY<32 & percentY>24))){
                            loadDiseaseByOrgan("气管");

                        } else if (((percentX<22 & percentX >3)&(percentY<47 & percentY>43))
                                | ((percentX<47 & percentX >30)&(percentY<84 & percentY>69))) {
                            loadDiseaseByOrgan("支气管");

                        } else if (((percentX<94 & percentX >81)&(percentY<41 & percentY>37))
                                | ((percentX<77 & percentX >54)&(percentY>29 & percentY<48))) {
                            // The second lung rectangle spans 54 to 77 across and 29 to 48 down,
                            // which is larger than the other rectangles in this case.
                            loadDiseaseByOrgan("肺脏");
                        }
                    }
                    break;
                case 3:
                    // Example: percentX 48 and percentY 30 miss the mouth and throat tests but
                    // fall inside 44 to 52 and 22 to 40, so 食道 is loaded.
                    if(currentPhoto.isfront){
                        if (((percentX<17 & percentX >4)&(percentY<17 & percentY>13))
                                | ((percentX<58 & percentX >38)&(percentY<16 & percentY>11))) {
                            loadDiseaseByOrgan("口腔");

                        } else if (((percentX<90 & percentX >77)&(percentY<17 & percentY>13))
                                | ((percentX<52 & percentX >44)&(percentY<20 & percentY>16))) {
                            loadDiseaseByOrgan("咽喉");

                        } else if (((percentX<21 & percentX >8)&(percentY<28 & percentY>24))
                                | ((percentX<52 & percentX >44)&(percentY<40 & percentY>22))) {
                            loadDiseaseByOrgan("食道");

                        } else if (((percentX<19 & percentX >6)&(percentY<44 & percentY>40))
                                | ((percentX<51 & percentX >30)&(percentY<49 & percentY>42))){
                            loadDiseaseByOrgan("肝脏");

                        } else if (((percentX<95 & percentX >81)&(percentY<40 & percentY>36))
                                | ((percentX<67 & percentX >51)&(percentY<52 & percentY>47))) {
                            loadDiseaseByOrgan("胃");

                        } else if ((percentX<20 & percentX >6)&(percentY<54 & percentY>50)) {
                            loadDiseaseByOrgan("胆囊");

                        } else if ((percentX<89 & percentX >76)&(percentY<51 & percentY>47)) {
                            loadDiseaseByOrgan("胰腺");

                        } else if ((percentX<95 & percentX >74)&(percentY<57 & percentY>53)) {
                            loadDiseaseByOrgan("十二指肠");

                        } else if (((percentX<20 & percentX >7)&(percentY<60 & percentY>56))
                                | ((percentX<64 & percentX >31)&(percentY<56 & percentY>52))) {
                            loadDiseaseByOrgan("大肠");

                        } else if ((percentX<37 & percentX >10)&(percentY<68 & percentY>64)) {
                            loadDiseaseByOrgan("盲肠");

                        } else if ((percentX<28 & percentX >15)&(percentY<74 & percentY>70)) {
                            loadDiseaseByOrgan("阑尾");

                        } else if (((percentX<84 & percentX >71)&(percentY<67 & percentY>63))
                                | ((percentX<61 & percentX >35)&(percentY<65 & percentY>55))) {
                            loadDiseaseByOrgan("小肠");

                        } else if (((percentX<54 & percentX >44)&(percentY<73 & percentY>67))
                                | ((percentX<83 & percentX >70)&(percentY>71 & percentY<75))) {
                            loadDiseaseByOrgan("肛门");

                        }
                    }
                    break;
                case 4:
                    // Five vascular regions; a tap matching none of them does nothing.
                    if(currentPhoto.isfront){
                        if (((percentX<26 & percentX >13)&(percentY<27 & percentY>23))
                                | ((percentX<54 & percentX >40)&(percentY<30 & percentY>24))) {
                            loadDiseaseByOrgan("心脏");

                        } else if (((percentX<88 & percentX >69)&(percentY<24 & percentY>20))
                                | ((percentX<58 & percentX >48)&(percentY<25 & percentY>21))) {
                            loadDiseaseByOrgan("毛细血管");

                        } else if ((percentX<26 & percentX >14)&(percentY<34 & percentY>30)) {
                            loadDiseaseByOrgan("血液");

                        } else if ((percentX<85 & percentX >72)&(percentY<41 & percentY>37)) {
                            loadDiseaseByOrgan("静脉");

                        } else if ((percentX<24 & percentX >11)&(percentY<45 & percentY>41)) {
                            loadDiseaseByOrgan("动脉");

                        }
                    }
                    break;
                case 5:
                    // Photos 5, 6 and 7 ignore the tap position and side: any tap on the image
                    // loads one fixed system name.
                    loadDiseaseBySystem("神经系统");

                    break;
                case 6:
                    loadDiseaseBySystem("肌肉系统");

                    break;
                case 7:
                    loadDiseaseBySystem("骨头系统");

                    break;
            }


        }
    }

    /**
     * Left empty, so a retry from the base page changes nothing here.
     */
    @Override
    public void onRetry() {
    }

    /**
     * Builds the content in the order it needs: views come first, because initData fills
     * bodyPartList and bodyImage, and bindListeners attaches to changeButton and bodyPartList, all
     * of which would otherwise be null.
     */
    @Override
    public View createContentView() {
        View view = inflateViews();
        initData();
        bindListeners();
        return view;
    }

     public View inflateViews() {
        // Inflated with no parent; the caller decides where the returned view is placed.
        View view = View.inflate(activity, R.layout.manbodycase_layout, null);
        bodyImage = (ImageView) view.findViewById(R.id.photo_body);
        bodyPartList = (ListView) view.findViewById(R.id.body_part);
        changeButton = (ImageView) view.findViewById(R.id.btn_change);
        return view;
    }


     /**
      * location and gson are created here, before any click or reply can use them. loadPhotos must
      * run before showPhoto(photos.get(0)), or the get throws on an empty list.
      */
     public void initData() {
        // 45 dp and 15 dp are converted to pixels once here, and showPartTip reuses them on every
        // click.
        offsetX = DensityUtils.dip2px(activity,45);
        offsetY = DensityUtils.dip2px(activity, 15);
        location = new int[2];
        gson = new Gson();
        setupPartList();
        loadPhotos();
        showPhoto(photos.get(0));
    }


     public void bindListeners() {
        // The flip button always acts on the photo at selectedIndex, which is 0 until a row is
        // clicked.
        changeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                togglePhotoSide();
            }
        });

        bodyPartList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    final int position, long id) {// 用户选择身体部位
                // 将选中项设置为高亮
                if (selectedView != null) {// 先将上个选项恢复原样
                    selectedView.setSelected(false);
                }
                view.setSelected(true);
                selectedView = view;
                // selectedIndex is updated before showPhoto, so the tap listener and the flip
                // button use the new photo straight away.
                selectedIndex = position;
                // showPhoto reopens this photo on the side it was last left at, since its isfront
                // flag persists in photos.
                showPhoto(photos.get(position));
                // 滚动列表使选中项移到顶部
                int offset = view.getTop();
                // getTop is the row's offset inside the list, so scrolling by it moves the row to
                // the top over 1000 ms. For a row whose top is 240 px down, the list scrolls 240
                // px.
                bodyPartList.smoothScrollBy(offset, 1000);
                // The tip runs after 500 ms, halfway through the scroll, and reads the row's
                // screen position at that moment. view and position are final so the Runnable can
                // use them.
                bodyPartList.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        showPartTip(view, position);
                    }
                }, 500);

            }

        });

    }


}
