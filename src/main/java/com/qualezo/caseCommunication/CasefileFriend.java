/*
 * Shows the case records returned for the stored token, each with a count and preview of similar
 * records, in a list with pull-to-refresh. A full load, started through onRetry, sets the page to
 * loading, posts the token and page 0 to the server, then switches to an empty, success or error
 * view. A pull gesture runs the same request through refreshCasefiles without the loading state.
 * Both paths refill the shared casefiles list, which PersonCaseAdapter reads to build each row,
 * and a row's more link opens MoreSimilarActivity for that record. createSuccessView must run
 * before any request, since it sets up the list, the swipe layout, gson and prefs that the
 * callbacks use.
 */
package com.qualezo.caseCommunication;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.PostRequest;
import com.qualezo.R;
import com.qualezo.activity.CaseFileActivity;
import com.qualezo.activity.MoreSimilarActivity;
import com.qualezo.activity.SameCaseFileConmunicateActivity;
import com.qualezo.bean.CaseFile;
import com.qualezo.bean.SameCaseFile;
import com.qualezo.refresh.SwipeLayout;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.ContextHelper;
import com.qualezo.util.UserPreferences;
import com.qualezo.view.CaseFileLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CasefileFriend extends StatefulPage implements OnRefreshListener {
    private SameCaseFileConmunicateActivity activity;
    public ListView listView;
    SwipeLayout swipeLayout;
    private PersonCaseAdapter adapter;
    private Gson gson;
    private List<SameCaseFile.DetailBean> casefiles = new ArrayList<>();
    private UserPreferences prefs;
    private static int loadStatus = 0;

    public CasefileFriend(Context context) {
        // The cast fails with ClassCastException unless the context is a
        // SameCaseFileConmunicateActivity.
        activity = (SameCaseFileConmunicateActivity) context;
        rootView = createContentLayout();
        initStateViews();
    }

    @Override
    public View createEmptyView() {
        // The empty view's link leads on to CaseFileActivity, so a page with no records still
        // offers a next step.
        View view = ContextHelper.inflateView(R.layout.casefile_friend_empty);
        TextView goEdit = (TextView) view.findViewById(R.id.go_edit);
        goEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, CaseFileActivity.class));
            }
        });
        return view;
    }

    @Override
    public View createSuccessView() {
        View view = ContextHelper.inflateView(R.layout.casefile_success);
        listView = (ListView) view.findViewById(R.id.swipe_target);
        swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe_layout);
        // This must run before any request, because both requests read prefs and gson, which it
        // assigns.
        initData();
        // setupSwipeRefresh uses swipeLayout, so it comes after the lookups above. It enables refresh and
        // disables load-more.
        setupSwipeRefresh();
        return view;
    }

    public void initData() {
        gson = new Gson();
        prefs = UserPreferences.getInstance();


    }

    public void setupSwipeRefresh() {
        swipeLayout.setLoadMoreEnabled(false);
        swipeLayout.setRefreshEnabled(true);
        swipeLayout.setOnRefreshListener(this);

    }

    @Override
    public void onRetry() {
        // Retrying runs the full load, so the page passes back through the loading state.
        loadCasefiles();
    }


    /**
     * Full load. state is 1 while waiting. It becomes 2 for an empty list, 4 for a non-empty one
     * and 3 on network failure, and updateVisibility runs after each change.
     */
    public void loadCasefiles() {
        state = STATE_LOADING;
        updateVisibility();
        PostRequest postRequest = OkHttpUtils.post("https://api.casebook.example:8443/app/wardmate/getWardmateExt.do");
        // The token read from UserPreferences goes in a header, and only page 0 is ever requested,
        // in line with load-more being disabled.
        postRequest.headers("token", prefs.getString("token"));
        postRequest.params("page", "0");
        postRequest.execute(new StringCallback() {

            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                try {
                    // The refresh indicator is stopped before parsing, so it stops even when the
                    // body turns out not to be JSON.
                    swipeLayout.stopRefresh();
                    JSONObject jsonObject = new JSONObject(s);
                    if ("success".equals(jsonObject.getString("result"))) {
                        SameCaseFile detail = gson.fromJson(s, SameCaseFile.class);
                        if (detail.getDetail().size() == 0) {
                            state = STATE_EMPTY;
                            updateVisibility();
                        } else {
                            // updateVisibility runs before casefiles is refilled, and the rows
                            // appear once the new adapter is attached a few lines on.
                            state = STATE_SUCCESS;
                            updateVisibility();
                            // Clearing first means a reload replaces the rows rather than
                            // appending to them: a first load of 3 records followed by a load of 2
                            // leaves 2.
                            casefiles.clear();
                            for (SameCaseFile.DetailBean detailBean : detail.getDetail()) {
                                casefiles.add(detailBean);
                            }
                            // A new adapter is built on every non-empty full load, and it reads
                            // casefiles directly, so it keeps no copy of the data.
                            adapter = new PersonCaseAdapter();
                            listView.setAdapter(adapter);
                            loadStatus = 1;
                        }
                    } else {
                        state = STATE_ERROR;
                        updateVisibility();
                        // Every non-success reply shows the error view, but the toast appears only
                        // when detail is unknownError. A reply with no detail key throws here and
                        // reaches the catch block, which sets the same error state.
                        if ("unknownError".equals(jsonObject.getString("detail"))) {
                            CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    state = STATE_ERROR;
                    updateVisibility();
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                state = STATE_ERROR;
                // setRefreshing(false) clears the indicator here because stopRefresh is called
                // only from onResponse.
                swipeLayout.setRefreshing(false);
                CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                updateVisibility();
            }
        });

    }

    /**
     * Pull-to-refresh reload. It sends the same request and sets the same states as
     * loadCasefiles, and every outcome also ends the refresh indicator with
     * setRefreshing(false).
     */
    public void refreshCasefiles() {
        PostRequest postRequest = OkHttpUtils.post("https://api.casebook.example:8443/app/wardmate/getWardmateExt.do");
        postRequest.headers("token", prefs.getString("token"));
        postRequest.params("page", "0");
        postRequest.execute(new StringCallback() {

            @Override
            public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                try {
                    swipeLayout.stopRefresh();
                    JSONObject jsonObject = new JSONObject(s);
                    if ("success".equals(jsonObject.getString("result"))) {
                        SameCaseFile detail = gson.fromJson(s, SameCaseFile.class);
                        if (detail.getDetail().size() == 0) {
                            state = STATE_EMPTY;
                            updateVisibility();
                            swipeLayout.setRefreshing(false);
                        } else {
                            state = STATE_SUCCESS;
                            updateVisibility();
                            casefiles.clear();
                            for (SameCaseFile.DetailBean detailBean : detail.getDetail()) {
                                casefiles.add(detailBean);
                            }
                            // adapter is created only by a non-empty result in loadCasefiles, so
                            // this line relies on such a load having come first. The existing
                            // adapter then redraws from the refilled casefiles.
                            adapter.notifyDataSetChanged();
                            swipeLayout.setRefreshing(false);
                            loadStatus = 1;
                        }
                    } else {
                        // Unlike loadCasefiles, a non-success reply here only ends the refresh and
                        // may show a toast, leaving the current state and view as they were.
                        swipeLayout.setRefreshing(false);
                        if ("unknownError".equals(jsonObject.getString("detail"))) {
                            CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
                        }
                    }
                } catch (JSONException e) {
                    // A body that is not JSON is only logged: the state is left unchanged and
                    // setRefreshing(false) is not called, though stopRefresh has already run.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                swipeLayout.setRefreshing(false);
                // A network failure during a pull does switch to the error view, as in the full
                // load.
                state = STATE_ERROR;
                CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
                updateVisibility();
            }
        });
    }

    @Override
    public void onRefresh() {
        refreshCasefiles();
    }

    class PersonCaseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count always follows casefiles, which both request paths clear and refill.
            return casefiles.size();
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
            // Each call inflates a new row and binds a new holder to it, rather than reusing
            // convertView.
            View view = View.inflate(activity, R.layout.casefile_friend_layout, null);
            ViewHolder holder = new ViewHolder(view);
            // detail is final so the click handler below can read the record this row was built
            // for.
            final SameCaseFile.DetailBean detail = casefiles.get(position);
            String casefileName = detail.getRecordName();
            // An empty or null record name is shown as a fixed placeholder text.
            if (!TextUtils.isEmpty(casefileName)) {
                holder.casefileName.setText(casefileName);
            } else {
                holder.casefileName.setText("未填写疾病名称");
            }
            List<CaseFile.DetailBean> similarCase = detail.getSimilarRecord();
            // getSimilarRecord must not return null, or size() throws. With 3 similar records the
            // label reads (3份相似病例) and the preview layout gets all three, and with 0 the setData
            // call is skipped.
            int number = similarCase.size();
            holder.casefileNumber.setText("(" + number + "份相似病例)");
            if (number > 0) {
                holder.casefileLayout.setData(activity, similarCase);
            }
            holder.moreCasefile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//跳转至更多的相似病例
                    Intent intent = new Intent(activity, MoreSimilarActivity.class);
                    // Appending an empty string turns the id into a String, so the extra is put as
                    // a String rather than a number.
                    intent.putExtra("casefile_id",detail.getRecordId()+"");
                    intent.putExtra("casefile_state",detail.getStatus());
                    intent.putExtra("casefileName",detail.getRecordName());
                    activity.startActivity(intent);
                }
            });
            return view;
        }

        class ViewHolder {
            @BindView(R.id.casefile_name)
            TextView casefileName;
            @BindView(R.id.casefile_number)
            TextView casefileNumber;
            @BindView(R.id.more_casefile)
            LinearLayout moreCasefile;
            @BindView(R.id.casefile_layout)
            CaseFileLayout casefileLayout;

            ViewHolder(View view) {
                // Binding goes through the generated
                // CasefileFriend$PersonCaseAdapter$ViewHolder_ViewBinding, which fills all four
                // fields or throws if a view is missing.
                ButterKnife.bind(this, view);
            }
        }
    }
}
