/*
 * Robolectric tests that drive the app's profile tab and the screens it reaches against an
 * in-process backend, checking which screen each tap starts, which URL each web view loads, which
 * scripts run in the page and what each page's JavaScript bridge does. Every test starts from
 * setUp, which prepares the backend, logs PHONE in, blanks the language preference and empties the
 * shared script log, and endScreens closes what the test left open. The helpers find the first web
 * view in a view tree, read the URL it last loaded, and pop started intents one at a time. Because
 * tasks posted to the main looper run only when it is idled, the tests call idle or await after
 * each action that posts work.
 */
package com.app.mixpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.app.mixpay.fragment.FinancialFragment;
import com.app.mixpay.ui.ContactUsActivity;
import com.app.mixpay.ui.CouponActivity;
import com.app.mixpay.ui.DefiActivity;
import com.app.mixpay.ui.DefiProductActivity;
import com.app.mixpay.ui.InviteAndShareActivity;
import com.app.mixpay.ui.LendingActivity;
import com.app.mixpay.ui.LoginActivity;
import com.app.mixpay.ui.MIXCardActivity;
import com.app.mixpay.ui.MainActivity;
import com.app.mixpay.ui.MsgListActivity;
import com.app.mixpay.ui.MyOrderActivity;
import com.app.mixpay.ui.PayElectricityActivity;
import com.app.mixpay.ui.PledgeConfirmActivity;
import com.app.mixpay.ui.ProtocolActivity;
import com.app.mixpay.ui.ReceiveActivity;
import com.app.mixpay.ui.SecurityActivity;
import com.app.mixpay.ui.SettingActivity;
import com.app.mixpay.ui.SplashActivity;
import com.app.mixpay.ui.VerifyStatusActivity;
import com.app.mixpay.ui.WebActivity;
import com.app.mixpay.utils.Md5Util;
import com.app.mixpay.utils.PrefsHelper;
import com.app.mixpay.utils.UserInfoUploader;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;
import backend.MineRoutes;

/** The mine page, DeFi, invitations, coupons, web pages, agreements and push (issue 13). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MineJobsTest.RecordingWebView.class)
public class MineJobsTest {

    /**
     * The logged-in number, which the tests expect back in page URLs, in the setPhone script, as
     * the push alias and in a saved preference.
     */
    private static final String PHONE = "+86-13800000000";

    /** Keeps every script the app runs in a page, in order (the framework's shadow keeps the last only). */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static, so it outlives a single test; setUp clears it so each test sees only the scripts
         * its own pages ran.
         */
        static final List<String> scripts = new ArrayList<>();

        /**
         * Robolectric calls this in place of WebView.evaluateJavascript for every web view in
         * these tests, as the class-level Config registers this shadow.
         */
        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            // Passing the call on keeps the base shadow's own record and callback handling as they
            // are, so only the append is added.
            super.evaluateJavascript(script, callback);
        }
    }

    /** Each test ends the screens it left. */
    @After
    public void endScreens() {
        Steps.endScreens();
    }

    @Before
    public void setUp() throws Exception {
        // The backend is prepared before the login, so the logged-in user belongs to the fresh
        // backend.
        Steps.backend();
        Steps.loggedIn(PHONE);
        // An empty language is the default for tests that set none; the invitation test shows it
        // ending in lang=EN.
        PrefsHelper.getInstance().putString("LANGUAGE", "");
        RecordingWebView.scripts.clear();
    }

    private static void idle() {
        // Runs every task queued on the main looper, so posted UI work and started activities are
        // settled before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search in child order that returns the first WebView found, or null when the
     * tree has none. Tests poll it when the page's web view is added to its container later.
     */
    private static WebView webIn(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String url(View view) {
        // The webIn result is passed straight on, so callers must first make sure the view holds a
        // web view.
        return shadowOf(webIn(view)).getLastLoadedUrl();
    }

    private static Intent started(Activity activity, Class<?> cls) {
        // Each call pops one intent from the activity's queue of started activities, so calls must
        // follow the order of the taps. With an empty queue next is null and the test fails on
        // getComponent.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void drainStarted(Activity activity) {
        // Discards intents that are already queued, such as those sent while a screen was
        // starting, so the following started call sees only what the next action starts.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            idle();
        }
    }

    @Test
    public void minePageShowsThePhoneAndOpensEachEntry() {
        MainActivity main = Steps.launch(MainActivity.class, new Intent());
        Steps.tap(main, R.id.activity_main_mine_rl);
        idle();
        // Index 4 of the main pager is the profile tab that the tap selects.
        assertEquals(4, ((ViewPager) main.findViewById(R.id.activity_main_viewpager)).getCurrentItem());
        assertEquals(PHONE, Steps.text(main, R.id.fragment_profile_phone));
        // Clears intents sent while MainActivity started, so started checks only the taps that
        // follow.
        drainStarted(main);

        // entries and screens are parallel arrays: tapping entries[i] must start screens[i], so an
        // entry added to one array needs its screen at the same index in the other. The about
        // entry opens WebActivity.
        int[] entries = {R.id.fragment_profile_security, R.id.fragment_profile_setting, R.id.fragment_profile_order,
                R.id.fragment_profile_coupon, R.id.fragment_profile_message, R.id.fragment_profile_invite,
                R.id.fragment_profile_contact, R.id.fragment_profile_card, R.id.fragment_profile_identity,
                R.id.fragment_profile_electricity, R.id.fragment_profile_about};
        Class<?>[] screens = {SecurityActivity.class, SettingActivity.class, MyOrderActivity.class, CouponActivity.class,
                MsgListActivity.class, InviteAndShareActivity.class, ContactUsActivity.class, MIXCardActivity.class,
                VerifyStatusActivity.class, PayElectricityActivity.class, WebActivity.class};
        for (int i = 0; i < entries.length; i++) {
            Steps.tap(main, entries[i]);
            started(main, screens[i]);
        }
    }

    @Test
    public void defiTabLoadsThePageInTheUsersLanguageHandsItThePhoneAndAnswersItsBridge() {
        PrefsHelper.getInstance().putString("LANGUAGE", "JA");
        MainActivity main = Steps.launch(MainActivity.class, new Intent());
        View frame = main.findViewById(R.id.financial_frame);
        WebView web = webIn(frame);
        // The language preference "JA" becomes the path segment of the financial tab's page URL.
        assertEquals("https://www.service.example/h5mixapp/JA/defi", url(frame));

        // Reporting 100 percent progress stands for a finished load. The page must then receive
        // exactly two scripts, setPhone first and setUdid second, each argument in single quotes.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(List.of("setPhone('" + PHONE + "')", "setUdid('" + UserInfoUploader.udid + "')"),
                RecordingWebView.scripts);

        // The bridge is the object the fragment registered under the name android. The test calls
        // its methods directly, as the page's script would.
        FinancialFragment.JsBridge bridge = (FinancialFragment.JsBridge) shadowOf(web).getJavascriptInterface("android");
        // Clears the intents sent at startup, so the next started call sees only the bridge's.
        drainStarted(main);
        bridge.goPage("charge", "usdt");
        idle();
        // goPage("charge", "usdt") opens the receive screen with the coin upper-cased to "USDT".
        assertEquals("USDT", started(main, ReceiveActivity.class).getStringExtra("COIN_TYPE"));

        bridge.offLine();
        idle();
        started(main, LoginActivity.class);
        // offLine both starts the login screen and blanks the stored phone.
        assertEquals("", PrefsHelper.getInstance().getString("PHONE"));
    }

    @Test
    public void defiScreenLoadsThePageAndItsBridgeOpensLendingAndCharge() {
        PrefsHelper.getInstance().putString("LANGUAGE", "KO");
        DefiActivity defi = Steps.launch(DefiActivity.class, new Intent());
        WebView web = webIn(defi.getWindow().getDecorView());
        // DefiActivity's page sits under a different host from the financial tab's, with KO as its
        // language segment.
        assertEquals("https://www.paysvc.example/h5mixapp/KO/defi", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        // Only the first script is checked here: setPhone with the logged-in number.
        assertEquals("setPhone('" + PHONE + "')", RecordingWebView.scripts.get(0));

        DefiActivity.DefiJsInterface bridge = (DefiActivity.DefiJsInterface) shadowOf(web).getJavascriptInterface("android");
        // "lending" opens LendingActivity. The empty second argument matters only for charge.
        bridge.goPage("lending", "");
        idle();
        started(defi, LendingActivity.class);
        bridge.goPage("charge", "btc");
        idle();
        assertEquals("BTC", started(defi, ReceiveActivity.class).getStringExtra("COIN_TYPE"));
        bridge.back();
        // back finishes the screen rather than navigating inside the page.
        assertTrue(defi.isFinishing());
    }

    @Test
    public void defiProductLoadsTheRuleOrAdPageInTheChosenLanguage() {
        PrefsHelper.getInstance().putString("LANGUAGE", "KO");
        // The home page lists the server's products in sections by kind; a tap on one opens its page with its id.
        MainActivity main = Steps.launch(MainActivity.class, new Intent());
        ViewGroup sections = main.findViewById(R.id.fragment_main_defi_product_rl);
        // Waits for the three product sections built from the backend's data, then for the single
        // row in the first one.
        Steps.await(() -> sections.getChildCount() == 3);
        RecyclerView first = sections.getChildAt(0).findViewById(R.id.main_defi_product_view_recycler);
        Steps.await(() -> first.getChildCount() == 1);
        first.getChildAt(0).performClick();
        Intent opened = Steps.awaitStarted(main);
        // The tapped row's product id travels as the PRODUCT_ID extra. -1 would mean it was
        // missing.
        assertEquals(7, opened.getIntExtra("PRODUCT_ID", -1));
        // Robolectric records startActivity without running it, so the captured intent is launched
        // by hand.
        DefiProductActivity product = Steps.launch(DefiProductActivity.class, opened);
        WebView web = webIn(product.getWindow().getDecorView());
        // The rule page carries the product id as action, so id 7 gives action=7, under the KO
        // language path.
        assertEquals("https://www.paysvc.example/h5mixapp/KO/defi/rule?action=7", shadowOf(web).getLastLoadedUrl());
        // The screen takes on the language the user chose (Korean was never picked before the fix).
        assertEquals("ko", product.getResources().getConfiguration().getLocales().get(0).getLanguage());

        DefiProductActivity.ProductJsInterface bridge =
                (DefiProductActivity.ProductJsInterface) shadowOf(web).getJavascriptInterface("android");
        bridge.goPage("charge", "eth");
        idle();
        assertEquals("ETH", started(product, ReceiveActivity.class).getStringExtra("COIN_TYPE"));
        bridge.back();
        assertTrue(product.isFinishing());

        // A banner's product page gets the phone and the language appended.
        DefiProductActivity ad = Steps.launch(DefiProductActivity.class,
                new Intent().putExtra("DOWNLOAD_URL", "https://www.paysvc.example/h5mixapp/defi/product?phone="));
        // A DOWNLOAD_URL ending in "phone=" gets the number and then "&lang=" with the language
        // code appended: the URL plus PHONE plus "&lang=KO".
        assertEquals("https://www.paysvc.example/h5mixapp/defi/product?phone=" + PHONE + "&lang=KO",
                url(ad.getWindow().getDecorView()));
    }

    @Test
    public void invitationLoadsTheServersLinkSharesItAndSavesThePosterWithItsQrCode() throws Exception {
        InviteAndShareActivity invite = Steps.launch(InviteAndShareActivity.class, new Intent());
        View page = invite.findViewById(R.id.activity_invite_and_share_web);
        // The invitation page's web view appears only after the server's link arrives, so the test
        // polls for it.
        Steps.await(() -> webIn(page) != null);
        // No language is set in this test, so the blank preference comes out as lang=EN.
        assertEquals("https://www.service.example/h5mixapp/invite?phone=" + PHONE + "&lang=EN", url(page));
        WebView web = webIn(page);
        InviteAndShareActivity.JsBridge bridge =
                (InviteAndShareActivity.JsBridge) shadowOf(web).getJavascriptInterface("android");
        View panel = invite.findViewById(R.id.activity_invite_and_share_share_rl);

        // Link share: the panel opens; the share stand-in reports the share as not done, and the panel closes.
        String link = "https://www.service.example/h5mixapp/register?code=13800000000";
        // shareClick opens the share panel in link mode; its action row reads Copy_link.
        bridge.shareClick("Invite friends", link);
        idle();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(invite.getString(R.string.Copy_link), Steps.text(invite, R.id.activity_invite_and_share_download_tv));
        // Tapping the chat entry closes the panel whatever the share's outcome.
        Steps.tap(invite, R.id.activity_invite_and_share_wechat_ll);
        assertEquals(View.GONE, panel.getVisibility());

        // Poster share: the poster is loaded, the link's QR code drawn at (4, 6), the picture saved.
        bridge.sharePoster(link, "https://api.example/images/invite/poster.png", "4", "6", "64");
        idle();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // In poster mode the same panel's action row reads Save_pic instead of Copy_link.
        assertEquals(invite.getString(R.string.Save_pic), Steps.text(invite, R.id.activity_invite_and_share_download_tv));
        Steps.tap(invite, R.id.activity_invite_and_share_download_ll);
        Steps.awaitToast(invite.getString(R.string.save_success));
        assertEquals(View.GONE, panel.getVisibility());

        // The saved picture goes to Pictures/MIX on external storage. Exactly one file must be
        // there, and its path must have been handed to the media scanner.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Pictures/MIX").listFiles();
        assertEquals(1, saved.length);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
        Bitmap poster = BitmapFactory.decodeFile(saved[0].getPath());
        // The expected code is encoded with the same settings the poster is checked against:
        // UTF-8, a margin of 2 and 64 by 64 pixels.
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.MARGIN, 2);
        BitMatrix qr = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 64, 64, hints);
        int wrong = 0;
        // Each poster pixel from (4, 6) onward is compared with the code pixel at the same spot
        // shifted back by (4, 6). A pixel counts as dark when its red channel is below 128, so
        // poster pixel (10, 9) is checked against code pixel (6, 3).
        for (int y = 6; y < poster.getHeight(); y++) {
            for (int x = 4; x < poster.getWidth(); x++) {
                boolean dark = Color.red(poster.getPixel(x, y)) < 128;
                wrong += dark == qr.get(x - 4, y - 6) ? 0 : 1;
            }
        }
        assertEquals(0, wrong);
        // Pixel (1, 1) lies outside the code, so it must keep the loaded poster's colour. A gray
        // or white pixel has equal channels, sums to 0 and fails the greater-than-30 test, so a
        // blank background cannot pass.
        int corner = poster.getPixel(1, 1);
        assertTrue(Math.abs(Color.red(corner) - Color.blue(corner)) + Math.abs(Color.green(corner) - Color.blue(corner)) > 30);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void couponsArePagedAndTheSwitchShowsTheExpiredOnesFromTheirFirstPage() {
        long now = System.currentTimeMillis();
        long day = 24 * 3600 * 1000L;
        // The setup holds 21 valid finance coupons, one more than a page, plus two expired
        // coupons, one newUser and one finance, for the expired list.
        for (int i = 0; i < 21; i++) {
            MineRoutes.grantVoucher(PHONE, "finance", now - day, now + 30 * day);
        }
        MineRoutes.grantVoucher(PHONE, "newUser", now - 40 * day, now - 10 * day);
        MineRoutes.grantVoucher(PHONE, "finance", now - 40 * day, now - day);

        CouponActivity coupons = Steps.launch(CouponActivity.class, new Intent());
        RecyclerView list = coupons.findViewById(R.id.activity_coupon_recycler);
        // Rows are counted on the ConcatAdapter's first child adapter, which holds the coupons, so
        // any footer row stays out of the counts.
        RecyclerView.Adapter<?> rows = ((ConcatAdapter) list.getAdapter()).getAdapters().get(0);
        // The first page holds 20 of the 21 valid coupons.
        Steps.await(() -> rows.getItemCount() == 20);
        idle();
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(coupons.getString(R.string.finance_coupon),
                ((android.widget.TextView) first.findViewById(R.id.adapter_discount_title)).getText().toString());
        // A finance coupon shows its amount as a percentage with a leading "+ ".
        assertEquals("+ 5%", ((android.widget.TextView) first.findViewById(R.id.adapter_discount_amount)).getText().toString());
        // The first coupon's details opened, its row bound to another coupon shows them closed, the arrow down.
        first.findViewById(R.id.adapter_discount_detail_rl).performClick();
        RecyclerView.ViewHolder opened = list.findViewHolderForAdapterPosition(0);
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) rows).bindViewHolder(opened, 1);
        assertEquals(View.GONE, first.findViewById(R.id.adapter_discount_detail_content).getVisibility());
        assertEquals(R.mipmap.arrow_down, shadowOf(((android.widget.ImageView) first.findViewById(R.id.adapter_discount_arrow))
                .getDrawable()).getCreatedFromResId());

        // Scrolling to the end of the first page loads the second, which adds the one remaining
        // coupon, for 21 rows.
        list.scrollToPosition(20);
        Steps.await(() -> rows.getItemCount() == 21);
        // Position 21 lies past the last coupon. Only there, with every valid page loaded, does
        // the link to expired coupons show.
        list.scrollToPosition(21);
        idle();
        View expiredLink = coupons.findViewById(R.id.view_discount_load_more_expired);
        assertEquals(View.VISIBLE, expiredLink.getVisibility());

        // The switch retitles the screen and reloads from the first page, so only the two expired
        // coupons remain.
        expiredLink.performClick();
        assertEquals(coupons.getString(R.string.Expired_ticket), Steps.text(coupons, R.id.activity_coupon_title));
        Steps.await(() -> rows.getItemCount() == 2);
        idle();
        list.scrollToPosition(0);
        idle();
        View expired = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(coupons.getString(R.string.new_user_experience),
                ((android.widget.TextView) expired.findViewById(R.id.adapter_discount_title)).getText().toString());
        // The newUser coupon shows a fixed USDT amount rather than a percentage, and its action
        // reads Expired.
        assertEquals("100 USDT", ((android.widget.TextView) expired.findViewById(R.id.adapter_discount_amount)).getText().toString());
        assertEquals(coupons.getString(R.string.Expired),
                ((android.widget.TextView) expired.findViewById(R.id.adapter_discount_use)).getText().toString());
    }

    @Test
    public void newUserCouponOverlayOpensTheFinanceTab() {
        // The controller keeps MainActivity alive so that the intent sent back from the coupon
        // screen can be delivered to it.
        ActivityController<MainActivity> mainController = Steps.start(MainActivity.class, new Intent());
        // The mere presence of the NewUser extra, here empty, makes the screen show its new-user
        // overlay.
        CouponActivity coupons = Steps.launch(CouponActivity.class, new Intent().putExtra("NewUser", ""));
        assertEquals(View.VISIBLE, coupons.findViewById(R.id.activity_coupon_activity_rl).getVisibility());
        Steps.tap(coupons, R.id.defi_obtain_success_use);
        Intent back = started(coupons, MainActivity.class);
        assertTrue(coupons.isFinishing());
        // MainActivity is single-task: the running one gets the intent.
        mainController.newIntent(back);
        idle();
        // Index 1 of the main pager is the finance tab.
        assertEquals(1, ((ViewPager) mainController.get().findViewById(R.id.activity_main_viewpager)).getCurrentItem());
    }

    @Test
    public void webPagesAboutUsCardProductionAndTheSplashAdsUrl() throws Exception {
        PrefsHelper.getInstance().putString("LANGUAGE", "CH");
        WebActivity about = Steps.launch(WebActivity.class, new Intent().putExtra("ABOUT", ""));
        // The language preference CH becomes the "cn" segment of the about page's URL.
        assertEquals("https://cardservice.example/cn/about", url(about.getWindow().getDecorView()));
        assertEquals(about.getString(R.string.About_us), Steps.text(about, R.id.activity_web_detail_title_tv));

        PrefsHelper.getInstance().putString("LANGUAGE", "EN");
        // MIXCardActivity's limit link.
        String title = about.getString(R.string.limit_introduction);
        // A NEWS_ID equal to the limit_introduction title opens the card production page and keeps
        // that title. With EN set, the segment becomes "en".
        WebActivity card = Steps.launch(WebActivity.class, new Intent().putExtra("NEWS_ID", title));
        assertEquals("https://cardservice.example/en/production/card", url(card.getWindow().getDecorView()));
        assertEquals(title, Steps.text(card, R.id.activity_web_detail_title_tv));

        // A web ad cached by the splash opens its page, not the about page.
        MineRoutes.publishWebAd("1", "https://api.example/images/ads/web_en.png", "https://www.service.example/h5mixapp/event");
        // The cached picture is written under files/ads/en with the same name as the last segment
        // of the ad's image URL, so the splash finds the ad's picture without downloading it.
        File cache = new File(card.getFilesDir(), "ads/en");
        cache.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(cache, "web_en.png"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SplashActivity splash = Steps.launch(SplashActivity.class, new Intent());
        // adType is private, so reflection reads it. The wait ends when it holds 1, the type
        // passed to publishWebAd above.
        java.lang.reflect.Field adType = SplashActivity.class.getDeclaredField("adType");
        adType.setAccessible(true);
        Steps.await(() -> {
            try {
                return adType.getInt(splash) == 1;
            } catch (IllegalAccessException e) {
                // The lambda may not throw the checked exception, so it fails the test as an
                // AssertionError.
                throw new AssertionError(e);
            }
        });
        // Clears what the splash started on its own, so the next intent is the one from the ad
        // tap.
        drainStarted(splash);
        Steps.tap(splash, R.id.activity_splash_ad_rl);
        WebActivity ad = Steps.launch(WebActivity.class, started(splash, WebActivity.class));
        assertEquals("https://www.service.example/h5mixapp/event", url(ad.getWindow().getDecorView()));
        assertEquals(ad.getString(R.string.AD_Detail), Steps.text(ad, R.id.activity_web_detail_title_tv));
    }

    @Test
    public void agreementsShowTheirTextInTheUsersLanguage() throws Exception {
        // titles and files are indexed by PROTOCOL_TYPE minus one, for types 1 to 4.
        int[] titles = {R.string.user_protocol, R.string.Privacy_Policy, R.string.Lending_protocol, R.string.Pay_proxy_protocol};
        String[] files = {"user_protocol", "privacy_protocol", "lending_protocol", "pay_proxy"};
        for (String language : new String[]{"CH", "EN", "KO"}) {
            PrefsHelper.getInstance().putString("LANGUAGE", language);
            for (int type = 1; type <= 4; type++) {
                ProtocolActivity protocol = Steps.launch(ProtocolActivity.class, new Intent().putExtra("PROTOCOL_TYPE", type));
                // Only CH reads the base file; any other language reads its "_en" version, so KO
                // with type 2 reads privacy_protocol_en.txt.
                String file = files[type - 1] + (language.equals("CH") ? "" : "_en") + ".txt";
                String text;
                try (java.io.InputStream in = protocol.getAssets().open(file)) {
                    text = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
                }
                // Guards against an empty asset, which would let an empty text view match. The
                // file name is the failure message.
                assertTrue(file, !text.isEmpty());
                assertEquals(text, Steps.text(protocol, R.id.activity_protocol_content_tv));
                assertEquals(protocol.getString(titles[type - 1]), Steps.text(protocol, R.id.activity_protocol_title_tv));
            }
        }
    }

    @Test
    public void aDueLoanSetsTheMineTabsRedDotWhichTheTapClearsAndRemembers() {
        String trade = placeLoan();
        MainActivity main = Steps.launch(MainActivity.class, new Intent());
        View dot = main.findViewById(R.id.activity_main_mine_dot);
        // The dot appears once the loan placed above has been loaded, so the test polls for it.
        Steps.await(() -> dot.getVisibility() == View.VISIBLE);
        Steps.tap(main, R.id.activity_main_mine_rl);
        assertEquals(View.GONE, dot.getVisibility());
        // Seven days left is not "soon" (under three): the dot is remembered with its default type 7.
        assertEquals(trade + ":7", PrefsHelper.getInstance().getString("PROFILEDOT"));
    }

    /** A 100 USDC loan for 7 days on 0.005 BTC, placed with the PIN through the confirm screen from a known device. */
    private static String placeLoan() {
        // The balance equals the pledged amount. The known device and the PIN token hashed from
        // 123456 let the later PIN entry pass. Turning fingerprint off sends the confirm button to
        // PIN entry.
        Backend.setBalance(PHONE, "BTC", "0.005");
        Backend.setKnownDevice(PHONE);
        Backend.setPinToken(PHONE, Md5Util.md5Hex("123456"));
        PrefsHelper.getInstance().putBoolean("FINGER_STATE", false);
        PledgeConfirmActivity c = Steps.launch(PledgeConfirmActivity.class, new Intent().putExtra("LOANAMOUNT", "100")
                .putExtra("TERMSDATA", "7 1").putExtra("INTERESTRATE", 12.0).putExtra("PLEDGEAMOUNT", "0.005")
                .putExtra("PLEDGERATE", 50.0).putExtra("PLEDGEID", 1).putExtra("TERMSID", 1).putExtra("INTERESTID", 1)
                .putExtra("TARGETCURRENCY", "usdc").putExtra("SOURCECURRENCY", "btc").putExtra("PROMOCODE", ""));
        // Waits until the settle price has loaded, shown in USD/BTC, before confirming.
        Steps.await(() -> Steps.text(c, R.id.activity_pledge_detail_settle_price_tv).endsWith("USD/BTC"));
        Steps.tap(c, R.id.activity_pledge_detail_sure_tv);
        Steps.typePin("123456");
        // Placing the order is asynchronous, so the test polls the backend. The first loan order's
        // tradeid is the key the red dot is later saved under.
        Steps.await(() -> !Backend.orders(PHONE, "loan").isEmpty());
        return Backend.orders(PHONE, "loan").get(0).getString("tradeid");
    }

    @Test
    public void pushSetsTheAliasOpensTheDefiTabAndLeadsToLoginWhenLoggedOut() throws Exception {
        ActivityController<MainActivity> controller = Steps.start(MainActivity.class, new Intent());
        MainActivity main = controller.get();
        // The push library keeps its alias and receivers in static fields that the test reads by
        // reflection. Logging in must have set the alias to PHONE.
        java.lang.reflect.Field alias = com.mob.pushsdk.MobPush.class.getDeclaredField("alias");
        alias.setAccessible(true);
        assertEquals(PHONE, alias.get(null));
        java.lang.reflect.Field receivers = com.mob.pushsdk.MobPush.class.getDeclaredField("receivers");
        receivers.setAccessible(true);
        List<?> all = (List<?>) receivers.get(null);
        // The last receiver in the list is taken as the one MainActivity registered when it
        // started.
        com.mob.pushsdk.MobPushReceiver receiver = (com.mob.pushsdk.MobPushReceiver) all.get(all.size() - 1);

        com.mob.pushsdk.MobPushNotifyMessage push = new com.mob.pushsdk.MobPushNotifyMessage();
        // The message is built empty, so its content is set by reflection.
        java.lang.reflect.Field content = com.mob.pushsdk.MobPushNotifyMessage.class.getDeclaredField("content");
        content.setAccessible(true);
        content.set(push, "New defi product online");
        ViewPager pager = main.findViewById(R.id.activity_main_viewpager);
        receiver.onNotifyMessageOpenedReceive(main, push);
        // Opening a message that has content switches the main pager to the finance tab, index 1.
        assertEquals(1, pager.getCurrentItem());

        // A push tapped in the notification bar comes with its message in the intent.
        pager.setCurrentItem(0);
        controller.newIntent(new Intent().putExtra("msg", push));
        assertEquals(1, pager.getCurrentItem());

        drainStarted(main);
        // With the stored phone blank, the same callback sends the user to login and finishes the
        // main screen.
        PrefsHelper.getInstance().putString("PHONE", "");
        receiver.onNotifyMessageOpenedReceive(main, push);
        started(main, LoginActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void aPushWithoutContentOpensTheMainScreenOnItsHomeTab() {
        // A message with no content leaves the pager on its home tab, index 0.
        MainActivity main = Steps.launch(MainActivity.class, new Intent().putExtra("msg", new com.mob.pushsdk.MobPushNotifyMessage()));
        assertEquals(0, ((ViewPager) main.findViewById(R.id.activity_main_viewpager)).getCurrentItem());
    }

    @Test
    public void aPosterThatCannotBeSavedOrLoadedIsReportedAndFreesTheScreen() throws Exception {
        InviteAndShareActivity invite = Steps.launch(InviteAndShareActivity.class, new Intent());
        View page = invite.findViewById(R.id.activity_invite_and_share_web);
        Steps.await(() -> webIn(page) != null);
        InviteAndShareActivity.JsBridge bridge =
                (InviteAndShareActivity.JsBridge) shadowOf(webIn(page)).getJavascriptInterface("android");
        // The private loading dialog is read to check that each failure dismisses it.
        android.app.Dialog loading = org.robolectric.util.ReflectionHelpers.getField(invite, "loadingDialog");
        String link = "https://www.service.example/h5mixapp/register?code=13800000000";
        // A file stands where the pictures folder should be: the poster is made but cannot be saved.
        File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
        pictures.mkdirs();
        new FileOutputStream(new File(pictures, "MIX")).close();
        bridge.sharePoster(link, "https://api.example/images/invite/poster.png", "4", "6", "64");
        idle();
        Steps.tap(invite, R.id.activity_invite_and_share_download_ll);
        Steps.awaitToast(invite.getString(R.string.save_failure));
        org.junit.Assert.assertFalse(loading.isShowing());
        // A poster the server does not have cannot be loaded.
        org.robolectric.shadows.ShadowToast.reset();
        // A .webp poster the backend does not serve fails to load, which must show the same
        // failure toast and dismiss the dialog.
        bridge.sharePoster(link, "https://api.example/images/invite/poster.webp", "4", "6", "64");
        idle();
        Steps.tap(invite, R.id.activity_invite_and_share_download_ll);
        Steps.awaitToast(invite.getString(R.string.save_failure));
        org.junit.Assert.assertFalse(loading.isShowing());
    }

    @Test
    public void defiScreenStaysOpenOnAVolumeKey() {
        DefiActivity defi = Steps.launch(DefiActivity.class, new Intent());
        // A volume key is passed through without closing the screen.
        defi.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_VOLUME_UP));
        org.junit.Assert.assertFalse(defi.isFinishing());
    }
}
