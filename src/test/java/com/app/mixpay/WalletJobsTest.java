package com.app.mixpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.app.mixpay.beans.PropertyBean;
import com.app.mixpay.ui.CloudHistoryActivity;
import com.app.mixpay.ui.ContactUsActivity;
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

import java.lang.reflect.Field;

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
                && !Steps.text(main, R.id.fragment_main_btc_usd_price).equals("--"));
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
        // The flipper turns every 3 s while the answers come: back to the first bulletin, which the tap opens.
        bulletins.setDisplayedChild(0);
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

    @Test
    public void bulletinsAndQuestionsListRefreshAndOpenTheirPage() throws Exception {
        MsgListActivity list = Steps.launch(MsgListActivity.class, new Intent());
        RecyclerView recycler = list.findViewById(R.id.activity_msg_recycler);
        Steps.await(() -> recycler.getAdapter().getItemCount() == 2 && recycler.getChildCount() >= 2);
        SwipeRefreshLayout refresh = list.findViewById(R.id.activity_msg_refresh);
        refresh.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        Steps.await(() -> !refresh.isRefreshing());
        assertEquals(2, recycler.getAdapter().getItemCount());
        View first = recycler.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Scheduled maintenance on Sunday",
                ((TextView) first.findViewById(R.id.adapter_msg_list_title)).getText().toString());
        first.performClick();
        Intent detail = Steps.awaitStarted(list);
        assertEquals(MsgDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("https://www.service.example/notice/1.html", detail.getStringExtra("NEWS_ID"));
        Steps.launch(MsgDetailActivity.class, detail);

        MsgListActivity qa = Steps.launch(MsgListActivity.class, new Intent().putExtra("QA", true));
        RecyclerView questions = qa.findViewById(R.id.activity_msg_recycler);
        Steps.await(() -> questions.getAdapter().getItemCount() == 2);
        assertEquals(qa.getString(R.string.q_and_a), Steps.text(qa, R.id.activity_msg_title));
    }

    @Test
    public void assetsShowEachCoinAndItsValueHideThemForGoodAndOpenACoin() {
        backend.Backend.setBalance(PHONE, "btc", "0.5");
        backend.Backend.setBalance(PHONE, "usdt2", "1000");
        MainActivity main = Steps.launch(MainActivity.class, new Intent());
        Steps.tap(main, R.id.activity_main_property_rl);
        Steps.await(() -> main.findViewById(R.id.fragment_cloud_recycler_view) != null
                && "0.52325581".equals(Steps.text(main, R.id.fragment_cloud_total)));
        assertEquals("≈ 22500.00", Steps.text(main, R.id.fragment_cloud_volume_cny));
        RecyclerView coins = main.findViewById(R.id.fragment_cloud_recycler_view);
        Steps.await(() -> coins.findViewHolderForAdapterPosition(3) != null);
        View btc = coins.findViewHolderForAdapterPosition(3).itemView;
        assertEquals("BTC", ((TextView) btc.findViewById(R.id.adapter_coin_list_shortName)).getText().toString());
        assertEquals("0.5", ((TextView) btc.findViewById(R.id.adapter_coin_list_amount)).getText().toString());
        assertTrue(((TextView) btc.findViewById(R.id.adapter_coin_list_volume)).getText().toString().endsWith("21,500.00"));

        Steps.tap(main, R.id.fragment_cloud_volume_eyes);
        assertEquals("****", Steps.text(main, R.id.fragment_cloud_total));
        MainActivity again = Steps.launch(MainActivity.class, new Intent());
        Steps.tap(again, R.id.activity_main_property_rl);
        Steps.await(() -> again.findViewById(R.id.fragment_cloud_recycler_view) != null
                && ((RecyclerView) again.findViewById(R.id.fragment_cloud_recycler_view)).findViewHolderForAdapterPosition(3) != null);
        Steps.await(() -> "****".equals(Steps.text(again, R.id.fragment_cloud_total)));
        View hidden = ((RecyclerView) again.findViewById(R.id.fragment_cloud_recycler_view)).findViewHolderForAdapterPosition(3).itemView;
        assertEquals("****", ((TextView) hidden.findViewById(R.id.adapter_coin_list_amount)).getText().toString());

        hidden.performClick();
        Intent history = Steps.awaitStarted(again);
        assertEquals(CloudHistoryActivity.class.getName(), history.getComponent().getClassName());
        assertEquals("BTC", ((PropertyBean) history.getSerializableExtra("BEAN")).getNickName());
    }

    @Test
    public void vipServiceAndContactUsShowTheServersContactsAndCopyThemOnTap() {
        VIPCustomerActivity vip = Steps.launch(VIPCustomerActivity.class, new Intent());
        Steps.await(() -> Steps.text(vip, R.id.activity_vip_wechat).length() > 0);
        assertEquals("mixpay_vip", Steps.text(vip, R.id.activity_vip_wechat));
        Steps.tap(vip, R.id.activity_vip_wechat);
        assertEquals(vip.getString(R.string.copy_success), Steps.awaitToast());
        assertEquals("mixpay_vip", clip(vip));

        ContactUsActivity contact = Steps.launch(ContactUsActivity.class, new Intent());
        Steps.await(() -> Steps.text(contact, R.id.activity_contact_us_email).length() > 0);
        assertEquals("mixpay_service", Steps.text(contact, R.id.activity_contact_us_service));
        assertEquals("t.me/mixpay_community", Steps.text(contact, R.id.activity_contact_us_community));
        Steps.tap(contact, R.id.activity_contact_us_email_rl);
        assertEquals("support@service.example", clip(contact));
        Steps.tap(contact, R.id.activity_contact_us_community_rl);
        assertEquals("t.me/mixpay_community", clip(contact));
    }

    private static String clip(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }
}
