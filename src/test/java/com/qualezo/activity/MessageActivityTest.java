/*
 * Drives the message screen against the test backend: notices are written straight into the
 * server's store, then the screen is built and the list or empty page it shows is checked. The
 * first test checks the order of the rows and the fields of the newest row. The second checks the
 * page shown when the user has no notices.
 */
package com.qualezo.activity;

import static com.qualezo.testing.Chats.*;
import static com.qualezo.testing.Users.user;
import static com.qualezo.testing.Backend.settle;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;

import com.qualezo.R;
import com.qualezo.testing.Backend;
import com.qualezo.testing.Users;
import com.qualezo.util.DateUtils2;

import backend.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    @Test
    public void systemMessagesShowNewestFirst() {
        Backend.server();
        String a = Users.register();
        login(a);
        Store store = Backend.server().store();
        // Writes go through the store's own lock, and the first notice added here is the older of
        // the two.
        synchronized (store) {
            store.notify(user(a).id, "签约成功", "您已与王建国医生签约");
            store.notify(user(a).id, "新评论", "有人评论了您的病例");
        }
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        settle();
        ListView list = (ListView) messages.findViewById(R.id.swipe_target);
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 must be the notice added second, which is what newest-first means.
        View newest = row(list, 0);
        assertNotNull(text(newest, "新评论"));
        assertNotNull(text(newest, "有人评论了您的病例"));
        // The newest notice is the last entry of store.notices, so its createTime, formatted by
        // DateUtils2.formatDateTime, must appear on row 0.
        assertNotNull(text(newest, DateUtils2.formatDateTime(store.notices.get(store.notices.size() - 1).createTime)));
        assertNotNull(text(row(list, 1), "签约成功"));
    }

    @Test
    public void noMessagesShowTheEmptyPage() {
        Backend.server();
        login(Users.register());
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        settle();
        // With no notices, the empty view is visible and the success view is GONE, not merely
        // INVISIBLE.
        assertEquals(View.VISIBLE, messages.emptyView.getVisibility());
        assertEquals(View.GONE, messages.successView.getVisibility());
    }
}
