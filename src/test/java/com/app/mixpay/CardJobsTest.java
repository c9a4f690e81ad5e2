package com.app.mixpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import com.app.mixpay.ui.MIXCardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;

import backend.Backend;
import backend.CardRoutes;

/** The card and identity jobs (issue 11), each from its screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CardJobsTest {

    private static final String PHONE = "+86-13800000000";

    @Test
    public void cardHomeLeadsToApplyThenActivationThenShowsTheBalanceAndGoesOffline() throws Exception {
        Steps.backend();
        Steps.loggedIn(PHONE);
        MIXCardActivity home = openHome();
        assertEquals(home.getString(R.string.apply_card), Steps.text(home, R.id.fragment_ortpay_apply_an_activate_title));
        assertEquals(View.VISIBLE, home.findViewById(R.id.fragment_ortpay_apply_go_active_ll).getVisibility());
        ImageView process = home.findViewById(R.id.fragment_ortpay_apply_an_activate_process);
        assertEquals(R.mipmap.ort_card_process_en, shadowOf(process.getDrawable()).getCreatedFromResId());
        Steps.tap(home, R.id.fragment_ortpay_apply_and_activate_card);
        assertEquals(ApplyAndPayActivity.class.getName(), Steps.awaitStarted(home).getComponent().getClassName());

        // The fee is paid and the back office sends the card out.
        CardRoutes.Card card = CardRoutes.card(PHONE);
        card.status = 2;
        card.cardNo = "6222000011112222";
        home = openHome();
        assertEquals(home.getString(R.string.Activate_now), Steps.text(home, R.id.fragment_ortpay_apply_an_activate_title));
        assertEquals(View.GONE, home.findViewById(R.id.fragment_ortpay_apply_go_active_ll).getVisibility());
        Steps.tap(home, R.id.fragment_ortpay_apply_and_activate_card);
        ActivationActivity activation = Steps.launch(ActivationActivity.class, Steps.awaitStarted(home));
        Steps.type(activation, R.id.activity_activation_card_no_et, "6222000011113333");
        Steps.tap(activation, R.id.activity_activation_sure);
        assertEquals("Card number incorrect", Steps.awaitToast());
        assertEquals(2, card.status);
        ShadowToast.reset();
        Steps.type(activation, R.id.activity_activation_card_no_et, "6222000011112222");
        Steps.tap(activation, R.id.activity_activation_sure);
        assertEquals(activation.getString(R.string.success), Steps.awaitToast());
        assertTrue(activation.isFinishing());
        assertEquals(3, card.status);

        // Money arrives on the card, and a purchase is authorised (held, not yet settled).
        card.balance = new BigDecimal("12345");
        CardRoutes.purchase(PHONE, "Coffee House Shanghai", "2.50", "0.50", false);
        MIXCardActivity active = openHome();
        assertEquals(View.VISIBLE, active.findViewById(R.id.fragment_ortpay_active_ll).getVisibility());
        assertEquals(View.GONE, active.findViewById(R.id.fragment_ortpay_apply_and_activate_card).getVisibility());
        assertEquals("$", Steps.text(active, R.id.fragment_ortpay_active_unit));
        assertEquals("120.45", Steps.text(active, R.id.fragment_ortpay_active_volume));
        assertEquals(card.expire.substring(4, 6) + "/" + card.expire.substring(0, 4), Steps.text(active, R.id.fragment_ortpay_time_tv));
        assertEquals("**** 2222", Steps.text(active, R.id.fragment_ortpay_active_cardNumber));
        assertEquals(View.VISIBLE, active.findViewById(R.id.fragment_ortpay_authentication_rl).getVisibility());
        Steps.tap(active, R.id.fragment_ortpay_active_eye);
        assertEquals("****", Steps.text(active, R.id.fragment_ortpay_active_volume));
        assertEquals("****", Steps.text(openHome(), R.id.fragment_ortpay_active_volume));
        Steps.tap(active, R.id.fragment_ortpay_active_eye);
        assertEquals("120.45", Steps.text(active, R.id.fragment_ortpay_active_volume));

        ConnectivityManager network = (ConnectivityManager) active.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        MIXCardActivity offline = Steps.launch(MIXCardActivity.class, new Intent());
        assertEquals(View.VISIBLE, offline.findViewById(R.id.fragment_ortpay_no_network).getVisibility());
        assertEquals(View.GONE, offline.findViewById(R.id.fragment_ortpay_ll).getVisibility());
    }

    @Test
    public void applyingSendsTheDeliveryContactThenPaysTheFeeInTheChosenCoin() throws Exception {
        Steps.backend();
        Steps.loggedIn(PHONE);
        Backend.setPin(PHONE, "123456");
        Backend.setBalance(PHONE, "USDT", "150");
        MIXCardActivity home = openHome();
        Steps.tap(home, R.id.fragment_ortpay_apply_and_activate_card);
        ApplyAndPayActivity apply = Steps.launch(ApplyAndPayActivity.class, Steps.awaitStarted(home));
        Steps.tap(apply, R.id.identify_contact_address_province);
        pickArea(2);
        assertEquals("广东省广州市天河区", Steps.text(apply, R.id.identify_contact_address_province));
        Steps.type(apply, R.id.identify_contact_address_et, "88 Tianhe Road, Building 5");
        Steps.type(apply, R.id.identify_contact_phone_et, "13800000001");
        Steps.type(apply, R.id.identify_contact_recipient_et, "Li Lei");
        Steps.tap(apply, R.id.identify_contact_address_submit);

        Steps.await(() -> apply.findViewById(R.id.fragment_ad_pay_amount) != null
                && "100 USD".equals(Steps.text(apply, R.id.fragment_ad_pay_amount)));
        assertEquals(apply.getString(R.string.Pay_now), Steps.text(apply, R.id.activity_ort_apply_title));
        assertEquals("Li Lei", CardRoutes.card(PHONE).application.getString("addressee"));
        assertEquals("广东省广州市天河区", CardRoutes.card(PHONE).application.getString("address"));
        Steps.tap(apply, R.id.fragment_ad_pay_usdt);
        Steps.await(() -> apply.findViewById(R.id.fragment_card_pay_amount) != null
                && "100 USDT".equals(Steps.text(apply, R.id.fragment_card_pay_amount)));
        assertEquals("Pay with USDT", Steps.text(apply, R.id.activity_ort_apply_title));
        assertTrue(Steps.text(apply, R.id.fragment_card_pay_protocol).contains("USDT wallet"));
        Steps.tap(apply, R.id.fragment_card_pay_sure);
        typePin("123456");
        assertEquals(apply.getString(R.string.Pay_success), Steps.awaitToast());
        assertTrue(apply.isFinishing());
        assertEquals("50", Backend.balance(PHONE, "USDT").toPlainString());
        assertEquals(2, CardRoutes.card(PHONE).status);

        // Coming back, the home offers the activation, and the saved contact fills a new form.
        assertEquals(home.getString(R.string.Activate_now), Steps.text(openHome(), R.id.fragment_ortpay_apply_an_activate_title));
        ApplyAndPayActivity again = Steps.launch(ApplyAndPayActivity.class, new Intent());
        Steps.await(() -> "Li Lei".equals(Steps.text(again, R.id.identify_contact_recipient_et)));
        assertEquals("88 Tianhe Road, Building 5", Steps.text(again, R.id.identify_contact_address_et));
    }

    @Test
    public void recordsListTheCardsTransactionsAndOneOpensWithItsSignMerchantAndFee() throws Exception {
        Steps.backend();
        Steps.loggedIn(PHONE);
        CardRoutes.issueActiveCard(PHONE, "50");
        CardRoutes.purchase(PHONE, "Coffee House Shanghai", "4.50", "0.50", true);
        CardRoutes.purchase(PHONE, "Book Store", "10", "0", false);
        CardRoutes.refund(PHONE, "Book Store", "12");
        MIXCardActivity home = openHome();
        Steps.tap(home, R.id.fragment_ortpay_record_rl);
        ExchangeRecordActivity records = Steps.launch(ExchangeRecordActivity.class, Steps.awaitStarted(home));
        RecyclerView list = records.findViewById(R.id.activity_exchange_record_recycler);
        Steps.await(() -> list.getChildCount() == 3);

        // Newest first: the refund (in), the held purchase, the settled purchase (out).
        assertEquals("+ 12 USD", rowText(list, 0, R.id.adapter_ort_cloud_amount));
        assertEquals(records.getString(R.string.card_trans_type_five), rowText(list, 0, R.id.adapter_ort_cloud_state));
        assertEquals(CardRoutes.card(PHONE).flows.get(2).getString("app_time"), rowText(list, 0, R.id.adapter_ort_cloud_time));
        assertEquals("- 10 USD", rowText(list, 1, R.id.adapter_ort_cloud_amount));
        assertEquals(records.getString(R.string.card_trans_type_seven), rowText(list, 1, R.id.adapter_ort_cloud_state));
        assertEquals(records.getString(R.string.card_flow_type_two), rowText(list, 2, R.id.adapter_ort_cloud_address));
        assertEquals("- 4.50 USD", rowText(list, 2, R.id.adapter_ort_cloud_amount));

        list.getChildAt(2).performClick();
        CardFlowDetailActivity detail = Steps.launch(CardFlowDetailActivity.class, Steps.awaitStarted(records));
        assertEquals("- 4.50 USD", Steps.text(detail, R.id.activity_card_flow_detail_amount));
        assertEquals("- 5.00 USD", Steps.text(detail, R.id.activity_card_flow_detail_settle));
        assertEquals("0.50 USD", Steps.text(detail, R.id.activity_card_flow_detail_terminal));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.activity_card_flow_detail_desc_rl).getVisibility());
        assertEquals("Coffee", Steps.text(detail, R.id.activity_card_flow_detail_desc));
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

    // ---- steps of these jobs ----

    /** Opens the card home and waits for the card's answer. */
    private static MIXCardActivity openHome() {
        MIXCardActivity home = Steps.launch(MIXCardActivity.class, new Intent());
        SwipeRefreshLayout refresh = home.findViewById(R.id.fragment_ortpay_apply_refresh);
        Steps.await(() -> !refresh.isRefreshing());
        return home;
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** In the area picker: picks a province (its first city and district follow) and confirms. */
    private static void pickArea(int province) {
        ViewGroup root = (ViewGroup) popup().getContentView();
        ListView provinces = find(root, ListView.class, null);
        provinces.performItemClick(null, province, province);
        find(root, TextView.class, "OK").performClick();
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void typePin(String pin) {
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pin_input_et)).setText(pin);
    }

    private static String rowText(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }
}
