/*
 * Fills the prescription form and submits it twice. The first submit lacks a disease name and must
 * be refused with a toast and no stored record. The second uploads a case whose fields are read
 * back from the server. Age, gender and date are set through their pickers by accepting the value
 * each one shows.
 */
package com.qualezo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import backend.Model;

import com.qualezo.R;
import com.qualezo.testing.Backend;
import com.qualezo.testing.MyCases;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class PrescriptionActivityTest {

    /** The filled form is uploaded as a new case (its picture as the file); a missing disease name is caught. */
    @Test
    public void createsACaseFromTheForm() throws IOException {
        Backend.server();
        String phone = MyCases.signIn();
        // The screen comes from MyCases.rotate applied to the set-up controller, and all later
        // steps use what it returns.
        PrescriptionActivity screen = MyCases.rotate(Robolectric.buildActivity(PrescriptionActivity.class).setup());
        ((EditText) screen.findViewById(R.id.prescription_detail)).setText("饭后胃痛两周");
        ((EditText) screen.findViewById(R.id.prescription_doctor)).setText("王医生");
        ((EditText) screen.findViewById(R.id.prescription_hospital)).setText("市中心医院");
        screen.findViewById(R.id.prescription_age).performClick();
        confirm();
        screen.findViewById(R.id.prescription_gender).performClick();
        confirm();
        screen.findViewById(R.id.prescription_date).performClick();
        confirm();
        screen.findViewById(R.id.right_title).performClick();
        Backend.settle();
        assertEquals("请补充数据完整", ShadowToast.getTextOfLatestToast());
        // MyCases.newest returns null while the user has no record.
        assertNull(MyCases.newest(phone));

        ((EditText) screen.findViewById(R.id.prescription_casename)).setText("胃炎");
        screen.findViewById(R.id.right_title).performClick();
        Backend.settle();
        assertEquals("上载成功", ShadowToast.getTextOfLatestToast());
        assertEquals(CaseFileActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        Model.Record rec = MyCases.newest(phone);
        assertEquals("胃炎", rec.name);
        // 男 and age 1 are what the gender and age pickers show when simply accepted.
        assertEquals("男", rec.sex);
        assertEquals(1, rec.age);
        assertEquals("王医生", rec.doctor);
        // The form is stored with one description entry, its picture.
        assertEquals(1, rec.recordDescp_list.size());
    }

    /** Takes what the open picker shows. */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the positive click posted to the main looper before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
