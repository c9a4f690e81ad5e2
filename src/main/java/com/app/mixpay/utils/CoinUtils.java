/*
 * Collects the static helpers the wallet screens share. Formatters turn decimal strings into
 * grouped or fixed-precision text. Validators check phone numbers, emails and Bitcoin, Ethereum,
 * Tron, Chia and FIC addresses. Lookups map coin codes to names, icons and display lists.
 * detectCoinType chains the address validators in a fixed order and labels an address by the first
 * one that accepts it. Area-code helpers read the list held on MyApp and fall back to JSON cached
 * in preferences under "AREA_CODE". Currency helpers read the "COIN_TYPE" preference and, when it
 * is unset or unknown, derive a default from the device locale's country.
 */
package com.app.mixpay.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import com.app.mixpay.MyApp;
import com.app.mixpay.R;
import com.app.mixpay.beans.AreaCodeBean;
import com.app.mixpay.beans.PropertyBean;
import com.app.mixpay.constants.ApiUrls;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.bitcoinj.core.Address;
import org.bitcoinj.core.Base58;
import org.bitcoinj.params.MainNetParams;

/**
 * Static helpers for the coin list and coin names, the chosen fiat currency, amounts, phone and
 * email checks, wallet-address detection and coin icons.
 * Formatters return the input string unchanged when it does not parse as a BigDecimal.
 */
public class CoinUtils {


    /**
     * Picks the pattern by coin: ETH and BTC keep up to 8 decimals, TRX up to 6, and every other
     * code up to 4. Trailing zeros are dropped, extra digits are cut toward zero, and separators
     * follow the default locale, so "1234.567891" for an unknown code becomes "1,234.5678".
     */
    public static String formatAmount(String amount, String coinType) {
        DecimalFormat amountFormat = null;

        if (TextUtils.equals("ETH", coinType) || TextUtils.equals("BTC", coinType)) {
            amountFormat = new DecimalFormat("####,##0.########");
            amountFormat.setRoundingMode(RoundingMode.DOWN);
        }else if (TextUtils.equals("TRX", coinType)) {
            amountFormat = new DecimalFormat("####,##0.######");
            amountFormat.setRoundingMode(RoundingMode.DOWN);
        }else {
            amountFormat = new DecimalFormat("####,##0.####");
            amountFormat.setRoundingMode(RoundingMode.DOWN);
        }
        try {
            amount = amountFormat.format(new BigDecimal(amount));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return amount;
    }

    /**
     * Always shows exactly two grouped decimals and truncates, so "1234.569" gives "1,234.56".
     */
    public static String formatGroupedTwoDecimals(String amount) {
        DecimalFormat format = new DecimalFormat("###,###,###,##0.00");
        format.setRoundingMode(RoundingMode.DOWN);
        try {
            amount = format.format(new BigDecimal(amount));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return amount;
    }

    /**
     * Uses no grouping and always two decimals, with DecimalFormat's default HALF_EVEN rounding
     * because no mode is set: "2.345" gives "2.34" and "2.355" gives "2.36".
     */
    public static String formatFixedTwoDecimals(String value) {
        DecimalFormat format = new DecimalFormat("###########0.00");
        try {
            value = format.format(new BigDecimal(value));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Groups the integer part and truncates to at most two decimals, dropping trailing zeros:
     * "1000.50" gives "1,000.5" and "3.999" gives "3.99".
     */
    public static String formatOptionalDecimals(String amount) {
        DecimalFormat format = new DecimalFormat("###,###,###,##0.##");
        format.setRoundingMode(RoundingMode.DOWN);
        try {
            amount = format.format(new BigDecimal(amount));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return amount;
    }

    /**
     * Groups the integer part and keeps up to eight decimals with HALF_EVEN rounding, so a ninth
     * digit can raise the eighth: "0.123456789" gives "0.12345679".
     */
    public static String formatEightDecimals(String amount) {
        DecimalFormat format = new DecimalFormat("#,###,##0.########");
        try {
            amount = format.format(new BigDecimal(amount));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return amount;
    }

    /**
     * Uses no grouping and keeps up to six decimals, rounding HALF_EVEN and dropping trailing
     * zeros: "12.3400000" gives "12.34".
     */
    public static String formatSixDecimals(String value) {
        DecimalFormat format = new DecimalFormat("######0.######");
        try {
            value = format.format(new BigDecimal(value));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Maps an area-code id to "+<prefix>" by scanning the area-code list. The list comes from
     * MyApp, or from the JSON cached under "AREA_CODE" when that field is null. The first bean
     * whose idn equals the argument wins. No match, a null list or any exception while parsing or
     * scanning all yield "+86".
     */
    public static String getAreaCodePrefix(String idn) {
        try {
            List<AreaCodeBean> areaCodeBeans = MyApp.getInstance().areaCodes;
            if (areaCodeBeans == null) {
                areaCodeBeans = JsonUtils.parseList(PrefsHelper.getInstance().getString("AREA_CODE"), AreaCodeBean.class);
            }
            for (int i = 0; i < areaCodeBeans.size(); i++) {
                if (TextUtils.equals(idn, areaCodeBeans.get(i).getIdn())) {
                    return "+" + areaCodeBeans.get(i).getMobilenoprefix();
                }
            }
        } catch (Exception e) {

        }
        return "+86";
    }


    /**
     * 隐藏中间4位手机号
     */
    public static String maskPhoneNumber(String phone) {
        // Null or empty input gives an empty string rather than null.
        if (TextUtils.isEmpty(phone)) return "";
        try {
            // Keeps the first three and the last four characters around "****", so "13812345678"
            // gives "138****5678". A three-character input yields "abc****". Input shorter than
            // three characters makes substring throw, and the empty catch returns it unchanged.
            phone = new StringBuilder(phone.substring(0, 3)).append("****").append(phone.length() >= 4 ? phone.substring(phone.length() - 4) : "").toString();
        } catch (Exception e) {
        }
        return phone;
    }

    /**
     * 隐藏中间账号某几位
     */
    public static String maskAccount(String account) {
        if (TextUtils.isEmpty(account)) return "";
        try {
            // Keeps the first two characters, then "***", then the last three characters when the
            // input has at least four. "51234567" gives "51***567" and "abc" gives "ab***". A
            // one-character input throws inside the try and is returned unchanged.
            account = new StringBuilder(account.substring(0, 2)).append("***").append(account.length() >= 4 ? account.substring(account.length() - 3) : "").toString();
        } catch (Exception e) {
        }
        return account;
    }

    /**
     * 隐藏手机号中间部分
     */
    public static String maskSensitive(String phoneOrEmail) {
        // Drops everything up to and including the first '-', so "+86-13812345678" is checked as
        // "13812345678".
        if (phoneOrEmail != null && phoneOrEmail.contains("-")) {
            phoneOrEmail = phoneOrEmail.substring(phoneOrEmail.indexOf("-") + 1);
        }
        // Mainland numbers get the three-and-four mask and Hong Kong numbers the two-and-three
        // mask. Anything else, including an email, is returned as it stands after the '-' trim.
        if (isChinaMobile(phoneOrEmail)) {
            return maskPhoneNumber(phoneOrEmail);
        }
        if (isHongKongPhone(phoneOrEmail)) {
            return maskAccount(phoneOrEmail);
        }
        return phoneOrEmail;
    }

    /**
     * Accepts only strings that bitcoinj parses as main-network addresses; any parse failure lands
     * in the catch and gives false.
     */
    public static boolean isBitcoinAddress(String input) {
        if (TextUtils.isEmpty(input)) return false;
        try {
            if (Address.fromString(MainNetParams.get(), input) != null) {
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * 手机
     */
    public static boolean isChinaMobile(String mobiles) throws PatternSyntaxException {
        if (TextUtils.isEmpty(mobiles)) return false;
        // Allows an optional "+86-" prefix, then one of the listed three-digit operator prefixes
        // and eight more digits, eleven digits in all.
        String telRegex = "^(\\+86\\-)?(13[0-9]|14[5-9]|15[0-3,5-9]|16[2,5,6,7]|17[0-8]|18[0-9]|19[0-3,5-9])\\d{8}$";
        return Pattern.compile(telRegex).matcher(mobiles).matches();
    }


    /**
     * 校验以太坊钱包正确性
     * （1）钱包地址由数字组成，且为十六进制数字，数字0~9，大写A—F，小写a—f。
     * （2）地址长度为42位（前2位代表16进制）。
     */
    public static boolean isEthereumAddress(String address) {
        if (TextUtils.isEmpty(address)) return false;

        try {
            // A leading "0x" is optional. The rest must parse as base 16, otherwise BigInteger
            // throws and the catch returns false.
            if (address.startsWith("0x")) {
                address = address.substring(2);
            }
            new BigInteger(address, 16);
            // The length is checked only after the hex parse succeeds. Exactly 40 hex digits are
            // required, with or without "0x", and letter case is not checked.
            if (address.length() == 40) return true;
        } catch (Exception e) {

        }

        return false;

    }


    /**
     * 邮箱
     */
    private static final String REGEX_EMAIL = "^[a-z0-9A-Z]+([_\\-|\\.][a-z0-9A-Z]+)*[_\\-|\\.]?@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";

    /**
     * Null gives false. Otherwise the whole string must match REGEX_EMAIL: a letter-or-digit local
     * part whose segments may be joined by the listed separator characters, an optional separator
     * right before '@', dot-ended domain labels, and a letters-only final label of two or more
     * characters.
     */
    public static boolean isEmail(String email) {
        if (email == null) {
            return false;
        }
        boolean isExist = Pattern.compile(REGEX_EMAIL).matcher(email).matches();
        if (isExist) {
            return true;
        } else {
            return false;
        }
    }


    public static boolean isFicAddress(String address) {
        // Delegates the whole check to FicAddressValidator.
        return FicAddressValidator.isValid(address);
    }

    /**
     * 香港手机
     */
    public static boolean isHongKongPhone(String mobiles) throws PatternSyntaxException {
        if (TextUtils.isEmpty(mobiles)) return false;
        //香港手机
        String telRegex = "^(\\+852\\-)?(5|6|8|9)\\d{7}$";
        return Pattern.compile(telRegex).matcher(mobiles).matches();
    }


    /**
     * 日本手机
     */
    private static boolean isJapanPhone(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) return false;
        // Allows an optional "+81-" and an optional leading 0, then 7, 8 or 9 followed by eight or
        // nine digits, so "09012345678" matches.
        String regex = "^(\\+81\\-)?0?[789](?:\\d{8}|\\d{9})$";
        return Pattern.compile(regex).matcher(phoneNumber).matches();
    }


    /**
     * 验证邮编
     */
    public static boolean isPostalCode(String postalCode) {
        if (TextUtils.isEmpty(postalCode)) return false;
        // Any six characters pass, because only the length is checked.
        return postalCode.length() == 6;
    }

    public static boolean isValidPhone(String phone) throws PatternSyntaxException {
        LogUtils.logDebug(" cccccccccccccccc" + phone);
        // Returns true when any of the three regional patterns matches; each of those checks
        // returns false for null or empty input.
        return isChinaMobile(phone) || isHongKongPhone(phone) || isJapanPhone(phone);
    }


    public static boolean isTronAddress(String address) {
        try {
            if (TextUtils.isEmpty(address)) return false;
            // Base58-decodes the trimmed address; invalid characters throw, and the catch returns
            // false.
            byte[] decoded = Base58.decode(address.trim());
            if (decoded.length <= 4) return false;
            // remove the last 4 checksum bytes
            byte[] needCheck = new byte[decoded.length - 4];
            System.arraycopy(decoded, 0, needCheck, 0, needCheck.length);

            if (needCheck.length == 0) return false;

            // A valid payload is 21 bytes: one 0x41 version byte and a 20-byte hash. The four
            // trailing checksum bytes must match its double SHA-256.
            if (needCheck.length != 21) return false;
            // Runs the full Base58Check decode on the untrimmed address, and a null result rejects
            // it.
            if (Base58CheckDecoder.decodeBase58Check(address) == null) return false;

            byte header = (byte) 0x41;
            if (needCheck[0] != header) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;

    }


    /**
     * 校验CHIA钱包正确性
     */
    public static boolean isChiaAddress(String address) {
        try {
            // Only strings starting with "xch1" are tried, and ChiaAddressUtils.decode is called
            // only to see whether it throws. A throw, or a null address reaching startsWith, ends
            // in false.
            if (address.startsWith("xch1")) {
                ChiaAddressUtils.decode(address);
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Returns the label of the first check that matches, so the order decides the result. Any
     * string beginning with "xch" is labelled XCH without validation. Tron is tried only for
     * strings starting with "T", and Bitcoin is tried before Ethereum and FIC. The last two checks
     * are substring tests on the lowercased text, so "my-ali-id" gives "ALIPAY". A string that
     * matches nothing gives "".
     */
    public static String detectCoinType(String address) {
        if (TextUtils.isEmpty(address)) return "";
        if (address.startsWith("xch")) {
            return "XCH";
        }
        if (address.startsWith("T") && isTronAddress(address)) {
            return "TRX";
        }
        if (isBitcoinAddress(address)) {
            return "BTC";
        }
        if (isEthereumAddress(address)) {
            return "ETH";
        }
        if (isFicAddress(address)) {
            return "FIC";
        }
        if (address.toLowerCase().contains("ali")) {
            return "ALIPAY";
        }
        if (address.toLowerCase().contains("wxp")) {
            return "WEIXIN";
        }
        return "";
    }


    /**
     * 校验手机号本地化
     */
    public static boolean isValidPhoneForArea(String areaCode, String phone) {
        // Loads the area-code list the same way getAreaCodePrefix does.
        List<AreaCodeBean> list = MyApp.getInstance().areaCodes;
        if (list == null) {
            list = JsonUtils.parseList(PrefsHelper.getInstance().getString("AREA_CODE"), AreaCodeBean.class);
        }
        for (int i = 0; list != null && i < list.size(); i++) {
            // Compares each bean's mobile prefix with areaCode after removing '+' and outer
            // spaces, so "+852" and "852" both match prefix 852. The first matching bean decides
            // with its own regexstring. areaCode must be non-null, and no match gives false.
            if (TextUtils.equals("" + list.get(i).getMobilenoprefix(), areaCode.replace("+", "").trim())) {
                Matcher matcher = Pattern.compile(list.get(i).getRegexstring()).matcher(phone);
                return matcher.matches();
            }
        }
        return false;
    }

    /**
     * Subtracts a per-coin threshold and tests the difference against zero. BTC needs at least
     * 0.7, ETH at least 30, and USDT, USD, USDT2 and USDC at least 5000; FIC and XCH accept any
     * non-negative amount. Other codes give false. For example, BTC "0.69" leaves -0.01 and gives
     * false. A non-numeric amount makes BigDecimal throw NumberFormatException to the caller.
     */
    public static boolean isAmountSufficient(String amount,String coinType) {
        if (TextUtils.equals("BTC", coinType)) {
            BigDecimal excess = new BigDecimal(amount).subtract(BigDecimal.valueOf(0.7));
            return excess.floatValue() >= 0;
        }else if (TextUtils.equals("ETH", coinType)){
            BigDecimal excess = new BigDecimal(amount).subtract(BigDecimal.valueOf(30));
            return excess.floatValue() >= 0;
        }else if (TextUtils.equals("USDT", coinType)||TextUtils.equals("USD", coinType)||TextUtils.equals("USDT2", coinType)||TextUtils.equals("USDC", coinType)){
            BigDecimal excess = new BigDecimal(amount).subtract(BigDecimal.valueOf(5000));
            return excess.floatValue() >= 0;
        }else if (TextUtils.equals("FIC", coinType)){
            BigDecimal excess = new BigDecimal(amount).subtract(BigDecimal.valueOf(0));
            return excess.floatValue() >= 0;
        }else if (TextUtils.equals("XCH", coinType)){
            BigDecimal excess = new BigDecimal(amount).subtract(BigDecimal.valueOf(0));
            return excess.floatValue() >= 0;
        }
        return false;
    }

    /**
     * Known codes get a bundled mipmap. For any other code, the name is trimmed and lowercased
     * with whitespace runs turned into '_', so "Wrapped Ether" becomes "wrapped_ether". That text
     * fills the ApiUrls.TOKEN_ICON format, and Glide loads the result into the view using the
     * application context. An empty name leaves the view untouched.
     */
    public static void loadCoinIcon(String currency, String name, ImageView ivIcon){
        if (TextUtils.equals("ETH", currency)) {
            ivIcon.setImageResource(R.mipmap.ethereum);
        }else if (TextUtils.equals("BTC", currency)) {
            ivIcon.setImageResource(R.mipmap.bitcoin);
        }else if (TextUtils.equals("USDT", currency)) {
            ivIcon.setImageResource(R.mipmap.usdt);
        }else if (TextUtils.equals("USDT2", currency)) {
            ivIcon.setImageResource(R.mipmap.usdt_eth);
        }else if (TextUtils.equals("USDT3", currency)) {
            ivIcon.setImageResource(R.mipmap.usdt_trx);
        }else if (TextUtils.equals("USD", currency)) {
            ivIcon.setImageResource(R.mipmap.usd_logo);
        }else if (TextUtils.equals("USDC", currency)) {
            ivIcon.setImageResource(R.mipmap.usdc);
        }else if (TextUtils.equals("SUSD", currency)) {
            ivIcon.setImageResource(R.mipmap.susd);
        }else if (TextUtils.equals("FIC", currency)) {
            ivIcon.setImageResource(R.mipmap.fil);
        }else if (TextUtils.equals("XCH", currency)) {
            ivIcon.setImageResource(R.mipmap.xch);
        }else if (TextUtils.equals("TRX", currency)) {
            ivIcon.setImageResource(R.mipmap.tron);
        }else if (TextUtils.isEmpty(name)) {
            return;
        } else {
            String coinIcoUrl = String.format(ApiUrls.TOKEN_ICON,name.trim().replaceAll("\\s+","_").toLowerCase());
            com.bumptech.glide.Glide.with(MyApp.getInstance()).load(coinIcoUrl).into(ivIcon);
        }
    }

    //将dp转化成px
    public static int dpToPx(Context context, float dp) {
        // Adds 0.5 before the int cast to round to the nearest pixel: 10dp at density 2.75 gives
        // 27.5 + 0.5, which is 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Only CNY, USD and HKD map to a symbol, with no trailing space, unlike the no-argument
     * overload; other codes are returned as given.
     */
    public static String getCurrencySymbol(String currency){
        if (TextUtils.equals("CNY",currency)){
            return "¥";
        }else if(TextUtils.equals("USD",currency)){
            return "$";
        }else if(TextUtils.equals("HKD",currency)){
            return "HK$";
        }
        return currency;
    }

    /**
     * Builds a fresh list on each call in display order, with the short code as nickName and the
     * label as fillName. FIC and USD are added only while MyApp.ficEnabled and MyApp.dollarEnabled
     * are set, so the list holds seven to nine coins.
     */
    public static List<PropertyBean> getAllCoins() {
        List<PropertyBean> coinBeans = new ArrayList<>();

        PropertyBean usdtTrc20 = new PropertyBean();
        usdtTrc20.setNickName("USDT3");
        usdtTrc20.setFillName("USDT-TRC20");
        coinBeans.add(usdtTrc20);

        PropertyBean usdtErc20 = new PropertyBean();
        usdtErc20.setNickName("USDT2");
        usdtErc20.setFillName("USDT-ERC20");
        coinBeans.add(usdtErc20);

        PropertyBean usdc = new PropertyBean();
        usdc.setNickName("USDC");
        usdc.setFillName("USDC");
        coinBeans.add(usdc);

        PropertyBean btc = new PropertyBean();
        btc.setNickName("BTC");
        btc.setFillName("BTC");
        coinBeans.add(btc);

        PropertyBean eth = new PropertyBean();
        eth.setNickName("ETH");
        eth.setFillName("ETH");
        coinBeans.add(eth);

        PropertyBean trx = new PropertyBean();
        trx.setNickName("TRX");
        trx.setFillName("TRX");
        coinBeans.add(trx);


        if (MyApp.ficEnabled) {
            PropertyBean fic = new PropertyBean();
            fic.setNickName("FIC");
            fic.setFillName("FIC");
            coinBeans.add(fic);
        }

        PropertyBean xch = new PropertyBean();
        xch.setNickName("XCH");
        xch.setFillName("XCH");
        coinBeans.add(xch);

        if (MyApp.dollarEnabled) {
            PropertyBean usd = new PropertyBean();
            usd.setNickName("USD");
            usd.setFillName("USD");
            coinBeans.add(usd);
        }

        return coinBeans;
    }

    /**
     * A stored "COIN_TYPE" wins. Without one, the first locale's country picks CNY, JPY or KRW,
     * and every other country falls back to USD. This default is returned but not written back to
     * preferences.
     */
    public static String getCoinType() {

        String coinType = PrefsHelper.getInstance().getString("COIN_TYPE");
        if (TextUtils.isEmpty(coinType)) {
            Resources resources = MyApp.getInstance().getResources();
            Locale locale;
            // API 24 and later expose a locale list; older releases only have the single locale
            // field on Configuration.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = resources.getConfiguration().getLocales().get(0);
            } else {
                locale = resources.getConfiguration().locale;
            }
            if (TextUtils.equals("CN", locale.getCountry())) {
                return "CNY";
            } else if (TextUtils.equals("JP", locale.getCountry())) {
                return "JPY";
            } else if (TextUtils.equals("KR", locale.getCountry())) {
                return "KRW";
            }

            coinType = "USD";

        }
        return coinType;
    }

    /**
     * Returns the symbol with a trailing space for the stored code. An unset or unrecognised code
     * follows the same locale rule as getCoinType, so a KR device with no stored choice shows "₩
     * ". CNY uses the half-width yen sign and JPY the full-width one.
     */
    public static String getCurrencySymbol() {

        String type = PrefsHelper.getInstance().getString("COIN_TYPE");
        if (TextUtils.equals("CNY", type)) {
            return "¥ ";
        } else if (TextUtils.equals("JPY", type)) {
            return "￥ ";
        } else if (TextUtils.equals("USD", type)) {
            return "$ ";
        } else if (TextUtils.equals("KRW", type)) {
            return "₩ ";
        } else {

            Resources resources = MyApp.getInstance().getResources();
            Locale locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = resources.getConfiguration().getLocales().get(0);
            } else {
                locale = resources.getConfiguration().locale;
            }
            if (TextUtils.equals("CN", locale.getCountry())) {
                return "¥ ";
            } else if (TextUtils.equals("JP", locale.getCountry())) {
                return "￥ ";
            } else if (TextUtils.equals("KR", locale.getCountry())) {
                return "₩ ";
            } else {
                return "$ ";
            }

        }
    }

    /**
     * An unset preference counts as non-CNY, so this returns true even on a CN-locale device where
     * getCoinType would default to CNY.
     */
    public static boolean isNonCnyCurrency() {
        String type = PrefsHelper.getInstance().getString("COIN_TYPE");
        return !TextUtils.equals("CNY", type);
    }


    /**
     * Maps a coin code to the network label shown to users, with "USDT" mapped to "USDT-OMNI".
     * Unknown codes or null give "".
     */
    public static String getFillName(String currency) {
        if (TextUtils.equals("BTC", currency)) {
            return "BTC";
        } else if (TextUtils.equals("ETH", currency)) {
            return "ETH";
        } else if (TextUtils.equals("USDT", currency)) {
            return "USDT-OMNI";
        } else if (TextUtils.equals("USDT2", currency)) {
            return "USDT-ERC20";
        } else if (TextUtils.equals("USDC", currency)) {
            return "USDC";
        } else if (TextUtils.equals("FIC", currency)) {
            return "FIC";
        } else if (TextUtils.equals("USDT3", currency)) {
            return "USDT-TRC20";
        } else if (TextUtils.equals("XCH", currency)) {
            return "XCH";
        } else if (TextUtils.equals("TRX", currency)) {
            return "TRX";
        } else {
            return "";
        }
    }

    /**
     * Keeps only beans whose nickName is ETH, USDT2 or USDC, in their original order; a null list
     * gives null rather than an empty list.
     */
    public static List<PropertyBean> filterErcCoins(List<PropertyBean> originalCoins) {
        if (originalCoins == null) {
            return null;
        }
        List<PropertyBean> coins = new ArrayList<>();
        for (int i = 0; i < originalCoins.size(); i++) {
            PropertyBean bean = originalCoins.get(i);
            String coinName = bean.getNickName();

            if (TextUtils.equals("ETH", coinName) || TextUtils.equals("USDT2", coinName) || TextUtils.equals("USDC", coinName)) {
                coins.add(bean);
            }

        }
        return coins;
    }

    /**
     * USDT, USDT2 and USDT3 all map to "USDT"; unknown codes give "".
     */
    public static String getFullName(String nickName) {
        if (TextUtils.equals("BTC", nickName)) {
            return "Bitcoin";
        } else if (TextUtils.equals("ETH", nickName)) {
            return "Ethereum";
        } else if (TextUtils.equals("USDT", nickName) || TextUtils.equals("USDT2", nickName)) {
            return "USDT";
        } else if (TextUtils.equals("USDC", nickName)) {
            return "USDC";
        } else if (TextUtils.equals("FIC", nickName)) {
            return "FileCash";
        } else if (TextUtils.equals("USDT3", nickName)) {
            return "USDT";
        } else if (TextUtils.equals("XCH", nickName)) {
            return "Chia";
        } else if (TextUtils.equals("TRX", nickName)) {
            return "Tron";
        }
        return "";
    }

    /**
     * Keeps BTC and USDT beans in their original order; a null list gives null.
     */
    public static List<PropertyBean> filterBtcCoins(List<PropertyBean> originalCoins) {
        if (originalCoins == null) {
            return null;
        }
        List<PropertyBean> coins = new ArrayList<>();
        for (int i = 0; i < originalCoins.size(); i++) {
            PropertyBean bean = originalCoins.get(i);

            if (TextUtils.equals("BTC", bean.getNickName()) || TextUtils.equals("USDT", bean.getNickName())) {
                coins.add(bean);
            }

        }
        return coins;
    }
}
