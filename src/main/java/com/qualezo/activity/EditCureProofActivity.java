/*
 * Edits one return-visit record and uploads it. The record and its list position arrive in the
 * launch intent's extras, and the header fields and a rich editor are filled from them. The user
 * changes the values through text inputs, two popups, a date picker and a photo picker that is
 * gated by a storage permission. Saving validates the fields, flattens the editor into one text
 * with bracketed image names, and posts the record as JSON plus the local picture files. A
 * successful reply is kept and, when the screen closes, handed back with the position as the
 * activity result.
 */
package com.qualezo.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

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
import com.lzy.okhttputils.request.PostRequest;
import com.qualezo.R;
import com.qualezo.application.MyApplication;
import com.qualezo.bean.CaseFile;
import com.qualezo.bean.StringConstans;
import com.qualezo.editor.RichItem;
import com.qualezo.editor.SortRichEditor;
import com.qualezo.photopicker.PhotoPicker;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.ContextHelper;
import com.qualezo.util.DialogUtil;
import com.qualezo.util.InputValidator;
import com.qualezo.util.UserPreferences;
import com.qualezo.view.DatePickerDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class EditCureProofActivity extends AppCompatActivity implements OnClickListener {

    /**
     * Self reference so that anonymous listeners and callbacks can pass the activity as a context.
     */
    private EditCureProofActivity activity = this;
    private ImageView backButton;
    private SortRichEditor editor;
    private TextView rightTitle;
    private TextView pageTitle;
    private TextView caseType;
    private TextView sickStatusText;
    private EditText doctorInput;
    private EditText hospitalInput;
    private EditText sickTitle;
    private TextView department;
    private PopupWindow caseTypePopup;
    private PopupWindow cureStatePopup;
    private Calendar calendar = Calendar.getInstance();
    private TextView cureState;
    private TextView cureTime;
    private LinearLayout pictureAdd;
    private LinearLayout basicInfo;
    /**
     * Description entries read from the record. Each one becomes an image or a text block in the
     * editor.
     */
    private ArrayList<String> descList;
    /**
     * Set only after a successful save, and decides whether finishEditing returns a result. A
     * later failed save does not reset it, so the last stored server copy is still returned.
     */
    private boolean hasSaved = false;
    private File currentFile;
    /**
     * Local image paths collected by submitEditorContent and uploaded as files by saveRecord. The
     * list is rebuilt on every submit.
     */
    private ArrayList<String> imagePaths;
    private PermissionListener permissionListener;
    private Dialog loadingDialog;
    private Gson gson;
    private UserPreferences prefs;
    /**
     * Record received from the launching screen. saveRecord writes the edited fields into this
     * same object before sending it.
     */
    private CaseFile.DetailBean.ReturnVisitListBean visitRecord;
    /**
     * List position from the extras, passed back unchanged so the caller can locate the record.
     */
    private int position;
    /**
     * The server's copy of the record, parsed from the success reply. This copy, not visitRecord,
     * is returned to the caller.
     */
    private CaseFile.DetailBean.ReturnVisitListBean savedVisit;

    private void saveRecord(String content) {

        // Every path in imagePaths becomes a File part. Remote images are never added to that
        // list, so only local pictures are uploaded.
        ArrayList<File> pictureFiles = new ArrayList<>();
        for (String imagePath : imagePaths) {
            pictureFiles.add(new File(imagePath));
        }

        visitRecord.setDescp(content);
        visitRecord.setTreatmentTime(cureTime.getText().toString());
        visitRecord.setName(sickTitle.getText().toString());
        visitRecord.setType(caseType.getText().toString());
        visitRecord.setCureStatus(sickStatusText.getText().toString());
        visitRecord.setDoctor(doctorInput.getText().toString());
        visitRecord.setDepartment(department.getText().toString());
        visitRecord.setHospital(hospitalInput.getText().toString());
        // The same Gson instance is reused in onResponse to parse the returned record, so it must
        // exist before the request is sent.
        gson = new Gson();
        String visitRecordJson = gson.toJson(visitRecord);
        // The login token goes in a header, the whole record goes in the json form field, and each
        // picture goes under the file name. The call is asynchronous, and its outcome arrives in
        // the callbacks below.
        PostRequest request = OkHttpUtils.post("https://www.clinic.example:8443/app/record/editReturnVisit.do")
                .headers("token", prefs.getString("token"))
                .params("json", visitRecordJson)
                .addFileParams("file", pictureFiles);
        request.execute(new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                // The progress dialog is created here, before the request runs, and each outcome
                // below dismisses it.
                loadingDialog = DialogUtil.createProgressDialog(activity, "正在保存");
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                // On a network failure there is no server reply, so hasSaved and savedVisit stay
                // as they were.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
            }

            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                try {
                    JSONObject object = new JSONObject(s);
                    // The reply's result field decides the branch. Its detail field carries either
                    // the stored record on success or an error code otherwise.
                    String resultResult = object.getString("result");
                    if ("success".equals(resultResult)) {
                        loadingDialog.dismiss();
                        CaseFileUtils.showToast(activity, "保存成功");
                        String detail = object.getString("detail");
                        savedVisit = gson.fromJson(detail, CaseFile.DetailBean.ReturnVisitListBean.class);
                        hasSaved = true;
                    } else {
                        String detail = object.getString("detail");
                        // An expired session clears the stored login flag and opens the login
                        // screen. This screen is not finished, so it stays on the back stack.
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
                    // A reply that is not the expected JSON, or that lacks result or detail, is
                    // reported the same way as a server-side error.
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                }
            }
        });
    }

    private void submitEditorContent(List<RichItem> items) {
        StringBuffer sb = new StringBuffer();
        imagePaths = new ArrayList<>();
        // Text items are appended as they are. A local image becomes its file name in brackets and
        // is queued for upload, while an image path starting with http is kept whole in brackets.
        // For example, text Fever followed by /sdcard/a.jpg gives Fever[a.jpg] and one queued
        // path. Items with neither text nor image add nothing.
        for (RichItem item : items) {
            if (item.getText() != null) {
                sb.append(item.getText());
            } else if (item.getImageUrl() != null) {
                // Local images are uploaded as files and referenced by file name
                if (!item.getImageUrl().startsWith("http")) {
                    imagePaths.add(item.getImageUrl());
                    currentFile = new File(item.getImageUrl());
                    sb.append("[" + currentFile.getName() + "]");
                } else {
                    sb.append("[" + item.getImageUrl() + "]");
                }
            }
        }
        String content = sb.toString();
        // An editor with no text and no images yields an empty string, so nothing is sent and the
        // user is asked to add content instead.
        if (!TextUtils.isEmpty(content)) {
            saveRecord(content);
        } else {
            CaseFileUtils.showToast(activity, "请补充您的诊断单");
        }
    }

    private void bindViews() {
        // Must run before initData and bindListeners, which both use these fields.
        editor = (SortRichEditor) findViewById(R.id.super_editor);
        rightTitle = (TextView) findViewById(R.id.right_title);
        pageTitle = (TextView) findViewById(R.id.page_title);
        backButton = (ImageView) findViewById(R.id.finish_back);
        cureState = (TextView) findViewById(R.id.cure_state);
        cureTime = (TextView) findViewById(R.id.cure_time);
        pictureAdd = (LinearLayout) findViewById(R.id.picture_add);
        basicInfo = (LinearLayout) findViewById(R.id.basic_info);
        sickTitle = (EditText) findViewById(R.id.sick_title);
        caseType = (TextView) findViewById(R.id.casename_type);
        doctorInput = (EditText) findViewById(R.id.cure_doctor);
        hospitalInput = (EditText) findViewById(R.id.cure_hospital);
        sickStatusText = (TextView) findViewById(R.id.sick_status);
        department = (TextView) findViewById(R.id.cure_department);
        CaseFileUtils.setStatusBarColor(activity);
    }

    private void initData() {
        prefs = UserPreferences.getInstance();
        rightTitle.setText("保存");
        rightTitle.setVisibility(View.VISIBLE);
        pageTitle.setText("编辑诊断单");
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Both extras are required. getExtras returns null for an intent without extras, and a
        // missing parcelable leaves visitRecord null before fillFields reads it.
        position = extras.getInt(StringConstans.CureProof_Position);
        visitRecord = extras.getParcelable(StringConstans.CureProof);
        fillFields();
        loadDescriptions();
        // Built here so it exists before the add-picture click can reach requestStoragePermission.
        // A grant opens the picker, a permanent denial points to the system settings, and a
        // rationale request shows a dialog that is given the token.
        permissionListener = new PermissionListener() {
            @Override
            public void onPermissionDenied(PermissionDeniedResponse deniedResponse) {
                if (deniedResponse.isPermanentlyDenied()) {
                    DialogUtil.showPermissionSettingsDialog(activity, "在设置-应用-健康档案-权限中开启存储空间权限，以正常使用健康档案功能");
                }
            }

            @Override
            public void onPermissionGranted(PermissionGrantedResponse grantedResponse) {
                openPhotoPicker();
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                DialogUtil.showPermissionRationaleDialog(activity, "请您开启存储空间的权限，以正常使用健康档案功能", token);
            }
        };
    }

    private void fillFields() {
        String date = visitRecord.getTreatmentTime();
        // Each field is overwritten only when the record holds a non-empty value, so the layout's
        // defaults remain otherwise.
        if (!TextUtils.isEmpty(date)) {
            cureTime.setText(date);
        }
        // The rank picks the label prefix from stateText, so it must be a valid index into that
        // array or this line throws ArrayIndexOutOfBoundsException.
        int status = visitRecord.getRank();
        cureState.setText(StringConstans.stateText[status] + "诊时间：");
        String name = visitRecord.getName();
        if (!TextUtils.isEmpty(name)) {
            sickTitle.setText(name);
        }
        String type = visitRecord.getType();
        if (!TextUtils.isEmpty(type)) {
            caseType.setText(type);
        }
        String doctor = visitRecord.getDoctor();
        if (!TextUtils.isEmpty(doctor)) {
            doctorInput.setText(doctor);
        }
        String sickStatus = visitRecord.getCureStatus();
        if (!TextUtils.isEmpty(sickStatus)) {
            sickStatusText.setText(sickStatus);
        }
        String hospital = visitRecord.getHospital();
        if (!TextUtils.isEmpty(hospital)) {
            hospitalInput.setText(hospital);
        }
        String dep = visitRecord.getDepartment();
        if (!TextUtils.isEmpty(dep)) {
            department.setText(dep);
        }
    }

    private void loadDescriptions() {
        // Entries starting with http become images and all others become text blocks. Each is
        // inserted at the current child count, so they are appended in list order. With no list,
        // the editor is not cleared.
        descList = (ArrayList<String>) visitRecord.getDescp_list();
        if (descList != null) {
            editor.clear();
            for (int i = 0; i < descList.size(); i++) {
                String text = descList.get(i);
                int curCount = editor.contentLayout.getChildCount();
                if (text.startsWith("http")) {
                    editor.insertImage(curCount, text, true);
                } else {
                    editor.insertEditText(curCount, text);
                }
            }
            // After the stored entries, addEditText is called once more, and only when a list was
            // loaded.
            editor.addEditText();
        }
        // Runs whether or not a list was loaded.
        editor.setKeyboardVisible(false);
    }

    private void bindListeners() {
        department.setOnClickListener(this);
        backButton.setOnClickListener(this);
        rightTitle.setOnClickListener(this);
        cureTime.setOnClickListener(this);
        pictureAdd.setOnClickListener(this);
        // Scrolling the editor to its bottom hides the basic-info block, and scrolling back to the
        // top shows it again. The visibility checks skip calls that would change nothing.
        editor.setOnBorderListener(new SortRichEditor.OnBorderListener() {
            @Override
            public void onBottomReached() {
                if (basicInfo.getVisibility() == View.VISIBLE) {
                    basicInfo.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTopReached() {
                if (basicInfo.getVisibility() == View.GONE) {
                    basicInfo.setVisibility(View.VISIBLE);
                }
            }
        });
        caseType.setOnClickListener(this);
        sickStatusText.setOnClickListener(this);
    }

    private void showCaseTypePopup() {
        // Each call inflates a new popup and replaces caseTypePopup, which the item handlers
        // dismiss. Choosing an item writes one of two fixed labels into caseType.
        View contentView = ContextHelper.inflateView(R.layout.casname_type_layout);
        TextView chinese = (TextView) contentView.findViewById(R.id.type_china);
        TextView west = (TextView) contentView.findViewById(R.id.type_western);
        chinese.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                caseType.setText("中医");
                caseTypePopup.dismiss();
            }
        });
        west.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                caseType.setText("西医");
                caseTypePopup.dismiss();
            }
        });
        caseTypePopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Setting a background together with outside touch lets a tap outside close the popup. The
        // offsets shift the popup left and up from its anchor.
        caseTypePopup.setOutsideTouchable(true);
        caseTypePopup.setBackgroundDrawable(new BitmapDrawable());
        caseTypePopup.setFocusable(true);
        caseTypePopup.showAsDropDown(caseType, -250, -10);
        // The window is dimmed to half opacity while the popup is open. The dismiss listener
        // restores full opacity however the popup closes.
        setWindowAlpha(0.5f);
        caseTypePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
    }

    private void showCureStatePopup() {
        // Works like showCaseTypePopup, but the chosen label is copied from the tapped item's own
        // text, so the three values come from the layout.
        View contentView = ContextHelper.inflateView(R.layout.curestate_layout);
        final TextView cureStateOne = (TextView) contentView.findViewById(R.id.cure_state_one);
        final TextView cureStateTwo = (TextView) contentView.findViewById(R.id.cure_state_two);
        final TextView cureStateThree = (TextView) contentView.findViewById(R.id.cure_state_three);
        cureStateOne.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sickStatusText.setText(cureStateOne.getText().toString());
                cureStatePopup.dismiss();
            }
        });
        cureStateTwo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sickStatusText.setText(cureStateTwo.getText().toString());
                cureStatePopup.dismiss();
            }
        });
        cureStateThree.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sickStatusText.setText(cureStateThree.getText().toString());
                cureStatePopup.dismiss();
            }
        });
        cureStatePopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        cureStatePopup.setOutsideTouchable(true);
        cureStatePopup.setBackgroundDrawable(new BitmapDrawable());
        cureStatePopup.setFocusable(true);
        cureStatePopup.showAsDropDown(sickStatusText, -200, -40);
        setWindowAlpha(0.5f);
        cureStatePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
    }

    private void finishEditing() {
        // The caller gets RESULT_OK with savedVisit and the original position only after a
        // successful save. Otherwise the activity just finishes, and the caller sees the default
        // RESULT_CANCELED with no data.
        if (hasSaved) {
            Intent resultIntent = new Intent();
            Bundle resultBundle = new Bundle();
            resultBundle.putParcelable(StringConstans.CureProof, savedVisit);
            resultBundle.putInt(StringConstans.CureProof_Position, position);
            resultIntent.putExtras(resultBundle);
            setResult(RESULT_OK, resultIntent);
            finish();
        } else {
            finish();
        }
    }

    private void validateAndSave() {
        String name = sickTitle.getText().toString();
        String type = caseType.getText().toString();
        String statu = sickStatusText.getText().toString();
        String doctor = doctorInput.getText().toString();
        String hospital = hospitalInput.getText().toString();
        // The editor is read and uploaded only when validateDiseaseRecord returns true.
        if (InputValidator.validateDiseaseRecord(activity, name, type, statu, doctor, hospital, "1", "2")) {
            submitEditorContent(editor.getContents());
        }
    }

    private void showDatePicker() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity);
        // Years from 1949 to the current year are offered, and the dialog opens at today.
        // Calendar.MONTH is zero-based, hence the +1, so March (2) is passed as 3.
        datePickerDialog.setYearRange(1949, calendar.get(Calendar.YEAR));
        datePickerDialog.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener() {
            @Override
            public void onDateSelected(String year, String month, String day) {
                // The picked parts are joined as year-month-day, the same string that saveRecord
                // later sends as the treatment time.
                cureTime.setText(year + "-" + month + "-" + day);
            }
        });
        datePickerDialog.show();
    }

    private void requestStoragePermission() {
        // The picker opens only from the listener's grant callback, not directly from here.
        Dexter.checkPermission(permissionListener, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private void openPhotoPicker() {
        // Asks the picker for 12 photos in a 4-column grid. The chosen paths come back through
        // onActivityResult.
        PhotoPicker.builder().setPhotoCount(12).setGridColumnCount(4).start(activity);
    }

    /**
     * Changes the alpha of the whole activity window. Both popups use it to dim the screen and to
     * restore it.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Photos chosen in the photo picker
        if (requestCode == 233 && data != null) {
            ArrayList<String> result = data.getStringArrayListExtra("MOSAIC_PHOTO");
            // The chosen paths are inserted at the editor's cursor rather than appended at the
            // end.
            editor.insertImagesAtCursor(result);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through finishEditing, so a saved record is still returned to the caller.
        finishEditing();
    }

    @Override
    public void onClick(View view) {
        // All the clickable views registered in bindListeners share this handler and are told
        // apart by id.
        switch (view.getId()) {
            case R.id.finish_back:
                finishEditing();
                break;
            case R.id.casename_type:
                showCaseTypePopup();
                break;
            case R.id.sick_status:
                showCureStatePopup();
                break;
            case R.id.cure_department:
                // A shared helper loads the department choices and writes the pick into the
                // department view.
                CaseFileUtils.loadDepartments(activity, department);
                break;
            case R.id.picture_add:
                requestStoragePermission();
                break;
            case R.id.cure_time:
                showDatePicker();
                break;
            case R.id.right_title:
                validateAndSave();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_cure_proof);
        ((MyApplication) getApplication()).addActivity(activity);
        // bindViews, initData and bindListeners must run in this order, because each uses what the
        // previous one set up.
        bindViews();
        initData();
        bindListeners();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the onResume call, so the statistics agent sees each period the screen is in
        // the foreground.
        StatisticsAgent.onPause(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatisticsAgent.onResume(activity);
    }
}
