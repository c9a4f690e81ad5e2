/*
 * Checks the app's static helpers directly under Robolectric: building and signing query strings,
 * checking phones against an area list held on the MyApp singleton, checking coin addresses,
 * formatting amounts and dates, and two fallbacks for a missing file and a missing mobile network.
 * The tests share no setup. The phone test leaves its area list on the singleton, and the date
 * test sets the default time zone and restores it.
 */
package com.app.mixpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.app.mixpay.beans.AreaCodeBean;
import com.app.mixpay.utils.CoinUtils;
import com.app.mixpay.utils.DateUtils;
import com.app.mixpay.utils.ImageUtils;
import com.app.mixpay.utils.JsonUtils;
import com.app.mixpay.utils.NetworkUtils;
import com.app.mixpay.utils.SignUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/** The rules in the app's core that the jobs rest on, through the given code. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Test
    public void queryStringIsSortedAndStampedAndSigningWithoutAKeyGivesNoSignature() {
        // A HashMap gives no order, so the order in the expected string must come from
        // buildQueryString sorting the keys.
        Map<String, Object> params = new HashMap<>();
        params.put("phone", "+86-13800000000");
        params.put("apikey", "k");
        params.put("amount", 5);
        String query = SignUtils.buildQueryString(params);
        // The keys come out sorted and the values are not encoded, so the plus and dash stay as
        // they are; the timestamp comes last as the current whole minute.
        assertEquals("amount=5&apikey=k&phone=+86-13800000000&timestamp=" + DateUtils.currentMinuteTimestamp(), query);
        // A multiple of 60, so the time is cut to the whole minute.
        assertEquals(0, DateUtils.currentMinuteTimestamp() % 60);
        // An empty map still yields the timestamp on its own, with no leading ampersand.
        assertEquals("timestamp=" + DateUtils.currentMinuteTimestamp(), SignUtils.buildQueryString(new HashMap<>()));
        // native-lib's stand-in hides no key: signing loads it and yields no signature.
        assertNull(SignUtils.sign(query.getBytes()));
    }

    @Test
    public void phoneIsCheckedAgainstTheRuleOfItsAreaFromTheServersList() {
        // The JSON doubles each backslash, so the parsed pattern for the first area reads
        // ^1[3-9]\d{9}$.
        String answer = "[{\"idn\":\"CN\",\"mobilenoprefix\":86,\"regexstring\":\"^1[3-9]\\\\d{9}$\",\"en\":\"China\"},"
                + "{\"idn\":\"HK\",\"mobilenoprefix\":852,\"regexstring\":\"^[569]\\\\d{7}$\",\"en\":\"Hong Kong\"}]";
        // parseList maps each object in the array to an AreaCodeBean, and mobilenoprefix becomes
        // an int.
        List<AreaCodeBean> areas = JsonUtils.parseList(answer, AreaCodeBean.class);
        assertEquals(852, areas.get(1).getMobilenoprefix());
        // The validators look areas up in this list on the app singleton, and the list stays there
        // after the test.
        MyApp.getInstance().areaCodes = areas;
        // The plus-prefixed code picks the area whose mobilenoprefix matches, and that area's
        // regex then judges the number.
        assertTrue(CoinUtils.isValidPhoneForArea("+86", "13812345678"));
        assertFalse(CoinUtils.isValidPhoneForArea("+86", "23812345678"));
        assertTrue(CoinUtils.isValidPhoneForArea("+852", "91234567"));
        assertFalse(CoinUtils.isValidPhoneForArea("+852", "13812345678"));
        // A code that is absent from the list refuses the number.
        assertFalse(CoinUtils.isValidPhoneForArea("+81", "9012345678"));
        assertEquals("+852", CoinUtils.getAreaCodePrefix("HK"));
        // A country code that is not in the list falls back to +86.
        assertEquals("+86", CoinUtils.getAreaCodePrefix("XX"));
    }

    @Test
    public void addressesAreCheckedPerCoin() {
        assertTrue(CoinUtils.isBitcoinAddress("1A1zP1eP5QGefi2DMPTfTL5SLmv7DivfNa"));
        // Changing one character at the end makes the address fail.
        assertFalse(CoinUtils.isBitcoinAddress("1A1zP1eP5QGefi2DMPTfTL5SLmv7DivfNb"));
        assertTrue(CoinUtils.isEthereumAddress("0x52908400098527886E0F7030069857D2E4169EE7"));
        // An address one hex digit short, or one holding a non-hex digit, is refused.
        assertFalse(CoinUtils.isEthereumAddress("0x52908400098527886E0F7030069857D2E4169EE"));
        assertFalse(CoinUtils.isEthereumAddress("0xZZ908400098527886E0F7030069857D2E4169EE7"));
        // detectCoinType names the coin from the form of the address alone.
        assertEquals("TRX", CoinUtils.detectCoinType("TR7NHqjeKQxGTCi8q8ZY4pL8otSzgjLj6t"));
        assertFalse(CoinUtils.isTronAddress("TR7NHqjeKQxGTCi8q8ZY4pL8otSzgjLj6u"));
    }

    @Test
    public void amountsAndDatesAreFormattedAsShown() {
        // The value is cut, not rounded: .567 shows as .56.
        assertEquals("1,234.56", CoinUtils.formatGroupedTwoDecimals("1234.567"));
        assertEquals("1,234.56789012", CoinUtils.formatEightDecimals("1234.567890123"));
        // Extra digits are cut here too, so 3.999 gives 3.99 rather than 4.
        assertEquals("3.99", CoinUtils.formatOptionalDecimals("3.999"));
        // Text that is not a number comes back unchanged instead of failing.
        assertEquals("abc", CoinUtils.formatGroupedTwoDecimals("abc"));
        TimeZone zone = TimeZone.getDefault();
        // The formatters follow the default zone, so UTC is set for fixed results and the old zone
        // is restored in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            // formatDate takes milliseconds and formatDateTimeSeconds takes seconds, so the two
            // numbers are the same instant.
            assertEquals("2023-11-14", DateUtils.formatDate(1700000000000L));
            assertEquals("2023-11-14 22:13:20", DateUtils.formatDateTimeSeconds(1700000000L));
            // The +0000 offset is honoured, so under UTC the clock time comes out unchanged.
            assertEquals("2020-01-01 12:00:00", DateUtils.isoToDateTime("2020-01-01T12:00:00.000+0000"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aMissingFileEncodesToNothingAndADeviceWithoutMobileDataHasNoLocalIp() {
        Context app = RuntimeEnvironment.getApplication();
        // A file that does not exist gives null rather than an empty string.
        assertNull(ImageUtils.encodeFileToBase64(new File(app.getCacheDir(), "missing.jpg").getPath()));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // With no mobile network info, getLocalIp answers an empty string.
        assertEquals("", NetworkUtils.getLocalIp(app));
    }
}
