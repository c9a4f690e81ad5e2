/*
 * Drives the loan screens end to end against the back end that Backend and LoanRoutes control:
 * they set balances, prices, PINs, device state and the passing of days, and they report placed
 * orders and sent SMS codes. Each test starts from setUp's logged-in user with a known PIN and the
 * fingerprint off. It launches screens through Steps, waits on their text with await, and checks
 * both what is shown and what the back end recorded. Helpers below place loans through the confirm
 * screen (an SMS code on the first, a PIN on each), find rows and dialogs, and rebuild the Intents
 * the order detail passes on.
 */
package com.app.mixpay;

import static com.app.mixpay.Steps.await;
import static com.app.mixpay.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.app.mixpay.adapter.PledgeOrderAdapter;
import com.app.mixpay.ui.LendingActivity;
import com.app.mixpay.ui.MainActivity;
import com.app.mixpay.ui.MarginCallActivity;
import com.app.mixpay.ui.MyOrderActivity;
import com.app.mixpay.ui.PayResultActivity;
import com.app.mixpay.ui.PledgeConfirmActivity;
import com.app.mixpay.ui.PledgeOrderActivity;
import com.app.mixpay.ui.PledgeOrderDetailActivity;
import com.app.mixpay.ui.ProtocolActivity;
import com.app.mixpay.ui.ReceiveActivity;
import com.app.mixpay.utils.Md5Util;
import com.app.mixpay.utils.PrefsHelper;
import com.app.mixpay.view.PinDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.List;

import backend.Backend;
import backend.LoanRoutes;

/** The loan jobs: apply, confirm, the loan orders, a margin top-up and the due reminder. */
@RunWith(RobolectricTestRunner.class)
public class LoanJobsTest {

    /**
     * The user every test logs in as; Backend keys balances, orders, PINs and SMS codes by this
     * number.
     */
    private static final String PHONE = "+86-13800000000";

    /** Each test ends the screens it left. */
    @After
    public void endScreens() {
        Steps.endScreens();
    }

    @Before
    public void setUp() throws Exception {
        Steps.backend();
        Steps.loggedIn(PHONE);
        // The stored preferences outlive a test: each starts confirming with the PIN.
        PrefsHelper.getInstance().putBoolean("FINGER_STATE", false);
        // The PIN set at sign-up, as the stand-in and the app (for the fingerprint) keep it.
        Backend.setPin(PHONE, "123456");
        PrefsHelper.getInstance().putString("PIN", Md5Util.md5Hex("123456"));
    }

    @Test
    public void applyTakesPairTermsAndRatesFromTheServerAndComputesThePledgeAndTheLoan() {
        // 0.01 BTC is free: enough for the 0.005 BTC a 100 USDC loan needs, and the amount the
        // "All" button later pledges.
        Backend.setBalance(PHONE, "BTC", "0.01");
        // The home page's loan entry starts LendingActivity without extras.
        LendingActivity a = Steps.launch(LendingActivity.class, new Intent());
        // Waits until pairs, terms, rate and balance have all arrived. The first pair (USDC
        // against BTC) and its first term at 12 % a year come preselected.
        await(() -> text(a, R.id.fragment_loan_term_tv).equals("Annual interest rate 12.0%")
                && text(a, R.id.fragment_loan_pledge_at_most).equals("Available to pledge 0.01 BTC")
                && text(a, R.id.fragment_loan_rate_tv).equals("Rate 1 USDC = 1 USD"));
        assertEquals("USDC", text(a, R.id.fragment_loan_type_tv));
        assertEquals("BTC", text(a, R.id.fragment_loan_need_pledge_tv));
        assertEquals("50 %", text(a, R.id.fragment_loan_pledge_rate));
        // The server gives three terms for this pair; position 1 is the month picked below.
        assertEquals(3, ((RecyclerView) a.findViewById(R.id.fragment_loan_term_recycler)).getAdapter().getItemCount());

        enter(a, R.id.fragment_loan_amount_et, "100");
        // 100 USDC at 1 USD, pledged at 50 % of BTC at 40000 USD: 0.005 BTC; liquidation when the loan is 90 % of it.
        await(() -> text(a, R.id.fragment_loan_close_line_tv).equals("Liquidation price 22,222.22 USD/BTC")
                && text(a, R.id.fragment_loan_term_tv).endsWith("Interest due 0.23 USD"));
        // Worked: 100 / (0.5 × 40000) = 0.005 BTC; the liquidation price is 100 / 0.9 / 0.005 =
        // 22,222.22; interest on 100 at 12 % a year over seven days is about 0.23.
        assertEquals("0.005", text(a, R.id.fragment_loan_need_pledge_et));
        assertEquals("Equivalent 100.00 USD", text(a, R.id.fragment_loan_rate_tv));
        // Selected marks the apply button as usable: the amount is above the minimum and the
        // pledge is within the free balance.
        assertTrue(a.findViewById(R.id.fragment_loan_loan_now).isSelected());
        // A month instead of a week: the server's rate and interest for that term.
        ((RecyclerView) a.findViewById(R.id.fragment_loan_term_recycler)).findViewHolderForAdapterPosition(1).itemView.performClick();
        // One month at 10 % a year comes to 100 × 0.10 / 12 ≈ 0.83 USD.
        await(() -> text(a, R.id.fragment_loan_term_tv).equals("Annual interest rate 10.0%, Interest due 0.83 USD"));

        Steps.tap(a, R.id.fragment_loan_loan_now);
        // The apply tap starts the confirm screen straight away, and its extras are the ones
        // confirmIntent imitates for the one-week term.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PledgeConfirmActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("100", next.getStringExtra("LOANAMOUNT"));
        assertEquals("0.005", next.getStringExtra("PLEDGEAMOUNT"));
        // TERMSDATA carries the chosen term as a space-separated pair; the one-week term gives "7
        // 1" elsewhere in this class.
        assertEquals("1 2", next.getStringExtra("TERMSDATA"));
        assertEquals(10.0, next.getDoubleExtra("INTERESTRATE", 0), 0);
        assertEquals(50.0, next.getDoubleExtra("PLEDGERATE", 0), 0);
        assertEquals(1, next.getIntExtra("PLEDGEID", 0));
        assertEquals(2, next.getIntExtra("TERMSID", 0));
        assertEquals(2, next.getIntExtra("INTERESTID", 0));
        // The currencies go on in lower case, although the screen shows them in upper case.
        assertEquals("btc", next.getStringExtra("SOURCECURRENCY"));
        assertEquals("usdc", next.getStringExtra("TARGETCURRENCY"));

        // "All" pledges the whole free balance, and the loan follows from it.
        Steps.tap(a, R.id.fragment_loan_need_pledge_all);
        // 0.01 BTC × 40000 × 50 % = 200.00 USDC, so the loan follows the pledge.
        await(() -> text(a, R.id.fragment_loan_amount_et).equals("200.00")
                && text(a, R.id.fragment_loan_rate_tv).equals("Equivalent 200.00 USD"));
        assertEquals("0.01", text(a, R.id.fragment_loan_need_pledge_et));
    }

    @Test
    public void applyRefusesASmallLoanAndAPledgeOverTheBalance() {
        // 0.001 BTC is less than the 0.005 BTC a 100 USDC loan needs.
        Backend.setBalance(PHONE, "BTC", "0.001");
        // The lending ad starts it with "LENDING"; its back button then leads to the home page.
        LendingActivity a = Steps.launch(LendingActivity.class, new Intent().putExtra("LENDING", 1));
        await(() -> text(a, R.id.fragment_loan_term_tv).startsWith("Annual interest rate 12.0")
                && text(a, R.id.fragment_loan_pledge_at_most).endsWith("0.001 BTC")
                && text(a, R.id.fragment_loan_rate_tv).startsWith("Rate"));
        enter(a, R.id.fragment_loan_amount_et, "5");
        // 5 / (0.5 × 40000) = 0.00025 BTC fits within the balance, so only the minimum amount
        // refuses this loan.
        await(() -> text(a, R.id.fragment_loan_need_pledge_et).equals("0.00025"));
        assertFalse(a.findViewById(R.id.fragment_loan_loan_now).isSelected());
        Steps.tap(a, R.id.fragment_loan_loan_now);
        Steps.awaitToast("The loan amount is below the minimum");

        enter(a, R.id.fragment_loan_amount_et, "100");
        await(() -> text(a, R.id.fragment_loan_need_pledge_et).equals("0.005"));
        assertFalse(a.findViewById(R.id.fragment_loan_loan_now).isSelected());
        // Cleared so that only toasts from the next tap count.
        ShadowToast.reset();
        Steps.tap(a, R.id.fragment_loan_loan_now);
        Steps.awaitToast("Insufficient funds");
        // A refused loan starts no screen.
        assertNull(shadowOf(a).getNextStartedActivity());

        Steps.tap(a, R.id.activity_lending_back_img);
        // Because the screen was opened with the LENDING extra, back starts the home screen and
        // finishes this one.
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void confirmShowsTheFiguresRefreshesTheRateAndPlacesTheLoanAfterSmsAndPin() {
        Backend.setBalance(PHONE, "BTC", "0.01");
        // confirmIntent gives the one-week loan of 100 USDC against 0.005 BTC; the screen fetches
        // the rate itself.
        PledgeConfirmActivity c = Steps.launch(PledgeConfirmActivity.class, confirmIntent());
        await(() -> text(c, R.id.activity_pledge_detail_close_tv).equals("Liquidation price 22,222.22 USD/BTC")
                && text(c, R.id.activity_pledge_detail_interes_tv).equals("0.23 USD")
                && text(c, R.id.activity_pledge_detail_settle_price_tv).equals("40,000.00 USD/BTC"));
        assertEquals("100 USDC", text(c, R.id.activity_pledge_detail_receive_amount_tv));
        assertEquals("7Day", text(c, R.id.activity_pledge_detail_loan_term_tv));
        assertEquals("0.005 BTC", text(c, R.id.activity_pledge_detail_need_pledge_tv));
        assertEquals("50%", text(c, R.id.activity_pledge_detail_pledge_rate_tv));
        // The date depends on the clock, so only its start is checked.
        assertTrue(text(c, R.id.activity_pledge_detail_repay_date_tv).startsWith("Repayment date 20"));

        Steps.tap(c, R.id.activity_pledge_detail_protocol_tv);
        Intent protocol = shadowOf(c).getNextStartedActivity();
        // Type 3 selects the loan agreement among the protocol texts.
        assertEquals(3, protocol.getIntExtra("PROTOCOL_TYPE", 0));
        ProtocolActivity p = Steps.launch(ProtocolActivity.class, protocol);
        assertEquals("Loan agreement", text(p, R.id.activity_protocol_title_tv));
        assertFalse(text(p, R.id.activity_protocol_content_tv).isEmpty());

        // The market moves; after 15 s the settle rate, the pledge and the liquidation price follow it.
        LoanRoutes.setPrice("btc", "50000");
        // Fifteen seconds of main-looper time run the rate countdown out, so the screen asks for
        // the rate again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        await(() -> text(c, R.id.activity_pledge_detail_settle_price_tv).equals("50,000.00 USD/BTC")
                && text(c, R.id.activity_pledge_detail_close_tv).equals("Liquidation price 27,777.78 USD/BTC"));
        // At 50000: 100 / (0.5 × 50000) = 0.004 BTC, and 100 / 0.9 / 0.004 = 27,777.78.
        assertEquals("0.004 BTC", text(c, R.id.activity_pledge_detail_need_pledge_tv));

        // A first loan from this device asks for an SMS code first.
        Steps.tap(c, R.id.activity_pledge_detail_sure_tv);
        // false sends the right code; the PIN dialog shows only after the code dialog.
        sendAndEnterSmsCode(c, false);
        enterPin("123456");
        // Waits for the screen that the placed loan starts.
        Intent result = Steps.awaitStarted(c);
        assertEquals(PayResultActivity.class.getName(), result.getComponent().getClassName());
        PayResultActivity r = Steps.launch(PayResultActivity.class, result);
        assertEquals("Loan successful", text(r, R.id.activity_pay_result_content));

        List<JSONObject> loans = Backend.orders(PHONE, "loan");
        assertEquals(1, loans.size());
        // The order keeps the pledge recomputed at 50000, not the 0.005 that came in the extras.
        assertEquals("0.004", loans.get(0).getString("sourceamount"));
        assertEquals("100", loans.get(0).getString("targetamount"));
        assertEquals("0.23", loans.get(0).getString("dueamount"));
        // 0.01 − 0.004 = 0.006 BTC stays free; compareTo ignores scale, so 0.0060 would match too.
        assertEquals(0, new BigDecimal("0.006").compareTo(Backend.balance(PHONE, "BTC")));
        // The 100 USDC lent is credited to the user.
        assertEquals(0, new BigDecimal("100").compareTo(Backend.balance(PHONE, "USDC")));
    }

    @Test
    public void confirmShowsTheServersRefusalOfAWrongSmsCodeOrPinAndPlacesNothing() {
        Backend.setBalance(PHONE, "BTC", "0.01");
        PledgeConfirmActivity c = Steps.launch(PledgeConfirmActivity.class, confirmIntent());
        awaitConfirmReady(c);
        Steps.tap(c, R.id.activity_pledge_detail_sure_tv);
        // true enters the sent code plus one, which the server refuses.
        sendAndEnterSmsCode(c, true);
        enterPin("123456");
        // The refusal comes as a toast only after the PIN has been entered.
        Steps.awaitToast("Wrong verification code");
        assertTrue(Backend.orders(PHONE, "loan").isEmpty());
        // Nothing was pledged, so the free balance is still 0.01 BTC.
        assertEquals(0, new BigDecimal("0.01").compareTo(Backend.balance(PHONE, "BTC")));
        assertNull(shadowOf(c).getNextStartedActivity());
        // From a known device no code is asked, and a wrong PIN is refused the same way.
        Backend.setKnownDevice(PHONE);
        // Cleared so that the second screen's toast is checked on its own.
        ShadowToast.reset();
        PledgeConfirmActivity again = Steps.launch(PledgeConfirmActivity.class, confirmIntent());
        awaitConfirmReady(again);
        Steps.tap(again, R.id.activity_pledge_detail_sure_tv);
        // On a known device the PIN dialog comes at once, with no code dialog before it.
        enterPin("654321");
        Steps.awaitToast("Wrong security PIN");
        assertTrue(Backend.orders(PHONE, "loan").isEmpty());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void loanOrdersListTheLoansInPagesAndTheDetailShowsStatusRepayAmountAndDueHighlight() {
        // Eleven loans, one more than a page holds.
        placeLoans(11);
        PledgeOrderActivity list = Steps.launch(PledgeOrderActivity.class, new Intent());
        View row = awaitRow(list, R.id.activity_pledge_order_recycler);
        assertEquals("Borrow USDC", rowText(row, R.id.adapter_pledge_order_title));
        assertEquals("100 USDC", rowText(row, R.id.adapter_pledge_order_pledge_amount));
        // The 100 lent plus 0.23 interest.
        assertEquals("100.23 USD", rowText(row, R.id.adapter_pledge_order_repayment_amount));
        assertEquals("Loan active", rowText(row, R.id.adapter_pledge_order_status));
        // Due within a week: the time left shows in the warning colour.
        TextView due = row.findViewById(R.id.adapter_pledge_order_repay_time);
        assertEquals("6 days later", due.getText().toString());
        // The colour is compared against the warning colour resource as the activity resolves it.
        assertEquals(list.getColor(R.color.text_state_failure_ly), due.getCurrentTextColor());
        // Ten a page, newest first; scrolling to the end fetches the eleventh.
        RecyclerView recycler = list.findViewById(R.id.activity_pledge_order_recycler);
        // Read through the screen's orderAdapter field to count the orders it holds.
        PledgeOrderAdapter orders = ReflectionHelpers.getField(list, "orderAdapter");
        assertEquals(10, orders.getItemCount());
        // Scrolling to the last row is what fetches the next page.
        recycler.scrollToPosition(recycler.getAdapter().getItemCount() - 1);
        await(() -> orders.getItemCount() == 11);
        List<JSONObject> placed = Backend.orders(PHONE, "loan");
        // The eleventh row is the first loan the back end recorded, which shows that the list runs
        // newest first.
        assertEquals(placed.get(0).getString("tradeid"), text(open(list, 10), R.id.activity_pledge_order_detail_order_no_value));

        PledgeOrderDetailActivity d = open(list, 0);
        // Row 0 is the newest loan, the last one placed.
        assertEquals(placed.get(10).getString("tradeid"), text(d, R.id.activity_pledge_order_detail_order_no_value));
        assertEquals("Loan active", text(d, R.id.activity_pledge_order_detail_type));
        assertEquals("100.23 USD", text(d, R.id.activity_pledge_order_detail_item_four_value));
        // Each loan pledged 0.005 BTC because the price stayed at 40000 throughout.
        assertEquals("0.005 BTC", text(d, R.id.activity_pledge_order_detail_item_five_value));
        assertEquals("50 %", text(d, R.id.activity_pledge_order_detail_item_six_value));
        assertEquals("22,222.22 USD/BTC", text(d, R.id.activity_pledge_order_detail_item_nine_value));
        assertTrue(text(d, R.id.activity_pledge_order_detail_item_three_value).endsWith(" 6 days later"));
        // Pulled again before the first refresh is answered, the list shows the first page once.
        Steps.refreshTwice(list.findViewById(R.id.activity_pledge_order_swipe));
        // Ten items, so the two answers were not both appended.
        assertEquals(10, orders.getItemCount());
    }

    @Test
    public void marginTopUpRefreshesTheRateRefusesMoreThanTheFreeBalanceThenGrowsThePledgeOnAFingerprint() {
        // Leaves 0.005 BTC free after the 0.005 pledged.
        placeLoan();
        // Started through a controller so the test can pause, stop and restart the screen.
        ActivityController<MarginCallActivity> screen = Steps.start(MarginCallActivity.class, marginIntentFromTheOrder());
        MarginCallActivity m = screen.get();
        // freeBalance turns non-null once the balance answer has arrived; the hint opens with the
        // settlement price.
        await(() -> text(m, R.id.activity_margin_call_hint).startsWith("Settlement price 40000 USD/BTC")
                && ReflectionHelpers.getField(m, "freeBalance") != null);
        // Back from the charge link's screen, the settlement rate is fetched again.
        Steps.tap(m, R.id.activity_margin_call_charge_tv);
        // The charge link opens a screen for the pledged coin.
        assertEquals("BTC", shadowOf(m).getNextStartedActivity().getStringExtra("COIN_TYPE"));
        // Stopping and then restarting imitates coming back to the screen; the price changed in
        // between must show.
        screen.pause().stop();
        LoanRoutes.setPrice("btc", "41000");
        screen.restart().resume();
        await(() -> text(m, R.id.activity_margin_call_hint).startsWith("Settlement price 41000 USD/BTC"));

        // This user confirms with a fingerprint.
        PrefsHelper.getInstance().putBoolean("FINGER_STATE", true);
        // 0.006 is more than the 0.005 BTC free, and the hint says so at once, with no waiting.
        enter(m, R.id.activity_margin_call_amount_et, "0.006");
        assertEquals("Insufficient balance", text(m, R.id.activity_margin_call_hint));
        Steps.tap(m, R.id.activity_margin_call_confirm);
        // No biometric prompt appears: the confirm tap does nothing while the amount is over the
        // balance.
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());

        enter(m, R.id.activity_margin_call_amount_et, "0.005");
        // The pledge becomes 0.005 + 0.005 = 0.01 BTC, so liquidation is 100 / 0.9 / 0.01 =
        // 11111.11 and the warning is 100 / 0.8 / 0.01 = 12500.00.
        await(() -> text(m, R.id.activity_margin_call_close_price_tv).equals("11111.11 USD/BTC")
                && text(m, R.id.activity_margin_call_warning_price_tv).equals("12500.00 USD/BTC"));
        Steps.tap(m, R.id.activity_margin_call_confirm);
        // Passing the prompt is what sends the top-up, and no PIN is typed.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        Steps.awaitToast("Success");
        assertTrue(m.isFinishing());
        JSONObject loan = Backend.orders(PHONE, "loan").get(0);
        assertEquals(0, new BigDecimal("0.01").compareTo(loan.getBigDecimal("sourceamount")));
        // The order's marketprice takes the new liquidation price.
        assertEquals("11111.11", loan.getString("marketprice"));
        // All 0.005 free BTC went into the pledge.
        assertEquals(0, BigDecimal.ZERO.compareTo(Backend.balance(PHONE, "BTC")));
    }

    @Test
    public void theOrderStatusFollowsTheMarketAndTheClockAndBothLeadToTheTopUp() {
        placeLoan();
        // At 24000 the pledge is worth 120 USD, between the 22,222.22 liquidation price and the
        // 25,000 warning price.
        LoanRoutes.setPrice("btc", "24000");
        PledgeOrderActivity list = Steps.launch(PledgeOrderActivity.class, new Intent());
        View row = awaitRow(list, R.id.activity_pledge_order_recycler);
        assertEquals("Close to liquidation", rowText(row, R.id.adapter_pledge_order_status));
        row.performClick();
        // The row's tap starts the detail, and the test launches the detail from that Intent.
        PledgeOrderDetailActivity d = Steps.launch(PledgeOrderDetailActivity.class, shadowOf(list).getNextStartedActivity());
        assertEquals("Margin call", text(d, R.id.activity_pledge_order_detail_type));
        Steps.tap(d, R.id.activity_pledge_order_detail_make_up);
        assertMarginExtras(shadowOf(d).getNextStartedActivity());

        // Eight days on, the loan is overdue; its position link opens the top-up for this order.
        LoanRoutes.passDays(PHONE, 8);
        // A new list fetches the orders again after the clock has moved.
        PledgeOrderActivity later = Steps.launch(PledgeOrderActivity.class, new Intent());
        View overdue = awaitRow(later, R.id.activity_pledge_order_recycler);
        assertEquals("Overdue", rowText(overdue, R.id.adapter_pledge_order_status));
        overdue.performClick();
        PledgeOrderDetailActivity od = Steps.launch(PledgeOrderDetailActivity.class, shadowOf(later).getNextStartedActivity());
        assertEquals("Overdue", text(od, R.id.activity_pledge_order_detail_type));
        // Overdue orders show the settlement price here; 40,000 is the price at which the loan was
        // placed, not today's 24000.
        assertEquals("Settlement price", text(od, R.id.activity_pledge_order_detail_item_seven_key));
        assertEquals("40,000 USD/BTC", text(od, R.id.activity_pledge_order_detail_item_seven_value));
        // 25,000 = 100 / 0.8 / 0.005 is the warning price; 22,222.22 below it is the liquidation
        // price.
        assertEquals("25,000 USD/BTC", text(od, R.id.activity_pledge_order_detail_item_eight_value));
        assertEquals("22,222.22 USD/BTC", text(od, R.id.activity_pledge_order_detail_item_nine_value));
        Steps.tap(od, R.id.activity_pledge_order_detail_position_tv);
        Intent top = shadowOf(od).getNextStartedActivity();
        assertMarginExtras(top);
        MarginCallActivity m = Steps.launch(MarginCallActivity.class, top);
        // No amount has been typed yet, so no liquidation price is worked out.
        assertEquals("- USD/BTC", text(m, R.id.activity_margin_call_close_price_tv));
    }

    @Test
    public void aLoanDueShowsTheReminderWhoseButtonsOpenOrdersAndReceiveOrJustClose() {
        // 100 USDC received; 100.23 USDC are due within the week.
        placeLoan();
        // The controller is kept so the home screen can be destroyed before the second visit.
        ActivityController<MainActivity> home = Steps.start(MainActivity.class, new Intent());
        MainActivity main = home.get();
        PopupWindow[] popup = new PopupWindow[1];
        // The popup is caught as the latest one the application showed, and the array lets the
        // lambda hand it out.
        await(() -> (popup[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null
                && popup[0].isShowing());
        View view = popup[0].getContentView();
        // The 100 USDC held is less than the 100.23 due.
        assertEquals("Insufficient balance for repayment", rowText(view, R.id.popup_need_pay_title));
        // The time left counts down from the loan's seven-day term.
        assertTrue(rowText(view, R.id.popup_need_pay_content).contains("6 days"));

        view.findViewById(R.id.popup_need_pay_charge).performClick();
        Intent receive = shadowOf(main).getNextStartedActivity();
        assertEquals(ReceiveActivity.class.getName(), receive.getComponent().getClassName());
        assertEquals("USDC", receive.getStringExtra("COIN_TYPE"));
        // The charge button starts receiving USDC and closes the reminder.
        assertFalse(popup[0].isShowing());

        // The dismissed popup's view still answers clicks, so its detail button can be tried as
        // well.
        view.findViewById(R.id.popup_need_pay_detail).performClick();
        Intent orders = shadowOf(main).getNextStartedActivity();
        // category 1 selects which orders MyOrderActivity lists; the loan row below shows the
        // amount due.
        assertEquals(1, orders.getIntExtra("category", 0));
        MyOrderActivity my = Steps.launch(MyOrderActivity.class, orders);
        View row = awaitRow(my, R.id.activity_my_order_recycler);
        assertEquals("100.23 USD", rowText(row, R.id.adapter_pledge_order_repayment_amount));

        // With enough to repay and under three days left, the reminder tells the time left and only closes.
        home.pause().stop().destroy();
        // 200 USDC covers the 100.23 due, so the charge button is hidden.
        Backend.setBalance(PHONE, "USDC", "200");
        // Five days into a seven-day loan leaves fewer than three.
        LoanRoutes.passDays(PHONE, 5);
        MainActivity later = Steps.launch(MainActivity.class, new Intent());
        // Waits for a popup with a new content view, not the one left from the first visit.
        await(() -> (popup[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()).getContentView() != view
                && popup[0].isShowing());
        View soon = popup[0].getContentView();
        assertEquals("Repayment due soon", rowText(soon, R.id.popup_need_pay_title));
        assertEquals("Your loan order is due in 1 day. Please repay it in time.", rowText(soon, R.id.popup_need_pay_content));
        assertEquals(View.GONE, soon.findViewById(R.id.popup_need_pay_charge).getVisibility());
        // Drains the started-activity queue, so the check after the tap sees only what the tap
        // started.
        while (shadowOf(later).getNextStartedActivity() != null) {
            // What the home screen started on its own (a permission request) is not the reminder's doing.
        }
        soon.findViewById(R.id.popup_need_pay_detail).performClick();
        assertFalse(popup[0].isShowing());
        // In this variant the detail button only closes the popup.
        assertNull(shadowOf(later).getNextStartedActivity());
    }

    /** The extras LoanFragment passes for 100 USDC over 7 days at a 50 % pledge ratio. */
    private static Intent confirmIntent() {
        // TERMSDATA "7 1" with TERMSID and INTERESTID 1 is the first term, the same one the apply
        // screen passes after a pair is chosen again.
        return new Intent().putExtra("LOANAMOUNT", "100").putExtra("TERMSDATA", "7 1").putExtra("INTERESTRATE", 12.0)
                .putExtra("PLEDGEAMOUNT", "0.005").putExtra("PLEDGERATE", 50.0).putExtra("PLEDGEID", 1)
                .putExtra("TERMSID", 1).putExtra("INTERESTID", 1).putExtra("TARGETCURRENCY", "usdc")
                .putExtra("SOURCECURRENCY", "btc").putExtra("PROMOCODE", "");
    }

    private static void awaitConfirmReady(PledgeConfirmActivity c) {
        // Also whether this device is new: the screen asks for an SMS code only once it has heard so.
        await(() -> text(c, R.id.activity_pledge_detail_close_tv).startsWith("Liquidation price")
                && text(c, R.id.activity_pledge_detail_interes_tv).endsWith("USD")
                && text(c, R.id.activity_pledge_detail_settle_price_tv).endsWith("USD/BTC")
                && firstTime(c) != Backend.knownDevice(PHONE));
    }

    /**
     * Reads the private isFirstTime flag by reflection; a missing field fails the test instead of
     * giving a default.
     */
    private static boolean firstTime(PledgeConfirmActivity c) {
        try {
            java.lang.reflect.Field field = PledgeConfirmActivity.class.getDeclaredField("isFirstTime");
            field.setAccessible(true);
            return field.getBoolean(c);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A 100 USDC loan for 7 days pledging 0.005 of 0.01 BTC, placed through the confirm screen. */
    private static void placeLoan() {
        placeLoans(1);
    }

    /** Loans placed one after another from one device: only the first asks for an SMS code. */
    private static void placeLoans(int count) {
        // One 0.005 BTC pledge per loan plus 0.005 to spare: 11 loans start from 0.06 BTC and
        // leave 0.005 free.
        Backend.setBalance(PHONE, "BTC", new BigDecimal("0.005").multiply(BigDecimal.valueOf(count + 1)).toPlainString());
        for (int i = 0; i < count; i++) {
            PledgeConfirmActivity c = Steps.launch(PledgeConfirmActivity.class, confirmIntent());
            awaitConfirmReady(c);
            Steps.tap(c, R.id.activity_pledge_detail_sure_tv);
            // Only the first loan meets an unknown device; after it the back end knows the device.
            if (i == 0) {
                sendAndEnterSmsCode(c, false);
            }
            enterPin("123456");
            // Each loan must reach the result screen before the next one starts.
            assertEquals(PayResultActivity.class.getName(), Steps.awaitStarted(c).getComponent().getClassName());
        }
    }

    /** Sends the code from the dialog a first-time device gets, and enters it (or a wrong one). */
    private static void sendAndEnterSmsCode(Activity c, boolean wrong) {
        // Idling lets the confirm tap's posted work show the dialog tagged "otc".
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) ((PledgeConfirmActivity) c).getSupportFragmentManager().findFragmentByTag("otc");
        View view = dialog.getView();
        view.findViewById(R.id.dialog_verify_code_send).performClick();
        // Waits for the code the back end sent. The wrong variant is that code plus one, kept to
        // six digits, so 999999 becomes 000000 and never matches.
        await(() -> Backend.lastSmsCode(PHONE) != null);
        ((EditText) view.findViewById(R.id.dialog_verify_code_et)).setText(wrong
                ? String.format("%06d", (Integer.parseInt(Backend.lastSmsCode(PHONE)) + 1) % 1000000) : Backend.lastSmsCode(PHONE));
        // Confirm submits the entered code, and the PIN dialog comes next.
        view.findViewById(R.id.dialog_verify_code_confirm).performClick();
    }

    private static List<Dialog> pinDialogs() {
        // Idles first so that a dialog posted by the last tap is shown.
        shadowOf(Looper.getMainLooper()).idle();
        List<Dialog> found = new java.util.ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only PIN dialogs still showing count, since the shown-dialog list also keeps dialogs
            // that have closed.
            if (d instanceof PinDialog && d.isShowing()) {
                found.add(d);
            }
        }
        return found;
    }

    private static void enterPin(String pin) {
        List<Dialog> shown = pinDialogs();
        // Exactly one open PIN dialog means the text goes to the one the tap opened. No confirm
        // tap follows, so the dialog acts on the six typed digits.
        assertEquals(1, shown.size());
        ((EditText) shown.get(0).findViewById(R.id.dialog_pin_input_et)).setText(pin);
    }

    /** Types into a field that has the focus, as the screens' watchers expect of a user's typing. */
    private static void enter(Activity a, int id, String value) {
        EditText edit = a.findViewById(id);
        edit.requestFocus();
        edit.setText(value);
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View awaitRow(Activity a, int recycler) {
        RecyclerView list = a.findViewById(recycler);
        // Waits until the first child is an order row, not just any child.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0
                && list.getChildAt(0).findViewById(R.id.adapter_pledge_order_title) != null);
        return list.getChildAt(0);
    }

    /** Opens the detail of the list's order at a position, as a tap on its row does. */
    private static PledgeOrderDetailActivity open(PledgeOrderActivity list, int position) {
        RecyclerView recycler = list.findViewById(R.id.activity_pledge_order_recycler);
        // Scrolls and idles so the row at that position is laid out and has a holder to click.
        recycler.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        return Steps.launch(PledgeOrderDetailActivity.class, shadowOf(list).getNextStartedActivity());
    }

    /** The top-up screen's Intent as the order detail builds it, taken from the list and the detail. */
    private static Intent marginIntentFromTheOrder() {
        // Follows the user's path: the list, its first order, then the make-up button.
        PledgeOrderActivity list = Steps.launch(PledgeOrderActivity.class, new Intent());
        awaitRow(list, R.id.activity_pledge_order_recycler).performClick();
        PledgeOrderDetailActivity d = Steps.launch(PledgeOrderDetailActivity.class, shadowOf(list).getNextStartedActivity());
        Steps.tap(d, R.id.activity_pledge_order_detail_make_up);
        Intent intent = shadowOf(d).getNextStartedActivity();
        assertMarginExtras(intent);
        return intent;
    }

    private static void assertMarginExtras(Intent intent) {
        // Checked against the first loan the back end recorded.
        JSONObject loan = Backend.orders(PHONE, "loan").get(0);
        assertEquals(MarginCallActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(loan.getString("tradeid"), intent.getStringExtra("TRADEID"));
        assertEquals(1, intent.getIntExtra("LENDINGRATIO", 0));
        assertEquals("btc", intent.getStringExtra("SOURCECURRENCY"));
        assertEquals("usdc", intent.getStringExtra("TARGETCURRENCY"));
        // The amounts are the order's own: 0.005 BTC pledged for 100 USDC.
        assertEquals("0.005", intent.getStringExtra("SOURCEAMOUNT"));
        assertEquals("100", intent.getStringExtra("TARGETAMOUNT"));
    }

    @Test
    public void theRepaymentOfAnOrderNearLiquidationOrOverdueIsInUsd() {
        placeLoan();
        // Close to liquidation, as in the status test.
        LoanRoutes.setPrice("btc", "24000");
        PledgeOrderActivity list = Steps.launch(PledgeOrderActivity.class, new Intent());
        awaitRow(list, R.id.activity_pledge_order_recycler).performClick();
        PledgeOrderDetailActivity near = Steps.launch(PledgeOrderDetailActivity.class, shadowOf(list).getNextStartedActivity());
        // The repayment stays at 100.23 USD near liquidation and, further down, when the loan is
        // overdue.
        assertEquals("100.23 USD", text(near, R.id.activity_pledge_order_detail_item_four_value));
        LoanRoutes.passDays(PHONE, 8);
        PledgeOrderActivity later = Steps.launch(PledgeOrderActivity.class, new Intent());
        awaitRow(later, R.id.activity_pledge_order_recycler).performClick();
        PledgeOrderDetailActivity overdue = Steps.launch(PledgeOrderDetailActivity.class, shadowOf(later).getNextStartedActivity());
        assertEquals("Overdue", text(overdue, R.id.activity_pledge_order_detail_type));
        assertEquals("100.23 USD", text(overdue, R.id.activity_pledge_order_detail_item_four_value));
    }

    @Test
    public void aRateAnsweredAfterTheConfirmScreenPausedStartsNoCountdownUntilItResumes() {
        // The controller is kept for pausing and resuming.
        ActivityController<PledgeConfirmActivity> screen = Steps.start(PledgeConfirmActivity.class, confirmIntent());
        PledgeConfirmActivity c = screen.get();
        String countdown = c.getString(R.string.Refresh_exchange_after_seconds);
        // The countdown string ends the rate text while a countdown runs.
        await(() -> text(c, R.id.activity_pledge_detail_settle_rate_tv).endsWith(countdown));
        // The countdown ends and asks for the rate again; the screen pauses before the answer comes.
        LoanRoutes.setPrice("btc", "50000");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // Paused after the new request went out but before its answer is handled.
        screen.pause();
        // The answer still updates the price while the screen is paused.
        await(() -> text(c, R.id.activity_pledge_detail_settle_price_tv).equals("50,000.00 USD/BTC"));
        String shown = text(c, R.id.activity_pledge_detail_settle_rate_tv);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds later the text has not changed, so no countdown ticks while paused.
        assertEquals(shown, text(c, R.id.activity_pledge_detail_settle_rate_tv));
        screen.resume();
        // Resuming starts the countdown, which changes the text.
        await(() -> !text(c, R.id.activity_pledge_detail_settle_rate_tv).equals(shown));
    }

    @Test
    public void aPairChosenAgainTakesItsFirstTermAndAResumeKeepsAPledgeOverTheBalanceRefused() {
        Backend.setBalance(PHONE, "BTC", "0.01");
        ActivityController<LendingActivity> screen = Steps.start(LendingActivity.class, new Intent());
        LendingActivity a = screen.get();
        await(() -> text(a, R.id.fragment_loan_term_tv).equals("Annual interest rate 12.0%")
                && text(a, R.id.fragment_loan_pledge_at_most).equals("Available to pledge 0.01 BTC")
                && text(a, R.id.fragment_loan_rate_tv).equals("Rate 1 USDC = 1 USD"));
        RecyclerView terms = a.findViewById(R.id.fragment_loan_term_recycler);
        // Position 1 is the month at 10 %.
        terms.findViewHolderForAdapterPosition(1).itemView.performClick();
        await(() -> text(a, R.id.fragment_loan_term_tv).equals("Annual interest rate 10.0%"));
        // The pair chosen again reloads its terms into a new list, and the first of them is the one taken.
        RecyclerView.Adapter<?> shown = terms.getAdapter();
        // Opens the popup of pairs.
        Steps.tap(a, R.id.fragment_loan_type_ll);
        RecyclerView pairs = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_pay_and_receive_recycler);
        // A holder for the first pair is built and bound straight from the popup list's adapter;
        // its click stands for choosing that pair.
        RecyclerView.ViewHolder pair = pairs.getAdapter().createViewHolder(pairs, pairs.getAdapter().getItemViewType(0));
        pairs.getAdapter().bindViewHolder(pair, 0);
        pair.itemView.performClick();
        // A new adapter shows that the terms were reloaded.
        await(() -> terms.getAdapter() != shown);
        enter(a, R.id.fragment_loan_amount_et, "100");
        await(() -> text(a, R.id.fragment_loan_need_pledge_et).equals("0.005") && a.findViewById(R.id.fragment_loan_loan_now).isSelected());
        Steps.tap(a, R.id.fragment_loan_loan_now);
        Intent next = shadowOf(a).getNextStartedActivity();
        // The first term again, not the month chosen before.
        assertEquals("7 1", next.getStringExtra("TERMSDATA"));
        assertEquals(1, next.getIntExtra("TERMSID", 0));

        // A pledge over the free balance stays refused when the screen comes back.
        enter(a, R.id.fragment_loan_amount_et, "400");
        // 400 / 20000 = 0.02 BTC, which is more than the 0.01 free.
        await(() -> text(a, R.id.fragment_loan_need_pledge_et).equals("0.02"));
        // Settled so every pending answer is in before the check.
        Steps.settle();
        assertFalse(a.findViewById(R.id.fragment_loan_loan_now).isSelected());
        // Pausing and resuming must not select the button again.
        screen.pause().resume();
        assertFalse(a.findViewById(R.id.fragment_loan_loan_now).isSelected());
    }

    @Test
    public void marginTopUpWithoutTheFreeBalanceSaysSoAndKeepsTheTypedAmount() throws Exception {
        // The back end is down: the balance cannot be had.
        Backend.stop();
        // The extras the order detail passes for a 100 USDC loan pledging 0.005 BTC.
        MarginCallActivity m = Steps.launch(MarginCallActivity.class, new Intent().putExtra("TRADEID", "1")
                .putExtra("LENDINGRATIO", 1).putExtra("SOURCECURRENCY", "btc").putExtra("TARGETCURRENCY", "usdc")
                .putExtra("SOURCEAMOUNT", "0.005").putExtra("TARGETAMOUNT", "100"));
        // With the back end down the balance request fails, and the screen says so.
        Steps.awaitToast("Failed");
        enter(m, R.id.activity_margin_call_amount_et, "0.001");
        // The typed amount stays even though no balance is known.
        assertEquals("0.001", text(m, R.id.activity_margin_call_amount_et));
    }
}
