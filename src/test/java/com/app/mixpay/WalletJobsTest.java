/*
 * Drives the app's home and wallet screens under Robolectric against the test backend and checks
 * what each screen shows and opens. Every test starts from a fresh backend and a stored login
 * (setUp), seeds balances, PINs, feature flags or bills through backend.Backend and
 * backend.WalletRoutes, launches a screen with Steps, waits for the network answers with
 * Steps.await, then taps views and checks the Intents started, the toasts, the clipboard and the
 * balances left on the backend. Screens are closed after each test so no background work spills
 * into the next. The private helpers near the end cover touches, scans, list rows, SMS codes and
 * QR pictures.
 */
package com.app.mixpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.app.mixpay.beans.AdBean;
import com.app.mixpay.beans.PropertyBean;
import com.app.mixpay.ui.CloudHistoryActivity;
import com.app.mixpay.ui.ContactUsActivity;
import com.app.mixpay.ui.MIXCardActivity;
import com.app.mixpay.ui.MainActivity;
import com.app.mixpay.ui.MsgDetailActivity;
import com.app.mixpay.ui.MsgListActivity;
import com.app.mixpay.ui.ORTTXDetailActivity;
import com.app.mixpay.ui.ORTTransActivity;
import com.app.mixpay.ui.PayResultActivity;
import com.app.mixpay.ui.QRCodeActivity;
import com.app.mixpay.ui.QRPayActivity;
import com.app.mixpay.ui.ReceiveActivity;
import com.app.mixpay.ui.ScanResultActivity;
import com.app.mixpay.ui.TransferSuccessActivity;
import com.app.mixpay.ui.VIPCustomerActivity;
import com.app.mixpay.utils.CoinUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.List;

/** The home and wallet jobs (issue 8), each run from its screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

    /**
     * The logged-in user every test acts as, in the "+area-number" form that Steps.loggedIn
     * stores; the backend keys balances, PINs and flags by this same string.
     */
    private static final String PHONE = "+86-13800000000";

    /** Each test ends the screens it left. */
    @After
    public void endScreens() {
        Steps.endScreens();
    }

    @Before
    public void setUp() throws Exception {
        // Must come before loggedIn: backend() drops PrefsHelper's cached instance, so a phone
        // written earlier would go to the old preferences and be lost.
        Steps.backend();
        Steps.loggedIn(PHONE);
    }

    @Test
    public void mainShowsTheTabsTheServerAllowsAndSwitchesPageOnTap() {
        // Flags are set before launch because the main screen reads them from its first answer;
        // turning off defi and powerchargeprice should hide the financial tab and the mine page's
        // electricity entry.
        backend.WalletRoutes.setFeature(PHONE, "defi", 0);
        backend.WalletRoutes.setFeature(PHONE, "powerchargeprice", 0);
        MainActivity main = Steps.launch(MainActivity.class, new Intent());
        // The OTC tab turning visible is the sign that the feature answer has arrived and the tabs
        // are laid out; checks before this would see the layout's defaults.
        Steps.await(() -> main.findViewById(R.id.activity_main_otc_rl).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.activity_main_financial_rl).getVisibility());
        ViewPager pager = main.findViewById(R.id.activity_main_viewpager);
        // Five pages stay in the pager even with a tab hidden; the taps below show the order home
        // 0, OTC 2, property 3, mine 4 (earn is 1, as the home test shows).
        assertEquals(5, pager.getAdapter().getCount());
        assertTrue(main.findViewById(R.id.activity_main_home_page_img).isSelected());

        Steps.tap(main, R.id.activity_main_property_rl);
        assertEquals(3, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.activity_main_property_img).isSelected());
        assertFalse(main.findViewById(R.id.activity_main_home_page_img).isSelected());
        Steps.tap(main, R.id.activity_main_otc_rl);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.activity_main_otc_img).isSelected());
        Steps.tap(main, R.id.activity_main_mine_rl);
        assertEquals(4, pager.getCurrentItem());
        // With powerchargeprice off, the mine page keeps its electricity entry gone.
        assertEquals(View.GONE, main.findViewById(R.id.fragment_profile_electricity).getVisibility());
        Steps.tap(main, R.id.activity_main_home_page_rl);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.activity_main_home_page_img).isSelected());
    }

    @Test
    public void homeShowsBannersBulletinsAndPricesFromTheServerAndOpensItsEntries() {
        // With mixlending off, the loan entry on the home page is expected to be gone while the
        // MIX card entry stays.
        backend.WalletRoutes.setFeature(PHONE, "mixlending", 0);
        MainActivity main = Steps.launch(MainActivity.class, new Intent());
        ViewPager banners = (ViewPager) ((ViewGroup) main.findViewById(R.id.fragment_main_viewpager)).getChildAt(0);
        ViewFlipper bulletins = main.findViewById(R.id.fragment_main_announce_content);
        // Waits for all three answers: banners bound, two bulletins in the flipper, and the BTC
        // price no longer the "--" placeholder.
        Steps.await(() -> banners.getAdapter() != null && bulletins.getChildCount() == 2
                && !Steps.text(main, R.id.fragment_main_btc_usd_price).equals("--"));
        assertEquals(2, banners.getAdapter().getCount());
        assertEquals("Scheduled maintenance on Sunday",
                ((TextView) bulletins.getChildAt(0).findViewById(R.id.textview_announce)).getText().toString());
        // The expected prices agree with each other: 43000 × 7.2 = 309600, so the CNY price is the
        // USD price at a 7.2 rate.
        assertEquals("$ 43000.00", Steps.text(main, R.id.fragment_main_btc_usd_price));
        assertEquals("¥ 309600.00", Steps.text(main, R.id.fragment_main_btc_cny_price));
        assertEquals("¥ 7.27", Steps.text(main, R.id.fragment_main_usdt_future_cny_price));
        assertEquals(View.GONE, main.findViewById(R.id.fragment_main_loan_rl).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_main_mix_rl).getVisibility());

        // Each entry is tapped in turn and awaitStarted consumes the Intent it starts, so the next
        // check sees only the next tap's Intent.
        Steps.tap(main, R.id.fragment_main_pay_ll);
        assertEquals(ORTTransActivity.class.getName(), Steps.awaitStarted(main).getComponent().getClassName());
        Steps.tap(main, R.id.fragment_main_receive_ll);
        Intent receive = Steps.awaitStarted(main);
        assertEquals(ReceiveActivity.class.getName(), receive.getComponent().getClassName());
        // The home page asks the receive screen to check the PIN before showing an address.
        assertTrue(receive.getBooleanExtra("VERIFY_PIN_CODE", false));
        Steps.tap(main, R.id.fragment_main_mix_rl);
        assertEquals(MIXCardActivity.class.getName(), Steps.awaitStarted(main).getComponent().getClassName());
        // The VIP entry stands apart from the sell card, each reached by a finger on its own words.
        touchText(main, main.getString(R.string.vip_service));
        assertEquals(VIPCustomerActivity.class.getName(), Steps.awaitStarted(main).getComponent().getClassName());
        touchText(main, main.getString(R.string.sell_usdt));
        // The sell card does not start a screen; it moves the main pager to the OTC page (index
        // 2), so the pager is put back to home before the bulletin tap.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.activity_main_viewpager)).getCurrentItem());
        ((ViewPager) main.findViewById(R.id.activity_main_viewpager)).setCurrentItem(0);
        // The flipper turns every 3 s while the answers come: back to the first bulletin, which the tap opens.
        bulletins.setDisplayedChild(0);
        Steps.tap(main, R.id.fragment_main_announce_content);
        Intent detail = Steps.awaitStarted(main);
        assertEquals(MsgDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The bulletin's link travels in the NEWS_ID extra; the list screen below passes the same
        // link.
        assertEquals("https://www.service.example/notice/1.html", detail.getStringExtra("NEWS_ID"));
        Steps.tap(main, R.id.fragment_main_announce_menu);
        assertEquals(MsgListActivity.class.getName(), Steps.awaitStarted(main).getComponent().getClassName());
        ViewPager pager = main.findViewById(R.id.activity_main_viewpager);
        // The OTC and earn shortcuts switch pages inside the main screen rather than starting
        // screens, so only the pager index is checked.
        Steps.tap(main, R.id.fragment_main_otc_ll);
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(0);
        Steps.tap(main, R.id.fragment_main_earn_ll);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void bulletinsAndQuestionsListRefreshAndOpenTheirPage() throws Exception {
        MsgListActivity list = Steps.launch(MsgListActivity.class, new Intent());
        RecyclerView recycler = list.findViewById(R.id.activity_msg_recycler);
        // Waits for two items in the adapter and at least two row views, since the first row's
        // view is used below.
        Steps.await(() -> recycler.getAdapter().getItemCount() == 2 && recycler.getChildCount() >= 2);
        SwipeRefreshLayout refresh = list.findViewById(R.id.activity_msg_refresh);
        // Marked refreshing by hand so that the assertion after refreshTwice shows the answers
        // cleared the spinner.
        refresh.setRefreshing(true);
        // Pulled again before the first refresh is answered, the list shows each bulletin once.
        Steps.refreshTwice(refresh);
        // Two pulls gave two answers; the list still holds two items, not four.
        assertFalse(refresh.isRefreshing());
        assertEquals(2, recycler.getAdapter().getItemCount());
        View first = recycler.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Scheduled maintenance on Sunday",
                ((TextView) first.findViewById(R.id.adapter_msg_list_title)).getText().toString());
        first.performClick();
        Intent detail = Steps.awaitStarted(list);
        assertEquals(MsgDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("https://www.service.example/notice/1.html", detail.getStringExtra("NEWS_ID"));
        // Opening the detail screen with the tapped Intent checks it starts without error; nothing
        // on it is asserted.
        Steps.launch(MsgDetailActivity.class, detail);

        // The questions are reached from the mine page.
        MsgListActivity qa = Steps.launch(MsgListActivity.class, Steps.fromMinePage(R.id.fragment_profile_message));
        RecyclerView questions = qa.findViewById(R.id.activity_msg_recycler);
        Steps.await(() -> questions.getAdapter().getItemCount() == 2);
        // The same list screen serves the questions; the title shows which list the mine entry
        // asked for.
        assertEquals(qa.getString(R.string.q_and_a), Steps.text(qa, R.id.activity_msg_title));
    }

    @Test
    public void assetsShowEachCoinAndItsValueHideThemForGoodAndOpenACoin() {
        // btc and usdt2 are seeded; the expected total 0.52325581 equals 0.5 + 1000 / 43000, and
        // 0.5 × 43000 = 21,500 matches the BTC row's value.
        backend.Backend.setBalance(PHONE, "btc", "0.5");
        backend.Backend.setBalance(PHONE, "usdt2", "1000");
        MainActivity main = Steps.launch(MainActivity.class, new Intent());
        Steps.tap(main, R.id.activity_main_property_rl);
        // The assets fragment is only built after its tab is chosen, so the recycler may be null
        // until then.
        Steps.await(() -> main.findViewById(R.id.fragment_cloud_recycler_view) != null
                && "0.52325581".equals(Steps.text(main, R.id.fragment_cloud_total)));
        // 22500 is 21500 for the BTC plus 1000 for the usdt2 balance.
        assertEquals("≈ 22500.00", Steps.text(main, R.id.fragment_cloud_volume_cny));
        RecyclerView coins = main.findViewById(R.id.fragment_cloud_recycler_view);
        // Row 3 is BTC in the coin list; the history test opens CoinUtils.getAllCoins().get(3) as
        // BTC too.
        Steps.await(() -> coins.findViewHolderForAdapterPosition(3) != null);
        View btc = coins.findViewHolderForAdapterPosition(3).itemView;
        assertEquals("BTC", ((TextView) btc.findViewById(R.id.adapter_coin_list_shortName)).getText().toString());
        assertEquals("0.5", ((TextView) btc.findViewById(R.id.adapter_coin_list_amount)).getText().toString());
        // Only the tail is compared, so whatever stands before the number in that view is left
        // free.
        assertTrue(((TextView) btc.findViewById(R.id.adapter_coin_list_volume)).getText().toString().endsWith("21,500.00"));

        // The eye hides every amount; the second launch below shows the choice outlives the
        // screen.
        Steps.tap(main, R.id.fragment_cloud_volume_eyes);
        assertEquals("****", Steps.text(main, R.id.fragment_cloud_total));
        MainActivity again = Steps.launch(MainActivity.class, new Intent());
        Steps.tap(again, R.id.activity_main_property_rl);
        Steps.await(() -> again.findViewById(R.id.fragment_cloud_recycler_view) != null
                && ((RecyclerView) again.findViewById(R.id.fragment_cloud_recycler_view)).findViewHolderForAdapterPosition(3) != null);
        // The hidden total is awaited because the new screen loads its balances again before
        // masking them.
        Steps.await(() -> "****".equals(Steps.text(again, R.id.fragment_cloud_total)));
        View hidden = ((RecyclerView) again.findViewById(R.id.fragment_cloud_recycler_view)).findViewHolderForAdapterPosition(3).itemView;
        assertEquals("****", ((TextView) hidden.findViewById(R.id.adapter_coin_list_amount)).getText().toString());

        hidden.performClick();
        Intent history = Steps.awaitStarted(again);
        assertEquals(CloudHistoryActivity.class.getName(), history.getComponent().getClassName());
        // The row passes its PropertyBean under BEAN to the history screen.
        assertEquals("BTC", ((PropertyBean) history.getSerializableExtra("BEAN")).getNickName());
    }

    @Test
    public void vipServiceAndContactUsShowTheServersContactsAndCopyThemOnTap() {
        VIPCustomerActivity vip = Steps.launch(VIPCustomerActivity.class, new Intent());
        // An empty field means the contacts have not arrived yet.
        Steps.await(() -> Steps.text(vip, R.id.activity_vip_wechat).length() > 0);
        assertEquals("mixpay_vip", Steps.text(vip, R.id.activity_vip_wechat));
        // Tapping the WeChat id copies it and confirms with a toast; clip reads it back from the
        // clipboard.
        Steps.tap(vip, R.id.activity_vip_wechat);
        Steps.awaitToast(vip.getString(R.string.copy_success));
        assertEquals("mixpay_vip", clip(vip));

        ContactUsActivity contact = Steps.launch(ContactUsActivity.class, new Intent());
        Steps.await(() -> Steps.text(contact, R.id.activity_contact_us_email).length() > 0);
        assertEquals("mixpay_service", Steps.text(contact, R.id.activity_contact_us_service));
        assertEquals("t.me/mixpay_community", Steps.text(contact, R.id.activity_contact_us_community));
        // Each row copies its own value; the second copy replaces the first, so clip shows only
        // the latest.
        Steps.tap(contact, R.id.activity_contact_us_email_rl);
        assertEquals("support@service.example", clip(contact));
        Steps.tap(contact, R.id.activity_contact_us_community_rl);
        assertEquals("t.me/mixpay_community", clip(contact));
    }

    @Test
    public void scanFromHomeDecodesAGalleryPictureAndOpensTheScreenForWhatItHolds() throws Exception {
        // Granted up front so the scanner and the gallery path run without a permission dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Steps.launch(MainActivity.class, new Intent());
        // A well-formed address: 0x and 40 hex characters.
        String eth = "0x" + "ab".repeat(20);

        Steps.tap(main, R.id.fragment_main_scan_ll);
        Intent scan = Steps.awaitStarted(main);
        assertEquals(QRCodeActivity.class.getName(), scan.getComponent().getClassName());
        QRCodeActivity camera = Steps.launch(QRCodeActivity.class, scan);
        Steps.tap(camera, R.id.activity_qrcode_photo_tv);
        // The photo button asks the system for a picture; the next started Intent is that request,
        // answered below with a file.
        Intent pick = shadowOf(camera).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The file URI of a generated QR picture stands for what a gallery returns; the scanner
        // decodes it and finishes.
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(qrPicture(camera, eth))));
        assertTrue(camera.isFinishing());
        Intent scanned = shadowOf(camera).getResultIntent();
        assertEquals(eth, scanned.getStringExtra("result_string"));

        // Feeding the scanner's result back to the main screen; for an address it opens the
        // transfer screen on ETH.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, scanned);
        Intent send = Steps.awaitStarted(main);
        assertEquals(ORTTransActivity.class.getName(), send.getComponent().getClassName());
        assertEquals("ETH", send.getStringExtra("COIN_TYPE"));
        ORTTransActivity trans = Steps.launch(ORTTransActivity.class, send);
        // The transfer screen offers its wallets in a popup; picking the first fills the To field
        // with the scanned address.
        Steps.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        RecyclerView wallets = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_pay_and_receive_recycler);
        Steps.await(() -> wallets.findViewHolderForAdapterPosition(0) != null);
        wallets.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(eth, Steps.text(trans, R.id.activity_ortpay_trans_to_value));

        // A payment link opens the QR pay screen with the link in the MIXPAY extra.
        Intent pay = scanned(main, "https://qr.alipay.com/bax03509");
        assertEquals(QRPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("https://qr.alipay.com/bax03509", pay.getStringExtra("MIXPAY"));
        // Text that is neither an address nor a payment link falls back to the plain result
        // screen, whose copy button is checked next.
        Intent other = scanned(main, "hello mixpay");
        assertEquals(ScanResultActivity.class.getName(), other.getComponent().getClassName());
        ScanResultActivity result = Steps.launch(ScanResultActivity.class, other);
        assertEquals("hello mixpay", Steps.text(result, R.id.activity_scan_result_content));
        Steps.tap(result, R.id.activity_scan_result_copy);
        assertEquals("hello mixpay", clip(result));
    }

    @Test
    public void sendChecksTheFormConfirmsTakesThePinAndMovesTheBalances() throws Exception {
        // Balance 1 ETH and PIN 123456; the fee is 0.005, so the available amount shown is 0.995
        // and a 0.5 send leaves 1 − 0.5 − 0.005 = 0.495.
        backend.Backend.setBalance(PHONE, "eth", "1");
        backend.Backend.setPin(PHONE, "123456");
        // The recipient's ETH address comes from the backend, so the transfer lands in another
        // user's balance.
        String friend = backend.WalletRoutes.address("+86-13900000000", "eth");
        ORTTransActivity send = openSend();
        Steps.type(send, R.id.activity_ortpay_trans_to_value, friend);
        Steps.type(send, R.id.activity_ortpay_trans_amount_value, "0.5");
        Steps.tap(send, R.id.activity_ortpay_trans_send);
        // Send opens a confirmation popup instead of sending at once; the PIN is asked only after
        // its send button.
        View confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("0.5 ETH", ((TextView) confirm.findViewById(R.id.popup_trans_sure_amount)).getText().toString());
        assertEquals("0.005 ETH", ((TextView) confirm.findViewById(R.id.popup_trans_sure_fee)).getText().toString());
        confirm.findViewById(R.id.popup_trans_sure_send).performClick();
        Steps.typePin("123456");
        Intent result = Steps.awaitStarted(send);
        assertEquals(PayResultActivity.class.getName(), result.getComponent().getClassName());
        // RESULT_TYPE 1 is the success result; the failures below give 4.
        assertEquals(1, result.getIntExtra("RESULT_TYPE", 0));
        PayResultActivity done = Steps.launch(PayResultActivity.class, result);
        assertEquals(done.getString(R.string.Transfer_success), Steps.text(done, R.id.activity_pay_result_content));
        // compareTo rather than equals, since BigDecimal equals would also compare scale.
        assertEquals(0, new BigDecimal("0.495").compareTo(backend.Backend.balance(PHONE, "eth")));
        assertEquals(0, new BigDecimal("0.5").compareTo(backend.Backend.balance("+86-13900000000", "eth")));
    }

    @Test
    public void sendRefusesABadAddressAnAmountOverTheBalanceAndAWrongPin() throws Exception {
        backend.Backend.setBalance(PHONE, "eth", "1");
        backend.Backend.setPin(PHONE, "123456");
        ORTTransActivity send = openSend();
        // Too short for an address, so the To check fails before the amount is looked at.
        Steps.type(send, R.id.activity_ortpay_trans_to_value, "0x12345");
        Steps.type(send, R.id.activity_ortpay_trans_amount_value, "0.5");
        Steps.tap(send, R.id.activity_ortpay_trans_send);
        Steps.awaitToast(send.getString(R.string.Please_input_to_address));
        Steps.type(send, R.id.activity_ortpay_trans_to_value, "0x" + "ab".repeat(20));
        // 0.996 is just over the 0.995 available after the fee.
        Steps.type(send, R.id.activity_ortpay_trans_amount_value, "0.996");
        Steps.tap(send, R.id.activity_ortpay_trans_send);
        Steps.awaitToast(send.getString(R.string.Insufficient_amount));
        // 0.001 is below the 0.01 ETH minimum named in the toast.
        Steps.type(send, R.id.activity_ortpay_trans_amount_value, "0.001");
        Steps.tap(send, R.id.activity_ortpay_trans_send);
        Steps.awaitToast(send.getString(R.string.Insufficient_transfer_amount) + "0.01 ETH");
        // None of the three refusals opened the confirmation popup.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        // Exactly the available 0.995 passes the form checks, so the refusal must come from the
        // PIN.
        Steps.type(send, R.id.activity_ortpay_trans_amount_value, "0.995");
        Steps.tap(send, R.id.activity_ortpay_trans_send);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_trans_sure_send).performClick();
        Steps.typePin("654321");
        Intent result = Steps.awaitStarted(send);
        // The server's answer for the wrong PIN reaches the result screen as type 4 and its
        // message as a toast; no money moves and no bill is written.
        assertEquals(4, result.getIntExtra("RESULT_TYPE", 0));
        Steps.awaitToast("Wrong security PIN");
        assertEquals(0, BigDecimal.ONE.compareTo(backend.Backend.balance(PHONE, "eth")));
        assertTrue(backend.WalletRoutes.bills(PHONE).isEmpty());
    }

    @Test
    public void receiveShowsTheDepositAddressItsCodeCopiesSwitchesCoinAndSavesTheCard() {
        // The extra the home page passes; the first coin shown is BTC.
        ReceiveActivity receive = Steps.launch(ReceiveActivity.class, new Intent().putExtra("VERIFY_PIN_CODE", true));
        String btc = backend.WalletRoutes.address(PHONE, "btc");
        // Waiting on the backend's BTC address shows the answer arrived and was shown.
        Steps.await(() -> btc.equals(Steps.text(receive, R.id.activity_receive_address_tv)));
        assertTrue(((ImageView) receive.findViewById(R.id.activity_receive_qr_img)).getDrawable() != null);
        Steps.tap(receive, R.id.activity_receive_copy_tv);
        assertEquals(btc, clip(receive));

        Steps.tap(receive, R.id.activity_receive_wallet_rl);
        RecyclerView coins = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_pay_and_receive_recycler);
        // Row 4 of the coin popup is ETH, as the address and label below show.
        Steps.await(() -> coins.findViewHolderForAdapterPosition(4) != null);
        coins.findViewHolderForAdapterPosition(4).itemView.performClick();
        String eth = backend.WalletRoutes.address(PHONE, "eth");
        Steps.await(() -> eth.equals(Steps.text(receive, R.id.activity_receive_address_tv)));
        assertEquals("ETH", Steps.text(receive, R.id.activity_receive_balance_tv));

        Steps.tap(receive, R.id.activity_receive_share_img);
        assertEquals(eth, Steps.text(receive, R.id.activity_receive_share_address));
        View card = receive.findViewById(R.id.activity_receive_share_rl);
        // The share card has to be laid out before it can be drawn into a picture, so its width is
        // awaited.
        Steps.await(() -> card.getWidth() > 0);
        Steps.tap(receive, R.id.activity_invite_and_share_wechat_ll);
        // Sharing to WeChat closes the card; it is opened again for the download.
        assertFalse(card.isShown());
        Steps.tap(receive, R.id.activity_receive_share_img);
        Steps.await(() -> card.isShown() && card.getWidth() > 0);
        Steps.tap(receive, R.id.activity_invite_and_share_download_ll);
        Steps.awaitToast(receive.getString(R.string.save_success));
        // Saving writes one non-empty picture under Pictures/MIX on external storage.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Pictures/MIX").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
    }

    @Test
    public void coinHistoryPagesMergesTheNewestOnResumeAndOpensEachReceipt() {
        String friend = backend.WalletRoutes.address("+86-13900000000", "btc");
        // Two bills plus twenty 0.01 BTC deposits from a friend; the balance 0.2 matches the
        // twenty deposits, and 0.2 × 43000 gives the 8,600 USD shown.
        backend.WalletRoutes.bill(PHONE, "5", 1, "btc", "0.02", "0", null, null, null, 3);
        backend.WalletRoutes.bill(PHONE, "1", 1, "btc", "0.03", "0.0005", backend.WalletRoutes.address(PHONE, "btc"), friend, null, 1);
        for (int i = 0; i < 20; i++) {
            backend.WalletRoutes.deposit(PHONE, "btc", "0.01", friend, "tx" + i);
        }
        // start keeps the controller so the test can pause and resume the screen.
        ActivityController<CloudHistoryActivity> controller = Steps.start(CloudHistoryActivity.class,
                new Intent().putExtra("BEAN", CoinUtils.getAllCoins().get(3)));
        CloudHistoryActivity history = controller.get();
        RecyclerView list = history.findViewById(R.id.activity_cloud_trans_recycler);
        // The first page brings 21 rows; scrolling to the end loads the rest, 23 in all.
        Steps.await(() -> list.getAdapter().getItemCount() == 21 && Steps.text(history, R.id.activity_cloud_trans_balance_tv).length() > 0);
        assertEquals("0.2", Steps.text(history, R.id.activity_cloud_trans_balance_tv));
        assertEquals("≈ 8,600.00 USD", Steps.text(history, R.id.activity_cloud_trans_volume_tv));
        Steps.await(() -> list.getChildCount() > 0);
        list.scrollBy(0, 100000);
        Steps.await(() -> list.getAdapter().getItemCount() == 23);

        // A new deposit while the screen is open; pause then resume makes it fetch the newest
        // entries and merge them, giving 24 rows and 0.21.
        backend.WalletRoutes.deposit(PHONE, "btc", "0.01", friend, "tx20");
        controller.pause().resume();
        Steps.await(() -> list.getAdapter().getItemCount() == 24 && !"0.2".equals(Steps.text(history, R.id.activity_cloud_trans_balance_tv)));
        assertEquals("0.21", Steps.text(history, R.id.activity_cloud_trans_balance_tv));
        // Row 0 is the new deposit tx20, unconfirmed at first and so shown as Processing.
        TransferSuccessActivity receipt = Steps.launch(TransferSuccessActivity.class, opened(history, list, 0));
        Steps.await(() -> receipt.getString(R.string.Processing).equals(Steps.text(receipt, R.id.activity_transfer_success_state)));
        assertEquals("0.01 BTC", Steps.text(receipt, R.id.activity_transfer_success_amount));
        // Mining tx20 at block 820001 turns a fresh receipt to Complete with that block.
        backend.WalletRoutes.mine("tx20", "820001");
        TransferSuccessActivity mined = Steps.launch(TransferSuccessActivity.class, opened(history, list, 0));
        Steps.await(() -> "820001".equals(Steps.text(mined, R.id.activity_transfer_success_block)));
        assertEquals(mined.getString(R.string.Complete), Steps.text(mined, R.id.activity_transfer_success_state));
        Steps.tap(mined, R.id.activity_transfer_success_hash);
        assertEquals("tx20", clip(mined));
        Steps.tap(mined, R.id.activity_transfer_success_share);
        // The share view must be laid out before download can draw it; one picture is saved.
        Steps.await(() -> mined.findViewById(R.id.activity_transfer_share_view_ll).getWidth() > 0);
        Steps.tap(mined, R.id.activity_invite_and_share_download_ll);
        Steps.awaitToast(mined.getString(R.string.save_success));
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "Pictures/MIX").list().length);

        // Row 21 is an internal transfer: its key reads Pay_Account and it is complete at once.
        TransferSuccessActivity internal = Steps.launch(TransferSuccessActivity.class, opened(history, list, 21));
        assertEquals(internal.getString(R.string.Pay_Account), Steps.text(internal, R.id.activity_transfer_success_hash_key));
        assertEquals(internal.getString(R.string.Complete), Steps.text(internal, R.id.activity_transfer_success_state));
        // Spaces are dropped before the comparison, so any spacing in how the address is shown
        // does not matter.
        Steps.await(() -> Steps.text(internal, R.id.activity_transfer_success_receive).replace(" ", "").startsWith(friend));
        // Row 22 opens a different detail screen, which is only launched to see it start.
        Intent other = openedIntent(history, list, 22);
        assertEquals(ORTTXDetailActivity.class.getName(), other.getComponent().getClassName());
        Steps.launch(ORTTXDetailActivity.class, other);
    }

    /** A finger's touch, down and up, on the window where the shown text with these words is. */
    private static void touchText(Activity activity, String words) {
        // Touches go to the decor view so they take the same path through the window as a finger.
        View root = activity.getWindow().getDecorView();
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, words, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText also matches hidden views and texts that merely contain the words, so
        // only a shown view with exactly these words is taken; get() fails the test when none is
        // found.
        View text = found.stream().filter(v -> v.isShown() && words.equals(((TextView) v).getText().toString())).findFirst().get();
        int[] at = new int[2];
        text.getLocationInWindow(at);
        // The touch lands at the middle of the view, in window coordinates.
        float x = at[0] + text.getWidth() / 2f;
        float y = at[1] + text.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down then up 50 ms later at the same point, which the views take as a tap.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Clicks are posted to the main looper, so it is run until idle before the caller checks
        // for a started screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent openedIntent(CloudHistoryActivity history, RecyclerView list, int row) {
        // Rows off screen have no view holder until the list lays them out after the scroll, hence
        // the wait.
        list.scrollToPosition(row);
        Steps.await(() -> list.findViewHolderForAdapterPosition(row) != null);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        return Steps.awaitStarted(history);
    }

    /**
     * Like openedIntent, but requires that the row opened the receipt screen.
     */
    private static Intent opened(CloudHistoryActivity history, RecyclerView list, int row) {
        Intent intent = openedIntent(history, list, row);
        assertEquals(TransferSuccessActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void aLargeSendAsksForTheSmsCodeAndAWrongOneIsRefused() throws Exception {
        // 40 ETH leaves 39.995 available after the 0.005 fee; a 30 ETH send makes the app ask for
        // an SMS code before the PIN.
        backend.Backend.setBalance(PHONE, "eth", "40");
        backend.Backend.setPin(PHONE, "123456");
        ORTTransActivity send = Steps.launch(ORTTransActivity.class, new Intent().putExtra("COIN_TYPE", "ETH"));
        Steps.await(() -> Steps.text(send, R.id.activity_ortpay_trans_available_tv).endsWith("39.995 ETH"));
        Steps.type(send, R.id.activity_ortpay_trans_to_value, "0x" + "ab".repeat(20));
        Steps.type(send, R.id.activity_ortpay_trans_amount_value, "30");
        Steps.tap(send, R.id.activity_ortpay_trans_send);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_trans_sure_send).performClick();
        // A three-digit code is refused on the phone itself: a toast, and no PIN dialog follows.
        enterSmsCode(send, "123");
        Steps.awaitToast(send.getString(R.string.verify_code_incorrect));
        assertNull(Steps.showingPin());

        Steps.tap(send, R.id.activity_ortpay_trans_send);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_trans_sure_send).performClick();
        // A six-digit code passes the phone's check, so the PIN is asked and the server refuses
        // the code: result type 4, the server's message, and all 40 ETH left.
        enterSmsCode(send, "000000");
        Steps.typePin("123456");
        Intent result = Steps.awaitStarted(send);
        assertEquals(4, result.getIntExtra("RESULT_TYPE", 0));
        Steps.awaitToast("Wrong verification code");
        assertEquals(0, new BigDecimal("40").compareTo(backend.Backend.balance(PHONE, "eth")));
    }

    private static void enterSmsCode(ORTTransActivity send, String code) {
        // The code dialog is the fragment tagged "otc"; its view exists only once the fragment has
        // been created.
        Steps.await(() -> send.getSupportFragmentManager().findFragmentByTag("otc") != null
                && send.getSupportFragmentManager().findFragmentByTag("otc").getView() != null);
        View dialog = send.getSupportFragmentManager().findFragmentByTag("otc").getView();
        ((TextView) dialog.findViewById(R.id.dialog_verify_code_et)).setText(code);
        dialog.findViewById(R.id.dialog_verify_code_confirm).performClick();
        // Waits for the dialog to be gone so the next step starts from the screen again.
        Steps.await(() -> send.getSupportFragmentManager().findFragmentByTag("otc") == null);
    }

    /** The transfer screen as a coin's history opens it, once its balance, fee and minimum have come. */
    private static ORTTransActivity openSend() {
        ORTTransActivity send = Steps.launch(ORTTransActivity.class, new Intent().putExtra("COIN_TYPE", "ETH"));
        // 0.995 is the 1 ETH these tests seed less the 0.005 fee; the text only ends with it once
        // balance, fee and minimum have arrived.
        Steps.await(() -> Steps.text(send, R.id.activity_ortpay_trans_available_tv).endsWith("0.995 ETH"));
        return send;
    }

    /** Taps scan on the home page, lets the scanner answer the text, and returns what the home page opens. */
    private static Intent scanned(MainActivity main, String text) {
        Steps.tap(main, R.id.fragment_main_scan_ll);
        // The first Intent started is the scanner's, answered with the text as if scanned; the one
        // after is what the home page opens for it.
        shadowOf(main).receiveResult(Steps.awaitStarted(main), Activity.RESULT_OK, new Intent().putExtra("result_string", text));
        return Steps.awaitStarted(main);
    }

    /** A picture of a QR code holding the text, as the gallery would hand it over. */
    private static File qrPicture(Context context, String text) throws Exception {
        // 300 × 300 pixels, each module black and the rest white, so the decoder reads the same
        // text back.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // Written to the cache dir as qr.png, so each call overwrites the last picture.
        File file = new File(context.getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static String clip(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the clipboard's primary clip; the test fails with an exception
        // if nothing was copied.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void sendAsksForTheAmountWhenOnlyAPointIsTyped() throws Exception {
        backend.Backend.setBalance(PHONE, "eth", "1");
        ORTTransActivity send = openSend();
        Steps.type(send, R.id.activity_ortpay_trans_to_value, "0x" + "ab".repeat(20));
        // A lone point is not taken as an amount: the toast asks for one.
        Steps.type(send, R.id.activity_ortpay_trans_amount_value, ".");
        Steps.tap(send, R.id.activity_ortpay_trans_send);
        Steps.awaitToast(send.getString(R.string.Please_input_amount));
    }

    @Test
    public void aBannerWhosePageNameEndsWithTheArrowIsTappedWithoutACrash() {
        MainActivity main = Steps.launch(MainActivity.class, new Intent());
        ViewPager banners = (ViewPager) ((ViewGroup) main.findViewById(R.id.fragment_main_viewpager)).getChildAt(0);
        // Waits for banner pages to exist, since one is tapped below.
        Steps.await(() -> banners.getAdapter() != null && banners.getChildCount() > 0);
        // The server names the banners' page "Mix card>", with nothing after the arrow.
        for (AdBean ad : ReflectionHelpers.<List<AdBean>>getField(banners.getAdapter(), "adBeans")) {
            // Renamed after binding, so the click reads the new name from the same beans.
            ad.setPagename("Mix card>");
        }
        // Drains every Intent started so far, so the check below sees only what the banner tap
        // starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        banners.getChildAt(0).findViewById(R.id.adapter_ad_img).performClick();
        // A name with nothing after the arrow opens no screen and does not crash.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
