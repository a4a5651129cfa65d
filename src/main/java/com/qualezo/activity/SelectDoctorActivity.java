/*
 * Gets the device's position once from the AMap location client, then posts the coordinates and
 * the saved token to fetch nearby doctors page by page into a list. onCreate finds the views
 * first, then addStateViews stacks four state views in one container. Building the list view also
 * starts location and attaches listeners, so location begins only after the list and refresh
 * layout exist. A good fix loads page 0; pull-to-refresh reloads page 0 and load-more appends the
 * page held in the static counter. Each request outcome sets the integer viewState and calls
 * updateViewState, which picks the visible view.
 */
package com.qualezo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.PostRequest;
import com.qualezo.R;
import com.qualezo.application.MyApplication;
import com.qualezo.bean.DoctorInfo;
import com.qualezo.constant.ApiUrls;
import com.qualezo.constant.PrefKeys;
import com.qualezo.refresh.SwipeLayout;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.ContextHelper;
import com.qualezo.util.DensityUtils;
import com.qualezo.util.UserPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectDoctorActivity extends AppCompatActivity implements View.OnClickListener, AMapLocationListener, OnRefreshListener, OnLoadMoreListener {

	/**
	 * Lets the anonymous callbacks and the adapter pass the activity as a Context without writing
	 * SelectDoctorActivity.this.
	 */
	private SelectDoctorActivity self = this;
	private ListView listView;
	private double latitude;
	private double longitude;
	private ImageView backButton;
	private TextView addressText;
	SwipeLayout refreshLayout;
	private TextView reloadButton;


	private UserPreferences prefs;
	private Gson gson;
	private DoctorAdapter adapter;
	private DoctorInfo doctorInfo;
	/**
	 * Backs DoctorAdapter and the item click handler; the first page replaces its contents and
	 * each later page appends to it.
	 */
	private List<DoctorInfo.DetailBean> doctorList = new ArrayList<>();
	/**
	 * Next page number to request. Because it is static it belongs to the class, not to one
	 * activity instance. loadFirstPage sets it to 1 after a non-empty load and loadNextPage raises
	 * it only when a page returns doctors, so it goes 1 → 2 after page 1 arrives.
	 */
	private static int page = 0;
	/**
	 * Row avatar edge in pixels, from 59 dp, handed to Glide so each image is loaded at that size.
	 */
	private int avatarSize;
	private AMapLocationClient locationClient;
	public AMapLocationClientOption locationOption = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_doctor);
		((MyApplication) getApplication()).addActivity(this);
		// Must run before addStateViews, because building the success view calls initListeners,
		// which attaches a listener to the backButton found here.
		initViews();
		avatarSize = DensityUtils.dpToPx(self, 59);
		// Creating the state views also starts location; the loading view shows at first because
		// viewState starts at 0.
		addStateViews();
	}

	/**
	 *
	 * @param latitude 纬度
	 * @param longitude 经度
	 */
	private void loadFirstPage(double latitude, double longitude) {
		// Always asks for page 0, so a refresh replaces the list rather than extending it.
		PostRequest request = OkHttpUtils.post(ApiUrls.findDoctorsByLocationUrl)
				.headers("token", prefs.getString("token"))
				.params("longitude", longitude + "")
				.params("latitude", latitude + "")
				.params("page", "0");
		request.execute(new StringCallback() {
			@Override
			public void onResponse(boolean isFromCache, String s, Request request, Response response) {
				try {
					// The refresh indicator is stopped before parsing, so it ends even when the
					// body is not valid JSON.
					refreshLayout.stopRefresh();
					JSONObject jsonObject = new JSONObject(s);
					if ("success".equals(jsonObject.getString("result"))) {
						doctorInfo = gson.fromJson(s, DoctorInfo.class);
						int doctorCount = doctorInfo.getDetail().size();
						// An empty first page shows the empty view and leaves the old list and
						// adapter untouched.
						if (doctorCount == 0) {
							viewState = EMPTY;
							refreshLayout.setRefreshing(false);
							updateViewState();
						} else {
							viewState = SUCCESS;
							updateViewState();
							// Replace, not append: the list is cleared before this page's doctors
							// are copied in.
							doctorList.clear();
							for (DoctorInfo.DetailBean doctorBean : doctorInfo.getDetail()) {
								doctorList.add(doctorBean);
							}
							// The adapter is created on the first non-empty load and only notified
							// after that.
							if (adapter == null) {
								adapter = new DoctorAdapter();
								listView.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
							refreshLayout.setRefreshing(false);
							page = 1;    //加载列表完成之后，无论下一页是否可用，当前页码始终为1
						}
					} else {
						refreshLayout.setRefreshing(false);
						// A detail of "illegalLogin" clears the saved login flag and opens the
						// login screen, while this screen shows the error view; any other failure
						// just toasts and shows the error view.
						if ("illegalLogin".equals(jsonObject.getString("detail"))) {
							CaseFileUtils.showToast(self, "账号过期，请重新登录");
							viewState = FAILURE;
							prefs.putBoolean("isLogin", false);
							startActivity(new Intent(self, LoginActivity.class));
							updateViewState();
						} else {
							CaseFileUtils.showToast(self, "服务器开小差去了，马上回来！");
							viewState = FAILURE;
							updateViewState();
						}
					}
				} catch (JSONException e) {
					// A parse error logs and shows the error view.
					e.printStackTrace();
					viewState = FAILURE;
					updateViewState();
				}
			}

			@Override
			public void onError(boolean isFromCache, Call call, Response response, Exception e) {
				// A network failure shows the error view, whose reload button restarts location
				// rather than re-sending this request.
				viewState = FAILURE;
				updateViewState();
				refreshLayout.setRefreshing(false);
			}
		});

	}

	/**
	 * Requests the page held in the static counter and appends its doctors. The counter moves only
	 * on a non-empty reply, so an empty or failed load asks for the same page next time.
	 */
	private void loadNextPage(double latitude, double longitude) {
		PostRequest request = OkHttpUtils.post(ApiUrls.findDoctorsByLocationUrl)
				.headers("token", prefs.getString("token"))
				.params("longitude", longitude + "")
				.params("latitude", latitude + "")
				.params("page", page + "");
		request.execute(new StringCallback() {
			@Override
			public void onResponse(boolean isFromCache, String s, Request request, Response response) {
				try {
					JSONObject jsonObject = new JSONObject(s);
					if ("success".equals(jsonObject.getString("result"))) {
						doctorInfo = gson.fromJson(s, DoctorInfo.class);
						int doctorCount = doctorInfo.getDetail().size();
						if (doctorCount == 0) {

							// An empty page tells the layout there is nothing more to load; the
							// page counter stays as it is.
							refreshLayout.setHasNoMore(doctorCount == 0);
						} else {
							for (DoctorInfo.DetailBean doctorBean : doctorInfo.getDetail()) {
								doctorList.add(doctorBean);
							}
							adapter.notifyDataSetChanged();
							refreshLayout.setRefreshing(false);
							page++;

						}
						// Load-more is ended on every successful reply, empty or not.
						refreshLayout.setLoadingMore(false);
					} else {
						// Both indicators are stopped, and switching to the error view hides the
						// list already loaded.
						refreshLayout.setRefreshing(false);
						refreshLayout.setLoadingMore(false);
						if ("illegalLogin".equals(jsonObject.getString("detail"))) {
							CaseFileUtils.showToast(self, "账号过期，请重新登录");
							viewState = FAILURE;
							prefs.putBoolean("isLogin", false);
							startActivity(new Intent(self, LoginActivity.class));
							updateViewState();
						} else {
							CaseFileUtils.showToast(self, "服务器开小差去了，马上回来！");
							viewState = FAILURE;
							updateViewState();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					refreshLayout.setLoadingMore(false);
					viewState = FAILURE;
					updateViewState();
				}
			}

			@Override
			public void onError(boolean isFromCache, Call call, Response response, Exception e) {
				refreshLayout.setLoadingMore(false);
				viewState = FAILURE;
				updateViewState();
				refreshLayout.setRefreshing(false);
			}
		});

	}

	public final static int SUCCESS = 4;    //加载到数据
	public final static int FAILURE = 3;    //加载出错
	public final static int EMPTY = 2;    //没有数据
	public final static int LOADING = 1;    //正在加载数据
	/**
	 * For values 0 through 4, updateViewState shows exactly one view: 0 and LOADING show
	 * loadingView, EMPTY emptyView, FAILURE errorView, SUCCESS successView.
	 */
	public int viewState = 0;

	public FrameLayout container;
	public View loadingView;
	public View emptyView;
	public View errorView;
	public View successView;

	private void updateViewState() {
		// The null checks let this run before addStateViews has created every view.
		if (loadingView != null)
			loadingView.setVisibility((viewState == LOADING || viewState == 0) ? View.VISIBLE : View.GONE);
		if (emptyView != null) emptyView.setVisibility((viewState == EMPTY) ? View.VISIBLE : View.GONE);
		if (errorView != null) errorView.setVisibility((viewState == FAILURE) ? View.VISIBLE : View.GONE);
		if (successView != null) successView.setVisibility((viewState == SUCCESS) ? View.VISIBLE : View.GONE);
	}

	/**
	 * Used by the reload button: goes back to the loading view and asks the client, set up for a
	 * single fix, for a new position.
	 */
	private void startLocating() {
		viewState = LOADING;
		updateViewState();
		locationClient.startLocation();
		addressText.setText("定位中..");
	}

	public void initViews() {
		container = (FrameLayout) findViewById(R.id.framelayout_content);
		addressText = (TextView) findViewById(R.id.location_address);
		addressText.setText("定位中..");
		backButton = (ImageView) findViewById(R.id.finish_back);

		CaseFileUtils.setStatusBarColor(self);
	}

	/**
	 * Each view is created once and added in the order loading, empty, error, success; the null
	 * checks make a repeat call add nothing.
	 */
	public void addStateViews() {
		if (loadingView == null) {
			loadingView = createLoadingView();
			container.addView(loadingView);
		}
		if (emptyView == null) {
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
		updateViewState();
	}

	public View createLoadingView() {
		return ContextHelper.inflateView(R.layout.layout_loading);
	}

	public View createEmptyView() {
		return ContextHelper.inflateView(R.layout.layout_empty);
	}

	public View createErrorView() {
		View v = ContextHelper.inflateView(R.layout.casefile_layout_error);
		// The reload button is handled in onClick, which restarts location.
		reloadButton = (TextView) v.findViewById(R.id.btn_reload);
		reloadButton.setOnClickListener(this);
		return v;
	}

	/**
	 * Besides inflating the list page, this finds listView and refreshLayout, then starts location
	 * and attaches listeners, so everything that touches those two views runs after they are
	 * found.
	 */
	public View createSuccessView() {
		successView = ContextHelper.inflateView(R.layout.casefile_success);
		listView = (ListView) successView.findViewById(R.id.swipe_target);
		refreshLayout = (SwipeLayout) successView.findViewById(R.id.swipe_layout);
		initLocation();
		initListeners();
		return successView;

	}

	/**
	 * prefs and gson are created here, before any request can run. The client asks for high
	 * accuracy, a street address and a single fix, and reports to onLocationChanged.
	 */
	public void initLocation() {
		prefs = UserPreferences.getInstance();
		gson = new Gson();
		locationClient = new AMapLocationClient(self);
		//初始化定位参数
		locationOption = new AMapLocationClientOption();
		//设置定位模式为高精度模式
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		locationOption.setNeedAddress(true);
		locationOption.setOnceLocation(true);

		//设置定位参数
		locationClient.setLocationOption(locationOption);
		// 设置定位监听
		locationClient.setLocationListener(this);
		locationClient.startLocation();
	}

	public void initListeners() {
		backButton.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows map to doctorList by position because the adapter's getItem returns null.
				// The doctor id is passed as a string, and without the saved login flag the login
				// screen opens instead.
				if (prefs.getBoolean("isLogin")) {
					Intent intent = new Intent(self, DoctorDetailActivity.class);
					intent.putExtra(PrefKeys.doctorIdKey, doctorList.get(position).getDoctorId() + "");
					startActivity(intent);
				} else {
					startActivity(new Intent(self, LoginActivity.class));
				}
			}
		});
		refreshLayout.setLoadMoreEnabled(true);
		refreshLayout.setRefreshEnabled(true);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setOnLoadMoreListener(this);
	}

	@Override
	public void onLoadMore() {
		loadNextPage(latitude, longitude);
	}

	@Override
	public void onRefresh() {
		// Refresh and load-more both reuse the coordinates stored by the last successful fix;
		// nothing is read again from the location client.
		loadFirstPage(latitude, longitude);
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.finish_back:
				finish();
				break;
			case R.id.btn_reload:
				startLocating();
				break;
		}
	}

	/**
	 * Rows come straight from doctorList; getItem and getItemId return fixed values, so callers
	 * index doctorList themselves.
	 */
	class DoctorAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return doctorList.size();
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
			View rootView = View.inflate(self, R.layout.select_doctor_item, null);
			ImageView doctorHead = (ImageView) rootView.findViewById(R.id.doctor_image);
			TextView doctorName = (TextView) rootView.findViewById(R.id.doctor_name);
			TextView doctorType = (TextView) rootView.findViewById(R.id.doctor_type);
			TextView hospitalName = (TextView) rootView.findViewById(R.id.doctor_hospital);
			TextView doctorSkill = (TextView) rootView.findViewById(R.id.doctor_skill);
			TextView doctorDistance = (TextView) rootView.findViewById(R.id.doctor_distance);
			View signFlag = rootView.findViewById(R.id.sign_flag);
			final DoctorInfo.DetailBean doctorBean = doctorList.get(position);
			// The default doctor icon shows while loading and replaces an image that fails to
			// load.
			Glide.with(self)
					.load(doctorBean.getDoctorImage())
					.dontAnimate()
					.override(avatarSize, avatarSize)
					.placeholder(R.drawable.icon_doctor_default)
					.error(R.drawable.icon_doctor_default)
					.into(doctorHead);

			// Empty text fields are skipped, so the freshly inflated row keeps whatever its layout
			// defines.
			if (!TextUtils.isEmpty(doctorBean.getDoctorName())) doctorName.setText(doctorBean.getDoctorName());
			if (!TextUtils.isEmpty(doctorBean.getDoctorType())) doctorType.setText(doctorBean.getDoctorType());
			if (!TextUtils.isEmpty(doctorBean.getSkill())) doctorSkill.setText(doctorBean.getSkill());
			int distance = doctorBean.getDistance();
			// Above 1000 the distance shows in km with one decimal: 2345 → 2345/100 = 23.45 →
			// round to 23 → 2.3km. Exactly 1000 stays "1000m".
			if (distance > 1000) {
				double distanceKm = Math.round(distance / 100d) / 10d;
				doctorDistance.setText(distanceKm + "km");
			} else
				doctorDistance.setText(distance + "m");
			if (!TextUtils.isEmpty(doctorBean.getHospitalName())) hospitalName.setText(doctorBean.getHospitalName());
			// The flag is only ever made visible; an unsigned doctor's row keeps the layout's own
			// setting.
			if (doctorBean.isSignStatus()) signFlag.setVisibility(View.VISIBLE);    //签约标志
			return rootView;
		}
	}

	/**
	 * 定位回调
	 *
	 * @param location
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {
		// A null location is ignored and the current view state stays.
		if (location != null) {
			// Error code 0 means success: the coordinates are kept for refresh and load-more, the
			// address or a failure text is shown, and the first page is loaded.
			if (location.getErrorCode() == 0) {
				location.getLocationType();
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				location.getAccuracy();
				location.getCountry();
				location.getProvince();
				location.getCity();
				location.getDistrict();
				location.getStreet();
				String address = location.getAddress();
				location.getStreetNum();
				location.getCityCode();
				location.getAdCode();
				location.getAoiName();
				location.getBuildingId();
				location.getFloor();
				//获取定位时间
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String date = df.format(new Date(location.getTime()));
				if (!TextUtils.isEmpty(address)) {
					addressText.setText(address);
				} else {
					addressText.setText("定位失败");
				}

				//首先加载第一页，之后加载下一页成功时页码递增
				loadFirstPage(latitude, longitude);
			} else {
				//定位失败
				Log.e("AmapError", "location Error, ErrCode:"
						+ location.getErrorCode() + ", errInfo:"
						+ location.getErrorInfo());
				// Any other code is logged with its info, and the error view's reload button can
				// try again.
				viewState = FAILURE;
				addressText.setText("定位失败");
				CaseFileUtils.showToast(self, "定位失败");
				updateViewState();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the location client created in initLocation during onCreate.
		locationClient.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Reports the pause to the statistics agent after the framework call.
		com.stats.agent.StatisticsAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		// Reports the resume to the statistics agent before the framework call.
		com.stats.agent.StatisticsAgent.onResume(this);
		super.onResume();
	}


}
