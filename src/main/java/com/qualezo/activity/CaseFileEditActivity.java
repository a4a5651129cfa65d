/*
 * Shows a case file as three swipeable pages (proof, description and comments) under a tab bar,
 * taking the case from the intent extra "caseFile". onCreate binds views with ButterKnife first,
 * because initData and bindListeners use the bound fields. The page order in setupPages fixes the
 * tab indexes 0, 1 and 2 that selectTab, onClick and onPageSelected all share. Results from child
 * screens are passed back to the proof or description page, and leaving the screen for good
 * deletes the local storage directory.
 */
package com.qualezo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qualezo.R;
import com.qualezo.adapter.ReadPageAdapter;
import com.qualezo.application.MyApplication;
import com.qualezo.bean.CaseFile;
import com.qualezo.bean.StringConstans;
import com.qualezo.constant.PrefKeys;
import com.qualezo.editcasefile.CaseCommentPage;
import com.qualezo.editcasefile.CureDescription;
import com.qualezo.editcasefile.CureProof;
import com.qualezo.readpage.PageBase;
import com.qualezo.storage.FileUtils;
import com.qualezo.storage.StoragePaths;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.UserPreferences;

import java.io.File;
import java.util.ArrayList;

/**
 * 
 * @Description：CaseFileEditActivity，病例详情页的编辑页面，按3个标签分成3个页面
 */
public class CaseFileEditActivity extends AppCompatActivity implements OnClickListener {

	private UserPreferences preferences;

	/**
	 * Parcelable case passed in by the caller; all three pages get the same instance.
	 */
	private CaseFile.DetailBean caseFile;

	private CaseFileEditActivity activity = this;

	/**
	 * Kept as fields so onActivityResult can hand results to the matching page.
	 */
	private CureProof proofPage;
	private CureDescription descriptionPage;
	private CaseCommentPage commentPage;
	@BindView(R.id.finish_back)
	ImageView finish_back;
	@BindView(R.id.page_title)
	TextView title;
	@BindView(R.id.text_cureproof)
	TextView text_cureproof;
	@BindView(R.id.text_curedescription)
	TextView text_curedescription;
	@BindView(R.id.text_curecomment)
	TextView text_curecomment;
	@BindView(R.id.left_indicator)
	View left_indicator;
	@BindView(R.id.middle_indicator)
	View middle_indicator;
	@BindView(R.id.right_indicator)
	View right_indicator;
	@BindView(R.id.casefile_edit_viewpager)
	ViewPager edit_viewpager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_case_file_edit);
		// Must come before initData, which writes to the bound title, and before bindListeners,
		// which uses the bound tabs and pager.
		ButterKnife.bind(this);
		((MyApplication) getApplication()).addActivity(this);
		initViews();
		initData();
		bindListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A destroy for a configuration change keeps the files: the recreated screen still needs
		// them. Otherwise anything under StoragePaths.storageDir is handed to FileUtils.deleteFile.
		if (!isChangingConfigurations()) {
			File storageDir = new File(StoragePaths.storageDir);
			FileUtils.deleteFile(storageDir);
		}
	}

	public void initViews() {
		CaseFileUtils.setStatusBarColor(activity);
	}

	public void initData() {
		// 初始化用户首选项
		preferences = UserPreferences.getInstance();
		// 初始化数据
		caseFile = getIntent().getExtras().getParcelable("caseFile");
		title.setText("病例详情");

		setupPages();
	}

	/**
	 * 创建各页面并显示
	 */
	private void setupPages() {
		// 页面集合
		ArrayList<PageBase> pages = new ArrayList<PageBase>();
		// The list order below fixes each page's index: proof 0, description 1, comments 2.
		proofPage = new CureProof(activity, caseFile);
		descriptionPage = new CureDescription(activity, caseFile);
		commentPage = new CaseCommentPage(activity, caseFile);
		pages.add(proofPage);
		pages.add(descriptionPage);
		pages.add(commentPage);
		// 创建适配器并设置适配器
		ReadPageAdapter readPageAdapter = new ReadPageAdapter(pages);
		edit_viewpager.setAdapter(readPageAdapter);
		// 默认选择第一页
		edit_viewpager.setCurrentItem(0, false);
		// 设置预留屏幕的页数
		edit_viewpager.setOffscreenPageLimit(pages.size() - 1);
		// 通过改变各指示器的状态选择TAB
		selectTab(0);
		// 首次进入时显示操作提示
		CaseFileUtils.showOnceTip(preferences, activity, PrefKeys.firstEnterCureDescKey, R.drawable.icon_cureproof_tip);
	}

	public void bindListeners() {
		edit_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Keeps the tab bar in step when the user swipes between pages.
				selectTab(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		text_curecomment.setOnClickListener(this);
		text_cureproof.setOnClickListener(this);
		text_curedescription.setOnClickListener(this);
		finish_back.setOnClickListener(this);
	}

	/**
	 * 
	 * @Description：设置TAB标签栏的选择文字颜色和指示器的位置<br>
	 * @param position
	 */
	private void selectTab(int position) {
		// Each case selects one tab label and shows only its indicator; positions outside 0 to 2
		// change nothing.
		switch (position) {
		case 0:
			text_cureproof.setSelected(true);
			text_curedescription.setSelected(false);
			text_curecomment.setSelected(false);
			left_indicator.setVisibility(View.VISIBLE);
			middle_indicator.setVisibility(View.INVISIBLE);
			right_indicator.setVisibility(View.INVISIBLE);
			break;
		case 1:
			text_cureproof.setSelected(false);
			text_curedescription.setSelected(true);
			text_curecomment.setSelected(false);
			left_indicator.setVisibility(View.INVISIBLE);
			middle_indicator.setVisibility(View.VISIBLE);
			right_indicator.setVisibility(View.INVISIBLE);
			break;
		case 2:
			text_cureproof.setSelected(false);
			text_curedescription.setSelected(false);
			text_curecomment.setSelected(true);
			left_indicator.setVisibility(View.INVISIBLE);
			middle_indicator.setVisibility(View.INVISIBLE);
			right_indicator.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, and results without data, are ignored.
		if (resultCode == RESULT_OK) {
			// 修改疗效佐证跳转到病历详情界面之后的回调
			if ((requestCode == StringConstans.CureProof_Request) && (data != null)) {
				Bundle bundle = data.getExtras();
				// Bundle.getInt returns 0 when the key is missing, so a reply without a position
				// gives position 0.
				int position = bundle.getInt(StringConstans.CureProof_Position);
				CaseFile.DetailBean.ReturnVisitListBean returnVisit = bundle
						.getParcelable(StringConstans.CureProof);
				proofPage.applyVisitUpdate(position, returnVisit);
			}
			// 修改疗效描述跳转界面的回调
			if ((requestCode == StringConstans.CureDesc_Request) && (data != null)) {
				Bundle bundle = data.getExtras();
				int position = bundle.getInt(StringConstans.CureDesc_Position);
				CaseFile.DetailBean.ProcessDescpListBean processDescp = bundle
						.getParcelable(StringConstans.CureDesc);
				descriptionPage.updateProcess(position, processDescp);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_cureproof:
			// Tab taps jump without animation. selectTab is also called here so the bar is updated
			// even when the page does not change.
			edit_viewpager.setCurrentItem(0, false);
			selectTab(0);
			break;
		case R.id.text_curedescription:
			edit_viewpager.setCurrentItem(1, false);
			selectTab(1);
			break;
		case R.id.text_curecomment:
			edit_viewpager.setCurrentItem(2, false);
			selectTab(2);
			break;
		case R.id.finish_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with StatisticsAgent.onPause below.
		com.stats.agent.StatisticsAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		com.stats.agent.StatisticsAgent.onPause(this);
	}
}
