/*
 * Hosts a chat conversation in an EaseChatFragment and connects its callbacks to app screens and
 * server lookups. Text messages carry a MsgType attribute and a MsgContent attribute. Bubble
 * clicks read them to fetch a record and open a detail screen, and ChatRowProvider reads the same
 * MsgType to pick a custom row. Extend-menu items start picker activities, and their results
 * return through onActivityResult as new tagged messages. onCreate must call initChatFragment
 * before initChatListener, because the listener is attached to the fragment created there. The
 * three request helpers share the loadingDialog field: each shows it in onBefore and dismisses it
 * on a response or an error.
 */
package com.qualezo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.BaseAdapter;

import com.google.gson.Gson;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowAppraise;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowCaseFile;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowThankDoctor;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.lzy.okhttputils.request.PostRequest;
import com.qualezo.R;
import com.qualezo.application.MyApplication;
import com.qualezo.bean.BodyCheck;
import com.qualezo.bean.CaseFile;
import com.qualezo.constant.PrefKeys;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.DialogUtil;
import com.qualezo.util.UserPreferences;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends AppCompatActivity {

    /**
     * Supplies the token header for every request, and holds the isLogin flag that is cleared when
     * the server reports an illegal login.
     */
    private UserPreferences userPrefs = UserPreferences.getInstance();
    /**
     * Gives the anonymous callbacks and the inner provider this activity as a Context, since
     * inside them `this` is the callback object.
     */
    private ChatActivity activity=this;
    private EaseChatFragment chatFragment;
    private String chatUserId;
    private LocalBroadcastManager localBroadcastManager;
    private int chatType;
    /**
     * Holds the progress dialog of the latest request. Each helper's onBefore replaces it, and its
     * response or error branch dismisses it.
     */
    private Dialog loadingDialog;
    /**
     * Keeps the last parsed health-archive record, which is passed as a Parcelable to its detail
     * screen.
     */
    private BodyCheck.DetailBean bodyCheckDetail;
    /**
     * Keeps the last parsed case-file record, passed the same way to CaseFileInfoActivity.
     */
    private CaseFile.DetailBean caseFileDetail;
    /**
     * These six row types run from 1 to 6, and getCustomChatRowType returns them by MsgType and
     * message direction. 0 is used for every other message, and getCustomChatRowTypeCount reports
     * 6 to match.
     */
    private int caseFileReceiveType = 1;
    private int caseFileSendType = 2;
    private int inviteReceiveType = 3;
    private int inviteSendType = 4;
    private int thankReceiveType = 5;
    private int thankSendType = 6;

    public void initStatusBar() {
        CaseFileUtils.setStatusBarColor(activity);
    }

    /**
     * Passes all of the intent extras to the fragment as its arguments, so the fragment sees the
     * same userId and chatType as this activity. The fragment is placed in R.id.fl_chat.
     */
    public void initChatFragment() {
        chatFragment = new EaseChatFragment();
        // The conversation peer is the recipient of every message sent from onActivityResult, and
        // it is also passed on as group_id or hxid.
        chatUserId = getIntent().getStringExtra("userId");
        chatType = getIntent().getExtras().getInt("chatType");
        chatFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_chat, chatFragment).commit();

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    public void initChatListener() {
        // Every callback below closes over chatUserId and activity, so both must be set before any
        // callback fires.
        chatFragment.setChatFragmentListener(new EaseChatFragment.EaseChatFragmentHelper() {
            @Override
            public void onSetMessageAttributes(EMMessage message) {

            }

            @Override
            public void onEnterToChatDetails() {
                Intent intent = new Intent(ChatActivity.this, GroupDetailActivity.class);
                intent.putExtra("group_id", chatUserId);
                startActivity(intent);
            }

            @Override
            public void onAvatarClick(final String hxAccount) {
                openCustomerDetail(hxAccount);
            }

            @Override
            public void onAvatarLongClick(String username) {

            }

            // The invite check and the record check are separate ifs, so an invite message opens
            // JudgeDoctorActivity on its own. caseFile and physicalFile messages carry a record id
            // in MsgContent, and that id is fetched by the matching loader.
            @Override
            public boolean onMessageBubbleClick(EMMessage message) {
                if ("invite".equals(message.getStringAttribute("MsgType",""))){
                    startActivity(new Intent(activity, JudgeDoctorActivity.class).putExtra("hxid", chatUserId));
                }
                if ("caseFile".equals(message.getStringAttribute("MsgType",""))) {
                    String relationId = message.getStringAttribute("MsgContent", "");
                    loadCaseFile(relationId);
                } else if ("physicalFile".equals(message.getStringAttribute("MsgType",""))) {
                    String relationId = message.getStringAttribute("MsgContent", "");
                    loadBodyCheck(relationId);
                }
                return false;
            }

            @Override
            public void onMessageBubbleLongClick(EMMessage message) {

            }

            // Item 4 starts a reward screen with request code 1001, and item 3 starts a case-file
            // picker with request code 4. Both codes are handled in onActivityResult. Any other id
            // returns false.
            @Override
            public boolean onExtendMenuItemClick(int itemId, View view) {
                if (itemId == 4) {
                    Intent intent = new Intent(activity, CaseRewardActivity.class).putExtra("source", "THANK").putExtra("hxid", chatUserId);
                    startActivityForResult(intent, 1001);
                } else if (itemId == 3) {
                    startActivityForResult(new Intent(activity, SelectCaseFileActivity.class), 4);
                } else {
                    return false;
                }
                return true;
            }


            @Override
            public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
                // Builds a new provider on each call. The provider keeps no state of its own and
                // only reads this activity's row-type fields.
                return new ChatRowProvider();
            }

            @Override
            public void onRightTitleImageClick(String hxAccount) {
                openCustomerDetail(hxAccount);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or one that returns no data, sends nothing.
        if ((data != null) && (resultCode == RESULT_OK)) {
            if (requestCode == 4) {
                // The long is sent as a string because every reader uses getStringAttribute. For
                // example, 42 becomes "42", and a missing extra becomes "-1". MsgType is copied as
                // the picker returns it. Only caseFile or physicalFile values are recognised by
                // the bubble click and the row provider.
                long msgContent = data.getLongExtra("MsgContent", -1);
                String msgType = data.getStringExtra("MsgType");
                EMMessage message = EMMessage.createTxtSendMessage("[健康档案]", chatUserId);
                message.setAttribute("MsgType", msgType);
                message.setAttribute("MsgContent", "" + msgContent);
                chatFragment.sendMessage(message);
            } else if (requestCode == 1001) {
                // The reward amount goes into MsgContent unchanged, and getCustomChatRow shows it
                // in the thank-you row with a unit suffix.
                String rewardNum = data.getStringExtra("rewardNum");
                EMMessage message = EMMessage.createTxtSendMessage("[答谢医生]", chatUserId);
                message.setAttribute("MsgType", "thankDoctor");
                message.setAttribute("MsgContent", rewardNum);
                chatFragment.sendMessage(message);
            }
        }
    }

    /**
     * Posts the account together with the token. On success, detail is a JSON string holding
     * customerId and type. A doctor opens DoctorDetailActivity and a patient opens
     * PatientDetailActivity. For any other type the dialog is dismissed and nothing else happens.
     */
    private void openCustomerDetail(final String hxAccount) {
        PostRequest request = OkHttpUtils.post("https://www.clinic-chat.example:8443/api/doctor/findCustomerByHxAccount.do")
                .headers("token", userPrefs.getString("token"))
                .params("hxAccount", hxAccount);
        request.execute(new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                loadingDialog = DialogUtil.createProgressDialog(activity, "正在请求");
            }

            @Override
            public void onResponse(boolean isFromCache, String json, Request request, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String result = jsonObject.getString("result");
                    // detail is read before result is checked. A response without detail reads it
                    // as an empty string.
                    String detail = jsonObject.optString("detail");
                    if ("success".equals(result)) {
                        loadingDialog.dismiss();
                        JSONObject detailObj = new JSONObject(detail);
                        int customerId = detailObj.getInt("customerId");
                        String type = detailObj.getString("type");
                        if ("doctor".equals(type)) {
                            Intent intent = new Intent(activity, DoctorDetailActivity.class);
                            // The numeric id is passed as a string; for example, customerId 17
                            // becomes "17".
                            intent.putExtra(PrefKeys.doctorIdKey, "" + customerId);
                            startActivity(intent);
                        } else if ("patient".equals(type)) {
                            Intent intent = new Intent(activity, PatientDetailActivity.class);
                            intent.putExtra("hxid", hxAccount);
                            intent.putExtra(PrefKeys.userIdKey, "" + customerId);
                            startActivity(intent);
                        }
                    } else {
                        loadingDialog.dismiss();
                        // An expired login clears isLogin and opens LoginActivity. This activity
                        // is not finished, so it stays on the back stack.
                        if ("illegalLogin".equals(detail)){
                            CaseFileUtils.showToast(activity, "账号过期，请重新登录");
                            userPrefs.putBoolean("isLogin", false);
                            startActivity(new Intent(activity, LoginActivity.class));
                        }else{
                            CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                loadingDialog.dismiss();
                CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
            }
        });
    }

    /**
     * Fetches a health-archive record by id and parses detail with Gson into BodyCheck.DetailBean.
     * The record is passed to BodyCheckDetailActivity under PrefKeys.bodyCheckKey.
     */
    private void loadBodyCheck(String relationId) {
        PostRequest request = OkHttpUtils.post("https://www.clinic-chat.example:8443/api/healthArchives/getHealthArchivesById.do")
                .headers("token", userPrefs.getString("token"))
                .params("id", relationId);
        request.execute(new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                loadingDialog = DialogUtil.createProgressDialog(activity, "正在请求");
            }

            @Override
            public void onResponse(boolean isFromCache, String json, Request request, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String result = jsonObject.getString("result");
                    if ("success".equals(result)) {
                        Gson gson = new Gson();
                        // getString is used here rather than optString, so a success response
                        // without detail throws and goes to the catch below.
                        String detail = jsonObject.getString("detail");

                        bodyCheckDetail = gson.fromJson(detail, BodyCheck.DetailBean.class);

                        loadingDialog.dismiss();

                        Bundle bundle = new Bundle();
                        bundle.putParcelable(PrefKeys.bodyCheckKey, bodyCheckDetail);
                        startActivity(new Intent(activity, BodyCheckDetailActivity.class).putExtras(bundle));
                    } else {
                        loadingDialog.dismiss();
                        CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                loadingDialog.dismiss();
                CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
            }
        });
    }

    /**
     * Follows the same steps as loadBodyCheck but for a case record. The result is passed under
     * the literal key "CaseFile" to CaseFileInfoActivity.
     */
    private void loadCaseFile(String relationId) {
        PostRequest request = OkHttpUtils.post("https://www.clinic-chat.example:8443/api/record/findRecordById.do")
                .headers("token", userPrefs.getString("token"))
                .params("id", relationId);
        request.execute(new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                loadingDialog = DialogUtil.createProgressDialog(activity, "正在请求");
            }

            @Override
            public void onResponse(boolean isFromCache, String json, Request request, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String result = jsonObject.getString("result");
                    if ("success".equals(result)) {
                        Gson gson = new Gson();
                        String detail = jsonObject.getString("detail");

                        caseFileDetail = gson.fromJson(detail, CaseFile.DetailBean.class);

                        loadingDialog.dismiss();

                        Bundle bundle = new Bundle();
                        bundle.putParcelable("CaseFile", caseFileDetail);
                        startActivity(new Intent(activity, CaseFileInfoActivity.class).putExtras(bundle));
                    } else {
                        loadingDialog.dismiss();
                        CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                loadingDialog.dismiss();
                CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        MyApplication myApplication = (MyApplication) this.getApplication();
        // Registers this activity in the application's activity list before any of the chat setup
        // runs.
        myApplication.addActivity(this);

        initStatusBar();
        initChatFragment();
        initChatListener();
    }

    /**
     * Maps tagged text messages to custom chat rows. getCustomChatRowType and getCustomChatRow
     * must test the same MsgType values in the same order, so that a type number and its row class
     * always match.
     */
    private final class ChatRowProvider implements EaseCustomChatRowProvider {
        @Override
        public int getCustomChatRowTypeCount() {
            return 6;
        }

        @Override
        public int getCustomChatRowType(EMMessage message) {
            // Non-text messages always get type 0, whatever their attributes.
            if (message.getType() == EMMessage.Type.TXT) {
                if ("caseFile".equals(message.getStringAttribute("MsgType", "")) || "physicalFile".equals(message.getStringAttribute("MsgType", ""))) {
                    // For example, a received caseFile message gets type 1 and a sent one gets
                    // type 2. physicalFile shares both types and the same row class.
                    return message.direct() == EMMessage.Direct.RECEIVE ? caseFileReceiveType : caseFileSendType;
                } else if ("invite".equals(message.getStringAttribute("MsgType", ""))) {
                    return message.direct() == EMMessage.Direct.RECEIVE ? inviteReceiveType : inviteSendType;
                } else if ("thankDoctor".equals(message.getStringAttribute("MsgType", ""))) {
                    return message.direct() == EMMessage.Direct.RECEIVE ? thankReceiveType : thankSendType;
                } else {
                    return 0;
                }
            }
            return 0;
        }

        @Override
        public EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter) {
            if (message.getType() == EMMessage.Type.TXT) {
                if ("caseFile".equals(message.getStringAttribute("MsgType", "")) || "physicalFile".equals(message.getStringAttribute("MsgType", ""))) {
                    return new EaseChatRowCaseFile(activity, message, position, adapter);
                } else if ("invite".equals(message.getStringAttribute("MsgType", ""))) {
                    return new EaseChatRowAppraise(activity, message, position, adapter);
                } else if ("thankDoctor".equals(message.getStringAttribute("MsgType", ""))) {
                    EaseChatRowThankDoctor chatRowThankDoctor = new EaseChatRowThankDoctor(activity, message, position, adapter);
                    String thankNum = message.getStringAttribute("MsgContent", "");
                    // The row text is MsgContent followed by a unit suffix; for example,
                    // MsgContent "20" is shown as "20" plus the suffix.
                    chatRowThankDoctor.thank_num.setText(thankNum + "医票");
                    return chatRowThankDoctor;
                }
            }
            // Returns null for exactly the messages that getCustomChatRowType maps to 0.
            return null;
        }
    }
}
