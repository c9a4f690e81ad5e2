/*
 * Drives the card and identity screens end to end under Robolectric, against backend routes that
 * each test resets through Steps.backend() and then seeds through Backend and CardRoutes. Each
 * test logs in, launches screens with Steps.launch, taps and types, and then checks two things:
 * what the views show, and what the card record on the server side now holds. The private helpers
 * at the end act for the system. They answer popups, hand back gallery and camera results, run
 * started upload services and await asynchronous state. The static lastHome lets a test tap a
 * freshly opened card home inline and still find the intent it started. MyApp.uploadStates is
 * shared state that the upload helpers watch to tell when every photo upload has ended.
 */
package com.app.mixpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.IntentService;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.mixpay.ui.ActivationActivity;
import com.app.mixpay.ui.ApplyAndPayActivity;
import com.app.mixpay.ui.CardFlowDetailActivity;
import com.app.mixpay.ui.ExchangeRecordActivity;
import com.app.mixpay.dialog.RealNameNeedPopup;
import com.app.mixpay.ui.MIXCardActivity;
import com.app.mixpay.ui.ORTExchangeActivity;
import com.app.mixpay.ui.OrtIdentifyActivity;
import com.app.mixpay.ui.VerifyIdentityActivity;
import com.app.mixpay.ui.VerifyResultActivity;
import com.app.mixpay.ui.VerifyStatusActivity;
import com.app.mixpay.utils.Md5Util;
import com.app.mixpay.utils.PrefsHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.Calendar;

import backend.Backend;
import backend.CardRoutes;

/** The card and identity jobs (issue 11), each from its screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CardJobsTest {

    /**
     * The single account most tests log in as; the CardRoutes.card and Backend lookups below are
     * keyed by this string.
     */
    private static final String PHONE = "+86-13800000000";

    /** Each test ends the screens it left. */
    @After
    public void endScreens() {
        // Tests share statics such as lastHome and MyApp.uploadStates, so leftover screens would
        // otherwise leak into the next test.
        Steps.endScreens();
    }

    /**
     * Walks one card through its states: none, issued (status 2), activated (status 3) with a
     * balance, and finally offline.
     */
    @Test
    public void cardHomeLeadsToApplyThenActivationThenShowsTheBalanceAndGoesOffline() throws Exception {
        Steps.backend();
        Steps.loggedIn(PHONE);
        // With no card record yet, the home offers the apply step and shows the process strip.
        MIXCardActivity home = openHome();
        assertEquals(home.getString(R.string.apply_card), Steps.text(home, R.id.fragment_ortpay_apply_an_activate_title));
        assertEquals(View.VISIBLE, home.findViewById(R.id.fragment_ortpay_apply_go_active_ll).getVisibility());
        ImageView process = home.findViewById(R.id.fragment_ortpay_apply_an_activate_process);
        // Robolectric records which resource a drawable came from, so this checks the English
        // process image without comparing pixels.
        assertEquals(R.mipmap.ort_card_process_en, shadowOf(process.getDrawable()).getCreatedFromResId());
        Steps.tap(home, R.id.fragment_ortpay_apply_and_activate_card);
        assertEquals(ApplyAndPayActivity.class.getName(), Steps.awaitStarted(home).getComponent().getClassName());

        // The fee is paid and the back office sends the card out.
        CardRoutes.Card card = CardRoutes.card(PHONE);
        // Setting the record's fields directly stands in for the fee being paid: status 2 is what
        // the home reads as "issued, not active".
        card.status = 2;
        card.cardNo = "6222000011112222";
        home = openHome();
        assertEquals(home.getString(R.string.Activate_now), Steps.text(home, R.id.fragment_ortpay_apply_an_activate_title));
        assertEquals(View.GONE, home.findViewById(R.id.fragment_ortpay_apply_go_active_ll).getVisibility());
        Steps.tap(home, R.id.fragment_ortpay_apply_and_activate_card);
        ActivationActivity activation = Steps.launch(ActivationActivity.class, Steps.awaitStarted(home));
        Steps.type(activation, R.id.activity_activation_card_no_et, "6222000011113333");
        Steps.tap(activation, R.id.activity_activation_sure);
        // The typed number differs from cardNo in its last digits, so activation is refused and
        // the status stays at 2.
        Steps.awaitToast("Card number incorrect");
        assertEquals(2, card.status);
        // Clearing the recorded toasts makes the next awaitToast see only the success toast, not
        // the earlier refusal.
        ShadowToast.reset();
        Steps.type(activation, R.id.activity_activation_card_no_et, "6222000011112222");
        Steps.tap(activation, R.id.activity_activation_sure);
        Steps.awaitToast(activation.getString(R.string.success));
        assertTrue(activation.isFinishing());
        // Activating with the matching number moves the record from 2 to 3, which the home then
        // reads as an active card.
        assertEquals(3, card.status);

        // Money arrives on the card, and a purchase is authorised (held, not yet settled).
        card.balance = new BigDecimal("12345");
        // The trailing false leaves this purchase held rather than settled, so it still counts
        // against what the home shows.
        CardRoutes.purchase(PHONE, "Coffee House Shanghai", "2.50", "0.50", false);
        MIXCardActivity active = openHome();
        assertEquals(View.VISIBLE, active.findViewById(R.id.fragment_ortpay_active_ll).getVisibility());
        assertEquals(View.GONE, active.findViewById(R.id.fragment_ortpay_apply_and_activate_card).getVisibility());
        assertEquals("$", Steps.text(active, R.id.fragment_ortpay_active_unit));
        // The asserted 120.45 matches 12345 read as cents (123.45), less the held 2.50 and its
        // 0.50 fee.
        assertEquals("120.45", Steps.text(active, R.id.fragment_ortpay_active_volume));
        // The expiry text is the record's characters 4 and 5, a slash, then characters 0 to 3; for
        // "203012" that gives "12/2030".
        assertEquals(card.expire.substring(4, 6) + "/" + card.expire.substring(0, 4), Steps.text(active, R.id.fragment_ortpay_time_tv));
        // Only the last four digits of the card number are shown; for 6222000011112222 that is
        // "**** 2222".
        assertEquals("**** 2222", Steps.text(active, R.id.fragment_ortpay_active_cardNumber));
        assertEquals(View.VISIBLE, active.findViewById(R.id.fragment_ortpay_authentication_rl).getVisibility());
        Steps.tap(active, R.id.fragment_ortpay_active_eye);
        assertEquals("****", Steps.text(active, R.id.fragment_ortpay_active_volume));
        // A newly opened home also shows the mask, so the hidden state outlives the activity that
        // set it.
        assertEquals("****", Steps.text(openHome(), R.id.fragment_ortpay_active_volume));
        Steps.tap(active, R.id.fragment_ortpay_active_eye);
        assertEquals("120.45", Steps.text(active, R.id.fragment_ortpay_active_volume));

        ConnectivityManager network = (ConnectivityManager) active.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the connectivity check fails, so a fresh home shows the
        // no-network view and hides the card layout.
        shadowOf(network).setActiveNetworkInfo(null);
        MIXCardActivity offline = Steps.launch(MIXCardActivity.class, new Intent());
        assertEquals(View.VISIBLE, offline.findViewById(R.id.fragment_ortpay_no_network).getVisibility());
        assertEquals(View.GONE, offline.findViewById(R.id.fragment_ortpay_ll).getVisibility());
    }

    @Test
    public void applyingSendsTheDeliveryContactThenPaysTheFeeInTheChosenCoin() throws Exception {
        Steps.backend();
        Steps.loggedIn(PHONE);
        // The PIN and coin balance are seeded so that the fee payment can be confirmed and then
        // debited.
        Backend.setPin(PHONE, "123456");
        Backend.setBalance(PHONE, "USDT", "150");
        MIXCardActivity home = openHome();
        Steps.tap(home, R.id.fragment_ortpay_apply_and_activate_card);
        ApplyAndPayActivity apply = Steps.launch(ApplyAndPayActivity.class, Steps.awaitStarted(home));
        Steps.tap(apply, R.id.identify_contact_address_province);
        // Index 22 is a position in the province list; the picker fills in that province's first
        // city and district.
        pickArea(22);
        assertEquals("四川省成都市锦江区", Steps.text(apply, R.id.identify_contact_address_province));
        Steps.type(apply, R.id.identify_contact_address_et, "88 Tianhe Road, Building 5");
        Steps.type(apply, R.id.identify_contact_phone_et, "13800000001");
        Steps.type(apply, R.id.identify_contact_recipient_et, "Li Lei");
        Steps.tap(apply, R.id.identify_contact_address_submit);

        // The pay fragment replaces the contact form only after the server accepts the contact, so
        // the test waits for its view and amount.
        Steps.await(() -> apply.findViewById(R.id.fragment_ad_pay_amount) != null
                && "100 USD".equals(Steps.text(apply, R.id.fragment_ad_pay_amount)));
        assertEquals(apply.getString(R.string.Pay_now), Steps.text(apply, R.id.activity_ort_apply_title));
        // The recipient and the area text are what the server stored from the contact form.
        assertEquals("Li Lei", CardRoutes.card(PHONE).application.getString("addressee"));
        assertEquals("四川省成都市锦江区", CardRoutes.card(PHONE).application.getString("address"));
        Steps.tap(apply, R.id.fragment_ad_pay_usdt);
        // Choosing USDT swaps in a coin payment fragment that prices the 100 USD fee as 100 USDT.
        Steps.await(() -> apply.findViewById(R.id.fragment_card_pay_amount) != null
                && "100 USDT".equals(Steps.text(apply, R.id.fragment_card_pay_amount)));
        assertEquals("Pay with USDT", Steps.text(apply, R.id.activity_ort_apply_title));
        assertTrue(Steps.text(apply, R.id.fragment_card_pay_protocol).contains("USDT wallet"));
        Steps.tap(apply, R.id.fragment_card_pay_sure);
        // Paying asks for the PIN after the sure button; a correct PIN finishes the screen with a
        // success toast.
        Steps.typePin("123456");
        Steps.awaitToast(apply.getString(R.string.Pay_success));
        assertTrue(apply.isFinishing());
        // 150 USDT less the 100 USDT fee leaves 50, and the paid application moves the card to
        // status 2.
        assertEquals("50", Backend.balance(PHONE, "USDT").toPlainString());
        assertEquals(2, CardRoutes.card(PHONE).status);

        // Coming back, the home offers the activation, and the saved contact fills a new form.
        assertEquals(home.getString(R.string.Activate_now), Steps.text(openHome(), R.id.fragment_ortpay_apply_an_activate_title));
        // A new apply screen loads the stored application and fills its fields, which the test
        // awaits before reading them.
        ApplyAndPayActivity again = Steps.launch(ApplyAndPayActivity.class, new Intent());
        Steps.await(() -> "Li Lei".equals(Steps.text(again, R.id.identify_contact_recipient_et)));
        assertEquals("88 Tianhe Road, Building 5", Steps.text(again, R.id.identify_contact_address_et));
    }

    @Test
    public void recordsListTheCardsTransactionsAndOneOpensWithItsSignMerchantAndFee() throws Exception {
        Steps.backend();
        Steps.loggedIn(PHONE);
        // Gives the user an active card with a starting balance of 50 (stored in cents), ready for
        // the transactions below.
        CardRoutes.issueActiveCard(PHONE, "50");
        CardRoutes.purchase(PHONE, "Coffee House Shanghai", "4.50", "0.50", true);
        CardRoutes.purchase(PHONE, "Book Store", "10", "0", false);
        CardRoutes.refund(PHONE, "Book Store", "12");
        MIXCardActivity home = openHome();
        Steps.tap(home, R.id.fragment_ortpay_record_rl);
        ExchangeRecordActivity records = Steps.launch(ExchangeRecordActivity.class, Steps.awaitStarted(home));
        RecyclerView list = records.findViewById(R.id.activity_exchange_record_recycler);
        // All three flows (a settled purchase, a held purchase and a refund) must be laid out
        // before rows can be read by position.
        Steps.await(() -> list.getChildCount() == 3);

        // Newest first: the refund (in), the held purchase, the settled purchase (out).
        assertEquals("+ 12 USD", rowText(list, 0, R.id.adapter_ort_cloud_amount));
        assertEquals(records.getString(R.string.card_trans_type_five), rowText(list, 0, R.id.adapter_ort_cloud_state));
        // flows lists the transactions in creation order, so index 2, the refund, is the first row
        // of the newest-first list.
        assertEquals(CardRoutes.card(PHONE).flows.get(2).getString("app_time"), rowText(list, 0, R.id.adapter_ort_cloud_time));
        assertEquals("- 10 USD", rowText(list, 1, R.id.adapter_ort_cloud_amount));
        assertEquals(records.getString(R.string.card_trans_type_seven), rowText(list, 1, R.id.adapter_ort_cloud_state));
        // Row 2 is the settled purchase; its address line shows the flow-type label rather than
        // the merchant text.
        assertEquals(records.getString(R.string.card_flow_type_two), rowText(list, 2, R.id.adapter_ort_cloud_address));
        assertEquals("- 4.50 USD", rowText(list, 2, R.id.adapter_ort_cloud_amount));

        list.getChildAt(2).performClick();
        CardFlowDetailActivity detail = Steps.launch(CardFlowDetailActivity.class, Steps.awaitStarted(records));
        assertEquals("- 4.50 USD", Steps.text(detail, R.id.activity_card_flow_detail_amount));
        // The settled amount is the 4.50 purchase plus its 0.50 terminal fee, which makes 5.00.
        assertEquals("- 5.00 USD", Steps.text(detail, R.id.activity_card_flow_detail_settle));
        assertEquals("0.50 USD", Steps.text(detail, R.id.activity_card_flow_detail_terminal));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.activity_card_flow_detail_desc_rl).getVisibility());
        assertEquals("Coffee", Steps.text(detail, R.id.activity_card_flow_detail_desc));
        // flows index 0 is the first purchase made, and its trade number is shown as the flow
        // number.
        assertEquals(CardRoutes.card(PHONE).flows.get(0).getString("trade_no"), Steps.text(detail, R.id.activity_card_flow_detail_flow));

        list.getChildAt(1).performClick();
        CardFlowDetailActivity held = Steps.launch(CardFlowDetailActivity.class, Steps.awaitStarted(records));
        assertEquals(records.getString(R.string.card_trans_type_seven), Steps.text(held, R.id.activity_card_flow_detail_state));
        assertEquals("- 10 USD", Steps.text(held, R.id.activity_card_flow_detail_settle));
        list.getChildAt(0).performClick();
        CardFlowDetailActivity refund = Steps.launch(CardFlowDetailActivity.class, Steps.awaitStarted(records));
        assertEquals("+ 12 USD", Steps.text(refund, R.id.activity_card_flow_detail_amount));
        assertEquals(View.GONE, refund.findViewById(R.id.activity_card_flow_detail_desc_rl).getVisibility());
    }

    @Test
    public void exchangeBuysCardDollarsWithACoinBySmsCodeAndPinThenByFingerprint() throws Exception {
        Steps.backend();
        Steps.loggedIn(PHONE);
        Backend.setPin(PHONE, "123456");
        // Seeds 300 of the USDT2 coin, which the screen shows as USDT at 1 USDT ≈ 1 USD.
        Backend.setBalance(PHONE, "USDT2", "300");
        CardRoutes.issueActiveCard(PHONE, "10");
        MIXCardActivity home = openHome();
        Steps.tap(home, R.id.fragment_ortpay_transfer_rl);
        // openExchange waits until both the balance and a rate containing "≈" have arrived, so the
        // asserts below read loaded values.
        ORTExchangeActivity exchange = openExchange(Steps.awaitStarted(home), "300 USDT");
        // The screen has heard that this device has not confirmed a money call yet.
        java.lang.reflect.Field firstTime = ORTExchangeActivity.class.getDeclaredField("firstTime");
        // The field is private, so reflection opens it; the await then polls until the screen has
        // flagged this device as new.
        firstTime.setAccessible(true);
        Steps.await(() -> {
            try {
                return firstTime.getBoolean(exchange);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("1 USDT ≈ 1 USD", Steps.text(exchange, R.id.activity_ort_exchange_rate));
        // At a 1:1 rate, 300 USDT can buy 300.00 USD of card balance.
        assertEquals(exchange.getString(R.string.Can_exchange) + " 300.00 USD", Steps.text(exchange, R.id.activity_ort_exchange_hkd));
        Steps.type(exchange, R.id.activity_ort_exchange_amount, "120");
        Steps.tap(exchange, R.id.activity_ort_exchange_amount_sure);
        View confirm = popup().getContentView();
        String cardNo = CardRoutes.card(PHONE).cardNo;
        // The confirm popup masks the middle of the card number: the first four digits, three
        // stars, then digits from index 12; 6222000011112222 becomes 6222***2222.
        assertEquals(cardNo.substring(0, 4) + "***" + cardNo.substring(12), text(confirm, R.id.popup_exchange_confirm_cardID));
        assertEquals("120 USD", text(confirm, R.id.popup_exchange_confirm_usd));
        assertEquals("≈ 120 USDT", text(confirm, R.id.popup_exchange_confirm_coin));
        confirm.findViewById(R.id.popup_exchange_confirm_confirm).performClick();
        // The first exchange on this device is confirmed by an SMS code, then the PIN.
        enterSmsCode(exchange, null);
        Steps.typePin("123456");
        Steps.awaitToast(exchange.getString(R.string.success));
        assertTrue(exchange.isFinishing());
        // compareTo is used so that the scale of the stored value does not matter: 300 less 120 is
        // 180.
        assertEquals(0, new BigDecimal("180").compareTo(Backend.balance(PHONE, "USDT2")));
        // The card balance is kept in cents: the starting 10 is 1000, and 120 USD adds 12000,
        // giving 13000.
        assertEquals("13000", CardRoutes.card(PHONE).balance.toPlainString());
        assertEquals("+ 120 USD", "+ " + CardRoutes.card(PHONE).flows.get(0).getString("trans_amount") + " USD");

        // Now the device is known: a fingerprint (the PIN token stored at login) confirms the next one.
        PrefsHelper.getInstance().putBoolean("FINGER_STATE", true);
        // With the fingerprint flag set and the PIN's MD5 hex stored, the screen can confirm the
        // next exchange without the SMS and PIN dialogs.
        PrefsHelper.getInstance().putString("PIN", Md5Util.md5Hex("123456"));
        ShadowToast.reset();
        // After the first exchange the remaining balance is shown with eight decimal places.
        ORTExchangeActivity second = openExchange(new Intent(), "180.00000000 USDT");
        Steps.type(second, R.id.activity_ort_exchange_amount, "30");
        Steps.tap(second, R.id.activity_ort_exchange_amount_sure);
        popup().getContentView().findViewById(R.id.popup_exchange_confirm_confirm).performClick();
        // The system's fingerprint prompt answers.
        second.onSuccess();
        Steps.awaitToast(second.getString(R.string.success));
        assertEquals(0, new BigDecimal("150").compareTo(Backend.balance(PHONE, "USDT2")));
        assertEquals("16000", CardRoutes.card(PHONE).balance.toPlainString());
    }

    @Test
    public void cardIdentityUploadsThePhotosAndTheDetailsAndShowsTheReviewStatesFromTheExtra() throws Exception {
        Steps.backend();
        Steps.loggedIn(PHONE);
        CardRoutes.issueActiveCard(PHONE, "10");
        MIXCardActivity home = openHome();
        Steps.tap(home, R.id.fragment_ortpay_authentication_rl);
        Intent start = Steps.awaitStarted(home);
        // The home passes "-1" as the EYESTATE extra when the card's identity has never been
        // submitted.
        assertEquals("-1", start.getStringExtra("EYESTATE"));
        OrtIdentifyActivity identify = askingCamera(OrtIdentifyActivity.class, start);
        Steps.await(() -> identify.findViewById(R.id.personal_information_certificate_type) != null);
        Steps.tap(identify, R.id.personal_information_certificate_type);
        // Choosing the ID card sets the three upload slots and the keys that their uploads are
        // stored under.
        popup().getContentView().findViewById(R.id.popup_certificate_type_id_card).performClick();
        int[] slots = {R.id.identify_upload_front, R.id.identify_upload_back, R.id.identify_upload_hand};
        String[] keys = {"id_card_front", "id_card_reverse", "id_card_holding"};
        // Only the front and back photos come from the gallery; i runs 0 and 1, and each photo
        // gets its own colour.
        for (int i = 0; i < 2; i++) {
            Steps.tap(identify, slots[i]);
            pickFromGallery(identify, picture(identify, keys[i], Color.rgb(40 * i, 90, 160)));
        }
        // The photo with the card in hand is taken by the camera, which writes where the screen asks.
        // (As on a device, the shared storage holds the public Pictures folder.)
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // Without this grant the screen could not create the file for the camera to write into.
        shadowOf(identify.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Steps.tap(identify, R.id.identify_upload_hand);
        popup().getContentView().findViewById(R.id.popup_choose_camera).performClick();
        // The camera is started for a result, and the next line also takes it off the queue of
        // plain started activities so that later awaitStarted calls do not see it.
        ShadowActivity.IntentForResult shot = shadowOf(identify).getNextStartedActivityForResult();
        assertEquals(shot.intent, shadowOf(identify).getNextStartedActivity());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // Acting as the camera, the test writes a picture into the URI that the screen passed as
        // EXTRA_OUTPUT before returning RESULT_OK.
        try (OutputStream out = identify.getContentResolver().openOutputStream(shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(Files.readAllBytes(picture(identify, "camera", Color.YELLOW).toPath()));
        }
        // Only after the camera result arrives does the screen start the upload service for the
        // hand-held photo, which runServices then runs.
        shadowOf(identify).receiveResult(shot.intent, Activity.RESULT_OK, null);
        runServices(identify);
        // All three keys must exist with none still at 1, so every upload has ended; the hand-held
        // one ended at 0 and the server has three pictures.
        Steps.await(() -> MyApp.uploadStates.size() == 3 && !MyApp.uploadStates.containsValue(1));
        assertEquals(0, (int) MyApp.uploadStates.get("id_card_holding"));
        assertEquals(3, CardRoutes.card(PHONE).identityPictures.size());
        Steps.tap(identify, R.id.personal_information_submit);

        Steps.await(() -> identify.findViewById(R.id.identify_msg_submit) != null);
        assertEquals(identify.getString(R.string.ID_Card), Steps.text(identify, R.id.identify_msg_certificate_type));
        Steps.tap(identify, R.id.identify_msg_country);
        // Rows in the list popups are picked by position; the values sent for them are checked in
        // the asserts after submission.
        pickRow(1);
        Steps.tap(identify, R.id.identify_msg_gender);
        pickRow(0);
        Steps.tap(identify, R.id.identify_msg_profession);
        pickRow(2);
        assertEquals(View.VISIBLE, identify.findViewById(R.id.identify_msg_profession_et).getVisibility());
        Steps.type(identify, R.id.identify_msg_profession_et, "Pilot");
        Steps.tap(identify, R.id.identify_msg_birthday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The birthday picker opens on the current month, so this compares against the calendar at
        // run time.
        assertEquals(Calendar.getInstance().get(Calendar.MONTH), picker.getDatePicker().getMonth());
        // DatePicker months are zero-based: month 4 here is sent as month 05 in the birthday
        // below.
        pickDate(1990, 4, 20);
        Steps.tap(identify, R.id.identify_msg_expiration_start);
        pickDate(2020, 0, 1);
        Steps.tap(identify, R.id.identify_msg_expiration_end);
        pickDate(Calendar.getInstance().get(Calendar.YEAR) + 10, 0, 1);
        Steps.tap(identify, R.id.identify_msg_erea_tv);
        pickArea(1);
        Steps.type(identify, R.id.identify_msg_name_et, "Han Meimei");
        Steps.type(identify, R.id.identify_msg_certificate_et, "310101199005201234");
        Steps.type(identify, R.id.identify_msg_address_et, "12 Nanjing Road");
        Steps.tap(identify, R.id.identify_msg_submit);
        Steps.await(() -> identify.findViewById(R.id.activity_ort_identify_under_review).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, identify.findViewById(R.id.activity_ort_identify_homepage).getVisibility());
        runServices(identify);
        // The identity details go out through a service, so the test runs it and then waits until
        // the record's identity turns "0".
        Steps.await(() -> "0".equals(CardRoutes.card(PHONE).identity));
        com.alibaba.fastjson.JSONObject sent = CardRoutes.card(PHONE).identityInfo;
        assertEquals("00", sent.getString("category"));
        assertEquals("HK", sent.getString("country"));
        assertEquals("1", sent.getString("sex"));
        assertEquals("027", sent.getString("occupation"));
        assertEquals("Pilot", sent.getString("profession_oth"));
        assertEquals("1990-05-20", sent.getString("birthday"));
        // The validity period is the start date and the end date joined with no separator; the end
        // year is ten years from now, as picked.
        assertEquals("2020-01-01" + (Calendar.getInstance().get(Calendar.YEAR) + 10) + "-01-01", sent.getString("validityPeriod"));
        // The address is the picked area text followed directly by the typed street.
        assertEquals("天津市天津市和平区12 Nanjing Road", sent.getString("address"));

        // Back on the card home: under review, then failed after the back office's review, and a new try.
        Steps.tap(openHome(), R.id.fragment_ortpay_authentication_rl);
        // openHome set lastHome, so the intent that the inline tap started is taken from that same
        // home.
        OrtIdentifyActivity review = askingCamera(OrtIdentifyActivity.class, Steps.awaitStarted(lastHome));
        assertEquals(View.VISIBLE, review.findViewById(R.id.activity_ort_identify_under_review).getVisibility());
        assertEquals(View.GONE, review.findViewById(R.id.activity_ort_identify_review_failed).getVisibility());
        // A failed review changes what the home passes on, so the next identity screen shows the
        // failed state and a way to submit again.
        CardRoutes.reviewIdentity(PHONE, false);
        Steps.tap(openHome(), R.id.fragment_ortpay_authentication_rl);
        OrtIdentifyActivity failed = askingCamera(OrtIdentifyActivity.class, Steps.awaitStarted(lastHome));
        assertEquals(View.VISIBLE, failed.findViewById(R.id.activity_ort_identify_review_failed).getVisibility());
        Steps.tap(failed, R.id.activity_ort_identify_submit);
        Steps.await(() -> failed.findViewById(R.id.personal_information_submit) != null);
        assertEquals(failed.getString(R.string.Personal_information), Steps.text(failed, R.id.activity_ort_identify_title));
    }

    @Test
    public void realNameCheckUploadsThePhotosAndTheNameAndShowsEachStatus() throws Exception {
        Steps.backend();
        Steps.loggedIn(PHONE);
        // A fresh account's real-name status is "0", and the status screen offers to start the
        // check.
        assertEquals("0", realNameStatus("0"));
        VerifyStatusActivity status = Steps.launch(VerifyStatusActivity.class, new Intent());
        assertEquals(status.getString(R.string.go_identity), Steps.text(status, R.id.activity_verify_status_status_tv));

        // The OTC buy asks for the real name first; the popup leads to the check.
        new RealNameNeedPopup(status).show(MyApp.realnameAuditStatus);
        popup().getContentView().findViewById(R.id.popup_real_name_btn).performClick();
        VerifyIdentityActivity verify = askingCamera(VerifyIdentityActivity.class, Steps.awaitStarted(status));
        uploadPassport(verify, picture(verify, "passport", Color.BLUE));
        Steps.tap(verify, R.id.fragment_verify_first_next);
        Steps.await(() -> verify.findViewById(R.id.identify_verify_second_submit) != null);
        assertEquals(verify.getString(R.string.Passport), Steps.text(verify, R.id.identify_verify_second_certificate_type));
        Steps.type(verify, R.id.identify_verify_second_name_et, "Han Meimei");
        Steps.type(verify, R.id.identify_verify_second_certificate_et, "E12345678");
        Steps.tap(verify, R.id.identify_verify_second_submit);
        Intent result = Steps.awaitStarted(verify);
        assertTrue(verify.isFinishing());
        VerifyResultActivity review = Steps.launch(VerifyResultActivity.class, result);
        assertEquals(review.getString(R.string.wait_for_underReview), Steps.text(review, R.id.activity_verify_result_content_tv));
        // Submitting sets the user's identity to "1", and the server keeps the passport number and
        // both photos.
        assertEquals("1", Backend.identity(PHONE));
        assertEquals("E12345678", CardRoutes.card(PHONE).kycInfo.getString("number"));
        assertEquals(2, CardRoutes.card(PHONE).kycPictures.size());

        assertStatus(realNameStatus("1"), R.string.underReview, VerifyResultActivity.class);
        // Each later status is set on the server and then reloaded, so the status screen reflects
        // the new value.
        Backend.setIdentity(PHONE, "3");
        Intent failed = assertStatus(realNameStatus("3"), R.string.verify_failed, VerifyResultActivity.class);
        VerifyResultActivity failure = Steps.launch(VerifyResultActivity.class, failed);
        assertEquals(failure.getString(R.string.verify_failured), Steps.text(failure, R.id.activity_verify_result_content_tv));
        Backend.setIdentity(PHONE, "2");
        realNameStatus("2");
        VerifyStatusActivity verified = Steps.launch(VerifyStatusActivity.class, new Intent());
        assertEquals(verified.getString(R.string.verified), Steps.text(verified, R.id.activity_verify_status_status_tv));
        assertEquals(View.GONE, verified.findViewById(R.id.activity_verify_status_arrow_right).getVisibility());
    }

    @Test
    public void contactFormKeepsBadInputFromTheServerAndShowsTheServersRefusal() throws Exception {
        Steps.backend();
        Steps.loggedIn(PHONE);
        ApplyAndPayActivity apply = Steps.launch(ApplyAndPayActivity.class, new Intent());
        Steps.type(apply, R.id.identify_contact_address_et, "88 Tianhe Road");
        Steps.tap(apply, R.id.identify_contact_address_submit);
        Steps.awaitToast(apply.getString(R.string.Choose_province));
        Steps.tap(apply, R.id.identify_contact_address_province);
        pickArea(0);
        Steps.type(apply, R.id.identify_contact_address_et, "88 Tianhe Road, Building 5, Tianhe Software Park, Room 1234");
        Steps.tap(apply, R.id.identify_contact_address_submit);
        Steps.awaitToast(apply.getString(R.string.receiving_address_limited));
        Steps.type(apply, R.id.identify_contact_address_et, "88 Tianhe Road");
        Steps.type(apply, R.id.identify_contact_recipient_et, "L");
        Steps.tap(apply, R.id.identify_contact_address_submit);
        Steps.awaitToast(apply.getString(R.string.Please_input_phone_number));
        Steps.type(apply, R.id.identify_contact_phone_et, "13800000001");
        Steps.tap(apply, R.id.identify_contact_address_submit);
        Steps.awaitToast(apply.getString(R.string.recipient_limited));
        // Each refusal above comes from the form's own checks, so nothing reaches the server and
        // no application is stored.
        assertNull(CardRoutes.card(PHONE).application);

        // A user who has a card already is refused by the server, in words.
        CardRoutes.issueActiveCard(PHONE, "0");
        ShadowToast.reset();
        Steps.type(apply, R.id.identify_contact_recipient_et, "Li Lei");
        // Now the local checks pass, and the server's refusal text is shown as a toast while still
        // no application is stored.
        Steps.tap(apply, R.id.identify_contact_address_submit);
        Steps.awaitToast("You have a card already");
        assertNull(CardRoutes.card(PHONE).application);
    }

    @Test
    public void exchangeKeepsAmountsBeyondTheBalanceAndShowsWrongCodeAndPinRefusals() throws Exception {
        Steps.backend();
        Steps.loggedIn(PHONE);
        Backend.setPin(PHONE, "123456");
        Backend.setBalance(PHONE, "ETH", "0.1");
        CardRoutes.issueActiveCard(PHONE, "10");
        Steps.tap(openHome(), R.id.fragment_ortpay_transfer_rl);
        ORTExchangeActivity exchange = openExchange(Steps.awaitStarted(lastHome), "0 USDT");
        Steps.tap(exchange, R.id.activity_ort_exchange_eth_rl);
        Steps.await(() -> "0.1 ETH".equals(Steps.text(exchange, R.id.activity_ort_exchange_balance)));
        Steps.type(exchange, R.id.activity_ort_exchange_amount, "0");
        Steps.tap(exchange, R.id.activity_ort_exchange_amount_sure);
        Steps.awaitToast(exchange.getString(R.string.exchange_amount_cannot_be_zero));
        Steps.type(exchange, R.id.activity_ort_exchange_amount, "200.01");
        Steps.tap(exchange, R.id.activity_ort_exchange_amount_sure);
        Steps.awaitToast(exchange.getString(R.string.not_enough_balance));

        Steps.type(exchange, R.id.activity_ort_exchange_amount, "150.129");
        // The amount field keeps at most two decimals and drops the rest: 150.129 becomes 150.12.
        assertEquals("150.12", Steps.text(exchange, R.id.activity_ort_exchange_amount));
        Steps.tap(exchange, R.id.activity_ort_exchange_amount_sure);
        popup().getContentView().findViewById(R.id.popup_exchange_confirm_confirm).performClick();
        // A three-character code is refused by the screen itself with its verify_code_incorrect
        // string.
        enterSmsCode(exchange, "123");
        Steps.awaitToast(exchange.getString(R.string.verify_code_incorrect));

        ShadowToast.reset();
        Steps.tap(exchange, R.id.activity_ort_exchange_amount_sure);
        popup().getContentView().findViewById(R.id.popup_exchange_confirm_confirm).performClick();
        // A six-digit code unlike the one sent passes the local check but is refused by the
        // server, whose own text is shown.
        enterSmsCode(exchange, "wrong");
        Steps.typePin("123456");
        Steps.awaitToast("Verification code incorrect");

        ShadowToast.reset();
        Steps.tap(exchange, R.id.activity_ort_exchange_amount_sure);
        popup().getContentView().findViewById(R.id.popup_exchange_confirm_confirm).performClick();
        enterSmsCode(exchange, null);
        // The right code with a wrong PIN is refused as well, and the screen stays open.
        Steps.typePin("654321");
        Steps.awaitToast("PIN incorrect");
        assertTrue(!exchange.isFinishing());
        // None of the three refused attempts moved money: the ETH balance is still 0.1 and the
        // card still holds 1000 cents.
        assertEquals(0, new BigDecimal("0.1").compareTo(Backend.balance(PHONE, "ETH")));
        assertEquals("1000", CardRoutes.card(PHONE).balance.toPlainString());
    }

    @Test
    public void aFailedPhotoUploadLeadsBackToThePhotosAndACertificateVerifiedElsewhereFails() throws Exception {
        Steps.backend();
        // A second account verifies a passport number first, so the same number is already taken
        // when the main account submits it.
        Steps.loggedIn("+86-13900000000");
        VerifyIdentityActivity other = askingCamera(VerifyIdentityActivity.class, new Intent());
        uploadPassport(other, picture(other, "other", Color.GREEN));
        Steps.tap(other, R.id.fragment_verify_first_next);
        Steps.await(() -> other.findViewById(R.id.identify_verify_second_submit) != null);
        Steps.type(other, R.id.identify_verify_second_name_et, "Li Lei");
        Steps.type(other, R.id.identify_verify_second_certificate_et, "E12345678");
        Steps.tap(other, R.id.identify_verify_second_submit);
        Steps.awaitStarted(other);
        // Marking the other account "2" is what makes the main account's later submission of the
        // same number fail.
        Backend.setIdentity("+86-13900000000", "2");

        Steps.loggedIn(PHONE);
        VerifyIdentityActivity verify = askingCamera(VerifyIdentityActivity.class, new Intent());
        // A zero-length file passes the picker but gives the upload nothing to send, so the second
        // step cannot submit.
        File empty = new File(verify.getCacheDir(), "empty.png");
        assertTrue(empty.createNewFile());
        uploadPassport(verify, empty);
        Steps.tap(verify, R.id.fragment_verify_first_next);
        Steps.await(() -> verify.findViewById(R.id.identify_verify_second_submit) != null);
        // With the name empty, submission stops at the screen's input_name check before any upload
        // state is checked.
        Steps.tap(verify, R.id.identify_verify_second_submit);
        Steps.awaitToast(verify.getString(R.string.input_name));
        ShadowToast.reset();
        Steps.type(verify, R.id.identify_verify_second_name_et, "Han Meimei");
        Steps.type(verify, R.id.identify_verify_second_certificate_et, "E12345678");
        Steps.tap(verify, R.id.identify_verify_second_submit);
        // The failed photo upload sends the user back to the first step with the passport still
        // chosen, and no KYC details are stored.
        Steps.awaitToast(verify.getString(R.string.Upload_pic_failure));
        Steps.await(() -> verify.findViewById(R.id.fragment_verify_first_next) != null);
        assertEquals(verify.getString(R.string.Passport), Steps.text(verify, R.id.fragment_verify_first_type));
        assertNull(CardRoutes.card(PHONE).kycInfo);

        uploadPassport(verify, picture(verify, "passport", Color.BLUE));
        Steps.tap(verify, R.id.fragment_verify_first_next);
        Steps.await(() -> verify.findViewById(R.id.identify_verify_second_submit) != null);
        Steps.type(verify, R.id.identify_verify_second_name_et, "Han Meimei");
        Steps.type(verify, R.id.identify_verify_second_certificate_et, "E12345678");
        Steps.tap(verify, R.id.identify_verify_second_submit);
        VerifyResultActivity result = Steps.launch(VerifyResultActivity.class, Steps.awaitStarted(verify));
        // Submitting a number already verified for the other account ends at identity "3" and a
        // failed result offering a new attempt.
        assertEquals("3", Backend.identity(PHONE));
        assertEquals(result.getString(R.string.verify_failured), Steps.text(result, R.id.activity_verify_result_content_tv));
        assertEquals(result.getString(R.string.failed_and_submit_again), Steps.text(result, R.id.activity_verify_result_button_tv));
        Steps.tap(result, R.id.activity_verify_result_button_tv);
        assertEquals(VerifyIdentityActivity.class.getName(), Steps.awaitStarted(result).getComponent().getClassName());
    }

    // ---- steps of these jobs ----

    private static MIXCardActivity lastHome;

    /** Launches an identity screen, which asks for the camera first. */
    private static <T extends Activity> T askingCamera(Class<T> type, Intent intent) {
        // Launching the screen starts Robolectric's permission request activity first; the next
        // line checks for it and removes it from the queue.
        T screen = Steps.launch(type, intent);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(screen).getNextStartedActivity().getAction());
        return screen;
    }

    private static ORTExchangeActivity openExchange(Intent intent, String balance) {
        // Launches the exchange screen and blocks until the given balance text and a rate
        // containing "≈" are shown.
        ORTExchangeActivity exchange = Steps.launch(ORTExchangeActivity.class, intent);
        Steps.await(() -> balance.equals(Steps.text(exchange, R.id.activity_ort_exchange_balance))
                && Steps.text(exchange, R.id.activity_ort_exchange_rate).contains("≈"));
        return exchange;
    }

    /** In the SMS code dialog: has the code sent, and types it (or the given wrong one). */
    private static void enterSmsCode(ORTExchangeActivity exchange, String typed) {
        // The SMS dialog is a fragment tagged "otc"; it is added only after the confirm popup's
        // click, so the test waits for it.
        Steps.await(() -> exchange.getSupportFragmentManager().findFragmentByTag("otc") != null);
        View dialog = exchange.getSupportFragmentManager().findFragmentByTag("otc").getView();
        // String.valueOf turns a missing code into "null", so the wait below ends only on a code
        // sent by this tap.
        String before = String.valueOf(Backend.lastSmsCode(PHONE));
        dialog.findViewById(R.id.dialog_verify_code_send).performClick();
        Steps.await(() -> Backend.lastSmsCode(PHONE) != null && !before.equals(Backend.lastSmsCode(PHONE)));
        // A null typed value enters the real code; "wrong" enters a six-digit code that differs
        // from it; anything else is entered as given.
        String code = Backend.lastSmsCode(PHONE);
        ((TextView) dialog.findViewById(R.id.dialog_verify_code_et)).setText(
                typed == null ? code : "wrong".equals(typed) ? (code.equals("000000") ? "111111" : "000000") : typed);
        // Returns only after the dialog fragment is gone, so the caller's next step sees the PIN
        // dialog or the refusal toast.
        dialog.findViewById(R.id.dialog_verify_code_confirm).performClick();
        Steps.await(() -> exchange.getSupportFragmentManager().findFragmentByTag("otc") == null);
    }

    /** Picks the passport and uploads its two photos, as step 1 of the real-name check. */
    private static void uploadPassport(VerifyIdentityActivity verify, File front) throws Exception {
        // Waits for the first-step fragment, then chooses the passport and uploads its front and
        // hand-held photos.
        Steps.await(() -> verify.findViewById(R.id.fragment_verify_first_type) != null);
        Steps.tap(verify, R.id.fragment_verify_first_type);
        popup().getContentView().findViewById(R.id.popup_certificate_type_passport).performClick();
        Steps.tap(verify, R.id.fragment_verify_first_front);
        pickFromGallery(verify, front);
        Steps.tap(verify, R.id.fragment_verify_first_hand);
        pickFromGallery(verify, picture(verify, "hand", Color.RED));
        // Two keys must exist with neither still at 1, so both uploads have ended, though possibly
        // with failure.
        Steps.await(() -> MyApp.uploadStates.size() == 2 && !MyApp.uploadStates.containsValue(1));
    }

    /** Asks the server for the real-name status as the main screen does, and returns it. */
    private static String realNameStatus(String expected) {
        // Clearing the status first makes the wait below end on a fresh answer, not on a value
        // left from an earlier load.
        MyApp.realnameAuditStatus = null;
        MyApp.getInstance().loadRealNameResult();
        Steps.await(() -> expected.equals(MyApp.realnameAuditStatus));
        return MyApp.realnameAuditStatus;
    }

    private static Intent assertStatus(String status, int text, Class<?> next) {
        // Opens the status screen, checks its text, taps the row and returns the started intent
        // after checking its target class.
        VerifyStatusActivity screen = Steps.launch(VerifyStatusActivity.class, new Intent());
        assertEquals(screen.getString(text), Steps.text(screen, R.id.activity_verify_status_status_tv));
        Steps.tap(screen, R.id.activity_verify_status_status_rl);
        Intent started = Steps.awaitStarted(screen);
        assertEquals(next.getName(), started.getComponent().getClassName());
        return started;
    }

    /** A picture the user has in the gallery. */
    private static File picture(Context context, String name, int color) throws IOException {
        // Each picture is a solid 64x48 fill, so different colours give different files.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(context.getCacheDir(), name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            // Writes it as a PNG into the cache, where the gallery result's file URI can point.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** In the photo popup: chooses the gallery, picks the picture there, and lets the upload service run. */
    private static void pickFromGallery(Activity activity, File picture) throws Exception {
        // Chooses the gallery in the photo popup, then checks that a pick intent was started for a
        // result.
        popup().getContentView().findViewById(R.id.popup_choose_photos).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Also takes the intent off the plain started-activity queue so that it is not mistaken
        // for a screen change later.
        assertEquals(pick.intent, shadowOf(activity).getNextStartedActivity());
        // Returns the file's URI as the picked image; the screen then starts its upload service,
        // which runServices runs.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        runServices(activity);
    }

    /** Runs the services the screen started, as the system would. */
    private static void runServices(Activity activity) throws Exception {
        Intent service;
        // Drains every service the screen started, in the order they were started, until none is
        // left.
        while ((service = shadowOf(activity).getNextStartedService()) != null) {
            Class<? extends IntentService> type = Class.forName(service.getComponent().getClassName()).asSubclass(IntentService.class);
            // Builds each IntentService named by its intent and delivers that intent to it with
            // start id 1.
            Robolectric.buildIntentService(type, service).create().startCommand(0, 1);
        }
    }

    /** In the list popup: taps a row. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void pickRow(int position) {
        // The list popup and its recycler can appear later than the tap, so the test waits until
        // both are showing.
        Steps.await(() -> popup().getContentView().findViewById(R.id.popup_item_choose_recycler) != null && popup().isShowing());
        RecyclerView list = popup().getContentView().findViewById(R.id.popup_item_choose_recycler);
        RecyclerView.Adapter adapter = list.getAdapter();
        // A fresh holder is created and bound for the position, so rows that are not laid out can
        // still be clicked.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(row, position);
        row.itemView.findViewById(R.id.adapter_popup_choose_content).performClick();
    }

    private static void pickDate(int year, int month, int day) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the date on the most recent picker, presses its positive button, then idles the
        // main looper so the listener's update lands.
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens the card home and waits for the card's answer. */
    private static MIXCardActivity openHome() {
        MIXCardActivity home = Steps.launch(MIXCardActivity.class, new Intent());
        SwipeRefreshLayout refresh = home.findViewById(R.id.fragment_ortpay_apply_refresh);
        // The home is loaded once refreshing stops, which is when the card's answer has been
        // applied.
        Steps.await(() -> !refresh.isRefreshing());
        // Remembered so that a test can tap openHome() inline and then read the started intent
        // from the same activity.
        lastHome = home;
        return home;
    }

    private static PopupWindow popup() {
        // The most recent popup shown anywhere in the application, which is the one that the last
        // tap opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** In the area picker: picks a province (its first city and district follow) and confirms. */
    private static void pickArea(int province) {
        ViewGroup root = (ViewGroup) popup().getContentView();
        // The province list is the first ListView found depth-first in the picker's content view.
        ListView provinces = find(root, ListView.class, null);
        // A click at the given index stands for the user choosing that province; its first city
        // and district follow.
        provinces.performItemClick(null, province, province);
        // The confirm control is found by its text "OK", since the picker is searched by view type
        // and text only.
        find(root, TextView.class, "OK").performClick();
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
        // With a text given, the matched view is cast to TextView, so a text is only meaningful
        // for TextView types.
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        // Searches children depth-first in child order and returns the first match.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when nothing in the subtree matches; callers here dereference the result directly.
        return null;
    }

    private static String rowText(RecyclerView list, int row, int id) {
        // Reads a laid-out row by its child index, which matches the adapter position only while
        // every row fits on screen.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void theCardsDetailsStayOutOfTheLog() throws Exception {
        Steps.backend();
        Steps.loggedIn(PHONE);
        CardRoutes.issueActiveCard(PHONE, "10");
        openHome();
        // Scans every message logged while the card home loaded; the failure message is the
        // offending log line.
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogs()) {
            assertTrue(item.msg, !item.msg.contains(CardRoutes.card(PHONE).cardNo));
        }
    }

    @Test
    public void identityPhotosPickedBackToBackKeepTheirOwnKeysAndABadOneReportsItsFailure() throws Exception {
        Steps.backend();
        Steps.loggedIn(PHONE);
        // Opens the identity screen directly with EYESTATE "-1", the extra the home passes when
        // nothing was submitted.
        OrtIdentifyActivity identify = askingCamera(OrtIdentifyActivity.class, new Intent().putExtra("EYESTATE", "-1"));
        pickGoodDamagedAndDeleted(identify, R.id.personal_information_certificate_type,
                new int[]{R.id.identify_upload_front, R.id.identify_upload_back, R.id.identify_upload_hand});
        // Only the good photo's upload reaches the server, under its own key.
        assertEquals(java.util.Set.of("id_card_front"), CardRoutes.card(PHONE).identityPictures.keySet());
    }

    @Test
    public void realNamePhotosPickedBackToBackKeepTheirOwnKeysAndABadOneReportsItsFailure() throws Exception {
        Steps.backend();
        Steps.loggedIn(PHONE);
        VerifyIdentityActivity verify = askingCamera(VerifyIdentityActivity.class, new Intent());
        pickGoodDamagedAndDeleted(verify, R.id.fragment_verify_first_type,
                new int[]{R.id.fragment_verify_first_front, R.id.fragment_verify_first_back, R.id.fragment_verify_first_hand});
        // The real-name screen uses the same front, back and hand keys, and only the good front
        // photo is stored.
        assertEquals(java.util.Set.of("id_card_front"), CardRoutes.card(PHONE).kycPictures.keySet());
    }

    /**
     * Chooses the ID card, then picks a good photo, a damaged one and a deleted one back to back; each upload ends with
     * its own status under its own key: done (0), failed (-1), failed.
     */
    private static void pickGoodDamagedAndDeleted(Activity screen, int type, int[] slots) throws Exception {
        // Waits for the type control, chooses the ID card, then picks three photos before any
        // upload has run.
        Steps.await(() -> screen.findViewById(type) != null);
        Steps.tap(screen, type);
        popup().getContentView().findViewById(R.id.popup_certificate_type_id_card).performClick();
        pickBackToBack(screen, slots,
                new File[]{picture(screen, "front", Color.BLUE), damaged(screen), new File(screen.getCacheDir(), "deleted.jpg")});
        // Each key must end at its own state: the front at 0, while the damaged and the missing
        // photos end at -1.
        Steps.await(() -> MyApp.uploadStates.size() == 3 && !MyApp.uploadStates.containsValue(1));
        assertEquals(0, (int) MyApp.uploadStates.get("id_card_front"));
        assertEquals(-1, (int) MyApp.uploadStates.get("id_card_reverse"));
        assertEquals(-1, (int) MyApp.uploadStates.get("id_card_holding"));
    }

    /** A damaged photo: too big to pass on as it is, and no image. */
    private static File damaged(Context context) throws IOException {
        File file = new File(context.getCacheDir(), "damaged.jpg");
        // 200 KiB of zero bytes has no image header, so it cannot be decoded as a picture.
        Files.write(file.toPath(), new byte[200 * 1024]);
        return file;
    }

    /**
     * Picks the photos from the gallery one after the other, before their uploads end: the system hands them all to the
     * one upload service still running, whose thread handles them in turn.
     */
    private static void pickBackToBack(Activity activity, int[] slots, File[] photos) throws Exception {
        // All picks happen before any service runs, so each start request is still queued when the
        // service is built.
        for (int i = 0; i < slots.length; i++) {
            Steps.tap(activity, slots[i]);
            popup().getContentView().findViewById(R.id.popup_choose_photos).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(pick.intent, shadowOf(activity).getNextStartedActivity());
            // The third photo's file was never created, so its upload fails when the service tries
            // to read it.
            shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photos[i])));
        }
        // The first queued intent names the service class and is used to build the one instance
        // that handles all three.
        Intent first = shadowOf(activity).getNextStartedService();
        // The service is created but not started, so that every start below reaches the same
        // instance.
        IntentService service = Robolectric.buildIntentService(
                Class.forName(first.getComponent().getClassName()).asSubclass(IntentService.class), first).create().get();
        for (int id = 1; id <= slots.length; id++) {
            // Start ids 1, 2 and 3 follow the order of the picks, and each later intent is taken
            // from the queue as it is delivered.
            service.onStartCommand(id == 1 ? first : shadowOf(activity).getNextStartedService(), 0, id);
        }
        // The IntentService handles work on its own looper, held in the private mServiceLooper
        // field; idling it runs the three intents in turn.
        shadowOf(org.robolectric.util.ReflectionHelpers.<Looper>getField(service, "mServiceLooper")).idle();
    }
}
