/*
 * Robolectric tests that walk the account screens end to end. Each test opens MyFragmentActivity
 * with the fragment named in FRAGMENT_TAG, types into fields and clicks. Where a server reply is
 * needed, it waits with TestServer.await for a condition that the reply makes true. Results are
 * checked through the latest toast, the user stored under AppContext.LOGIN_USER, and static state
 * on MyApp and MyJson. Checks made straight after a click need no wait, so they show input that is
 * refused before any request goes out.
 */
package com.drasavia.trafficshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drasavia.trafficshare.current.AppContext;
import com.drasavia.trafficshare.current.EventCode;
import com.drasavia.trafficshare.current.PreManager;
import com.drasavia.trafficshare.current.bean.User;
import com.drasavia.trafficshare.data.UserInfo;
import com.drasavia.trafficshare.tools.MyJson;
import com.drasavia.trafficshare.ui.activity.MainPageActivity;
import com.drasavia.trafficshare.ui.fragment.HomeFragment;
import com.drasavia.trafficshare.ui.fragment.LoginFragment;
import com.drasavia.trafficshare.ui.fragment.RegisterFragment;
import com.symeto.lib.tools.NewVersionInfo;
import com.symeto.lib.tools.VersionManager;
import com.tallavel.ui.activity.MyFragmentActivity;
import com.tallavel.ui.dialog.ConfirmDialog;

import java.time.Duration;

import net.coconex.trafficshare.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * An account the server is expected to know with SEED_PASSWORD: logging in with it must
     * succeed.
     */
    private static final String SEED = "13800000000";
    private static final String SEED_PASSWORD = "123456";

    /** The app as it starts with a user kept from an earlier run. */
    public static class StoredUserApp extends MyApp {
        @Override
        public void onCreate() {
            User user = new User();
            user.setLogin_username(SEED);
            user.setLogin_password(SEED_PASSWORD);
            PreManager.put(this, AppContext.LOGIN_USER, user);
            mUserInfo = new UserInfo();
            super.onCreate();
        }
    }

    private static ActivityController<MyFragmentActivity> open(Intent intent) {
        // setup drives the activity through create, start and resume. The controller is returned
        // so a test can pause, resume or destroy the activity later.
        return Robolectric.buildActivity(MyFragmentActivity.class, intent).setup();
    }

    private static MyFragmentActivity open(Class<?> fragment) {
        // The fragment's full class name is what MyFragmentActivity reads from FRAGMENT_TAG.
        return open(new Intent().putExtra(MyFragmentActivity.FRAGMENT_TAG, fragment.getName())).get();
    }

    private static MyFragmentActivity next(Activity from) {
        // Opens the intent the activity last started. getNextStartedActivity removes it from the
        // queue, so each intent is taken once.
        return open(shadowOf(from).getNextStartedActivity()).get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Screens report an empty or bad field by toasting its hint, so the tests compare the toast
     * with that hint.
     */
    private static String hint(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getHint().toString();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String toast() {
        // Null when no toast has been shown in the test.
        return ShadowToast.getTextOfLatestToast();
    }

    private static User storedUser() {
        // The user as the app saved it, read back through the same PreManager key.
        return PreManager.get(RuntimeEnvironment.getApplication(), AppContext.LOGIN_USER, User.class);
    }

    @Test
    public void loginFromHomeKeepsTheUserAndReturnsOk() {
        // Starts from an empty user so that home finds nobody logged in and asks for the login
        // screen.
        MyApp.mUserInfo = new UserInfo();
        MainPageActivity home = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        // The login screen is started for a result, which is how home later learns of the login.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(HomeFragment.REQUEST_CODE_LOGIN, request.requestCode);
        MyFragmentActivity login = open(request.intent).get();

        type(login, R.id.fl_account, SEED);
        type(login, R.id.fl_password, SEED_PASSWORD);
        login.findViewById(R.id.fl_login).performClick();
        // The login screen finishing marks a successful reply.
        TestServer.await(login::isFinishing);

        assertEquals(text(R.string.login_success), toast());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(SEED, storedUser().getLogin_username());
        // The stored user and the in-memory user must carry the same id.
        assertEquals(storedUser().getUser_id(), MyApp.mUserInfo.mId);
        assertEquals(SEED, MyApp.mUserInfo.mUsername);
        // Delivers RESULT_OK to home as the platform would; home must stay open after it.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertFalse(home.isFinishing());
    }

    @Test
    public void loginShowsTheHintOfAnEmptyFieldAndTheServersMessageForAWrongPassword() {
        MyFragmentActivity login = open(LoginFragment.class);
        // With the password left empty, the login is refused before any request, so the check
        // comes right after the click.
        type(login, R.id.fl_account, SEED);
        login.findViewById(R.id.fl_login).performClick();
        assertEquals(hint(login, R.id.fl_password), toast());

        type(login, R.id.fl_account, "");
        type(login, R.id.fl_password, SEED_PASSWORD);
        login.findViewById(R.id.fl_login).performClick();
        assertEquals(hint(login, R.id.fl_account), toast());

        type(login, R.id.fl_account, SEED);
        type(login, R.id.fl_password, "wrong");
        login.findViewById(R.id.fl_login).performClick();
        // The server's message is shown as the toast. The test waits for it because the reply
        // comes later.
        TestServer.await(() -> "wrong login name or password".equals(toast()));
        assertFalse(login.isFinishing());
        assertFalse(MyApp.isLogin());
    }

    @Test
    @Config(application = StoredUserApp.class)
    public void startUpAndHomeLogTheStoredUserInAgain() {
        // StoredUserApp's start logs the stored user in without any screen.
        TestServer.await(MyApp::isLogin);
        assertEquals(SEED, MyApp.mUserInfo.mUsername);
        assertEquals(storedUser().getUser_id(), MyApp.mUserInfo.mId);

        // Dropping the cookies makes home log in again. New cookies show that it did, and no login
        // screen is started.
        MyJson.mCookies = null;
        MainPageActivity home = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        TestServer.await(() -> MyJson.mCookies != null);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void registerFromLoginKeepsTheAccountAndTheLoginScreenLogsIn() {
        MyApp.mUserInfo = new UserInfo();
        ActivityController<MyFragmentActivity> login = open(
                new Intent().putExtra(MyFragmentActivity.FRAGMENT_TAG, LoginFragment.class.getName()));
        login.get().findViewById(R.id.fl_register).performClick();
        MyFragmentActivity register = next(login.get());
        // Pausing login while register is in front lets the later resume act as a return to it.
        login.pause();

        // A number not used before, so registering it is expected to succeed.
        String phone = TestServer.freshPhone();
        type(register, R.id.fr_phone_number, phone);
        type(register, R.id.fr_password, "pw1234");
        type(register, R.id.fr_password_again, "pw1234");
        register.findViewById(R.id.fr_ok).performClick();
        TestServer.await(register::isFinishing);
        assertEquals(text(R.string.regist_success), toast());
        // Registration keeps the account and password on MyApp and the user in preferences.
        assertEquals(phone, MyApp.getAccount());
        assertEquals("pw1234", MyApp.getPassword());
        assertEquals(phone, storedUser().getLogin_username());

        // On resume, the login screen fills in the new account and logs in by itself, with no
        // click.
        login.resume();
        assertEquals(phone, ((EditText) login.get().findViewById(R.id.fl_account)).getText().toString());
        TestServer.await(login.get()::isFinishing);
        assertEquals(phone, MyApp.mUserInfo.mUsername);
        assertEquals(text(R.string.login_success), toast());
    }

    @Test
    public void registerShowsTheHintOfABadPhoneAndRefusesUnequalPasswords() {
        MyFragmentActivity register = open(RegisterFragment.class);
        // A ten-digit number, refused with the field's hint before any request.
        type(register, R.id.fr_phone_number, "1380000000");
        type(register, R.id.fr_password, "pw1234");
        type(register, R.id.fr_password_again, "pw1234");
        register.findViewById(R.id.fr_ok).performClick();
        assertEquals(hint(register, R.id.fr_phone_number), toast());

        type(register, R.id.fr_phone_number, TestServer.freshPhone());
        // fr_password still holds pw1234 from above, so only the repeated password differs.
        type(register, R.id.fr_password_again, "pw9999");
        register.findViewById(R.id.fr_ok).performClick();
        assertEquals(text(R.string.cpf_password_not_consistency), toast());

        // Eleven digits starting with 2 are refused the same way.
        type(register, R.id.fr_phone_number, "23800000000");
        type(register, R.id.fr_password_again, "pw1234");
        register.findViewById(R.id.fr_ok).performClick();
        assertEquals(hint(register, R.id.fr_phone_number), toast());
    }

    @Test
    public void forgottenPasswordSendsACodeCountsDownAndResetsWithTheCode() {
        String phone = TestServer.freshPhone();
        // Registers through TestServer directly, so this test does not depend on the register
        // screen.
        assertTrue(TestServer.push(EventCode.HTTP_REGISTER, phone, SEED_PASSWORD).isSuccess());
        MyFragmentActivity login = open(LoginFragment.class);
        login.findViewById(R.id.fl_forget_password).performClick();
        // The forgotten-password screen is reached through login's link, not through an intent
        // built here.
        MyFragmentActivity forget = next(login);
        TextView send = (TextView) forget.findViewById(R.id.fr_send_sms);
        View codeLayout = forget.findViewById(R.id.fr_sms_code_layout);
        assertTrue(send.isShown());

        type(forget, R.id.fr_phone_number, phone);
        send.performClick();
        TestServer.await(() -> codeLayout.getVisibility() == View.VISIBLE);
        String prefix = text(R.string.rf_vcode_hint_prefix);
        // The code arrives in a toast as the prefix followed by six digits, and the test reads it
        // from there.
        assertTrue(toast(), toast().matches(prefix + "\\d{6}"));
        String code = toast().substring(prefix.length());
        // After 30 seconds the countdown still runs: the button shows the resend prefix and takes
        // no clicks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(send.getText().toString().startsWith(text(R.string.rf_resend_vcode_prefix)));
        assertFalse(send.hasOnClickListeners());
        // By 60 seconds in all, the countdown is over and the button takes clicks again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(text(R.string.rf_send_vcode), send.getText().toString());
        assertTrue(send.hasOnClickListeners());

        type(forget, R.id.fr_password, "pw1234");
        type(forget, R.id.fr_password_again, "pw1234");
        forget.findViewById(R.id.fr_ok).performClick();
        // Without the code, the reset is refused with the code field's hint.
        assertEquals(hint(forget, R.id.fr_sms_code), toast());
        type(forget, R.id.fr_sms_code, code);
        forget.findViewById(R.id.fr_ok).performClick();
        TestServer.await(forget::isFinishing);
        assertEquals(text(R.string.reset_password_success), toast());
        assertEquals("pw1234", MyApp.getPassword());
        // Shows that the new password reached the server, not only MyApp.
        assertTrue(TestServer.push(EventCode.HTTP_LOGIN, phone, "pw1234").isSuccess());
    }

    /** Register and "send code" left before the server's reply: the reply does no harm. */
    @Test
    public void registerAndSendCodeLeftBeforeTheReply() throws Exception {
        ActivityController<MyFragmentActivity> register = open(
                new Intent().putExtra(MyFragmentActivity.FRAGMENT_TAG, RegisterFragment.class.getName()));
        String phone = TestServer.freshPhone();
        type(register.get(), R.id.fr_phone_number, phone);
        type(register.get(), R.id.fr_password, "pw1234");
        type(register.get(), R.id.fr_password_again, "pw1234");
        register.get().findViewById(R.id.fr_ok).performClick();
        // The screen is destroyed right after the click, before the reply can arrive.
        register.pause().stop().destroy();
        // Waits until the server holds the account, which shows the request went out even though
        // its screen is gone.
        TestServer.await(() -> TestServer.push(EventCode.HTTP_LOGIN, phone, "pw1234").isSuccess());

        // mAction Forget_Password opens RegisterFragment as the forgotten-password screen.
        ActivityController<MyFragmentActivity> forget = open(new Intent().putExtra("mAction", "Forget_Password")
                .putExtra(MyFragmentActivity.FRAGMENT_TAG, RegisterFragment.class.getName()));
        type(forget.get(), R.id.fr_phone_number, phone);
        forget.get().findViewById(R.id.fr_send_sms).performClick();
        forget.pause().stop().destroy();
        // The test passes when no exception is thrown up to and through TestServer.settle.
        TestServer.settle();
    }

    @Test
    public void forgottenPasswordCountdownGoesOnOnTheScreenOpenedAgain() {
        Intent intent = new Intent().putExtra("mAction", "Forget_Password")
                .putExtra(MyFragmentActivity.FRAGMENT_TAG, RegisterFragment.class.getName());
        ActivityController<MyFragmentActivity> first = open(intent);
        type(first.get(), R.id.fr_phone_number, SEED);
        first.get().findViewById(R.id.fr_send_sms).performClick();
        View codeLayout = first.get().findViewById(R.id.fr_sms_code_layout);
        TestServer.await(() -> codeLayout.getVisibility() == View.VISIBLE);
        // The first screen is destroyed once the code has been sent, while the countdown is
        // running.
        first.pause().stop().destroy();

        TextView send = (TextView) open(intent).get().findViewById(R.id.fr_send_sms);
        // A new screen from the same intent starts with the button disabled, so the countdown is
        // kept outside the screen.
        assertFalse(send.hasOnClickListeners());
        // 60 seconds is enough for the countdown begun on the first screen to end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(text(R.string.rf_send_vcode), send.getText().toString());
        assertTrue(send.hasOnClickListeners());
    }

    @Test
    public void logoutFromHomeClearsTheUserAndOpensTheLoginScreen() {
        // A kept account makes the login screen that home opens log in by itself.
        MyApp.saveLoginInfo("", SEED, SEED_PASSWORD);
        // The access point is switched on so that turning it off at logout can be seen.
        MyApp.mWifiApManager.setWifiApEnabled(null, true);
        MainPageActivity home = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        MyFragmentActivity login = open(request.intent).get();
        TestServer.await(login::isFinishing);
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(MyApp.isLogin());

        HomeFragment homeFragment = (HomeFragment) home.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);
        homeFragment.findViewByMenuText(text(R.string.logout)).performClick();
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals(text(R.string.confirm_to_logout), dialog.mHint.getText().toString());
        dialog.mOK.performClick();
        // Runs anything the OK click queued on the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // Logout clears the login, the cookies, the account and the user id, and turns the access
        // point off.
        assertFalse(MyApp.isLogin());
        assertNull(MyJson.mCookies);
        assertEquals("", MyApp.getAccount());
        assertNull(MyApp.mUserInfo.mId);
        assertFalse(MyApp.mWifiApManager.isWifiApEnabled());
        // Home's fragment is replaced, and the login screen is asked for again with the same
        // request code.
        assertNotSame(homeFragment, home.getSupportFragmentManager().findFragmentById(R.id.content_frame));
        request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(HomeFragment.REQUEST_CODE_LOGIN, request.requestCode);
        assertEquals(LoginFragment.class.getName(), request.intent.getStringExtra(MyFragmentActivity.FRAGMENT_TAG));
    }

    @Test
    public void feedbackFromHomeReachesTheServerAndCloses() throws Exception {
        // Logs in through MyApp directly so that the feedback screen has a user.
        MyApp.login(SEED, SEED_PASSWORD);
        TestServer.await(MyApp::isLogin);
        MainPageActivity home = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        home.findViewById(R.id.feedback).performClick();
        MyFragmentActivity feedback = next(home);

        feedback.findViewById(R.id.feedback_send).performClick();
        // Empty feedback is refused with the content field's hint.
        assertEquals(hint(feedback, R.id.feedback_content), toast());
        type(feedback, R.id.feedback_content, "Works well");
        feedback.findViewById(R.id.feedback_send).performClick();
        TestServer.await(feedback::isFinishing);
        assertEquals(text(R.string.feedback_success), toast());
    }

    @Test
    public void homeOffersTheServersNewerVersionAndOkOpensItsLink() {
        MainPageActivity home = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        shadowOf(home).getNextStartedActivity(); // the login screen: nobody is logged in
        // The update offer appears as a ConfirmDialog once the server's version reply arrives.
        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        dialog.mOK.performClick();

        // OK starts a view intent for the link the server gives and closes the dialog.
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/trafficshare.apk", view.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void versionManagerCountsOnlyAHigherVersionCodeAsNewer() {
        VersionManager manager = new VersionManager(RuntimeEnvironment.getApplication());
        NewVersionInfo info = new NewVersionInfo();
        info.mVersionCode = 1; // the manifest's versionCode
        // An equal code is not newer; only a higher one is.
        assertFalse(manager.isNewer(info));
        info.mVersionCode = 2;
        assertTrue(manager.isNewer(info));
    }
}
