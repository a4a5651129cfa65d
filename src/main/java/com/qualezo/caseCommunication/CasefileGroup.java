/*
 * Shows the groups that the server returns for the user's token as a list inside a stateful page,
 * and lets the user join a group or open its chat. The constructor builds the four state views
 * through StatefulPage. Building the success view also prepares the Gson parser and preference
 * store that both network calls read. loadGroups posts for the list and moves state to loading,
 * then to empty, success or error depending on the reply. Each row's button either calls joinGroup
 * or starts ChatActivity directly, and a successful join starts the same chat. groupList is shared
 * between the load callback and GroupAdapter.
 */
package com.qualezo.caseCommunication;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.lzy.okhttputils.request.PostRequest;
import com.qualezo.R;
import com.qualezo.activity.CaseFileActivity;
import com.qualezo.activity.ChatActivity;
import com.qualezo.activity.SameCaseFileConmunicateActivity;
import com.qualezo.bean.GroupData;
import com.qualezo.util.DialogUtil;
import com.qualezo.util.UserPreferences;
import com.qualezo.util.ContextHelper;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.refresh.SwipeLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CasefileGroup extends StatefulPage{

    /**
     * Assigned in createSuccessView; loadGroups sets an adapter on it, so that view must exist
     * before a load finishes.
     */
    public ListView listView;
    SwipeLayout swipeLayout;
    /**
     * Filled by loadGroups and read by GroupAdapter by position; it is cleared before each refill
     * so repeated loads do not duplicate rows.
     */
    private List<GroupData.DetailBean> groupList = new ArrayList<>();
    private Gson gson;
    private UserPreferences userStore;
    private GroupAdapter adapter;
    /**
     * Holds the dialog of the latest join request, created in onBefore and dismissed in both reply
     * callbacks.
     */
    private  Dialog progressDialog;
    private SameCaseFileConmunicateActivity activity;
    /**
     * The context must be a SameCaseFileConmunicateActivity or the cast throws. activity is set
     * first because createEmptyView, run inside initStateViews, uses it in a click listener.
     * contentLayout must exist before initStateViews adds views to it.
     */
    public CasefileGroup(Context context) {
        activity= (SameCaseFileConmunicateActivity) context;
        rootView = createContentLayout();
        initStateViews();
    }

    /**
     * Runs inside initStateViews during construction; its button opens CaseFileActivity.
     */
    @Override
    public View createEmptyView() {
        View view = ContextHelper.inflateView(R.layout.casefile_friend_empty);
        TextView systemMsg= (TextView) view.findViewById(R.id.text_desc);
        systemMsg.setText("没有同病群聊，\n修改病例名称后，再看看是否有同病群聊");
        TextView go= (TextView) view.findViewById(R.id.go_edit);
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity,CaseFileActivity.class));
            }
        });
        return view;
    }

    /**
     * The swipe_target and swipe_layout lookups fill the fields that loadGroups uses, and initData
     * and setupSwipeRefresh run here, so both happen once, during construction.
     */
    @Override
    public View createSuccessView() {
        View view = ContextHelper.inflateView(R.layout.casefile_success);
        listView= (ListView) view.findViewById(R.id.swipe_target);
        swipeLayout= (SwipeLayout) view.findViewById(R.id.swipe_layout);
        initData();
        setupSwipeRefresh();
        return view;
    }


    /**
     * Called from the error view's reload button and repeats the whole load.
     */
    @Override
    public void onRetry() {
        loadGroups();
    }

    /**
     * loadGroups and joinGroup read gson and userStore, so this must run before either. The
     * STATE_EMPTY set here lasts only until initStateViews assigns STATE_SUCCESS after
     * createSuccessView returns.
     */
    public void initData() {
        gson = new Gson();
        userStore = UserPreferences.getInstance();
        state=STATE_EMPTY;
    }

    /**
     * With both gestures off, the list changes only through loadGroups.
     */
    public void setupSwipeRefresh() {
        swipeLayout.setLoadMoreEnabled(false);
        swipeLayout.setRefreshEnabled(false);
    }

    /**
     * The loading view is shown before the request goes out; the stored token travels as a request
     * header.
     */
    public void loadGroups() {
        state=STATE_LOADING;
        updateVisibility();
        PostRequest request = OkHttpUtils.post("https://server.example:8443/api/wardmate/getWardmateGroup.do")
                .headers("token", userStore.getString("token"));
        request.execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                try {
                    // Stopped before parsing, so the refresh indicator ends even when the body is
                    // not valid JSON.
                    swipeLayout.stopRefresh();
                    JSONObject data = new JSONObject(s);
                    String result = data.getString("result");
                    if ("success".equals(result)) {
                        // The same body is parsed a second time, now into GroupData, once "result"
                        // is known to be success.
                        GroupData groupData = gson.fromJson(s, GroupData.class);
                        // An empty list switches to the empty view and leaves groupList untouched,
                        // so any earlier rows stay in the list but hidden.
                        if (groupData.getDetail().size() == 0){
                            state=STATE_EMPTY;
                            updateVisibility();
                        }else {
                            // On success groupList is rebuilt and a new adapter is set; for
                            // example, a reply with three groups gives getCount 3.
                            state=STATE_SUCCESS;
                            updateVisibility();
                            groupList.clear();
                            for (GroupData.DetailBean detailBean : groupData.getDetail()) {
                                groupList.add(detailBean);
                            }
                            adapter = new GroupAdapter();
                            listView.setAdapter(adapter);
                        }
                    } else {
                        // The state is set before "detail" is read. A reply without that key still
                        // shows the error view.
                        state=STATE_ERROR;
                        updateVisibility();
                        String detail = data.getString("detail");
                        // Only this detail value adds a toast; any other value just shows the
                        // error view.
                        if ("unknownError".equals(detail)) {
                            CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    state=STATE_ERROR;
                    updateVisibility();
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                state=STATE_ERROR;
                swipeLayout.setRefreshing(false);
                CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                updateVisibility();
            }

        });
    }

    /**
     * The group id is sent as a decimal string built by concatenation. On success ChatActivity
     * starts with that id under "userId" and chatType 2, the same extras the row uses for groups
     * already joined.
     */
    private void joinGroup(final GroupData.DetailBean detail){
        PostRequest request = OkHttpUtils.post("https://server.example:8443/api/wardmate/joinWardmateGroup.do")
                .headers("token", userStore.getString("token"))
                .params("groupId", detail.getId()+"");
        request.execute(new StringCallback() {

            @Override
            public void onBefore(BaseRequest request) {
                // Created through DialogUtil before the request is sent.
                progressDialog = DialogUtil.createProgressDialog(activity,"正在操作");
            }

            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                try {
                    progressDialog.dismiss();
                    JSONObject data = new JSONObject(s);
                    String result = data.getString("result");
                    if ("success".equals(result)) {
                        Intent intent = new Intent(activity, ChatActivity.class);
                        intent.putExtra("userId", detail.getId());
                        intent.putExtra("chatType", 2);
                        activity.startActivity(intent);
                    } else {
                        // The server's detail text is shown to the user unchanged.
                        String message = data.getString("detail");
                        CaseFileUtils.showToast(activity,message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                progressDialog.dismiss();
                CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
            }
        });
    }


    /**
     * Rows are read directly from groupList by position, not through getItem or getItemId.
     */
    class GroupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return groupList == null ? 0 : groupList.size();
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
            View view=View.inflate(activity,R.layout.casefile_group_item,null);
            ViewHolder holder=new ViewHolder(view);
            // Final so the click listeners below can capture this entry.
            final GroupData.DetailBean detail = groupList.get(position);
            // Concatenating with "" turns a null name into the text "null" instead of throwing.
            holder.groupName.setText(detail.getName()+"");
            // A false status means the user has not joined: the button calls joinGroup. Otherwise
            // it opens the group chat directly.
            if (!detail.isStatus()){
                holder.enterGroup.setText("加入群聊");
                holder.enterGroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        joinGroup(detail);
                    }
                });
            }else {
                holder.enterGroup.setText("已加入");
                holder.enterGroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(activity,ChatActivity.class);
                        intent.putExtra("userId",detail.getId());
                        intent.putExtra("chatType",2);
                        activity.startActivity(intent);
                    }
                });
            }

            return view;
        }

        /**
         * ButterKnife.bind fills both fields through the generated binding class, which throws if
         * either id is missing from the row layout.
         */
        class ViewHolder {
            @BindView(R.id.group_name)
            TextView groupName;
            @BindView(R.id.enter_group)
            TextView enterGroup;

            ViewHolder(View view) {
                ButterKnife.bind(this,view);
            }
        }
    }
}
