/*
 * Tests comments on the signed-in user's own case. A second registered user writes a top-level
 * comment, and the owner replies to it directly in the store. The editor's comment tab then has to
 * list only the top-level comment and record a like on it. Tapping that comment opens
 * CaseFileCommentActivity, whose screen must show both the question and the reply.
 */
package com.qualezo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import backend.Model;

import com.qualezo.R;
import com.qualezo.testing.Backend;
import com.qualezo.testing.MyCases;
import com.qualezo.testing.Users;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CaseFileCommentActivityTest {

    /** The comments on my case are listed in the editor's third tab, liked, and a thread opened. */
    @Test
    public void showsTheCommentsOnMyCaseAndAThread() {
        Backend.server();
        // signIn returns the owner's phone number, which is used both to add the case and to look
        // up the owner's id for the reply.
        String phone = MyCases.signIn();
        Model.Record rec = MyCases.add(phone, "胃炎", true);
        // A second user is registered, but not signed in, only to be the author of the question.
        long reader = Backend.server().store().userByPhone(Users.register()).id;
        Model.Comment comment = comment(rec, reader, 0, "请问吃的什么药？");
        // The parent is the first comment's id, so this is the owner's reply in its thread.
        comment(rec, Backend.server().store().userByPhone(phone).id, comment.id, "奥美拉唑");

        CaseFileEditActivity editor = Robolectric.buildActivity(CaseFileEditActivity.class, MyCases.editor(rec)).setup().get();
        Backend.settle();
        // text_curecomment is the tab that switches the editor to the comment list.
        editor.findViewById(R.id.text_curecomment).performClick();
        ListView list = (ListView) editor.findViewById(R.id.swipe_target);
        // One row only: the reply does not show in the top-level list.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(MyCases.texts(list).contains("请问吃的什么药？"));
        // getChildAt uses the row actually on screen rather than a fresh getView, so the updated
        // count can be read from the same view afterwards.
        list.getChildAt(0).findViewById(R.id.icon_appraise).performClick();
        Backend.settle();
        // The like reaches the store as exactly one liker on the comment.
        assertEquals(1, comment.likers.size());
        assertEquals("1", ((TextView) list.getChildAt(0).findViewById(R.id.number_appraise)).getText().toString());

        list.performItemClick(list.getChildAt(0), 0, 0);
        // The intent the editor started is passed to buildActivity to open the thread screen.
        CaseFileCommentActivity thread = Robolectric.buildActivity(CaseFileCommentActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        Backend.settle();
        String shown = MyCases.texts(thread.getWindow().getDecorView());
        // The failure message is the whole screen text, so a failed check shows what was on
        // screen.
        assertTrue(shown, shown.contains("请问吃的什么药？") && shown.contains("奥美拉唑"));
    }

    /** A comment on the record, or a reply to the comment with id parent, as its author writes it. */
    private static Model.Comment comment(Model.Record rec, long author, long parent, String content) {
        Model.Comment c = new Model.Comment();
        // The id comes from the store's own counter, so it does not clash with records or users.
        c.id = Backend.server().store().newId();
        c.recordId = rec.id;
        c.userId = author;
        c.parentId = parent;
        // The root is set to the parent. A parent of 0 makes a top-level comment, and a reply to a
        // top-level comment has that comment as both parent and root.
        c.rootId = parent;
        c.content = content;
        c.time = System.currentTimeMillis();
        // The comment goes straight into the store's comment collection, so the editor sees it
        // when it loads.
        Backend.server().store().comments.add(c);
        return c;
    }
}
