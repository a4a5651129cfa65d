/*
 * Static helpers for an Android app that handles case records. They save bitmaps to app storage,
 * size a ListView to fit its content, show centered toasts and one-time guide dialogs, and run two
 * network flows. The department flow posts a request, caches the returned JSON under
 * "departmentdata" and feeds it to a two-level picker; if the server reports failure or the
 * network fails, it falls back to the cached copy. The record flow checks "isLogin" and asks the
 * server whether the record still needs buying and what it costs. It then either offers purchase
 * or recharge in a dialog, or calls readRecord, which opens the record screen on success. Each
 * request sends the stored "token" preference as a header, and an "illegalLogin" reply clears
 * "isLogin" and opens the login screen.
 */
package com.qualezo.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.qualezo.R;
import com.qualezo.activity.CaseFileInfoActivity;
import com.qualezo.activity.LoginActivity;
import com.qualezo.bean.CaseFile;
import com.qualezo.storage.StoragePaths;
import com.qualezo.wxapi.WXPayEntryActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class has no fields and every method is static, so no state is shared between calls except
 * what goes through UserPreferences.
 */
public class CaseFileUtils {
    /**
     * 保存图片到app/files/路径下
     *
     * @param fileName 图片名称
     * @return 图片文件
     */
    public static File saveBitmapToFile(Context context, Bitmap bitmap, String fileName) {
        // If a file with this name already exists, it is returned unchanged and the bitmap is not
        // written. A given name is therefore written only once, which is why getAddIconPath can
        // call this every time. On a write failure the error is only printed, and the returned
        // File may be missing or incomplete.
        File file = new File(context.getFilesDir(), fileName);
        if (!file.exists()) {
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(file);
                // PNG is lossless, so Bitmap.compress ignores the quality value of 100 here.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing in finally releases the stream even when compress throws. The null check
                // covers the case where the FileOutputStream constructor itself failed.
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return file;
    }

    /**
     * 保存图片到app图片存储专用目录下
     *
     * @param fileName 图片名称
     * @return 保存后的图片文件
     */
    public static File saveBitmapToDir(Bitmap bitmap, String fileName) {
        File dir = new File(StoragePaths.storageDir);
        if (!dir.exists()) {
            // mkdirs also creates any missing parent directories; if it fails the write below
            // throws and the error is only printed.
            dir.mkdirs();
        }
        // The name gets a ".jpg" suffix, so "scan1" becomes scan1.jpg; the empty string adds
        // nothing. Unlike saveBitmapToFile, an existing file of that name is overwritten on every
        // call.
        File file = new File(dir, fileName + "" + ".jpg");
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            // JPEG at quality 60 keeps files smaller than the lossless PNG used by
            // saveBitmapToFile.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fileOutputStream);
            fileOutputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }


    /**
     * 默认添加图片（R.drawable.upload_data_add_icon）的保存路径
     */
    public static String getAddIconPath(Context context) {
        // The drawable is decoded on every call, but it is written to disk only on the first call
        // because saveBitmapToFile skips existing files. The absolute path is returned for callers
        // that need a file path rather than a resource id.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.upload_data_add_icon);
        return saveBitmapToFile(context, bitmap, "add.jpg").getAbsolutePath();

    }

    public static void setStatusBarColor(Activity activity) {
        // The ARGB value has alpha ff, so the bar colour is opaque; it is the same accent the
        // department picker uses for its buttons.
        com.jaeger.library.StatusBarUtil.setColor(activity, 0xff03b5e5, 0);
    }

    //联网刷新科室选择

    public static void loadDepartments(final Context context, final TextView textView) {
        // Both lists are captured by the callback and filled by showDepartmentPicker, one group
        // name per entry in the first list and that group's departments at the same index in the
        // second.
        final ArrayList<String> options1Items = new ArrayList<String>();
        final ArrayList<ArrayList<String>> options2Items = new ArrayList<ArrayList<String>>();
        OkHttpUtils.post("https://api.clinic.example:8443/app/doctor/common/getDepartments.do").
                headers("token", UserPreferences.getInstance().getString("token")).
                execute(new StringCallback() {
                    // Set in onBefore, which the library calls before sending, so onResponse and
                    // onError can dismiss it.
                    Dialog loadingDialog;

                    @Override
                    public void onBefore(BaseRequest request) {
                        loadingDialog = DialogUtil.createProgressDialog(context, "正在请求");
                    }

                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        try {
                            // Dismissing before parsing closes the dialog even when the JSON below
                            // throws.
                            loadingDialog.dismiss();
                            JSONObject jo = new JSONObject(s);
                            String result = jo.getString("result");
                            if ("success".equals(result)) {
                                // showDepartmentPicker only appends, so clearing first keeps the
                                // lists to this response's entries.
                                options1Items.clear();
                                options2Items.clear();
                                String detail = jo.getString("detail");
                                // The raw detail string is cached so later server or network
                                // failures can still show the picker.
                                UserPreferences.getInstance().putString("departmentdata", detail);
                                showDepartmentPicker(detail, options1Items, options2Items, context, textView);
                            } else {
                                loadingDialog.dismiss();
                                String departmentdata = UserPreferences.getInstance().
                                        getString("departmentdata");
                                // On a non-success reply the cached data is used if present; the
                                // toast appears only when nothing was ever cached.
                                if (!TextUtils.isEmpty(departmentdata)) {
                                    try {
                                        showDepartmentPicker(departmentdata, options1Items, options2Items, context, textView);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    showToast(context, "服务器开小差去了，马上回来！");
                                }
                            }
                        } catch (JSONException e) {
                            // If the reply cannot be parsed, the dialog is already closed and
                            // neither picker nor toast is shown.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        // A network error falls back to the cache the same way as a failure reply,
                        // but with a network toast when the cache is empty.
                        loadingDialog.dismiss();
                        String departmentData = UserPreferences.getInstance().getString("departmentdata");
                        if (!TextUtils.isEmpty(departmentData)) {
                            try {
                                showDepartmentPicker(departmentData, options1Items, options2Items, context, textView);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        } else {
                            showToast(context, "网络连接错误，请检查您的网络设置");
                        }
                    }
                });

    }
    public static void showToast(Context context, String Information) {
        // Concatenating with "" turns a null message into the text "null" instead of passing null
        // to makeText.
        Toast toast =  Toast.makeText(context, ""+Information, Toast.LENGTH_SHORT);
        // Offsets 0, 0 place the toast exactly at the screen centre instead of the default bottom
        // position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 重新计算ListView的高度
     */
    public static void setListViewHeightByChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // Without an adapter the height is left unchanged.
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0; // 这里的值要为0
        for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // A spec of 0 is MeasureSpec.UNSPECIFIED with size 0, so each item reports its natural
            // height with no parent limit.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        // The ListView must already have layout params, for example from being inflated in a
        // layout, or the assignment below fails.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Total height is the item heights plus one divider between each pair: 3 items of 100px
        // with a 2px divider give 300 + 2 * 2 = 304. With no items no divider is counted, so the
        // height is 0.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
        // listView.getDividerHeight()获取子项间分隔符的高度
        // params.height设置ListView完全显示需要的高度
        listView.setLayoutParams(params);
    }

    public static void openCaseDetail(UserPreferences userPreferences, Activity activity, CaseFile.DetailBean caseFile) {
        // Logged-out users go straight to login with no request sent; logged-in users get the
        // price check in showPurchaseDialog.
        if (userPreferences.getBoolean("isLogin")) {
            showPurchaseDialog(userPreferences, activity, caseFile);
        } else {
            activity.startActivity(new Intent(activity, LoginActivity.class));
        }
    }

    // 仅在首次时显示提示弹窗，之后不再显示
    public static void showOnceTip(UserPreferences userPreferences, Context context, String pref, int layoutId) {
        // An unset key reads as true, so the first call shows the guide and stores false. Later
        // calls with the same key do nothing, while each key is tracked separately.
        if (userPreferences.getBooleanDefaultTrue(pref)) {
            DialogUtil.createGuideDialog(context, layoutId);
            userPreferences.putBoolean(pref, false);
        }
    }

    //购买案卷弹窗
    public static void showPurchaseDialog(final UserPreferences userPreferences, final Activity activity, final CaseFile.DetailBean bean) {
        // The record id is sent as a string form parameter together with the token header.
        OkHttpUtils.post("https://api.clinic.example:8443/app/record/getGoldNum.do")
                .headers("token", userPreferences.getString("token"))
                .params("recordId", "" + bean.getId())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean b, String s, Request request, Response response) {
                        try {
                            JSONObject jo = new JSONObject(s);
                            String result = jo.getString("result");
                            if ("success".equals(result)) {
                                JSONObject detail = jo.getJSONObject("detail");
                                boolean status = detail.getBoolean("status");
                                // The dialog appears only when status is false and the bean is
                                // payable. Any other combination reads the record directly without
                                // asking.
                                if (!status&&bean.isPayable()) {
                                    final Dialog dialog = DialogUtil.createLookCaseFileDialog(activity);
                                    TextView didVersion = (TextView) dialog.findViewById(R.id.casefile_price);
                                    TextView currentMoney = (TextView) dialog.findViewById(R.id.current_gold);
                                    final Button btn_lookcase = (Button) dialog.findViewById(R.id.btn_lookcase);
                                    int recordGold = detail.getInt("recordGold");
                                    int userGold = detail.getInt("userGold");
                                    didVersion.setText(recordGold + "");
                                    currentMoney.setText(userGold + "");
                                    // Equal amounts count as enough: a price of 30 with a balance
                                    // of 30 or 50 offers purchase, while a balance of 20 offers
                                    // recharge.
                                    if (userGold >= recordGold) {
                                        btn_lookcase.setText("确认购买");
                                        btn_lookcase.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                readRecord(userPreferences, activity, bean);
                                                // readRecord is asynchronous, so the dialog closes
                                                // at once and the record screen opens later, only if
                                                // that request succeeds.
                                                dialog.dismiss();
                                            }
                                        });
                                    } else {
                                        btn_lookcase.setText("医票不足，请充值");
                                        btn_lookcase.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(activity, WXPayEntryActivity.class);
                                                // The recharge result returns to the passed activity
                                                // under request code 8888.
                                                activity.startActivityForResult(intent, 8888);
                                                dialog.dismiss();
                                            }
                                        });
                                    }
                                } else {
                                    readRecord(userPreferences, activity, bean);
                                }
                            } else {
                                // Only "illegalLogin" and "unknownError" produce feedback; any
                                // other detail value is silently ignored.
                                String detail = jo.getString("detail");
                                if ("illegalLogin".equals(detail)) {
                                    showToast(activity, "账号过期，请重新登录");
                                    // Clearing the flag makes the next openCaseDetail call go to
                                    // login instead of sending a request.
                                    userPreferences.putBoolean("isLogin", false);
                                    activity.startActivity(new Intent(activity, LoginActivity.class));
                                } else if ("unknownError".equals(detail)) {
                                    showToast(activity, "服务器开小差去了，马上回来！");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        showToast(activity, "网络连接错误，请检查您的网络设置");
                    }

                });
    }

    /**
     * departmentData must be a JSON object whose values are arrays of strings. A value that is not
     * an array throws JSONException, and a non-string element throws ClassCastException. Groups
     * appear in the order jo.keys() yields them, and the two lists stay index-aligned for the
     * picker.
     */
    private static void showDepartmentPicker(String departmentData, ArrayList<String> options1Items,
                                             final ArrayList<ArrayList<String>> options2Items,
                                             Context context, final TextView textView) throws JSONException {
        JSONObject jo = new JSONObject(departmentData);
        Iterator<String> iterator = jo.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            options1Items.add(key);
            JSONArray departments = jo.getJSONArray(key);
            if (departments != null) {
                ArrayList<String> departs = new ArrayList<String>();
                for (int i = 0; i < departments.length(); i++) {
                    departs.add((String) departments.get(i));
                }
                options2Items.add(departs);
            }
        }

        // 科室选择控件
        com.bigkoo.pickerview.OptionsPickerView picker = new com.bigkoo.pickerview.OptionsPickerView.Builder(context, new com.bigkoo.pickerview.OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // options1 selects the group and options2 the department within it; only the
                // department name is written. With {"A":["x","y"]}, choosing 0 and 1 writes "y".
                textView.setText(options2Items.get(options1).get(options2));
            }
        }).setTitleText("科室选择").setContentTextSize(20)
                .setTitleColor(0xff000000)
                .setSelectOptions(0, 0).setBgColor(0xffffffff).setTextColorOut(0xff888888)
                .setDividerColor(0xffcccccc).setSubmitColor(0xff03b5e5).setCancelColor(0xff03b5e5)
                .setTitleBgColor(0xffcccccc)
                .build();
        // Passing the nested list links the second column to the first, so changing the group
        // reloads that group's departments.
        picker.setPicker(options1Items, options2Items);
        picker.show();
    }

    /**
     * This request is the one that grants access: on success it opens the record screen, and on
     * failure it reports the error as showPurchaseDialog does.
     */
    private static void readRecord(final UserPreferences userPreferences, final Activity activity, final CaseFile.DetailBean bean) {
        OkHttpUtils.post("https://api.clinic.example:8443/app/record/readRecord.do")
                .headers("token", userPreferences.getString("token"))
                .params("recordId", "" + bean.getId())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean b, String s, Request request, Response response) {
                        try {

                            JSONObject jo = new JSONObject(s);
                            String result = jo.getString("result");
                            if ("success".equals(result)) {

                                Bundle bundle = new Bundle();
                                // The bean is passed as a Parcelable under "CaseFile", so the
                                // receiving screen must read it under the same key.
                                bundle.putParcelable("CaseFile", bean);
                                activity.startActivity(new Intent(activity, CaseFileInfoActivity.class).putExtras(bundle));
                            } else {
                                String detail = jo.getString("detail");
                                if ("illegalLogin".equals(detail)) {
                                    showToast(activity,"账号过期，请重新登录");
                                    userPreferences.putBoolean("isLogin", false);
                                    activity.startActivity(new Intent(activity, LoginActivity.class));
                                } else if ("unknownError".equals(detail)) {
                                    showToast(activity,"服务器开小差去了，马上回来！");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {

                        // A network failure only shows a toast; login state is not changed and no
                        // screen is opened.
                        showToast(activity,"网络连接错误，请检查您的网络设置");
                    }
                });
    }
}
