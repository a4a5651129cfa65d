/*
 * Checks the body-map screen opened from the home tap on case_egiht: a body part is selected, a
 * point of the body photo is tapped, the disease dialog that appears is read, and one disease is
 * followed into its case list. The rows helper binds the dialog's adapter directly, so the names
 * can be read without laying out the grid.
 */
package com.qualezo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualezo.R;
import com.qualezo.testing.Backend;
import com.qualezo.testing.CaseLibrary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

@RunWith(RobolectricTestRunner.class)
public class MoreCaseActivityTest {

    /** The disease names the dialog lists, as its rows show them. */
    private static List<TextView> rows(Dialog dialog) {
        RecyclerView grid = (RecyclerView) dialog.findViewById(R.id.recycler_view_casename);
        RecyclerView.Adapter adapter = grid.getAdapter();
        List<TextView> rows = new ArrayList<TextView>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder of view type 0 is created and bound for every position, so each
            // returned TextView reflects exactly one adapter item whatever the grid recycles.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, 0);
            adapter.onBindViewHolder(holder, i);
            rows.add((TextView) holder.itemView.findViewById(R.id.case_name));
        }
        return rows;
    }

    @Test
    public void aBodyMapTapListsTheRegionsDiseasesAndOpensOne() {
        Backend.server();
        MoreCaseActivity screen = Robolectric.buildActivity(MoreCaseActivity.class,
                CaseLibrary.tapOnHome(R.id.case_egiht)).setup().get();
        Backend.settle();
        View man = ((ViewPager) screen.findViewById(R.id.viewpager)).getChildAt(0);
        ListView parts = (ListView) man.findViewById(R.id.body_part);
        // Clicks position 1 of the body-part list, passing the row view the adapter builds for it.
        parts.performItemClick(parts.getAdapter().getView(1, null, parts), 1, 0);
        ImageView body = (ImageView) man.findViewById(R.id.photo_body);
        // The tap goes through the PhotoViewAttacher installed as the image's touch listener. Its
        // photo tap listener takes coordinates as fractions of the image, here 60% across and 10%
        // down.
        PhotoViewAttacher attacher = (PhotoViewAttacher) shadowOf(body).getOnTouchListener();
        attacher.getOnPhotoTapListener().onPhotoTap(body, 0.6f, 0.1f);
        Backend.settle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("咽喉疾病", ((TextView) dialog.findViewById(R.id.casename_title)).getText().toString());
        List<TextView> rows = rows(dialog);
        List<String> names = new ArrayList<String>();
        for (TextView row : rows) {
            names.add(row.getText().toString());
        }
        assertEquals(Arrays.asList("咽炎", "扁桃体炎"), names);
        rows.get(1).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(BodyPartCaseActivity.class.getName(), next.getComponent().getClassName());
        // The extra named diseaseCategoryId carries the disease name shown on the tapped row, not
        // a numeric id.
        assertEquals("扁桃体炎", next.getStringExtra("diseaseCategoryId"));
    }
}
