/*
 * Tests the doctor review screen opened with a doctor id. Three reviews rated 3, 2 and 1 are added
 * for doctor 6, then the per-tab counts and each tab's rows are checked, along with which tab is
 * selected and the back button. For an id the server does not know, every pager page must end on
 * its reload view. The shownReviews helper finds the page the pager is scrolled to and joins its
 * rows into one string.
 */
package com.qualezo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.qualezo.R;
import com.qualezo.constant.PrefKeys;
import com.qualezo.testing.Backend;
import com.qualezo.testing.Doctors;
import com.qualezo.testing.Users;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PatientJudgeActivityTest {

    /** Each rating tab shows its count and only its reviews; "all" shows every one. */
    @Test
    public void theTabsSortTheReviewsByRating() {
        Backend.server();
        // The second argument is the rating, 3, 2 or 1, matching the best, normal and bad tabs; 0
        // is used below for all.
        Doctors.rate(6, 3, "好评甲");
        Doctors.rate(6, 2, "中评乙");
        Doctors.rate(6, 1, "差评丙");
        Users.registerAndLogin();
        Intent intent = new Intent().putExtra(PrefKeys.doctorIdKey, "6");
        PatientJudgeActivity screen = Robolectric.buildActivity(PatientJudgeActivity.class, intent).setup().get();
        Backend.settle();

        // Counts come from Doctors.ratingsOf rather than fixed numbers, so they match however many
        // reviews doctor 6 has in the store.
        assertEquals("" + Doctors.ratingsOf(6, 0), screen.allNumView.getText().toString());
        assertEquals("" + Doctors.ratingsOf(6, 3), screen.bestNumView.getText().toString());
        assertEquals("" + Doctors.ratingsOf(6, 2), screen.normalNumView.getText().toString());
        assertEquals("" + Doctors.ratingsOf(6, 1), screen.badNumView.getText().toString());
        String all = shownReviews(screen);
        // The joined string is the failure message, so a failed check shows what was listed.
        assertTrue(all, all.contains("好评甲") && all.contains("中评乙") && all.contains("差评丙"));

        screen.findViewById(R.id.judge_best).performClick();
        String best = shownReviews(screen);
        // Each tab must show its own review and neither of the other two.
        assertTrue(best, best.contains("好评甲") && !best.contains("中评乙") && !best.contains("差评丙"));
        screen.findViewById(R.id.judge_normal).performClick();
        String normal = shownReviews(screen);
        assertTrue(normal, normal.contains("中评乙") && !normal.contains("好评甲") && !normal.contains("差评丙"));
        screen.findViewById(R.id.judge_bad).performClick();
        String bad = shownReviews(screen);
        assertTrue(bad, bad.contains("差评丙") && !bad.contains("好评甲") && !bad.contains("中评乙"));
        assertTrue(screen.findViewById(R.id.judge_bad).isSelected());
        assertFalse(screen.findViewById(R.id.judge_all).isSelected());
        screen.findViewById(R.id.finish_back).performClick();
        assertTrue(screen.isFinishing());
    }

    /** A doctor the server doesn't know: every tab leaves its loading view for the error view. */
    @Test
    public void anUnknownDoctorShowsTheErrorViewOnEveryTab() {
        Backend.server();
        Users.registerAndLogin();
        Intent intent = new Intent().putExtra(PrefKeys.doctorIdKey, "999999");
        PatientJudgeActivity screen = Robolectric.buildActivity(PatientJudgeActivity.class, intent).setup().get();
        Backend.settle();

        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
        // Four pages: all, best, normal and bad.
        assertEquals(4, pager.getChildCount());
        for (int i = 0; i < pager.getChildCount(); i++) {
            assertTrue("tab " + i, pager.getChildAt(i).findViewById(R.id.btn_reload).isShown());
        }
    }

    /** The rows of the page the pager shows now. */
    private static String shownReviews(PatientJudgeActivity screen) {
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The shown page is the one whose left edge equals the pager's scroll offset.
            if (page.getLeft() == pager.getScrollX()) {
                ListView list = (ListView) page.findViewById(R.id.swipe_target);
                // A page with no adapter yet yields an empty string, which fails the contains
                // checks instead of throwing.
                return list.getAdapter() == null ? "" : Doctors.rows(list.getAdapter(), list).toString();
            }
        }
        throw new AssertionError("no page is shown");
    }
}
