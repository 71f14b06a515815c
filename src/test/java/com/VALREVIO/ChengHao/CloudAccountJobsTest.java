/*
 * Tests the Wi-Fi/SIM account jobs against the local CloudServer: picking a country and its host,
 * sign-up with a sent code and a sum check, password login with "keep", forgotten password, code
 * login, the "my" and profile pages, and language choice. Each test gets fresh singletons and a
 * new cloud. tearDown closes every page through Pages and stops the cloud, plus `other` when a
 * test started one. The helpers chain: loginPage() stores "+86" and opens the login page, home()
 * logs in, my() opens the personal page, and profile() goes one page further. failed() makes the
 * cloud fail one request and then restores it.
 */
package com.VALREVIO.ChengHao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.VALREVIO.ChengHao.Activity.StartActivity;
import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.CustomView.EditViewLayout;
import com.VALREVIO.ChengHao.CustomView.SelectView;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Account.CodeActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Account.CountryActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Account.LoginActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Account.ResetPasswordActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Account.SingUpActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Device.HomeActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Me.ChangeContactActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Me.LanguageActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Me.LoginPasswordActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Me.MeInfoActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Me.NicknameActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Me.PersonalActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Me.PhotoActivity;
import com.VALREVIO.ChengHao.WifiVersion.Model.CountryModel;
import com.VALREVIO.ChengHao.WifiVersion.Model.UserInfoModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import cloud.CloudServer;
import diffuser.Diffuser;

/** Wi-Fi/SIM-mode account jobs from the start page, against the cloud stand-in. Phones are typed in full "+<dial>" form. */
@RunWith(RobolectricTestRunner.class)
public class CloudAccountJobsTest {
    /**
     * PHONE carries its "+86" dial code; the profile page is expected to show it without the code.
     */
    private static final String PHONE = "+8613800000005", MAIL = "carol@example.com";
    private final Application app = RuntimeEnvironment.getApplication();
    private final Pages pages = new Pages();
    /**
     * `other` is started only by country(), so tearDown stops it only when set.
     */
    private CloudServer cloud, other;

    @Before
    public void setUp() throws Exception {
        AppReset.singletons();
        cloud = AppReset.cloud();
    }

    @After
    public void tearDown() {
        pages.closeAll();
        cloud.stop();
        if (other != null) other.stop();
    }

    @Test
    public void country() throws Exception {
        other = CloudServer.start(0);                     // the default region's cloud, where the user is unknown
        // Only the default host moves to `other`; the Europe host still points at `cloud`, where
        // the user exists. Login can only succeed if the app picks the Europe host.
        System.setProperty("cloud.host", other.url());
        cloud.addUser("+447700900001", "secret1");
        pages.open(StartActivity.class, null).findViewById(R.id.wifi_button).performClick();
        Activity page = pages.follow(CountryActivity.class);
        page.findViewById(R.id.title_right_text).performClick();   // nothing picked: confirm does nothing
        assertNull(shadowOf(app).peekNextStartedActivity());
        List<CountryModel> countries = CountryModel.getCountryList(app);
        int uk = 0;
        while (!"+44".equals(countries.get(uk).areaCode)) uk++;
        ListView list = page.findViewById(R.id.list_view_country);
        list.performItemClick(null, uk, uk);
        page.findViewById(R.id.title_right_text).performClick();
        login(pages.follow(LoginActivity.class), "7700900001", "secret1");   // typed without "+": the dial code goes in front, +4x to the Europe host
        pages.follow(HomeActivity.class);
        // The chosen dial code is kept in appData.
        assertEquals("+44", prefs("appData").getString("AreaCode", null));
        AppReset.singletons();                            // next start: the kept area code skips the country page
        pages.open(StartActivity.class, null).findViewById(R.id.sim_button).performClick();
        // The SIM button leads straight to HomeActivity, with no login page in between.
        assertEquals("+44", Global.getInstance().areaCode);
        pages.follow(HomeActivity.class);
    }

    @Test
    public void signUp() {
        click(loginPage(), R.id.button_reg);
        Activity code = pages.follow(CodeActivity.class);
        // An empty phone field gives the email_phone_mistake toast.
        click(code, R.id.button_sms);
        toast(app.getString(R.string.email_phone_mistake));
        type(code, R.id.edit_phone, PHONE);
        click(code, R.id.button_sms);
        verify(false);                                    // a wrong sum only asks again
        Diffuser.await(() -> false, 300);
        // The wrong sum sent no code, and the sum dialog stays open.
        assertNull(cloud.lastCode(PHONE));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        verify(true);
        assertTrue(Diffuser.await(() -> cloud.lastCode(PHONE) != null, 5000));
        // The code without its first digit is refused with the sms_mistake toast, and no page
        // opens.
        type(code, R.id.edit_sms, cloud.lastCode(PHONE).substring(1));
        click(code, R.id.button_confirm);
        toast(app.getString(R.string.sms_mistake));
        assertNull(shadowOf(app).peekNextStartedActivity());
        type(code, R.id.edit_sms, cloud.lastCode(PHONE));
        click(code, R.id.button_confirm);
        Activity signUp = pages.follow(SingUpActivity.class);
        type(signUp, R.id.user_name, "alice1");
        type(signUp, R.id.password, "secret1");
        type(signUp, R.id.confirm_password, "secret1");
        // A dropped request and an HTTP 500 each close the loading dialog with a toast before the
        // third attempt goes through.
        failed(-1, signUp, R.id.button_submit);
        failed(500, signUp, R.id.button_submit);
        click(signUp, R.id.button_submit);
        pages.follow(HomeActivity.class);
        assertEquals("", prefs("UserData").getString("password", ""));   // "keep" is off
        CloudServer.User user = cloud.user(PHONE);
        assertEquals("alice1", user.nickname);
        assertEquals("secret1", user.password);
        // The app keeps the id the cloud gave the new user.
        assertEquals(user.id, UserInfoModel.getInstance().sysUserId);
    }

    @Test
    public void passwordLogin() {
        cloud.addUser(PHONE, "secret1");
        LoginActivity page = loginPage();
        // An empty password is refused with password_error; "Wrong password" below is the cloud's
        // reply.
        login(page, PHONE, "");
        toast(app.getString(R.string.password_error));
        login(page, PHONE, "wrong1");
        toast("Wrong password");
        failed(-1, page, R.id.login_button);
        assertNull(shadowOf(app).peekNextStartedActivity());
        // Ticks "keep", so after logging out the login page comes back filled and ticked.
        click(page, R.id.keep_password);
        login(page, PHONE, "secret1");
        logOut(my(pages.follow(HomeActivity.class)));
        page = (LoginActivity) pages.top();
        assertEquals(PHONE, ((EditViewLayout) page.findViewById(R.id.user_account)).editText.getText().toString());
        assertEquals("secret1", ((EditViewLayout) page.findViewById(R.id.user_password)).editText.getText().toString());
        assertTrue(((SelectView) page.findViewById(R.id.keep_password)).imageView.isSelected());
    }

    @Test
    public void forgotPassword() {
        cloud.addUser(MAIL, "secret1").mobile = "1";      // shorter than the area code
        LoginActivity login = loginPage();
        click(login, R.id.forget_button);
        Activity code = pages.follow(CodeActivity.class);
        type(code, R.id.edit_phone, MAIL);
        click(code, R.id.button_sms);                     // an e-mail needs no sum
        assertTrue(Diffuser.await(() -> cloud.lastCode(MAIL) != null, 5000));
        // No sum dialog appears for an e-mail address.
        assertNull(ShadowDialog.getLatestDialog());
        type(code, R.id.edit_sms, cloud.lastCode(MAIL));
        click(code, R.id.button_confirm);
        Activity reset = pages.follow(ResetPasswordActivity.class);
        type(reset, R.id.password, "newpass1");
        type(reset, R.id.confirm_password, "newpass1");
        click(reset, R.id.button_submit);
        // The reset page closes with reset_success, leaving the original login page on top.
        toast(app.getString(R.string.reset_success));
        assertEquals("newpass1", cloud.user(MAIL).password);
        pages.settle();
        assertEquals(login, pages.top());
        login(login, MAIL, "newpass1");
        my(pages.follow(HomeActivity.class));
    }

    @Test
    public void codeLoginAsksForACode() {
        cloud.addUser(MAIL, "secret1");
        click(loginPage(), R.id.title_right_text);        // code login, as the login page opens it
        Activity code = pages.follow(CodeActivity.class);
        type(code, R.id.edit_phone, MAIL);
        click(code, R.id.button_sms);
        pages.closeAll();                                 // left before the reply comes
        // The request still reaches the cloud after all pages are closed. The wait that follows
        // lets the reply be handled with no page open.
        assertTrue(Diffuser.await(() -> cloud.lastCode(MAIL) != null, 5000));
        Diffuser.await(() -> false, 300);
    }

    @Test
    public void myPage() {
        CloudServer.User user = cloud.addUser(PHONE, "secret1");
        user.email = MAIL;
        Activity me = profile(loginPage(), PHONE, "secret1");
        assertEquals("", prefs("UserData").getString("password", ""));   // "keep" is off
        // row() reads the text_view inside each row of the profile page.
        assertEquals(user.nickname, row(me, R.id.view_nick_name));
        assertEquals("13800000005", row(me, R.id.view_mobile));   // shown without the area code
        assertEquals(MAIL, row(me, R.id.view_email));

        click(me, R.id.view_photo);
        Activity photo = pages.follow(PhotoActivity.class);
        click(photo, R.id.button_select);
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A real 8x8 PNG is registered under this URI so the app can read a picked image from it.
        Uri uri = Uri.parse("content://media/external/images/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        // The picker's result is delivered to the photo page, which uploads the image.
        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        back(me);
        assertFalse(user.avatar.isEmpty());
        // The app builds the photo address from the cloud's URL, "/", and the stored avatar path.
        assertEquals(cloud.url() + "/" + user.avatar, UserInfoModel.getInstance().headPic);

        click(me, R.id.view_nick_name);
        Activity name = pages.follow(NicknameActivity.class);
        type(name, R.id.edit_nickname, "Carol");
        click(name, R.id.button_confirm);
        back(me);
        assertEquals("Carol", user.nickname);
        assertEquals("Carol", row(me, R.id.view_nick_name));

        changeContact(me, R.id.view_mobile, "+8613900000006");
        changeContact(me, R.id.view_email, "dave@example.com");
        assertEquals("+8613900000006", user.mobile);
        assertEquals("dave@example.com", user.email);

        click(me, R.id.view_password);
        Activity password = pages.follow(LoginPasswordActivity.class);
        type(password, R.id.old_password, "wrong1");
        type(password, R.id.password, "secret2");
        type(password, R.id.confirm_password, "secret2");
        // A wrong old password is refused by the cloud with "Wrong password".
        click(password, R.id.button_confirm);
        toast("Wrong password");
        type(password, R.id.old_password, "secret1");
        click(password, R.id.button_confirm);
        back(me);
        assertEquals("secret2", user.password);
        // The new password is still not stored locally, since "keep" was never ticked.
        assertEquals("", prefs("UserData").getString("password", ""));

        ((BaseActivity) me).leftButtonClick();
        pages.settle();
        // After backing out to the "my" page, logging out clears the authorization.
        logOut(pages.top());
        assertEquals("", UserInfoModel.getInstance().authorization);
        // Logs in again with the changed phone and password.
        me = profile(pages.top(), "+8613900000006", "secret2");
        click(me, R.id.button_log_off);
        // Confirming the log-off dialog deletes the account: the cloud no longer knows the user.
        ShadowDialog.getLatestDialog().findViewById(R.id.message_button).performClick();
        pages.follow(LoginActivity.class);
        assertNull(cloud.user("+8613900000006"));
    }

    @Test
    public void language() {
        pages.open(StartActivity.class, null).findViewById(R.id.title_right_image).performClick();
        Intent intent = shadowOf(app).peekNextStartedActivity();
        // Opened from the start page, the language page gets "start" set to true.
        assertTrue(intent.getBooleanExtra("start", false));
        choose(pages.follow(LanguageActivity.class), "zh-CN");
        // Choosing zh-CN returns to a new start page whose texts match CHINESE.
        assertEquals(CHINESE, startPage(pages.follow(StartActivity.class)));
        assertEquals("zh-CN", prefs("appData").getString("language", null));

        Configuration fresh = app.getResources().getConfiguration();   // a restart: English resources, no singletons
        fresh.setLocale(Locale.US);
        app.getResources().updateConfiguration(fresh, app.getResources().getDisplayMetrics());
        AppReset.singletons();
        // With English resources and no singletons, the stored language still shows the start page
        // in CHINESE.
        assertEquals(CHINESE, startPage(pages.open(StartActivity.class, null)));

        cloud.addUser(PHONE, "secret1");
        click(my(home(loginPage(), PHONE, "secret1")), R.id.view_language);
        choose(pages.follow(LanguageActivity.class), "en-US");
        pages.follow(HomeActivity.class);
        AppReset.singletons();
        // Switching back from the "my" page gives English start-page texts after the next start.
        assertEquals(Arrays.asList("Choose mode", "Bluetooth", "Wi-Fi", "Simple (SIM)"), startPage(pages.open(StartActivity.class, null)));
    }

    /**
     * The expected start-page texts after choosing zh-CN, in the order startPage() reads them.
     */
    private static final List<String> CHINESE = Arrays.asList("\u9009\u62e9\u6a21\u5f0f", "\u84dd\u7259", "Wi-Fi", "\u7b80\u6613\u7248(SIM)");

    // The start page's title and its three mode buttons.
    private static List<String> startPage(Activity start) {
        List<String> texts = new ArrayList<>();
        for (int id : new int[]{R.id.title_bar_text, R.id.bluetooth_button, R.id.wifi_button, R.id.sim_button}) {
            texts.add(((TextView) start.findViewById(id)).getText().toString());
        }
        return texts;
    }

    // ------------------- helpers -------------------

    private void back(Activity expected) {
        pages.settle();
        assertEquals(expected, pages.top());
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static void click(Activity page, int id) {
        page.findViewById(id).performClick();
    }

    private static void type(Activity page, int id, String text) {
        ((EditViewLayout) page.findViewById(id)).editText.setText(text);
    }

    private static String row(Activity page, int id) {
        return ((TextView) page.findViewById(id).findViewById(R.id.text_view)).getText().toString();
    }

    private void toast(String expected) {
        assertTrue(Diffuser.await(() -> expected.equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Clearing the toasts means the next toast() or failed() sees only new toasts.
        ShadowToast.reset();
    }

    // The cloud drops the request (-1) or answers an HTTP error: the page's loading closes with a message.
    private void failed(int how, Activity page, int id) {
        cloud.failing = how;
        click(page, id);
        // The count check relies on toasts having been cleared beforehand, which each toast() and
        // failed() call does.
        assertTrue(Diffuser.await(() -> ShadowToast.shownToastCount() > 0 && !ShadowDialog.getLatestDialog().isShowing(), 5000));
        ShadowToast.reset();
        // Resetting to 0 lets the following requests succeed again.
        cloud.failing = 0;
    }

    // Answers the human check (a + b = ?) right or wrong.
    private static void verify(boolean right) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        String[] sum = ((TextView) dialog.findViewById(R.id.verify_question)).getText().toString().split(" ");
        // The question is split on spaces, so "3 + 4 = ?" gives 3 + 4 = 7. A wrong answer is
        // always 0.
        int answer = right ? Integer.parseInt(sum[0]) + Integer.parseInt(sum[2]) : 0;
        ((EditText) dialog.findViewById(R.id.verify_answer)).setText(String.valueOf(answer));
        dialog.findViewById(R.id.verify_confirm).performClick();
    }

    private LoginActivity loginPage() {
        // The stored area code makes the Wi-Fi button open the login page directly rather than the
        // country page.
        prefs("appData").edit().putString("AreaCode", "+86").commit();
        pages.open(StartActivity.class, null).findViewById(R.id.wifi_button).performClick();
        return pages.follow(LoginActivity.class);
    }

    private static void login(Activity page, String account, String password) {
        type(page, R.id.user_account, account);
        type(page, R.id.user_password, password);
        click(page, R.id.login_button);
    }

    private Activity home(Activity loginPage, String account, String password) {
        login(loginPage, account, password);
        return pages.follow(HomeActivity.class);
    }

    // Home's right title button -> "my" page, once the user's info has arrived.
    private Activity my(Activity home) {
        click(home, R.id.title_right_text);
        Activity my = pages.follow(PersonalActivity.class);
        assertTrue(Diffuser.await(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));   // its loading dialog
        return my;
    }

    private Activity profile(Activity loginPage, String account, String password) {
        click(my(home(loginPage, account, password)), R.id.view_profile);
        return pages.follow(MeInfoActivity.class);
    }

    // "my" page -> log out -> confirm -> login page.
    private void logOut(Activity my) {
        click(my, R.id.button_log_out);
        ShadowDialog.getLatestDialog().findViewById(R.id.message_button).performClick();
        pages.follow(LoginActivity.class);
    }

    private void changeContact(Activity me, int rowId, String account) {
        click(me, rowId);
        Activity page = pages.follow(ChangeContactActivity.class);
        // The page is opened with "phone" set true only for the mobile row.
        assertEquals(rowId == R.id.view_mobile, page.getIntent().getBooleanExtra("phone", false));
        type(page, R.id.edit_account, account);
        click(page, R.id.button_sms);
        // Only a phone number needs the sum check; an e-mail goes straight to sending the code.
        if (rowId == R.id.view_mobile) verify(true);
        assertTrue(Diffuser.await(() -> cloud.lastCode(account) != null, 5000));
        type(page, R.id.edit_sms, cloud.lastCode(account));
        click(page, R.id.button_confirm);
        back(me);
        assertEquals(account, row(me, rowId));
    }

    private static void choose(Activity page, String tag) {
        ListView list = page.findViewById(R.id.list_view_language);
        int i = 0;
        while (!LanguageActivity.languageList().get(i).iotName.equals(tag)) i++;
        list.performItemClick(null, i, i);
        click(page, R.id.title_right_text);
    }
}
