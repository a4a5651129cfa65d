/*
 * Tests a doctor's profile screen on the fake backend. Doctors helpers add reviews and signings,
 * Users signs in a patient, and open builds the screen for a doctor id and drops the activities
 * started during startup. The first test checks the profile text, the review count header, review
 * rows with the newer one first, and the intents for all reviews, signing and chat. The second
 * test checks that a signed patient sees the days left and cannot sign again.
 */
package com.qualezo.activity;

import static com.qualezo.testing.AccountJobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qualezo.R;
import com.qualezo.constant.PrefKeys;
import com.qualezo.testing.Backend;
import com.qualezo.testing.Doctors;
import com.qualezo.testing.Users;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DoctorDetailActivityTest {

    /** The profile, its latest reviews and the way on to all reviews, signing and chat. */
    @Test
    public void showsTheProfileWithItsLatestReviews() {
        Backend.server();
        // Two reviews are added before the screen opens; "很专业" is added second and is expected in
        // row 0.
        Doctors.rate(2, 2, "耐心细致");
        Doctors.rate(2, 3, "很专业");
        Users.registerAndLogin();
        DoctorDetailActivity screen = open("2");

        assertEquals(View.VISIBLE, screen.successView.getVisibility());
        assertEquals("陈静", text(screen, R.id.doctor_name));
        assertEquals("[西医]", text(screen, R.id.doctor_type));
        assertEquals("市第一人民医院", text(screen, R.id.doctor_hospital));
        // Without a signing, the remaining-days view must not be visible; its text is the failure
        // message.
        assertTrue(text(screen, R.id.text_remain_days), screen.findViewById(R.id.text_remain_days).getVisibility() != View.VISIBLE);
        ListView list = (ListView) screen.findViewById(R.id.listview);
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        // Position 0 of the header-wrapping adapter is the header that shows the review count.
        View header = adapter.getView(0, null, list);
        assertEquals("用户评价（" + Doctors.ratingsOf(2, 0) + "人）",
                ((TextView) header.findViewById(R.id.appraise_total_num)).getText().toString());
        // Rows are read from the wrapped adapter, so header and footer are left out; each row
        // string ends with "|content|".
        List<String> rows = Doctors.rows(adapter.getWrappedAdapter(), list);
        assertTrue(rows.get(0), rows.get(0).endsWith("|很专业|"));
        assertTrue(rows.get(1), rows.get(1).endsWith("|耐心细致|"));

        // The last position of the wrapping adapter is the footer, whose image opens every review
        // with doctor id "2".
        adapter.getView(adapter.getCount() - 1, null, list).findViewById(R.id.image).performClick();
        Intent all = shadowOf(screen).getNextStartedActivity();
        assertEquals(PatientJudgeActivity.class.getName(), all.getComponent().getClassName());
        assertEquals("2", all.getStringExtra(PrefKeys.doctorIdKey));
        screen.findViewById(R.id.sign_detail).performClick();
        Intent sign = shadowOf(screen).getNextStartedActivity();
        assertEquals(SignChoiceActivity.class.getName(), sign.getComponent().getClassName());
        assertEquals("陈静", sign.getStringExtra("realname"));
        assertEquals("2", sign.getStringExtra(PrefKeys.doctorIdKey));
        screen.findViewById(R.id.ask_doctor).performClick();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat intent targets the doctor's chat id, "doctor_" followed by the doctor id.
        assertEquals("doctor_2", chat.getStringExtra("userId"));
    }

    /** A signed patient sees the days left, and signing again is refused on the screen. */
    @Test
    public void aSignedPatientSeesTheDaysLeft() {
        Backend.server();
        String phone = Users.registerAndLogin();
        // A 30-day signing shows as "已签约" with "剩余30天".
        Doctors.sign(phone, 1, 30);
        DoctorDetailActivity screen = open("1");

        assertEquals("已签约", text(screen, R.id.text_sign_status));
        assertEquals("剩余30天", text(screen, R.id.text_remain_days));
        screen.findViewById(R.id.sign_detail).performClick();
        assertEquals("您已经签约了", ShadowToast.getTextOfLatestToast());
        // The refusal only shows a toast, so no activity is started.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    private static DoctorDetailActivity open(String doctorId) {
        Intent intent = new Intent().putExtra(PrefKeys.doctorIdKey, doctorId);
        DoctorDetailActivity screen = Robolectric.buildActivity(DoctorDetailActivity.class, intent).setup().get();
        Backend.settle();
        // Each call takes one started intent off the queue, so the loop empties it and later reads
        // see only intents the test itself causes.
        while (shadowOf(screen).getNextStartedActivity() != null) {
            // drops the screens the sign-in started
        }
        return screen;
    }

}
