/*
 * Shows one case comment as a header and, below it, a paged list of further comments fetched from
 * the server, with a like button on each row. onCreate runs initViews, whose populateHeader reads
 * the header comment from the intent, and then setupStateViews, which builds four stacked state
 * views. Building the success view fetches page 0 through initData, so comment, gson, preferences,
 * swipeLayout and listView must all be set before that call. The integer viewState picks which
 * view updateVisibility shows: 0 or 1 loading, 2 empty, 3 error, 4 success. Pull-to-refresh
 * reloads page 0, and load-more requests pageNumber and appends to the comments list that the
 * adapter reads.
 */
package com.qualezo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.PostRequest;
import com.qualezo.R;
import com.qualezo.application.MyApplication;
import com.qualezo.bean.CaseComment;
import com.qualezo.bean.StringConstans;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.ContextHelper;
import com.qualezo.util.DateUtils2;
import com.qualezo.util.UserPreferences;
import com.qualezo.refresh.SwipeLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *@Description：病例详情页的病例评论页面
 */
public class CaseFileCommentActivity extends AppCompatActivity implements OnClickListener, OnLoadMoreListener, OnRefreshListener {

	private CaseFileCommentActivity activity = this;
	private UserPreferences preferences;
	private Gson gson;
	/**
	 * Comment bean from the intent; its id and recordId are sent with every page request.
	 */
	private CaseComment.DetailBean comment;
	/**
	 * Last parsed response; both page loaders overwrite it.
	 */
	private CaseComment caseComment;
	/**
	 * Starts at 0, so the loading view stays visible until the first response sets 2, 3 or 4.
	 */
	public int viewState = 0;
	public FrameLayout containerLayout;
	public View loadingView;
	public View emptyView;
	public View errorView;
	public View successView;
	private TextView titleView;
	private ImageView backButton;
	private SwipeLayout swipeLayout;
	private ListView listView;
	/**
	 * Backing list for CommentAdapter; the first page replaces its contents and later pages append
	 * to it.
	 */
	private ArrayList<CaseComment.DetailBean> comments = new ArrayList<CaseComment.DetailBean>();
	/**
	 * Index of the next page to request. It is static, so the value is kept across instances of
	 * this activity; a non-empty first page sets it back to 1.
	 */
	private static int pageNumber = 0;
	/**
	 * Created on the first non-empty page and reused after that.
	 */
	private CommentAdapter commentAdapter;

	// 加载头视图
	private void populateHeader() {
		final CircleImageView userHeadView = (CircleImageView) findViewById(R.id.comment_user_avator);
		TextView userNameView = (TextView) findViewById(R.id.comment_user_name);
		TextView commentDoubtView = (TextView) findViewById(R.id.comment_content);
		TextView commentTimeView = (TextView) findViewById(R.id.comment_time);
		TextView commentNumView = (TextView) findViewById(R.id.re_comment_num);
		final ImageView iconAppraiseView = (ImageView) findViewById(R.id.icon_appraise);
		final TextView numberAppraiseView = (TextView) findViewById(R.id.number_appraise);
		
		// Must run before loadFirstPage, which reads comment's id and recordId.
		comment = getIntent().getExtras().getParcelable(StringConstans.Comment);
		
		// 加载头像
		Glide.with(activity).load(comment.getUserImage()).into(userHeadView);
	
		// String concatenation turns a null name into the text "null" instead of throwing.
		userNameView.setText("" + comment.getUserName());
	
		commentDoubtView.setText("" + comment.getContent());
	
		// 需要将获取到的时间戳转为形式如1天前的时间
		commentTimeView.setText(DateUtils2.timeAgo("" + comment.getTime()));
		
		// INVISIBLE hides the reply count but keeps its space in the layout.
		commentNumView.setVisibility(View.INVISIBLE);

		iconAppraiseView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			}
		});
	
		numberAppraiseView.setText(""+comment.getPraiseAmount());
		
	}

	/**
	 * 加载第一页评价列表
	 */
	private void loadFirstPage() {
		// Always asks for page 0; both the initial load and pull-to-refresh use it.
		PostRequest commentPost = OkHttpUtils.post("https://api.example:8443/app/appraise/findAppraise.do")
				.headers("token", preferences.getString("token"))
				.params("id", "" + comment.getId())
				.params("recordId", "" + comment.getRecordId())
				.params("page", "" + 0);
		commentPost.execute(new StringCallback() {

			@Override
			public void onResponse(boolean isFromCache, String s, Request request, Response response) {
				try {
					JSONObject jsonObject = new JSONObject(s);
					String result = jsonObject.getString("result");
					if ("success".equals(result)) {
						// Once the result field reads success, Gson parses the whole body again
						// into CaseComment.
						caseComment = gson.fromJson(s, CaseComment.class);
						if (caseComment.getDetail().size() == 0) {
							// An empty first page shows the empty view and leaves pageNumber
							// unchanged.
							viewState = 2;
							updateVisibility();
							swipeLayout.setRefreshing(false);
						} else {
							viewState = 4;
							updateVisibility();
							// Clearing first makes a refresh replace the list instead of appending
							// a second copy.
							comments.clear();
							for (CaseComment.DetailBean bean : caseComment.getDetail()) {
								comments.add(bean);
							}
							if (commentAdapter == null) {
								commentAdapter = new CommentAdapter();
								listView.setAdapter(commentAdapter);
							} else {
								commentAdapter.notifyDataSetChanged();
							}
							swipeLayout.setRefreshing(false);
							// Page 0 has been consumed, so the next load-more asks for page 1.
							pageNumber = 1;
						}
					} else {
						viewState = 3;
						swipeLayout.setRefreshing(false);
						// getString throws JSONException when the body has no detail field; the
						// catch below prints it, and the refresh spinner has already been stopped.
						String detail = jsonObject.getString("detail");
						if ("illegalLogin".equals(detail)) {
							CaseFileUtils.showToast(activity, "账号过期，请重新登录");
							// Clears the login flag and opens the login screen; this activity
							// stays on the back stack.
							preferences.putBoolean("isLogin", false);
							activity.startActivity(new Intent(activity, LoginActivity.class));
							updateVisibility();
						} else if ("unknownError".equals(detail)) {
							CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(boolean isFromCache, Call call, Response response, Exception e) {
				// A network failure switches to the error view and stops the refresh spinner.
				viewState = 3;
				updateVisibility();
				CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
				swipeLayout.setRefreshing(false);
			}

		});
		
	}
	
	/**
	 * 加载下一页评价列表
	 */
	private void loadNextPage() {
		// Sends the current pageNumber; the other parameters match loadFirstPage.
		PostRequest post = OkHttpUtils.post("https://api.example:8443/app/appraise/findAppraise.do")
				.headers("token", preferences.getString("token"))
				.params("id", "" + comment.getId())
				.params("recordId", "" + comment.getRecordId())
				.params("page", String.valueOf(pageNumber));
		post.execute(new StringCallback()
		{

			@Override
			public void onResponse(boolean isFromCache, String s, Request request, Response response)
			{
				try
				{
					JSONObject jsonObject = new JSONObject(s);
					String result = jsonObject.getString("result");
					if ("success".equals(result))
					{
						caseComment = gson.fromJson(s, CaseComment.class);
						int commentSize = caseComment.getDetail().size();
						// Example: after the first page pageNumber is 1. A non-empty reply to page
						// 1 is appended and raises it to 2. An empty reply to page 2 leaves it at
						// 2 and marks the list as having no more items.
						if (commentSize != 0)
						{
							for (CaseComment.DetailBean bean : caseComment.getDetail())
							{
								comments.add(bean);
							}
							// Relies on commentAdapter having been created by a non-empty first
							// page.
							commentAdapter.notifyDataSetChanged();
							pageNumber++;
						} else
						{
							// This branch runs only when commentSize is 0, so the argument is
							// always true.
							swipeLayout.setHasNoMore(commentSize == 0);
						}
						// Stops the load-more indicator on every successful reply, empty or not.
						swipeLayout.setLoadingMore(false);
					} else
					{
						viewState = 3;
						swipeLayout.setLoadingMore(false);
						String detail = jsonObject.getString("detail");
						if ("illegalLogin".equals(detail))
						{
							CaseFileUtils.showToast(activity, "账号过期，请重新登录");
							preferences.putBoolean("isLogin", false);
							activity.startActivity(new Intent(activity, LoginActivity.class));
							updateVisibility();
						} else if ("unknownError".equals(detail))
						{
							CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
						}
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onError(boolean isFromCache, Call call, Response response, Exception e) {
				viewState = 3;
				updateVisibility();
				CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
				swipeLayout.setLoadingMore(false);
			}

		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews looks up its views.
		setContentView(R.layout.activity_more_comment_info);
		((MyApplication) getApplication()).addActivity(this);
		initViews();
		// Runs after initViews because the success view's initData writes to titleView and
		// loadFirstPage reads comment.
		setupStateViews();
	}

	public void initViews() {
		containerLayout = (FrameLayout) findViewById(R.id.fl_container);
		titleView = (TextView) findViewById(R.id.page_title);
		backButton = (ImageView) findViewById(R.id.finish_back);
		CaseFileUtils.setStatusBarColor(activity);
		populateHeader();

	}

	/**
	 * Each view is created only once, guarded by its null check, and all four are added to the
	 * same FrameLayout; updateVisibility then hides all but one.
	 */
	public void setupStateViews() {
		if (loadingView == null) {
			loadingView = createLoadingView();
			containerLayout.addView(loadingView);
		}
		if (emptyView == null) {
			emptyView = createEmptyView();
			containerLayout.addView(emptyView);
		}
		if (errorView == null) {
			errorView = createErrorView();
			containerLayout.addView(errorView);
		}
		if (successView == null) {
			successView = createSuccessView();
			containerLayout.addView(successView);
		}
		updateVisibility();
	}

	public View createLoadingView() {
		return ContextHelper.inflateView(R.layout.layout_loading);
	}

	public View createEmptyView() {
		return ContextHelper.inflateView(R.layout.cumment_layout_empty);
	}

	public View createErrorView() {
		View errorView = ContextHelper.inflateView(R.layout.layout_error);
		TextView button = (TextView) errorView.findViewById(R.id.btn_reload);
		button.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			}
		});
		return errorView;
	}

	/**
	 * The order matters: inflateSuccessLayout assigns swipeLayout and listView, which initData's
	 * request callbacks use, and bindListeners attaches to that same swipeLayout.
	 */
	public View createSuccessView() {
		View successView = inflateSuccessLayout();
		initData();
		bindListeners();
		return successView;
	}

	public View inflateSuccessLayout() {
		View successView = ContextHelper.inflateView(R.layout.cumment_layout_success);
		swipeLayout = (SwipeLayout) successView.findViewById(R.id.swipe_layout);
		listView = (ListView) successView.findViewById(R.id.swipe_target);
		return successView;
	}

	/**
	 * gson and preferences are created here, before loadFirstPage, because the request header and
	 * the response parsing need them.
	 */
	public void initData() {
		titleView.setText("详细");
		// 数据处理
		gson = new Gson();
		preferences = UserPreferences.getInstance();
		// 加载第一页评价数据
		loadFirstPage();
	}

	public void bindListeners() {
		backButton.setOnClickListener(this);
		swipeLayout.setLoadMoreEnabled(true);
		swipeLayout.setRefreshEnabled(true);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setOnLoadMoreListener(this);
	}

	/**
	 * Views that are still null are skipped, so calling this before all four exist does not throw.
	 */
	public void updateVisibility() {
		if (null != loadingView) {
			loadingView.setVisibility(viewState == 1 || viewState == 0 ? View.VISIBLE : View.GONE);
		}
		if (null != emptyView) {
			emptyView.setVisibility(viewState == 2 ? View.VISIBLE : View.GONE);
		}
		if (null != errorView) {
			errorView.setVisibility(viewState == 3 ? View.VISIBLE : View.GONE);
		}
		if (null != successView) {
			successView.setVisibility(viewState == 4 ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.finish_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Renders the comments list; rows are rebuilt on every getView call.
	 */
	class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount()
		{
			return comments.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A new row is inflated each time; convertView is not reused.
			convertView = View.inflate(activity, R.layout.more_commentinfo_item, null);
			CircleImageView userAvatarView = (CircleImageView) convertView.findViewById(R.id.comment_user_avator);
			TextView userNameView = (TextView) convertView.findViewById(R.id.comment_user_name);
			TextView contentView = (TextView) convertView.findViewById(R.id.comment_content);
			TextView timeView = (TextView) convertView.findViewById(R.id.comment_time);
			final ImageView appraiseIconView = (ImageView) convertView.findViewById(R.id.icon_appraise);
			final TextView appraiseAmountView = (TextView) convertView.findViewById(R.id.number_appraise);
			final CaseComment.DetailBean detail = comments.get(position);
			Glide.with(activity.getApplicationContext()).load(detail.getUserImage()).into(userAvatarView);
			userNameView.setText("" + detail.getUserName());
			contentView.setText("" + detail.getContent());
			timeView.setText(DateUtils2.timeAgo("" + detail.getTime()));
			appraiseAmountView.setText(""+detail.getPraiseAmount());
			if (detail.isPraise())
			{
				appraiseIconView.setSelected(true);
			} else
			{
				appraiseIconView.setSelected(false);
			}
			// Sends a like for this row's comment id. On success the icon is selected, the count
			// text goes up by one, and the bean is updated so that a later rebuild of the row
			// shows the liked state.
			appraiseIconView.setOnClickListener(new OnClickListener()
			{
				// 点击点赞图标，发送请求
				@Override
				public void onClick(View v)
				{
					PostRequest post = OkHttpUtils.post("https://api.example:8443/app/appraise/praise.do")
							.headers("token", preferences.getString("token"))
							.params("appraiseId", "" + detail.getId());
					post.execute(new StringCallback()
					{

						@Override
						public void onResponse(boolean isFromCache, String s, Request request, Response response) {
							try {
								JSONObject jsonObject = new JSONObject(s);
								String result = jsonObject.getString("result");
								if ("success".equals(result)) {
									appraiseIconView.setSelected(true);
									// Example: a row that shows 7 changes to 8, and 8 is written
									// back to detail.
									int amount = Integer.valueOf(appraiseAmountView.getText().toString()) + 1;
									appraiseAmountView.setText("" + amount);
									// Blocks further likes on this row until it is rebuilt from
									// detail.
									appraiseIconView.setClickable(false);
									detail.setPraiseAmount(Integer.valueOf(appraiseAmountView.getText().toString()));
									detail.setPraise(true);
								}
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
						}

						@Override
						public void onError(boolean isFromCache, Call call, Response response, Exception e) {
							CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
						}
					});

				}
			});
			// Placed after setOnClickListener because Android makes a view clickable when a
			// listener is set; this line then turns liking off for comments already praised.
			appraiseIconView.setClickable(!detail.isPraise());
			return convertView;
		}

	}

	/**
	 * 加载下一页的数据
	 */
	@Override
	public void onLoadMore()
	{
		// 加载下一页评价列表数据
		loadNextPage();
	}

	public void onPause()
	{
		super.onPause();
		// Paired with the StatisticsAgent.onResume call in onResume.
		com.stats.agent.StatisticsAgent.onPause(this);
	}

	@Override
	public void onRefresh()
	{
		// 加载第一页评价列表数据
		loadFirstPage();
	}

	public void onResume()
	{
		super.onResume();
		com.stats.agent.StatisticsAgent.onResume(this);

	}

}
