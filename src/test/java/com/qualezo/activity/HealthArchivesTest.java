/*
 * Robolectric tests cover health-check archives: the list with delete and paging, upload with
 * photos, editing a single archive, and sending one to a signed doctor. signIn keeps the server's
 * store and the signed-in User. archive puts records straight into the store, as an earlier upload
 * would have. Each UI test opens BodyCheckActivity through openList, which settles so the first
 * page has loaded. The tests then compare the list or the store, always under the store's lock,
 * because the test server's threads share it.
 */
package com.qualezo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.karumi.dexter.DexterActivity;

import com.qualezo.R;
import com.qualezo.refresh.SwipeLayout;
import com.qualezo.testing.Backend;
import com.qualezo.testing.MyCases;
import com.qualezo.testing.Users;

import backend.Model;
import backend.Store;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 43-46: the health-check archives list, upload, detail and send-to-doctor. */
@RunWith(RobolectricTestRunner.class)
public class HealthArchivesTest {
    /**
     * This is shared with the test server's request threads. Every read or write here holds its
     * monitor.
     */
    private Store store;
    private Model.User user;

    @Before
    public void signIn() {
        store = Backend.server().store();
        String phone = Users.registerAndLogin();
        synchronized (store) {
            user = store.userByPhone(phone);
        }
    }

    /** An archive of the signed-in user, made on the server as an earlier upload would. */
    private Model.Archive archive(String title, String... imageUrls) {
        Model.Archive a = new Model.Archive();
        synchronized (store) {
            a.id = store.newId();
            a.userId = user.id;
            a.title = title;
            a.imagesList.addAll(Arrays.asList(imageUrls));
            store.archives.add(a);
        }
        return a;
    }

    private BodyCheckActivity openList() {
        BodyCheckActivity list = Robolectric.buildActivity(BodyCheckActivity.class).setup().get();
        Backend.settle();
        return list;
    }

    private static ListView rows(BodyCheckActivity list) {
        return (ListView) list.findViewById(R.id.swipe_target);
    }

    private static String title(ListView rows, int position) {
        // getView with a null convertView inflates a fresh row for the given position.
        return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(R.id.bodycheck_title)).getText().toString();
    }

    @Test
    public void listsMyArchivesAndDeletesOne() {
        Model.Archive older = archive("血常规");
        archive("胸片");
        BodyCheckActivity list = openList();
        ListView rows = rows(list);
        assertEquals(2, rows.getAdapter().getCount());
        // Newest comes first: 胸片 was added second and shows at 0, so the older 血常规 is at position
        // 1.
        assertEquals("胸片", title(rows, 0));

        // The long-click listener is called directly with a null view, and the confirm dialog's
        // btn_right carries out the delete.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        Backend.settle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows.getAdapter().getCount());
        synchronized (store) {
            assertNull(store.archive(older.id));
        }
    }

    @Test
    public void anArchiveOpenedFromAChatIsNotDeleted() throws IOException {
        Model.Archive sent = archive("心电图");
        // Another account opens it, as the chat it was sent in does.
        String reader = Users.register();
        // The store maps a token made from "reader" and the id to the reader's user id. The
        // request below then uses that token in its header, so the server records the archive as
        // opened by that account.
        synchronized (store) {
            store.tokens.put("reader" + sent.id, store.userByPhone(reader).id);
        }
        Request open = new Request.Builder().url(Backend.server().baseUrl() + "/api/healthArchives/getHealthArchivesById.do")
                .header("token", "{\"value\":\"reader" + sent.id + "\"}")
                .post(new FormBody.Builder().add("id", "" + sent.id).build()).build();
        // The call runs synchronously on the test thread, and the response is closed because only
        // the server's side effect matters.
        new OkHttpClient().newCall(open).execute().close();

        ListView rows = rows(openList());
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        Backend.settle();
        // Because another account has opened the archive, the delete is refused and both the row
        // and the store entry remain.
        assertEquals("删除失败，该病例在为您挣钱呢!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows.getAdapter().getCount());
        synchronized (store) {
            assertNotNull(store.archive(sent.id));
        }
    }

    @Test
    public void loadsFurtherPagesOfArchives() {
        for (int i = 0; i < 11; i++) {
            archive("报告" + i);
        }
        BodyCheckActivity list = openList();
        ListView rows = rows(list);
        // Eleven archives give a first page of 10. Setting loading-more triggers the next page,
        // which holds the single oldest archive, 报告0, at position 10.
        assertEquals(10, rows.getAdapter().getCount());
        ((SwipeLayout) list.findViewById(R.id.swipe_layout)).setLoadingMore(true);
        Backend.settle();
        assertEquals(11, rows.getAdapter().getCount());
        assertEquals("报告0", title(rows, 10));
    }

    @Test
    public void uploadsAReportWithPhotos() throws IOException {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "report.jpg");
        // The photo only needs to be a real file in the cache directory; three bytes are enough
        // for the upload.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        UploadBodyCheckActivity upload = MyCases.rotate(Robolectric.buildActivity(UploadBodyCheckActivity.class).setup());
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) upload.findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.iv_photo).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Building Dexter's activity lets the permission request finish, after which the screen
        // starts the picker for a result.
        Robolectric.buildActivity(DexterActivity.class).setup();
        Intent picker = shadowOf(upload).getNextStartedActivityForResult().intent;
        // The picker's answer is faked as a MOSAIC_PHOTO list holding the one file's path.
        shadowOf(upload).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("MOSAIC_PHOTO", new ArrayList<String>(Arrays.asList(photo.getPath()))));

        ((EditText) upload.findViewById(R.id.bodycheck_desc)).setText("各项正常");
        upload.findViewById(R.id.bodycheck_time).performClick();
        // The date dialog's positive button takes its preset date, which the store check below
        // expects to be today.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        upload.findViewById(R.id.button_upload_data).performClick();
        Backend.settle();
        // The title is still empty, so the upload is refused before anything is sent.
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());

        ((EditText) upload.findViewById(R.id.bodycheck_title)).setText("年度体检");
        upload.findViewById(R.id.button_upload_data).performClick();
        Backend.settle();
        assertEquals("上载成功", ShadowToast.getTextOfLatestToast());
        assertEquals(BodyCheckActivity.class.getName(), shadowOf(upload).getNextStartedActivity().getComponent().getClassName());
        synchronized (store) {
            Model.Archive made = store.archives.get(store.archives.size() - 1);
            assertEquals(user.id, made.userId);
            assertEquals("年度体检", made.title);
            assertEquals("各项正常", made.content);
            // examineTime is compared with today's date in yyyy-MM-dd form, matching the dialog's
            // default date.
            assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), made.examineTime);
            assertEquals(1, made.imagesList.size());
        }
    }

    @Test
    public void editsAnArchiveAndRemovesAPhoto() throws IOException {
        // saveFile returns each stored file's URL, and the archive lists the two URLs in order.
        String kept = Backend.server().saveFile("a.jpg", new byte[]{1});
        String dropped = Backend.server().saveFile("b.jpg", new byte[]{2});
        Model.Archive shown = archive("血常规", kept, dropped);
        BodyCheckActivity list = openList();
        rows(list).performItemClick(null, 0, 0);
        BodyCheckDetailActivity detail = MyCases.rotate(Robolectric.buildActivity(BodyCheckDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup());
        EditText name = (EditText) detail.findViewById(R.id.bodycheck_name);
        assertEquals("血常规", name.getText().toString());

        // The same right_title view first switches the screen to editing, then saves on the next
        // click.
        TextView editOrSave = (TextView) detail.findViewById(R.id.right_title);
        editOrSave.performClick();
        name.setText("血常规复查");
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) detail.findViewById(R.id.recycler_view)).getChildAt(1).findViewById(R.id.icon_delect).performClick();
        Backend.settle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        editOrSave.performClick();
        Backend.settle();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        synchronized (store) {
            assertEquals("血常规复查", shown.title);
            // After the save, the archive keeps only the first URL and carries the new title.
            assertEquals(Arrays.asList(kept), shown.imagesList);
        }
    }

    /** Two picks in one edit are both saved, and saving again sends none of them a second time. */
    @Test
    public void savesEachPickedPhotoOnce() throws IOException {
        Model.Archive shown = archive("尿常规");
        BodyCheckActivity list = openList();
        rows(list).performItemClick(null, 0, 0);
        BodyCheckDetailActivity detail = Robolectric.buildActivity(BodyCheckDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        TextView editOrSave = (TextView) detail.findViewById(R.id.right_title);
        editOrSave.performClick();
        pick(detail, "one.jpg");
        pick(detail, "two.jpg");
        editOrSave.performClick();
        Backend.settle();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        synchronized (store) {
            assertEquals(2, shown.imagesList.size());
        }
        // The first click re-enters editing and the second saves with no new picks. The count
        // staying at 2 shows the earlier picks were not sent again.
        editOrSave.performClick();
        editOrSave.performClick();
        Backend.settle();
        synchronized (store) {
            assertEquals(2, shown.imagesList.size());
        }
    }

    /** Taps the add tile and returns one photo from the picker. */
    private static void pick(BodyCheckDetailActivity detail, String name) throws IOException {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(photo.toPath(), new byte[]{1});
        // Idling lets the grid lay out its children before the last one, the add tile, is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = (RecyclerView) detail.findViewById(R.id.recycler_view);
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.iv_photo).performClick();
        Intent picker = shadowOf(detail).getNextStartedActivityForResult().intent;
        // The picker's result returns this one file's path as the MOSAIC_PHOTO list.
        shadowOf(detail).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("MOSAIC_PHOTO", new ArrayList<String>(Arrays.asList(photo.getPath()))));
    }

    @Test
    public void sendsAnArchiveToMySignedDoctor() {
        archive("胸片");
        BodyCheckActivity list = openList();
        ListView rows = rows(list);
        View send = rows.getAdapter().getView(0, null, rows).findViewById(R.id.bodycheck_send);
        // With no sign on record, sending opens the doctor-selection screen instead of a chat.
        send.performClick();
        Backend.settle();
        assertEquals(SelectDoctorActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        Model.Doctor doctor;
        synchronized (store) {
            doctor = store.doctors.get(0);
            Model.Sign sign = new Model.Sign();
            sign.userId = user.id;
            sign.doctorId = doctor.id;
            // The sign ends 86,400,000 ms (one day) from now, so it is current when the next send
            // is checked.
            sign.end = System.currentTimeMillis() + 86400000L;
            store.signs.add(sign);
        }
        send.performClick();
        Backend.settle();
        // With one current sign, the dialog lists exactly that doctor. Clicking the entry starts a
        // chat whose userId is the doctor's hxAccount.
        ViewGroup doctors = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.container);
        assertEquals(1, doctors.getChildCount());
        assertEquals(doctor.realname, ((TextView) doctors.getChildAt(0).findViewById(R.id.text_name)).getText().toString());
        doctors.getChildAt(0).performClick();
        Intent chat = shadowOf(list).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(doctor.hxAccount, chat.getStringExtra("userId"));
    }
}
