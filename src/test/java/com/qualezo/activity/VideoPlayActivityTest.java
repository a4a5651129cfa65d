/*
 * Checks that tapping a patient video on a case category screen opens the player with that video's
 * address, title and description. The test follows the intent the category screen starts and
 * builds a new player screen from it.
 */
package com.qualezo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.qualezo.R;
import com.qualezo.testing.Backend;
import com.qualezo.testing.CaseLibrary;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {

    @Test
    public void aCategoryVideoOpensInThePlayer() {
        // The server is started before the category screen is built, and its baseUrl later forms
        // the expected video address.
        Backend.server();
        CaseCategoryActivity category = Robolectric.buildActivity(CaseCategoryActivity.class,
                CaseLibrary.tapOnHome(R.id.case_one)).setup().get();
        Backend.settle();
        // Page 0 comes from the helper in CaseCategoryActivityTest. Clicking video_bg on its first
        // row is expected to start the player.
        ListView patients = CaseCategoryActivityTest.page(category, 0);
        patients.getAdapter().getView(0, null, patients).findViewById(R.id.video_bg).performClick();

        // The player is built from the exact intent the click started, so it sees only the extras
        // that click put there.
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class,
                shadowOf(category).getNextStartedActivity()).setup().get();
        JCVideoPlayerStandard video = (JCVideoPlayerStandard) player.findViewById(R.id.video_player);
        assertEquals(Backend.server().baseUrl() + "/files/seed-video-cat1.mp4", video.url);
        // The title is trimmed before it is compared, while the description must match as is.
        assertEquals("常见皮肤病的自我护理", video.titleTextView.getText().toString().trim());
        assertEquals("湿疹、痤疮、荨麻疹的日常护理要点。",
                ((TextView) player.findViewById(R.id.video_desc)).getText().toString());
    }
}
