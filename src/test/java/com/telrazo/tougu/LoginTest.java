/*
 * Robolectric tests drive the account screens end to end. Each test opens LoginActivity or
 * RegisterAndForgetActivity through the Screens helper, types into fields and clicks views. It
 * then checks the next started activity, toasts, view state and the values saved in PrefsUtils.
 * Screens.SERVER answers the screens' requests and lets a test read back what was sent, such as
 * the last verification code for a phone or an account's status. setUp restarts Screens before
 * every test and tearDown resets App after it, so each test starts from the same state.
 */
package com.telrazo.tougu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.telrazo.tougu.ui.activity.ApproveOneActivity;
import com.telrazo.tougu.ui.activity.LoginActivity;
import com.telrazo.tougu.ui.activity.MainActivity;
import com.telrazo.tougu.ui.activity.RegisterAndForgetActivity;
import com.telrazo.tougu.ui.activity.SetPasswordActivity;
import com.telrazo.tougu.utils.PrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The account screens: LoginActivity, RegisterAndForgetActivity, SetPasswordActivity. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        Screens.restart();
    }

    @After
    public void tearDown() {
        App.reset();
    }


    /**
     * Casts the found view to EditText, so the id must name an EditText or the test ends with a
     * ClassCastException; the text is set directly, without key events.
     */
    private static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Reads a TextView's text as a String; used for titles and button labels, which are how the
     * tests tell the register mode of RegisterAndForgetActivity from its recovery mode.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void advisorLogsInToMainWithTokensAndPushId() {
        // The advisor logs in with the right password, and login must start MainActivity with the
        // checkStatus extra set to true; the default of false makes the assert fail if the extra
        // is missing.
        LoginActivity login = Screens.login(StandInServer.ADVISOR_PHONE, StandInServer.ADVISOR_PASSWORD);
        MainActivity main = Screens.follow(login, MainActivity.class);
        assertTrue(main.getIntent().getBooleanExtra("checkStatus", false));
        assertTrue(login.isFinishing());
        // A successful login leaves these prefs: uid "10001" from the server, the phone as
        // "userid", status "accepted" and non-empty access and refresh tokens.
        assertEquals("10001", PrefsUtils.getString("uid"));
        assertEquals(StandInServer.ADVISOR_PHONE, PrefsUtils.getString("userid"));
        assertEquals("accepted", PrefsUtils.getString("status"));
        assertFalse(PrefsUtils.getString("access_token").isEmpty());
        assertFalse(PrefsUtils.getString("refresh_token").isEmpty());
        // registerJpush stored the device's registration id with the account
        assertTrue(Screens.SERVER.dump().contains("\"jpushid\":\"" + JPushInterface.getRegistrationID(login) + "\""));
        // The application object itself must report the session as logged in, not only the prefs.
        assertTrue(((App) main.getApplication()).isLoggedIn());
    }

    @Test
    public void newAccountGoesToApproval() {
        // A freshly created account has no approval status yet, so login sends it to
        // ApproveOneActivity instead of MainActivity.
        LoginActivity login = Screens.login(StandInServer.NEW_PHONE, StandInServer.NEW_PASSWORD);
        ApproveOneActivity approve = Screens.follow(login, ApproveOneActivity.class);
        // Both extras are read with a default of true, so these asserts pass only when the extras
        // are present and set to false.
        assertFalse(approve.getIntent().getBooleanExtra("hasData", true));
        assertFalse(approve.getIntent().getBooleanExtra("showBack", true));
        assertTrue(((App) approve.getApplication()).isInitialized());
        assertTrue(login.isFinishing());
    }

    @Test
    public void emptyFieldsAndWrongPasswordStayOnLogin() {
        // An empty password and an empty phone are both refused with the same toast;
        // ShadowToast.reset in between makes the second assert check a new toast and not the one
        // left from the first case.
        Screens.login(StandInServer.ADVISOR_PHONE, "");
        assertEquals("请输入正确的账号密码", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        Screens.login("", StandInServer.ADVISOR_PASSWORD);
        assertEquals("请输入正确的账号密码", ShadowToast.getTextOfLatestToast());
        // A wrong password gets its error back only after a server reply, hence awaitToast here
        // instead of reading the latest toast at once.
        LoginActivity login = Screens.login(StandInServer.ADVISOR_PHONE, "wrong-pass");
        Screens.awaitToast("用户名或密码错误");
        assertFalse(login.isFinishing());
        // No activity was started and no access token stored, so a failed login leaves both the
        // screen and the prefs unchanged.
        assertNull(Screens.nextStarted(login));
        assertEquals("", PrefsUtils.getString("access_token"));
    }

    @Test
    public void switchesBetweenPasswordAndCodeMode() {
        // Launched with an empty intent, the login screen opens in password mode.
        LoginActivity login = Screens.launch(LoginActivity.class, new Intent());
        EditText input = (EditText) login.findViewById(R.id.login_edit_password);
        TextView verify = (TextView) login.findViewById(R.id.login_text_verify);
        // In code mode the same input asks for a verification code as plain text, the send-code
        // button appears, the forget link hides but keeps its space (INVISIBLE), and the phone row
        // replaces the userid field (GONE).
        Screens.click(login, R.id.login_text_tellogin);
        assertEquals("请输入验证码", input.getHint().toString());
        assertEquals(InputType.TYPE_CLASS_TEXT, input.getInputType());
        assertEquals(View.VISIBLE, verify.getVisibility());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.login_text_forget).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.login_edit_userid).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_rl_tel).getVisibility());
        Screens.click(verify);
        // The send-code button is disabled right after the click.
        assertFalse(verify.isEnabled());
        // Back in password mode the input masks its text again, and the forget link and the userid
        // field return.
        Screens.click(login, R.id.login_text_passwordlogin);
        assertEquals("请输入密码", input.getHint().toString());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, input.getInputType());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_text_forget).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_edit_userid).getVisibility());
        // tapping the mode already shown keeps it
        Screens.click(login, R.id.login_text_passwordlogin);
        assertEquals("请输入密码", input.getHint().toString());
    }

    @Test
    public void registerNewAccountThenLogIn() {
        // A phone number that none of the server's accounts uses, so registration accepts it.
        String phone = "13800000099";
        LoginActivity login = Screens.launch(LoginActivity.class, new Intent());
        Screens.click(login, R.id.login_text_register);
        RegisterAndForgetActivity register = Screens.follow(login, RegisterAndForgetActivity.class);
        // The register link opens RegisterAndForgetActivity in register mode, which the title
        // shows.
        assertEquals("注册", text(register, R.id.title));
        type(register, R.id.edit_tel, phone);
        Screens.click(register, R.id.text_verify);
        Screens.awaitToast("验证码已发送");
        assertFalse(register.findViewById(R.id.text_verify).isEnabled());
        // The code is read back from Screens.SERVER for this phone, so the test types exactly the
        // code that was issued.
        type(register, R.id.edit_password, Screens.SERVER.lastCode(phone));
        Screens.click(register, R.id.text_login);
        SetPasswordActivity set = Screens.follow(register, SetPasswordActivity.class);
        assertEquals("设置登录密码", text(set, R.id.title));
        type(set, R.id.set_password, "newpass1");
        Screens.click(set, R.id.set_complete);
        LoginActivity again = Screens.follow(set, LoginActivity.class);
        // Only the two task flags are compared: the login screen must open in a new task with the
        // old one cleared, so back cannot return to the register or set-password screens.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                again.getIntent().getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // A newly registered account has the empty string as its status.
        assertEquals("", Screens.SERVER.status(phone));
        // the new account (no approval yet) logs in and is sent to the approval flow
        Screens.follow(Screens.login(phone, "newpass1"), ApproveOneActivity.class);
    }

    @Test
    public void registerScreenChecksPhoneAndCode() {
        // The extra "register" selects register mode when the screen is launched directly, not
        // from login.
        Intent intent = new Intent().putExtra("RegisterAndForgetActivity", "register");
        RegisterAndForgetActivity register = Screens.launch(RegisterAndForgetActivity.class, intent);
        View warning = register.findViewById(R.id.text_warning);
        TextView verify = (TextView) register.findViewById(R.id.text_verify);
        // Clicking with an empty phone shows the warning.
        Screens.click(verify);
        assertEquals(View.VISIBLE, warning.getVisibility());
        // A seven-digit number is refused as well: the warning stays, the button stays enabled and
        // no code is issued for that number.
        type(register, R.id.edit_tel, "1380000");
        Screens.click(verify);
        assertEquals(View.VISIBLE, warning.getVisibility());
        assertTrue(verify.isEnabled());
        assertNull(Screens.SERVER.lastCode("1380000"));
        // an already registered phone: the server's message, and the button unlocks at once
        type(register, R.id.edit_tel, StandInServer.ADVISOR_PHONE);
        Screens.click(verify);
        // A valid number hides the warning; the server's answer that the phone is taken comes as a
        // toast, and the button is enabled again with its idle label.
        assertEquals(View.GONE, warning.getVisibility());
        Screens.awaitToast("该手机号已注册");
        assertTrue(verify.isEnabled());
        assertEquals("获取验证码", verify.getText().toString());
        // The next-step checks run in order: phone first, then the code field, and only then the
        // server's check of the code.
        type(register, R.id.edit_tel, "");
        Screens.click(register, R.id.text_login);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(register, R.id.edit_tel, "13800000099");
        Screens.click(register, R.id.text_login);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        type(register, R.id.edit_password, "000000");
        Screens.click(register, R.id.text_login);
        Screens.awaitToast("验证码错误");
        // A code the server never issued for this phone is refused, and no screen is started.
        assertNull(Screens.nextStarted(register));
    }

    @Test
    public void forgotPasswordResetsIt() {
        LoginActivity login = Screens.launch(LoginActivity.class, new Intent());
        // The forget link opens the same activity in recovery mode, with its own title and a
        // next-step label on the button.
        Screens.click(login, R.id.login_text_forget);
        RegisterAndForgetActivity forget = Screens.follow(login, RegisterAndForgetActivity.class);
        assertEquals("找回登录密码", text(forget, R.id.title));
        assertEquals("下一步", text(forget, R.id.text_login));
        type(forget, R.id.edit_tel, StandInServer.ADVISOR_PHONE);
        type(forget, R.id.edit_password, "123456");
        // Typing a code before asking for one is refused on the screen, so a code has to be
        // requested first.
        Screens.click(forget, R.id.text_login);
        assertEquals("请获取验证码", ShadowToast.getTextOfLatestToast());
        Screens.click(forget, R.id.text_verify);
        Screens.awaitToast("验证码已发送");
        type(forget, R.id.edit_password, Screens.SERVER.lastCode(StandInServer.ADVISOR_PHONE));
        Screens.click(forget, R.id.text_login);
        SetPasswordActivity set = Screens.follow(forget, SetPasswordActivity.class);
        assertEquals("设置新密码", text(set, R.id.title));
        // In recovery mode the set-password screen gets the account's id "10001" in the "id"
        // extra.
        assertEquals("10001", set.getIntent().getStringExtra("id"));
        type(set, R.id.set_password, "reset789");
        Screens.click(set, R.id.set_complete);
        Screens.follow(set, LoginActivity.class);
        // After the reset the old password fails and only the new one reaches MainActivity.
        Screens.login(StandInServer.ADVISOR_PHONE, StandInServer.ADVISOR_PASSWORD);
        Screens.awaitToast("用户名或密码错误");
        Screens.follow(Screens.login(StandInServer.ADVISOR_PHONE, "reset789"), MainActivity.class);
    }

    @Test
    public void agreementDialogShowsTheTerms() {
        RegisterAndForgetActivity register = Screens.launch(RegisterAndForgetActivity.class,
                new Intent().putExtra("RegisterAndForgetActivity", "register"));
        Screens.click(register, R.id.register_agreement);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's message view must hold the whole agreement string resource.
        assertEquals(register.getString(R.string.register_agreement),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void setPasswordEyeAndLengthCheck() {
        // Launched directly with register extras for a phone and a code that Screens.SERVER never
        // issued for it.
        Intent intent = new Intent().putExtra("contact_info", "13800000099").putExtra("contact_type", "0")
                .putExtra("confirmationtoken", "123456").putExtra("from", "register");
        SetPasswordActivity set = Screens.launch(SetPasswordActivity.class, intent);
        EditText input = (EditText) set.findViewById(R.id.set_password);
        // The first click on the eye sets one input type and the second sets another.
        Screens.click(set, R.id.set_eye);
        assertEquals(0x91, input.getInputType());
        Screens.click(set, R.id.set_eye);
        assertEquals(0x81, input.getInputType());
        // With its spaces this text is nine characters long, yet the length toast still appears,
        // so the length check does not count the spaces around the five digits.
        input.setText("  12345  ");
        Screens.click(set, R.id.set_complete);
        assertEquals("密码长度需大于6位", ShadowToast.getTextOfLatestToast());
        assertNull(Screens.nextStarted(set));
        // the code was never sent to this phone: the server's refusal is shown
        input.setText("123456");
        Screens.click(set, R.id.set_complete);
        Screens.awaitToast("验证码错误");
        assertNull(Screens.nextStarted(set));
    }
}
