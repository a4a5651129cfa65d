/*
 * Robolectric tests drive the treatment-description editor from a case record created on the test
 * server. Each test builds the case-file editor, clicks its treatment header, and builds the
 * screen from the intent that click started. The tests then type text, grant permissions and feed
 * in picked or recorded media. After Backend.settle lets server calls finish, they check the
 * record's media and treatment lists. The menu helper opens the floating action menu and returns
 * one sub-button's icon, finding both with all, which walks the window's view tree.
 */
package com.qualezo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import backend.Model;

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;
import com.qualezo.R;
import com.qualezo.editor.CureDescEditor;
import com.qualezo.testing.Backend;
import com.qualezo.testing.Chats;
import com.qualezo.testing.MyCases;
import com.qualezo.testing.RecordingMediaRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The class-level Config installs RecordingMediaRecorder as a shadow for both tests, so the
 * voice-note step runs under it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingMediaRecorder.class)
public class EditCureDescActivityTest {

    /** Text, a photo, a voice note and a video are added to the treatment and saved by the server. */
    @Test
    public void addsTextPhotoVoiceAndVideoToTheTreatment() throws Exception {
        Backend.server();
        String phone = MyCases.signIn();
        Model.Record rec = MyCases.add(phone, "胃炎", true);
        CaseFileEditActivity editor = Robolectric.buildActivity(CaseFileEditActivity.class, MyCases.editor(rec)).setup().get();
        editor.findViewById(R.id.header_cureedit).performClick();
        // This pops the intent the header click queued. It is kept in started because deliver
        // needs the same intent when the screen later hands back its result.
        Intent started = shadowOf(editor).getNextStartedActivity();
        EditCureDescActivity screen = Robolectric.buildActivity(EditCureDescActivity.class, started).setup().get();
        CureDescEditor content = (CureDescEditor) screen.findViewById(R.id.super_editor);

        Chats.find(content.contentLayout, EditText.class).setText("每天服药两次");
        content.addImageView.performClick();
        MyCases.grant(screen, "android.permission.READ_EXTERNAL_STORAGE");
        MyCases.pickPhotos(screen, 1);
        menu(screen, 1).performClick();
        MyCases.grant(screen, "android.permission.RECORD_AUDIO");
        MyCases.recordVoice(screen);
        menu(screen, 2).performClick();
        MyCases.grant(screen, "android.permission.READ_EXTERNAL_STORAGE");
        MyCases.pickVideo(screen);
        // Only the voice note and the video reach processMultfile_list, in pick order: audio at 0,
        // video at 1. The photo is checked later in treatmentProcess_list.
        Backend.settle();
        assertEquals(2, rec.processMultfile_list.size());
        assertEquals("audio", rec.processMultfile_list.get(0).type);
        assertEquals("video", rec.processMultfile_list.get(1).type);

        // right_title is the save action. After it settles, treatmentProcess_list holds the photo
        // as an http URL at 0 and the typed text at 1.
        screen.findViewById(R.id.right_title).performClick();
        Backend.settle();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(rec.treatmentProcess_list.get(0).startsWith("http"));
        assertEquals("每天服药两次", rec.treatmentProcess_list.get(1));

        // The screen is left by its back button and its result is handed to the editor, so the
        // editor's pager then shows the saved text.
        screen.findViewById(R.id.finish_back).performClick();
        MyCases.deliver(screen, editor, started);
        assertTrue(MyCases.texts(editor.findViewById(R.id.casefile_edit_viewpager)).contains("每天服药两次"));
    }

    /** A device that writes decimals with a comma still adds a picked video. */
    @Test
    @Config(qualifiers = "de")
    public void addsAVideoOnADecimalCommaDevice() throws Exception {
        Backend.server();
        String phone = MyCases.signIn();
        Model.Record rec = MyCases.add(phone, "胃炎", true);
        CaseFileEditActivity editor = Robolectric.buildActivity(CaseFileEditActivity.class, MyCases.editor(rec)).setup().get();
        editor.findViewById(R.id.header_cureedit).performClick();
        EditCureDescActivity screen = Robolectric.buildActivity(EditCureDescActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        // Only the video button (index 2) is used here, so the video is the first and only entry
        // of processMultfile_list.
        menu(screen, 2).performClick();
        MyCases.grant(screen, "android.permission.READ_EXTERNAL_STORAGE");
        MyCases.pickVideo(screen);
        Backend.settle();
        assertEquals("video", rec.processMultfile_list.get(0).type);
    }

    /** The floating menu's picture (0), voice (1) or video (2) button, after opening the menu. */
    private static View menu(EditCureDescActivity screen, int index) {
        // Searching from the decor view rather than the content view reaches the menu buttons
        // wherever they sit in the window.
        View root = screen.getWindow().getDecorView();
        // Clicking the first FloatingActionButton opens the menu. Idling the main looper then runs
        // its posted work before the sub-buttons are looked up.
        all(root, FloatingActionButton.class).get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The ImageView inside the chosen SubActionButton is returned because that is the view
        // clicked. An index past the number of sub-buttons throws from get.
        return Chats.find(all(root, SubActionButton.class).get(index), ImageView.class);
    }

    /**
     * Depth-first, the view itself before its children, so results come in tree order. If nothing
     * matches, the list is empty and a following get(0) throws.
     */
    private static List<View> all(View view, Class<?> type) {
        List<View> found = new ArrayList<View>();
        if (type.isInstance(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}
