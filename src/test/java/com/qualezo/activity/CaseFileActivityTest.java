/*
 * Tests the signed-in user's own case list. One test lists two cases, opens one in the editor, and
 * deletes the other after a confirm dialog, then checks the store, the toast and the reloaded
 * list. The other test withdraws a published case through the share icon's popup. A second tap on
 * that icon then opens the share screen instead. Rows are found by their title through position(),
 * so neither test depends on the order the backend returns.
 */
package com.qualezo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.Model;

import com.qualezo.R;
import com.qualezo.bean.CaseFile;
import com.qualezo.testing.Backend;
import com.qualezo.testing.MyCases;
import com.qualezo.testing.Users;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CaseFileActivityTest {

    /** My cases are listed; a tap opens one in the editor; a long press deletes one. */
    @Test
    public void listsMyCasesOpensOneAndDeletesOne() {
        Backend.server();
        // The returned phone number identifies the owner the cases are added for.
        String phone = Users.registerAndLogin();
        Model.Record kept = MyCases.add(phone, "胃炎", true);
        Model.Record gone = MyCases.add(phone, "感冒", false);
        CaseFileActivity screen = Robolectric.buildActivity(CaseFileActivity.class).setup().get();
        Backend.settle();
        ListView list = (ListView) screen.findViewById(R.id.swipe_target);
        // Exactly the two cases just added; nothing else belongs to this new user.
        assertEquals(2, list.getAdapter().getCount());

        int at = position(list, "胃炎");
        // A null view is passed; this test shows that the item click needs only the position.
        list.performItemClick(null, at, 0);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(CaseFileEditActivity.class.getName(), next.getComponent().getClassName());
        // The editor takes the case under "caseFile", with a lowercase c, unlike the "CaseFile"
        // key the category screens use.
        assertEquals(kept.id, ((CaseFile.DetailBean) next.getParcelableExtra("caseFile")).getId());

        // The long-click listener is called directly with a null view. btn_right on the confirm
        // dialog carries out the delete.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position(list, "感冒"), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        Backend.settle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(Backend.server().store().records.containsKey(gone.id));
        // The list reloads after the delete, so the kept case moves up to row 0.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(0, position(list, "胃炎"));
    }

    /** A published case is withdrawn from its share icon's popup, and the list reloads. */
    @Test
    public void withdrawsAPublishedCase() {
        Backend.server();
        String phone = Users.registerAndLogin();
        Model.Record rec = MyCases.add(phone, "胃炎", true);
        // Marked published in the store before the screen loads, so the list shows it as shared.
        rec.verified = true;
        CaseFileActivity screen = Robolectric.buildActivity(CaseFileActivity.class).setup().get();
        Backend.settle();
        ListView list = (ListView) screen.findViewById(R.id.swipe_target);
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_caseshare).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // On a published case, the popup's caseshare_text item starts the withdrawal, and the
        // dialog that follows confirms it.
        popup.getContentView().findViewById(R.id.caseshare_text).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        Backend.settle();
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        // The same record object is checked, so the store changes it in place.
        assertFalse(rec.verified);
        // Now that the case is not published, the share icon starts ShareCaseFileActivity instead
        // of showing the popup.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_caseshare).performClick();
        assertEquals(ShareCaseFileActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** The row whose title is this name. */
    static int position(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        // Each row is rebuilt and its title compared. The first match wins, and if no row matches
        // the test fails with the missing name.
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView title = (TextView) adapter.getView(i, null, list).findViewById(R.id.case_file_title);
            if (name.equals(title.getText().toString())) {
                return i;
            }
        }
        throw new AssertionError(name + " is not listed");
    }
}
