/*
 * Drives the payment screens under Robolectric against the in-process Backend and PayRoutes, then
 * checks both what the screens show and what the back end recorded. setUp resets the back end,
 * logs PHONE in and turns fingerprint off, so every test starts from the same state. Tests seed
 * balances, PIN tokens and plans through Backend, PayRoutes or applyPlan, and walk each screen
 * with the Steps helpers. The private helpers below open popups until their choices have loaded,
 * lay out RecyclerView rows so they can be read or clicked, and tap send until the SMS dialog
 * appears.
 */
package com.app.mixpay;

import static com.app.mixpay.Steps.await;
import static com.app.mixpay.Steps.awaitStarted;
import static com.app.mixpay.Steps.tap;
import static com.app.mixpay.Steps.text;
import static com.app.mixpay.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.mixpay.beans.PayPlanBean;
import com.app.mixpay.ui.BankChooseActivity;
import com.app.mixpay.ui.ChargeRecordActivity;
import com.app.mixpay.ui.ElectricityPayConfirmActivity;
import com.app.mixpay.ui.MyPlanActivity;
import com.app.mixpay.ui.MyPlanDetailActivity;
import com.app.mixpay.ui.PayElectricityActivity;
import com.app.mixpay.ui.PayResultActivity;
import com.app.mixpay.ui.ProtocolActivity;
import com.app.mixpay.ui.QRPayActivity;
import com.app.mixpay.utils.Md5Util;
import com.app.mixpay.utils.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;
import java.util.List;

import backend.Backend;
import backend.PayRoutes;

/** The payment jobs (issue 12): scan and pay in CNY, electricity bill plans, their changes and their charges. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

    /**
     * Account key for every Backend and PayRoutes call in this class, and the number setUp logs in
     * with.
     */
    private static final String PHONE = "+86-13800000000";
    /**
     * Passed as the MIXPAY extra of the pay screen; the order the back end records must carry it
     * back as its address.
     */
    private static final String ALIPAY_CODE = "https://qr.alipay.com/fkx19377ltqjl3kwyfvdb5f";

    /** Each test ends the screens it left. */
    @After
    public void endScreens() {
        Steps.endScreens();
    }

    @Before
    public void setUp() throws Exception {
        Steps.backend();
        Steps.loggedIn(PHONE);
        // PrefsHelper keeps the first test's preferences for the whole run: no fingerprint unless a test turns it on.
        PrefsHelper.getInstance().putBoolean("FINGER_STATE", false);
    }

    @Test
    public void scanAndPayChoosesAWalletChecksSmsAndPinAndPaysTheCnyAmount() {
        Backend.setBalance(PHONE, "btc", "0.01");
        Backend.setBalance(PHONE, "eth", "1");
        // The back end holds the MD5 hex of the PIN, so typePin("135790") below matches and any
        // other PIN does not.
        Backend.setPinToken(PHONE, Md5Util.md5Hex("135790"));
        QRPayActivity pay = Steps.launch(QRPayActivity.class, new Intent().putExtra("MIXPAY", ALIPAY_CODE));
        EditText amount = pay.findViewById(R.id.activity_ortpay_trans_amount_value);
        // BTC: 0.01 at 480000 CNY is below the 5000 CNY limit, so the balance bounds the range.
        await(() -> String.valueOf(amount.getHint()).endsWith(" 10-4800.00"));
        assertEquals("Available  4800.00 CNY", text(pay, R.id.activity_ortpay_trans_available_tv));

        // Position 4 of the wallet list is the ETH wallet here, as the rate and balance checked
        // next show.
        choose(pay, R.id.activity_ortpay_trans_balance_rl, 4);
        await(() -> text(pay, R.id.activity_ortpay_trans_rate).equals("Rate  ¥18000.00/ETH")
                && text(pay, R.id.activity_ortpay_trans_balance).startsWith("Ethereum - 1"));
        // 1 ETH at 18000 CNY is worth more than the 5000 CNY limit, so the limit bounds the range
        // and the hint shows it without decimals.
        assertEquals("Please enter 10-5000", amount.getHint().toString());
        type(pay, R.id.activity_ortpay_trans_amount_value, "100");
        // The send button is selected only once the typed amount lies inside the range; 100 is
        // inside 10-5000.
        assertTrue(pay.findViewById(R.id.activity_ortpay_trans_send).isSelected());

        Dialog sms = sendForSms(pay);
        // Send in the dialog asks the back end to issue a code; the wait makes sure one exists
        // before it is read.
        sms.findViewById(R.id.dialog_verify_code_send).performClick();
        await(() -> Backend.lastSmsCode(PHONE) != null);
        ((TextView) sms.findViewById(R.id.dialog_verify_code_et)).setText(Backend.lastSmsCode(PHONE));
        sms.findViewById(R.id.dialog_verify_code_confirm).performClick();
        // The PIN is asked only after the SMS code has been confirmed.
        Steps.typePin("135790");

        // awaitStarted gives the intent of the result screen the pay screen starts; RESULT_TYPE 3
        // is the outcome that screen shows as Pay_success.
        Intent result = awaitStarted(pay);
        assertEquals(3, result.getIntExtra("RESULT_TYPE", 0));
        // 100 CNY at 18000 CNY/ETH is 0.00555556 ETH to 8 places, and 1 - 0.00555556 = 0.99444444.
        assertEquals(new BigDecimal("0.99444444"), Backend.balance(PHONE, "eth"));
        JSONObject order = Backend.orders(PHONE, "qrpay").get(0);
        assertEquals(ALIPAY_CODE, order.getString("address"));
        assertEquals("100", order.getString("cny"));
        // The result screen is launched with the same intent, to check the text it shows for type
        // 3.
        PayResultActivity shown = Steps.launch(PayResultActivity.class, result);
        assertEquals(shown.getString(R.string.Pay_success), text(shown, R.id.activity_pay_result_content));
    }

    @Test
    public void scanAndPayRefusesAnAmountOverTheBalanceAShortCodeAndAWrongPinThenPaysByFingerprint() {
        Backend.setBalance(PHONE, "btc", "0.01");
        Backend.setPinToken(PHONE, Md5Util.md5Hex("135790"));
        QRPayActivity pay = Steps.launch(QRPayActivity.class, new Intent().putExtra("MIXPAY", ALIPAY_CODE));
        EditText amount = pay.findViewById(R.id.activity_ortpay_trans_amount_value);
        await(() -> String.valueOf(amount.getHint()).endsWith(" 10-4800.00"));
        // More than the balance is worth: the button stays off and a tap sends nothing.
        type(pay, R.id.activity_ortpay_trans_amount_value, "4800.01");
        tap(pay, R.id.activity_ortpay_trans_send);
        // No fragment tagged "otc" means the SMS dialog never came up, so nothing was sent.
        assertNull(pay.getSupportFragmentManager().findFragmentByTag("otc"));

        type(pay, R.id.activity_ortpay_trans_amount_value, "200");
        Dialog sms = sendForSms(pay);
        ((TextView) sms.findViewById(R.id.dialog_verify_code_et)).setText("12345");
        sms.findViewById(R.id.dialog_verify_code_confirm).performClick();
        Steps.awaitToast(pay.getString(R.string.verify_code_incorrect));
        assertNull(Steps.showingPin());

        sms = sendForSms(pay);
        sms.findViewById(R.id.dialog_verify_code_send).performClick();
        await(() -> Backend.lastSmsCode(PHONE) != null);
        ((TextView) sms.findViewById(R.id.dialog_verify_code_et)).setText(Backend.lastSmsCode(PHONE));
        sms.findViewById(R.id.dialog_verify_code_confirm).performClick();
        // Clears the toasts recorded so far, so the check below sees one raised by the PIN step.
        ShadowToast.reset();
        Steps.typePin("246800");
        Steps.awaitToast("Wrong security PIN");
        // A wrong PIN still opens the result screen, but with type 4 instead of 3, and no coin
        // moves and no order is made.
        assertEquals(4, shadowOf(pay).getNextStartedActivity().getIntExtra("RESULT_TYPE", 0));
        assertEquals(new BigDecimal("0.01"), Backend.balance(PHONE, "btc"));
        assertTrue(Backend.orders(PHONE, "qrpay").isEmpty());

        // With fingerprint on, the PIN token kept at login goes instead.
        PrefsHelper.getInstance().putBoolean("FINGER_STATE", true);
        // The kept PIN is the same MD5 hex the back end holds, which is what the fingerprint path
        // sends.
        PrefsHelper.getInstance().putString("PIN", Md5Util.md5Hex("135790"));
        sms = sendForSms(pay);
        ((TextView) sms.findViewById(R.id.dialog_verify_code_et)).setText(Backend.lastSmsCode(PHONE));
        sms.findViewById(R.id.dialog_verify_code_confirm).performClick();
        await(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        // Robolectric's biometric shadow reports success, which stands for the user's fingerprint.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        assertEquals(3, awaitStarted(pay).getIntExtra("RESULT_TYPE", 0));
        // Index 0 is the only order, as the refused PIN recorded none.
        assertEquals("200", Backend.orders(PHONE, "qrpay").get(0).getString("cny"));
    }

    @Test
    public void aNewBillPlanIsFilledInConfirmedWithItsAgreementAndSubmitted() {
        // The mine page's electricity entry opens a new plan.
        PayElectricityActivity form = Steps.launch(PayElectricityActivity.class, Steps.fromMinePage(R.id.fragment_profile_electricity));
        type(form, R.id.activity_pay_electricity_amount_et, "1000");
        // The popup is confirmed with its preselected day, which the form shows as day 5.
        datePopup(form).getContentView().findViewById(R.id.popup_electricity_date_sure).performClick();
        assertEquals("Day 5 of every month", text(form, R.id.activity_pay_electricity_date_tv));
        // Coin position 0 is the one stored as "usdt".
        choose(form, R.id.activity_pay_electricity_coin_type_rl, 0);
        choose(form, R.id.activity_pay_electricity_account_type_rl, 1);
        assertEquals("Personal bank card", text(form, R.id.activity_pay_electricity_account_type_tv));
        type(form, R.id.activity_pay_electricity_account_detail_one_value, "Zhang San");
        type(form, R.id.activity_pay_electricity_account_detail_two_value, "6214830123456789");
        // No bank is known for this card number: the bank is picked from the stand-in's list.
        tap(form, R.id.activity_pay_electricity_bank_rl);
        // The request intent is kept so that the chooser's result can be handed back to the same
        // request.
        Intent choose = shadowOf(form).getNextStartedActivityForResult().intent;
        BankChooseActivity banks = Steps.launch(BankChooseActivity.class, choose);
        // Before any search the list holds 8 banks.
        await(() -> ((RecyclerView) banks.findViewById(R.id.activity_bank_choose_recycler)).getAdapter().getItemCount() == 8);
        type(banks, R.id.activity_bank_choose_edit, "Merchants");
        tap(banks, R.id.activity_bank_choose_search_tv);
        RecyclerView found = banks.findViewById(R.id.activity_bank_choose_recycler);
        assertEquals(1, found.getAdapter().getItemCount());
        click(found, 0);
        // Feeds the chooser's result code and intent to the form, as onActivityResult would on a
        // device.
        shadowOf(form).receiveResult(choose, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
        // The English search term found the bank that the form shows by its Chinese name.
        assertEquals("招商银行", text(form, R.id.activity_pay_electricity_bank_tv));

        tap(form, R.id.activity_pay_electricity_sure_tv);
        ElectricityPayConfirmActivity confirm = Steps.launch(ElectricityPayConfirmActivity.class, awaitStarted(form));
        // The typed 1000 is shown with a thousands separator and 2 decimals.
        assertEquals("1,000.00 CNY", text(confirm, R.id.activity_electric_pay_confirm_amount));
        // The card number is shown in groups of four.
        assertEquals("6214 8301 2345 6789", text(confirm, R.id.activity_electric_pay_confirm_two_value));
        // For a personal bank card the first detail row is labelled Card_belong.
        assertEquals(confirm.getString(R.string.Card_belong), text(confirm, R.id.activity_electric_pay_confirm_one_key));
        tap(confirm, R.id.activity_electric_pay_confirm_protocol_tv);
        Intent agreement = shadowOf(confirm).getNextStartedActivity();
        // The agreement link asks for protocol type 4, which the protocol screen shows as the bill
        // payment agreement.
        assertEquals(4, agreement.getIntExtra("PROTOCOL_TYPE", 0));
        ProtocolActivity protocol = Steps.launch(ProtocolActivity.class, agreement);
        assertTrue(text(protocol, R.id.activity_protocol_content_tv).startsWith("Bill payment agreement"));

        tap(confirm, R.id.activity_electric_pay_confirm_sure);
        Steps.awaitToast(confirm.getString(R.string.success));
        assertTrue(confirm.isFinishing());
        JSONObject plan = PayRoutes.plans(PHONE).get(0);
        // Entered as "1000", the amount is stored as "1000.00"; the payday "Day 5 of every month"
        // is stored as "5".
        assertEquals("1000.00", plan.getString("amount"));
        assertEquals("5", plan.getString("payday"));
        assertEquals("usdt", plan.getString("coin"));
        assertEquals("个人银行卡", plan.getString("type"));
        assertEquals("Zhang San", plan.getString("accountname"));
        assertEquals("6214830123456789", plan.getString("accountno"));
        assertEquals("招商银行", plan.getString("bankname"));
    }

    @Test
    public void myPlansListRefreshesOpensAPlanInEnglishChangesItInPlaceAndDeletesIt() throws Exception {
        // One plan exists before the list opens, so the first load shows exactly one row.
        applyPlan("1000", "6225881234567890", "招商银行");
        // The list is reached by the new plan form's link.
        PayElectricityActivity form = Steps.launch(PayElectricityActivity.class, Steps.fromMinePage(R.id.fragment_profile_electricity));
        tap(form, R.id.activity_pay_electricity_my_plan);
        MyPlanActivity list = Steps.launch(MyPlanActivity.class, awaitStarted(form));
        RecyclerView plans = list.findViewById(R.id.activity_my_plan_recycler);
        await(() -> items(plans) == 1);
        // Added after the list loaded, this plan only appears after a refresh.
        applyPlan("2000", "6222021234567890", "中国工商银行");
        // Pulled again before the first refresh is answered, the list shows each plan once.
        Steps.refreshTwice(list.findViewById(R.id.activity_my_plan_refresh));
        // Two, not three or four: neither pull adds a plan twice.
        assertEquals(2, items(plans));
        // Row 1 is the 2000 CNY plan added second.
        click(plans, 1);

        MyPlanDetailActivity detail = Steps.launch(MyPlanDetailActivity.class, awaitStarted(list));
        // The detail screen shows the stored account type and bank by their English names.
        await(() -> text(detail, R.id.activity_my_plan_detail_account_type).equals("Personal bank card")
                && text(detail, R.id.activity_my_plan_detail_bank_name).equals("Industrial and Commercial Bank of China"));
        assertEquals("2,000.00 CNY", text(detail, R.id.activity_my_plan_detail_amount));
        assertEquals("Day 5 of every month", text(detail, R.id.activity_my_plan_detail_date));
        assertEquals("6222 0212 3456 7890", text(detail, R.id.activity_my_plan_detail_two_value));

        tap(detail, R.id.activity_my_plan_detail_modify);
        PayElectricityActivity change = Steps.launch(PayElectricityActivity.class, awaitStarted(detail));
        assertEquals(change.getString(R.string.Modify_plan), text(change, R.id.activity_pay_electricity_title));
        // In change mode the form is filled from the plan, amount with 2 decimals.
        assertEquals("2000.00", text(change, R.id.activity_pay_electricity_amount_et));
        type(change, R.id.activity_pay_electricity_amount_et, "2500");
        ShadowToast.reset();
        tap(change, R.id.activity_pay_electricity_sure_tv);
        Steps.awaitToast(change.getString(R.string.success));
        // A change updates the plan in place: still two plans, and the second one holds the new
        // values.
        assertEquals(2, PayRoutes.plans(PHONE).size());
        JSONObject changed = PayRoutes.plans(PHONE).get(1);
        // A changed amount is stored as typed ("2500"), unlike a new plan's "1000.00".
        assertEquals("2500", changed.getString("amount"));
        assertEquals("中国工商银行", changed.getString("bankname"));

        // Plan 0 is opened straight from its stored record, without going through the list.
        MyPlanDetailActivity first = Steps.launch(MyPlanDetailActivity.class, new Intent().putExtra("BEAN", bean(0)));
        ShadowToast.reset();
        tap(first, R.id.activity_my_plan_detail_delete);
        Steps.awaitToast(first.getString(R.string.Cancel_success));
        assertEquals(1, PayRoutes.plans(PHONE).size());
        // Deleting plan 0 leaves only the changed plan, identical in every field.
        assertEquals(changed, PayRoutes.plans(PHONE).get(0));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void chargeRecordsOfAPlanShowThePaidAndTheFailedCharge() {
        // One 1000 CNY plan charged from a 200 USDT balance.
        applyPlan("1000", "6225881234567890", "招商银行");
        Backend.setBalance(PHONE, "usdt", "200");
        int id = PayRoutes.plans(PHONE).get(0).getIntValue("chargeplanid");
        PayRoutes.charge(PHONE, id);
        PayRoutes.charge(PHONE, id);
        // At 7.20 CNY/USDT, 1000 CNY costs 138.88888889 USDT, leaving 61.11111111; the second
        // charge moves nothing and is kept as failed.
        assertEquals(new BigDecimal("61.11111111"), Backend.balance(PHONE, "usdt"));

        MyPlanDetailActivity detail = Steps.launch(MyPlanDetailActivity.class, new Intent().putExtra("BEAN", bean(0)));
        // Total and count take only the paid charge: 1000 CNY, once.
        assertEquals("1,000.00 CNY", text(detail, R.id.activity_my_plan_detail_total));
        assertEquals("1", text(detail, R.id.activity_my_plan_detail_count));
        tap(detail, R.id.activity_my_plan_detail_count_rl);
        ChargeRecordActivity records = Steps.launch(ChargeRecordActivity.class, shadowOf(detail).getNextStartedActivity());
        RecyclerView list = records.findViewById(R.id.activity_charge_record_recycler);
        await(() -> items(list) == 2);
        View paid = row(list, 0);
        assertEquals(records.getString(R.string.Complete), rowText(paid, R.id.adapter_charge_record_status));
        assertEquals("1,000.00 CNY", rowText(paid, R.id.adapter_charge_record_amount_value));
        assertEquals("7.20 CNY/USDT", rowText(paid, R.id.adapter_charge_record_rate_value));
        // A failed charge shows "-" for its amount.
        assertEquals("-", rowText(row(list, 1), R.id.adapter_charge_record_amount_value));
        // The holder that showed the paid charge is bound to the failed one, as the list does when scrolling.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>)
                ((ConcatAdapter) list.getAdapter()).getAdapters().get(0);
        // A fresh holder of the row type at position 0, bound by hand to positions 0 then 1.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        // The status must be cleared for the failed charge rather than keep the "Complete" from
        // position 0.
        assertEquals("", rowText(holder.itemView, R.id.adapter_charge_record_status));
    }

    @Test
    public void billPlanFormRefusesAnAmountBelowTheMinimumAndALongAccountNumberAndGuessesTheBank() {
        PayElectricityActivity form = Steps.launch(PayElectricityActivity.class, new Intent());
        // 999.99 is refused while the 1000 in the other tests is accepted.
        type(form, R.id.activity_pay_electricity_amount_et, "999.99");
        datePopup(form).getContentView().findViewById(R.id.popup_electricity_date_sure).performClick();
        choose(form, R.id.activity_pay_electricity_coin_type_rl, 0);
        choose(form, R.id.activity_pay_electricity_account_type_rl, 1);
        type(form, R.id.activity_pay_electricity_account_detail_one_value, "Zhang San");
        // With spaces in it, this number is one the form knows a bank for.
        type(form, R.id.activity_pay_electricity_account_detail_two_value, "6222 0212 3456 7890");
        tap(form, R.id.activity_pay_electricity_bank_rl);
        assertEquals("中国工商银行", text(form, R.id.activity_pay_electricity_bank_tv));
        // The bank was filled in from the number, so tapping the bank row opened no chooser.
        assertNull(shadowOf(form).getNextStartedActivity());
        tap(form, R.id.activity_pay_electricity_sure_tv);
        Steps.awaitToast(form.getString(R.string.Below_min_pay_amount));
        // A refused amount leaves the form without opening the confirm screen.
        assertNull(shadowOf(form).getNextStartedActivity());

        // A plan whose account number is longer than 20 is not saved when changed.
        applyPlan("1000", "6225881234567890", "招商银行");
        PayPlanBean plan = bean(0);
        // 21 digits, one over the 20 allowed.
        plan.setAccountno("622588123456789012345");
        // A BEAN extra opens the form in change mode for that plan.
        PayElectricityActivity change = Steps.launch(PayElectricityActivity.class, new Intent().putExtra("BEAN", plan));
        ShadowToast.reset();
        tap(change, R.id.activity_pay_electricity_sure_tv);
        // Nothing is sent: no loading dialog comes up for a request.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Steps.awaitToast(change.getString(R.string.Input_correct_account_no));
        // The stored plan keeps its 16-digit number.
        assertEquals("6225881234567890", PayRoutes.plans(PHONE).get(0).getString("accountno"));
    }

    /** A plan made as PayElectricityActivity hands it to the confirm screen, submitted there. */
    private static void applyPlan(String amount, String cardNo, String bank) {
        // The extras the form hands the confirm screen; the account type goes as both its label
        // and id 2.
        Intent intent = new Intent().putExtra("AMOUNT", amount).putExtra("DATE", "Day 5 of every month")
                .putExtra("COINTYPE", "USDT").putExtra("ACCOUNT_TYPE", "Personal bank card")
                .putExtra("ACCOUNT_NAME", "Zhang San").putExtra("ACCOUNT_NO", cardNo)
                .putExtra("BANK_NAME", bank).putExtra("ACCOUNT_TYPE_ID", 2);
        // Submission completes later, so the wait below looks for exactly one plan more than
        // before.
        int before = PayRoutes.plans(PHONE).size();
        ElectricityPayConfirmActivity confirm = Steps.launch(ElectricityPayConfirmActivity.class, intent);
        tap(confirm, R.id.activity_electric_pay_confirm_sure);
        await(() -> PayRoutes.plans(PHONE).size() == before + 1);
    }

    /** A stored plan as the app's plan list gives it. */
    private static PayPlanBean bean(int index) {
        // The JSON round trip yields the PayPlanBean that screens take as their BEAN extra.
        return JSON.parseObject(PayRoutes.plans(PHONE).get(index).toJSONString(), PayPlanBean.class);
    }

    /** Taps the row that opens a list of choices until its choices have come, and picks one. */
    private static void choose(Activity activity, int row, int position) {
        // One-element array, as the lambda can only capture effectively final locals.
        RecyclerView[] list = new RecyclerView[1];
        // await re-runs this until it returns true, so each round taps again until the choices
        // have loaded.
        await(() -> {
            tap(activity, row);
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            list[0] = popup.getContentView().findViewById(R.id.popup_pay_and_receive_recycler);
            // Done only when the popup's list has an adapter with at least one choice.
            return list[0].getAdapter() != null && list[0].getAdapter().getItemCount() > 0;
        });
        click(list[0], position);
    }

    /** The pay day popup, built when the pay days have come from the stand-in. */
    private static PopupWindow datePopup(Activity activity) {
        PopupWindow[] popup = new PopupWindow[1];
        await(() -> {
            tap(activity, R.id.activity_pay_electricity_date_rl);
            popup[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // Done once the latest popup exists and is showing.
            return popup[0] != null && popup[0].isShowing();
        });
        return popup[0];
    }

    /** The items a SwipeMenuRecyclerView shows, without its footer. */
    private static int items(RecyclerView list) {
        // The list's adapter is a ConcatAdapter; index 0 holds the rows, so footers are not
        // counted.
        return ((ConcatAdapter) list.getAdapter()).getAdapters().get(0).getItemCount();
    }

    private static View row(RecyclerView list, int position) {
        // Gives the list a 1080x1920 size and lays it out, as holders exist only after layout.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Clicks the laid-out row at that position.
     */
    private static void click(RecyclerView list, int position) {
        row(list, position).performClick();
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Taps send until the SMS code dialog is up: a tap made before the stand-in's first-time answer has come goes
     * straight to the PIN, as the screen then knows no better.
     */
    private static Dialog sendForSms(QRPayActivity pay) {
        // Until the screen has heard that the device is new, a tap asks for the PIN without an SMS code.
        await(() -> ReflectionHelpers.<Boolean>getField(pay, "firstTime"));
        // Holder the lambda can write, for the same reason as in choose.
        DialogFragment[] dialog = new DialogFragment[1];
        await(() -> {
            tap(pay, R.id.activity_ortpay_trans_send);
            // A DialogFragment's show is a pending transaction; running it now lets
            // findFragmentByTag see the dialog.
            pay.getSupportFragmentManager().executePendingTransactions();
            dialog[0] = (DialogFragment) pay.getSupportFragmentManager().findFragmentByTag("otc");
            return dialog[0] != null;
        });
        // The dialog's own views are used by the tests to enter and confirm the code.
        return dialog[0].getDialog();
    }

    @Test
    public void aBankSearchWithoutTheBankListShowsNoBank() throws Exception {
        // The bank list cannot be had: the back end is down.
        Backend.stop();
        BankChooseActivity banks = Steps.launch(BankChooseActivity.class, new Intent());
        // Lets the failed bank list request finish before the search is run.
        Steps.settle();
        type(banks, R.id.activity_bank_choose_edit, "Merchants");
        tap(banks, R.id.activity_bank_choose_search_tv);
        // With no list to search, the screen shows its no-data view.
        assertEquals(View.VISIBLE, banks.findViewById(R.id.activity_bank_choose_no_data_rl).getVisibility());
    }

    @Test
    public void aSubmittedPlansAccountStaysOutOfTheLog() {
        applyPlan("1000", "6214830123456789", "招商银行");
        // Every message logged while the plan was made must leave the card number out; the message
        // doubles as the failure text.
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("6214830123456789"));
        }
    }
}
