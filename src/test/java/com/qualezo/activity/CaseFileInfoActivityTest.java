/*
 * Tests the case detail screen against a fake server. setUp signs in a reader and creates a record
 * owned by a second registered user. Each test opens the screen through CaseDetails.open, drives
 * its views, and checks both the screen and the server store. The tests cover the three tabs with
 * photo and media previews, writing and liking comments, favouriting, sharing, the reward screen,
 * sign-in redirects, comment paging and an expired token. Backend.settle is called after each
 * action that reaches the server, before its result is checked, and three static helpers read what
 * the views show.
 */
package com.qualezo.activity;

import static com.qualezo.testing.AccountJobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Model;

import com.qualezo.R;
import com.qualezo.bean.StringConstans;
import com.qualezo.photopicker.PhotoPreviewActivity;
import com.qualezo.refresh.SwipeLayout;
import com.qualezo.testing.Backend;
import com.qualezo.testing.CaseDetails;
import com.qualezo.testing.Users;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CaseFileInfoActivityTest {
    private Model.User reader;
    private Model.Record record;

    @Before
    public void setUp() {
        Backend.server();
        // The reader is the signed-in user, while the record belongs to another account, so
        // favourite, reward and comments act on someone else's case.
        reader = Users.user(Users.registerAndLogin());
        record = CaseDetails.record(Users.user(Users.register()).id);
    }

    /** The visits with their photos, the treatment with its media, and the comments the server holds. */
    @Test
    public void showsVisitsTreatmentWithMediaAndComments() {
        // Posting the comment straight to the server before the screen opens puts it on the first
        // comment page the screen loads.
        CaseDetails.post("/app/appraise/addAppraise.do", "json",
                "{\"content\":\"很有帮助\",\"recordId\":" + record.id + ",\"parentId\":0}");
        CaseFileInfoActivity activity = CaseDetails.open(record.id);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.casefile_edit_viewpager);
        assertEquals("哮喘", text(activity, R.id.page_title));
        // Child 0 of the pager is the visits tab, and shows only accepts an exact, visible text
        // match.
        assertTrue(shows(pager.getChildAt(0), "二诊诊断凭据"));
        assertTrue(shows(pager.getChildAt(0), "复诊肺功能好转"));
        // The second entry of the first return visit's description list is a photo URL, and photo
        // finds the image tagged with it.
        String visitPhoto = record.returnVisit_list.get(0).descp_list.get(1);
        photo(pager.getChildAt(0), visitPhoto).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview gets the record description's photo first and the visit photo second, so
        // CURRENT_ITEM 1 points at the visit photo that was tapped.
        assertEquals(Arrays.asList(record.recordDescp_list.get(1), visitPhoto), preview.getStringArrayListExtra("PHOTOS"));
        assertEquals(1, preview.getIntExtra("CURRENT_ITEM", -1));

        activity.findViewById(R.id.text_curedescription).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(shows(pager.getChildAt(1), "规律使用吸入剂"));
        RecyclerView media = (RecyclerView) activity.findViewById(R.id.media_recycle);
        assertEquals(2, media.getAdapter().getItemCount());
        // Item 0 is created and bound through the adapter directly, which gives a view whose media
        // image can be clicked.
        RecyclerView.ViewHolder video = media.getAdapter().createViewHolder(media, 0);
        media.getAdapter().bindViewHolder(video, 0);
        video.itemView.findViewById(R.id.media_img).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(record.processMultfile_list.get(0).fileUrl, play.getStringExtra(StringConstans.MediaPath));
        // The default here is true, so reading false proves the extra was set, and set to false.
        assertFalse(play.getBooleanExtra(StringConstans.isdelete, true));

        activity.findViewById(R.id.text_curecomment).performClick();
        assertEquals(2, pager.getCurrentItem());
        // The comment posted in the first step is the only one, so it is row 0 of the comment tab.
        assertEquals("很有帮助", commentShown(activity, 0));
    }

    /** An empty comment is refused; a written one is posted and listed; a comment is liked once. */
    @Test
    public void writesACommentAndLikesIt() {
        CaseFileInfoActivity activity = CaseDetails.open(record.id);
        activity.findViewById(R.id.text_curecomment).performClick();
        activity.findViewById(R.id.write_comment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Sending with an empty box only shows a toast; it does not close the dialog.
        dialog.findViewById(R.id.send_comment).performClick();
        assertEquals("请先填写评论", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.comment)).setText(new String(new char[501]).replace('\0', '好'));
        dialog.findViewById(R.id.send_comment).performClick();
        assertEquals("评论不能超过500个字哦！", ShadowToast.getTextOfLatestToast());
        Backend.settle();
        // After settling, appraiseAmount is still 0, so neither refused send reached the server.
        assertEquals(0, record.appraiseAmount);

        ((EditText) dialog.findViewById(R.id.comment)).setText("谢谢分享");
        dialog.findViewById(R.id.send_comment).performClick();
        Backend.settle();
        // The store should now hold the new comment with this record, the signed-in reader as
        // author and the typed text.
        Model.Comment saved = lastComment();
        assertEquals(record.id, saved.recordId);
        assertEquals(reader.id, saved.userId);
        assertEquals("谢谢分享", saved.content);
        // A successful send closes the dialog and puts the new comment in row 0.
        assertFalse(dialog.isShowing());
        assertEquals("谢谢分享", commentShown(activity, 0));

        ListView list = (ListView) activity.findViewById(R.id.swipe_target);
        // The row is drawn fresh with no convertView, and the like is tapped on that row.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.icon_appraise).performClick();
        Backend.settle();
        assertTrue(saved.likers.contains(reader.id));
        assertEquals("1", ((TextView) row.findViewById(R.id.number_appraise)).getText().toString());
        // After one like the counter reads 1 and the icon stops being clickable, so the same row
        // cannot like twice.
        assertFalse(row.findViewById(R.id.icon_appraise).isClickable());
    }

    /** The first favourite is kept, the second says it is there already. */
    @Test
    public void favouritesOnce() {
        CaseFileInfoActivity activity = CaseDetails.open(record.id);
        activity.findViewById(R.id.case_collect).performClick();
        Backend.settle();
        assertEquals("收藏成功，在收藏记录中可以查看哟", ShadowToast.getTextOfLatestToast());
        // The second tap also reaches the server but gets the already-favourited toast, and
        // collectAmount stays at 1.
        activity.findViewById(R.id.case_collect).performClick();
        Backend.settle();
        assertEquals("亲，你已经收藏过了哦!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, record.collectAmount);
    }

    /** A platform in the share sheet shares what spreadRecord gives through ShareSDK. */
    @Test
    public void sharesThroughShareSdk() {
        CaseFileInfoActivity activity = CaseDetails.open(record.id);
        activity.findViewById(R.id.case_share).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // After settling, picking WeChat in the sheet shows the success toast and closes the
        // sheet.
        sheet.findViewById(R.id.wechat_share).performClick();
        Backend.settle();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertFalse(sheet.isShowing());
    }

    /** Favourite and reward need a signed-in user; the reward screen gets the author and the case. */
    @Test
    public void rewardOpensForTheAuthorAndSignedOutUsersSignInFirst() {
        CaseFileInfoActivity activity = CaseDetails.open(record.id);
        activity.findViewById(R.id.case_reward).performClick();
        Intent reward = shadowOf(activity).getNextStartedActivity();
        assertEquals(CaseRewardActivity.class.getName(), reward.getComponent().getClassName());
        // The reward screen gets the case id as a String and the name of the record's owner taken
        // from the store.
        assertEquals("" + record.id, reward.getStringExtra(StringConstans.caseID));
        assertEquals(CaseDetails.store().user(record.userId).name, reward.getStringExtra(StringConstans.userName));

        // With isLogin false, each of the two taps starts LoginActivity, read back in click order,
        // and no favourite is counted.
        activity.preferences.putBoolean("isLogin", false);
        activity.findViewById(R.id.case_collect).performClick();
        activity.findViewById(R.id.case_reward).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Backend.settle();
        assertEquals(0, record.collectAmount);
    }

    /** Comments come ten a page; pulling up past the last adds the next page until one is empty. */
    @Test
    public void commentsComeTenAPage() {
        // Eleven comments are posted. The first page shows 10 with the newest, "评论10", at row 0.
        // Loading more adds "评论0" at row 10, and a third load finds nothing, so the count stays
        // 11.
        for (int i = 0; i < 11; i++) {
            CaseDetails.post("/app/appraise/addAppraise.do", "json",
                    "{\"content\":\"评论" + i + "\",\"recordId\":" + record.id + ",\"parentId\":0}");
        }
        CaseFileInfoActivity activity = CaseDetails.open(record.id);
        ListView list = (ListView) activity.findViewById(R.id.swipe_target);
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("评论10", commentShown(activity, 0));
        SwipeLayout swipe = (SwipeLayout) activity.findViewById(R.id.swipe_layout);
        // setLoadingMore(true) on the swipe layout is how the test asks for the next page.
        swipe.setLoadingMore(true);
        Backend.settle();
        assertEquals(11, list.getAdapter().getCount());
        assertEquals("评论0", commentShown(activity, 10));
        swipe.setLoadingMore(true);
        Backend.settle();
        assertEquals(11, list.getAdapter().getCount());
    }

    /** A comment sent with an expired login signs the user out and opens the login screen. */
    @Test
    public void anExpiredLoginLeadsToTheLoginScreen() {
        CaseFileInfoActivity activity = CaseDetails.open(record.id);
        // The stored token is replaced by a quoted string the server does not accept, so the send
        // that follows fails as an expired login.
        activity.preferences.putString("token", "\"expired\"");
        activity.findViewById(R.id.text_curecomment).performClick();
        activity.findViewById(R.id.write_comment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.comment)).setText("谢谢分享");
        dialog.findViewById(R.id.send_comment).performClick();
        Backend.settle();
        assertEquals("账号过期，请重新登录", ShadowToast.getTextOfLatestToast());
        // The failed send signs the user out in preferences, opens the login screen and leaves the
        // record's comment count at 0.
        assertFalse(activity.preferences.getBoolean("isLogin"));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, record.appraiseAmount);
    }

    /**
     * Reads the last entry of the store's comment list, relying on a new comment being appended at
     * its end.
     */
    private static Model.Comment lastComment() {
        return CaseDetails.store().comments.get(CaseDetails.store().comments.size() - 1);
    }


    /** The content of a row of the comment tab, as its adapter draws it. */
    static String commentShown(CaseFileInfoActivity activity, int position) {
        // A new row is drawn with no convertView on each call, so it reflects the adapter's
        // current data.
        ListView list = (ListView) activity.findViewById(R.id.swipe_target);
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.comment_content)).getText().toString();
    }

    /** The image a detail page shows for the given URL, or null. */
    static View photo(View view, String url) {
        // Images are matched by the URL stored under the image_url tag, not by content.
        if (url.equals(view.getTag(R.id.image_url))) {
            return view;
        }
        // The search goes depth-first in child order and returns the first match, or null when no
        // view in the tree carries that URL.
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = photo(group.getChildAt(i), url);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether a visible text in the view tree reads exactly the given text. */
    static boolean shows(View view, String text) {
        // A view that is not VISIBLE ends the search for its whole subtree, so text inside a
        // hidden parent never counts.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // The match is on the full text only, so a TextView that merely contains the words does
        // not count.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
