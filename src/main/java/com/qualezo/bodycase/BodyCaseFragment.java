/*
 * Shows a zoomable drawing of a female body in eight views. The user picks a view from a side list
 * and can flip it between front and back. Taps on the drawing become server lookups for disease
 * categories. A list click sets selectedIndex and redraws the matching BodyPhoto. The tap listener
 * reads selectedIndex and that photo's isfront flag to choose a table of percentage rectangles,
 * and a hit calls one of three loaders that post a labelled query with sex fixed to woman. A
 * successful reply's name list is shown in a grid dialog, where choosing a name opens
 * BodyPartCaseActivity.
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
import com.qualezo.readpage.LoadStatusPage;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.DensityUtils;
import com.qualezo.util.DialogUtil;
import com.qualezo.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Builds on LoadStatusPage. The constructor fills rootView and pageState from the base class, and
 * the page's content comes from createContentView.
 */
public class BodyCaseFragment extends LoadStatusPage {

    /**
     * Shared by all three loaders. Each request's onBefore replaces it, so it always refers to the
     * dialog of the most recently started request.
     */
    private Dialog loadingDialog;
    /**
     * Target of showPhoto and flipPhoto, and the view PhotoViewAttacher wraps. Tap coordinates
     * arrive as fractions of its drawable.
     */
    private ImageView bodyImage;
    private ImageView changeButton;
    private ListView partList;

    /**
     * Index into photos and into the switch in PhotoTapListener. It starts at 0 to match the first
     * photo that initData shows, and only a list click changes it.
     */
    private int selectedIndex = 0;
    private BodyPartAdapter partAdapter;
    /**
     * Recreated on every showPhoto call and kept so the previous instance can be cleaned up before
     * the next is made.
     */
    private PhotoViewAttacher photoAttacher;
    /**
     * Last bitmap decoded by showPhoto. flipPhoto decodes into a local variable and leaves this
     * field as it is.
     */
    private Bitmap bitmap;
    /**
     * Eight front/back pairs filled by loadPhotos. Positions line up with the part list rows and
     * with cases 0 to 7 of the tap switch.
     */
    private ArrayList<BodyPhoto> photos = new ArrayList<>();
    /**
     * Set only by flipPhoto, to the photo it toggles.
     */
    private BodyPhoto currentPhoto;
    /**
     * Created once in initData and used by the response handlers of all three loaders to read
     * replies into CaseName.
     */
    private Gson gson;
    /**
     * Row last marked selected, kept so the next click can clear it. It is null until the first
     * click.
     */
    private View selectedPartView;
    private MoreCaseActivity activity;
    /**
     * Pixel offsets taken from dip2px of 45 and 15, applied to the toast position in showPartName.
     */
    private int partOffsetX;
    private int partOffsetY;
    /**
     * Two-slot buffer reused by getLocationOnScreen so each toast needs no new array. Slot 0
     * receives x and slot 1 receives y.
     */
    private int[] locationBuffer;

    /**
     * The context must be a MoreCaseActivity, or the cast throws ClassCastException. activity is
     * assigned first because every method here that builds views or dialogs uses it as its
     * Context.
     */
    public BodyCaseFragment(Context context){
        activity = (MoreCaseActivity) context;
        rootView = createContentLayout();
        pageState = 4;
        initViews();
    }

    @Override
    public View createContentView() {
        // Order matters. inflateView finds bodyImage, partList and changeButton; initData then
        // fills them; bindListeners attaches handlers to the same views. Running initData before
        // inflateView would hit null views.
        View view = inflateView();
        initData();
        bindListeners();
        return view;
    }

    @Override
    public void onRetry() {

    }

    public View inflateView() {
        // Inflates with a null parent, so layout params declared on the XML root are not applied
        // at this point.
        View view = View.inflate(activity, R.layout.manbodycase_layout, null);
        bodyImage = (ImageView) view.findViewById(R.id.photo_body);
        partList = (ListView) view.findViewById(R.id.body_part);
        changeButton = (ImageView) view.findViewById(R.id.btn_change);
        return view;
    }

    public void initData() {
        // Offsets are computed once here. A row's toast appears partOffsetX to the right of, and
        // partOffsetY above, the row's top-left corner on screen.
        partOffsetX = DensityUtils.dip2px(activity, 45);
        partOffsetY = DensityUtils.dip2px(activity, 15);
        locationBuffer = new int[2];
        gson = new Gson();
        setupPartList();
        // loadPhotos must run before showPhoto(photos.get(0)), because on an empty list get(0)
        // throws IndexOutOfBoundsException.
        loadPhotos();
        showPhoto(photos.get(0));

    }

    public void bindListeners() {
        // Flips only the photo at selectedIndex. Every other group keeps its own side.
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flipPhoto();
            }
        });
        partList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

                // Clears the previous row's selected state so only one row is highlighted at a
                // time. On the first click there is no previous row.
                if (selectedPartView != null) {
                    selectedPartView.setSelected(false);
                }
                view.setSelected(true);
                selectedPartView = view;

                // selectedIndex is set before showPhoto so the tap listener and flipPhoto work on
                // the same group. position must be below photos.size(), which is 8, or get throws.
                selectedIndex = position;
                showPhoto(photos.get(position));
                // getTop is the row's offset from the list's top edge. Scrolling by that amount
                // over 1000 ms moves the row toward the top of the list.
                int top = view.getTop();
                partList.smoothScrollBy(top, 1000);
                // The name toast waits 500 ms, halfway through the scroll. view and position are
                // final so the Runnable can still read them after onItemClick returns.
                partList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showPartName(view, position);
                    }
                }, 500);

            }
        });

    }

    private void showPartName(View view, int position) {
        // Reads the row's screen position when the delayed Runnable runs, so the position reflects
        // the scroll so far. Example: a row at (0, 400) with offsets of 90 and 30 pixels puts the
        // toast at (90, 370).
        view.getLocationOnScreen(locationBuffer);
        int x = locationBuffer[0] + partOffsetX;
        int y = locationBuffer[1] - partOffsetY;
        // position also indexes StringConstans.bodypartName, so that array needs at least as many
        // entries as the list has rows.
        String toastContent = StringConstans.bodypartName[position];
        ToastUtils.showToast(activity, x, y, toastContent);
    }

    private void showPhoto(BodyPhoto photo) {
        // isfront is stored in the BodyPhoto itself, so a group flipped earlier comes back showing
        // its back when selected again.
        if (photo.isfront) {
            bitmap = BitmapFactory.decodeResource(activity.getResources(),
                    photo.getFrontRes());
        } else {
            bitmap = BitmapFactory.decodeResource(activity.getResources(),
                    photo.getBackRes());
        }
        bodyImage.setImageBitmap(bitmap);
        // The old attacher is cleaned up before a new one is built on the same ImageView, so only
        // one tap listener stays active. On the first call there is none to clean up.
        if (photoAttacher != null) {
            photoAttacher.cleanup();
        }
        photoAttacher = new PhotoViewAttacher(bodyImage);
        photoAttacher.setOnPhotoTapListener(new PhotoTapListener());
    }

    private void loadSystemCases(final String systemName) {
        // Posts sex, fixed to woman, together with the system name. Each callback path below that
        // reaches the loading dialog closes it.
        OkHttpUtils.post("https://server.example:8443/app/diseaseCategory/getCategory.do")
                .params("sex", "woman")
                .params("systemName", systemName)
                .execute(new StringCallback() {

                    @Override
                    public void onBefore(BaseRequest request) {
                        // The dialog is created when the request starts and stored in the shared
                        // field. Its text is set on the R.id.test_progress view inside it.
                        loadingDialog = DialogUtil.createUploadProgressDialog(activity);
                        TextView progressView = (TextView) loadingDialog.findViewById(R.id.test_progress);
                        progressView.setText("正在操作");
                    }

                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        try {
                            // The body is parsed twice: first as a JSONObject to read "result",
                            // then with Gson into CaseName for the list. getString throws
                            // JSONException if the key is absent, and that is caught below, where
                            // the dialog is closed.
                            JSONObject resultObject = new JSONObject(s);
                            if ("success".equals(resultObject.getString("result"))) {
                                // On success the dialog closes first. The reply is then read into
                                // CaseName, and its detail list goes to showCaseList with the
                                // system name as the title.
                                loadingDialog.dismiss();
                                CaseName caseName = gson.fromJson(s, CaseName.class);
                                List<String> caseNames = caseName.getDetail();
                                showCaseList(systemName, caseNames);
                            } else {
                                // Every non-success result closes the dialog and shows the
                                // server-busy toast.
                                if ("unknownError".equals(resultObject.getString("detail"))) {
                                    loadingDialog.dismiss();
                                    CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                                } else {
                                    loadingDialog.dismiss();
                                    CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            loadingDialog.dismiss();
                            CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                        }

                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        // isShowing guards the dismiss. The network error toast appears whether or
                        // not the dialog was still up.
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                    }
                });
    }

    private void showCaseList(String title, List<String> caseNames) {
        // Builds a dialog from DialogUtil and fills its RecyclerView. The title is the query label
        // followed by a fixed suffix.
        final Dialog caseDialog = DialogUtil.createMoreCaseDialog(activity);
        RecyclerView listView = (RecyclerView) caseDialog.findViewById(R.id.recycler_view_casename);
        TextView titleView = (TextView) caseDialog.findViewById(R.id.casename_title);
        titleView.setText(title + "疾病");
        CaseAdapter adapter = new CaseAdapter(caseNames);
        // Three columns laid out top to bottom in a staggered grid, so entries of different
        // heights pack without row gaps.
        listView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        listView.setAdapter(adapter);
        // Choosing a name starts BodyPartCaseActivity with that name under the extra key
        // diseaseCategoryId, then closes the list dialog. The loading dialog was already closed
        // before this list was built.
        adapter.setListener(new CaseAdapter.CaseListener() {
            @Override
            public void onItemSelected(String diseaseName) {
                Intent intent = new Intent(activity, BodyPartCaseActivity.class);
                intent.putExtra("diseaseCategoryId", diseaseName);
                activity.startActivity(intent);
                caseDialog.dismiss();
            }
        });
    }

    private void loadCategoryByParts(final String detailName) {
        // Same flow as loadSystemCases, except the label is sent as partsName and the list dialog
        // is titled with it.
        OkHttpUtils.post("https://server.example:8443/app/diseaseCategory/getCategory.do")
                .params("sex", "woman")
                .params("partsName", detailName)
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        loadingDialog = DialogUtil.createUploadProgressDialog(activity);
                        TextView progressView = (TextView) loadingDialog.findViewById(R.id.test_progress);
                        progressView.setText("正在操作");
                    }

                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        try {
                            JSONObject resultObject = new JSONObject(s);
                            // A non-success result, or a reply missing result or detail, closes
                            // the dialog and shows the server-busy toast, exactly as in
                            // loadSystemCases.
                            if ("success".equals(resultObject.getString("result"))) {
                                loadingDialog.dismiss();
                                CaseName caseName = gson.fromJson(s, CaseName.class);
                                List<String> caseNames = caseName.getDetail();
                                showCaseList(detailName, caseNames);
                            } else {
                                if ("unknownError".equals(resultObject.getString("detail"))) {
                                    loadingDialog.dismiss();
                                    CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                                } else {
                                    loadingDialog.dismiss();
                                    CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            loadingDialog.dismiss();
                            CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                    }
                });
    }

    private void loadCategoryByOrgan(final String organName) {
        // Same flow again, with the label sent as organName. PhotoTapListener uses this loader for
        // organ labels and loadCategoryByParts for region labels.
        OkHttpUtils.post("https://server.example:8443/app/diseaseCategory/getCategory.do")
                .params("sex", "woman")
                .params("organName", organName)
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        loadingDialog = DialogUtil.createUploadProgressDialog(activity);
                        TextView progressView = (TextView) loadingDialog.findViewById(R.id.test_progress);
                        progressView.setText("正在操作");
                    }

                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        try {
                            JSONObject resultObject = new JSONObject(s);
                            if ("success".equals(resultObject.getString("result"))) {
                                loadingDialog.dismiss();
                                CaseName caseName = gson.fromJson(s, CaseName.class);
                                List<String> caseNames = caseName.getDetail();
                                showCaseList(organName, caseNames);
                            } else {
                                if ("unknownError".equals(resultObject.getString("detail"))) {
                                    loadingDialog.dismiss();
                                    CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                                } else {
                                    loadingDialog.dismiss();
                                    CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            loadingDialog.dismiss();
                            CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                    }
                });
    }

    /**
     * The order fixes what each index means. Entry n is the group shown for list row n and
     * hit-tested by case n in PhotoTapListener.
     */
    private void loadPhotos() {
        /* 女性一共八组图，每组有正面和背面 */
        photos.add(new BodyPhoto(R.drawable.woman_one_front,
                R.drawable.woman_one_back));
        photos.add(new BodyPhoto(R.drawable.woman_two_front,
                R.drawable.woman_two_back));
        photos.add(new BodyPhoto(R.drawable.woman_three_front,
                R.drawable.woman_three_back));
        photos.add(new BodyPhoto(R.drawable.woman_four_front,
                R.drawable.woman_four_back));
        photos.add(new BodyPhoto(R.drawable.woman_five_front,
                R.drawable.woman_five_back));
        photos.add(new BodyPhoto(R.drawable.woman_six_front,
                R.drawable.woman_six_back));
        photos.add(new BodyPhoto(R.drawable.woman_seven_front,
                R.drawable.woman_seven_back));
        photos.add(new BodyPhoto(R.drawable.woman_eight_front,
                R.drawable.woman_eight_back));
    }

    private void setupPartList() {
        // The adapter supplies the rows whose positions map onto photos. It must be set after
        // inflateView has found partList.
        partAdapter = new BodyPartAdapter(activity);
        partList.setAdapter(partAdapter);
    }

    private void flipPhoto() {
        // Toggles by decoding the other resource and writing the new side back into the BodyPhoto,
        // so a later showPhoto or tap test sees the same side. The attacher created by showPhoto
        // is kept as it is.
        currentPhoto = photos.get(selectedIndex);
        if (currentPhoto.isfront == true) {
            Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), currentPhoto.getBackRes());
            bodyImage.setImageBitmap(bitmap);
            currentPhoto.setIsfront(false);
        } else {
            Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), currentPhoto.getFrontRes());
            bodyImage.setImageBitmap(bitmap);
            currentPhoto.setIsfront(true);
        }
    }

    /**
     * Hit-tests each tap against fixed rectangles for the selected group and side. It starts one
     * lookup, for the first rectangle that contains the point.
     */
    private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {

        public void onOutsidePhotoTap() {

        }

        @Override
        public void onPhotoTap(View view, float x, float y) {
            //点击位置换算成图片宽高的百分比，再按区域判断部位
            float xPercentage = x * 100;
            float yPercentage = y * 100;
            // The photo is fetched again on every tap, so the test follows the latest list click
            // and flip.
            BodyPhoto currentPhoto = photos.get(selectedIndex);
            boolean result;
            // Tests run in order, and the first match breaks out of the switch, so where
            // rectangles overlap the earlier label wins. Bounds are strict, so a point exactly on
            // an edge matches neither side. Example: a tap at (0.50, 0.08) becomes 50 and 8, lies
            // inside 30<x<58 and 6<y<10 of group 0 front, and loads the first organ label.
            switch (selectedIndex) {
                case 0:
                    if (currentPhoto.isfront == true) {
                        //正面
                        result = (xPercentage < 58 & xPercentage > 30) && (yPercentage < 10 & yPercentage > 6);
                        if (result) {
                            loadCategoryByOrgan("头发");
                            break;
                        }
                        result = (xPercentage < 77 & xPercentage > 64) && (yPercentage < 8 & yPercentage > 5);
                        if (result) {
                            loadCategoryByOrgan("头颅");
                            break;
                        }
                        // A label can own several rectangles joined with ||. Because && binds
                        // tighter than ||, each bracketed pair of ranges forms one rectangle. The
                        // single & between two booleans gives the same result as && but without
                        // short-circuiting.
                        result = (xPercentage < 60 & xPercentage > 43) && (yPercentage < 14 & yPercentage > 11)
                                || (xPercentage < 76 & xPercentage > 64) && (yPercentage < 14 & yPercentage > 10);
                        if (result) {
                            loadCategoryByOrgan("眼睛");
                            break;
                        }
                        result = (xPercentage < 74 & xPercentage > 61) && (yPercentage < 19 & yPercentage > 15)
                                || (xPercentage < 56 & xPercentage > 47) && (yPercentage < 16 & yPercentage > 14);
                        if (result) {
                            loadCategoryByOrgan("鼻子");
                            break;
                        }
                        result = (xPercentage < 42 & xPercentage > 29) && (yPercentage < 21 & yPercentage > 17)
                                || (xPercentage < 58 & xPercentage > 46) && (yPercentage < 19 & yPercentage > 16);
                        if (result) {
                            loadCategoryByOrgan("嘴巴");
                            break;
                        }
                        result = (xPercentage < 44 & xPercentage > 23) && (yPercentage < 16 & yPercentage > 12);
                        if (result) {
                            loadCategoryByOrgan("耳朵");
                            break;
                        }
                        result = (xPercentage < 80 & xPercentage > 67) && (yPercentage < 23 & yPercentage > 19);
                        if (result) {
                            loadCategoryByOrgan("面部");
                            break;
                        }
                        result = (xPercentage < 51 & xPercentage > 16) && (yPercentage < 26 & yPercentage > 22)
                                || (xPercentage < 87 & xPercentage > 74) && (yPercentage < 31 & yPercentage > 27);
                        if (result) {
                            loadCategoryByParts("皮肤");
                            break;
                        }
                        result = (xPercentage < 67 & xPercentage > 38) && (yPercentage < 34 & yPercentage > 27)
                                || (xPercentage < 84 & xPercentage > 72) && (yPercentage < 32 & yPercentage > 28);
                        if (result) {
                            loadCategoryByParts("胸部");
                            break;
                        }
                        result = (xPercentage < 37 & xPercentage > 13) && (yPercentage < 35 & yPercentage > 28);
                        if (result) {
                            loadCategoryByParts("上肢");
                            break;
                        }
                        result = (xPercentage < 90 & xPercentage > 77) && (yPercentage < 37 & yPercentage > 33);
                        if (result) {
                            loadCategoryByParts("乳房");
                            break;
                        }
                        result = (xPercentage < 63 & xPercentage > 38) && (yPercentage < 40 & yPercentage > 36)
                                || (xPercentage < 83 & xPercentage > 70) && (yPercentage < 42 & yPercentage > 38);
                        if (result) {
                            loadCategoryByParts("腹部");
                            break;
                        }
                        result = (xPercentage < 31 & xPercentage > 18) && (yPercentage < 44 & yPercentage > 40)
                                || (xPercentage < 65 & xPercentage > 38) && (yPercentage < 45 & yPercentage > 40);
                        if (result) {
                            loadCategoryByParts("腰部");
                            break;
                        }
                        result = (xPercentage < 67 & xPercentage > 36) && (yPercentage < 53 & yPercentage > 46)
                                || (xPercentage < 86 & xPercentage > 72) && (yPercentage < 51 & yPercentage > 47);
                        if (result) {
                            loadCategoryByParts("生殖部");
                            break;
                        }
                        result = (xPercentage < 64 & xPercentage > 18) && (yPercentage < 73 & yPercentage > 61);
                        if (result) {
                            loadCategoryByParts("下肢");
                            break;
                        }
                        // The bounds are written lower first, but they form the same open range
                        // 46<y<50. The break after this test ends the front-side chain whether or
                        // not it matched.
                        result = (xPercentage < 23 & xPercentage > 10) && (yPercentage > 46 & yPercentage < 50);
                        if (result) {
                            loadCategoryByParts("骨盆");
                        }
                        break;
                    } else {
                        //背面
                        result = (xPercentage < 77 & xPercentage > 45) && (yPercentage < 19 & yPercentage > 14);
                        // Back of group 0 uses only region labels, all sent through
                        // loadCategoryByParts. A tap outside every rectangle sends nothing.
                        if (result) {
                            loadCategoryByParts("颈部");
                            break;
                        }
                        result = (xPercentage < 66 & xPercentage > 16) && (yPercentage < 27 & yPercentage > 20);
                        if (result) {
                            loadCategoryByParts("全身");
                            break;
                        }
                        result = (xPercentage < 62 & xPercentage > 39) && (yPercentage < 40 & yPercentage > 33)
                                || (xPercentage < 88 & xPercentage > 75) && (yPercentage < 39 & yPercentage > 35);
                        if (result) {
                            loadCategoryByParts("背部");
                            break;
                        }
                        result = (xPercentage < 24 & xPercentage > 11) && (yPercentage < 54 & yPercentage > 50)
                                || (xPercentage < 67 & xPercentage > 34) && (yPercentage > 44 & yPercentage < 52);
                        if (result) {
                            loadCategoryByParts("殿部");
                        }
                    }
                    // Reached when no back-side rectangle matched or after the last test. Either
                    // way no further test runs.
                    break;
                case 1:
                    // Group 1 front uses organ labels only, all sent through loadCategoryByOrgan,
                    // in the same first-match order.
                    if (currentPhoto.isfront == true) {
                        result = (xPercentage < 80 & xPercentage > 47) && (yPercentage < 17 & yPercentage > 12);
                        if (result) {
                            loadCategoryByOrgan("喉咙");
                            break;
                        }
                        result = (xPercentage < 88 & xPercentage > 75) && (yPercentage < 24 & yPercentage > 20);
                        if (result) {
                            loadCategoryByOrgan("气管");
                            break;
                        }
                        result = (xPercentage < 25 & xPercentage > 13) && (yPercentage < 26 & yPercentage > 22)
                                || (xPercentage < 49 & xPercentage > 35) && (yPercentage < 33 & yPercentage > 22)
                                || (xPercentage < 68 & xPercentage > 58) && (yPercentage < 29 & yPercentage > 20);
                        if (result) {
                            loadCategoryByOrgan("肺脏");
                            break;
                        }
                        result = (xPercentage < 21 & xPercentage > 8) && (yPercentage < 35 & yPercentage > 31)
                                || (xPercentage < 60 & xPercentage > 50) && (yPercentage < 35 & yPercentage > 29);
                        if (result) {
                            loadCategoryByOrgan("心脏");
                            break;
                        }
                        result = (xPercentage < 20 & xPercentage > 7) && (yPercentage < 43 & yPercentage > 39)
                                || (xPercentage < 56 & xPercentage > 39) && (yPercentage < 40 & yPercentage > 35);
                        if (result) {
                            loadCategoryByOrgan("肝脏");
                            break;
                        }
                        result = (xPercentage < 95 & xPercentage > 82) && (yPercentage < 40 & yPercentage > 36)
                                || (xPercentage < 62 & xPercentage > 45) && (yPercentage < 43 & yPercentage > 40);
                        if (result) {
                            loadCategoryByOrgan("胃");
                            break;
                        }
                        result = (xPercentage < 97 & xPercentage > 84) && (yPercentage < 34 & yPercentage > 30);
                        if (result) {
                            loadCategoryByOrgan("脾脏");
                            break;
                        }
                        result = (xPercentage < 18 & xPercentage > 5) && (yPercentage < 49 & yPercentage > 45);
                        if (result) {
                            loadCategoryByOrgan("胆囊");
                            break;
                        }
                        result = (xPercentage < 91 & xPercentage > 78) && (yPercentage < 47 & yPercentage > 43);
                        if (result) {
                            loadCategoryByOrgan("胰腺");
                            break;
                        }
                        result = (xPercentage < 66 & xPercentage > 37) && (yPercentage < 48 & yPercentage > 44)
                                || (xPercentage < 96 & xPercentage > 83) && (yPercentage < 56 & yPercentage > 52);
                        if (result) {
                            loadCategoryByOrgan("大肠");
                            break;
                        }
                        result = (xPercentage < 17 & xPercentage > 4) && (yPercentage < 55 & yPercentage > 51)
                                || (xPercentage < 66 & xPercentage > 39) && (yPercentage < 59 & yPercentage > 48);
                        if (result) {
                            loadCategoryByOrgan("小肠");
                            break;
                        }
                        result = (xPercentage < 23 & xPercentage > 10) && (yPercentage < 63 & yPercentage > 59)
                                || (xPercentage < 40 & xPercentage > 32) && (yPercentage < 60 & yPercentage > 55);
                        if (result) {
                            loadCategoryByOrgan("盲肠");
                            break;
                        }
                        result = (xPercentage < 95 & xPercentage > 82) && (yPercentage < 62 & yPercentage > 58);
                        if (result) {
                            loadCategoryByOrgan("阑尾");
                            break;
                        }
                        result = (xPercentage < 57 & xPercentage > 46) && (yPercentage < 67 & yPercentage > 63)
                                || (xPercentage < 33 & xPercentage > 20) && (yPercentage < 74 & yPercentage > 70);
                        if (result) {
                            loadCategoryByOrgan("子宫");
                            break;
                        }
                        result = (xPercentage < 87 & xPercentage > 74) && (yPercentage < 71 & yPercentage > 67)
                                || (xPercentage < 58 & xPercentage > 45) && (yPercentage < 69 & yPercentage > 66);
                        if (result) {
                            loadCategoryByOrgan("膀胱");
                            break;
                        }
                        result = (xPercentage < 55 & xPercentage > 47) && (yPercentage < 74 & yPercentage > 68)
                                || (xPercentage < 86 & xPercentage > 73) && (yPercentage < 75 & yPercentage > 71);
                        if (result) {
                            loadCategoryByOrgan("阴道");
                            break;
                        }
                        result = (xPercentage < 28 & xPercentage > 15) && (yPercentage > 65 & yPercentage < 68);
                        if (result) {
                            loadCategoryByOrgan("子房");
                        }
                        break;
                    } else {
                        // Back of group 1 is another organ-label chain, tested only when isfront
                        // is false.
                        result = (xPercentage < 55 & xPercentage > 31) && (yPercentage < 49 & yPercentage > 43)
                                || (xPercentage < 88 & xPercentage > 75) && (yPercentage < 47 & yPercentage > 43);
                        if (result) {
                            loadCategoryByOrgan("肾脏");
                            break;
                        }
                        result = (xPercentage < 92 & xPercentage > 75) && (yPercentage < 55 & yPercentage > 51);
                        if (result) {
                            loadCategoryByOrgan("尿道");
                            break;
                        }
                        result = (xPercentage < 18 & xPercentage > 5) && (yPercentage < 64 & yPercentage > 60);
                        if (result) {
                            loadCategoryByOrgan("卵巢");
                            break;
                        }
                        // This band is one percentage point high: only y strictly between 63 and
                        // 64 matches, for example a tap at 0.635, which becomes 63.5.
                        result = (xPercentage < 85 & xPercentage > 67) && (yPercentage < 64 & yPercentage > 63);
                        if (result) {
                            loadCategoryByOrgan("输卵管");
                            break;
                        }
                        result = (xPercentage < 20 & xPercentage > 7) && (yPercentage < 72 & yPercentage > 68);
                        if (result) {
                            loadCategoryByOrgan("肛门");
                            break;
                        }
                        result = (xPercentage < 76 & xPercentage > 63) && (yPercentage > 70 & yPercentage < 74);
                        if (result) {
                            loadCategoryByOrgan("外阴");
                        }
                    }
                    break;
                case 2:
                    // Groups 2, 3 and 4 test only the front. When isfront is false the if is
                    // skipped and the tap sends nothing.
                    if (currentPhoto.isfront == true) {
                        result = (xPercentage < 55 & xPercentage > 44) && (yPercentage < 18 & yPercentage > 14)
                                || (xPercentage < 91 & xPercentage > 78) && (yPercentage < 18 & yPercentage > 14);
                        if (result) {
                            loadCategoryByOrgan("喉咙");
                            break;
                        }
                        result = (xPercentage < 24 & xPercentage > 11) && (yPercentage < 27 & yPercentage > 23)
                                || (xPercentage < 52 & xPercentage > 46) && (yPercentage < 32 & yPercentage > 24);
                        if (result) {
                            loadCategoryByOrgan("气管");
                            break;
                        }
                        result = (xPercentage < 22 & xPercentage > 3) && (yPercentage < 47 & yPercentage > 43)
                                || (xPercentage < 47 & xPercentage > 30) && (yPercentage < 84 & yPercentage > 69);
                        if (result) {
                            loadCategoryByOrgan("支气管");
                            break;
                        }
                        // Last test for group 2 front. A match and a miss both reach the break
                        // below.
                        result = (xPercentage < 94 & xPercentage > 81) && (yPercentage < 41 & yPercentage > 37)
                                || (xPercentage < 77 & xPercentage > 54) && (yPercentage > 29 & yPercentage < 48);
                        if (result) {
                            loadCategoryByOrgan("肺脏");
                        }
                    }
                    break;
                case 3:
                    // Group 3 front holds thirteen organ labels in one chain, checked top to
                    // bottom.
                    if (currentPhoto.isfront == true) {
                        result = (xPercentage < 17 & xPercentage > 4) && (yPercentage < 17 & yPercentage > 13)
                                || (xPercentage < 58 & xPercentage > 38) && (yPercentage < 16 & yPercentage > 11);
                        if (result) {
                            loadCategoryByOrgan("口腔");
                            break;
                        }
                        result = (xPercentage < 90 & xPercentage > 77) && (yPercentage < 17 & yPercentage > 13)
                                || (xPercentage < 52 & xPercentage > 44) && (yPercentage < 20 & yPercentage > 16);
                        if (result) {
                            loadCategoryByOrgan("咽喉");
                            break;
                        }
                        result = (xPercentage < 21 & xPercentage > 8) && (yPercentage < 28 & yPercentage > 24)
                                || (xPercentage < 52 & xPercentage > 44) && (yPercentage < 40 & yPercentage > 22);
                        if (result) {
                            loadCategoryByOrgan("食道");
                            break;
                        }
                        result = (xPercentage < 19 & xPercentage > 6) && (yPercentage < 44 & yPercentage > 40)
                                || (xPercentage < 51 & xPercentage > 30) && (yPercentage < 49 & yPercentage > 42);
                        if (result) {
                            loadCategoryByOrgan("肝脏");
                            break;
                        }
                        result = (xPercentage < 95 & xPercentage > 81) && (yPercentage < 40 & yPercentage > 36)
                                || (xPercentage < 67 & xPercentage > 51) && (yPercentage < 52 & yPercentage > 47);
                        if (result) {
                            loadCategoryByOrgan("胃");
                            break;
                        }
                        result = (xPercentage < 20 & xPercentage > 6) && (yPercentage < 54 & yPercentage > 50);
                        if (result) {
                            loadCategoryByOrgan("胆囊");
                            break;
                        }
                        result = (xPercentage < 89 & xPercentage > 76) && (yPercentage < 51 & yPercentage > 47);
                        if (result) {
                            loadCategoryByOrgan("胰腺");
                            break;
                        }
                        result = (xPercentage < 95 & xPercentage > 74) && (yPercentage < 57 & yPercentage > 53);
                        if (result) {
                            loadCategoryByOrgan("十二指肠");
                            break;
                        }
                        result = (xPercentage < 20 & xPercentage > 7) && (yPercentage < 60 & yPercentage > 56)
                                || (xPercentage < 64 & xPercentage > 31) && (yPercentage < 56 & yPercentage > 52);
                        if (result) {
                            loadCategoryByOrgan("大肠");
                            break;
                        }
                        result = (xPercentage < 37 & xPercentage > 10) && (yPercentage < 68 & yPercentage > 64);
                        if (result) {
                            loadCategoryByOrgan("盲肠");
                            break;
                        }
                        result = (xPercentage < 28 & xPercentage > 15) && (yPercentage < 74 & yPercentage > 70);
                        if (result) {
                            loadCategoryByOrgan("阑尾");
                            break;
                        }
                        // Checked after the earlier labels. So a tap at x 40, y 55.5, which also
                        // lies in the earlier 31<x<64, 52<y<56 rectangle, goes to that earlier
                        // label and never reaches this one.
                        result = (xPercentage < 84 & xPercentage > 71) && (yPercentage < 67 & yPercentage > 63)
                                || (xPercentage < 61 & xPercentage > 35) && (yPercentage < 65 & yPercentage > 55);
                        if (result) {
                            loadCategoryByOrgan("小肠");
                            break;
                        }
                        result = (xPercentage < 54 & xPercentage > 44) && (yPercentage < 73 & yPercentage > 67)
                                || (xPercentage < 83 & xPercentage > 70) && (yPercentage > 71 & yPercentage < 75);
                        if (result) {
                            loadCategoryByOrgan("肛门");
                        }
                    }
                    break;
                case 4:
                    // Group 4 front holds five organ labels. Its back side has no rectangles.
                    if (currentPhoto.isfront == true) {
                        result = (xPercentage < 26 & xPercentage > 13) && (yPercentage < 27 & yPercentage > 23)
                                || (xPercentage < 54 & xPercentage > 40) && (yPercentage < 30 & yPercentage > 24);
                        if (result) {
                            loadCategoryByOrgan("心脏");
                            break;
                        }
                        result = (xPercentage < 88 & xPercentage > 69) && (yPercentage < 24 & yPercentage > 20)
                                || (xPercentage < 58 & xPercentage > 48) && (yPercentage < 25 & yPercentage > 21);
                        if (result) {
                            loadCategoryByOrgan("毛细血管");
                            break;
                        }
                        result = (xPercentage < 26 & xPercentage > 14) && (yPercentage < 34 & yPercentage > 30);
                        if (result) {
                            loadCategoryByOrgan("血液");
                            break;
                        }
                        result = (xPercentage < 85 & xPercentage > 72) && (yPercentage < 41 & yPercentage > 37);
                        if (result) {
                            loadCategoryByOrgan("静脉");
                            break;
                        }
                        result = (xPercentage < 24 & xPercentage > 11) && (yPercentage < 45 & yPercentage > 41);
                        if (result) {
                            loadCategoryByOrgan("动脉");
                        }
                    }
                    break;
                // Groups 5 to 7 skip hit-testing. Any tap on the photo, front or back, requests
                // the whole system named in that case.
                case 5://系统
                    loadSystemCases("神经系统");
                    break;
                case 6:
                    loadSystemCases("肌肉系统");
                    break;
                case 7:
                    loadSystemCases("骨头系统");
                    break;
                // Any other index sends no request.
                default:
                    break;
            }
        }
    }

}
