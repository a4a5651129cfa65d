/*
 * Walks a comment thread: a reader posts a top-level comment on another user's case, opens it from
 * the case detail list, replies to it, then replies to that reply. Each reply is sent through the
 * dialog that the write button or a row click opens. The stored comments are checked for parent,
 * root and author, and the thread list is checked for count and order.
 */
package com.qualezo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Model;

import com.qualezo.R;
import com.qualezo.testing.Backend;
import com.qualezo.testing.CaseDetails;
import com.qualezo.testing.Users;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MoreCommentInfoActivityTest {

    /** A comment's row opens its thread; a reply to it and a reply to a reply show there. */
    @Test
    public void repliesInACommentsThread() {
        Backend.server();
        Model.Record record = CaseDetails.record(Users.user(Users.register()).id);
        Model.User reader = Users.user(Users.registerAndLogin());
        // A parentId of 0 makes this a top-level comment on the record.
        CaseDetails.post("/app/appraise/addAppraise.do", "json",
                "{\"content\":\"用了多久见效？\",\"recordId\":" + record.id + ",\"parentId\":0}");
        Model.Comment question = last();
        CaseFileInfoActivity detail = CaseDetails.open(record.id);
        ListView comments = (ListView) detail.findViewById(R.id.swipe_target);
        // Clicks with a null view; position 0 is the only comment, the question.
        comments.performItemClick(null, 0, 0);
        Intent open = shadowOf(detail).getNextStartedActivity();
        MoreCommentInfoActivity thread = Robolectric.buildActivity(MoreCommentInfoActivity.class, open).setup().get();
        Backend.settle();
        assertEquals("用了多久见效？", ((TextView) thread.findViewById(R.id.comment_content)).getText().toString());

        thread.findViewById(R.id.write_comment).performClick();
        reply("两周左右");
        // A reply from the write button hangs directly off the question and is stored under the
        // logged-in reader.
        assertEquals(question.id, last().parentId);
        assertEquals(reader.id, last().userId);
        ListView replies = (ListView) thread.findViewById(R.id.swipe_target);
        assertEquals(1, replies.getAdapter().getCount());
        assertEquals("两周左右", shown(replies, 0));

        // Replying from a reply row keeps the question as rootId, so both replies stay in this
        // thread.
        replies.performItemClick(null, 0, 0);
        reply("谢谢");
        assertEquals(question.id, last().rootId);
        assertEquals(2, replies.getAdapter().getCount());
        // The newer reply is shown at position 0, ahead of the first one.
        assertEquals("谢谢", shown(replies, 0));
    }

    private static void reply(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.comment)).setText(text);
        dialog.findViewById(R.id.send_comment).performClick();
        Backend.settle();
    }

    private static Model.Comment last() {
        // Comments are appended, so the last entry is the one the most recent send created.
        return CaseDetails.store().comments.get(CaseDetails.store().comments.size() - 1);
    }

    private static String shown(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.comment_content)).getText().toString();
    }
}
