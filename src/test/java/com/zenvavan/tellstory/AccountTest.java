/*
 * Drives the account screens under Robolectric against AppTest's in-process server. It covers
 * registration and password reset with the check code read from the server's log, login by phone,
 * WeChat and QQ, password change, and filling in then editing the profile. Each account gets a
 * fresh phone number built from the clock. Fields are filled straight into the views and buttons
 * are pressed with AppTest.click. waitFor then runs the main looper until the server's reply shows
 * as a finished screen, a started screen or a toast.
 */
package com.zenvavan.tellstory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.zenvavan.tellstory.activity.ForgetPasswordActivity;
import com.zenvavan.tellstory.activity.LoginActivity;
import com.zenvavan.tellstory.activity.MainActivity;
import com.zenvavan.tellstory.activity.ModifyPasswordActivity;
import com.zenvavan.tellstory.activity.MyPerfectDataActivity;
import com.zenvavan.tellstory.activity.PerfectDataActivity;
import com.zenvavan.tellstory.activity.QuicklyLoginActivity;
import com.zenvavan.tellstory.activity.RegisterActivity;
import com.zenvavan.tellstory.constant.Constant;
import com.zenvavan.tellstory.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;

public class AccountTest extends AppTest {

    @Test
    public void registerWithCheckCodeFromServerLog() {
        // submitWithCode has already waited for the screen to finish, so the latest toast is the
        // one shown by then.
        submitWithCode(Robolectric.buildActivity(RegisterActivity.class).setup().get(), newPhone(), "pw1");
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginWithPhoneAndPasswordSavesUserAndOpensProfileCompletion() {
        // A first login of a newly registered phone is expected to open profile completion, not
        // the main screen.
        Intent next = loggedIn(registered("pw1"), "pw1");
        assertTrue(SPUtils.getBoolean(Constant.IS_LOGIN, false));
        // -1 is only the default here, so any user id that was stored passes.
        assertNotEquals(-1, SPUtils.getInt(Constant.USER_ID, -1));
        assertEquals(PerfectDataActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void quickLoginWithWechatAndLoginScreenWithQq() {
        QuicklyLoginActivity quick = Robolectric.buildActivity(QuicklyLoginActivity.class).setup().get();
        click(quick.findViewById(R.id.weixin_login_ll));
        // The WeChat login finishes the quick-login screen once its reply arrives; next then
        // requires that it also started another screen.
        waitFor(quick::isFinishing);
        assertNotNull(next(quick));
        int wechatUser = SPUtils.getInt(Constant.USER_ID, -1);
        assertNotEquals(-1, wechatUser);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.qq_login_ll));
        waitFor(login::isFinishing);
        assertTrue(SPUtils.getBoolean(Constant.IS_LOGIN, false));
        // The QQ login overwrites the stored id with a different user, so each route gives its own
        // account.
        assertNotEquals(wechatUser, SPUtils.getInt(Constant.USER_ID, -1));
    }

    @Test
    public void loginWithEmptyPasswordSendsNothingAndWrongPasswordShowsServersMessage() {
        LoginActivity empty = login(newPhone(), "");
        // The empty password is caught on the screen itself: the toast is the password hint, and
        // no progress dialog was ever opened.
        assertEquals(empty.getString(R.string.common_password_hint), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        LoginActivity wrong = login(registered("pw1"), "pw2");
        // The wrong password does reach the server, whose message is awaited; the screen stays
        // open and no login is stored.
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(wrong.isFinishing());
        assertFalse(SPUtils.getBoolean(Constant.IS_LOGIN, false));
    }

    @Test
    public void forgottenPasswordIsResetAndTheNewOneLogsIn() {
        String phone = registered("old1");
        // Resets the password of the same phone with a fresh check code. loggedIn only returns
        // once the new password leads to another screen, and otherwise times out.
        submitWithCode(Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get(), phone, "new1");
        loggedIn(phone, "new1");
    }

    @Test
    public void changedPasswordLogsIn() {
        String phone = registered("old1");
        // Logging in with old1 first shows the old password worked before the change.
        loggedIn(phone, "old1");
        ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        text(modify, R.id.account_et, phone);
        text(modify, R.id.old_password_et, "old1");
        text(modify, R.id.new_password_et, "new1");
        text(modify, R.id.confirm_password_et, "new1");
        click(modify.findViewById(R.id.confirm_tv));
        waitFor(modify::isFinishing);
        loggedIn(phone, "new1");
    }

    @Test
    public void profileIsCompletedWithPictureAfterFirstLoginThenEditedFromMyTab() {
        String phone = registered("pw1");
        // The profile screen is started with the very intent the first login produced.
        PerfectDataActivity perfect = Robolectric.buildActivity(PerfectDataActivity.class, loggedIn(phone, "pw1")).setup().get();
        click(perfect.findViewById(R.id.picture_riv));
        // Tapping the picture starts a picker; its intent is captured so a result can be delivered
        // back for it.
        Intent pick = next(perfect);
        Uri picture = Uri.parse("content://media/external/images/1");
        // Registers three bytes under the content URI so the app can open and upload it as the
        // picked image.
        shadowOf(perfect.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        // Delivers RESULT_OK with the URI as data, as a gallery pick would return it.
        shadowOf(perfect).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // The phone in the nickname makes it unique to this run, so the edit screen's value can be
        // matched later.
        text(perfect, R.id.nickname_et, "小明" + phone);
        text(perfect, R.id.age_et, "6");
        // The birthday is set straight on its TextView, skipping any date picker.
        text(perfect, R.id.birthday_tv, "2019-05-01");
        click(perfect.findViewById(R.id.confirm_tv));
        waitFor(perfect::isFinishing);
        assertEquals(MainActivity.class.getName(), next(perfect).getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opens the My tab, then its profile entry; the edit screen is built from the intent that
        // main started.
        click(main.findViewById(R.id.my_rl));
        click(main.findViewById(R.id.perfect_info_ll));
        MyPerfectDataActivity edit = Robolectric.buildActivity(MyPerfectDataActivity.class, next(main)).setup().get();
        TextView nickname = edit.findViewById(R.id.nickname_et);
        // The edit screen fills the nickname from the server's reply, so the saved value is
        // awaited before it is changed.
        waitFor(() -> nickname.getText().toString().equals("小明" + phone));
        nickname.setText("小红" + phone);
        click(edit.findViewById(R.id.confirm_tv));
        waitFor(edit::isFinishing);

        // Once the profile is complete, a login opens the main screen instead of profile
        // completion.
        assertEquals(MainActivity.class.getName(), loggedIn(phone, "pw1").getComponent().getClassName());
    }

    private static String newPhone() {
        // "138" plus the clock's last 8 digits, zero-padded: 1234 gives "13800001234", always 11
        // digits.
        return "138" + String.format("%08d", System.nanoTime() % 100000000);
    }

    /**
     * Registers through the real RegisterActivity, not by posting to the server, and returns the
     * phone.
     */
    private static String registered(String password) {
        String phone = newPhone();
        submitWithCode(Robolectric.buildActivity(RegisterActivity.class).setup().get(), phone, password);
        return phone;
    }

    /** Fills a register or forgotten-password screen with the code from the server's log and confirms. */
    private static void submitWithCode(Activity screen, String phone, String password) {
        text(screen, R.id.account_et, phone);
        TextView getCode = screen.findViewById(R.id.get_check_code_tv);
        click(screen.findViewById(R.id.get_check_code_tv));
        // The code button turning unclickable is the sign the code request went through, so the
        // server has logged a code for this phone.
        waitFor(() -> !getCode.isClickable());
        // SERVER.lastCheckCode reads the code the server logged for this phone.
        text(screen, R.id.check_code_et, SERVER.lastCheckCode(phone));
        text(screen, R.id.password_et, password);
        text(screen, R.id.confirm_password_et, password);
        click(screen.findViewById(R.id.confirm_tv));
        // Waits for the screen to finish, which a successful submit ends in.
        waitFor(screen::isFinishing);
    }

    /**
     * Returns without waiting, so callers can check an immediate outcome, such as the
     * empty-password toast, or wait themselves.
     */
    private static LoginActivity login(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        text(login, R.id.account_et, phone);
        text(login, R.id.password_et, password);
        click(login.findViewById(R.id.login_tv));
        return login;
    }

    /** Logs in through LoginActivity and returns the screen it opens next. */
    private static Intent loggedIn(String phone, String password) {
        // Waits for the login screen to finish and then for the screen it started; a failed login
        // times out in waitFor.
        LoginActivity login = login(phone, password);
        waitFor(login::isFinishing);
        return next(login);
    }

    /**
     * The cast to TextView also covers EditText fields.
     */
    private static void text(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }
}
