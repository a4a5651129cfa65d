/*
 * Tests the case category screen reached from a home page tile, and holds the page, name and tap
 * helpers that BodyPartCaseActivityTest also uses. The first test publishes a free case and a paid
 * case in two categories under one tile. It checks the title, the video in the header row, that
 * the free case opens, and that the paid case brings up the purchase dialog with its price. The
 * second test strips the cases' descriptions down to text and checks that they are still listed.
 */
package com.qualezo.activity;

import static com.qualezo.testing.CaseLibrary.publish;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import backend.Model;
import backend.Store;

import com.qualezo.R;
import com.qualezo.bean.CaseFile;
import com.qualezo.bean.RecommandData;
import com.qualezo.testing.Backend;
import com.qualezo.testing.CaseLibrary;
import com.qualezo.testing.Users;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CaseCategoryActivityTest {

    /** The list of one page (0 patients', 1 doctors'); row 0 is the video header. */
    static ListView page(Activity screen, int index) {
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
        // This relies on the pager having both pages attached as children in page order. Each
        // page's list uses the id swipe_target, so the search runs inside one page.
        return (ListView) pager.getChildAt(index).findViewById(R.id.swipe_target);
    }

    static String name(ListView list, int row) {
        // The row is built fresh from the adapter's data with no convertView, so it works without
        // layout or scrolling.
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(R.id.casefile_name)).getText().toString();
    }

    static void tap(ListView list, int row) {
        // The id argument is 0. settle afterwards lets any request the click started be answered
        // before the caller asserts.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        Backend.settle();
    }

    @Test
    public void aCategoryShowsItsIntroductionVideoAndItsCases() {
        Backend.server();
        Model.Record free = publish("高血压", 0);
        // Two different categories, 高血压 free and 糖尿病 at 10 tickets, both shown under the same
        // tile.
        Model.Record paid = publish("糖尿病", 10);
        Users.registerAndLogin();
        CaseCategoryActivity screen = Robolectric.buildActivity(CaseCategoryActivity.class,
                CaseLibrary.tapOnHome(R.id.case_two)).setup().get();
        Backend.settle();
        assertEquals("慢性病", ((TextView) screen.findViewById(R.id.page_title)).getText().toString());

        ListView patients = page(screen, 0);
        patients.getAdapter().getView(0, null, patients).findViewById(R.id.video_bg).performClick();
        Intent video = shadowOf(screen).getNextStartedActivity();
        // The header video opens VideoPlayActivity and carries the video bean under "videobean".
        assertEquals(VideoPlayActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("慢性病管理从日常做起",
                ((RecommandData.DetailBean.VideosBean) video.getParcelableExtra("videobean")).getTitle());

        // The free case is listed on the patients page and the paid case on the doctors page, each
        // in row 1 below the header.
        assertEquals("高血压", name(patients, 1));
        tap(patients, 1);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(free.id, ((CaseFile.DetailBean) opened.getParcelableExtra("CaseFile")).getId());

        ListView doctors = page(screen, 1);
        assertEquals("糖尿病", name(doctors, 1));
        tap(doctors, 1);
        Button buy = (Button) ShadowDialog.getLatestDialog().findViewById(R.id.btn_lookcase);
        assertEquals("医票不足，请充值", buy.getText().toString());
        // The dialog shows the bare number, so a pay of 10 reads "10", unlike the row's "15医票"
        // form.
        assertEquals(paid.pay + "",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.casefile_price)).getText().toString());
    }

    /** A shared case whose description holds only text lists with the default cover. */
    @Test
    public void aCaseWithoutPicturesStillLists() {
        Backend.server();
        // Each record is changed after it is published, which is the state it is in when the
        // screen loads it.
        textOnly(publish("高血压", 0));
        textOnly(publish("糖尿病", 10));
        Users.registerAndLogin();
        CaseCategoryActivity screen = Robolectric.buildActivity(CaseCategoryActivity.class,
                CaseLibrary.tapOnHome(R.id.case_two)).setup().get();
        Backend.settle();
        // Neither list may drop a case just because it has no pictures.
        assertEquals("高血压", name(page(screen, 0), 1));
        assertEquals("糖尿病", name(page(screen, 1), 1));
    }

    /** As the owner leaves it after editing the description down to text. */
    private static void textOnly(Model.Record r) {
        Store store = Backend.server().store();
        // The store's monitor is held while the record changes, so a request served at the same
        // time cannot read the list and the text half-changed.
        synchronized (store) {
            r.recordDescp_list.clear();
            // Both the list and the description text end up with the same single text entry.
            r.recordDescp_list.add("只有文字");
            r.recordDescp = "只有文字";
        }
    }
}
