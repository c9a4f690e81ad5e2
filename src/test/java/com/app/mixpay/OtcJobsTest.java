package com.app.mixpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.app.mixpay.fragment.OtcFragment;
import com.app.mixpay.ui.MainActivity;
import com.app.mixpay.ui.PayResultActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.Backend;

/** The OTC jobs: buy and sell coins, receiving accounts, OTC orders. */
@RunWith(RobolectricTestRunner.class)
public class OtcJobsTest {

    private static final String PHONE = "+86-13800000000";

    @After
    public void unpaid() {
        PayTask.setAnswer(PayTask.UNPAID, "");
    }

    /** MainActivity opened on its OTC tab, as a caller asks with MAIN_WALLET "OTC", the quotes loaded. */
    private static OtcFragment otcTab(MainActivity main) {
        OtcFragment[] otc = new OtcFragment[1];
        Steps.await(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof OtcFragment && f.getView() != null) {
                    otc[0] = (OtcFragment) f;
                }
            }
            return otc[0] != null && !text(otc[0], R.id.fragment_otc_rate_value).isEmpty()
                    && otc[0].getView().findViewById(R.id.fragment_otc_has_data).getVisibility() == View.VISIBLE;
        });
        return otc[0];
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    private static View popup(int id) {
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
            for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    next[0] = i;
                }
            }
            return next[0] != null;
        });
        return next[0];
    }

    /** Taps a row of a list, binding it first where the list has not laid it out. */
    @SuppressWarnings("unchecked")
    private static void tapRow(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        holder.itemView.performClick();
    }

    @Test
    public void buyUsdtWithCnyPaysThroughAlipayAndTheOrderIsListed() throws Exception {
        Steps.backend();
        Steps.loggedIn(PHONE);
        Backend.setIdentity(PHONE, "2");
        MainActivity main = Steps.launch(MainActivity.class, new Intent().putExtra("MAIN_WALLET", "OTC"));
        OtcFragment otc = otcTab(main);
        assertEquals("¥7.17 / USDT", text(otc, R.id.fragment_otc_rate_value));
        Steps.await(() -> MyApp.realnameAuditStatus != null);

        ((TextView) otc.getView().findViewById(R.id.fragment_otc_amount_edit)).setText("717");
        assertTrue(otc.getView().findViewById(R.id.fragment_otc_sure_tv).isSelected());
        otc.getView().findViewById(R.id.fragment_otc_sure_tv).performClick();
        tapRow((RecyclerView) popup(R.id.popup_pay_and_receive_recycler), 0);
        assertEquals("100.00 USDT", ((TextView) popup(R.id.popup_otc_confirm_quantity)).getText().toString());
        popup(R.id.popup_otc_confirm_confirm).performClick();

        Intent result = awaitStarted(main, PayResultActivity.class);
        PayResultActivity page = Steps.launch(PayResultActivity.class, result);
        assertEquals(page.getString(R.string.Pay_failure), Steps.text(page, R.id.activity_pay_result_content));
        List<JSONObject> orders = Backend.orders(PHONE, "otc");
        assertEquals(1, orders.size());
        assertEquals("717", orders.get(0).getString("sourceamount"));
        assertEquals("100.00", orders.get(0).getString("targetamount"));
        assertEquals("0", orders.get(0).getString("status"));
    }
}
