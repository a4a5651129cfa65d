/*
 * Tests the case search reached from a category page. A keyword search is submitted through the
 * keyboard action, the first hit is tapped, and the opened detail screen's case id is compared
 * with the published record. A priced case asks for gold first: with too little it leads to
 * recharge, with enough it opens and the price is taken.
 */
package com.qualezo.activity;

import static com.qualezo.testing.CaseLibrary.publish;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import backend.Model;

import com.qualezo.R;
import com.qualezo.bean.CaseFile;
import com.qualezo.testing.Backend;
import com.qualezo.testing.CaseLibrary;
import com.qualezo.testing.Users;
import com.qualezo.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PartSearchActivityTest {

    /** Opened from a category's search mark, as the user reaches it. */
    private static PartSearchActivity openFromCategory() {
        CaseCategoryActivity category = Robolectric.buildActivity(CaseCategoryActivity.class,
                CaseLibrary.tapOnHome(R.id.case_two)).setup().get();
        Backend.settle();
        category.findViewById(R.id.right_search).performClick();
        Intent start = shadowOf(category).getNextStartedActivity();
        // The search screen is built from the very intent the category's search mark started.
        return Robolectric.buildActivity(PartSearchActivity.class, start).setup().get();
    }

    /** Searches and taps the first result. */
    private static void searchAndTapFirst(PartSearchActivity screen, String keyword) {
        EditText box = (EditText) screen.findViewById(R.id.edit_search);
        box.setText(keyword);
        // Sends the search action as the keyboard's search key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Backend.settle();
        ListView results = (ListView) screen.findViewById(R.id.swipe_target);
        // Clicks position 0 with the row view the adapter builds for it.
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        Backend.settle();
    }

    private static long opened(PartSearchActivity screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(CaseFileInfoActivity.class.getName(), next.getComponent().getClassName());
        // The detail screen gets the case as the Parcelable extra CaseFile, and its id shows which
        // record opened.
        return ((CaseFile.DetailBean) next.getParcelableExtra("CaseFile")).getId();
    }

    @Test
    public void aCategorySearchFindsAndOpensACase() {
        Backend.server();
        // A price of 0 lets the case open straight from the results.
        Model.Record free = publish("高血压", 0);
        Users.registerAndLogin();
        PartSearchActivity screen = openFromCategory();
        searchAndTapFirst(screen, "高血压");
        assertEquals(free.id, opened(screen));
    }

    @Test
    public void aPaidResultIsBoughtOnlyWithEnoughGold() {
        Backend.server();
        Model.Record paid = publish("冠心病", 25);
        String phone = Users.registerAndLogin();
        Users.setGold(phone, 10);
        PartSearchActivity screen = openFromCategory();
        searchAndTapFirst(screen, "冠心病");
        Button button = (Button) ShadowDialog.getLatestDialog().findViewById(R.id.btn_lookcase);
        // With 10 gold against a price of 25, the dialog's button offers recharge instead.
        assertEquals("医票不足，请充值", button.getText().toString());
        button.performClick();
        ShadowActivity.IntentForResult recharge = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(WXPayEntryActivity.class.getName(), recharge.intent.getComponent().getClassName());
        // The recharge screen is started for a result with request code 8888.
        assertEquals(8888, recharge.requestCode);

        // Raising the gold on the server is enough; the same screen searches again without being
        // rebuilt.
        Users.setGold(phone, 30);
        searchAndTapFirst(screen, "冠心病");
        ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.btn_lookcase)).performClick();
        Backend.settle();
        assertEquals(paid.id, opened(screen));
        synchronized (Backend.server().store()) {
            // 30 − 25 leaves 5, read under the store's lock.
            assertEquals(5, Users.user(phone).gold);
        }
    }
}
