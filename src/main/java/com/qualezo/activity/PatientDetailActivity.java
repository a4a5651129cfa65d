/*
 * Shows one patient's header (avatar, name, remark) above a list of that patient's case files, and
 * switches a content frame between loading, error and success views. onCreate binds views, then
 * initViews builds the three state views. Building the success view reads the intent extras and
 * starts loadPatientInfo, whose success callback fills the header and then calls loadCaseFiles.
 * The shared pageState field decides which view is visible through updateViewVisibility. List taps
 * open a case file through CaseFileUtils, and onActivityResult handles the remark editor's result
 * and a purchase-dialog path.
 */
package com.qualezo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.PostRequest;
import com.qualezo.R;
import com.qualezo.application.MyApplication;
import com.qualezo.bean.CaseFile;
import com.qualezo.constant.PrefKeys;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.ContextHelper;
import com.qualezo.util.DensityUtils;
import com.qualezo.util.ImageHelper;
import com.qualezo.util.UserPreferences;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 患者详情页面
 * Header显示患者信息，ListView显示患者的病历
 */
public class PatientDetailActivity extends AppCompatActivity implements View.OnClickListener {
    @BindView(R.id.finish_back)
    ImageView finishBack;
    @BindView(R.id.framelayout_content)
    FrameLayout frameLayout_content;

    private TextView patientName;
    private TextView patientMark;

    private Intent intent;
    private ListView listView;//病例list
    private PatientDetailActivity activity = this;
    private UserPreferences prefs;
    private TextView reloadButton;//重新加载按钮
    public View loadingView;//加载中页面
    public View successView;//加载成功的界面
    public View errorView;//加载失败页面
    /**
     * Read by updateViewVisibility: 1 shows loadingView, 3 errorView and 4 successView, while any
     * other value hides all three. It starts at 1, so the loading view is shown while the first
     * request runs.
     */
    public int pageState = 1;
    private CircleImageView patientImage;//病人头像
    private View headerView;
    /**
     * Patient account taken from the "hxid" extra; it is sent to the patient-info request and
     * passed on to the remark editor.
     */
    private String hxAccount;

    /**
     * Rows shown by CaseFileAdapter. A list position p maps to index p-1 here because the header
     * occupies position 0.
     */
    private List<CaseFile.DetailBean> caseFiles = new ArrayList<>();

    /**
     * Case file from the most recent list tap, reused by openDetail after returning from another
     * screen.
     */
    private CaseFile.DetailBean selectedDetail;
    private String userId;
    /**
     * Remark as loaded from the server, sent as the "remark" extra when the editor opens.
     */
    private String mark;
    private Gson gson;

    /**
     * Marks results coming back from AddMarkActivity in onActivityResult.
     */
    private int editMarkRequestCode = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_detail);
        // This must run before initViews, because frameLayout_content is used there and finishBack
        // is used in bindListeners.
        ButterKnife.bind(this);
        ((MyApplication) getApplication()).addActivity(this);
        setupStatusBar();
        initViews();
    }

    public void setupStatusBar() {
        CaseFileUtils.setStatusBarColor(activity);
    }

    /**
     * Each view is created only while still null, so a repeated call adds no duplicates to the
     * frame. The order matters: createErrorView sets reloadButton, which bindListeners (called
     * from inside createSuccessView) dereferences.
     */
    public void initViews() {
        if (loadingView == null) {
            loadingView = createLoadingView();
            frameLayout_content.addView(loadingView);
        }
        if (errorView == null) {
            errorView = createErrorView();
            frameLayout_content.addView(errorView);
        }
        if (successView == null) {
            successView = createSuccessView();
            frameLayout_content.addView(successView);
        }
        updateViewVisibility();
    }


    public View createLoadingView() {
        return ContextHelper.inflateView(R.layout.layout_loading);
    }

    public View createErrorView() {
        View errorView = ContextHelper.inflateView(R.layout.casefile_layout_error);
        reloadButton = (TextView) errorView.findViewById(R.id.btn_reload);
        reloadButton.setOnClickListener(this);
        return errorView;
    }

    /**
     * Loading starts from here through initData, before this view is assigned to successView and
     * added to the frame. The null checks in updateViewVisibility cover any state change that
     * arrives before then.
     */
    public View createSuccessView() {
        View successView = ContextHelper.inflateView(R.layout.patient_success_layout);
        listView = (ListView) successView.findViewById(R.id.listview);
        // Inflated without a parent and added to the ListView in setupHeader, before any adapter
        // is set, as older Android versions require for header views.
        headerView = View.inflate(activity, R.layout.patient_header, null);
        setupHeader();//设置ListView的头部

        initData();
        bindListeners();
        return successView;
    }

    /**
     * 初始化显示的数据
     * */
    public void initData() {
        prefs = UserPreferences.getInstance();

        gson = new Gson();
        hxAccount = getIntent().getStringExtra("hxid");
        // userId is used only by loadCaseFiles, which runs after the patient-info request
        // succeeds.
        userId = getIntent().getStringExtra(PrefKeys.userIdKey);

        loadPatientInfo();
    }

    /**
     * 绑定事件点击监听器
     */
    public void bindListeners() {
        finishBack.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 位置0是Header，不对应任何病例
                if (position < 1) {
                    return;
                }
                // Example: tapping the first case row gives position 1, so caseFiles.get(0) is
                // opened.
                selectedDetail = caseFiles.get(position-1);
                CaseFileUtils.openCaseDetail(prefs,activity,selectedDetail);
            }
        });
    }

    /**
     * Shows the purchase dialog for the last tapped case file; it is reached from onActivityResult
     * with request code 8888 and result code 9999.
     */
    public void openDetail(){
        CaseFileUtils.showPurchaseDialog(prefs,activity,selectedDetail);
    }

    /**
     * 设置ListView的Header
     */
    private void setupHeader() {
        patientImage = (CircleImageView) headerView.findViewById(R.id.patient_image);
        patientName = (TextView) headerView.findViewById(R.id.patient_name);
        patientMark = (TextView) headerView.findViewById(R.id.patient_mark);
        View edit_patientMark = headerView.findViewById(R.id.edit_patientMark);
        View complain = headerView.findViewById(R.id.complain);
        edit_patientMark.setOnClickListener(this);
        complain.setOnClickListener(this);
        listView.addHeaderView(headerView);
    }

    /**
     * 返回的数据
     *
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param data        返回数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needs both a data Intent and RESULT_OK. An empty remark leaves the current text, and
        // only the header view changes, while the field mark keeps its loaded value.
        if (data != null && resultCode == RESULT_OK) {
            if (requestCode == editMarkRequestCode) {
                String mark = data.getStringExtra("remark");
                if (!TextUtils.isEmpty(mark)) {
                    patientMark.setText(mark);
                }
            }
        } else if (requestCode == 8888 && resultCode == 9999) {
            openDetail();
        }
    }

    /**
     * 在网络中加载患者信息
     */
    private void loadPatientInfo() {
        PostRequest request = OkHttpUtils.post("https://service.example:8443/app/user/findPatientInfo.do");
        // The stored token goes in a header and hxAccount as a form parameter.
        request.headers("token", prefs.getString("token"));
        request.params("hxAccount", hxAccount).execute(new StringCallback() {
            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                // Any network failure switches to the error view, where btn_reload restarts the
                // chain from loadPatientInfo.
                pageState = 3;
                updateViewVisibility();
                CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
            }

            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                // The detail field is a nested JSON string and is parsed a second time. A
                // JSONException switches the page to the error view.
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // getString throws JSONException if result or detail is missing, which lands
                    // in the catch below.
                    String result = jsonObject.getString("result");
                    String detail = jsonObject.getString("detail");
                    if("success".equals(result)){
                        JSONObject detailObj = new JSONObject(detail);
                        String headImage = detailObj.getString("headImage");
                        String nickName = detailObj.getString("nickName");
                        mark = detailObj.getString("mark");
                        detailObj.getString("headImage");
                        updateHeader(headImage,nickName,mark);

                        // The case-file request starts only after patient info succeeds; pageState
                        // stays 1 until that request answers.
                        loadCaseFiles();
                    }else if("illegalLogin".equals(detail)){
                        CaseFileUtils.showToast(activity, "账号过期，请重新登录");
                        prefs.putBoolean("isLogin", false);
                        startActivity(new Intent(activity, LoginActivity.class));
                    }else{
                        CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                        pageState = 3;
                        updateViewVisibility();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    pageState = 3;
                    updateViewVisibility();
                }
            }
        });
    }

    /**
     * 设置Header内容
     * @param headerImgStr
     * @param nickName
     * @param mark
     */
    private void updateHeader(String headerImgStr,String nickName,String mark){
        // Returns early once the activity is finishing, so no Glide load or text update is started
        // against it.
        if (activity.isFinishing()) {
            return;
        }
        Glide.with(activity)//获取病人图片
                .load(headerImgStr)
                .placeholder(R.drawable.icon_patient_default)//开始加载前显示的图片
                .error(R.drawable.icon_patient_default)//出错时显示图片
                .into(patientImage);
        patientName.setText(nickName);
        // A blank remark keeps whatever the header layout already shows.
        if(!TextUtils.isEmpty(mark)){
            patientMark.setText(mark);
        }
    }

    /**
     * 获取病历列表
     */
    private void loadCaseFiles() {
        // Posts userId with the same token header as the patient-info request.
        PostRequest request = OkHttpUtils.post("https://service.example:8443/app/record/findByUserId.do");
        request.headers("token", prefs.getString("token"));
        request.params("userId", userId).execute(new StringCallback() {
            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                pageState = 3;
                updateViewVisibility();
                CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
            }

            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String result = jsonObject.getString("result");
                    if ("success".equals(result)) {
                        // After the result check, the whole response is parsed again with Gson
                        // into CaseFile, and its detail list becomes the rows.
                        CaseFile caseFile = gson.fromJson(s,CaseFile.class);
                        pageState = 4;
                        updateViewVisibility();
                        // Cleared before refilling, so a reload through btn_reload does not append
                        // duplicate rows.
                        caseFiles.clear();
                        for(CaseFile.DetailBean detailBean : caseFile.getDetail()){
                            caseFiles.add(detailBean);
                        }
                        // A new adapter is set on every success; it reads caseFiles directly
                        // instead of holding its own copy.
                        CaseFileAdapter adapter = new CaseFileAdapter();
                        listView.setAdapter(adapter);//初始化数据展示适配器

                    } else if ("illegalLogin".equals(jsonObject.getString("detail"))) {
                        CaseFileUtils.showToast(activity, "账号过期，请重新登录");
                        prefs.putBoolean("isLogin", false);
                        startActivity(new Intent(activity, LoginActivity.class));
                    } else {
                        CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                        pageState = 3;
                        updateViewVisibility();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    pageState = 3;
                    updateViewVisibility();
                }
            }
        });
    }

    /**
     * 根据页面状态决定展示哪个视图
     * 1：加载中，3：加载失败，4：加载成功
     * */
    private void updateViewVisibility() {
        if (loadingView != null) {
            loadingView.setVisibility(pageState == 1 ? View.VISIBLE : View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(pageState == 3 ? View.VISIBLE : View.GONE);
        }
        if (successView != null) {
            successView.setVisibility(pageState == 4 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // One listener serves the back arrow, the reload button and the header's remark and
        // complain views, told apart by id.
        switch (v.getId()) {
            case R.id.finish_back:
                finish();
                break;
            case R.id.btn_reload:
                // Reload shows the loading view and repeats the full chain: patient info first,
                // then case files.
                pageState = 1;
                updateViewVisibility();
                loadPatientInfo();
                break;
            case R.id.edit_patientMark:
                // Passes the current hxAccount and mark; the result comes back through
                // onActivityResult under editMarkRequestCode.
                intent = new Intent(activity, AddMarkActivity.class);
                intent.putExtra("hxid",hxAccount);
                intent.putExtra("remark",mark);
                startActivityForResult(intent, editMarkRequestCode);
                break;
            case R.id.complain:
                intent = new Intent(activity, ComplainActivity.class);
                intent.putExtra(PrefKeys.userIdKey,userId);
                startActivity(intent);
                break;

        }
    }

    /**
     * Renders caseFiles for the ListView. Positions here exclude the header, so position 0 is
     * caseFiles.get(0).
     */
    class CaseFileAdapter extends BaseAdapter {
        /**
         * 114dp by 74dp converted to pixels once per adapter; the first record image is decoded
         * and center-cropped to this size.
         */
        private int imageWidth = DensityUtils.dpToPx(activity, 114);//图片的宽度
        private int imageHeight = DensityUtils.dpToPx(activity, 74);//图片的高度

        @Override
        public int getCount() {
            return caseFiles == null ? 0 : caseFiles.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row and binds a fresh ViewHolder to it through ButterKnife.
            convertView = View.inflate(activity, R.layout.search_item, null);
            ViewHolder holder = new ViewHolder(convertView);

            CaseFile.DetailBean bean = caseFiles.get(position);
            // Concatenating with "" turns whatever the getter returns into text; a null value
            // shows as "null".
            holder.casefileName.setText("" + bean.getName());//病案显示的病例
            holder.casefileStatus.setText("" + bean.getFinalCureStatus());//病案当前的状态
            // ImageHelper supplies URL strings from the record description list and a joined
            // description from the treatment process list; only the first URL is loaded.
            ArrayList<String> urlList = ImageHelper.filterHttpUrls(bean.getRecordDescp_list());
            String casefileDesc = ImageHelper.joinNonHttpStrings(bean.getTreatmentProcess_list());
            holder.casefileDesc.setText(casefileDesc);

            // With no URL no load is started, and the image view keeps its layout default.
            if(urlList.size() > 0) {
                Glide.with(getApplicationContext())
                        .load(urlList.get(0))
                        .override(imageWidth, imageHeight)
                        .centerCrop()
                        .placeholder(R.drawable.default_picutre_casefile)//开始加载前显示的图片
                        .error(R.drawable.default_picutre_casefile)//出错时显示图片
                        .into(holder.caseFileImageOne);
            }

            holder.casefileUser.setText("" + bean.getUserName());//患者的名字
            Glide.with(activity.getApplicationContext())//患者头像
                    .load(bean.getUserImage())
                    .into(holder.casefileAvator);
            holder.casefileDoctor.setText("" + bean.getDoctor());//医生名字
            holder.casefileHospital.setText("" + bean.getHospital());//医院名称
            // INVISIBLE rather than GONE keeps the space of the pay views in the row.
            if(bean.isPayable()){
                holder.imagePayIcon.setVisibility(View.VISIBLE);
                holder.coinNumNeedPay.setText(bean.getPay() + "医票");
            }else{
                holder.imagePayIcon.setVisibility(View.INVISIBLE);
                holder.coinNumNeedPay.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        class ViewHolder {

            @BindView(R.id.casefile_name)
            TextView casefileName;//病例的名字
            @BindView(R.id.casefile_status)
            TextView casefileStatus;//病例状态
            @BindView(R.id.casefile_desc)
            TextView casefileDesc;//病例描述
            @BindView(R.id.casefile_avator)
            CircleImageView casefileAvator;//病例的头像
            @BindView(R.id.casefile_user)
            TextView casefileUser;//病例的用户名
            @BindView(R.id.casefile_hospital)
            TextView casefileHospital;//病例的医院
            @BindView(R.id.casefile_doctor)
            TextView casefileDoctor;//病例的医生
            @BindView(R.id.image_pay_icon)
            ImageView imagePayIcon;
            @BindView(R.id.coin_num_needPay)
            TextView coinNumNeedPay;
            @BindView(R.id.case_file_imageOne)
            ImageView caseFileImageOne;//病例列表展示的图片

            /**
             * Binding runs through the ViewHolder_ViewBinding class, which throws if any of the
             * ten ids is missing from the row layout.
             */
            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }

}
