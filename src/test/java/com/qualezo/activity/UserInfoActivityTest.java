/*
 * Tests the profile screen: changing the nickname, gender and birthday, uploading a cropped
 * avatar, binding and changing the phone number, and the number returned when leaving the change
 * screen with the back key. The info field holds the profile screen under test. next builds the
 * screen that a tap on info started, and returnFrom passes that screen's result back to info, so
 * open must be called and assigned to info before either is used. pick sets the wheels of the
 * current picker dialog and confirms it.
 */
package com.qualezo.activity;

import static com.qualezo.testing.AccountJobs.text;
import static com.qualezo.testing.AccountJobs.toast;
import static com.qualezo.testing.AccountJobs.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import backend.Model;

import com.qualezo.R;
import com.qualezo.photopicker.PhotoPickerActivity;
import com.qualezo.testing.AccountJobs;
import com.qualezo.testing.Backend;
import com.qualezo.testing.Users;
import com.qualezo.util.DateUtils2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
    /**
     * Set by each test through open(); next and returnFrom both read it, so they need a test to
     * have assigned it first.
     */
    private UserInfoActivity info;

    @Before
    public void setUp() {
        AccountJobs.begin();
    }

    private UserInfoActivity open() {
        return Robolectric.buildActivity(UserInfoActivity.class).setup().get();
    }

    /** Turns the wheels of the picker dialog now showing to the values, then confirms. */
    private static void pick(int... values) {
        // The dialog is taken to be the latest one shown, so pick must be called right after the
        // tap that opens the picker.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<NumberPicker>();
        collect(dialog.getWindow().getDecorView(), wheels);
        // values[i] goes to the i-th wheel found by collect, in depth-first view order; for the
        // birthday picker that is year, month, day, as pick(1990, 5, 7) gives 1990-05-07. Passing
        // more values than there are wheels makes wheels.get throw.
        for (int i = 0; i < values.length; i++) {
            wheels.get(i).setValue(values[i]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.settle();
    }

    private static void collect(View view, List<NumberPicker> wheels) {
        // Checked before the ViewGroup branch, so the walk stops at a picker and never looks
        // inside it.
        if (view instanceof NumberPicker) {
            wheels.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), wheels);
            }
        }
    }

    /** The screen the tap started, built from its intent. */
    private <T extends Activity> T next(Class<T> type) {
        Intent started = shadowOf(info).getNextStartedActivity();
        // Asserts the started screen's class before building it, so a wrong navigation fails here
        // instead of in a later cast.
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Hands the finished screen's result back to the profile screen. */
    private void returnFrom(Activity screen) {
        // The original intent of the finished screen stands in for the request intent, and its
        // result code and data are handed back as if the screen had returned.
        shadowOf(info).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        Backend.settle();
    }

    @Test
    public void editsNicknameGenderAndBirthday() {
        String phone = Users.registerAndLogin();
        info = open();
        // A newly registered user has no birthday, so the field starts empty.
        assertEquals("", text(info, R.id.birthday));

        info.findViewById(R.id.user_nickname).performClick();
        ChangeNickNameActivity nick = next(ChangeNickNameActivity.class);
        // The ten place names plus one more character make 11 characters, over the 10-character
        // limit the toast states, so the first save is refused and the screen stays open for a
        // second try.
        type(nick, R.id.change_nickname, "一二三四五六七八九十一");
        nick.findViewById(R.id.right_title).performClick();
        assertEquals("昵称不能超过10位哦!", toast());
        type(nick, R.id.change_nickname, "小明");
        nick.findViewById(R.id.right_title).performClick();
        // The success toast appears only after the result is handed back and settled, so the
        // profile screen sends the change when it receives the result.
        returnFrom(nick);
        assertEquals("昵称修改成功", toast());

        info.findViewById(R.id.user_gender).performClick();
        // The gender dialog has one wheel; value 2 is stored as "女", as the check below shows.
        pick(2);
        assertEquals("性别修改成功", toast());

        info.findViewById(R.id.user_bitthday).performClick();
        pick(1990, 5, 7);
        assertEquals("生日修改成功", toast());

        Model.User user = Users.user(phone);
        assertEquals("小明", user.name);
        assertEquals("女", user.sex);
        assertEquals("1990-05-07", DateUtils2.formatDate(user.birthday));
        // The screen is rebuilt, so the text checks read what the server returns rather than what
        // the first screen set locally.
        info = open();
        assertEquals("小明", text(info, R.id.nickname));
        assertEquals("女", text(info, R.id.gender));
        assertEquals("1990-05-07", text(info, R.id.birthday));
    }

    @Test
    public void theCroppedAvatarIsUploaded() {
        String phone = Users.registerAndLogin();
        // The permission is set up with grantDexter before the tap, and runDexter after it lets
        // the pending permission check finish, so the picker starts.
        AccountJobs.grantDexter(Manifest.permission.READ_EXTERNAL_STORAGE);
        info = open();
        info.findViewById(R.id.user_thumbnail).performClick();
        AccountJobs.runDexter();
        Intent picker = shadowOf(info).getNextStartedActivity();
        assertEquals(PhotoPickerActivity.class.getName(), picker.getComponent().getClassName());

        // The crop result is a 40 by 40 bitmap under the "data" extra, delivered as the picker's
        // OK result.
        Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        shadowOf(info).receiveResult(picker, Activity.RESULT_OK, cropped);
        Backend.settle();
        assertEquals("头像保存成功", toast());
        // The stored image must be an address under the test server's "/files/" path, which shows
        // the bitmap was uploaded.
        assertTrue(Users.user(phone).image.startsWith(Backend.server().baseUrl() + "/files/"));
    }

    @Test
    public void bindsThenChangesThePhone() {
        // This number already belongs to another account; trying to bind it must fail with the
        // "already bound" toast.
        String taken = Users.register();
        AccountJobs.grantDexter(Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Logging in through the WeChat button gives an account with no phone, so the profile
        // shows "未绑定" and the change-phone entry is refused until a number is bound.
        login.findViewById(R.id.login_weixin).performClick();
        AccountJobs.runDexter();
        info = open();
        assertEquals("未绑定", text(info, R.id.bindphone));
        info.findViewById(R.id.user_changephone).performClick();
        assertEquals("请先绑定手机号", toast());

        info.findViewById(R.id.user_bindphone).performClick();
        BindPhoneActivity bind = next(BindPhoneActivity.class);
        type(bind, R.id.bind_phone_number, taken);
        bind.findViewById(R.id.send_verify_code).performClick();
        Backend.settle();
        // The code is read back from the test server for the number it was sent to.
        type(bind, R.id.verify_code, Backend.server().smsCode(taken));
        bind.findViewById(R.id.bind_submit).performClick();
        Backend.settle();
        assertEquals("该手机号已绑定其他账号", toast());
        String phone = Users.newPhone();
        type(bind, R.id.bind_phone_number, phone);
        bind.findViewById(R.id.send_verify_code).performClick();
        Backend.settle();
        type(bind, R.id.verify_code, Backend.server().smsCode(phone));
        bind.findViewById(R.id.bind_submit).performClick();
        Backend.settle();
        assertEquals("绑定成功", toast());
        bind.findViewById(R.id.finish_back).performClick();
        returnFrom(bind);
        assertEquals(phone, text(info, R.id.bindphone));
        // The user is looked up by the newly bound phone, and the same object is checked after the
        // change to confirm its phone field was updated.
        Model.User user = Users.user(phone);

        info.findViewById(R.id.user_changephone).performClick();
        ChangeBindPhoneActivity change = next(ChangeBindPhoneActivity.class);
        assertEquals(phone, text(change, R.id.current_bindphone));
        String newPhone = Users.newPhone();
        type(change, R.id.change_bind_phone_number, newPhone);
        change.findViewById(R.id.send_verify_code).performClick();
        Backend.settle();
        String code = Backend.server().smsCode(newPhone);
        // Picks a code that is sure to differ from the real one: "111111" if the real code is
        // "000000", otherwise "000000".
        type(change, R.id.verify_code, code.equals("000000") ? "111111" : "000000");
        change.findViewById(R.id.change_bind_submit).performClick();
        Backend.settle();
        assertEquals("验证码错误", toast());
        type(change, R.id.verify_code, code);
        change.findViewById(R.id.change_bind_submit).performClick();
        Backend.settle();
        assertEquals("更绑手机号成功", toast());
        change.findViewById(R.id.finish_back).performClick();
        returnFrom(change);
        assertEquals(newPhone, user.phone);
        assertEquals(newPhone, text(info, R.id.bindphone));
    }

    /** The back key after a change returns the number the server took, not what the field holds later. */
    @Test
    public void theBackKeyReturnsTheChangedPhone() {
        Users.registerAndLogin();
        info = open();
        info.findViewById(R.id.user_changephone).performClick();
        ChangeBindPhoneActivity change = next(ChangeBindPhoneActivity.class);
        String newPhone = Users.newPhone();
        type(change, R.id.change_bind_phone_number, newPhone);
        change.findViewById(R.id.send_verify_code).performClick();
        Backend.settle();
        type(change, R.id.verify_code, Backend.server().smsCode(newPhone));
        change.findViewById(R.id.change_bind_submit).performClick();
        Backend.settle();
        assertEquals("更绑手机号成功", toast());
        // After the server accepts the change, the field is overwritten with yet another number
        // before going back, so the returned number must be the one the server accepted, not the
        // field's current text.
        type(change, R.id.change_bind_phone_number, Users.newPhone());
        change.onBackPressed();
        returnFrom(change);
        // The account is found under the accepted number, and the profile shows that number too.
        assertEquals(newPhone, Users.user(newPhone).phone);
        assertEquals(newPhone, text(info, R.id.bindphone));
    }
}
