package com.qualezo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.qualezo.R;
import com.qualezo.refresh.SwipeLayout;
import com.qualezo.testing.Backend;
import com.qualezo.testing.Users;

import backend.Model;
import backend.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 43-46: the health-check archives list, upload, detail and send-to-doctor. */
@RunWith(RobolectricTestRunner.class)
public class HealthArchivesTest {
    private Store store;
    private Model.User user;

    @Before
    public void signIn() {
        store = Backend.server().store();
        String phone = Users.registerAndLogin();
        synchronized (store) {
            user = store.userByPhone(phone);
        }
    }

    /** An archive of the signed-in user, made on the server as an earlier upload would. */
    private Model.Archive archive(String title) {
        Model.Archive a = new Model.Archive();
        synchronized (store) {
            a.id = store.newId();
            a.userId = user.id;
            a.title = title;
            store.archives.add(a);
        }
        return a;
    }

    private BodyCheckActivity openList() {
        BodyCheckActivity list = Robolectric.buildActivity(BodyCheckActivity.class).setup().get();
        Backend.settle();
        return list;
    }

    private static ListView rows(BodyCheckActivity list) {
        return (ListView) list.findViewById(R.id.swipe_target);
    }

    private static String title(ListView rows, int position) {
        return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(R.id.bodycheck_title)).getText().toString();
    }

    @Test
    public void listsMyArchivesAndDeletesOne() {
        Model.Archive older = archive("血常规");
        archive("胸片");
        BodyCheckActivity list = openList();
        ListView rows = rows(list);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("胸片", title(rows, 0));

        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_right).performClick();
        Backend.settle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows.getAdapter().getCount());
        synchronized (store) {
            assertNull(store.archive(older.id));
        }
    }

    @Test
    public void loadsFurtherPagesOfArchives() {
        for (int i = 0; i < 11; i++) {
            archive("报告" + i);
        }
        BodyCheckActivity list = openList();
        ListView rows = rows(list);
        assertEquals(10, rows.getAdapter().getCount());
        ((SwipeLayout) list.findViewById(R.id.swipe_layout)).setLoadingMore(true);
        Backend.settle();
        assertEquals(11, rows.getAdapter().getCount());
        assertEquals("报告0", title(rows, 10));
    }
}
