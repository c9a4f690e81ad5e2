/*
 * Robolectric tests drive the OTC buy and sell screens against a backend, then check both what the
 * screens show and what the backend recorded. Each test starts the backend and a logged-in user
 * through Steps, and seeds state through Backend, OtcRoutes or direct HTTP posts. It then launches
 * activities and reads their views, popups and started Intents. The waiting helpers poll until
 * asynchronous answers land, so a test acts only on a settled screen. Static state in MyApp and
 * the payment SDK's canned answer is reset after each test.
 */
package com.app.mixpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.app.mixpay.fragment.OtcFragment;
import com.app.mixpay.ui.BankChooseActivity;
import com.app.mixpay.ui.MainActivity;
import com.app.mixpay.ui.MyOrderActivity;
import com.app.mixpay.ui.OTCHistoryDetailActivity;
import com.app.mixpay.ui.OTCOrderListActivity;
import com.app.mixpay.ui.OTCSaleSuccessActivity;
import com.app.mixpay.ui.ReceiveTypeAddActivity;
import com.app.mixpay.ui.VerifyStatusActivity;
import com.app.mixpay.utils.AesUtil;
import com.app.mixpay.utils.Md5Util;
import com.app.mixpay.ui.PayResultActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import backend.Backend;
import backend.OtcRoutes;

/** The OTC jobs: buy and sell coins, receiving accounts, OTC orders. */
@RunWith(RobolectricTestRunner.class)
public class OtcJobsTest {

    /**
     * The user every test logs in as. Its PIN is registered with Backend.setPin and sent
     * MD5-hashed as the token when accounts are posted directly.
     */
    private static final String PHONE = "+86-13800000000";
    private static final String PIN = "246810";

    /**
     * Runs after each test. It closes the screens Steps opened and puts the payment answer back to
     * unpaid, which the first buy test relies on. It also clears the two MyApp statics, because
     * static fields outlive a test's activities and would leak into the next test.
     */
    @After
    public void forget() {
        Steps.endScreens();
        PayTask.setAnswer(PayTask.UNPAID, "");
        MyApp.otcBuyEnabled = false;
        MyApp.realnameAuditStatus = null;
    }

    /**
     * MainActivity opened on its OTC tab, as a caller asks with MAIN_WALLET "OTC", the quotes loaded. The tab loads the
     * buy quotes as it starts, resumes and hears the home page's flags: all are answered before a test acts on it, as
     * a late one would overwrite what the test's tap asks for.
     */
    private static OtcFragment otcTab(MainActivity main) {
        // A one-element array, because the lambda passed to await can capture only effectively
        // final locals while the loop must still write the result.
        OtcFragment[] otc = new OtcFragment[1];
        Steps.await(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                // Only a fragment with a created view counts, since text() and findViewById below
                // would throw on a null view.
                if (f instanceof OtcFragment && f.getView() != null) {
                    otc[0] = (OtcFragment) f;
                }
            }
            // The tab is ready once the rate label is non-empty and the has-data container is
            // visible, meaning a quote was bound to the screen.
            return otc[0] != null && !text(otc[0], R.id.fragment_otc_rate_value).isEmpty()
                    && otc[0].getView().findViewById(R.id.fragment_otc_has_data).getVisibility() == View.VISIBLE;
        });
        // Settling after the first quote shows lets the remaining start, resume and flag answers
        // arrive, so none can overwrite a value the test sets next.
        Steps.settle();
        return otc[0];
    }

    /**
     * Casts the view to TextView, so it throws if the id names another view type or the fragment
     * has no view.
     */
    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    /**
     * The buy tab goes by CNY or by quantity as the home page's flags had come when it opened (an answer racing the
     * screen): taps "by amount / by quantity" until it goes by the given unit ("CNY" or the coin).
     */
    private static void goBy(OtcFragment otc, String unit) {
        // The tab has only two units, so one tap toggles to the other. The assertion then fails
        // the test if the toggle did not land on the asked unit.
        if (!unit.equals(text(otc, R.id.fragment_otc_amount_type))) {
            otc.getView().findViewById(R.id.fragment_otc_change_type_tv).performClick();
        }
        assertEquals(unit, text(otc, R.id.fragment_otc_amount_type));
    }

    private static View popup(int id) {
        // Only the most recent popup is searched, so an older popup still showing is ignored. The
        // view is looked up again after waiting because the lambda can only return a boolean.
        Steps.await(() -> {
            PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return w != null && w.isShowing() && w.getContentView().findViewById(id) != null;
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** Waits for the screen to start the given activity (passing over what it started before), and returns its Intent. */
    private static Intent awaitStarted(Activity activity, Class<?> cls) {
        Intent[] next = new Intent[1];
        Steps.await(() -> {
            // Drains every Intent the activity has started so far. A later match overwrites an
            // earlier one, so the last match is returned. Non-matching Intents are consumed here
            // and a later call cannot see them.
            for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    next[0] = i;
                }
            }
            return next[0] != null;
        });
        return next[0];
    }

    /** A row of a list as the adapter binds it. */
    @SuppressWarnings("unchecked")
    private static View row(RecyclerView list, int position) {
        // A fresh holder is created and bound outside the RecyclerView's layout. Positions the
        // list never laid out can still be read and clicked, and listeners set at bind time are
        // live on the returned view.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Posts to the stand-in as the app would (the user did it earlier), and returns its answer. */
    private static JSONObject post(String path, Map<String, Object> body) throws Exception {
        // The map is serialized with org.json, and the answer is parsed with fastjson so callers
        // get the same JSONObject type Backend returns. The try-with-resources closes the response
        // after its body is read.
        RequestBody json = RequestBody.create(MediaType.parse("application/json"), new org.json.JSONObject(body).toString());
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url("https://otc-service.example/mixapp/" + path).post(json).build()).execute()) {
            return com.alibaba.fastjson.JSON.parseObject(r.body().string());
        }
    }

    /** The user saved an Alipay receiving account earlier (ReceiveTypeAddActivity, confirmed with the PIN). */
    private static void savedAlipay(String no, String name) throws Exception {
        // Builds the same body the add-account screen sends. Payment 1 is this account kind, all
        // three account fields go through AesUtil as Base64 (the bank name empty), and the token
        // is the MD5 hex of the PIN. Code 1 is the answer the test treats as success.
        Map<String, Object> body = new HashMap<>();
        body.put("phone", PHONE);
        body.put("payment", 1);
        body.put("accountno", AesUtil.encryptBase64(no));
        body.put("accountname", AesUtil.encryptBase64(name));
        body.put("bankname", AesUtil.encryptBase64(""));
        body.put("token", Md5Util.md5Hex(PIN));
        body.put("status", 0);
        assertEquals(1, post("otc/adduseraccount", body).getIntValue("code"));
    }

    /** Taps a row of a list, binding it first where the list has not laid it out. */
    private static void tapRow(RecyclerView list, int position) {
        // Clicks the freshly bound holder from row(), so the click handler attached during binding
        // runs even when the list has no laid-out child at that position.
        row(list, position).performClick();
    }

    @Test
    public void buyUsdtWithCnyPaysThroughAlipayAndTheOrderIsListed() throws Exception {
        Steps.backend();
        Steps.loggedIn(PHONE);
        // Identity "2" is the passed real-name state. Without it the buy would stop at the
        // real-name popup, as the identity-gating test shows.
        Backend.setIdentity(PHONE, "2");
        MainActivity main = Steps.launch(MainActivity.class, new Intent().putExtra("MAIN_WALLET", "OTC"));
        OtcFragment otc = otcTab(main);
        // The first merchant's buy rate is 7.17 CNY per USDT, which every amount below is computed
        // from.
        assertEquals("¥7.17 / USDT", text(otc, R.id.fragment_otc_rate_value));
        // The audit status arrives with the home page's flags. Waiting for it keeps a late answer
        // from resetting the unit that goBy sets next.
        Steps.await(() -> MyApp.realnameAuditStatus != null);
        goBy(otc, "CNY");

        ((TextView) otc.getView().findViewById(R.id.fragment_otc_amount_edit)).setText("717");
        // The confirm button is marked selected only when the amount is inside the limits. Here
        // 717 CNY passes, while 50 CNY is refused in the identity test.
        assertTrue(otc.getView().findViewById(R.id.fragment_otc_sure_tv).isSelected());
        otc.getView().findViewById(R.id.fragment_otc_sure_tv).performClick();
        tapRow((RecyclerView) popup(R.id.popup_pay_and_receive_recycler), 0);
        // 717 CNY / 7.17 = 100.00 USDT, shown with two decimals.
        assertEquals("100.00 USDT", ((TextView) popup(R.id.popup_otc_confirm_quantity)).getText().toString());
        popup(R.id.popup_otc_confirm_confirm).performClick();

        // The payment answer is still unpaid from forget(), so the result page reports failure
        // while the order stays recorded with status "0".
        Intent result = awaitStarted(main, PayResultActivity.class);
        PayResultActivity page = Steps.launch(PayResultActivity.class, result);
        assertEquals(page.getString(R.string.Pay_failure), Steps.text(page, R.id.activity_pay_result_content));
        List<JSONObject> orders = Backend.orders(PHONE, "otc");
        assertEquals(1, orders.size());
        assertEquals("717", orders.get(0).getString("sourceamount"));
        assertEquals("100.00", orders.get(0).getString("targetamount"));
        assertEquals("0", orders.get(0).getString("status"));

        // Again, by quantity this time, and the Alipay app answers paid.
        PayTask.setAnswer("9000", "");
        // goBy left the tab on CNY, so one tap switches it to quantity.
        otc.getView().findViewById(R.id.fragment_otc_change_type_tv).performClick();
        ((TextView) otc.getView().findViewById(R.id.fragment_otc_amount_edit)).setText("50");
        otc.getView().findViewById(R.id.fragment_otc_sure_tv).performClick();
        tapRow((RecyclerView) popup(R.id.popup_pay_and_receive_recycler), 0);
        // 50 USDT × 7.17 = 358.5 CNY. The popup drops the trailing zero, while the stored order
        // keeps two decimals ("358.50").
        assertEquals("¥358.5", ((TextView) popup(R.id.popup_otc_confirm_need)).getText().toString());
        popup(R.id.popup_otc_confirm_confirm).performClick();
        page = Steps.launch(PayResultActivity.class, awaitStarted(main, PayResultActivity.class));
        assertEquals(page.getString(R.string.Pay_success), Steps.text(page, R.id.activity_pay_result_content));
        // Backend.orders lists orders in the order they were placed, so index 1 is this second
        // buy.
        assertEquals("358.50", Backend.orders(PHONE, "otc").get(1).getString("sourceamount"));

        // Both orders are in the user's order list, newest first.
        MyApp.otcBuyEnabled = true;
        MyOrderActivity list = Steps.launch(MyOrderActivity.class, new Intent());
        RecyclerView rows = list.findViewById(R.id.activity_my_order_recycler);
        Steps.await(() -> rows.getAdapter().getItemCount() >= 2);
        // Row 0 is the 50 USDT order, the newer of the two, which confirms newest-first order.
        View row = row(rows, 0);
        assertEquals(list.getString(R.string.Purchase) + " USDT", ((TextView) row.findViewById(R.id.adapter_otc_history_title)).getText().toString());
        assertEquals("50 USDT", ((TextView) row.findViewById(R.id.adapter_otc_history_amount_value)).getText().toString());
        // Pulled again before the first refresh is answered, the list shows each order once.
        int shown = rows.getAdapter().getItemCount();
        Steps.refreshTwice(list.findViewById(R.id.activity_my_order_refresh));
        assertEquals(shown, rows.getAdapter().getItemCount());
    }

    @Test
    public void sellUsdtToASavedAlipayAccountWithSmsCodeAndPin() throws Exception {
        Steps.backend();
        Steps.loggedIn(PHONE);
        Backend.setPin(PHONE, PIN);
        // A balance of 500 USDT at the sale rate 7.03 is worth 3515.00 CNY, the figure the balance
        // label must end with.
        Backend.setBalance(PHONE, "usdt2", "500");
        savedAlipay("seller@example.com", "Li Lei");
        MainActivity main = Steps.launch(MainActivity.class, new Intent().putExtra("MAIN_WALLET", "OTC"));
        OtcFragment otc = otcTab(main);
        toSale(otc);
        Steps.await(() -> text(otc, R.id.fragment_otc_rate_value).equals("¥7.03 / USDT")
                && text(otc, R.id.fragment_otc_balance_tv).endsWith("¥3515.00"));

        ((TextView) otc.getView().findViewById(R.id.fragment_otc_amount_edit)).setText("703");
        assertTrue(otc.getView().findViewById(R.id.fragment_otc_sure_tv).isSelected());
        otc.getView().findViewById(R.id.fragment_otc_sure_tv).performClick();
        RecyclerView accounts = (RecyclerView) popup(R.id.popup_pay_and_receive_recycler);
        // The popup holds the one saved account plus the row that adds an account.
        assertEquals(2, accounts.getAdapter().getItemCount());
        // The account number is masked to its first two and last three characters around "***".
        // The receiving-account test shows the same rule for a phone number, and the bank-card
        // test for a card number.
        assertEquals("se***com", ((TextView) row(accounts, 0).findViewById(R.id.adapter_receive_otc_content)).getText().toString());
        tapRow(accounts, 0);
        assertEquals("100.00 USDT", ((TextView) popup(R.id.popup_otc_confirm_quantity)).getText().toString());
        popup(R.id.popup_otc_confirm_confirm).performClick();

        // A first sale asks for the SMS code, then the PIN.
        Steps.await(() -> main.getSupportFragmentManager().findFragmentByTag("otc") != null);
        DialogFragment code = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("otc");
        code.getDialog().findViewById(R.id.dialog_verify_code_send).performClick();
        // The code is read back from the backend after the send tap, so the test types the exact
        // code the server issued.
        Steps.await(() -> Backend.lastSmsCode(PHONE) != null);
        ((TextView) code.getDialog().findViewById(R.id.dialog_verify_code_et)).setText(Backend.lastSmsCode(PHONE));
        code.getDialog().findViewById(R.id.dialog_verify_code_confirm).performClick();
        Steps.typePin(PIN);

        awaitStarted(main, OTCSaleSuccessActivity.class);
        // 500 − 100 = 400 USDT. compareTo is used so that a difference in scale (400 versus
        // 400.00) does not fail the check.
        assertEquals(0, new BigDecimal("400").compareTo(Backend.balance(PHONE, "usdt2")));
        JSONObject order = Backend.orders(PHONE, "otc").get(0);
        // Direction 0 is a sale, whereas bought() places buys with direction 1. For a sale the
        // source is the coin (100.00) and the target is the CNY amount (703).
        assertEquals(0, order.getIntValue("direction"));
        assertEquals("100.00", order.getString("sourceamount"));
        assertEquals("703", order.getString("targetamount"));
        // The account fields come back as they were typed before encryption.
        assertEquals("seller@example.com", order.getString("accountno"));
        assertEquals("Li Lei", order.getString("accountname"));
    }

    /** Taps the sale tab and lets its quotes, limits and balance be answered: they decide what a tap on "sell" does. */
    private static void toSale(OtcFragment otc) {
        // The sale tab loads its own quotes, limits and balance. Settling lets them arrive before
        // the amount is typed.
        otc.getView().findViewById(R.id.fragment_otc_sale_tv).performClick();
        Steps.settle();
    }

    /** The sale tab with an amount typed and "sell" tapped: the receiving accounts' popup. */
    private static RecyclerView saleAccounts(OtcFragment otc, String cny) {
        toSale(otc);
        // Waits for the sale rate 7.03 and a non-empty balance. A tap on sell before either
        // arrives would be judged against stale limits.
        Steps.await(() -> text(otc, R.id.fragment_otc_rate_value).startsWith("¥7.03") && !text(otc, R.id.fragment_otc_balance_tv).isEmpty());
        ((TextView) otc.getView().findViewById(R.id.fragment_otc_amount_edit)).setText(cny);
        assertTrue(otc.getView().findViewById(R.id.fragment_otc_sure_tv).isSelected());
        otc.getView().findViewById(R.id.fragment_otc_sure_tv).performClick();
        return (RecyclerView) popup(R.id.popup_pay_and_receive_recycler);
    }

    @Test
    public void receivingAccountAddedWithPinBankPickedFromTheListAndDeleted() throws Exception {
        Steps.backend();
        Steps.loggedIn(PHONE);
        Backend.setPin(PHONE, PIN);
        Backend.setBalance(PHONE, "usdt2", "500");
        ReceiveTypeAddActivity add = Steps.launch(ReceiveTypeAddActivity.class, new Intent());
        // A name and an account that is neither a phone number nor an email are refused with a
        // toast before any PIN dialog opens, which the null latest dialog confirms.
        Steps.type(add, R.id.activity_receive_type_add_name, "Han Meimei");
        Steps.type(add, R.id.activity_receive_type_add_account, "han-meimei");
        Steps.tap(add, R.id.activity_receive_type_add_submit);
        Steps.awaitToast(add.getString(R.string.Input_correct_alipay_account));
        assertEquals(null, ShadowDialog.getLatestDialog());
        Steps.type(add, R.id.activity_receive_type_add_account, "13912345678");
        // Clears the earlier toast so awaitToast cannot be satisfied by it.
        ShadowToast.reset();
        Steps.tap(add, R.id.activity_receive_type_add_submit);
        Steps.typePin(PIN);
        Steps.awaitToast(add.getString(R.string.success));
        // A successful save finishes the add screen.
        assertTrue(add.isFinishing());
        assertEquals(1, OtcRoutes.accounts(PHONE).size());
        assertEquals("13912345678", OtcRoutes.accounts(PHONE).get(0).getString("accountno"));
        assertEquals("Han Meimei", OtcRoutes.accounts(PHONE).get(0).getString("accountname"));

        // The bank of a card number it does not know is picked from the server's list, searched.
        ReceiveTypeAddActivity card = Steps.launch(ReceiveTypeAddActivity.class, new Intent());
        Steps.tap(card, R.id.activity_receive_type_add_bank_name_rl);
        Intent pick = awaitStarted(card, BankChooseActivity.class);
        BankChooseActivity banks = Steps.launch(BankChooseActivity.class, pick);
        RecyclerView bankList = banks.findViewById(R.id.activity_bank_choose_recycler);
        // The bank picker shows 8 banks from the server before any search.
        Steps.await(() -> bankList.getAdapter() != null && bankList.getAdapter().getItemCount() == 8);
        Steps.type(banks, R.id.activity_bank_choose_edit, "Merchants");
        Steps.tap(banks, R.id.activity_bank_choose_search_tv);
        // The search narrows the 8 banks to one match, which row 0 then picks.
        assertEquals(1, bankList.getAdapter().getItemCount());
        tapRow(bankList, 0);
        assertTrue(banks.isFinishing());
        // Robolectric does not pass results between activities launched separately, so the
        // picker's result code and Intent are handed to the add screen by hand.
        shadowOf(card).receiveResult(pick, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
        assertEquals("招商银行", Steps.text(card, R.id.activity_receive_type_add_bank_value));

        // The sale lists the account (masked) and the row that adds one; the account is deleted with the PIN.
        MainActivity main = Steps.launch(MainActivity.class, new Intent().putExtra("MAIN_WALLET", "OTC"));
        // 703 CNY is 100 USDT at 7.03, within the 500 USDT balance, so tapping sell opens the
        // accounts popup.
        RecyclerView accounts = saleAccounts(otcTab(main), "703");
        assertEquals(2, accounts.getAdapter().getItemCount());
        View first = row(accounts, 0);
        // The saved number 13912345678 is masked to "13***678".
        assertEquals("13***678", ((TextView) first.findViewById(R.id.adapter_receive_otc_content)).getText().toString());
        assertEquals(main.getString(R.string.Add_receive_type), ((TextView) row(accounts, 1).findViewById(R.id.adapter_receive_otc_title)).getText().toString());
        ShadowToast.reset();
        // The delete control sits on the account row and asks for the PIN. The backend list, the
        // adapter and the toast are then each awaited, because they update asynchronously.
        first.findViewById(R.id.adapter_receive_otc_delete).performClick();
        Steps.typePin(PIN);
        Steps.await(() -> OtcRoutes.accounts(PHONE).isEmpty());
        Steps.await(() -> accounts.getAdapter().getItemCount() == 1);
        Steps.awaitToast(main.getString(R.string.Delete_success));
    }

    /** Buys that the user placed earlier, through the stand-in as the OTC tab places them. */
    private static void bought(String coin, int times) throws Exception {
        Map<String, Object> ask = new HashMap<>();
        ask.put("phone", PHONE);
        // Level 1 and direction 1 ask for the first level's buy merchants, and the first merchant
        // returned is used for every order.
        ask.put("level", 1);
        ask.put("direction", 1);
        ask.put("sourcecurrency", "cny");
        ask.put("targetcurrency", coin);
        JSONObject merchant = post("otc/getproviders", ask).getJSONObject("data").getJSONArray("resultset").getJSONObject(0);
        for (int i = 0; i < times; i++) {
            // Each order copies the request fields and adds the merchant, its rate and the
            // amounts.
            Map<String, Object> order = new HashMap<>(ask);
            order.put("bizid", merchant.getString("bizid"));
            order.put("rate", merchant.getString("rate"));
            order.put("sourceamount", "1000");
            // The coin amount is 1000 CNY divided by the rate, rounded down to six decimals. At
            // 7.17 that gives 139.470013.
            order.put("targetamount", new BigDecimal("1000").divide(new BigDecimal(merchant.getString("rate")), 6, BigDecimal.ROUND_DOWN).toPlainString());
            assertEquals(1, post("otc/applyorder", order).getIntValue("code"));
        }
    }

    @Test
    public void otcOrdersListedPagedAndAnUnpaidOneCancelled() throws Exception {
        Steps.backend();
        Steps.loggedIn(PHONE);
        bought("eth", 1);
        // 1 ETH buy followed by 21 USDT buys makes 22 orders, with the ETH one the oldest.
        bought("usdt", 21);
        MyApp.otcBuyEnabled = true;
        MyOrderActivity mine = Steps.launch(MyOrderActivity.class, new Intent());
        RecyclerView rows = mine.findViewById(R.id.activity_my_order_recycler);
        // The first page holds 20 orders plus one extra adapter row.
        Steps.await(() -> rows.getAdapter().getItemCount() == 20 + 1);
        // Scrolling to the last row makes the list load the next page, bringing it to all 22
        // orders plus the extra row.
        rows.scrollToPosition(20);
        Steps.await(() -> rows.getAdapter().getItemCount() == 22 + 1);
        // Row 21 is the last order row and, newest first, the ETH buy placed before the USDT ones.
        assertEquals(mine.getString(R.string.Purchase) + " ETH",
                ((TextView) row(rows, 21).findViewById(R.id.adapter_otc_history_title)).getText().toString());

        // The OTC tab's own list keeps to its coin.
        OTCOrderListActivity usdt = Steps.launch(OTCOrderListActivity.class, new Intent().putExtra("NEWS_ID", 101));
        RecyclerView list = usdt.findViewById(R.id.activity_otc_order_list_recycler);
        // This list holds only the 21 USDT orders: 20 on the first page, then one more after
        // scrolling.
        Steps.await(() -> list.getAdapter().getItemCount() == 20 + 1);
        list.scrollToPosition(20);
        Steps.await(() -> list.getAdapter().getItemCount() == 21 + 1);

        // Row 0 is the newest USDT order, which is still unpaid.
        tapRow(list, 0);
        OTCHistoryDetailActivity detail = Steps.launch(OTCHistoryDetailActivity.class, awaitStarted(usdt, OTCHistoryDetailActivity.class));
        assertEquals(detail.getString(R.string.Pending), Steps.text(detail, R.id.activity_otc_history_detail_state));
        // The total shows 1000 CNY with a thousands separator and no decimals.
        assertEquals("¥1,000", Steps.text(detail, R.id.activity_otc_history_detail_total));
        assertEquals("¥7.17/USDT", Steps.text(detail, R.id.activity_otc_history_detail_price));
        Steps.tap(detail, R.id.activity_otc_history_detail_cancel);
        Steps.await(() -> Steps.text(detail, R.id.activity_otc_history_detail_state).equals(detail.getString(R.string.Canceled)));
        List<JSONObject> orders = Backend.orders(PHONE, "otc");
        // The last order in the backend is the newest, which is the row tapped. Status "3" is what
        // cancelling sets, compared with "0" for a new unpaid order.
        assertEquals("3", orders.get(orders.size() - 1).getString("status"));
        // A cancelled order hides its cancel button.
        assertEquals(View.GONE, detail.findViewById(R.id.activity_otc_history_detail_cancel).getVisibility());
    }

    private static WebView webView(View view) {
        // Depth-first search that returns the first WebView in the tree, or null when the tree has
        // none.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void buyIsGatedByIdentityAndLimitsAndPaysTheChosenMerchantOnItsWebPage() throws Exception {
        Steps.backend();
        Steps.loggedIn(PHONE);
        // Identity "1" is the under-review state, which the audit-status wait below checks for.
        Backend.setIdentity(PHONE, "1");
        MainActivity main = Steps.launch(MainActivity.class, new Intent().putExtra("MAIN_WALLET", "OTC"));
        OtcFragment otc = otcTab(main);
        Steps.await(() -> "1".equals(MyApp.realnameAuditStatus));
        goBy(otc, "CNY");
        ((TextView) otc.getView().findViewById(R.id.fragment_otc_amount_edit)).setText("50");
        // 50 CNY is under the buy limits, so the button is not selected and the tap only shows the
        // over-limit toast.
        assertTrue(!otc.getView().findViewById(R.id.fragment_otc_sure_tv).isSelected());
        otc.getView().findViewById(R.id.fragment_otc_sure_tv).performClick();
        Steps.awaitToast(main.getString(R.string.Over_limited));
        // Under review: the real-name popup leads to the status page, and no order is placed.
        ((TextView) otc.getView().findViewById(R.id.fragment_otc_amount_edit)).setText("717");
        otc.getView().findViewById(R.id.fragment_otc_sure_tv).performClick();
        popup(R.id.popup_real_name_btn).performClick();
        awaitStarted(main, VerifyStatusActivity.class);
        assertTrue(Backend.orders(PHONE, "otc").isEmpty());

        // Passed: the second merchant, chosen on the pager, stays chosen when the amount goes by quantity.
        Backend.setIdentity(PHONE, "2");
        MainActivity again = Steps.launch(MainActivity.class, new Intent().putExtra("MAIN_WALLET", "OTC"));
        OtcFragment otc2 = otcTab(again);
        Steps.await(() -> "2".equals(MyApp.realnameAuditStatus));
        ((ViewPager) otc2.getView().findViewById(R.id.fragment_otc_viewpager)).setCurrentItem(1);
        assertEquals("¥7.24 / USDT", text(otc2, R.id.fragment_otc_rate_value));
        // Going to CNY and back to USDT forces at least one toggle whatever unit the tab opened
        // with, which tests that the chosen merchant survives the switch.
        goBy(otc2, "CNY");
        goBy(otc2, "USDT");
        assertEquals("¥7.24 / USDT", text(otc2, R.id.fragment_otc_rate_value));
        ((TextView) otc2.getView().findViewById(R.id.fragment_otc_amount_edit)).setText("100");
        otc2.getView().findViewById(R.id.fragment_otc_sure_tv).performClick();
        tapRow((RecyclerView) popup(R.id.popup_pay_and_receive_recycler), 0);
        popup(R.id.popup_otc_confirm_confirm).performClick();
        // Paying this merchant opens its payment page in a WebView inside the fragment's web
        // container instead of the result page. The loaded HTML must carry the new order's id.
        Steps.await(() -> webView(otc2.getView().findViewById(R.id.fragment_otc_web)) != null);
        JSONObject order = Backend.orders(PHONE, "otc").get(0);
        // The order is placed with the second merchant's bizid, not the first merchant's.
        assertEquals("OTC1002", order.getString("bizid"));
        assertEquals("724.00", order.getString("sourceamount"));
        WebView page = webView(otc2.getView().findViewById(R.id.fragment_otc_web));
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains(order.getString("orderid")));
    }

    @Test
    public void saleRefusesAnAmountOverTheBalanceAndAWrongPin() throws Exception {
        Steps.backend();
        Steps.loggedIn(PHONE);
        Backend.setPin(PHONE, PIN);
        Backend.setBalance(PHONE, "usdt2", "500");
        savedAlipay("seller@example.com", "Li Lei");
        // One earlier buy and a known device put this sale past the first-sale SMS step, so
        // confirming asks for the PIN straight away.
        bought("usdt", 1);
        Backend.setKnownDevice(PHONE);
        MainActivity main = Steps.launch(MainActivity.class, new Intent().putExtra("MAIN_WALLET", "OTC"));
        OtcFragment otc = otcTab(main);
        toSale(otc);
        Steps.await(() -> text(otc, R.id.fragment_otc_balance_tv).endsWith("¥3515.00"));
        // 4000 CNY is more than 500 USDT at 7.03: refused on the screen.
        ((TextView) otc.getView().findViewById(R.id.fragment_otc_amount_edit)).setText("4000");
        assertTrue(!otc.getView().findViewById(R.id.fragment_otc_sure_tv).isSelected());
        otc.getView().findViewById(R.id.fragment_otc_sure_tv).performClick();
        Steps.awaitToast(main.getString(R.string.balance_not_enough));

        // Calls saleAccounts, which taps the sale tab again and enters 703 CNY (100 USDT), an
        // amount the balance covers.
        tapRow(saleAccounts(otc, "703"), 0);
        popup(R.id.popup_otc_confirm_confirm).performClick();
        // Not a first sale and under the asked volume: the PIN only, and a wrong one is refused by the server.
        ShadowToast.reset();
        Steps.typePin("135790");
        Steps.awaitToast("Wrong security password");
        // The refused PIN leaves the balance at 500, and the only order is the earlier buy.
        assertEquals(0, new BigDecimal("500").compareTo(Backend.balance(PHONE, "usdt2")));
        assertEquals(1, Backend.orders(PHONE, "otc").size());
    }

    @Test
    public void theOtherLevelsMerchantsStartFromTheFirstWhateverMerchantWasChosenBefore() throws Exception {
        Steps.backend();
        Steps.loggedIn(PHONE);
        MainActivity main = Steps.launch(MainActivity.class, new Intent().putExtra("MAIN_WALLET", "OTC"));
        OtcFragment otc = otcTab(main);
        ViewPager pager = otc.getView().findViewById(R.id.fragment_otc_viewpager);
        // Page 1 is the second merchant at 7.24, chosen before switching levels.
        pager.setCurrentItem(1);
        assertEquals("¥7.24 / USDT", text(otc, R.id.fragment_otc_rate_value));
        // Bulk business has one merchant: its rate is the one shown and ordered with.
        otc.getView().findViewById(R.id.fragment_otc_business_value).performClick();
        Steps.await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);
        // The rate becomes the bulk merchant's 7.14, even though index 1 had been chosen on the
        // previous level.
        assertEquals("¥7.14 / USDT", text(otc, R.id.fragment_otc_rate_value));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aBankAccountFillsTheRecycledRowOfTheAddRow() throws Exception {
        Steps.backend();
        Steps.loggedIn(PHONE);
        Backend.setPin(PHONE, PIN);
        Backend.setBalance(PHONE, "usdt2", "500");
        savedAlipay("13912345678", "Han Meimei");
        // A bank card account (payment 2) the user saved elsewhere.
        Map<String, Object> body = new HashMap<>();
        body.put("phone", PHONE);
        body.put("payment", 2);
        body.put("accountno", AesUtil.encryptBase64("6225881234567890"));
        body.put("accountname", AesUtil.encryptBase64("Han Meimei"));
        body.put("bankname", AesUtil.encryptBase64("招商银行"));
        body.put("token", Md5Util.md5Hex(PIN));
        body.put("status", 0);
        assertEquals(1, post("otc/adduseraccount", body).getIntValue("code"));
        MainActivity main = Steps.launch(MainActivity.class, new Intent().putExtra("MAIN_WALLET", "OTC"));
        RecyclerView accounts = saleAccounts(otcTab(main), "703");
        // Two saved accounts plus the add row make three rows, with the add row last at index 2.
        assertEquals(3, accounts.getAdapter().getItemCount());
        // The holder that showed the add row is bound to the bank account, as the list does when scrolling.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = accounts.getAdapter();
        // A holder of the add row's view type is bound to the add row first and then rebound to
        // the bank account at index 1, as a recycled holder would be. The asserts check that the
        // rebind replaced the add row's title, content and delete visibility.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(accounts, adapter.getItemViewType(2));
        adapter.bindViewHolder(holder, 2);
        adapter.bindViewHolder(holder, 1);
        assertEquals("招商银行", ((TextView) holder.itemView.findViewById(R.id.adapter_receive_otc_title)).getText().toString());
        assertEquals("62***890", ((TextView) holder.itemView.findViewById(R.id.adapter_receive_otc_content)).getText().toString());
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.adapter_receive_otc_delete).getVisibility());
    }
}
