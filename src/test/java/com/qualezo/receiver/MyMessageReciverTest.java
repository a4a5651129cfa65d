/*
 * Tests the push receiver by sending broadcasts on the application. Opening a notification should
 * start the referral list. Only messages whose extra marks them as personal should be stored in
 * the local personMessage table. The first test seeds one Transfer in the backend store for the
 * signed-in user and follows the started intent into TransferRecordActivity. There it checks that
 * the row shows both doctor names and the user's name.
 */
package com.qualezo.receiver;

import static com.qualezo.testing.Chats.*;
import static com.qualezo.testing.Users.user;
import static com.qualezo.testing.Backend.settle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.qualezo.R;
import com.qualezo.activity.TransferRecordActivity;
import com.qualezo.localdb.PersonMessageDbHelper;
import com.qualezo.testing.Backend;
import com.qualezo.testing.Users;

import backend.Model;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyMessageReciverTest {

    @Test
    public void aNotificationTapOpensTheReferralList() {
        Backend.server();
        String a = Users.register();
        login(a);
        // The transfer is added straight to the store under its lock. It carries the signed-in
        // user's phone so that this user's referral list includes it.
        Model.Transfer transfer = new Model.Transfer();
        transfer.phone = a;
        transfer.recomDoctorName = "王建国";
        transfer.acceptDoctorName = "刘明";
        transfer.createTime = System.currentTimeMillis();
        synchronized (Backend.server().store()) {
            Backend.server().store().transfers.add(transfer);
        }
        Application app = RuntimeEnvironment.getApplication();
        // The broadcast carries no extras, so the referral list is expected from the action alone.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED));
        settle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(TransferRecordActivity.class.getName(), open.getComponent().getClassName());
        // FLAG_ACTIVITY_NEW_TASK is required because the intent is started from the application
        // context, not from an activity.
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The screen is built from the very intent the receiver started, then settled before its
        // list is read.
        TransferRecordActivity referrals = Robolectric.buildActivity(TransferRecordActivity.class, open).setup().get();
        settle();
        ListView list = (ListView) referrals.findViewById(R.id.swipe_target);
        assertEquals(1, list.getAdapter().getCount());
        assertNotNull(text(row(list, 0), "王建国"));
        assertNotNull(text(row(list, 0), "刘明"));
        // The row must show the user's own name from the backend as well as both doctor names.
        assertNotNull(text(row(list, 0), user(a).name));
    }

    @Test
    public void onlyPersonalPushMessagesAreSaved() {
        Application app = RuntimeEnvironment.getApplication();
        // Two messages share the body m but differ in the type in their extra. Only the personal
        // one is expected in the table.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_MESSAGE, "m").putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"system\"}"));
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_MESSAGE, "m").putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"personal\",\"n\":1}"));
        // Idling the main looper delivers both broadcasts before the table is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        SQLiteDatabase db = new PersonMessageDbHelper(app).getReadableDatabase();
        Cursor saved = db.rawQuery("select message from personMessage", null);
        assertEquals(1, saved.getCount());
        saved.moveToFirst();
        // The stored column holds the whole extra JSON, not the message body m.
        assertEquals("{\"type\":\"personal\",\"n\":1}", saved.getString(0));
        // The cursor and the database are closed once the assertions are done.
        saved.close();
        db.close();
    }
}
