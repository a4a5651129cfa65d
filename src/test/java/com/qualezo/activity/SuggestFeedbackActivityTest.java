/*
 * Checks the feedback screen end to end. Submitting with nothing typed shows a toast and keeps the
 * screen open. Once text and a phone number are typed, a submit reaches the server, shows a
 * thank-you toast and finishes the screen, and the latest stored feedback carries the user's id
 * and the combined text.
 */
package com.qualezo.activity;

import static com.qualezo.testing.AccountJobs.toast;
import static com.qualezo.testing.AccountJobs.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import backend.Model;

import com.qualezo.R;
import com.qualezo.testing.AccountJobs;
import com.qualezo.testing.Backend;
import com.qualezo.testing.Users;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SuggestFeedbackActivityTest {

    @Test
    public void feedbackReachesTheServer() {
        AccountJobs.begin();
        long id = Users.user(Users.registerAndLogin()).id;
        SuggestFeedbackActivity feedback = Robolectric.buildActivity(SuggestFeedbackActivity.class).setup().get();
        // This first submit is checked without settling, because the empty-text check happens on
        // the screen before any request.
        feedback.findViewById(R.id.button_submit).performClick();
        assertEquals("请先填写您的宝贵建议！", toast());
        assertFalse(feedback.isFinishing());

        type(feedback, R.id.edittext_suggest, "希望增加夜间模式");
        type(feedback, R.id.edittext_phone, "13800000000");
        feedback.findViewById(R.id.button_submit).performClick();
        Backend.settle();
        assertEquals("提交成功，感谢您的意见", toast());
        assertTrue(feedback.isFinishing());
        List<Model.Feedback> all = Backend.server().store().feedbacks;
        // The last entry in the store's feedback list is taken as this submission.
        Model.Feedback last = all.get(all.size() - 1);
        assertEquals(id, last.userId);
        // The stored suggestion is the typed text followed directly by "联系方式=" and the phone
        // number, with no separator before it.
        assertEquals("希望增加夜间模式联系方式=13800000000", last.suggestion);
    }
}
