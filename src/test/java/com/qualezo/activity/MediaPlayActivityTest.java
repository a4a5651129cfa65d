/*
 * Follows a voice attachment on a treatment record: it is added to the record, given a 3-second
 * length in ShadowMediaPlayer, and opened twice. From CaseFileEditActivity the player hides its
 * delete icon; through EditCureDescActivity, deleting it with confirmation empties the record's
 * list and the editor's grid.
 */
package com.qualezo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import backend.Model;

import com.qualezo.R;
import com.qualezo.bean.StringConstans;
import com.qualezo.testing.Backend;
import com.qualezo.testing.MyCases;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayActivityTest {

    /**
     * A voice note of the treatment plays from the case page without a delete button, and
     * from the treatment editor with one, where it is deleted.
     */
    @Test
    public void deletesAnAttachmentFromTheTreatmentEditor() {
        Backend.server();
        String phone = MyCases.signIn();
        // MyCases.add gives the record for the signed-in account; the voice entry is put directly
        // into its treatment list.
        Model.Record rec = MyCases.add(phone, "胃炎", true);
        Model.Media voice = new Model.Media();
        voice.fileUrl = Backend.server().baseUrl() + "/files/voice.mp3";
        voice.type = "audio";
        rec.processMultfile_list.add(voice);
        // Robolectric's media player needs info registered for this exact data source: 3000 ms
        // long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse(voice.fileUrl)), new ShadowMediaPlayer.MediaInfo(3000, 0));
        CaseFileEditActivity editor = Robolectric.buildActivity(CaseFileEditActivity.class, MyCases.editor(rec)).setup().get();
        RecyclerView shown = (RecyclerView) editor.findViewById(R.id.media_recycle);
        // Tapping the first item's image opens the player from the case page, where the delete
        // icon must be hidden.
        shown.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.media_img).performClick();
        MediaPlayActivity readOnly = Robolectric.buildActivity(MediaPlayActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, readOnly.findViewById(R.id.icon_delete).getVisibility());

        // The treatment header opens the editor that lists the same single attachment.
        editor.findViewById(R.id.header_cureedit).performClick();
        Intent started = shadowOf(editor).getNextStartedActivity();
        EditCureDescActivity screen = Robolectric.buildActivity(EditCureDescActivity.class, started).setup().get();
        RecyclerView media = (RecyclerView) screen.findViewById(R.id.media_recycle);
        assertEquals(1, media.getAdapter().getItemCount());

        media.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.media_img).performClick();
        Intent play = shadowOf(screen).getNextStartedActivity();
        // The player receives the file URL through the MediaPath extra.
        assertEquals(voice.fileUrl, play.getStringExtra(StringConstans.MediaPath));
        MediaPlayActivity player = Robolectric.buildActivity(MediaPlayActivity.class, play).setup().get();
        player.findViewById(R.id.icon_delete).performClick();
        // The dialog's right button confirms the delete, after which the success toast shows and
        // the entry is gone from the record.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        Backend.settle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(rec.processMultfile_list.isEmpty());
        // MyCases.deliver is called with the player, the editor and the play intent before the
        // grid is expected to show no items.
        MyCases.deliver(player, screen, play);
        assertEquals(0, media.getAdapter().getItemCount());
    }
}
