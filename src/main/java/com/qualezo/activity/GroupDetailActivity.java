/*
 * Shows a chat group's members in a grid and lets the user open a tapped member's profile, remove
 * members, invite new ones, and leave or disband the group. onCreate runs the setup steps in a
 * fixed order: views first, then the group lookup, then the adapter and first member load that
 * read that group, then listeners. Blocking Hyphenate calls run on the shared executor, and their
 * results come back through runOnUiThread. Backend calls go through OkHttpUtils with the saved
 * token as a header. Each one creates the shared progress dialog in onBefore and dismisses it in
 * its response and error paths.
 */
package com.qualezo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.qualezo.R;
import com.qualezo.adapter.GroupDetailAdapter;
import com.qualezo.application.MyApplication;
import com.qualezo.bean.ContactBean;
import com.qualezo.constant.PrefKeys;
import com.qualezo.executor.ExecutorHolder;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.DialogUtil;
import com.qualezo.util.UserPreferences;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群信息
 *
 */
public class GroupDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private GridView gridView;
    private View dismissButton;
    private View editNameButton;
    private TextView titleView;
    private ImageView backButton;
    /**
     * Looked up from Hyphenate's local group cache in loadGroup, then read by adapter setup,
     * member loading, disbanding and inviting.
     */
    private EMGroup group;
    private String groupId;
    /**
     * Replaced on the UI thread by loadMembers and indexed by grid position in the item click
     * handler, so its order must match the list given to the adapter.
     */
    private List<ContactBean> members;
    private GroupDetailAdapter adapter;
    private UserPreferences prefs;
    private Dialog loadingDialog;
    /**
     * Lets anonymous callbacks refer to the activity, since inside them `this` is the callback
     * object.
     */
    private GroupDetailActivity activity = this;

    /**
     * Sends a member's Hyphenate account to the backend to resolve it into a customer id and type,
     * then opens the matching doctor or patient page.
     */
    private void loadCustomer(final String hxAccount) {
        OkHttpUtils.post("https://api.example:8443/app/doctor/findCustomerByHxAccount.do")
                .headers("token", prefs.getString("token"))
                .params("hxAccount", hxAccount)
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        // The dialog is created before the request goes out so that every response
                        // and error path has one to dismiss.
                        loadingDialog = DialogUtil.createProgressDialog(activity, "正在请求");
                    }

                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        handleResponse(isFromCache,s,request,response);
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        loadingDialog.dismiss();
                        CaseFileUtils.showToast(activity,"网络连接错误，请检查您的网络设置");
                    }

                    protected void handleResponse(boolean isFromCache, String s, Request request, Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String result = jsonObject.getString("result");
                            String detail = jsonObject.getString("detail");
                            if ("success".equals(result)) {
                                loadingDialog.dismiss();
                                // On success, "detail" holds a JSON string of its own and is
                                // parsed a second time; for example
                                // {"customerId":12,"type":"doctor"} opens DoctorDetailActivity
                                // with the extra "12".
                                JSONObject detailObj = new JSONObject(detail);
                                int customerId = detailObj.getInt("customerId");
                                String type = detailObj.getString("type");
                                if ("doctor".equals(type)) {
                                    Intent intent = new Intent(activity,DoctorDetailActivity.class);
                                    intent.putExtra(PrefKeys.doctorIdKey,""+customerId);
                                    startActivity(intent);
                                } else if ("patient".equals(type)) {
                                    Intent intent = new Intent(activity,PatientDetailActivity.class);
                                    intent.putExtra("hxid",hxAccount);
                                    intent.putExtra(PrefKeys.userIdKey,""+customerId);
                                    startActivity(intent);
                                }
                            } else {
                                loadingDialog.dismiss();
                                // This detail value marks a rejected token: the login flag is
                                // cleared and the login screen is opened, while this page stays in
                                // the back stack.
                                if ("illegalLogin".equals(detail)) {
                                    CaseFileUtils.showToast(activity, "账号过期，请重新登录");
                                    prefs.putBoolean("isLogin",false);
                                    startActivity(new Intent(activity, LoginActivity.class));
                                } else {
                                    CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            loadingDialog.dismiss();
                            CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                        }
                    }
                });
    }

    /**
     * Reads the group id extra and resolves it from the local cache; the edit-name button is shown
     * only when the current user owns the group. Without the extra, group is left null.
     */
    private void loadGroup() {
        groupId = getIntent().getStringExtra("group_id");
        if (groupId != null) {
            group = EMClient.getInstance().groupManager().getGroup(groupId);
            titleView.setText(""+group.getGroupName());
            if (EMClient.getInstance().getCurrentUser().equals(group.getOwner()))
                editNameButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Notifies receivers in the same process, by local broadcast, that this group id is gone. It
     * is called from the executor thread, which LocalBroadcastManager allows.
     */
    private void sendExitBroadcast() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        Intent intent = new Intent("exit_group");
        intent.putExtra("group_id", group.getGroupId());
        localBroadcastManager.sendBroadcast(intent);
    }

    private void setupAdapter() {
        // Members can be edited by the owner, or by anyone when the group is public.
        boolean isEdit = EMClient.getInstance().getCurrentUser().equals(group.getOwner()) || group.isPublic();
        adapter = new GroupDetailAdapter(this,isEdit,adapterListener);
        gridView.setAdapter(adapter);
    }

    /**
     * Fetches the group from the server rather than the cache, so the blocking call runs on the
     * executor. Each member id becomes a ContactBean in server order.
     */
    private void loadMembers() {
        ExecutorHolder.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    EMGroup emGroup = EMClient.getInstance().groupManager().getGroupFromServer(group.getGroupId());
                    List<String> members = emGroup.getMembers();
                    List<ContactBean> loaded = null;
                    if (members != null && members.size() >= 0) {
                        loaded = new ArrayList<ContactBean>();
                        for (String member : members) {
                            ContactBean bean = new ContactBean(member);
                            loaded.add(bean);
                        }
                    }
                    final List<ContactBean> newMembers = loaded;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // If no list was built, the previous members list is kept and handed
                            // to the adapter again.
                            if (newMembers != null) {
                                GroupDetailActivity.this.members = newMembers;
                            }
                            adapter.setContacts(GroupDetailActivity.this.members);
                        }
                    });
                } catch (final HyphenateException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CaseFileUtils.showToast(activity,"获取群信息失败" + e.toString());
                        }
                    });
                }
            }
        });
    }

    /**
     * The owner disbands the group through Hyphenate directly, while every other member leaves
     * through the backend request.
     */
    private void dismissOrQuit() {
        if (EMClient.getInstance().getCurrentUser().equals(group.getOwner())) {
            destroyGroup();
        } else {
            quitGroup();
        }
    }

    /**
     * Asks the backend to remove the current user, using the group id taken from the intent; the
     * page closes only when the result is "success".
     */
    private void quitGroup() {
        OkHttpUtils.post("https://api.example:8443/app/wardmate/quitWardmateGroup.do")
                .headers("token",prefs.getString("token"))
                .params("groupId",groupId)
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        loadingDialog = DialogUtil.createProgressDialog(activity,"正在操作");
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                        loadingDialog.dismiss();
                        CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                    }

                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        handleResponse(isFromCache,s,request,response);
                    }

                    protected void handleResponse(boolean isFromCache, String s, Request request, Response response) {
                        try {
                            // Dismissing before parsing closes the dialog on success, failure and
                            // malformed responses alike.
                            loadingDialog.dismiss();
                            JSONObject json = new JSONObject(s);
                            String result = json.getString("result");
                            // Only a successful response closes the page.
                            if ("success".equals(result)) {
                                CaseFileUtils.showToast(activity,"退群成功");
                                finish();
                            } else {
                                // "detail" is read only on failure and shown in front of the
                                // failure text.
                                String detail = json.getString("detail");
                                CaseFileUtils.showToast(activity,detail + " 退群失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                        }
                    }
                });
    }

    /**
     * Disbanding is a blocking Hyphenate call, so it runs on the executor. The exit broadcast is
     * sent only after it succeeds and before the page finishes; an exception skips both.
     */
    private void destroyGroup() {
        ExecutorHolder.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    EMClient.getInstance().groupManager().destroyGroup(group.getGroupId());
                    sendExitBroadcast();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CaseFileUtils.showToast(activity,"解散群成功");
                            finish();
                        }
                    });
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CaseFileUtils.showToast(activity,"解散群失败");
                            //show toast that fail to destroy group
                        }
                    });
                }
            }
        });
    }

    /**
     * The order matters: loadGroup needs the views for the title, and initData needs group for the
     * adapter and member load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail);
        ((MyApplication) getApplication()).addActivity(this);
        initViews();
        loadGroup();
        initData();
        setListeners();
    }

    /**
     * As a field initializer, this is built when the activity is constructed, so it already exists
     * when setupAdapter passes it to the adapter during onCreate.
     */
    private GroupDetailAdapter.GroupDetailListener adapterListener = new GroupDetailAdapter.GroupDetailListener() {
        @Override
        public void onEditClick() {

        }

        // Removes the member through Hyphenate on the executor, then calls loadMembers, which
        // queues a second task to refetch. The success toast is posted once that refresh is
        // queued, not once it finishes.
        @Override
        public void onDeleteClick(final ContactBean contact) {
            ExecutorHolder.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        EMClient.getInstance().groupManager().removeUserFromGroup(group.getGroupId(), contact.getHxid());
                        loadMembers();
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(GroupDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (final HyphenateException e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(GroupDetailActivity.this, "删除失败" + e.toString(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
        }
    };

    /**
     * Also colors the status bar, so it must run after setContentView.
     */
    public void initViews() {
        gridView = (GridView) findViewById(R.id.gv_groupdetail);
        dismissButton = findViewById(R.id.group_dismiss);
        editNameButton = findViewById(R.id.edit_groupName);
        titleView = (TextView) findViewById(R.id.page_title);
        backButton = (ImageView) findViewById(R.id.finish_back);
        CaseFileUtils.setStatusBarColor(activity);
    }

    /**
     * prefs must be set here, before any request reads the token from it.
     */
    public void initData() {
        prefs = UserPreferences.getInstance();
        setupAdapter();
        loadMembers();
    }

    public void setListeners() {
        // Any press on the grid leaves the adapter's edit mode. Returning false lets the grid
        // still handle the touch, so item clicks keep working.
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (adapter.isEditMode()) {
                            adapter.setEditMode(false);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                }
                return false;
            }
        });
        editNameButton.setOnClickListener(this);
        dismissButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The grid position is used as an index into the members field, which relies on
                // the adapter showing that same list.
                ContactBean contact = members.get(position);
                if (contact != null){
                    String hxid = contact.getHxid();
                    if (!TextUtils.isEmpty(hxid)){
                        loadCustomer(hxid);
                    }
                }
            }
        });
    }

    /**
     * Every RESULT_OK result, whatever its request code, is treated as an invitation carrying a
     * "members" string array, which is sent to Hyphenate on the executor.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            final String[] members = data.getStringArrayExtra("members");
            ExecutorHolder.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        EMClient.getInstance().groupManager().addUsersToGroup(group.getGroupId(),members);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(GroupDetailActivity.this, "发送邀请成功", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (final HyphenateException e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(GroupDetailActivity.this, "发送邀请失败" +e.toString(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // The dismiss button chooses between disbanding and leaving by ownership, and the back
        // button just finishes.
        switch (v.getId()){
            case R.id.group_dismiss:
                dismissOrQuit();
                break;
            case R.id.finish_back:
                finish();
                break;
        }
    }
}
