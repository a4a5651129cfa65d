/*
 * Hosts the app's four main tabs. A bottom RadioGroup drives showFragment, which creates each
 * tab's fragment the first time it is opened and afterwards only hides and shows the existing
 * instances inside one FrameLayout. onCreate prepares the status bar, loads the layout and caches
 * views. It then selects the home tab before wiring the tab listener and asking the server for a
 * newer app version, which can lead to an update dialog and a download service. The back key is
 * intercepted so that two presses within two seconds end the process, and lifecycle callbacks
 * report to a statistics agent and refresh the stored token.
 */
package com.qualezo.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.qualezo.R;
import com.qualezo.application.MyApplication;
import com.qualezo.bean.AppUpdateInfo;
import com.qualezo.bean.CaseFile;
import com.qualezo.fragment.CaseFragment;
import com.qualezo.fragment.HomePage;
import com.qualezo.fragment.MessageFragment;
import com.qualezo.fragment.UserPage;
import com.qualezo.update.AppVersionUtils;
import com.qualezo.update.DownloadService;
import com.qualezo.util.CaseFileUtils;
import com.qualezo.util.ContextHelper;
import com.qualezo.util.DialogUtil;
import com.qualezo.util.UserPreferences;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity {

    /**
     * Only the tab listener sets this, so it stays null after the home tab is selected at startup,
     * until the user first changes tabs.
     */
    public Fragment currentFragment;
    private FrameLayout fragmentContainer;
    public RadioGroup bottomTabs;
    /**
     * Alias of this, handed to helpers and the statistics agent.
     */
    private HomeActivity activity = this;
    /**
     * Each tab fragment stays null until showFragment first opens its tab, and is then reused for
     * the activity's lifetime.
     */
    private HomePage homePage;
    private CaseFragment readPage;
    private MessageFragment messagePage;
    private UserPage userPage;
    private UserPreferences prefs;
    public View newMessageDot;
    public TextView messageCountView;
    /**
     * Time in milliseconds of the last back press that showed the prompt. Starting at 0 means the
     * first press always shows the prompt.
     */
    private long lastBackPressTime = 0;
    /**
     * Nothing in this class assigns it; onActivityResult uses it only when it is non-null.
     */
    public CaseFile.DetailBean caseDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs first so the top padding and window flags are in place before the layout is
        // inflated.
        setStatusBarTranslucent();
        setContentView(R.layout.activity_home);
        ((MyApplication) getApplication()).addActivity(this);

        CaseFileUtils.setStatusBarColor(activity);

        // findViews must run before initData, because initData uses bottomTabs and prefs, which
        // findViews assigns.
        findViews();
        initData();
    }

    /**
     * Fills an update dialog from the server's details: the title gets the version number, and
     * each update message becomes its own inflated TextView in the container, in list order. The
     * left button only dismisses; the right one dismisses and passes the download URL to
     * DownloadService.
     */
    private void showUpdateDialog(final AppUpdateInfo.DetailBean detailBean) {
        final Dialog dialog = DialogUtil.createAppUpdateDialog(this);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        LinearLayout layoutTextContainer = (LinearLayout) dialog.findViewById(R.id.update_text_container);
        Button btnLeft = (Button) dialog.findViewById(R.id.btn_left);
        Button btnRight = (Button) dialog.findViewById(R.id.btn_right);
        tvTitle.setText("发现新版本 " + detailBean.getVersionNumber());

        // For example, three update messages produce three stacked text rows, and an empty list
        // leaves the container empty.
        for (int i = 0; i < detailBean.getUpdateMessage().size(); i++) {
            TextView textView = (TextView) ContextHelper.inflateView(R.layout.update_message_text);
            textView.setText("" + detailBean.getUpdateMessage().get(i));
            layoutTextContainer.addView(textView);
        }

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startDownload(HomeActivity.this, detailBean.getUrl());
            }
        });
    }

    /**
     * Passes the URL as the extra named url and starts DownloadService from the given context.
     */
    private static void startDownload(Context context, String url) {
        Intent intent = new Intent(context.getApplicationContext(), DownloadService.class);
        intent.putExtra("url", url);
        context.startService(intent);
    }

    private void findViews() {
        bottomTabs = (RadioGroup) findViewById(R.id.rg_fragment_bottom);
        fragmentContainer = (FrameLayout) findViewById(R.id.fl_container_fragment);
        // prefs is assigned here because initData writes the screen size into it right after this
        // call.
        prefs = UserPreferences.getInstance();
        newMessageDot = findViewById(R.id.message_new_reddot);
        messageCountView = (TextView) findViewById(R.id.message_new_numebr);
    }

    private void initData() {
        checkDefaultTab();
        initTabListener();
        checkForUpdate();

        // Saves the default display's pixel width and height into preferences on every creation,
        // overwriting earlier values.
        Display display = getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        prefs.putInt("screenWidth", screenWidth);
        prefs.putInt("screenHeight", screenHeight);
    }

    /**
     * Selects the home tab before initTabListener registers its listener, so this check fires no
     * callback and the fragment has to be shown explicitly.
     */
    private void checkDefaultTab() {
        bottomTabs.check(R.id.rb_fragment_homepage);
        showFragment(R.id.rb_fragment_homepage);
    }

    private void initTabListener() {
        bottomTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Each case shows the tab's fragment and then records it. showFragment creates the
                // fragment first, so a known tab never records null.
                switch (checkedId) {
                    case R.id.rb_fragment_homepage:
                        showFragment(R.id.rb_fragment_homepage);
                        currentFragment = homePage;
                        break;
                    case R.id.rb_fragment_read:
                        showFragment(R.id.rb_fragment_read);
                        currentFragment = readPage;
                        break;
                    case R.id.rb_fragment_message:
                        showFragment(R.id.rb_fragment_message);
                        currentFragment = messagePage;
                        break;
                    case R.id.rb_fragment_user:
                        showFragment(R.id.rb_fragment_user);
                        currentFragment = userPage;
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Posts to the version endpoint and parses the reply twice: org.json reads the result flag,
     * then Gson maps the whole body into AppUpdateInfo. The dialog is built only when the server's
     * versionCode exceeds the installed one. For example, server 12 against installed 11 builds
     * it, while 11 against 11 does nothing. Malformed JSON is only printed and network errors are
     * ignored, so a failed check does not disturb the user.
     */
    private void checkForUpdate() {
        OkHttpUtils.post("https://server.example:8443/api/version/getVersion.do")
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String result = jsonObject.getString("result");
                            if ("success".equals(result)) {
                                Gson gson = new Gson();
                                AppUpdateInfo appUpdateInfo = gson.fromJson(s, AppUpdateInfo.class);
                                AppUpdateInfo.DetailBean detailBean = appUpdateInfo.getDetail();
                                if (detailBean.getVersionCode() > AppVersionUtils.getVersionCode(HomeActivity.this)) {
                                    showUpdateDialog(detailBean);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                    }
                });
    }

    private void setStatusBarTranslucent() {
        // Before Lollipop, pad the content below the status bar
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
            // Looks up the platform's status_bar_height dimension by name and uses its pixel value
            // as top padding. Together with the two layout flags, the window extends under the
            // status bar while the content starts below it. On Lollipop and later this method does
            // nothing.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            content.setPadding(0, statusBarHeight, 0, 0);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * Every call first hides all created fragments in one transaction. It then adds the target
     * fragment to the container the first time, or shows the kept instance afterwards, so each
     * tab's state survives switching. An id that matches no tab leaves everything hidden and still
     * commits.
     */
    public void showFragment(int fragmentTabId) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        hideFragments(transaction);
        switch (fragmentTabId) {
            case R.id.rb_fragment_homepage:
                if (homePage == null) {
                    homePage = new HomePage();
                    transaction.add(R.id.fl_container_fragment, homePage);
                } else {
                    transaction.show(homePage);
                }
                break;
            case R.id.rb_fragment_read:
                if (readPage == null) {
                    readPage = new CaseFragment();
                    transaction.add(R.id.fl_container_fragment, readPage);
                } else {
                    transaction.show(readPage);
                }
                break;
            case R.id.rb_fragment_message:
                if (messagePage == null) {
                    messagePage = new MessageFragment();
                    transaction.add(R.id.fl_container_fragment, messagePage);
                } else {
                    transaction.show(messagePage);
                }
                break;
            case R.id.rb_fragment_user:
                if (userPage == null) {
                    userPage = new UserPage();
                    transaction.add(R.id.fl_container_fragment, userPage);
                } else {
                    transaction.show(userPage);
                }
                break;
        }
        transaction.commit();
    }

    /**
     * Null checks skip tabs that were never opened. Hiding the target as well does no harm,
     * because showFragment shows it again later in the same transaction.
     */
    public void hideFragments(FragmentTransaction transaction) {
        if (homePage != null)
            transaction.hide(homePage);
        if (messagePage != null)
            transaction.hide(messagePage);
        if (readPage != null)
            transaction.hide(readPage);
        if (userPage != null)
            transaction.hide(userPage);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only this request and result code pair, with a non-null caseDetail, opens the purchase
        // dialog; other results go only to the superclass.
        if (requestCode == 8888 && resultCode == 9999) {
            if (caseDetail != null) {
                CaseFileUtils.showPurchaseDialog(prefs, activity, caseDetail);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Sends the user to the launcher instead of finishing, so this activity and its fragments
        // stay alive in the background.
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles back on key down and returns true, so the two-press exit check runs here.
        // Example: with lastBackPressTime at 0, a press at t=10000 ms differs by 10000, which
        // exceeds 2000, so it shows the prompt and records 10000. A second press at 11500 differs
        // by 1500 and exits, while a press at 12500 would prompt again.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(this, "再按一次退出安康医档", Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                // The statistics agent is notified before finish and System.exit end the whole
                // process.
                com.stats.agent.StatisticsAgent.onKillProcess(activity);
                finish();
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        com.stats.agent.StatisticsAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        com.stats.agent.StatisticsAgent.onResume(this);
        // Re-reads the stored token on every resume, so EaseUserUtils gets whatever token was
        // saved while this screen was in the background.
        EaseUserUtils.setToken(prefs.getString("token"));
    }
}
