/*
 * Tests the screen for one disease: two asthma cases are published, one free and one costing 15
 * tickets, then the screen is opened with the disease name as its category id. On the patients
 * page it checks that row 0's video starts the asthma video and that the case in row 1 opens with
 * the free case's id. On the doctors page it checks that row 1 shows the price and that tapping it
 * brings up the purchase dialog. It reuses the page, name and tap helpers from
 * CaseCategoryActivityTest.
 */
package com.qualezo.activity;

import static com.qualezo.activity.CaseCategoryActivityTest.name;
import static com.qualezo.activity.CaseCategoryActivityTest.page;
import static com.qualezo.activity.CaseCategoryActivityTest.tap;
import static com.qualezo.testing.CaseLibrary.publish;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import backend.Model;

import com.qualezo.R;
import com.qualezo.bean.CaseFile;
import com.qualezo.bean.RecommandData;
import com.qualezo.testing.Backend;
import com.qualezo.testing.CaseLibrary;
import com.qualezo.testing.Users;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BodyPartCaseActivityTest {

    @Test
    public void aDiseaseShowsItsVideoAndItsCases() {
        Backend.server();
        // The second argument is the price in tickets (医票), as the "15医票" check below shows. The
        // free record is kept so its id can be compared.
        Model.Record free = publish("哮喘", 0);
        publish("哮喘", 15);
        Users.registerAndLogin();
        // The extra carries the disease name itself, which also becomes the page title checked
        // below.
        Intent start = new Intent(CaseLibrary.home(), BodyPartCaseActivity.class).putExtra("diseaseCategoryId", "哮喘");
        BodyPartCaseActivity screen = Robolectric.buildActivity(BodyPartCaseActivity.class, start).setup().get();
        // Setup starts the loads; settle comes before reading the title and the lists.
        Backend.settle();
        assertEquals("哮喘", ((TextView) screen.findViewById(R.id.page_title)).getText().toString());

        ListView patients = page(screen, 0);
        // Row 0 is the video header. getView with a null convertView builds a fresh row, so no
        // layout pass is needed.
        patients.getAdapter().getView(0, null, patients).findViewById(R.id.video_bg).performClick();
        Intent video = shadowOf(screen).getNextStartedActivity();
        assertEquals("哮喘患者如何正确使用吸入剂",
                ((RecommandData.DetailBean.VideosBean) video.getParcelableExtra("videobean")).getTitle());
        assertEquals("哮喘", name(patients, 1));
        tap(patients, 1);
        // The case opens with the free record under the extra key "CaseFile".
        assertEquals(free.id, ((CaseFile.DetailBean) shadowOf(screen).getNextStartedActivity()
                .getParcelableExtra("CaseFile")).getId());

        ListView doctors = page(screen, 1);
        // The price is shown on the row as the number followed by 医票.
        assertEquals("15医票", ((TextView) doctors.getAdapter().getView(1, null, doctors)
                .findViewById(R.id.coin_num_needPay)).getText().toString());
        tap(doctors, 1);
        Button buy = (Button) ShadowDialog.getLatestDialog().findViewById(R.id.btn_lookcase);
        // The new user has fewer than 15 tickets, so the dialog's button asks them to top up
        // instead of offering to view the case.
        assertEquals("医票不足，请充值", buy.getText().toString());
    }
}
