/*
 * Shows a paged list of comments for one record id inside a frame holding four stacked views
 * (loading, empty, error and list), and the integer state picks which one is visible. Construction
 * inflates the frame and adds the views. Building the list view also creates the Gson and
 * preferences objects and sends the first request, so both exist before any click. Every request
 * posts the record id with the saved token, and its callback reads the "result" field, fills the
 * shared details list that the adapter draws from, sets state and calls updateVisibility.
 * Pull-to-refresh reloads page 0 and load-more appends the next page, while a dialog posts a new
 * comment and each row can send a one-time praise.
 */
package com.qualezo.page;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.qualezo.R;
import com.qualezo.activity.LoginActivity;
import com.qualezo.activity.MoreCommentInfoActivity;
import com.qualezo.bean.CaseComment;
import com.qualezo.bean.CaseComment.DetailBean;
import com.qualezo.bean.StringConstans;
import com.qualezo.readpage.PageBase;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.ContextHelper;
import com.qualezo.util.DateUtils2;
import com.qualezo.util.DialogUtil;
import com.qualezo.util.UserPreferences;
import com.qualezo.refresh.SwipeLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, item-click, refresh and load-more listener, so onClick dispatches by view
 * id and the two swipe callbacks forward to the request methods.
 */
public class CommentInfoPage extends PageBase implements View.OnClickListener,
		AdapterView.OnItemClickListener, OnLoadMoreListener, OnRefreshListener {

	/**
	 * Held per instance, so each page keeps its own next page number. A first load or
	 * refresh fetches page 0 and sets it to 1; each non-empty load-more sends the current value
	 * and then increments it, e.g. 1, then 2.
	 */
	private int page = 0;
	SwipeLayout swipeLayout;
	private View rootView;
	private Context context;

	private LinearLayout writeCommentButton;
	public FrameLayout contentFrame;
	public View loadingView, emptyView, errorView, successView;
	/**
	 * Sent as the recordId parameter of each list request and stored in each new comment.
	 */
	private long recordId;
	private ListView commentList;
	/**
	 * Overwritten by every successful list response; only that response's detail list is read from
	 * it, while the accumulated rows live in details.
	 */
	private CaseComment caseComment;
	/**
	 * Backs CommentAdapter: a first load or a refresh clears and refills it, load-more appends to
	 * it, and row clicks index into it, so its positions match the adapter's positions.
	 */
	private ArrayList<DetailBean> details = new ArrayList<DetailBean>();
	private CommentAdapter adapter;
	private Gson gson;

	// 状态：0、1 加载中，2 无评论，3 错误，4 成功
	public int state = 0;
	/**
	 * Assigned in initData during construction; it supplies the token header and the isLogin flag,
	 * which onClick reads and an illegalLogin reply clears.
	 */
	private UserPreferences prefs;
	private Dialog commentDialog;
	private EditText commentInput;
	private ImageView sendButton;
	/**
	 * Created in the onBefore of submitComment, so every callback that dismisses it runs after it
	 * exists.
	 */
	private Dialog loadingDialog;

	/**
	 * Order matters: createRootView must set contentFrame first, because addStateViews builds the
	 * list view, whose initData sets gson and prefs and starts loadComments.
	 */
	public CommentInfoPage(Context context, long recordId) {
		this.context = context;
		this.recordId = recordId;
		view = createRootView();
		addStateViews();
	}

	/**
	 * 获取评论数据
	 */
	private void loadComments() {
		// A finished state (2, 3 or 4) is reset to 0, so a retry from the error view shows the
		// loading view again; if state is 1, no request is sent.
		if (state == 2 || state == 3 || state == 4) {
			state = 0;
		}
		if (state == 0) {
			// When reached from the constructor this runs before successView is assigned, which is
			// why updateVisibility checks each view for null.
			updateVisibility();
			OkHttpUtils
					.post("https://api.example:8443/app/appraise/findAppraise.do")
					.headers("token", prefs.getString("token"))
					.params("recordId", recordId + "")
					.params("page", "0")
					.execute(new StringCallback() {

						@Override
						public void onError(boolean isFromCache, Call call,
								okhttp3.Response response, Exception e) {
							state = 3;
							CaseFileUtils.showToast(context,
									"网络连接错误，请检查您的网络设置");
							updateVisibility();
						}

						@Override
						public void onResponse(boolean isFromCache, String s,
								Request request,
								okhttp3.Response response) {
							try {
								JSONObject obj = new JSONObject(s);
								String result = obj
										.getString("result");
								// Only a result of "success" is parsed by Gson; any other value is
								// treated as a failure whose detail field decides the message.
								if ("success".equals(result)) {
									caseComment = gson.fromJson(s,
											CaseComment.class);
									// 无评论
									if (caseComment.getDetail().size() == 0) {
										state = 2;
										updateVisibility();
									} else {
										// 有评论
										state = 4;
										updateVisibility();
										details.clear();
										for (DetailBean bean : caseComment
												.getDetail()) {
											details.add(bean);
										}
										adapter = new CommentAdapter();
										commentList.setAdapter(adapter);
										// Page 0 is now shown, so the next load-more asks for page
										// 1.
										page = 1;
									}
								} else {
									state = 3;
									updateVisibility();
									// getString throws JSONException when detail is absent, and
									// the catch below turns that into the error state.
									String detail = obj.getString("detail");
									if ("illegalLogin".equals(detail)) {
										CaseFileUtils
												.showToast(
														context,
														"账号过期，请重新登录");
										// Clearing isLogin makes the write-comment button start
										// LoginActivity instead of opening the comment dialog.
										prefs.putBoolean("isLogin", false);
										context.startActivity(new Intent(
												context, LoginActivity.class));
										updateVisibility();
									} else if ("unknownError".equals(detail)) {
										CaseFileUtils
												.showToast(
														context,
														"服务器开小差去了，马上回来！");
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								state = 3;
								updateVisibility();
							}

						}
					});

		}
	}

	/**
	 * 刷新页面
	 */
	private void refreshComments() {
		// Works like loadComments but has no state guard and no loading view; the swipe gesture
		// drives it, and each path calls setRefreshing(false) so the indicator stops.
		OkHttpUtils
				.post("https://api.example:8443/app/appraise/findAppraise.do")
				.params("recordId", recordId + "")
				.params("page", "0")
				.headers("token", prefs.getString("token"))
				.execute(new StringCallback() {

					@Override
					public void onError(boolean isFromCache, Call call,
							okhttp3.Response response, Exception e) {
						state = 3;
						updateVisibility();
						CaseFileUtils.showToast(context,
								"网络连接错误，请检查您的网络设置");
						swipeLayout.setRefreshing(false);
					}

					@Override
					public void onResponse(boolean isFromCache, String s,
							Request request,
							okhttp3.Response response) {
						try {
							JSONObject obj = new JSONObject(s);
							String result = obj.getString("result");
							if ("success".equals(result)) {
								caseComment = gson.fromJson(s,
										CaseComment.class);
								if (caseComment.getDetail().size() == 0) {
									state = 2;
									updateVisibility();
									swipeLayout.setRefreshing(false);
								} else {
									state = 4;
									updateVisibility();
									details.clear();
									for (DetailBean bean : caseComment
											.getDetail()) {
										details.add(bean);
									}
									// The adapter exists only if an earlier load returned
									// comments; otherwise it is created here, for example when the
									// first load came back empty.
									if (adapter == null) {
										adapter = new CommentAdapter();
										commentList.setAdapter(adapter);
									} else {
										adapter.notifyDataSetChanged();
									}
									swipeLayout.setRefreshing(false);
									page = 1;
								}
							} else {
								state = 3;
								swipeLayout.setRefreshing(false);
								String detail = obj.getString("detail");
								if ("illegalLogin".equals(detail)) {
									CaseFileUtils
											.showToast(
													context,
													"账号过期，请重新登录");
									prefs.putBoolean("isLogin", false);
									context.startActivity(new Intent(context,
											LoginActivity.class));
									updateVisibility();

								} else if ("unknownError".equals(detail)) {
									CaseFileUtils
											.showToast(
													context,
													"服务器开小差去了，马上回来！");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							swipeLayout.setRefreshing(false);
						}
					}
				});
	}

	/**
	 * 加载更多
	 */
	private void loadMoreComments() {
		// Sends the current page number. It only advances when the reply holds rows, so after an
		// empty reply the next load-more asks for the same number again.
		OkHttpUtils
				.post("https://api.example:8443/app/appraise/findAppraise.do")
				.params("recordId", recordId + "")
				.params("page", page+"")
				.headers("token", prefs.getString("token"))
				.execute(new StringCallback() {

					@Override
					public void onError(boolean isFromCache, Call call,
							okhttp3.Response response, Exception e) {
						state = 3;
						updateVisibility();
						CaseFileUtils.showToast(context,
								"网络连接错误，请检查您的网络设置");
						swipeLayout.setLoadingMore(false);
					}

					@Override
					public void onResponse(boolean isFromCache, String s,
							Request request,
							okhttp3.Response response) {
						try {
							JSONObject obj = new JSONObject(s);
							String result = obj.getString("result");
							if ("success".equals(result)) {
								caseComment = gson.fromJson(s,
										CaseComment.class);
								int size = caseComment.getDetail().size();
								if (size == 0) {
									// An empty page tells swipeLayout there is nothing more and
									// leaves page unchanged.
									swipeLayout.setHasNoMore(true);
								}else{
									for (DetailBean bean : caseComment.getDetail()) {
										details.add(bean);
									}
									adapter.notifyDataSetChanged();
									page++;
								}
								// The loading-more indicator is stopped on both branches of a
								// successful reply.
								swipeLayout.setLoadingMore(false);
							} else {
								state = 3;
								swipeLayout.setLoadingMore(false);
								String detail = obj.getString("detail");
								if ("illegalLogin".equals(detail)) {
									CaseFileUtils
											.showToast(
													context,
													"账号过期，请重新登录");
									prefs.putBoolean("isLogin", false);
									context.startActivity(new Intent(context,
											LoginActivity.class));
									updateVisibility();

								} else if ("unknownError".equals(detail)) {
									CaseFileUtils
											.showToast(
													context,
													"服务器开小差去了，马上回来！");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

	}

	/**
	 * 验证评论
	 */
	private boolean validateComment() {
		// Rejects an empty input or one longer than 500 chars. length counts UTF-16 code units, so
		// 500 letters pass and 501 are refused with a toast.
		String comment = commentInput.getText().toString();
		if (TextUtils.isEmpty(commentInput.getText())) {
			CaseFileUtils.showToast(context, "请先填写评论");
			return false;
		} else if (comment.length() > 500) {
			CaseFileUtils.showToast(context, "评论不能超过500个字哦！");
			return false;
		}
		return true;
	}

	/**
	 * 发表评论
	 */
	private void submitComment() {
		// The new comment carries the typed text, the record id and 0L; Gson turns it into the
		// single json form parameter.
		DetailBean detailBean = new DetailBean(commentInput.getText()
				.toString(), recordId, 0L);
		String json = gson.toJson(detailBean);
		OkHttpUtils
				.post("https://api.example:8443/app/appraise/addAppraise.do")
				.headers("token", prefs.getString("token"))
				.params("json", json)
				.execute(new StringCallback() {

					@Override
					public void onBefore(BaseRequest request) {
						// The progress dialog is made here, before the request is sent, and every
						// callback path dismisses it.
						loadingDialog = DialogUtil
								.createSubmitCommentProgressDialog(context);
					}

					@Override
					public void onError(boolean isFromCache, Call call,
							okhttp3.Response response, Exception e) {
						loadingDialog.dismiss();
						CaseFileUtils.showToast(context,
								"网络连接错误，请检查您的网络设置");
					}

					@Override
					public void onResponse(boolean isFromCache, String s,
							Request request,
							okhttp3.Response response) {
						try {
							JSONObject obj = new JSONObject(s);
							String result = obj.getString("result");
							if ("success".equals(result)) {
								loadingDialog.dismiss();
								commentDialog.dismiss();
								// After a successful post both dialogs close and swipeLayout is
								// switched to its refreshing state.
								swipeLayout.setRefreshing(true);
							} else {
								loadingDialog.dismiss();
								String detail = obj.getString("detail");
								if ("illegalLogin".equals(detail)) {
									CaseFileUtils
											.showToast(
													context,
													"账号过期，请重新登录");
									loadingDialog.dismiss();
									prefs.putBoolean("isLogin", false);
									context.startActivity(new Intent(context,
											LoginActivity.class));
								} else if ("unknownError".equals(detail)) {
									loadingDialog.dismiss();
									CaseFileUtils
											.showToast(
													context,
													"服务器开小差去了，马上回来！");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							loadingDialog.dismiss();
						}
					}
				});
	}

	/**
	 * 显示评论输入框
	 */
	private void showCommentDialog() {
		// Each call creates a new dialog, input and send button, replacing the fields that
		// validateComment and submitComment read.
		commentDialog = DialogUtil.createCommentDialog(context);
		commentInput = (EditText) commentDialog.findViewById(R.id.comment);
		sendButton = (ImageView) commentDialog
				.findViewById(R.id.send_comment);
		commentInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// The send button is marked selected only while the input has text. Taps still
				// reach onClick through the listener set below, where validateComment checks the
				// text again.
				if (TextUtils.isEmpty(commentInput.getText().toString())) {
					sendButton.setSelected(false);
				} else {
					sendButton.setClickable(true);
					sendButton.setSelected(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		sendButton.setOnClickListener(this);
		focusInput();
	}

	/**
	 * 弹出输入法
	 */
	private void focusInput() {
		commentInput.setFocusable(true);
		commentInput.setFocusableInTouchMode(true);
		commentInput.requestFocus();
		// The keyboard toggle is delayed 50 ms after requestFocus; java.util.Timer runs the task
		// on its own background thread.
		final Timer timer = new Timer();
		// 延迟0.05秒
		timer.schedule(new TimerTask() {

			@Override
			public void run() {

				InputMethodManager inputManager = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// 自动弹出键盘
				inputManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
				// Cancelling the timer after its single run lets its thread end.
				timer.cancel();
			}
		}, 50);
	}

	/**
	 * 初始化页面
	 */
	public View createRootView() {
		rootView = View.inflate(context, R.layout.curecomment_info_page, null);
		contentFrame = (FrameLayout) rootView
				.findViewById(R.id.framelayout_content);
		return rootView;
	}

	/**
	 * 添加几个不同状态时对应的View
	 */
	public void addStateViews() {
		// Each view is created and added once; on a repeated call the null checks leave existing
		// views in place and only refresh visibility.
		if (loadingView == null) {
			loadingView = createLoadingView();
			contentFrame.addView(loadingView);
		}

		if (emptyView == null) {
			emptyView = createEmptyView();
			contentFrame.addView(emptyView);
		}

		if (errorView == null) {
			errorView = createErrorView();
			contentFrame.addView(errorView);
		}

		if (successView == null) {
			successView = createSuccessView();
			contentFrame.addView(successView);
		}

		updateVisibility();
	}

	/**
	 * 根据加载状态刷新页面UI
	 */
	public void updateVisibility() {
		// Exactly one view is visible per state: 0 or 1 shows loading, 2 the empty view, 3 the
		// error view and 4 the list. For example, state 2 hides the other three. The null checks
		// cover calls made while the views are still being built.
		if (loadingView != null) {
			loadingView
					.setVisibility((state == 0 || state == 1) ? View.VISIBLE
							: View.GONE);
		}

		if (emptyView != null) {
			emptyView.setVisibility((state == 2) ? View.VISIBLE
					: View.GONE);
		}

		if (errorView != null) {
			errorView.setVisibility((state == 3) ? View.VISIBLE
					: View.GONE);
		}

		if (successView != null) {
			successView
					.setVisibility((state == 4) ? View.VISIBLE
							: View.GONE);
		}

	}

	/**
	 * 创建加载中状态的View
	 */
	public View createLoadingView() {
		return ContextHelper.inflateView(R.layout.layout_loading);
	}

	/**
	 * 创建空状态的页面内容
	 */
	public View createEmptyView() {
		// The empty view has its own write-comment button and is wired to onClick here, because
		// inflateSuccessView later points writeCommentButton at the list view's button.
		View view = ContextHelper.inflateView(R.layout.cummentinfo_layout_empty);
		writeCommentButton = (LinearLayout) view
				.findViewById(R.id.write_comment);
		writeCommentButton.setOnClickListener(this);
		return view;
	}

	/**
	 * 创建错误状态的页面内容
	 */
	public View createErrorView() {
		View view = ContextHelper.inflateView(R.layout.layout_error);
		TextView reloadPageBtn = (TextView) view.findViewById(R.id.btn_reload);
		reloadPageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reload reuses loadComments, whose guard resets state 3 to 0 so the loading view
				// reappears.
				loadComments();
			}
		});

		return view;
	}

	/**
	 * 加载成功状态的布局
	 */
	public View createSuccessView() {
		View view = inflateSuccessView();
		// initData sends the first request; bindListeners then hooks up refresh, load-more and row
		// clicks on the views found just above.
		initData();
		bindListeners();
		return view;
	}

	public View inflateSuccessView() {
		View view = ContextHelper.inflateView(R.layout.cummentinfo_layout_success);
		writeCommentButton = (LinearLayout) view
				.findViewById(R.id.write_comment);
		swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe_layout);
		commentList = (ListView) view.findViewById(R.id.swipe_target);
		return view;
	}

	public void initData() {
		// gson and prefs must be set before loadComments reads them on the next line.
		gson = new Gson();
		prefs = UserPreferences.getInstance();
		loadComments();
	}

	public void bindListeners() {
		writeCommentButton.setOnClickListener(this);
		// Both gestures are enabled so onRefresh and onLoadMore below can fire.
		swipeLayout.setLoadMoreEnabled(true);
		swipeLayout.setRefreshEnabled(true);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setOnLoadMoreListener(this);
		commentList.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_comment:// 发布评论
			if (validateComment()) {
				submitComment();
			}
			break;
		case R.id.write_comment:// 写评论
			// Only a logged-in user gets the comment dialog; anyone else is sent to LoginActivity.
			if (prefs.getBoolean("isLogin")) {
				showCommentDialog();
			} else {
				context.startActivity(new Intent(context, LoginActivity.class));
			}
			break;
		}
	}

	/**
	 * Reads details directly; getItem and getItemId return fixed placeholders, and onItemClick
	 * takes rows from details by position.
	 */
	class CommentAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return details.size();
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
			// Inflates a fresh row on every call and ignores convertView, so each row's views and
			// praise listener belong only to that position's bean.
			View view = View.inflate(context, R.layout.comment_item, null);
			CircleImageView commentUserAvator = (CircleImageView) view
					.findViewById(R.id.comment_user_avator);
			TextView commentUserName = (TextView) view
					.findViewById(R.id.comment_user_name);
			TextView commentContent = (TextView) view
					.findViewById(R.id.comment_content);
			TextView commentTime = (TextView) view
					.findViewById(R.id.comment_time);
			TextView reCommentNum = (TextView) view
					.findViewById(R.id.re_comment_num);
			final ImageView iconAppraise = (ImageView) view
					.findViewById(R.id.icon_appraise);
			final TextView numberAppraise = (TextView) view
					.findViewById(R.id.number_appraise);

			final DetailBean detail = details.get(position);

			Glide.with(context.getApplicationContext())
					.load(detail.getUserImage()).into(commentUserAvator);
			commentUserName.setText(detail.getUserName() + "");
			commentContent.setText(detail.getContent() + "");
			commentTime.setText(DateUtils2.timeAgo(detail.getTime() + ""));
			// 回复条数
			if ((detail.getPraiseAmount()) > 0) {
				reCommentNum.setText(detail.getPraiseAmount() + "条回复");
			}
			numberAppraise.setText(detail.getPraiseAmount() + "");
			if (detail.isPraise()) {
				iconAppraise.setSelected(true);
			} else {
				iconAppraise.setSelected(false);
			}
			iconAppraise.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A row whose bean is already praised sends nothing, so further taps on it are
					// ignored.
					if (detail.isPraise()) {
						return;
					}
					final ImageView praiseIcon = iconAppraise;
					final TextView praiseCount = numberAppraise;
					OkHttpUtils
							.post("https://api.example:8443/app/appraise/praise.do")
							.headers("token",
									prefs.getString("token"))
							.params("appraiseId", detail.getId()+"")
							.execute(new StringCallback() {
								@Override
								public void onResponse(boolean isFromCache, String s, Request request, Response response) {
									try {
										JSONObject obj = new JSONObject(s);
										String result = obj
												.getString("result");
										if ("success"
												.equals(result)) {
											praiseIcon.setSelected(true);
											// The new count is read back from the label and
											// incremented, for example "3" becomes "4". The same
											// value is stored in the bean along with the praised
											// flag, so rows rebuilt later show it and ignore taps.
											int count = Integer
													.valueOf(praiseCount.getText()
															.toString());
											praiseCount.setText(count + 1 + "");
											praiseIcon.setClickable(false);
											detail.setPraiseAmount(Integer
													.valueOf(praiseCount
															.getText().toString()));
											detail.setPraise(true);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								@Override
								public void onError(boolean isFromCache,
										Call call,
										okhttp3.Response response,
										Exception e) {
									CaseFileUtils.showToast(context,
											"网络连接错误，请检查您的网络设置");
								}
							});
				}
			});
			return view;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle bundle = new Bundle();
		// The tapped bean is passed as a Parcelable under the StringConstans.Comment key to
		// MoreCommentInfoActivity.
		bundle.putParcelable(StringConstans.Comment, details.get(position));
		context.startActivity(new Intent(context, MoreCommentInfoActivity.class).putExtras(bundle));
	}

	@Override
	public void onLoadMore() {
		// The swipe layout's load-more gesture lands here and appends the next page.
		loadMoreComments();
	}

	@Override
	public void onRefresh() {
		// The pull-to-refresh gesture lands here and reloads page 0.
		refreshComments();
	}
}
