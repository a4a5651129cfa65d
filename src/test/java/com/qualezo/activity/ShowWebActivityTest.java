/*
 * Checks that the in-app web pages load content the test backend serves, and that the about screen
 * shows the version. The user agreement is reached from the settings screen; five more pages are
 * opened directly by their "htmltype" key and must show the matching title. For each page the
 * helper fetches, from the test server, the path the web view was told to load, and the test
 * checks the served HTML.
 */
package com.qualezo.activity;

import static com.qualezo.testing.AccountJobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.qualezo.R;
import com.qualezo.testing.AccountJobs;
import com.qualezo.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class ShowWebActivityTest {

    /** The page the web view was told to load, as the server serves its path. */
    private static String served(ShowWebActivity web) throws IOException {
        // Only the path of the loaded URL is kept and joined to the test server's base URL, so the
        // fetch reaches the local backend whatever host the web view's URL names.
        String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        Request get = new Request.Builder().url(Backend.server().baseUrl() + Uri.parse(url).getPath()).build();
        // try-with-resources closes the response after the body has been read; the status check
        // passes the URL as its message so a failing page is named.
        try (Response response = new OkHttpClient().newCall(get).execute()) {
            assertEquals(url, 200, response.code());
            return response.body().string();
        }
    }

    @Test
    public void pagesOpenWithTheServersContentAndAboutShowsTheVersion() throws IOException {
        AccountJobs.begin();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.user_protocl).performClick();
        ShowWebActivity web = Robolectric.buildActivity(ShowWebActivity.class,
                shadowOf(setting).getNextStartedActivity()).setup().get();
        assertEquals("用户协议", text(web, R.id.page_title));
        assertTrue(served(web).contains("<h2>用户协议</h2>"));

        // Each pair is the htmltype key the screen is opened with and the title it must show;
        // every served page must contain at least one closing paragraph tag.
        String[][] pages = {{"aboutus", "关于我们"}, {"gold", "医票说明"}, {"aboutMedicineCoin", "关于医币"},
                {"exchangeAggrement", "用户兑换协议"}, {"signChoiceDetail", "签约说明"}};
        for (String[] page : pages) {
            web = Robolectric.buildActivity(ShowWebActivity.class,
                    new Intent().putExtra("htmltype", page[0])).setup().get();
            assertEquals(page[1], text(web, R.id.page_title));
            assertTrue(page[0], served(web).contains("</p>"));
        }

        setting.findViewById(R.id.abount_project).performClick();
        AboutCompanyActivity about = Robolectric.buildActivity(AboutCompanyActivity.class,
                shadowOf(setting).getNextStartedActivity()).setup().get();
        // The version text is compared as a fixed string, so this test fails if the app's version
        // name changes.
        assertEquals("当前版本 1.0", text(about, R.id.versionName_text));
    }
}
