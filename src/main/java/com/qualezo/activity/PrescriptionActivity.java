/*
 * Collects a prescription record from seven fields, renders the on-screen form to an image and
 * uploads both to the server. onCreate must call initViews, initData and bindListeners in that
 * order: listeners need the views, and the upload reads the preferences loaded in initData. The
 * age, gender and date fields are filled only through picker dialogs. The right-title click runs
 * checkFields, builds a CaseFile.DetailBean, captures the form with captureLayout and posts the
 * JSON plus the image with the stored token header. StoragePaths.storageDir is deleted after a
 * successful upload and again when the activity is destroyed.
 */
package com.qualezo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.stats.agent.StatisticsAgent;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.qualezo.R;
import com.qualezo.application.MyApplication;
import com.qualezo.bean.CaseFile;
import com.qualezo.storage.FileUtils;
import com.qualezo.storage.StoragePaths;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.DialogUtil;
import com.qualezo.util.UserPreferences;
import com.qualezo.view.DatePickerDialog;
import com.qualezo.view.OptionPickerDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PrescriptionActivity extends AppCompatActivity implements
        View.OnClickListener {

    /**
     * Lets the anonymous callbacks below reach the activity as a context, where a bare this would
     * mean the callback object.
     */
    private PrescriptionActivity activity = this;
    private UserPreferences prefs;
    private TextView genderView;
    private TextView dateView;
    private TextView ageView;
    private EditText caseNameInput;
    private EditText detailInput;
    private EditText doctorInput;
    private EditText hospitalInput;
    private TextView cancelView;
    private TextView rightTitleView;
    /**
     * Created once with the activity, so the date picker's latest year and its initial selection
     * are the moment the activity was constructed.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Holds the most recent captured image; each capture overwrites it.
     */
    private File photoFile;
    /**
     * Created in the upload's onBefore and dismissed by every response and error path.
     */
    private Dialog loadingDialog;
    /**
     * The view rendered into the uploaded image.
     */
    private View containerView;


    /**
     * Every one of the seven fields must be non-empty, or the method toasts and returns false.
     * This also keeps Integer.valueOf on the age text from running on an empty string during
     * submit.
     */
    private boolean checkFields() {
        if (TextUtils.isEmpty(ageView.getText()) ||
                TextUtils.isEmpty(genderView.getText()) ||
                TextUtils.isEmpty(dateView.getText()) ||
                TextUtils.isEmpty(caseNameInput.getText()) ||
                TextUtils.isEmpty(detailInput.getText()) ||
                TextUtils.isEmpty(doctorInput.getText()) ||
                TextUtils.isEmpty(hospitalInput.getText())) {
            CaseFileUtils.showToast(this, "请补充数据完整");
            return false;
        }
        return true;
    }

    private void showAgePicker() {
        // Index 0 holds a blank-looking entry and indices 1..100 hold the ages "1".."100", so
        // index i maps to age i.
        ArrayList<String> ageList = new ArrayList<>();
        ageList.add("                                                                                                                                                                        ");
        for (int i = 1; i < 101; i++) {
            ageList.add(i + "");
        }
        OptionPickerDialog dialog = new OptionPickerDialog(this, ageList);
        dialog.setOffset(1);
        // Preselects index 1, which is age "1".
        dialog.setSelectedIndex(1);
        dialog.setTextSize(14);
        dialog.setOnOptionSelectedListener(new OptionPickerDialog.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int index, String item) {
                // Index 0 is ignored, so choosing the first entry leaves the age field unchanged.
                if (index != 0) {
                    ageView.setText(item);
                }
            }
        });
        dialog.show();
    }

    private void showGenderPicker() {
        // Index 0 is a blank-looking entry that the listener skips. Indices 1 and 2 are the two
        // values written to the gender field.
        String[] gender = new String[]{"                                                                                                                                                                                                                                                                                                                                                                                                                                                                ", "男", "女"};
        OptionPickerDialog dialog = new OptionPickerDialog(this, gender);
        dialog.setOffset(1);
        dialog.setSelectedIndex(1);
        dialog.setTextSize(14);
        dialog.setOnOptionSelectedListener(new OptionPickerDialog.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int index, String item) {
                if (index != 0) {
                    genderView.setText(item);
                }
            }
        });
        dialog.show();
    }

    private void showDatePicker() {
        DatePickerDialog dialog = new DatePickerDialog(this);
        // Selectable years run from 1949 up to the year held by calendar.
        dialog.setYearRange(1949, calendar.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based, so +1 turns January's 0 into 1 to match the dialog's 1..12
        // months.
        dialog.setSelectedDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
        dialog.setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener() {
            @Override
            public void onDateSelected(String year, String month, String day) {
                // Joins the three strings with hyphens in the form the dialog passes them. The
                // result is what submit sends as the treatment time.
                dateView.setText(year + "-" + month + "-" + day);
            }
        });
        dialog.show();
    }


    /**
     * Must run after setContentView, because findViewById searches the layout that was set.
     */
    public void initViews() {
        containerView = findViewById(R.id.ll_container);
        genderView = (TextView) findViewById(R.id.prescription_gender);
        dateView = (TextView) findViewById(R.id.prescription_date);
        ageView = (TextView) findViewById(R.id.prescription_age);
        caseNameInput = (EditText) findViewById(R.id.prescription_casename);
        detailInput = (EditText) findViewById(R.id.prescription_detail);
        doctorInput = (EditText) findViewById(R.id.prescription_doctor);
        hospitalInput = (EditText) findViewById(R.id.prescription_hospital);
        cancelView = (TextView) findViewById(R.id.text_cancel);
        rightTitleView = (TextView) findViewById(R.id.right_title);
        CaseFileUtils.setStatusBarColor(activity);
    }

    /**
     * Loads prefs, which the upload reads for the token and the failure path writes for the login
     * flag.
     */
    public void initData() {
        prefs = UserPreferences.getInstance();

    }

    /**
     * Only these five views take clicks. The four EditTexts are edited directly and are not routed
     * through onClick.
     */
    public void bindListeners() {
        cancelView.setOnClickListener(this);
        rightTitleView.setOnClickListener(this);
        genderView.setOnClickListener(this);
        dateView.setOnClickListener(this);
        ageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_cancel:
                finish();
                break;
            case R.id.right_title:
                // Nothing is built or sent unless all fields are filled.
                if (checkFields()) {
                    CaseFile.DetailBean caseFile = new CaseFile.DetailBean();
                    caseFile.setName(caseNameInput.getText().toString());
                    caseFile.setSex(genderView.getText().toString());
                    caseFile.setTreatmentTime(dateView.getText().toString());
                    // Age text only ever comes from the picker, so it is one of "1".."100" and
                    // parses as an int.
                    caseFile.setAge(Integer.valueOf(ageView.getText().toString()));
                    caseFile.setDoctor(doctorInput.getText().toString());
                    caseFile.setHospital(hospitalInput.getText().toString());
                    // Captures the form before the request is built. It returns null when no
                    // drawing cache is produced.
                    File file = captureLayout();
                    String json = new Gson().toJson(caseFile);
                    // No request is made when the capture produced no existing file.
                    if (file != null && file.exists()) {
                        List<File> fileList = new ArrayList<>();
                        fileList.add(file);
                        // Multipart post: the token header comes from prefs, the bean travels as a
                        // "json" form field, and the image goes in the "file" list.
                        OkHttpUtils.post("https://www.medcase.example:8443/api/record/addRecord.do")
                                .headers("token", prefs.getString("token"))
                                .params("json", json)
                                .addFileParams("file", fileList)
                                .execute(new StringCallback() {
                                    @Override
                                    public void onBefore(BaseRequest request) {
                                        // Creates the progress dialog before the request runs.
                                        // onResponse and onError both rely on this field being
                                        // set.
                                        loadingDialog = DialogUtil.createUploadProgressDialog(PrescriptionActivity.this);
                                    }

                                    @Override
                                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                                        handleResponse(isFromCache, s, request, response);
                                    }

                                    @Override
                                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                                        if (loadingDialog.isShowing()) loadingDialog.dismiss();
                                        CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                                    }

                                    private void handleResponse(boolean isFromCache, String s, Request request, Response response) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(s);
                                            // A "result" of "success" opens CaseFileActivity,
                                            // deletes the storage directory, then finishes this
                                            // screen.
                                            if ("success".equals(jsonObject.getString("result"))) {
                                                loadingDialog.dismiss();
                                                CaseFileUtils.showToast(activity, "上载成功");
                                                startActivity(new Intent(PrescriptionActivity.this, CaseFileActivity.class));

                                                FileUtils.deleteFile(new File(StoragePaths.storageDir));

                                                finish();
                                            } else {
                                                // On failure the body must carry "detail".
                                                // "illegalLogin" clears the isLogin flag and opens
                                                // LoginActivity, leaving this activity on the stack.
                                                // Any other detail only shows a generic toast.
                                                String detail = jsonObject.getString("detail");
                                                if ("illegalLogin".equals(detail)) {
                                                    loadingDialog.dismiss();
                                                    CaseFileUtils.showToast(activity, "账号过期，请重新登录");
                                                    prefs.putBoolean("isLogin", false);
                                                    startActivity(new Intent(activity, LoginActivity.class));
                                                } else {
                                                    loadingDialog.dismiss();
                                                    CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                                                }

                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            if (loadingDialog.isShowing()) loadingDialog.dismiss();
                                            CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                                        }
                                    }
                                });
                    }

                }
                break;
            case R.id.prescription_gender:
                showGenderPicker();
                break;
            case R.id.prescription_date:
                showDatePicker();
                break;
            case R.id.prescription_age:
                showAgePicker();
                break;
        }
    }

    /**
     * Hides the text cursors so the caret does not appear in the image. It then renders
     * containerView through its drawing cache and saves the bitmap via saveBitmapToDir under the
     * name "chufang". The cursors are restored on both the success and the null path.
     */
    private File captureLayout() {

        disableCursors();

        // The drawing cache has to be enabled before buildDrawingCache will produce a bitmap.
        containerView.setDrawingCacheEnabled(true);
        containerView.invalidate();
        containerView.buildDrawingCache();
        Bitmap drawingCache = containerView.getDrawingCache();

        if (drawingCache != null) {
            photoFile = CaseFileUtils.saveBitmapToDir(drawingCache, "chufang");
            enableCursors();
            return photoFile;
        }
        enableCursors();
        return null;
    }

    /**
     * Counterpart of disableCursors over the same four inputs.
     */
    private void enableCursors() {
        caseNameInput.setCursorVisible(true);
        detailInput.setCursorVisible(true);
        hospitalInput.setCursorVisible(true);
        doctorInput.setCursorVisible(true);
    }

    private void disableCursors() {
        caseNameInput.setCursorVisible(false);
        detailInput.setCursorVisible(false);
        hospitalInput.setCursorVisible(false);
        doctorInput.setCursorVisible(false);
    }

    /**
     * Registers the activity with MyApplication, then initialises views, data and listeners in the
     * order the overview requires.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescription);
        ((MyApplication) getApplication()).addActivity(this);


        initViews();
        initData();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every exit, whether or not an upload happened, but not on a recreation for a
        // configuration change.
        if (!isChangingConfigurations()) {
            FileUtils.deleteFile(new File(StoragePaths.storageDir));
        }
    }

    /**
     * Paired with onResume so StatisticsAgent records each visible interval of this page.
     */
    @Override
    public void onPause() {
        super.onPause();
        StatisticsAgent.onPageEnd(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatisticsAgent.onPageStart(this);
    }
}
