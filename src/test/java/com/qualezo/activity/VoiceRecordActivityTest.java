/*
 * Exercises the voice recorder screen twice. First it is built alone to check the refusal when
 * nothing has been recorded. Then a plain activity starts it for a result, so MyCases.recordVoice
 * can hand back the result intent. RecordingMediaRecorder replaces the media recorder for the
 * whole class through @Config.
 */
package com.qualezo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.qualezo.R;
import com.qualezo.bean.StringConstans;
import com.qualezo.mediaselect.ui.MediaItem2;
import com.qualezo.testing.MyCases;
import com.qualezo.testing.RecordingMediaRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingMediaRecorder.class)
public class VoiceRecordActivityTest {

    /** A voice note is recorded, timed and handed back; confirming before recording is refused. */
    @Test
    public void recordsAVoiceNote() {
        VoiceRecordActivity recorder = Robolectric.buildActivity(VoiceRecordActivity.class).setup().get();
        // Confirming on a fresh screen, before any recording, is expected to show only the refusal
        // toast.
        recorder.findViewById(R.id.voice_confirm).performClick();
        assertEquals("您还没开始录音呢！", ShadowToast.getTextOfLatestToast());

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The screen is started for a result so the caller has a pending request that
        // MyCases.recordVoice can complete. The request code 1234 only labels that request.
        caller.startActivityForResult(new Intent(caller, VoiceRecordActivity.class), 1234);
        Intent result = MyCases.recordVoice(caller);
        MediaItem2 voice = result.getParcelableExtra(StringConstans.VoiceRecord);
        assertEquals("audio", voice.getType());
        assertTrue(voice.getPath().endsWith(".mp3"));
        // A non-empty file shows that audio was written at the returned path, not just that a path
        // was chosen.
        assertTrue(new File(voice.getPath()).length() > 0);
        // The duration string is passed as the failure message. The pattern accepts only 00:00:01
        // through 00:00:09, so a zero-second recording or one of ten seconds or more fails.
        assertTrue(voice.getDuration(), voice.getDuration().matches("00:00:0[1-9]"));
    }
}
