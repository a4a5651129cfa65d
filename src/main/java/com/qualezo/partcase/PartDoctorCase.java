/*
 * Shows a paged list of case files that match one name inside a body-part activity, headed by an
 * introduction video banner. Loading is chained: loadIntroduce fetches the video details, then
 * loadFirstPage fetches page 0, fills the shared cases list and attaches a new adapter.
 * Pull-to-refresh calls refreshCases, and scrolling to the end calls loadNextPage, which requests
 * further pages through the page counter. Each request sets pageState and calls updateVisibility
 * from the parent page class, with 1 loading, 2 empty, 3 failed and 4 content. Row clicks map list
 * positions back to cases, skipping the header.
 */
package com.qualezo.partcase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.qualezo.activity.BodyPartCaseActivity;
import com.qualezo.activity.VideoPlayActivity;
import com.qualezo.application.MyApplication;
import com.qualezo.bean.CaseFile;
import com.qualezo.bean.RecommandData;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.ContextHelper;
import com.qualezo.util.DensityUtils;
import com.qualezo.util.ImageHelper;
import com.qualezo.util.UserPreferences;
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

public class PartDoctorCase extends LoadStatusPage implements
		AdapterView.OnItemClickListener,
		OnLoadMoreListener, OnRefreshListener {
	/**
	 * Each instance keeps its own counter. It holds the next page to request and stays 0
	 * until a first or refreshed load returns at least one item.
	 */
	private int page = 0;
	public ListView listView;
	/**
	 * Pull-to-refresh and load-more container; its refresh and loading indicators are reset inside
	 * the request callbacks below.
	 */
	SwipeLayout swipeLayout;
	private Gson gson;
	private UserPreferences configManager;
	/**
	 * Case last tapped in the list; openSelected passes it to the purchase dialog, so it stays
	 * null until a row has been clicked.
	 */
	private CaseFile.DetailBean selectedCase;
	/**
	 * Video banner row, inflated in createView and added to the list at most once by
	 * loadFirstPage.
	 */
	private View headerView;
	private ImageView videoBg;
	/**
	 * Introduction video parsed by loadIntroduce; loadFirstPage shows its image and opens it in
	 * the player only when it is not null.
	 */
	private RecommandData.DetailBean.VideosBean videoBean;
	/**
	 * Backing data for the adapter, shared by all three list requests: the first load and refresh
	 * replace it, and the next-page load appends to it.
	 */
	private List<CaseFile.DetailBean> cases = new ArrayList<>();
	/**
	 * Created anew by each first-page load; refresh and next-page loads only notify it, so they
	 * rely on a first load having finished.
	 */
	private DoctorCaseAdapter caseAdapter;
	private BodyPartCaseActivity activity;
	private String caseName;

	/**
	 * The context must be a BodyPartCaseActivity or the cast throws ClassCastException. The name
	 * is sent as the search key in every request.
	 */
	public PartDoctorCase(Context context, String name) {
		this.activity = (BodyPartCaseActivity) context;
		this.caseName = name;
		rootView = createContentLayout();
		initViews();

	}

	/**
	 * Requests page 0 once the video details have arrived, then sets up the header and a fresh
	 * adapter over the returned cases.
	 */
	private void loadFirstPage() {
		OkHttpUtils
				.post("https://www.casefiles.example:8443/api/record/findByName.do")
				.params("page", "0")
				.params("name", caseName)
				.params("payable", "1")
				.execute(new StringCallback() {
					@Override
					public void onResponse(boolean isFromCache, String response, Request request, Response raw) {
						try {
							// The refresh indicator is stopped before parsing, so it stops even
							// when the body turns out not to be valid JSON.
							swipeLayout.stopRefresh();
							JSONObject jsonObject = new JSONObject(response);
							if ("success".equals(jsonObject.getString("result"))) {
								// The banner image is sized to the stored screen width and 180 dp
								// high. A tap starts the video player with the video passed as a
								// parcelable extra.
								if (videoBean != null) {
									Glide.with(activity.getApplicationContext()).load(videoBean.getImage()).centerCrop().override(
											configManager.getInt("screenWidth"),
											DensityUtils.dpToPx(activity, 180)).into(videoBg);
									videoBg.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent toPlay = new Intent(activity, VideoPlayActivity.class);
											Bundle data = new Bundle();
											data.putParcelable("videobean", videoBean);
											activity.startActivity(toPlay.putExtras(data));
										}
									});

								}
								// Checking the header count keeps a retry from adding the banner a
								// second time.
								if (listView.getHeaderViewsCount() == 0) {
									listView.addHeaderView(headerView);
								}
								CaseFile body = gson.fromJson(response, CaseFile.class);
								int currentItems = body.getDetail().size();

								// 4: content loaded
								pageState = 4;
								updateVisibility();
								// Clearing first means a retried first load replaces the list
								// instead of appending duplicates.
								cases.clear();
								for (CaseFile.DetailBean item : body.getDetail()) {
									cases.add(item);
								}
								// Setting the adapter only after the header is added keeps the
								// order that older ListView versions require.
								caseAdapter = new DoctorCaseAdapter();
								listView.setAdapter(caseAdapter);
								// 如果当前数量>0说明获取的数据至少有一条
								if (currentItems != 0) page = 1;
							} else {
								// A non-success result shows the failure state; the toast appears
								// only when the detail field names an unknown server error.
								pageState = 3;
								updateVisibility();
								if ("unknownError".equals(jsonObject.getString("detail"))) {
									CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(boolean isFromCache, Call call, Response response, Exception error) {
						// 3: load failed
						pageState = 3;
						swipeLayout.setRefreshing(false);
						CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
						updateVisibility();
					}
				});
	}

	/**
	 * Re-requests page 0 for pull-to-refresh and, when it returns items, replaces the list in
	 * place through the existing adapter.
	 */
	private void refreshCases() {
		OkHttpUtils
				.post("https://www.casefiles.example:8443/api/record/findByName.do")
				.params("page", "0")
				.params("name", caseName)
				.params("payable", "1")
				.execute(new StringCallback() {
					@Override
					public void onResponse(boolean isFromCache, String response, Request request, Response raw) {
						try {
							swipeLayout.stopRefresh();
							JSONObject jsonObject = new JSONObject(response);
							if ("success".equals(jsonObject.getString("result"))) {
								CaseFile body = gson.fromJson(response, CaseFile.class);
								// An empty page switches to the no-data state and leaves both
								// cases and page unchanged.
								if (body.getDetail().size() == 0) {
									// 2: no data
									pageState = 2;
									updateVisibility();
									swipeLayout.setRefreshing(false);
								} else {
									pageState = 4;
									updateVisibility();
									cases.clear();
									for (CaseFile.DetailBean item : body.getDetail()) {
										cases.add(item);
									}
									caseAdapter.notifyDataSetChanged();
									swipeLayout.setRefreshing(false);
									// Paging restarts here, so the next load-more asks for page 1
									// again, because refresh replaced any later pages that had
									// been appended.
									page = 1;
								}

							} else {
								swipeLayout.setRefreshing(false);
								if ("unknownError".equals(jsonObject.getString("detail"))) {
									CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(boolean isFromCache, Call call, Response response, Exception error) {
						pageState = 3;
						swipeLayout.setRefreshing(false);
						CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
						updateVisibility();
					}
				});
	}

	/**
	 * Requests the page counter's current page and appends it. Example: after a first load page is
	 * 1; a reply with 10 items appends them and moves page to 2, while an empty reply leaves page
	 * at 1 and tells the layout there is nothing more to load.
	 */
	private void loadNextPage() {
		OkHttpUtils
				.post("https://www.casefiles.example:8443/api/record/findByName.do")
				.params("page", String.valueOf(page))
				.params("name", caseName)
				.params("payable", "1")
				.execute(new StringCallback() {
					@Override
					public void onResponse(boolean isFromCache, String response, Request request, Response raw) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							if ("success".equals(jsonObject.getString("result"))) {
								CaseFile body = gson.fromJson(response, CaseFile.class);
								int currentItems = body.getDetail().size();
								if (currentItems != 0) {
									for (CaseFile.DetailBean item : body.getDetail()) {
										cases.add(item);
									}
									caseAdapter.notifyDataSetChanged();
									page += 1;
								} else {
									// Reached only when the count is 0, so the argument is always
									// true here.
									swipeLayout.setHasNoMore(currentItems == 0);
								}
								swipeLayout.setLoadingMore(false);
							} else {
								swipeLayout.setLoadingMore(false);
								if ("unknownError".equals(jsonObject.getString("detail"))) {
									CaseFileUtils.showToast(activity, "服务器开小差去了，马上回来！");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A parse failure still ends the load-more indicator so the user can
							// pull again.
							swipeLayout.setLoadingMore(false);
						}
					}

					@Override
					public void onError(boolean isFromCache, Call call, Response response, Exception error) {
						swipeLayout.setLoadingMore(false);
						// A network failure during load-more switches the whole page to the
						// failure state, even though earlier items were already shown.
						pageState = 3;
						CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
						updateVisibility();
					}
				});
	}

	@Override
	public void onRetry() {
		// Retry restarts the full chain from the video introduction, not just the case list.
		loadIntroduce();
	}

	@Override
	public View createContentView() {
		// Views are looked up before initData starts its requests, and listeners are attached
		// afterwards.
		View view = createView();
		initData();
		bindListeners();
		return view;
	}

	public View createView() {
		View view = ContextHelper.inflateView(R.layout.casefile_success);
		headerView = View.inflate(activity, R.layout.header_video, null);
		videoBg = (ImageView) headerView.findViewById(R.id.video_bg);
		listView = (ListView) view.findViewById(R.id.swipe_target);
		swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe_layout);
		return view;
	}

	public void initData() {
		gson = new Gson();
		configManager = UserPreferences.getInstance();
		loadIntroduce();
	}

	public void bindListeners() {
		swipeLayout.setLoadMoreEnabled(true);
		swipeLayout.setRefreshEnabled(true);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setOnLoadMoreListener(this);
		listView.setOnItemClickListener(this);
	}

	/**
	 * Starts the chained load: it sets the loading state, fetches the introduction video for the
	 * name, and on success hands off to loadFirstPage.
	 */
	public void loadIntroduce() {
		// 1: loading
		pageState = 1;
		updateVisibility();
		OkHttpUtils
				.post("https://www.casefiles.example:8443/api/common/diseaseIntroduce.do")
				.params("diseaseName", caseName)
				.execute(new StringCallback() {
					@Override
					public void onResponse(boolean isFromCache, String response, Request request, Response raw) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							// Any other result ends here with no state change and no further
							// request.
							if ("success".equals(jsonObject.getString("result"))) {
								// The detail value is read as text and parsed by Gson into the
								// video bean.
								videoBean = gson.fromJson(jsonObject.getString("detail"), RecommandData.DetailBean.VideosBean.class);
								loadFirstPage();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							pageState = 3;
							updateVisibility();
						}
					}

					@Override
					public void onError(boolean isFromCache, Call call, Response response, Exception error) {
						swipeLayout.setRefreshing(false);
						pageState = 3;
						CaseFileUtils.showToast(activity, "网络连接错误，请检查您的网络设置");
						updateVisibility();
					}
				});
	}

	public void openSelected() {
		CaseFileUtils.showPurchaseDialog(configManager, activity, selectedCase);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// list positions include the video header
		int index = position - listView.getHeaderViewsCount();
		// Example: with one header, position 0 is the banner and gives index -1, so it is ignored;
		// position 3 gives index 2. Positions past the end of cases are ignored too.
		if (index < 0 || index >= cases.size()) return;
		selectedCase = cases.get(index);
		CaseFileUtils.openCaseDetail(configManager, activity, selectedCase);
	}

	@Override
	public void onLoadMore() {
		loadNextPage();
	}

	@Override
	public void onRefresh() {
		refreshCases();
	}

	/**
	 * Renders each entry of cases as one row. getItem and getItemId return placeholders, so
	 * callers must read cases directly, as onItemClick does.
	 */
	class DoctorCaseAdapter extends BaseAdapter {
		private int coverWidth;
		private int coverHeight;

		DoctorCaseAdapter() {
			// Cover size in pixels: 107 by 80 dp converted for the current screen density, used to
			// resize each row's first image.
			coverWidth = DensityUtils.dpToPx(activity, 107);
			coverHeight = DensityUtils.dpToPx(activity, 80);
		}

		@Override
		public int getCount() {
			return cases.size();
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
			// A new row is inflated for every position and convertView is ignored, so each row
			// starts from the layout's default visibility. That is why buyFlag is only ever made
			// visible here and never hidden.
			convertView = View.inflate(activity, R.layout.casefile_item, null);
			final ViewHolder holder = new ViewHolder(convertView);
			CaseFile.DetailBean item = cases.get(position);
			// Appending an empty string turns a null value into the text null instead of throwing.
			holder.casefileName.setText(item.getName() + "");
			holder.casefileStatus.setText(item.getFinalCureStatus() + "");
			if (item.isBuy()) holder.buyFlag.setVisibility(View.VISIBLE);

			// When no http URL survives the filter, null is loaded and the default picture is
			// shown.
			ArrayList<String> recordDescp = ImageHelper.filterHttpUrls(item.getRecordDescp_list());
			Glide.with(activity.getApplicationContext()).load(recordDescp.isEmpty() ? null : recordDescp.get(0))
					.override(coverWidth, coverHeight).centerCrop().placeholder(R.drawable.default_picutre_casefile)
					.error(R.drawable.default_picutre_casefile).into(holder.caseFileImageOne);
			String caseFileDesc = ImageHelper.joinNonHttpStrings(item.getTreatmentProcess_list());
			holder.casefileDesc.setText(caseFileDesc);
			// 加载用户头像
			Glide.with(MyApplication.getAppContext())
					.load(item.getUserImage())
					.into(holder.casefileAvator);
			holder.casefileUser.setText("" + item.getUserName());
			holder.casefileDoctor.setText(item.getDoctor() + "");
			holder.casefileHospital.setText(item.getHospital() + "");
			//先判断病历本是否需要医票
			if (item.isPayable() == true) {
				holder.imagePayIcon.setVisibility(View.VISIBLE);
				// Payable rows show the icon and the price followed by the unit label; for
				// example, a pay of 5 shows 5医票.
				holder.coinNumNeedPay.setText(item.getPay() + "医票");
			} else {
				// Invisible rather than gone keeps the row's layout space unchanged.
				holder.imagePayIcon.setVisibility(View.INVISIBLE);
				holder.coinNumNeedPay.setVisibility(View.INVISIBLE);
			}


			holder.caseLook.setText(item.getReadAmount() + ""); //"浏览" 个数
			holder.caseTalk.setText(item.getAppraiseAmount() + ""); //"讨论" 个数
			holder.caseLike.setText(item.getLikeAmount() + ""); //默认显示 "点赞" 的个数
			return convertView;
		}

		/**
		 * Row view references. When ButterKnife.bind runs in the constructor, it locates the
		 * matching ViewBinding class, which fills these fields by id.
		 */
		class ViewHolder {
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
				ButterKnife.bind(this, view);
			}
		}
	}
}
