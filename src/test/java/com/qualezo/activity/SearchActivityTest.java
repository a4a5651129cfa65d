/*
 * Drives the case search screen through one full cycle. A free case is published, then searched
 * for, and the first result must open that case's detail screen. A search that matches nothing
 * must leave the success view showing an empty list with no header. A fresh screen must then list
 * both keywords in its history, newest first, and clearing the history must hide the history panel
 * and empty the local record store. The two helpers type a keyword and submit it, and read one
 * history row's text.
 */
package com.qualezo.activity;

import static com.qualezo.testing.CaseLibrary.publish;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Model;

import com.qualezo.R;
import com.qualezo.bean.CaseFile;
import com.qualezo.localdb.RecordStore;
import com.qualezo.testing.Backend;
import com.qualezo.testing.CaseLibrary;
import com.qualezo.testing.Users;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Submits through the editor's search action rather than a button, then lets the backend
     * settle so the result list is filled before the caller asserts.
     */
    private static void search(SearchActivity screen, String keyword) {
        EditText box = (EditText) screen.findViewById(R.id.edit_search);
        box.setText(keyword);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Backend.settle();
    }

    /**
     * Builds the row view straight from the adapter with no recycled view, so the text can be read
     * even if the list was never laid out.
     */
    private static String history(SearchActivity screen, int row) {
        ListView list = (ListView) screen.findViewById(R.id.listview_history);
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(R.id.history_textview)).getText().toString();
    }

    @Test
    public void aSearchListsCasesAndKeepsItsHistoryUntilCleared() {
        Backend.server();
        Model.Record free = publish("湿疹", 0);
        Users.registerAndLogin();
        Intent start = CaseLibrary.tapOnHome(R.id.home_search);
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class, start).setup().get();
        search(screen, "湿疹");
        assertEquals("湿疹的日常护理", ((TextView) screen.findViewById(R.id.video_title)).getText().toString());
        ListView results = (ListView) screen.findViewById(R.id.swipe_target);
        // A search with results adds one header above the cases, so the first case sits at adapter
        // position 1, not 0.
        assertEquals(1, results.getHeaderViewsCount());
        // Position 1 is the first case below the header; the opened intent must carry the
        // published case's id.
        results.performItemClick(results.getAdapter().getView(1, null, results), 1, 0);
        Backend.settle();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(CaseFileInfoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(free.id, ((CaseFile.DetailBean) opened.getParcelableExtra("CaseFile")).getId());

        search(screen, "不存在的病名");
        assertEquals(View.VISIBLE, screen.successView.getVisibility());
        // The list holds no items beyond its headers, and the next check shows it has no header
        // either, so the header appears only when there are results.
        assertEquals(0, results.getAdapter().getCount() - results.getHeaderViewsCount());
        assertEquals(0, results.getHeaderViewsCount());

        // A second screen is built from the same start intent, so the history it lists comes from
        // what the first screen stored: "不存在的病名" at row 0 because it was searched last, and "湿疹"
        // at row 1.
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class, start).setup().get();
        assertEquals("不存在的病名", history(again, 0));
        assertEquals("湿疹", history(again, 1));
        again.findViewById(R.id.clear_history).performClick();
        assertEquals(View.GONE, again.findViewById(R.id.search_history_container).getVisibility());
        // Clearing must empty the stored history as well as the panel, so a later screen would
        // show none.
        assertEquals(Collections.emptyList(), new RecordStore(again).getRecords());
    }
}
