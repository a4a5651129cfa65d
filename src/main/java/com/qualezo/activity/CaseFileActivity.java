/*
 * Shows the signed-in user's case records as a paged list, with four panels (loading, empty,
 * error, list) stacked in one frame and switched by the state field through updateViewState.
 * onCreate finds the header views and then builds the panels. Building the list panel also sets up
 * preferences, Gson and the cancel-share popup view and attaches the listeners, so those fields
 * exist only after initStateViews. Each onResume and each pull-down refresh asks for page 0 and
 * replaces caseList, while each pull-up asks for the page counter and appends. Replies are parsed
 * as JSON with a "result" of "success" or a "detail" code, where "illegalLogin" clears the login
 * flag and opens the login screen.
 */
package com.qualezo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.qualezo.R;
import com.qualezo.application.MyApplication;
import com.qualezo.bean.CaseFile;
import com.qualezo.bean.StringConstans;
import com.qualezo.constant.ApiUrls;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.ContextHelper;
import com.qualezo.util.DateUtils2;
import com.qualezo.util.DensityUtils;
import com.qualezo.util.DialogUtil;
import com.qualezo.util.ImageHelper;
import com.qualezo.util.UserPreferences;
import com.qualezo.refresh.SwipeLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CaseFileActivity extends AppCompatActivity implements View
		.OnClickListener, ListView.OnItemLongClickListener, OnLoadMoreListener,OnRefreshListener {

	private UserPreferences preferences;
	private Gson gson;
	private CasefileAdapter adapter;
	private ArrayList<String> imageUrls;
	/**
	 * Rows behind the adapter; getCount and getView read it directly, so every change must be
	 * followed by notifyDataSetChanged or a new adapter.
	 */
	private List<CaseFile.DetailBean> caseList = new ArrayList<>();
	private CaseFile caseFile;
	private ImageView addCaseFileButton;
	private CaseFileActivity context = this;
	private ListView caseListView;
	private ImageView finishBackButton;
	private Dialog dialog;
	/**
	 * Next page index for load-more: set to 1 after page 0 loads and increased after each
	 * non-empty appended page. Being static, it is shared by every instance of this activity.
	 */
	private static int page = 0;
	private Button addCaseButton;
	private TextView reloadText;
	private View cancelView;
	private TextView caseShareText;
	/**
	 * Row whose share button last opened the cancel popup; cancelRecord acts on the record at this
	 * index.
	 */
	private int selectedPosition;
	private PopupWindow popupWindow;

	SwipeLayout swipeLayout;
	public static final int STATE_LOADING = 1;
	public static final int STATE_EMPTY = 2;
	public static final int STATE_ERROR = 3;
	public static final int STATE_SUCCESS = 4;

	public FrameLayout contentLayout;
	public View loadingView;
	public View emptyView;
	public View errorView;
	public View successView;
	/**
	 * Current panel; 0 is the starting value, shown like STATE_LOADING by updateViewState, and is
	 * the only value from which loadFirstPage sends a request.
	 */
	public int state = 0;

	/**
	 * Asks the server to delete recordID and, on success, removes the row at position and switches
	 * to the empty panel if it was the last one. Removal is by index, so position must still point
	 * at the same record when the reply arrives. Failure details other than the three handled ones
	 * show nothing.
	 */
	private void deleteRecord(final long recordID, final int position) {
		OkHttpUtils.post("https://www.records.example:8443/app/record/deleteRecord.do")
				.headers("token", preferences.getString("token"))
				.params("id", String.valueOf(recordID))
				.execute(new StringCallback() {
					public void onResponse(boolean isFromCache, String s,
					                       Request request, Response response) {
						try {
							JSONObject jsonObject = new JSONObject(s);
							if ("success".equals(jsonObject.getString("result"))) {
								CaseFileUtils.showToast(context, "删除成功");
								caseList.remove(position);
								adapter.notifyDataSetChanged();
								if (caseList.size() == 0) {
									state = STATE_EMPTY;
									updateViewState();
								}
							} else {
								String errorDetail = jsonObject.getString("detail");
								if ("illegalLogin".equals(errorDetail)) {
									CaseFileUtils.showToast(context, "删除失败," +
											"账号过期了，请重新登录");
									preferences.putBoolean("isLogin", false);
									startActivity(new Intent(context, LoginActivity
											.class));
								} else if ("unknownError".equals(errorDetail)) {
									dialog.dismiss();
									CaseFileUtils.showToast(context, "删除失败," +
											"服务器开小差去了，马上回来！");
								} else if ("forbidden".equals(errorDetail)) {
									dialog.dismiss();
									CaseFileUtils.showToast(context, "删除失败，" +
											"该病例在为您挣钱呢!");
								}
							}
						} catch (JSONException e) {
							// Unparseable JSON is only logged; the list and panels stay as they
							// were.
							e.printStackTrace();
						}
					}

					@Override
					public void onError(boolean isFromCache, Call call,
					                    Response response, Exception e) {
						CaseFileUtils.showToast(context, "网络连接错误，请检查您的网络设置");
					}
				});
	}




	/**
	 * Shows the panel that matches state and hides the other three; state 0 shows the loading
	 * panel. Each view is null-checked, so the method does nothing for panels that initStateViews
	 * has not created yet.
	 */
	private void updateViewState() {
		if (loadingView != null) {
			loadingView.setVisibility(state == STATE_LOADING ||
					state == 0 ? View.VISIBLE : View.GONE);
		}
		if (emptyView != null) {
			emptyView.setVisibility(state == STATE_EMPTY ? View.VISIBLE :
					View.GONE);
		}
		if (errorView != null) {
			errorView.setVisibility(state == STATE_ERROR ? View.VISIBLE :
					View.GONE);
		}
		if (successView != null) {
			successView.setVisibility(state == STATE_SUCCESS ? View.VISIBLE :
					View.GONE);
		}
	}




	/**
	 * Sends a cancel-share request for the record at selectedPosition and shows a progress dialog
	 * from onBefore until the reply. On success it sets swipeLayout refreshing instead of changing
	 * the row in place.
	 */
	private void cancelRecord() {
		// The index is read before sending and must be valid now; only the record's id goes to the
		// server.
		CaseFile.DetailBean detailBean = caseList.get(selectedPosition);
		OkHttpUtils.post(ApiUrls.cancelSharedUrl)
				.headers("token", preferences.getString("token"))
				.params("recordId", detailBean.getId() + "")
				.execute(new StringCallback() {
					@Override
					public void onBefore(BaseRequest request) {
						// Stored in the shared dialog field so that the response and error
						// handlers close this progress dialog.
						dialog = DialogUtil.createUploadProgressDialog(context);
						TextView textView = (TextView) dialog.findViewById(R.id
								.test_progress);
						textView.setText("正在操作");
					}

					public void onResponse(boolean isFromCache, String s,
					                       Request request, Response response) {
						try {
							JSONObject jsonObject = new JSONObject(s);
							if ("success".equals(jsonObject.getString
									("result"))) {
								dialog.dismiss();
								CaseFileUtils.showToast(context,"取消成功");
								swipeLayout.setRefreshing(true);
							} else if ("illegalLogin".equals(jsonObject.getString
									("detail"))) {
								dialog.dismiss();
								CaseFileUtils.showToast(context, "账号过期，请重新登录");
								preferences.putBoolean("isLogin", false);
								startActivity(new Intent(context, LoginActivity
										.class));
							} else {
								dialog.dismiss();
								CaseFileUtils.showToast(context, "服务器开小差去了，马上回来！");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							dialog.dismiss();
						}
					}

					@Override
					public void onError(boolean isFromCache, Call call,
					                    Response response, Exception e) {
						// Guarded by isShowing so the call is skipped when the dialog is already
						// closed.
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						CaseFileUtils.showToast(context, "网络连接错误，请检查您的网络设置");
					}
				});
	}




	/**
	 * 第一次请求数据
	 */
	private void loadFirstPage() {
		// A settled state is reset to 0, so the request below runs from the empty, error or list
		// panel; only STATE_LOADING skips it.
		if (state == STATE_EMPTY || state == STATE_ERROR || state ==
				STATE_SUCCESS) {
			state = 0;
		}

		if (state == 0) {
			// State is 0 here, so the loading panel shows while the request is in flight.
			updateViewState();
			OkHttpUtils.post("https://www.records.example:8443/app/record/findRecordByUserId.do")
					.headers("token", preferences.getString("token"))
					.params("page", 0 + "")
					.execute(new StringCallback() {
						public void onResponse(boolean isFromCache, String s,
						                       Request request, Response
								                       response) {
							swipeLayout.stopRefresh();
							try {
								JSONObject jsonObject = new JSONObject(s);

								String result = jsonObject.getString
										("result");
								if ("success".equals(result)) {
									caseFile = gson.fromJson(s, CaseFile.class);
									if (caseFile.getDetail().size() == 0) {
										state = STATE_EMPTY;
										updateViewState();
									} else {
										state = STATE_SUCCESS;
										updateViewState();
										caseList.clear();
										List<CaseFile.DetailBean> detail =
												caseFile.getDetail();
										for (CaseFile.DetailBean bean : detail) {
											caseList.add(bean);
										}
										// A new adapter is attached each time instead of
										// notifying, replacing any adapter that refreshRecords
										// created.
										adapter = new CasefileAdapter();
										caseListView.setAdapter(adapter);
										// Page 0 is now loaded, so the next load-more asks for
										// page 1.
										page = 1;
									}
								} else {
									String errorDetail = jsonObject.getString
											("detail");
									if ("illegalLogin".equals(errorDetail)) {
										CaseFileUtils.showToast(context, "账号过期" +
												"，请重新登录");
										state = STATE_ERROR;
										preferences.putBoolean("isLogin", false);
										Intent intent = new Intent(context,
												LoginActivity.class);
										startActivity(intent);
										updateViewState();
									} else {
										// Only "unknownError" shows a toast; any other failure
										// detail just switches to the error panel.
										if ("unknownError".equals
												(errorDetail)) {
											CaseFileUtils.showToast(context, "服务器" +
													"开小差去了，马上回来！");
										}
										state = STATE_ERROR;
										updateViewState();
									}
								}

							} catch (JSONException e) {
								e.printStackTrace();
								state = STATE_ERROR;
								updateViewState();
							}
						}

						@Override
						public void onError(boolean isFromCache, Call call,
						                    Response response, Exception e) {
							state = STATE_ERROR;
							CaseFileUtils.showToast(context, "网络连接错误，请检查您的网络设置");
							updateViewState();
						}
					});
		}

	}

	/**
	 * 第一页刷新
	 */
	private void refreshRecords() {
		// Requests page 0 again for onResume and pull-down refresh and replaces caseList with its
		// rows. Unlike loadFirstPage, it neither shows the loading panel first nor checks state.
		// Every parsed reply and onError end with setRefreshing(false); a JSON parse failure
		// leaves state and panels unchanged.
		OkHttpUtils.post("https://www.records.example:8443/app/record/findRecordByUserId.do")
				.headers("token", preferences.getString("token"))
				.params("page", 0 + "")
				.execute(new StringCallback() {

					public void onResponse(boolean isFromCache, String s,
					                       Request request, Response response) {
						try {
							swipeLayout.stopRefresh();
							JSONObject jsonObject = new JSONObject(s);
							String result = jsonObject.getString("result");
							if ("success".equals(result)) {
								caseFile = gson
										.fromJson(s, CaseFile.class);
								if (caseFile.getDetail().size() == 0) {
									state = STATE_EMPTY;
									swipeLayout.setRefreshing(false);
									updateViewState();
								} else {
									state = STATE_SUCCESS;
									updateViewState();
									caseList.clear();
									List<CaseFile.DetailBean> detail =
											caseFile.getDetail();
									for (CaseFile.DetailBean bean : detail) {
										caseList.add(bean);
									}
									// The adapter is still null when this reply is the first to
									// bring rows, as on the onResume that follows onCreate; it is
									// created and attached here in that case.
									if (adapter == null) {
										adapter = new CasefileAdapter();
										caseListView.setAdapter(adapter);
									} else {
										adapter.notifyDataSetChanged();
									}
									swipeLayout.setRefreshing(false);
									// Reset to 1 so that load-more continues after the replaced
									// page 0.
									page = 1;
								}
							} else {
								swipeLayout.setRefreshing(false);
								String errorDetail = jsonObject.getString
										("detail");
								if ("illegalLogin".equals
										(errorDetail)) {
									CaseFileUtils.showToast(context, "账号过期" +
											"，请重新登录");
									state = STATE_ERROR;
									preferences.putBoolean("isLogin", false);
									startActivity(new Intent(context, LoginActivity.class));
									updateViewState();
								} else {
									// Unlike loadFirstPage, every non-login failure detail shows
									// the server toast here.
									CaseFileUtils.showToast(context, "服务器开小差去了，马上回来！");
									state = STATE_ERROR;
									updateViewState();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onError(boolean isFromCache, Call call,
					                    Response response, Exception e) {
						state = STATE_ERROR;
						updateViewState();
						swipeLayout.setRefreshing(false);
					}
				});
	}

	/**
	 * 加载更多数据
	 */
	private void loadMoreRecords() {
		// Requests the page counter's page and appends its rows, increasing page only when rows
		// arrive. For example, after page 0 page is 1; a pull that returns 3 rows appends them and
		// sets page to 2; a pull that returns 0 rows marks no-more and page stays 2. The adapter
		// must already exist, because appended rows are announced through it.
		OkHttpUtils.post("https://www.records.example:8443/app/record/findRecordByUserId.do")
				.headers("token", preferences.getString("token"))
				.params("page", page + "")
				.execute(new StringCallback() {
					public void onResponse(boolean isFromCache, String s,
					                       Request request, Response response) {
						gson = new Gson();
						try {
							JSONObject jsonObject = new JSONObject(s);
							String result = jsonObject.getString("result");
							if ("success".equals(result)) {
								caseFile = gson.
										fromJson(s, CaseFile.class);
								int size = caseFile.getDetail().size();
								if (size != 0) {
									List<CaseFile.DetailBean> detail =
											caseFile.getDetail();
									for (CaseFile.DetailBean bean : detail) {
										caseList.add(bean);
									}
									adapter.notifyDataSetChanged();
									page++;
								} else {
									// size is 0 in this branch, so true is always passed.
									swipeLayout.setHasNoMore(size == 0);
								}
								swipeLayout.setLoadingMore(false);
							} else {
								swipeLayout.setLoadingMore(false);
								String errorDetail = jsonObject
										.getString ("detail");
								if ("illegalLogin".equals
										(errorDetail)) {
									CaseFileUtils.showToast(context, "账号过期" +
											"，请重新登录");
									preferences.putBoolean("isLogin", false);
									startActivity(new Intent(context, LoginActivity.class));
								} else if ("unknownError".equals(errorDetail)) {
									CaseFileUtils.showToast(context, "服务器开小差去了，马上回来！");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(boolean isFromCache, Call call,
					                    Response response, Exception e) {
						// A network failure while loading more switches the whole screen to the
						// error panel, hiding the rows already loaded.
						state = STATE_ERROR;
						swipeLayout.setLoadingMore(false);
						CaseFileUtils.showToast(context, "网络连接错误，请检查您的网络设置");
						updateViewState();
					}
				});
	}

	/**
	 * Adapter over caseList; each row gets its price, date, thumbnails, title, and a share button
	 * whose icon and action depend on the record's status.
	 */
	class CasefileAdapter extends BaseAdapter {
		private int itemWidth;
		CasefileAdapter() {
			// Thumbnail size: 110 dp in pixels for the current density (330 px at 3x), computed
			// once per adapter.
			itemWidth = DensityUtils.dp2px(context, 110);
		}

		@Override
		public int getCount() {
			return caseList.size();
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
		public View getView(final int position, View convertView,
		                    ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so each bind starts
			// from the layout defaults with no visibility or listeners left over from another
			// record.
			View view = View.inflate(CaseFileActivity.this, R.layout
					.case_file_item, null);
			final ViewHolder holder = new ViewHolder(view);
			CaseFile.DetailBean file = caseList.get(position);
			boolean payable = file.isPayable();
			// Payable rows show the icon and the price with its unit suffix; other rows hide both
			// but keep their space (INVISIBLE rather than GONE).
			if (payable) {
				holder.imagePayIcon.setVisibility(View.VISIBLE);
				holder.coinNumNeedPay.setText(file.getPay() + "医票");
			} else {
				holder.imagePayIcon.setVisibility(View.INVISIBLE);
				holder.coinNumNeedPay.setVisibility(View.INVISIBLE);
			}
			String uploadTime = DateUtils2.formatDate(file.getUploadTime());
			holder.caseUploadTime.setText("" + uploadTime);
			holder.btnAskDoctor.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(context, OnLineCureActivity.class));
				}
			});
			// Checked in order: spare "1" shows the in-progress icon with no click action.
			// Otherwise a verified record shows the shared icon, and a click opens the cancel
			// popup. Any other record shows the share icon, and a click opens the share screen
			// with the record id. spare takes precedence over verified.
			if ("1".equals(file.getSpare())) {
				holder.btnCaseshare.setBackgroundResource(R.drawable.icon_caseshared_ing);
			} else if (file.isVerified()) {
				holder.btnCaseshare.setBackgroundResource(R.drawable.icon_caseshared);
				holder.btnCaseshare.setOnClickListener(new View.OnClickListener
						() {
					@Override
					public void onClick(View v) {
						popupWindow = new PopupWindow
								(cancelView, ViewGroup
										.LayoutParams.WRAP_CONTENT, ViewGroup
										.LayoutParams.WRAP_CONTENT, true);
						popupWindow.setOutsideTouchable(true);
						popupWindow.setBackgroundDrawable(new BitmapDrawable());
						popupWindow.setFocusable(true);
						// The popup drops below the button shifted 240 px left. The window behind
						// is dimmed to half opacity until the dismiss listener restores it.
						popupWindow.showAsDropDown
								(holder.btnCaseshare, -240, 0);
						setWindowAlpha(0.5f);
						popupWindow.setOnDismissListener(new PopupWindow
								.OnDismissListener() {
							@Override
							public void onDismiss() {
								setWindowAlpha(1f);
							}
						});
						// Records which row the cancel confirmation will act on.
						selectedPosition = position;
					}


				});
			} else {
				holder.btnCaseshare.setBackgroundResource(R.drawable.image_caseshare_select);
				holder.btnCaseshare.setOnClickListener(new View
						.OnClickListener() {
					@Override
					public void onClick(View v) {
						CaseFile.DetailBean detailBean = caseList.get(position);
						context.startActivity(new Intent(context, ShareCaseFileActivity.class).putExtra(StringConstans.caseID, detailBean.getId
								() + ""));
					}
				});
			}

			List<String> recordDescp_list = file.getRecordDescp_list();
			// The shared imageUrls field is overwritten on each row; the filtered description list
			// fills up to three square thumbnails of itemWidth.
			imageUrls = ImageHelper
					.filterHttpUrls(recordDescp_list);
			ImageHelper.loadThumbnails(imageUrls, itemWidth,
					itemWidth, holder.caseFileImageOne,
					holder.caseFileImageTwo,
					holder.caseFileImageThree);

			String filename = file.getName();
			// An empty name leaves the layout's default title, since the row was just inflated.
			if (!TextUtils.isEmpty(filename)) {
				holder.caseFileTitle.setText(filename);
			}
			return view;
		}

		class ViewHolder {
			@BindView(R.id.case_file_title)
			TextView caseFileTitle;
			@BindView(R.id.image_pay_icon)
			ImageView imagePayIcon;
			@BindView(R.id.coin_num_needPay)
			TextView coinNumNeedPay;
			@BindView(R.id.case_file_imageOne)
			ImageView caseFileImageOne;
			@BindView(R.id.case_file_imageTwo)
			ImageView caseFileImageTwo;
			@BindView(R.id.case_file_imageThree)
			ImageView caseFileImageThree;
			@BindView(R.id.case_upload_time)
			TextView caseUploadTime;
			@BindView(R.id.btn_caseshare)
			ImageButton btnCaseshare;
			@BindView(R.id.btn_ask_doctor)
			ImageButton btnAskDoctor;
			@BindView(R.id.casefile_edit)
			LinearLayout casefileEdit;

			ViewHolder(View view) {
				ButterKnife.bind(this,view);
			}
		}

	}

	/**
	 * 改变背景透明色
	 */
	public void setWindowAlpha(float alpha) {
		// 0.5 dims the whole activity window behind the popup; 1 restores it.
		WindowManager.LayoutParams lp = getWindow()
				.getAttributes();
		lp.alpha = alpha;
		getWindow().setAttributes(lp);
	}

	/**
	 * Must run before initStateViews, because createSuccessView then attaches listeners to these
	 * header buttons.
	 */
	public void initViews() {
		contentLayout = (FrameLayout) findViewById(R.id.framelayout_content);
		addCaseFileButton = (ImageView) findViewById(R.id.add_case_file);
		finishBackButton = (ImageView) findViewById(R.id.finish_back);
		CaseFileUtils.setStatusBarColor(context);
	}

	/**
	 * Each panel is created once and added in this order, so later panels sit above earlier ones.
	 * Because state is 0 here, the final update shows the loading panel.
	 */
	public void initStateViews() {
		if (loadingView == null) {
			loadingView = createLoadingView();
			contentLayout.addView(loadingView);
		}
		if (emptyView == null) {
			emptyView = createEmptyView();
			contentLayout.addView(emptyView);
		}
		if (errorView == null) {
			errorView = createErrorView();
			contentLayout.addView(errorView);
		}

		if (successView == null) {
			successView = createSuccessView();
			contentLayout.addView(successView);
		}

		updateViewState();
	}

	public View createLoadingView() {
		return ContextHelper.inflateView(R.layout.layout_loading);
	}

	public View createEmptyView() {
		View emptyView = ContextHelper.inflateView(R.layout
				.casefile_layout_empty);
		addCaseButton = (Button) emptyView.findViewById(R.id.btn_addcase);
		addCaseButton.setOnClickListener(this);
		return emptyView;
	}

	public View createErrorView() {
		View errorView = ContextHelper.inflateView(R.layout
				.casefile_layout_error);
		reloadText = (TextView) errorView.findViewById(R.id.btn_reload);
		reloadText.setOnClickListener(this);
		return errorView;
	}

	public View createSuccessView() {
		successView = ContextHelper.inflateView(R.layout.casefile_success);
		caseListView = (ListView) successView.findViewById(R.id.swipe_target);
		swipeLayout = (SwipeLayout) successView.findViewById(R.id.swipe_layout);
		// initData must come before bindListeners, which uses caseShareText from the cancel view
		// that initData inflates.
		initData();
		bindListeners();
		return successView;
	}

	public void initData() {
		preferences = UserPreferences.getInstance();
		gson = new Gson();
		cancelView = View.inflate(context, R.layout.layout_cancel_caseshare,
				null);
		caseShareText = (TextView) cancelView.findViewById(R.id.caseshare_text);
	}

	public void bindListeners() {
		addCaseFileButton.setOnClickListener(this);
		finishBackButton.setOnClickListener(this);
		swipeLayout.setLoadMoreEnabled(true);
		swipeLayout.setRefreshEnabled(true);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setOnLoadMoreListener(this);
		caseListView.setOnItemLongClickListener(this);
		// Closes the popup first and then asks for confirmation; only the right button goes on to
		// cancelRecord.
		caseShareText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(popupWindow != null) {
					popupWindow.dismiss();
				}
				final Dialog dialog = DialogUtil.createCaseShareCancelDialog(context);
				Button leftButton = (Button) dialog.findViewById(R.id.btn_left);
				Button rightButton = (Button) dialog.findViewById(R.id.btn_right);
				leftButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				rightButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						cancelRecord();
					}
				});
			}
		});
		// Passes the tapped record as a Parcelable under "caseFile" to the edit screen.
		caseListView.setOnItemClickListener(new AdapterView
				.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int
					position, long id) {
				CaseFile.DetailBean file = caseList.get(position);
				Bundle bundle = new Bundle();
				bundle.putParcelable("caseFile", file);
				startActivity(new Intent(context, CaseFileEditActivity.class)
						.putExtras(bundle));
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.finish_back:
				finish();
				break;
			// Both add buttons open the upload screen and close this one.
			case R.id.btn_addcase:
				startActivity(new Intent(context, UpLoadDataActivity.class));
				finish();
				break;
			case R.id.btn_reload:
				loadFirstPage();
				break;
			case R.id.add_case_file:
				startActivity(new Intent(context, UpLoadDataActivity.class));
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * No data request is made here; the first request comes from refreshRecords in the onResume
	 * that follows.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_case_file);
		MyApplication app = (MyApplication) getApplication();
		app.addActivity(this);
		initViews();
		initStateViews();
	}

	/**
	 * Opens a delete confirmation dialog; returning true consumes the long press, so the item
	 * click does not fire as well.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int
			position,
	                               long id) {
		dialog = DialogUtil.createCaseFileDeleteDialog(context);
		Button leftButton = (Button) dialog.findViewById(R.id.btn_left);
		Button rightButton = (Button) dialog.findViewById(R.id.btn_right);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// position is the one captured when the dialog opened.
				CaseFile.DetailBean bean = caseList.get(position);
				long recordID = bean.getId();
				deleteRecord(recordID, position);
			}
		});
		return true;
	}

	@Override
	public void onLoadMore() {
		loadMoreRecords();
	}

	@Override
	public void onPause() {
		super.onPause();
		com.stats.agent.StatisticsAgent.onPause(this);
	}

	@Override
	public void onRefresh() {
		refreshRecords();
	}

	/**
	 * Refreshes on every resume, including the first one after onCreate, so returning from other
	 * screens reloads page 0.
	 */
	@Override
	protected void onResume() {
		refreshRecords();
		com.stats.agent.StatisticsAgent.onResume(this);
		super.onResume();
	}
}
