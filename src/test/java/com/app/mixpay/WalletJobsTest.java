package com.app.mixpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.app.mixpay.ui.MIXCardActivity;
import com.app.mixpay.ui.MainActivity;
import com.app.mixpay.ui.MsgDetailActivity;
import com.app.mixpay.ui.MsgListActivity;
import com.app.mixpay.ui.ORTTransActivity;
import com.app.mixpay.ui.ReceiveActivity;
import com.app.mixpay.ui.VIPCustomerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home and wallet jobs (issue 8), each run from its screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

    private static final String PHONE = "+86-13800000000";

    @Before
    public void setUp() throws Exception {
        Steps.backend();
        Steps.loggedIn(PHONE);
    }

    @Test
    public void mainShowsTheTabsTheServerAllowsAndSwitchesPageOnTap() {
        backend.WalletRoutes.setFeature(PHONE, "defi", 0);
        MainActivity main = Steps.launch(MainActivity.class, new Intent());
        Steps.await(() -> main.findViewById(R.id.activity_main_otc_rl).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.activity_main_financial_rl).getVisibility());
        ViewPager pager = main.findViewById(R.id.activity_main_viewpager);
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
        Steps.tap(main, R.id.activity_main_home_page_rl);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.activity_main_home_page_img).isSelected());
    }

    @Test
    public void homeShowsBannersBulletinsAndPricesFromTheServerAndOpensItsEntries() {
        backend.WalletRoutes.setFeature(PHONE, "mixlending", 0);
        MainActivity main = Steps.launch(MainActivity.class, new Intent());
        ViewPager banners = (ViewPager) ((ViewGroup) main.findViewById(R.id.fragment_main_viewpager)).getChildAt(0);
        ViewFlipper bulletins = main.findViewById(R.id.fragment_main_announce_content);
        Steps.await(() -> banners.getAdapter() != null && bulletins.getChildCount() == 2
                && Steps.text(main, R.id.fragment_main_btc_usd_price).length() > 0);
        assertEquals(2, banners.getAdapter().getCount());
        assertEquals("Scheduled maintenance on Sunday",
                ((TextView) bulletins.getChildAt(0).findViewById(R.id.textview_announce)).getText().toString());
        assertEquals("$ 43000.00", Steps.text(main, R.id.fragment_main_btc_usd_price));
        assertEquals("¥ 309600.00", Steps.text(main, R.id.fragment_main_btc_cny_price));
        assertEquals("¥ 7.27", Steps.text(main, R.id.fragment_main_usdt_future_cny_price));
        assertEquals(View.GONE, main.findViewById(R.id.fragment_main_loan_rl).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_main_mix_rl).getVisibility());

        Steps.tap(main, R.id.fragment_main_pay_ll);
        assertEquals(ORTTransActivity.class.getName(), Steps.awaitStarted(main).getComponent().getClassName());
        Steps.tap(main, R.id.fragment_main_receive_ll);
        Intent receive = Steps.awaitStarted(main);
        assertEquals(ReceiveActivity.class.getName(), receive.getComponent().getClassName());
        assertTrue(receive.getBooleanExtra("VERIFY_PIN_CODE", false));
        Steps.tap(main, R.id.fragment_main_mix_rl);
        assertEquals(MIXCardActivity.class.getName(), Steps.awaitStarted(main).getComponent().getClassName());
        Steps.tap(main, R.id.fragment_main_sale_button);
        assertEquals(VIPCustomerActivity.class.getName(), Steps.awaitStarted(main).getComponent().getClassName());
        Steps.tap(main, R.id.fragment_main_announce_content);
        Intent detail = Steps.awaitStarted(main);
        assertEquals(MsgDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("https://www.service.example/notice/1.html", detail.getStringExtra("NEWS_ID"));
        Steps.tap(main, R.id.fragment_main_announce_menu);
        assertEquals(MsgListActivity.class.getName(), Steps.awaitStarted(main).getComponent().getClassName());
        ViewPager pager = main.findViewById(R.id.activity_main_viewpager);
        Steps.tap(main, R.id.fragment_main_otc_ll);
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(0);
        Steps.tap(main, R.id.fragment_main_earn_ll);
        assertEquals(1, pager.getCurrentItem());
    }
}
