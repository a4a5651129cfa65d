/*
 * Shows one comment passed in through the intent extras and lists the replies to it, fetched page
 * by page from the server. onCreate binds the header views, then initStateViews inflates four
 * state views into one container; building the success view reads the comment, starts the first
 * load and wires the listeners. Every network callback sets the shared state field and calls
 * updateStateViews, which shows the view matching that state. Replies are written in a dialog and
 * posted either to the shown comment or to a tapped reply, and the header and each row can be
 * praised once.
 */
package com.qualezo.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.stats.agent.StatisticsAgent;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.lzy.okhttputils.request.PostRequest;
import com.qualezo.R;
import com.qualezo.application.MyApplication;
import com.qualezo.bean.CaseComment;
import com.qualezo.bean.StringConstans;
import com.qualezo.refresh.SwipeLayout;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.ContextHelper;
import com.qualezo.util.DateUtils2;
import com.qualezo.util.DialogUtil;
import com.qualezo.util.UserPreferences;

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
 * The activity is itself the listener for clicks, pull-to-refresh, load-more and row taps, so all
 * of these are dispatched through the methods at the bottom of the class.
 */
public class MoreCommentInfoActivity extends AppCompatActivity implements OnClickListener,
		OnLoadMoreListener, OnRefreshListener, OnItemClickListener {
	/**
	 * The four state views are added to the container once by initStateViews, and only their
	 * visibility changes afterwards.
	 */
	public View loadingView;
	public View emptyView;
	public View errorView;
	public View successView;
	/**
	 * This stays null until inflateSuccessView runs, and the load callbacks depend on it being set
	 * by then.
	 */
	private SwipeLayout swipeLayout;
	private ListView listView;

	private TextView titleText;
	/**
	 * sendButton is reassigned each time a comment dialog is created, so it always refers to the
	 * button of the latest dialog.
	 */
	private ImageView backButton, sendButton;// 返回按钮、发表按钮
	// 底部发表评论
	private LinearLayout writeCommentView;

	/**
	 * This is set by showCommentDialog, so isCommentValid and submitComment can only work after a
	 * dialog has been shown.
	 */
	private EditText commentEditText;

	public FrameLayout container;

	/**
	 * This holds the activity so the anonymous callbacks below can use it as a Context without
	 * writing the outer class name.
	 */
	private MoreCommentInfoActivity activity = this;
	// 0、1 加载中，2 空，3 错误，4 成功
	public int state = 0;
	/**
	 * This is assigned in bindData and supplies the token header for every request.
	 */
	private UserPreferences prefs;
	private CircleImageView userAvatar;// 用户头像
	private TextView userNameText, contentText, timeText, praiseCountText;
	private ImageView praiseIcon;
	/**
	 * These hold the most recent dialogs, and the submit callbacks dismiss whichever ones are
	 * stored when the response arrives.
	 */
	private Dialog commentDialog, loadingDialog;
	private Gson gson;
	private CaseComment caseComment;
	/**
	 * This is the next page for loadMoreComments to request. Because it is static, its value
	 * outlives the activity instance and is shared by all instances.
	 */
	private static int pageIndex = 0;
	/**
	 * This is the adapter's backing list: loadComments replaces its contents and loadMoreComments
	 * appends to it.
	 */
	private ArrayList<CaseComment.DetailBean> comments = new ArrayList<CaseComment.DetailBean>();
	/**
	 * This is the parent comment read from the intent extras; its id and recordId select which
	 * replies are fetched.
	 */
	private CaseComment.DetailBean comment;
	/**
	 * The adapter is created lazily, on the first non-empty load.
	 */
	private MoreCommentInfoActivity.CommentAdapter adapter;

	/**
	 * 提交回复评论
	 */
	private void submitComment(CaseComment.DetailBean item) {
		// The body is built from the dialog text plus the target's recordId and id. When a reply
		// is tapped, the target is that reply, so its id is the one sent.
		String json = gson.toJson(new CaseComment.DetailBean(commentEditText
				.getText().toString(), item.getRecordId(), item.getId()));
		PostRequest post = OkHttpUtils
				.post("https://www.server.example:8443/api/appraise/addAppraise.do")
				.headers("token", prefs.getString("token"))
				.params("json", json);
		post.execute(new StringCallback() {
			@Override
			public void onBefore(BaseRequest request) {
				// Creating the progress dialog in onBefore guarantees it exists before any
				// response branch below tries to dismiss it.
				loadingDialog = DialogUtil
						.createSubmitCommentProgressDialog(activity);
			}

			@Override
			public void onResponse(boolean isFromCache, String s, Request request,
					Response response) {
				try {
					JSONObject json = new JSONObject(s);
					String result = json.getString("result");
					// On success both dialogs close and the swipe layout is put into its
					// refreshing state.
					if ("success".equals(result)) {
						loadingDialog.dismiss();
						commentDialog.dismiss();
						swipeLayout.setRefreshing(true);
					} else {
						// getString throws JSONException when "detail" is missing, which lands in
						// the catch block below. Any detail other than the two handled here only
						// closes the progress dialog.
						String detail = json.getString("detail");
						if ("illegalLogin".equals(detail)) {
							CaseFileUtils
									.showToast(activity, "账号过期，请重新登录");
							loadingDialog.dismiss();
							// The isLogin flag is cleared before LoginActivity opens, so other
							// screens also see the user as logged out.
							prefs.putBoolean("isLogin", false);
							activity.startActivity(new Intent(activity,
									LoginActivity.class));
						} else if ("unknownError".equals(detail)) {
							loadingDialog.dismiss();
							CaseFileUtils.showToast(activity,
									"服务器开小差去了，马上回来！");
						} else {
							loadingDialog.dismiss();
						}
					}
				} catch (JSONException e) {
					// A body that cannot be parsed is reported to the user in the same way as an
					// unknown server error.
					e.printStackTrace();
					loadingDialog.dismiss();
					CaseFileUtils.showToast(activity,
							"服务器开小差去了，马上回来！");
				}
			}

			@Override
			public void onError(boolean isFromCache, Call call,
					Response response, Exception e) {
				loadingDialog.dismiss();
				CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
			}
		});
	}

	/**
	 * Rows read the comments list directly. getItem returns null and getItemId returns 0, so
	 * callers such as onItemClick index comments by position.
	 */
	class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return comments.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			// A new row is inflated on every call and the recycled view is ignored, so a listener
			// attached below never carries over to another row.
			View v = View.inflate(activity, R.layout.more_commentinfo_item,
					null);
			CircleImageView commentUserAvator = (CircleImageView) v
					.findViewById(R.id.comment_user_avator);// 头像
			TextView commentUserName = (TextView) v
					.findViewById(R.id.comment_user_name);// 用户名
			TextView commentContent = (TextView) v
					.findViewById(R.id.comment_content);// 评论内容
			TextView commentTime = (TextView) v
					.findViewById(R.id.comment_time);// 时间
			final ImageView iconPraise = (ImageView) v
					.findViewById(R.id.icon_appraise);// 点赞
			final TextView numberPraise = (TextView) v
					.findViewById(R.id.number_appraise);// 点赞数
			CaseComment.DetailBean bean = comments.get(i);

			Glide.with(activity.getApplicationContext())
					.load(bean.getUserImage()).into(commentUserAvator);
			commentUserName.setText(bean.getUserName() + "");
			commentContent.setText(bean.getContent() + "");
			commentTime.setText(DateUtils2.timeAgo(bean.getTime() + ""));
			numberPraise.setText(bean.getPraiseAmount() + "");

			// The selected look reflects whether the current user has already praised this reply.
			if (bean.isPraise()) {
				iconPraise.setSelected(true);
			} else {
				iconPraise.setSelected(false);
			}

			// 点击点赞
			iconPraise.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// The praise request identifies the reply by its id, sent as appraiseId.
					PostRequest post = OkHttpUtils
							.post("https://www.server.example:8443/api/appraise/praise.do")
							.headers("token",
									prefs.getString("token"))
							.params("appraiseId", bean.getId() + "");
					post.execute(new StringCallback() {
						@Override
						public void onResponse(boolean isFromCache, String s,
								Request request, Response response) {
							try {
								JSONObject json = new JSONObject(s);
								String result = json
										.getString("result");
								// On success the count shown is parsed and increased, for example
								// "7" becomes "8". The same value and the praised flag are written
								// back into bean so the row looks the same when it is redrawn.
								if ("success".equals(result)) {
									iconPraise.setSelected(true);
									numberPraise.setText(""
											+ (Integer.valueOf(numberPraise
													.getText().toString()) + 1));
									iconPraise.setClickable(false);
									bean.setPraiseAmount(Integer
											.valueOf(numberPraise.getText()
													.toString()));
									bean.setPraise(true);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onError(boolean isFromCache, Call call,
								Response response, Exception e) {
							CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
						}
					});
				}
			});
			// This must follow setOnClickListener, which makes a view clickable, so that replies
			// already praised stay unclickable.
			iconPraise.setClickable(!bean.isPraise());
			return v;
		}
	}

	/**
	 * 绑定CircleAvatar
	 */
	private void circleAvatarBinding() {
		// The row layout reuses these ids. Binding them in initViews, before initStateViews adds
		// the list, ensures the activity lookup finds the header views rather than views inside a
		// row.
		userAvatar = (CircleImageView) findViewById(R.id.comment_user_avator);// 用户头像
		userNameText = (TextView) findViewById(R.id.comment_user_name);// 用户名
		contentText = (TextView) findViewById(R.id.comment_content);// 评论内容
		timeText = (TextView) findViewById(R.id.comment_time);// 时间
		TextView recommentNum = (TextView) findViewById(R.id.re_comment_num);// 回复数量
		// The reply-count field is hidden because this header has no reply count to show.
		recommentNum.setVisibility(View.INVISIBLE);// 不可见
		praiseIcon = (ImageView) findViewById(R.id.icon_appraise);// 点赞
		praiseCountText = (TextView)findViewById(R.id.number_appraise);//点赞数
	}

	/**
	 * Praises the header comment through the same endpoint as the rows. On success it updates the
	 * header views and the comment field instead of a row bean.
	 */
	private void praise() {
		// 点击点赞
		PostRequest post = OkHttpUtils
				.post("https://www.server.example:8443/api/appraise/praise.do").headers(
						"token", prefs.getString("token"))
				.params("appraiseId", comment.getId() + "");
		post.execute(new StringCallback() {
			@Override
			public void onResponse(boolean isFromCache, String s, Request request,
					Response response) {
				try {
					JSONObject json = new JSONObject(s);
					String result = json.getString("result");
					if ("success".equals(result)) {
						praiseIcon.setSelected(true);
						// Increments the text shown, for example "0" becomes "1", and then stores
						// that parsed number back into comment.
						praiseCountText.setText(""
								+ (Integer.valueOf(praiseCountText.getText().toString()) + 1));
						praiseIcon.setClickable(false);
						comment.setPraiseAmount(Integer.valueOf(praiseCountText.getText().toString()));
						comment.setPraise(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(boolean isFromCache, Call call,
					Response response, Exception e) {
				CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
			}
		});
	}

	/**
	 * 加载案例评论
	 */
	private void loadComments() {
		// Always requests page "0". It serves the first load, pull-to-refresh and the error view's
		// reload button.
		PostRequest post = OkHttpUtils
				.post("https://www.server.example:8443/api/appraise/findAppraise.do")
				.headers("token", prefs.getString("token"))
				.params("id", comment.getId() + "")
				.params("recordId", comment.getRecordId() + "")
				.params("page", "0");
		post.execute(new StringCallback() {
			@Override
			public void onResponse(boolean isFromCache, String s,
					Request request, Response response) {
				try {
					JSONObject json = new JSONObject(s);
					String result = json.getString("result");
					if ("success".equals(result)) {
						caseComment = gson.fromJson(s, CaseComment.class);
						// An empty first page switches to the empty view, whose write-comment bar
						// still lets the user post the first reply.
						if (caseComment.getDetail().size() == 0) {
							state = 2;
							updateStateViews();
							swipeLayout.setRefreshing(false);
						} else {
							state = 4;
							updateStateViews();
							// The list is cleared before copying, so a refresh replaces the
							// replies instead of duplicating them.
							comments.clear();
							for (CaseComment.DetailBean bean : caseComment
									.getDetail()) {
								comments.add(bean);
							}
							if (adapter == null) {
								adapter = new MoreCommentInfoActivity.CommentAdapter();
								listView.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
							swipeLayout.setRefreshing(false);
							// After page 0 the next load-more asks for page 1.
							pageIndex = 1;
						}
					} else {
						// Any result other than success shows the error view, and "detail" then
						// decides whether the user is sent back to log in.
						state = 3;
						updateStateViews();
						swipeLayout.setRefreshing(false);
						String detail = json.getString("detail");
						if ("illegalLogin".equals(detail)) {
							CaseFileUtils
									.showToast(activity, "账号过期，请重新登录");
							prefs.putBoolean("isLogin", false);
							activity.startActivity(new Intent(activity,
									LoginActivity.class));
							updateStateViews();
						} else if ("unknownError".equals(detail)) {
							CaseFileUtils.showToast(activity,
									"服务器开小差去了，马上回来！");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					state = 3;
					updateStateViews();
					swipeLayout.setRefreshing(false);
				}
			}

			@Override
			public void onError(boolean isFromCache, Call call,
					Response response, Exception e) {
				state = 3;
				updateStateViews();
				CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
				swipeLayout.setRefreshing(false);
			}
		});
	}

	/**
	 * Requests page pageIndex and appends the result to the list that is already shown.
	 */
	private void loadMoreComments() {
		PostRequest post = OkHttpUtils
				.post("https://www.server.example:8443/api/appraise/findAppraise.do")
				.headers("token", prefs.getString("token"))
				.params("id", comment.getId() + "")
				.params("recordId", comment.getRecordId() + "")
				.params("page", String.valueOf(pageIndex));
		post.execute(new StringCallback() {
			@Override
			public void onResponse(boolean isFromCache, String s, Request request,
					Response response) {
				try {
					JSONObject json = new JSONObject(s);
					String result = json.getString("result");
					if ("success".equals(result)) {
						caseComment = gson.fromJson(s, CaseComment.class);
						int len = caseComment.getDetail().size();
						// An empty page tells the swipe layout there is nothing more to load, and
						// pageIndex is left unchanged.
						if (len == 0) {
							swipeLayout.setHasNoMore(len == 0);
						} else {
							for (CaseComment.DetailBean bean : caseComment
									.getDetail()) {
								comments.add(bean);
							}
							adapter.notifyDataSetChanged();
							// pageIndex advances only after a page that had items. For example,
							// after pages 0 and 1 have loaded, the next request is for page 2.
							pageIndex++;
						}
						swipeLayout.setLoadingMore(false);
					} else {
						// The state becomes 3 here, but the views are refreshed only in the
						// illegalLogin branch. For other details the list stays on screen until
						// updateStateViews is called again.
						state = 3;
						swipeLayout.setLoadingMore(false);
						String detail = json.getString("detail");
						if ("illegalLogin".equals(detail)) {
							CaseFileUtils
									.showToast(activity, "账号过期，请重新登录");
							prefs.putBoolean("isLogin", false);
							activity.startActivity(new Intent(activity,
									LoginActivity.class));
							updateStateViews();
						} else if ("unknownError".equals(detail)) {
							CaseFileUtils.showToast(activity,
									"服务器开小差去了，马上回来！");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(boolean isFromCache, Call call,
					Response response, Exception e) {
				// A network failure replaces the whole page with the error view, even though
				// earlier pages had loaded.
				state = 3;
				updateStateViews();
				CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
				swipeLayout.setLoadingMore(false);
			}
		});
	}

	/**
	 * 输入评论合法性校验
	 */
	private boolean isCommentValid() {
		// Returns true only for text of 1 to 400 chars, counted as Java string length. For
		// example, 401 chars is rejected with a toast, and empty text is also rejected.
		boolean isCommentValid = false;
		String commentContext = commentEditText.getText().toString();
		if (TextUtils.isEmpty(commentEditText.getText())) {
			CaseFileUtils.showToast(activity, "请先填写评论");
		} else if (commentContext.length() > 400) {
			CaseFileUtils.showToast(activity,
					"评论不能超过400个字哦！");
		} else {
			isCommentValid = true;
		}
		return isCommentValid;
	}

	private void showCommentDialog() {
		// A new dialog is created on every call, and commentEditText and sendButton are rebound to
		// it. That is why callers attach the send listener only after this returns.
		commentDialog = DialogUtil.createCommentDialog(activity);
		commentEditText = (EditText) commentDialog.findViewById(R.id.comment);
		sendButton = (ImageView) commentDialog
				.findViewById(R.id.send_comment);
		commentEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start,
					int before, int count) {
				// Only the selected look follows the text. Clickability is set to true here but
				// never reset, so isCommentValid still has to block empty sends.
				if (TextUtils.isEmpty(commentEditText.getText().toString())) {
					// 没有评论
					sendButton.setSelected(false);
				} else {
					sendButton.setClickable(true);
					// 有评论
					sendButton.setSelected(true);
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		showSoftInput();
	}

	/**
	 * 显示输入法键盘
	 */
	private void showSoftInput() {
		// Focus is requested first so the keyboard has a target when it is shown.
		commentEditText.setFocusable(true);
		commentEditText.setFocusableInTouchMode(true);
		commentEditText.requestFocus();

		// The 50 ms delay lets the dialog come up before the keyboard is toggled, and the timer
		// cancels itself after its single run.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// 得到InputMethodManager的实例
				imm.toggleSoftInput(0, 2);
				// 这里给它设置了弹出和隐藏两种状态，如果当前页面没有软键盘，就会弹出来；如果有，就会隐藏起来。
				timer.cancel();
			}
		}, 50);// 设置50毫秒的时长。
	}

	/**
	 * 初始化控件
	 */
	public void initViews() {
		// This must run before initStateViews, because creating the success view writes to
		// titleText and the header views bound here.
		container = (FrameLayout) findViewById(R.id.fl_container);
		titleText = (TextView) findViewById(R.id.page_title);
		backButton = (ImageView) findViewById(R.id.finish_back);
		circleAvatarBinding();
		CaseFileUtils.setStatusBarColor(activity);// 设置状态栏颜色
	}

	/**
	 * 初始化视图
	 */
	public void initStateViews() {
		// The null checks add each view at most once if this is called again.
		if (loadingView == null) {
			loadingView = createLoadingView();
			container.addView(loadingView);
		}
		if (emptyView == null) {
			// The empty view is created before the success view, so writeCommentView ends up
			// pointing to the success view's bar. The empty view's bar keeps the listener set in
			// createEmptyView.
			emptyView = createEmptyView();
			container.addView(emptyView);
		}
		if (errorView == null) {
			errorView = createErrorView();
			container.addView(errorView);
		}
		if (successView == null) {
			successView = createSuccessView();
			container.addView(successView);
		}
		// state starts at 0, so the loading view is shown first.
		updateStateViews();
	}

	/**
	 * 创建loading界面
	 */
	public View createLoadingView() {
		return ContextHelper.inflateView(R.layout.layout_loading);
	}

	/**
	 * 创建empty界面
	 */
	public View createEmptyView() {
		View emptyView = ContextHelper
				.inflateView(R.layout.cummentinfo_layout_empty);
		writeCommentView = (LinearLayout) emptyView
				.findViewById(R.id.write_comment);
		writeCommentView.setOnClickListener(this);
		return emptyView;
	}

	/**
	 * 创建error界面
	 */
	public View createErrorView() {
		View error = ContextHelper.inflateView(R.layout.layout_error);
		TextView btnReload = (TextView) error.findViewById(R.id.btn_reload);
		btnReload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The error view stays visible until the reload response sets a new state.
				loadComments();
			}
		});
		return error;
	}

	/**
	 * 创建success界面
	 */
	public View createSuccessView() {
		// Inflating first ensures swipeLayout and listView exist before bindData starts a load and
		// bindListeners attaches to them.
		View success = inflateSuccessView();
		bindData();
		bindListeners();
		return success;
	}

	/**
	 * 绑定view
	 */
	public View inflateSuccessView() {
		View success = ContextHelper
				.inflateView(R.layout.cummentinfo_layout_success);
		writeCommentView = (LinearLayout) success
				.findViewById(R.id.write_comment);
		swipeLayout = (SwipeLayout) success.findViewById(R.id.swipe_layout);
		listView = (ListView) success.findViewById(R.id.swipe_target);
		return success;
	}

	/**
	 * 绑定数据
	 */
	public void bindData() {
		titleText.setText("详细");
		// gson and prefs are assigned here, before loadComments, which needs both of them.
		gson = new Gson();
		prefs = UserPreferences.getInstance();
		Bundle bundle = getIntent().getExtras();
		// The parent comment arrives as a Parcelable extra under the StringConstans.Comment key.
		comment = bundle.getParcelable(StringConstans.Comment);

		Glide.with(activity).load(comment.getUserImage())
				.into(userAvatar);
		userNameText.setText(comment.getUserName() + "");
		contentText.setText(comment.getContent() + "");
		timeText.setText(DateUtils2.timeAgo(comment.getTime() + ""));
		praiseCountText.setText(comment.getPraiseAmount() + "");

		// The load runs asynchronously, so its callbacks arrive after this success view has been
		// added to the container.
		loadComments();
	}

	/**
	 * 绑定监听器
	 */
	public void bindListeners() {
		backButton.setOnClickListener(this);
		swipeLayout.setLoadMoreEnabled(true);
		swipeLayout.setRefreshEnabled(true);

		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setOnLoadMoreListener(this);

		writeCommentView.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		// Praising the header is routed through onClick, which calls praise.
		praiseIcon.setOnClickListener(this);
	}

	/**
	 * 更新视图
	 */
	public void updateStateViews() {
		// The null checks allow this to be called before all four state views have been created.
		if (loadingView != null) {
			// States 0 and 1 both show the loading view.
			loadingView.setVisibility(state == 1 || state == 0 ? View.VISIBLE
					: View.GONE);
		}
		if (emptyView != null) {
			emptyView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
		}
		if (errorView != null) {
			errorView.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
		}
		if (successView != null) {
			successView.setVisibility(state == 4 ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.finish_back:
			finish();
			break;
		// In this path the send button replies to the header comment. Row replies install their
		// own send listener in onItemClick.
		case R.id.send_comment:
			if (isCommentValid()) {
				submitComment(comment);
			}
			break;
		case R.id.icon_appraise:
			praise();
			break;
		case R.id.write_comment:
			showCommentDialog();
			// The listener is attached after showCommentDialog because sendButton now refers to
			// the new dialog's button.
			sendButton.setOnClickListener(this);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_comment_info);
		((MyApplication) this.getApplication()).addActivity(this);
		// initViews has to run before initStateViews, since creating the state views uses the
		// header views and the title bound in initViews.
		initViews();
		initStateViews();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			final int position, long l) {
		showCommentDialog();
		// The listener captures position, so sending replies to the tapped row's reply,
		// comments.get(position).
		sendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isCommentValid()) {
					submitComment(comments.get(position));
				}
			}
		});
	}

	@Override
	public void onLoadMore() {
		// Pulling up fetches the page at pageIndex and appends it to the list.
		loadMoreComments();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The StatisticsAgent pause and resume calls are made in pairs so that each visible period
		// of the screen is reported.
		StatisticsAgent.onPause(this);
	}

	@Override
	public void onRefresh() {
		// Pulling down reloads from page 0 and resets pageIndex to 1 if the result is not empty.
		loadComments();
	}

	@Override
	public void onResume() {
		super.onResume();
		StatisticsAgent.onResume(this);
	}
}
