/*
 * A Robolectric test steps through the four guide pages by their enter button, then shows that the
 * last page's button opens the home screen and closes the guide.
 */
package com.qualezo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.qualezo.R;
import com.qualezo.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Test
    public void guidePagesLeadToTheHomeScreen() {
        Backend.server();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpage_guide);
        TextView enter = (TextView) guide.findViewById(R.id.guide_enter);
        assertEquals(4, pager.getAdapter().getCount());
        // Each of the first three clicks advances one page, so after the third the pager sits on
        // page 3, the last. The label then changes from 下一页 to 立即体验.
        for (int page = 1; page < 4; page++) {
            assertEquals("下一页", enter.getText().toString());
            enter.performClick();
            Backend.settle();
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals("立即体验", enter.getText().toString());
        enter.performClick();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}
