/*
 * Tests the disease knowledge screen. open builds the screen with the disease name in the "title"
 * extra and settles the backend. section reads the first child text of a group through the
 * expandable list adapter. A known disease shows its title, the success view and four groups,
 * whose first and last sections hold the server's text. An unknown disease shows the empty view
 * and hides the success view.
 */
package com.qualezo.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.qualezo.R;
import com.qualezo.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CaseKnowledgeActivityTest {

    /** Opened as the case file's diagnosis tap opens it. */
    private static CaseKnowledgeActivity open(String disease) {
        // The disease name in "title" is the only extra the screen gets, which is the same extra
        // the case file's diagnosis tap passes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaseKnowledgeActivity.class)
                .putExtra("title", disease);
        CaseKnowledgeActivity screen = Robolectric.buildActivity(CaseKnowledgeActivity.class, intent).setup().get();
        Backend.settle();
        return screen;
    }

    private static String section(ExpandableListView list, int group) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Asks the adapter for child 0 of the group with no convertView, so the text is what the
        // adapter binds, whatever the list has laid out.
        View child = adapter.getChildView(group, 0, true, null, list);
        return ((TextView) child.findViewById(R.id.childview)).getText().toString();
    }

    @Test
    public void theKnowledgePageShowsTheDiseasesText() {
        Backend.server();
        CaseKnowledgeActivity screen = open("糖尿病");
        assertEquals("糖尿病", ((TextView) screen.findViewById(R.id.page_title)).getText().toString());
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.expand_listview);
        assertEquals(View.VISIBLE, screen.successView.getVisibility());
        // Four groups are expected, so section 3 is the last one.
        assertEquals(4, list.getExpandableListAdapter().getGroupCount());
        assertEquals("糖尿病是一组以高血糖为特征的代谢性疾病，长期高血糖可损害眼、肾、神经和心血管。", section(list, 0));
        assertEquals("控制饮食、规律运动、监测血糖，遵医嘱用药，定期检查并发症。", section(list, 3));

        // The second screen opens against the same fake server, which has no text for this
        // disease.
        CaseKnowledgeActivity unknown = open("脱发");
        assertEquals(View.VISIBLE, unknown.emptyView.getVisibility());
        assertEquals(View.GONE, unknown.successView.getVisibility());
    }
}
