/*
 * Drives the login, splash, main, security and setting screens under Robolectric against the back
 * end set up by Steps.backend(). Each test checks what the screens show and what the back end
 * recorded through AccountRoutes and Backend. clearPrefs runs both before and after each test,
 * because the preference singleton and the toast resources outlive one test's application. The
 * helpers at the end perform the gestures these flows need: picking an area, dragging the slider
 * that comes before each SMS, and waiting for the next started activity.
 */
package com.app.mixpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.app.KeyguardManager;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.mixpay.fragment.FinancialFragment;
import com.app.mixpay.receiver.ConfirmDialog;
import com.app.mixpay.receiver.UpdateAppUtils;
import com.app.mixpay.ui.LoginActivity;
import com.app.mixpay.ui.MainActivity;
import com.app.mixpay.ui.ProtocolActivity;
import com.app.mixpay.ui.SecurityActivity;
import com.app.mixpay.ui.SettingActivity;
import com.app.mixpay.ui.SplashActivity;
import com.app.mixpay.view.PinDialog;
import com.app.mixpay.utils.PrefsHelper;
import com.app.mixpay.utils.ToastUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadow.api.Shadow;

import java.util.Locale;

import backend.AccountRoutes;
import backend.Backend;

/** The account jobs (issue 7): sign-up and login, passwords, fingerprint, agreements, update, one device, settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Accounts are named as "+area-phone", the form the PHONE preference holds.
     */
    private static final String HK = "+852-51234567";
    private static final String CN = "+86-13912345678";

    @Before
    public void setUp() throws Exception {
        // Runs before the preferences are cleared, so each test starts with its back end ready.
        Steps.backend();
        clearPrefs();
    }

    /**
     * PrefsHelper keeps the preferences of the first test's application: each test starts and ends logged out, in
     * English, and ends the screens it left.
     */
    @After
    public void clearPrefs() {
        // The screens are ended first, so none of them writes preferences after they are cleared.
        Steps.endScreens();
        PrefsHelper prefs = PrefsHelper.getInstance();
        // ToastUtils keeps the first application's resources and puts the saved language on them as it builds a toast.
        prefs.putString("LANGUAGE", "EN");
        // Built while LANGUAGE is still EN, so the kept resources are reset to English before the
        // key is cleared below.
        ToastUtils.makeToast(R.string.success, 0);
        for (String key : new String[]{"PHONE", "PIN", "LANGUAGE", "COIN_TYPE"}) {
            // Written as "" rather than removed; PrefsHelper's getString reads both the same way.
            prefs.putString(key, "");
        }
        prefs.putBoolean("FINGER_STATE", false);
        MyApp.mixCardStatus = 0;
        // Settings tests switch languages, so the JVM default goes back to US English for the next
        // test.
        Locale.setDefault(Locale.US);
    }
    /** The app as it starts with its back end up, so that its start-up calls reach the stand-in. */
    public static class StartedWithBackend extends MyApp {
        @Override
        public void onCreate() {
            try {
                // Started before super.onCreate so the calls the app makes as it starts can reach
                // it; onCreate cannot throw checked exceptions, hence the wrap.
                Backend.start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    @Test
    @Config(application = StartedWithBackend.class)
    public void signUpWithAnSmsCodeSetsAPasswordAndOpensTheMainScreen() {
        // The default area (+86) checks the number against the area list that the app loaded as it started.
        Steps.await(() -> MyApp.getInstance().areaCodes != null);
        LoginActivity login = Steps.launch(LoginActivity.class, new Intent());
        assertEquals("+86", Steps.text(login, R.id.activity_login_area_tv));
        // An 8-digit number under +86 fails the area's rule, and "get code" shows the phone-number
        // toast instead of sending anything.
        Steps.type(login, R.id.activity_login_phone_et, "51234567");
        Steps.tap(login, R.id.activity_login_code_tv);
        Steps.awaitToast(login.getString(R.string.Please_input_correct_phone_number));
        // A start whose load has not come back checks against the list that the last one cached.
        MyApp.getInstance().areaCodes = null;
        Steps.type(login, R.id.activity_login_phone_et, "13912345678");
        String code = sendCode(login, CN);
        // The label now shows the seconds left of the countdown, e.g. "59s"; the pattern accepts
        // 50 to 59.
        assertTrue(Steps.text(login, R.id.activity_login_code_tv), Steps.text(login, R.id.activity_login_code_tv).matches("5\\ds"));

        Steps.type(login, R.id.activity_login_code_et, code);
        Steps.tap(login, R.id.activity_login_login_tv);
        // A new user (status 11) is asked for a 6-digit password.
        Steps.await(() -> login.findViewById(R.id.activity_login_security_code_view).getVisibility() == View.VISIBLE);
        // Six digits typed into the password field finish the sign-up without a separate confirm
        // tap.
        Steps.type(login, R.id.activity_login_security_et, "258147");

        awaitStarted(login, MainActivity.class);
        assertEquals(CN, PrefsHelper.getInstance().getString("PHONE"));
        // The back end stores the MD5 of the password, not the digits themselves.
        assertEquals(AccountRoutes.md5("258147"), AccountRoutes.token(CN));
        assertNull("the code serves once", Backend.lastSmsCode(CN));
    }


    @Test
    public void logInWithThePasswordAndAWrongOneShowsTheServersMessage() {
        AccountRoutes.signedUp(HK, "258147");
        LoginActivity login = passwordLogin("369258");
        Steps.awaitToast("Wrong password");
        // A failed login saves no phone.
        assertEquals("", PrefsHelper.getInstance().getString("PHONE"));

        // In password mode the code field holds the password, so the correct one is typed over the
        // wrong one.
        Steps.type(login, R.id.activity_login_code_et, "258147");
        Steps.tap(login, R.id.activity_login_login_tv);
        awaitStarted(login, MainActivity.class);
        assertEquals(HK, PrefsHelper.getInstance().getString("PHONE"));
        // After a password login the PIN preference holds the MD5 of the password.
        assertEquals(AccountRoutes.md5("258147"), PrefsHelper.getInstance().getString("PIN"));
        assertEquals("null", AccountRoutes.device(HK));
    }

    @Test
    public void forgottenPasswordIsResetWithAnSmsCodeAndTheNewOneLogsIn() {
        AccountRoutes.signedUp(HK, "258147");
        LoginActivity login = Steps.launch(LoginActivity.class, new Intent());
        pickArea(login, "+852");
        // The reset is reached from password mode: the first tap switches to it, the second opens
        // the reset form.
        Steps.tap(login, R.id.activity_login_change_pwd_tv);
        Steps.tap(login, R.id.activity_login_forget_pwd_tv);
        assertEquals(login.getString(R.string.retrieve_pwd), Steps.text(login, R.id.activity_login_title_tv));
        Steps.type(login, R.id.activity_login_phone_et, "51234567");
        Steps.type(login, R.id.activity_login_code_et, sendCode(login, HK));
        Steps.tap(login, R.id.activity_login_login_tv);
        // Checked right after the tap: for a valid code the password field opens without waiting
        // on a slow response.
        assertEquals(View.VISIBLE, login.findViewById(R.id.activity_login_security_code_view).getVisibility());
        Steps.type(login, R.id.activity_login_security_et, "369147");

        Steps.awaitToast(login.getString(R.string.success));
        // After the reset the screen goes back to password login, where the new password is tried.
        assertEquals(login.getString(R.string.Login_by_pwd), Steps.text(login, R.id.activity_login_title_tv));
        assertEquals(AccountRoutes.md5("369147"), AccountRoutes.token(HK));
        Steps.type(login, R.id.activity_login_code_et, "369147");
        Steps.tap(login, R.id.activity_login_login_tv);
        awaitStarted(login, MainActivity.class);
        assertEquals(HK, PrefsHelper.getInstance().getString("PHONE"));
    }

    @Test
    public void fingerprintLoginIsOfferedAfterLoginLaterSkipsItAndOpenSetsAPinFirst() {
        AccountRoutes.signedUp(HK, "258147");
        // Without a sensor the fingerprint offer would not appear.
        fingerprintSensor();
        LoginActivity login = passwordLogin("258147");
        Steps.await(() -> login.findViewById(R.id.activity_login_fingerprint_rl).getVisibility() == View.VISIBLE);
        Steps.tap(login, R.id.activity_login_fingerprint_talk_later);
        awaitStarted(login, MainActivity.class);
        assertEquals(HK, PrefsHelper.getInstance().getString("PHONE"));
        // "Later" leaves fingerprint login off.
        assertFalse(PrefsHelper.getInstance().getBoolean("FINGER_STATE", false));

        // Next time by SMS code: no PIN is stored on the phone, so PinDialog asks for it before the sensor.
        PrefsHelper.getInstance().putString("PHONE", "");
        PrefsHelper.getInstance().putString("PIN", "");
        LoginActivity again = Steps.launch(LoginActivity.class, new Intent());
        pickArea(again, "+852");
        Steps.type(again, R.id.activity_login_phone_et, "51234567");
        Steps.type(again, R.id.activity_login_code_et, sendCode(again, HK));
        Steps.tap(again, R.id.activity_login_login_tv);
        Steps.await(() -> again.findViewById(R.id.activity_login_fingerprint_rl).getVisibility() == View.VISIBLE);
        Steps.tap(again, R.id.activity_login_fingerprint_open);
        // The PIN is asked for before the sensor, and only then does the biometric prompt appear.
        Steps.typePin("258147");
        Steps.await(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        awaitStarted(again, MainActivity.class);
        assertTrue(PrefsHelper.getInstance().getBoolean("FINGER_STATE", false));
        // Turning fingerprint on stores the MD5 of the PIN that was entered.
        assertEquals(AccountRoutes.md5("258147"), PrefsHelper.getInstance().getString("PIN"));
    }

    @Test
    public void theAgreementsOpenFromTheLoginScreenWithTheirText() throws Exception {
        LoginActivity login = Steps.launch(LoginActivity.class, new Intent());
        Steps.tap(login, R.id.activity_login_change_user_protocol);
        // Opens the screen with the exact intent the login screen started, so its extras are the
        // ones under test.
        ProtocolActivity user = Steps.launch(ProtocolActivity.class, awaitStarted(login, ProtocolActivity.class));
        assertEquals(login.getString(R.string.user_protocol), Steps.text(user, R.id.activity_protocol_title_tv));
        // With no saved language and an English setup, the English asset is shown word for word.
        assertEquals(asset(user, "user_protocol_en.txt"), Steps.text(user, R.id.activity_protocol_content_tv));

        Steps.tap(login, R.id.activity_login_change_privacy_protocol);
        Intent intent = awaitStarted(login, ProtocolActivity.class);
        // The privacy agreement is selected by PROTOCOL_TYPE 2.
        assertEquals(2, intent.getIntExtra("PROTOCOL_TYPE", 0));
        ProtocolActivity privacy = Steps.launch(ProtocolActivity.class, intent);
        assertEquals(login.getString(R.string.Privacy_Policy), Steps.text(privacy, R.id.activity_protocol_title_tv));
        assertTrue(Steps.text(privacy, R.id.activity_protocol_content_tv).startsWith("MIX Privacy Policy"));
    }

    @Test
    public void theStartGoesToTheMainScreenWhenAPhoneIsStoredElseToLogin() {
        Steps.loggedIn(HK);
        SplashActivity splash = Steps.launch(SplashActivity.class, new Intent());
        awaitStarted(splash, MainActivity.class);

        // An empty phone counts as logged out, so the splash goes to login.
        Steps.loggedIn("");
        SplashActivity loggedOut = Steps.launch(SplashActivity.class, new Intent());
        awaitStarted(loggedOut, LoginActivity.class);
    }

    @Test
    public void aHigherVersionIsOfferedAndDownloadedAndAForcedOneCannotBeDismissed() {
        // Granted in advance so the download starts without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Version 2, named "1.1", not forced, with a Chinese and an English note; the English one
        // is expected to show.
        AccountRoutes.publish(2, "1.1", false, "修复若干问题", "Fixes and improvements");
        LoginActivity login = Steps.launch(LoginActivity.class, new Intent());
        Steps.await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        ConfirmDialog update = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals("Fixes and improvements", ((TextView) update.findViewById(R.id.dialog_confirm_title)).getText().toString());
        // Back does not close even the optional update dialog.
        update.onBackPressed();
        assertTrue(update.isShowing());

        update.findViewById(R.id.dialog_confirm_sure).performClick();
        if (ShadowDialog.getLatestDialog() != update) {
            // Off Wi-Fi a second dialog asks first.
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_sure).performClick();
        }
        DownloadManager downloads = login.getSystemService(DownloadManager.class);
        // Exactly one download is queued, not one per dialog.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(UpdateAppUtils.downloadId));
        assertEquals("https://service.example/download/mixpay-1.1.apk", request.getUri().toString());
        // The file goes to the path UpdateAppUtils keeps, under the name MIX.apk.
        assertEquals(UpdateAppUtils.apkPath, request.getDestination().getPath());
        assertTrue(UpdateAppUtils.apkPath.endsWith("/MIX.apk"));

        // A forced update: cancel leaves the app.
        AccountRoutes.publish(3, "1.2", true, "必须更新", "You must update");
        LoginActivity forced = Steps.launch(LoginActivity.class, new Intent());
        // The forced dialog must be a new one, not the dialog from the first update still being
        // found.
        Steps.await(() -> ShadowDialog.getLatestDialog() != update && ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        ConfirmDialog must = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals("You must update", ((TextView) must.findViewById(R.id.dialog_confirm_title)).getText().toString());
        must.findViewById(R.id.dialog_confirm_cancle).performClick();
        // Cancelling a forced update finishes the screen.
        assertTrue(forced.isFinishing());
    }

    @Test
    public void whenAnotherDeviceLogsInTheMainScreenLogsOutToLogin() {
        AccountRoutes.signedUp(HK, "258147");
        Steps.loggedIn(HK);
        // Another device logs in to the same account on the back end before the main screen opens.
        AccountRoutes.loginOnDevice(HK, "another-phone");
        MainActivity main = Steps.launch(MainActivity.class, new Intent());
        awaitStarted(main, LoginActivity.class);
        // The stored phone is cleared as the app returns to login.
        assertEquals("", PrefsHelper.getInstance().getString("PHONE"));
        Steps.awaitToast(main.getString(R.string.login_on_other_device));
    }

    @Test
    public void securityTurnsFingerprintOffAndOnChangesTheSecurityAndCardPasswords() {
        AccountRoutes.signedUp(HK, "258147");
        Steps.loggedIn(HK);
        PrefsHelper.getInstance().putBoolean("FINGER_STATE", true);
        fingerprintSensor();
        SecurityActivity security = Steps.launch(SecurityActivity.class, new Intent());
        Switch fingerprint = security.findViewById(R.id.activity_security_fingerprint_switch);
        assertTrue(fingerprint.isChecked());
        // Turning fingerprint off takes one tap and no PIN.
        Steps.tap(security, R.id.activity_security_fingerprint_rl);
        assertFalse(fingerprint.isChecked());
        assertFalse(PrefsHelper.getInstance().getBoolean("FINGER_STATE", true));
        // Turning it back on asks for the PIN and then the biometric prompt.
        Steps.tap(security, R.id.activity_security_fingerprint_rl);
        Steps.typePin("258147");
        Steps.await(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        Steps.await(fingerprint::isChecked);
        assertTrue(PrefsHelper.getInstance().getBoolean("FINGER_STATE", false));

        // The card pay password: only for an active card (MIXCardActivity keeps its status in MyApp.mixCardStatus).
        MyApp.mixCardStatus = 1;
        // Status 1 is refused with the "activate first" toast; status 3 below is accepted.
        Steps.tap(security, R.id.activity_security_pay_pwd_rl);
        Steps.awaitToast(security.getString(R.string.Active_card_first));
        MyApp.mixCardStatus = 3;
        AccountRoutes.issueCardPassword(HK, "135246");
        Steps.tap(security, R.id.activity_security_pay_pwd_rl);
        // The old card password is entered first; the title then switches to asking for the new
        // one.
        Steps.type(security, R.id.activity_security_modify_edit, "135246");
        assertEquals(security.getString(R.string.Input_new_pwd), Steps.text(security, R.id.activity_security_modify_title_tv));
        // The new password is typed twice, as entry and confirmation.
        Steps.type(security, R.id.activity_security_modify_edit, "642531");
        Steps.type(security, R.id.activity_security_modify_edit, "642531");
        Steps.awaitToast(security.getString(R.string.modify_pwd_success));
        assertTrue(security.isFinishing());
        assertEquals(AccountRoutes.md5("642531"), AccountRoutes.cardToken(HK));

        // The security password: slider, SMS code, the new 6 digits (its success toast reads as the card password's).
        org.robolectric.shadows.ShadowToast.reset();
        SecurityActivity change = Steps.launch(SecurityActivity.class, new Intent());
        Steps.tap(change, R.id.activity_security_pwd_rl);
        // "Send" opens the slider check first; the code is texted only after the drag.
        Steps.tap(change, R.id.activity_security_verify_send_tv);
        slide(change);
        Steps.await(() -> Backend.lastSmsCode(HK) != null);
        Steps.type(change, R.id.activity_security_verify_code_et, Backend.lastSmsCode(HK));
        Steps.tap(change, R.id.activity_security_verify_next_step);
        // Seven digits at once: the first six are the new password.
        Steps.type(change, R.id.activity_security_modify_edit, "3691478");
        Steps.awaitToast(change.getString(R.string.modify_pwd_success));
        assertTrue(change.isFinishing());
        assertEquals(AccountRoutes.md5("369147"), AccountRoutes.token(HK));
        // The changed security password also replaces the stored PIN with its MD5.
        assertEquals(AccountRoutes.md5("369147"), PrefsHelper.getInstance().getString("PIN"));
    }

    @Test
    public void settingsSwitchTheLanguageAndCoinUnitAndTheMainScreenRestartsInTheNewLanguage() {
        Steps.loggedIn(HK);
        SettingActivity setting = Steps.launch(SettingActivity.class, new Intent());
        assertEquals("English", Steps.text(setting, R.id.activity_setting_language_tv));
        Steps.tap(setting, R.id.activity_setting_language_rl);
        // Lets the language list be added before its row is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        Steps.tap(setting, R.id.fragment_language_japanese_rl);
        assertEquals("JA", PrefsHelper.getInstance().getString("LANGUAGE"));
        Intent restart = awaitStarted(setting, MainActivity.class);
        // The restart carries this extra, and the setting screen finishes.
        assertEquals("XIUGAI", restart.getStringExtra("MODEFY_LANGUAGE"));
        assertTrue(setting.isFinishing());
        MainActivity main = Steps.launch(MainActivity.class, restart);
        assertEquals("ホーム", Steps.text(main, R.id.activity_main_home_page_tv));
        assertEquals("マイページ", Steps.text(main, R.id.activity_main_mine_tv));
        // A label the home page's layout gives, not the code.
        assertEquals("スキャン", ((TextView) ((ViewGroup) main.findViewById(R.id.fragment_main_scan_ll)).getChildAt(0)).getText().toString());

        // Each row gives the id suffix of the language row, the setting title expected in that
        // language, and the language's own name.
        String[][] others = {{"korean", "설정", "한국어"}, {"chinese", "设置", "中文"}, {"english", "Settings", "English"}};
        for (String[] other : others) {
            SettingActivity again = Steps.launch(SettingActivity.class, new Intent());
            Steps.tap(again, R.id.activity_setting_language_rl);
            shadowOf(Looper.getMainLooper()).idle();
            // The row id is looked up by name from the suffix.
            Steps.tap(again, again.getResources().getIdentifier("fragment_language_" + other[0] + "_rl", "id", again.getPackageName()));
            SettingActivity after = Steps.launch(SettingActivity.class, new Intent());
            assertEquals(other[1], Steps.text(after, R.id.activity_setting_title_tv));
            assertEquals(other[2], Steps.text(after, R.id.activity_setting_language_tv));
        }

        SettingActivity coin = Steps.launch(SettingActivity.class, new Intent());
        assertEquals("USD", Steps.text(coin, R.id.activity_setting_coin_tv));
        Steps.tap(coin, R.id.activity_setting_coin_rl);
        shadowOf(Looper.getMainLooper()).idle();
        // The coin list reuses the language rows' ids; the Korean row picks KRW.
        Steps.tap(coin, R.id.fragment_language_korean_rl);
        assertEquals("KRW", PrefsHelper.getInstance().getString("COIN_TYPE"));
        // Choosing a coin also restarts the main screen.
        awaitStarted(coin, MainActivity.class);
        assertEquals("KRW", Steps.text(Steps.launch(SettingActivity.class, new Intent()), R.id.activity_setting_coin_tv));
    }

    @Test
    public void theFinancePageLogsTheUserOutToLogin() {
        Steps.loggedIn(HK);
        MainActivity main = Steps.launch(MainActivity.class, new Intent());
        FinancialFragment finance = null;
        // Keeps the finance fragment that the main screen added.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FinancialFragment) {
                finance = (FinancialFragment) f;
            }
        }
        // What the finance web page calls through its bridge when the session has ended.
        finance.new JsBridge().offLine();
        awaitStarted(main, LoginActivity.class);
        // The logout clears the stored phone.
        assertEquals("", PrefsHelper.getInstance().getString("PHONE"));
    }

    // ---- rules the jobs rest on ----

    @Test
    public void aPhoneOutsideTheAreasRuleIsRefusedBeforeAnyCall() {
        LoginActivity login = Steps.launch(LoginActivity.class, new Intent());
        pickArea(login, "+852");
        Steps.type(login, R.id.activity_login_phone_et, "13800138000");
        Steps.tap(login, R.id.activity_login_code_tv);
        Steps.awaitToast(login.getString(R.string.Please_input_correct_phone_number));
        // No slider was opened, so the number was refused before any request.
        assertNull(login.getSupportFragmentManager().findFragmentByTag("slider"));
        Steps.type(login, R.id.activity_login_code_et, "123456");
        Steps.tap(login, R.id.activity_login_login_tv);
        // The login tap uses a different string resource for the same refusal.
        Steps.awaitToast(login.getString(R.string.please_input_correct_phoneNumber));
        shadowOf(Looper.getMainLooper()).idle();
        // After the queued work has run, still no code was sent to that number.
        assertNull(Backend.lastSmsCode("+852-13800138000"));
        assertEquals(View.GONE, login.findViewById(R.id.activity_login_security_code_view).getVisibility());
    }

    @Test
    public void aWrongCodeShowsTheServersMessageAndWeakPasswordsNeverReachIt() {
        LoginActivity login = Steps.launch(LoginActivity.class, new Intent());
        pickArea(login, "+852");
        Steps.type(login, R.id.activity_login_phone_et, "51234567");
        String code = sendCode(login, HK);
        // A code guaranteed to differ from the real one.
        Steps.type(login, R.id.activity_login_code_et, code.equals("000000") ? "999999" : "000000");
        Steps.tap(login, R.id.activity_login_login_tv);
        Steps.awaitToast("Verification code is incorrect");
        assertEquals(View.GONE, login.findViewById(R.id.activity_login_security_code_view).getVisibility());

        Steps.type(login, R.id.activity_login_code_et, code);
        Steps.tap(login, R.id.activity_login_login_tv);
        Steps.await(() -> login.findViewById(R.id.activity_login_security_code_view).getVisibility() == View.VISIBLE);
        // Repeated, ascending and descending digits are each refused, and the field is emptied for
        // the next try.
        for (String weak : new String[]{"111111", "345678", "987654"}) {
            // Cleared so each wait finds this attempt's toast and not the one before.
            shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().clear();
            Steps.type(login, R.id.activity_login_security_et, weak);
            Steps.awaitToast(login.getString(R.string.pwd_illegal));
            assertEquals("", Steps.text(login, R.id.activity_login_security_et));
        }
        // These are the first six digits of the phone number, which are refused with their own
        // toast.
        Steps.type(login, R.id.activity_login_security_et, "512345");
        Steps.awaitToast(login.getString(R.string.pwd_sub_phone));
        shadowOf(Looper.getMainLooper()).idle();
        // None of the refused passwords reached the back end.
        assertNull(AccountRoutes.token(HK));
        // Seven digits at once: the first six are the password.
        Steps.type(login, R.id.activity_login_security_et, "2581479");
        awaitStarted(login, MainActivity.class);
        assertEquals(AccountRoutes.md5("258147"), AccountRoutes.token(HK));
    }

    // ---- steps of this class ----

    /** Opens the login screen in its password mode, picks Hong Kong, and logs in with this password. */
    static LoginActivity passwordLogin(String password) {
        LoginActivity login = Steps.launch(LoginActivity.class, new Intent());
        pickArea(login, "+852");
        Steps.tap(login, R.id.activity_login_change_pwd_tv);
        // Confirms password mode before the password goes into the code field.
        assertEquals(login.getString(R.string.Login_by_pwd), Steps.text(login, R.id.activity_login_title_tv));
        Steps.type(login, R.id.activity_login_phone_et, "51234567");
        Steps.type(login, R.id.activity_login_code_et, password);
        Steps.tap(login, R.id.activity_login_login_tv);
        return login;
    }

    /** Robolectric's sensor: hardware, a secure lock screen and an enrolled finger. */
    static void fingerprintSensor() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The fingerprint manager's shadow is reached through Shadow.extract.
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        // One enrolled fingerprint is enough for the app to offer fingerprint login.
        sensor.setDefaultFingerprints(1);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
    }

    /**
     * Reads the whole asset as UTF-8; try-with-resources closes the stream even when the read
     * fails.
     */
    static String asset(android.content.Context context, String name) throws Exception {
        try (java.io.InputStream in = context.getAssets().open(name)) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** Waits for the screen to start this activity (passing over the permission requests it starts on the way). */
    static Intent awaitStarted(android.app.Activity from, Class<?> cls) {
        // An array, so the lambda can store the match it finds.
        Intent[] found = new Intent[1];
        Steps.await(() -> {
            Intent next;
            // Every queued start is taken on each poll, so the non-matching ones such as
            // permission requests are used up and the last match wins.
            while ((next = shadowOf(from).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Taps the area field and picks the row with this code from the list the server sent. */
    static void pickArea(LoginActivity login, String code) {
        // The previous popup is kept so the wait can tell when a new one appears.
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Steps.tap(login, R.id.activity_login_area_rl);
        Steps.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        RecyclerView list = content.findViewById(R.id.popup_pay_and_receive_recycler);
        // The rows come from the server's list, so the wait lasts until it arrives.
        Steps.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // RecyclerView creates rows only after layout, and only the rows that fit 480 by 800 are
        // searched.
        layOut(content);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (code.equals(((TextView) row.findViewById(R.id.adapter_area_code_code)).getText().toString())) {
                row.performClick();
            }
        }
        // The picked code must now show in the area field.
        assertEquals(code, Steps.text(login, R.id.activity_login_area_tv));
    }

    /** Taps "get code", drags the slider to its end, and returns the code the stand-in texted. */
    static String sendCode(LoginActivity login, String phone) {
        Steps.tap(login, R.id.activity_login_code_tv);
        slide(login);
        Steps.await(() -> Backend.lastSmsCode(phone) != null);
        // Waits until the countdown label, ending in "s", replaces the button text.
        Steps.await(() -> Steps.text(login, R.id.activity_login_code_tv).endsWith("s"));
        return Backend.lastSmsCode(phone);
    }

    static void slide(androidx.fragment.app.FragmentActivity activity) {
        // Lets the slider dialog fragment be added before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment slider = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("slider");
        SeekBar bar = slider.getView().findViewById(R.id.dialog_slider_check_bar);
        // Laid out so the bar has a width for the drag to cover.
        layOut(slider.getView());
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        // The drag goes down near the left edge, moves to the middle and lifts at the full width,
        // at the bar's mid height, covering the whole track.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getWidth(), y, 0));
    }

    /**
     * A fixed 480 by 800 exact measure, so the sizes do not depend on the test's display.
     */
    static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    @Test
    public void aDownloadedUpdateIsInstalledOnceInstallsAreAllowedThoughSettingsReportsCancelled() {
        // Downloads lies in the external storage, as on a device; FileProvider's folders (kept from the first test
        // that used it) are forgotten before and after, as each test's storage is its own.
        org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(android.os.Environment.getExternalStorageDirectory().toPath());
        java.util.Map<?, ?> fileProviderFolders =
                org.robolectric.util.ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache");
        fileProviderFolders.clear();
        LoginActivity login = Steps.launch(LoginActivity.class, new Intent());
        android.content.pm.PackageInfo update = new android.content.pm.PackageInfo();
        update.packageName = "com.app.mixpay";
        // The package manager reads the APK at the Downloads path as this app's package, so the
        // install path treats it as a valid update.
        shadowOf(login.getPackageManager()).setPackageArchiveInfo(new java.io.File(android.os.Environment
                .getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS), UpdateAppUtils.APK_FILE_NAME).getPath(), update);
        // A download below zero, as the receiver reads it, is one to install.
        UpdateAppUtils.downloadId = -1;
        // The completion broadcast starts the install path.
        login.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        // On this path the app first sends the user to the unknown-sources settings, expecting a
        // result back.
        Intent settings = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        // The user allows installs; the settings screen answers cancelled all the same.
        shadowOf(login.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(login).receiveResult(settings, android.app.Activity.RESULT_CANCELED, null);
        // Once installs are allowed, the APK is handed to the installer by its MIME type.
        assertEquals("application/vnd.android.package-archive", shadowOf(login).getNextStartedActivity().getType());
        // Cleared again so later tests do not inherit this test's folders.
        fileProviderFolders.clear();
    }
}
