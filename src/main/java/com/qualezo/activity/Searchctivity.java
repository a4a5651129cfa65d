/*
 * Drives a search screen that stacks five pages in one container and shows at most one of them,
 * chosen by the state code. A search (doSearch) trims the typed keyword, saves it to the on-device
 * history if it is new, switches to the loading page and posts the first page request. Load-more
 * gestures post further pages. Tapping a result requires the stored login flag: payable records
 * first ask for a gold count and the others are read, while a user who is not logged in is sent to
 * the login screen. onCreate must build the pages before bindListeners, because the listeners
 * attach to views that the pages create.
 */
package com.qualezo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.lzy.okhttputils.OkHttpUtils;
import com.qualezo.R;
import com.qualezo.bean.CaseFileInfo;
import com.qualezo.db.SearchHistoryStore;
import com.qualezo.refresh.SwipeLayout;
import com.qualezo.utils.UserPrefs;
import com.qualezo.utils.ViewFactory;

import java.util.ArrayList;
import java.util.List;

public class Searchctivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnLoadMoreListener{
	// 0 history, 1 loading, 2 empty, 3 error, 4 results
	public int state=0;
	Searchctivity self=this;
	EditText searchInput;
	private TextView backButton;
	public FrameLayout container;
	public View historyPage,loadingPage,emptyPage,errorPage,resultPage;
	private LinearLayout historyContainer;
	private TextView clearHistoryButton;
	private ListView historyList;
	List<String> displayHistory;
	HistoryAdapter historyAdapter;
	private List<String> history;
	private SearchHistoryStore historyStore;
	/**
	 * onItemClick indexes this list by the tapped row position, so it must stay aligned with what
	 * the result adapter shows.
	 */
	List<CaseFileInfo.DetailBean> results=new ArrayList<>();
	ResultAdapter resultAdapter;
	ListView resultList;
	/**
	 * Kept after a tap so that payCurrentRecord can run the payment path again for the same record
	 * when the activity result arrives.
	 */
	CaseFileInfo.DetailBean selectedRecord;
	Gson mGson;
	SwipeLayout swipeLayout;
	/**
	 * Static, so every instance of this activity shares the counter and it outlives the activity.
	 * loadNextPage sends its current value.
	 */
	static int page=0;
	CaseFileInfo caseFile;
	UserPrefs prefs;
	private String keyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initViews();
		initHelpers();
		initPages();
		// Runs last because clearHistoryButton, swipeLayout, historyList and resultList are only
		// assigned while initPages builds the pages.
		bindListeners();
	}
	public void initViews() {
		searchInput = (EditText) findViewById(R.id.search_input);
		backButton = (TextView) findViewById(R.id.back);
		container = (FrameLayout) findViewById(R.id.container);
		StatusBarUtil.setColor(this, -16534043, 0);
	}
	public void initPages(){
		// Each page is created and added only while its field is null, so calling initPages again
		// adds no duplicate views. showPage then applies the current state.
		if(historyPage == null){
			historyPage = createHistoryView();
			container.addView(historyPage);
		}
		if(loadingPage == null){
			loadingPage = createLoadingView();
			container.addView(loadingPage);
		}
		if(emptyPage == null){
			emptyPage = createEmptyView();
			container.addView(emptyPage);
		}
		if(errorPage == null){
			errorPage = createErrorView();
			container.addView(errorPage);
		}
		if(resultPage == null){
			resultPage = createResultView();
			container.addView(resultPage);
		}
		showPage();
	}
	/**
	 * With state 4, only resultPage becomes VISIBLE and the other four are GONE; a state outside 0
	 * to 4 hides all five. The null checks let this run before every page exists.
	 */
	public void showPage(){
		if(historyPage != null){
			historyPage.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
		}
		if(loadingPage != null){
			loadingPage.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
		}
		if(emptyPage != null){
			emptyPage.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
		}
		if(errorPage != null){
			errorPage.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
		}
		if(resultPage != null){
			resultPage.setVisibility(state == 4 ? View.VISIBLE : View.GONE);
		}
	}
	public View createHistoryView() {
		View view = ViewFactory.inflate(R.layout.layout_history);
		historyContainer = (LinearLayout) view.findViewById(R.id.history_container);
		historyList = (ListView) view.findViewById(R.id.history_list);
		clearHistoryButton = (TextView) view.findViewById(R.id.clear_history);
		// Loads the history at this point because initData uses historyList and historyContainer,
		// which were just looked up from this view.
		initData();
		return view;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only this request and result code pair runs the payment again for selectedRecord; any
		// other result is ignored.
		if(requestCode == 8888 && resultCode == 9999){
			payCurrentRecord();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.back:
				finish();
				break;
			case R.id.clear_history:
				clearHistory();
				break;
		}
	}
	public View createLoadingView() {
		return ViewFactory.inflate(R.layout.layout_loading);
	}

	public View createEmptyView() {
		return ViewFactory.inflate(R.layout.layout_empty);
	}

	public View createErrorView() {
		View view = ViewFactory.inflate(R.layout.layout_error);
		((TextView) view.findViewById(R.id.btn_retry)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry sends the first page again for the last keyword stored by doSearch, and
				// shows the loading page meanwhile.
				state=1;
				showPage();
				loadFirstPage();
			}
		});
		return view;
	}

	public View createResultView() {
		View view = ViewFactory.inflate(R.layout.layout_result);
		swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe_target);
		resultList = (ListView) view.findViewById(R.id.result_list);
		return view;
	}
	public void initHelpers(){
		prefs = UserPrefs.getInstance(self);
		mGson =new Gson();
	}
	public void bindListeners(){
		clearHistoryButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		// Pull-down refresh is off, so only pulling up at the end of the list triggers onLoadMore.
		swipeLayout.setRefreshEnabled(false);
		swipeLayout.setLoadMoreEnabled(true);
		swipeLayout.setOnLoadMoreListener(this);
		searchInput.setOnKeyListener(new SearchKeyListener(this));
		historyList.setOnItemClickListener(new HistoryItemClickListener(this));
		resultList.setOnItemClickListener(this);
		searchInput.addTextChangedListener(new SearchTextWatcher(this));
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectedRecord=results.get(position);
		// Both branches need the stored isLogin flag. Payable records go through the gold-count
		// request first, and the others are read directly.
		if (selectedRecord.isPayable()){
			if (prefs.getBoolean("isLogin")){
				payRecord(selectedRecord);
			}else {
				self.startActivity(new Intent(self, LoginActivity.class));
			}
		}else {
			if(prefs.getBoolean("isLogin")){
				readRecord(selectedRecord);
			}else {
				self.startActivity(new Intent(self, LoginActivity.class));
			}
		}
	}

	@Override
	public void onLoadMore() {
		loadNextPage();
	}
	private void loadFirstPage(){
		// Always asks for page "0", independent of the static page counter.
		OkHttpUtils
			.post("http://203.0.113.10:8080/api/record/searchRecord.do")
			.params("page", "0")
			.params("condition", keyword)
			.execute(new FirstPageCallback(this));
	}
	private void loadNextPage(){
		OkHttpUtils
				.post("http://203.0.113.10:8080/api/record/searchRecord.do")
				.params("page", String.valueOf(page))
				.params("condition", keyword)
				.execute(new NextPageCallback(this));
	}
	final void refreshHistory() {
		// Reloads from the store instead of keeping the in-memory list, then rebuilds the reversed
		// copy that the adapter shows.
		history.clear();
		history.addAll(historyStore.load());
		reverseHistory();
		historyAdapter.notifyDataSetChanged();
		updateHistoryVisibility();
	}
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
	}
	/**
	 * Fills displayHistory newest first: a stored order of a, b, c is shown as c, b, a.
	 */
	private void reverseHistory() {
		displayHistory.clear();
		for(int i = history.size() - 1; i >= 0; i--) {
			displayHistory.add(history.get(i));
		}
	}
	private void clearHistory() {
		// Clears the in-memory list, the display copy and the store together, so a later
		// refreshHistory brings no entries back. The container is hidden directly because the list
		// is now empty.
		history.clear();
		reverseHistory();
		historyStore.clear();
		historyAdapter.notifyDataSetChanged();
		historyContainer.setVisibility(View.GONE);
	}
	private void payRecord(final CaseFileInfo.DetailBean selectedRecord) {
		OkHttpUtils.post("http://203.0.113.10:8080/api/record/getGoldNum.do")
				.headers("token", prefs.getString("token"))
				.params("recordId", selectedRecord.getId() + "")
				.execute(new GoldNumCallback(this, selectedRecord));
	}
	private void addHistory(String item) {
		// Duplicates are checked against the store, not the in-memory list. A keyword that already
		// exists keeps its old position and does not move to the top.
		if(!historyStore.exists(item)) {
			history.add(item);
			historyStore.save(item);
		}
	}
	private void readRecord(final CaseFileInfo.DetailBean selectedRecord) {
		OkHttpUtils
				.post("http://203.0.113.10:8080/api/record/readRecord.do")
				.headers("token", prefs.getString("token"))
				.params("recordId", selectedRecord.getId()+"")
				.execute(new ReadRecordCallback(this, selectedRecord));
	}
	/**
	 * Runs the payment path again for the last tapped record.
	 */
	public void payCurrentRecord(){
		payRecord(selectedRecord);
	}
	/**
	 * The given index is sent unchanged as the recordId parameter.
	 */
	final void markRead(int index) {
		OkHttpUtils.post("http://203.0.113.10:8080/api/record/readRecord.do")
				.headers("token", prefs.getString("token"))
				.params("recordId", index+"")
				.execute(new MarkReadCallback(this));
	}
	private void initData(){
		historyStore = new SearchHistoryStore(self);
		displayHistory = new ArrayList<>();
		history = new ArrayList<>();
		history.addAll(historyStore.load());
		reverseHistory();
		historyAdapter = new HistoryAdapter(self);
		historyList.setAdapter(historyAdapter);
		updateHistoryVisibility();
	}
	private void updateHistoryVisibility(){
		if(displayHistory.size() == 0){
			historyContainer.setVisibility(View.GONE);
		}else {
			historyContainer.setVisibility(View.VISIBLE);
		}
	}
	final void doSearch(){
		// Blank or whitespace-only input does nothing. Otherwise the trimmed text becomes keyword,
		// so "  fee " searches for "fee".
		if (!TextUtils.isEmpty(searchInput.getText().toString().trim())){
			state=1;
			showPage();
			keyword = searchInput.getText().toString().trim();
			hideKeyboard();
			addHistory(keyword);
			loadFirstPage();
		}
	}
}
