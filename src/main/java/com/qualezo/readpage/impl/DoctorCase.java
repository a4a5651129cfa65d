/*
 * Shows a paged list of cases fetched from the server, with a first load, pull-to-refresh,
 * load-more and a like action on each row. getInstance runs the constructor, which builds the
 * frame and calls initViews; that calls createContentView, which inflates the list, sends the
 * first request through initData and then attaches the swipe and click listeners. The first load,
 * refresh and load-more share the cases list, the adapter and pageIndex: the first non-empty load
 * creates the adapter, and refresh and load-more then update that adapter. Every response moves
 * pageState and calls updateVisibility to switch between loading, empty, error and content.
 */
package com.qualezo.readpage.impl;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.qualezo.R;
import com.qualezo.activity.HomeActivity;
import com.qualezo.activity.LoginActivity;
import com.qualezo.application.MyApplication;
import com.qualezo.bean.CaseFile;
import com.qualezo.util.DensityUtils;
import com.qualezo.util.ImageHelper;
import com.qualezo.util.UserPreferences;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.readpage.LoadStatusPage;
import com.qualezo.refresh.SwipeLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Case list page with first load, pull-to-refresh and paged load-more. One instance is kept for
 * the HomeActivity that asked for it last.
 */
public class DoctorCase extends LoadStatusPage implements AdapterView.OnItemClickListener, OnLoadMoreListener,OnRefreshListener {
	public  ListView listView ;
	SwipeLayout swipeLayout;
	private DoctorCaseAdapter adapter;
	private Gson gson;
	private  UserPreferences prefStore;
	private HomeActivity activity;

	/**
	 * Backs the adapter; list positions index straight into it, both in getView and onItemClick.
	 */
	private List<CaseFile.DetailBean> cases = new ArrayList<CaseFile.DetailBean>();

	private  static DoctorCase instance;

	private CaseFile.DetailBean selectedCase;
	/**
	 * Held per instance. It is the next page that load-more asks for, set to 1 after page 0 loads.
	 */
	private int pageIndex = 0;


	/**
	 * Called from the error view's reload button; loadCases resets the error state to 0 so the
	 * request is sent again.
	 */
	@Override
	public void onRetry() {
		loadCases();

	}

	/**
	 * createContentView runs inside initViews before contentView is assigned, so updateVisibility in
	 * loadCases skips the content view here.
	 */
	@Override
	public View createContentView() {
		View view  = bindViews();
		initData();
		bindListeners();

		return  view;
	}

	public View bindViews() {
		View view = View.inflate(activity, R.layout.casefile_success,null);
		listView = (ListView) view.findViewById(R.id.swipe_target);
		swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe_layout);

		return  view;
	}

	/**
	 * gson and prefStore must be set before loadCases, since the request reads the token from
	 * prefStore and the response is parsed with gson.
	 */
	public void initData() {
		gson  = new Gson();
		prefStore = UserPreferences.getInstance();

		loadCases();

	}

	public void bindListeners() {
		swipeLayout.setLoadMoreEnabled(true);
		swipeLayout.setRefreshEnabled(true);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setOnLoadMoreListener(this);
		listView.setOnItemClickListener(this);

	}

	public void loadCases() {
		// Only state 0 sends a request. States 2, 3 and 4 are reset to 0 first, so a reload from
		// empty, error or content shows the loading view again; state 1 sends nothing.
		if (pageState == 2 || pageState == 3 || pageState == 4){
			pageState = 0;
		}

		if (pageState == 0) {
			updateVisibility();

			OkHttpUtils
					.post("https://server.example:8443/app/record/searchRecord.do")
					.headers("token",prefStore.getString("token"))
					.params("page","0")
					.params("payable","1")
					.execute(new StringCallback() {
						@Override
						public void onResponse(boolean isFromCache, String s, Request request, Response response) {
							try {
								// Runs first in the try, so the refresh indicator stops even when
								// the parsing below fails.
								swipeLayout.stopRefresh();
								JSONObject jsonObject = new JSONObject(s);
								String result = jsonObject.getString("result");
								if ("success".equals(result)) {
									CaseFile caseFile = gson.fromJson(s, CaseFile.class);
									int size = caseFile.getDetail().size();

									if (size == 0) {
										pageState = 2;
										updateVisibility();
									}else {
										pageState = 4;
										updateVisibility();

										cases.clear();
										for (CaseFile.DetailBean hisCase:caseFile.getDetail()) {
											cases.add(hisCase);
										}
										adapter = new DoctorCaseAdapter();
										listView.setAdapter(adapter);
										// Page 0 is now shown, so the next load-more asks for page
										// 1; each non-empty load-more then adds one, e.g. 1 to 2.
										pageIndex = 1;
									}
								} else {
									// Only "unknownError" shows a toast. Any failure shows the
									// error view with its reload button.
									if ("unknownError".equals(jsonObject.getString("detail"))){
										CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
									}
									pageState = 3;
									updateVisibility();
								}
							} catch (JSONException e) {
								// A body that is not JSON, or lacks the result or detail key, also
								// ends on the error view.
								e.printStackTrace();
								pageState = 3;
								updateVisibility();
							}
						}

						@Override
						public void onError(boolean isFromCache, Call call, Response response, Exception e) {
							CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
							pageState = 3;
							updateVisibility();
						}
					});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The chosen case is also stored on the activity before the detail screen opens.
		selectedCase = cases.get(position);
		activity.caseDetail = selectedCase;
		CaseFileUtils.openCaseDetail(prefStore,activity,selectedCase);
	}

	@Override
	public void onLoadMore() {
		loadMoreCases();
	}

	@Override
	public void onRefresh() {
		refreshData();
	}

	class DoctorCaseAdapter extends BaseAdapter{
		/**
		 * Row picture size, 114 by 74 dp turned into pixels, used to scale the image Glide loads.
		 */
		private int itemWidth = DensityUtils.dip2px(activity, 114);
		private int itemHeight = DensityUtils.dip2px(activity, 74);

		@Override
		public int getCount() {
			return  cases.size();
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
			// convertView is not reused, so every row starts from the layout's default
			// visibilities, and the buy flag only has to be turned on, never off.
			View view = View.inflate(activity, R.layout.casefile_item,null);

			final ViewHolder holder = new ViewHolder(view);
			final CaseFile.DetailBean detail = cases.get(position);

			/**
			 * 是否显示已购标识
			 */
			if (detail.isBuy()) {
				holder.buyFlag.setVisibility(View.VISIBLE);
			}

			holder.casefileName.setText(detail.getName() + "");
			/**
			 * 治疗进展, 疾病当前状况
			 */
			holder.casefileStatus.setText(detail.getFinalCureStatus() + "");

			/**
			 * 治疗进展, 照片
			 */
			ArrayList<String> hisImageList = ImageHelper.filterHttpUrls(detail.getRecordDescp_list());
			// With no http URL in the description list, nothing is loaded and the default picture shows.
			String imageUrl = hisImageList.isEmpty() ? null : hisImageList.get(0);

			Glide
					.with(activity.getApplicationContext())
					.load(imageUrl)
					.override(itemWidth,itemHeight)
					.centerCrop()
					.placeholder(R.drawable.default_picutre_casefile)
					.error(R.drawable.default_picutre_casefile)
					.into(holder.caseFileImageOne);

			/**
			 * 治疗进展, 进展介绍
			 */
			holder.casefileDesc.setText(ImageHelper.joinNonHttpStrings(detail.getTreatmentProcess_list()));

			Glide
					.with(MyApplication.getAppContext())
					.load(detail.getUserImage())
					.into(holder.casefileAvator);
			holder.casefileUser.setText(detail.getUserName() + "");
			holder.casefileDoctor.setText(detail.getDoctor() + "");
			holder.casefileHospital.setText(detail.getHospital() + "");

			// A payable case shows the icon and the price with the 医票 unit, e.g. pay 5 gives
			// "5医票"; otherwise both are made INVISIBLE and still keep their space in the row.
			if (detail.isPayable()){
				holder.imagePayIcon.setVisibility(View.VISIBLE);
				holder.coinNumNeedPay.setText(detail.getPay() + "医票");
			}else {
				holder.imagePayIcon.setVisibility(View.INVISIBLE);
				holder.coinNumNeedPay.setVisibility(View.INVISIBLE);
			}

			holder.caseLook.setText(detail.getReadAmount() + "");
			holder.caseTalk.setText(detail.getAppraiseAmount() + "");
			holder.caseLike.setText(detail.getLikeAmount() + "");
			// Tapping the like area sends this row's id to praise.
			holder.caseCollect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String recordId = detail.getId() + "";
					praise(recordId);
				}
			});
			return view;
		}



		/**
		 * ButterKnife.bind fills these fields through the generated ViewHolder binding class.
		 */
		class ViewHolder{
			@BindView(R.id.casefile_name)
			TextView casefileName;
			@BindView(R.id.casefile_status)
			TextView casefileStatus;
			@BindView(R.id.line)
			LinearLayout line;
			@BindView(R.id.casefile_desc)
			TextView casefileDesc;
			@BindView(R.id.casefile_avator)
			CircleImageView casefileAvator;
			@BindView(R.id.casefile_user)
			TextView casefileUser;
			@BindView(R.id.casefile_hospital)
			TextView casefileHospital;
			@BindView(R.id.casefile_doctor)
			TextView casefileDoctor;
			@BindView(R.id.image_pay_icon)
			ImageView imagePayIcon;
			@BindView(R.id.coin_num_needPay)
			TextView coinNumNeedPay;
			@BindView(R.id.case_file_imageOne)
			ImageView caseFileImageOne;
			@BindView(R.id.buy_flag)
			ImageView buyFlag;
			@BindView(R.id.case_look)
			TextView caseLook;
			@BindView(R.id.case_talk)
			TextView caseTalk;
			@BindView(R.id.case_comment)
			LinearLayout caseComment;
			@BindView(R.id.icon_collect)
			ImageView iconCollect;
			@BindView(R.id.case_like)
			TextView caseLike;
			@BindView(R.id.case_collect)
			LinearLayout caseCollect;

			ViewHolder(View view) {
				ButterKnife.bind(this,view);
			}
		}
	}

	/**
	 * Private, so use getInstance. rootView must come from createContentLayout before initViews adds views to
	 * frameLayout.
	 */
	private DoctorCase(Context context){
		// The Context must be a HomeActivity, because onItemClick writes caseDetail on it.
		activity = (HomeActivity) context;
		rootView = createContentLayout();
		initViews();
	}

	/**
	 * A different Context than the kept page's gets a new page. It must be a HomeActivity, or the
	 * constructor cast throws ClassCastException.
	 */
	public static DoctorCase getInstance(Context context) {
		// Compared by reference, so the same activity keeps its page, while any other Context
		// builds a new page and replaces the kept one.
		if (instance == null || instance.activity != context) {
			instance = new DoctorCase(context);
		}
		return instance;
	}

	/**
	 * On success it shows a confirmation toast. If detail is illegalLogin it clears isLogin and
	 * opens LoginActivity; any other failure detail shows the once-a-day toast. A JSON parse error
	 * is only logged.
	 */
	private void praise(String recordId) {
		OkHttpUtils
				.post("https://server.example:8443/app/record/praise.do")
				.headers("token", prefStore.getString("token"))
				.params("recordId", recordId)
				.execute(new StringCallback() {
					@Override
					public void onResponse(boolean isFromCache, String s, Request request, Response response) {
						try {
							JSONObject jsonObject = new JSONObject(s);
							String result = jsonObject.getString("result");
							if ("success".equals(result)) {
								CaseFileUtils.showToast(activity,"点赞成功");
							} else {
								if ("illegalLogin".equals(jsonObject.getString("detail"))) {
									CaseFileUtils.showToast(activity,"请先登录");
									prefStore.putBoolean("isLogin",false);
									activity.startActivity(new Intent(activity, LoginActivity.class));
								} else {
									CaseFileUtils.showToast(activity,"亲，每天只能点赞一次哦");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(boolean isFromCache, Call call, Response response, Exception e) {
						CaseFileUtils.showToast(activity,"网络错误，请检查网络连接");
					}
				});
	}

	/**
	 * Sends the same page-0 request as the first load, but skips the pageState check and the
	 * loading view, and refills the existing adapter instead of making a new one. A non-success
	 * result leaves the current view in place, while a network error switches to the error view.
	 */
	private void refreshData(){
		OkHttpUtils
				.post("https://server.example:8443/app/record/searchRecord.do")
				.headers("token",prefStore.getString("token"))
				.params("page","0")
				.params("payable","1")
				.execute(new StringCallback() {
					@Override
					public void onResponse(boolean isFromCache, String s, Request request, Response response) {
						try {
							JSONObject jsonObject = new JSONObject(s);
							String result = jsonObject.getString("result");
							if ("success".equals(result)) {
								swipeLayout.stopRefresh();
								CaseFile caseFile = gson.fromJson(s, CaseFile.class);
								int size = caseFile.getDetail().size();

								if (size == 0) {
									pageState = 2;
									updateVisibility();
									swipeLayout.setRefreshing(false);
								}else {
									pageState = 4;
									updateVisibility();

									cases.clear();
									for (CaseFile.DetailBean hisCase:caseFile.getDetail()) {
										cases.add(hisCase);
									}
									adapter.notifyDataSetChanged();
									swipeLayout.setRefreshing(false);
									// A refresh resets paging, so load-more starts again from page
									// 1.
									pageIndex = 1;
								}
							} else {
								swipeLayout.setRefreshing(false);
								if ("unknownError".equals(jsonObject.getString("detail"))){
									CaseFileUtils.showToast(activity,"服务器开小差去了，马上回来！");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(boolean isFromCache, Call call, Response response, Exception e) {
						swipeLayout.setRefreshing(false);
						CaseFileUtils.showToast(activity,"网络连接错误，请检查您的网络设置");
						pageState = 3;
						updateVisibility();
					}
				});
	}

	/**
	 * Requests page pageIndex and appends the results to cases. An empty page tells the swipe
	 * layout there is no more; a non-empty page moves pageIndex on by one. Every parsed response,
	 * successful or not, ends the load-more indicator.
	 */
	private void loadMoreCases(){
		OkHttpUtils
				.post("https://server.example:8443/app/record/searchRecord.do")
				.headers("token",prefStore.getString("token"))
				.params("page",String.valueOf(pageIndex))
				.params("payable","1")
				.execute(new StringCallback() {
					@Override
					public void onResponse(boolean isFromCache, String s, Request request, Response response) {
						try {
							JSONObject jsonObject = new JSONObject(s);
							String result = jsonObject.getString("result");
							if ("success".equals(result)) {
								CaseFile caseFile = gson.fromJson(s, CaseFile.class);
								int size = caseFile.getDetail().size();

								if (size == 0) {
									// This branch runs only when size is 0, so it always passes
									// true.
									swipeLayout.setHasNoMore(size == 0);
								}else {
									for (CaseFile.DetailBean hisCase:caseFile.getDetail()) {
										cases.add(hisCase);
									}
									adapter.notifyDataSetChanged();
									pageIndex ++;

								}
								swipeLayout.setLoadingMore(false);
							} else {
								swipeLayout.setLoadingMore(false);
								if ("unknownError".equals(jsonObject.getString("detail"))){
									CaseFileUtils.showToast(activity,"服务器开小差去了，马上回来！");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(boolean isFromCache, Call call, Response response, Exception e) {
						// A network failure here also switches the whole page to the error view.
						swipeLayout.setLoadingMore(false);
						CaseFileUtils.showToast(activity,"网络连接错误，请检查您的网络设置");
						pageState = 3;
						updateVisibility();
					}
				});
	}


}
