/*
 * Drives the home screen against the test backend, always opening HomeActivity through openHome,
 * which lets pending server work settle before the asserts read views, intents or dialogs. The
 * first two tests check the feed content and the tab navigation. The third raises the server's
 * version record above the installed one and expects the update dialog. It then follows the
 * dialog's accept button through DownloadService to a finished APK and an install intent. The
 * server field, set before each test, gives access to the data store the screens are compared
 * with.
 */
package com.qualezo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import backend.Model;

import com.qualezo.R;
import com.qualezo.bean.BannerInfo;
import com.qualezo.storage.StoragePaths;
import com.qualezo.testing.Backend;
import com.qualezo.update.DownloadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private BackendServer server;

    @Before
    public void startServer() {
        // Taken before each test so every assertion can compare the screen with the store the
        // activity loaded from.
        server = Backend.server();
    }

    private HomeActivity openHome() {
        // setup() runs the activity through create, start and resume; settle afterwards lets the
        // requests those steps started complete, so the caller sees loaded content.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Backend.settle();
        return home;
    }

    @Test
    public void homeFeedShowsTheServersBannersAndRecommendations() {
        HomeActivity home = openHome();
        // The banner container's first child is the pager, so its adapter count must equal the
        // number of banners the server holds.
        ViewPager pages = (ViewPager) ((ViewGroup) home.findViewById(R.id.id_banner)).getChildAt(0);
        assertEquals(server.store().banners.size(), pages.getAdapter().getCount());
        ListView list = (ListView) home.findViewById(R.id.listview);
        // Strictly more rows than server videos: the list holds rows beyond the video entries.
        assertTrue(list.getAdapter().getCount() > server.store().videos.size());

        // Tapping the first page must open ShowWebActivity carrying that banner, read back by its
        // parcelable extra key "bannerInfo".
        pages.getChildAt(0).performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(ShowWebActivity.class.getName(), web.getComponent().getClassName());
        BannerInfo.DetailBean banner = web.getExtras().getParcelable("bannerInfo");
        assertEquals(server.store().banners.get(0).title, banner.getTitle());
    }

    @Test
    public void eachTabOpensItsFirstScreen() {
        HomeActivity home = openHome();
        home.findViewById(R.id.rb_fragment_read).performClick();
        Backend.settle();
        assertNotNull(home.findViewById(R.id.read_viewpager));
        home.findViewById(R.id.rb_fragment_message).performClick();
        Backend.settle();
        assertNotNull(home.findViewById(R.id.system_message));
        home.findViewById(R.id.rb_fragment_user).performClick();
        Backend.settle();
        assertNotNull(home.findViewById(R.id.user_setting));
        home.findViewById(R.id.user_setting).performClick();
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("setting", login.getStringExtra("source"));
    }

    @Test
    public void updateIsOfferedOnlyForANewerVersionAndDownloadsTheServersFile() throws Exception {
        openHome();
        // At the server's stored version no update dialog is shown.
        assertNull(ShadowDialog.getLatestDialog());

        Model.Version version = server.store().version;
        int current = version.versionCode;
        // saveFile serves the four bytes and returns their URL, which becomes the update's
        // download address.
        String url = server.saveFile("app-release.apk", new byte[]{1, 2, 3, 4});
        // The version fields are changed while holding the store's lock, so code that also locks
        // the store never sees them half-set.
        synchronized (server.store()) {
            version.versionCode = current + 1;
            version.versionNumber = "2.0";
            version.updateMessage = Arrays.asList("新增病例分享");
            version.url = url;
        }
        try {
            // A second home screen reads the raised version code (current + 1) and so offers the
            // update.
            HomeActivity home = openHome();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("发现新版本 2.0", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
            ViewGroup messages = (ViewGroup) dialog.findViewById(R.id.update_text_container);
            assertEquals("新增病例分享", ((TextView) messages.getChildAt(0)).getText().toString());

            dialog.findViewById(R.id.btn_right).performClick();
            assertFalse(dialog.isShowing());
            // Accepting closes the dialog and starts DownloadService with the server URL in its
            // "url" extra.
            Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
            assertEquals(url, start.getStringExtra("url"));

            File apk = new File(StoragePaths.storageDir, "update.apk");
            // Removing any earlier file means the length check below can only pass for this
            // download.
            apk.delete();
            Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
            Intent install = null;
            // The download runs off the test thread, so this polls up to 500 times with 10 ms
            // pauses, about 5 seconds, for the install activity to start.
            for (int i = 0; i < 500 && install == null; i++) {
                Thread.sleep(10);
                install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals(4, apk.length());
        } finally {
            // Runs even when an assert fails, putting back the original version code.
            version.versionCode = current;
        }
    }
}
