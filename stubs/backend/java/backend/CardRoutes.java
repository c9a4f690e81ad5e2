// Part of the backend stand-in (see Backend): the calls of the card and identity jobs.
package backend;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CardRoutes {

    /** One user's MIX card and identity checks. The card calls answer code 1 for done, 0 for refused. */
    public static final class Card {
        /** 1 no card yet (apply), 2 paid and sent out (activate), 3 active. */
        public int status = 1;
        /** The delivery contact of the application, once made. */
        public JSONObject application;
        public String cardNo, expire;
        /** In cents, as the card system counts. */
        public BigDecimal balance = BigDecimal.ZERO, frozen = BigDecimal.ZERO;
        public final List<JSONObject> flows = new ArrayList<>();
        /** Card identity: -1 none, 0 under review, 1 verified, 2 failed. */
        public String identity = "-1";
        public final Map<String, Integer> identityPictures = new ConcurrentHashMap<>();
        public JSONObject identityInfo;
        /** The wallet real-name check: its status is the phone's Backend.identity. */
        public final Map<String, Integer> kycPictures = new ConcurrentHashMap<>();
        public JSONObject kycInfo;
        String busiWaterNo;
    }

    private static final Map<String, Card> cards = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();
    private static final String[] PICTURES = {"id_card_front", "id_card_reverse", "id_card_holding", "passport", "passport_holding"};

    private CardRoutes() {
    }

    static void register(Map<String, Backend.Route> routes) {
        routes.put("wallet/globalcash/cardDetail", CardRoutes::cardDetail);
        routes.put("wallet/globalcash/openCard", CardRoutes::openCard);
        routes.put("offchain/card/getAddress", CardRoutes::getAddress);
        routes.put("offchain/card/applyCard", CardRoutes::applyCard);
        routes.put("offchain/card/applyOrder", CardRoutes::applyOrder);
        routes.put("offchain/card/payNum", call -> card(call).application == null ? refuse("No card application") : done(payNum(call)));
        routes.put("offchain/card/confirmPay", CardRoutes::confirmPay);
        routes.put("wallet/globalcash/incomeConsumerDetail", CardRoutes::flows);
        routes.put("offchain/card/rateConversion", call -> done(rates()));
        routes.put("offchain/card/rateConfirm", CardRoutes::exchange);
        routes.put("wallet/globalcash/realNamePicture", call -> picture(call, card(call).identityPictures));
        routes.put("wallet/globalcash/realNameInfo", CardRoutes::identityInfo);
        routes.put("wallet/globalcash/getInfo", CardRoutes::identityGet);
        routes.put("wallet/globalcash/selectCountryCode", call -> done(data().getJSONArray("countries")));
        routes.put("wallet/globalcash/selectProfessionCode", call -> done(data().getJSONArray("professions")));
        routes.put("mixkyc/realNamePicture", call -> picture(call, card(call).kycPictures));
        routes.put("mixkyc/realNameInfo", CardRoutes::kycInfo);
        routes.put("mixkyc/realNameResult", call -> done(kycResult(phone(call))));
    }

    static void reset() {
        cards.clear();
    }

    /** A user's card and identity state (made on first use). */
    public static Card card(String phone) {
        return cards.computeIfAbsent(phone, p -> new Card());
    }

    /** What the back office does: issues an active card with a balance in US dollars, as if applied, paid and activated. */
    public static void issueActiveCard(String phone, String usd) {
        Card card = card(phone);
        card.status = 3;
        card.cardNo = newCardNo();
        card.expire = expiry();
        card.balance = new BigDecimal(usd).movePointRight(2);
    }

    /** What the card network does: a purchase at a merchant, authorised (the money frozen) or settled (spent). */
    public static void purchase(String phone, String merchant, String usd, String feeUsd, boolean settled) {
        Card card = card(phone);
        BigDecimal total = new BigDecimal(usd).add(new BigDecimal(feeUsd));
        if (settled) {
            card.balance = card.balance.subtract(total.movePointRight(2));
        } else {
            card.frozen = card.frozen.add(total.movePointRight(2));
        }
        card.flows.add(flow("02", "-1", new BigDecimal(usd), new BigDecimal(feeUsd), settled ? "SUCC" : "AUTH", merchant));
    }

    /** What the card network does: a merchant refunds money to the card. */
    public static void refund(String phone, String merchant, String usd) {
        Card card = card(phone);
        card.balance = card.balance.add(new BigDecimal(usd).movePointRight(2));
        card.flows.add(flow("03", "1", new BigDecimal(usd), BigDecimal.ZERO, "SUCC", merchant));
    }

    /** What the back office does: decides a card identity under review (1 verified, 2 failed). */
    public static void reviewIdentity(String phone, boolean passed) {
        card(phone).identity = passed ? "1" : "2";
    }

    private static Card card(Backend.Call call) {
        return card(phone(call));
    }

    /** The caller's phone. */
    private static String phone(Backend.Call call) {
        return call.param("phone");
    }

    private static JSONObject data() {
        return Backend.data.getJSONObject("card");
    }

    private static JSONObject done(Object payload) {
        return Backend.answer(1, "success", "成功", payload);
    }

    private static JSONObject refuse(String msg) {
        return Backend.refuse(msg, msg);
    }

    private static boolean pinOk(Backend.Call call) {
        return Backend.pinOk(phone(call), call.param("token"));
    }

    private static BigDecimal usdPerCoin(String coin) {
        return new BigDecimal(data().getJSONObject("usdPerCoin").getString(coin));
    }

    private static String newCardNo() {
        StringBuilder no = new StringBuilder("6");
        while (no.length() < 16) {
            no.append(random.nextInt(10));
        }
        return no.toString();
    }

    private static String expiry() {
        Calendar until = Calendar.getInstance();
        until.add(Calendar.YEAR, data().getIntValue("cardValidYears"));
        return new SimpleDateFormat("yyyyMM").format(until.getTime());
    }

    private static JSONObject flow(String type, String io, BigDecimal usd, BigDecimal fee, String status, String merchant) {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        String total = usd.add(fee).toPlainString();
        JSONObject f = new JSONObject(new LinkedHashMap<>());
        f.put("trade_no", "MC" + System.currentTimeMillis() + random.nextInt(10));
        f.put("trans_type", type);
        f.put("int_io_type", io);
        f.put("trans_status", status);
        f.put("merchant_name", merchant);
        f.put("trans_amount", usd.toPlainString());
        f.put("trans_currency_type", "USD");
        f.put("auth_settle_amount", total);
        f.put("settle_amount", "SUCC".equals(status) ? total : "0");
        f.put("settle_currency_type", "USD");
        f.put("service_fee", fee.toPlainString());
        // A purchase has the terminal's local time; a top-up in the app has only the app's time.
        f.put("trans_local_time", "02".equals(type) ? now : "");
        f.put("app_time", now);
        f.put("at", System.currentTimeMillis());
        return f;
    }

    private static Object cardDetail(Backend.Call call) {
        Card card = card(call);
        JSONObject data = new JSONObject(new LinkedHashMap<>());
        data.put("status", card.status);
        if (card.status == 3) {
            JSONObject detail = new JSONObject(new LinkedHashMap<>());
            detail.put("card_no", card.cardNo);
            detail.put("balance", card.balance.toPlainString());
            detail.put("freeze_fee_all", card.frozen.toPlainString());
            detail.put("expire_date", card.expire);
            detail.put("currency_type", "USD");
            detail.put("realname_audit_status", card.identity);
            data.put("response_detail", detail);
        }
        return done(data);
    }

    private static Object openCard(Backend.Call call) {
        Card card = card(call);
        if (card.status != 2) {
            return refuse(card.status == 3 ? "Your card is active already" : "No card has been sent to you");
        }
        if (!card.cardNo.equals(call.param("card_no"))) {
            return refuse("Card number incorrect");
        }
        card.status = 3;
        card.expire = expiry();
        return done(null);
    }

    private static Object getAddress(Backend.Call call) {
        JSONObject application = card(call).application;
        return application == null ? refuse("No address saved") : done(application);
    }

    private static Object applyCard(Backend.Call call) {
        Card card = card(call);
        if (card.status != 1) {
            return refuse("You have a card already");
        }
        JSONObject application = new JSONObject(new LinkedHashMap<>());
        for (String field : new String[]{"address", "addressDetail", "contractPhone", "addressee"}) {
            String value = call.param(field);
            if (value == null || (value.trim().isEmpty() && !field.equals("contractPhone"))) {
                return refuse("Delivery address incomplete");
            }
            application.put(field, value);
        }
        card.application = application;
        return done(null);
    }

    private static Object applyOrder(Backend.Call call) {
        if (card(call).application == null) {
            return refuse("No card application");
        }
        JSONObject order = new JSONObject();
        order.put("amount", data().getString("cardFeeUsd"));
        return done(order);
    }

    private static String coinOf(String type) {
        switch (String.valueOf(type)) {
            case "0": return "BTC";
            case "1": return "USDT";
            case "2": return "ETH";
            case "5": return "USDC";
            case "6": return "USDT2";
            default: return null;
        }
    }

    /** The card fee in the coin of the call's type. */
    private static String payNum(Backend.Call call) {
        String coin = coinOf(call.param("type"));
        return new BigDecimal(data().getString("cardFeeUsd")).divide(usdPerCoin(coin), 8, RoundingMode.UP)
                .stripTrailingZeros().toPlainString();
    }

    private static Object confirmPay(Backend.Call call) {
        Card card = card(call);
        String phone = phone(call);
        String coin = coinOf(call.param("type"));
        if (card.application == null || card.status != 1 || coin == null || coin.equals("USDC") || coin.equals("USDT2")) {
            return refuse("No card application to pay");
        }
        if (!pinOk(call)) {
            return refuse("PIN incorrect");
        }
        BigDecimal due = new BigDecimal(payNum(call));
        if (due.compareTo(new BigDecimal(call.param("value"))) != 0) {
            return refuse("Amount incorrect");
        }
        BigDecimal left = Backend.balance(phone, coin).subtract(due);
        if (left.signum() < 0) {
            return refuse("Insufficient balance");
        }
        Backend.setBalance(phone, coin, left.toPlainString());
        card.status = 2;
        card.cardNo = newCardNo();
        return done(null);
    }

    private static Object flows(Backend.Call call) {
        long end = Long.parseLong(call.param("endTime"));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject f : card(call).flows) {
            if (f.getLongValue("at") <= end) {
                list.add(0, f);
            }
        }
        return done(list);
    }

    private static JSONObject rates() {
        JSONObject rates = new JSONObject(new LinkedHashMap<>());
        for (String coin : data().getJSONObject("usdPerCoin").keySet()) {
            rates.put(coin.toLowerCase() + "Usd", usdPerCoin(coin).toPlainString());
        }
        return rates;
    }

    /** Card dollars bought with a coin: the coin is spent at the rate, the card gets the dollars. */
    private static Object exchange(Backend.Call call) {
        Card card = card(call);
        String phone = phone(call);
        String coin = coinOf(call.param("type"));
        if (card.status != 3 || coin == null) {
            return refuse("Your card is not active");
        }
        BigDecimal usd = new BigDecimal(call.param("value"));
        if (usd.signum() <= 0 || usd.scale() > 2) {
            return refuse("Amount incorrect");
        }
        if (!Backend.knownDevices.contains(phone) || usd.compareTo(new BigDecimal(5000)) >= 0) {
            String code = Backend.smsCodes.get(phone);
            if (code == null || !code.equals(call.param("captcha"))) {
                return refuse("Verification code incorrect");
            }
        }
        if (!pinOk(call)) {
            return refuse("PIN incorrect");
        }
        BigDecimal coins = usd.divide(usdPerCoin(coin), 8, RoundingMode.UP);
        BigDecimal left = Backend.balance(phone, coin).subtract(coins);
        if (left.signum() < 0) {
            return refuse("Insufficient balance");
        }
        Backend.setBalance(phone, coin, left.toPlainString());
        Backend.smsCodes.remove(phone);
        Backend.knownDevices.add(phone);
        card.balance = card.balance.add(usd.movePointRight(2));
        card.flows.add(flow("01", "1", usd, BigDecimal.ZERO, "SUCC", coin));
        return done(null);
    }

    /** One identity picture, Base64 under its slot's name. */
    private static Object picture(Backend.Call call, Map<String, Integer> pictures) {
        for (String key : PICTURES) {
            String b64 = call.body.getString(key);
            if (b64 != null) {
                byte[] bytes;
                try {
                    bytes = Base64.getMimeDecoder().decode(b64);
                } catch (IllegalArgumentException e) {
                    bytes = new byte[0];
                }
                if (bytes.length == 0) {
                    return refuse("Picture unreadable");
                }
                pictures.put(key, bytes.length);
                return done(null);
            }
        }
        return refuse("No picture");
    }

    private static boolean hasPictures(Map<String, Integer> pictures, boolean passport) {
        return passport ? pictures.containsKey("passport") && pictures.containsKey("passport_holding")
                : pictures.containsKey("id_card_front") && pictures.containsKey("id_card_reverse") && pictures.containsKey("id_card_holding");
    }

    private static Object identityInfo(Backend.Call call) {
        Card card = card(call);
        if (!hasPictures(card.identityPictures, "02".equals(call.param("category")))) {
            return refuse("Pictures missing");
        }
        if ("0".equals(card.identity) || "1".equals(card.identity)) {
            return refuse("Your identity is under review or verified already");
        }
        card.identityInfo = call.body;
        card.identity = "0";
        return done(null);
    }

    private static Object identityGet(Backend.Call call) {
        JSONObject info = card(call).identityInfo;
        if (info == null) {
            return refuse("No identity submitted");
        }
        JSONObject data = new JSONObject(new LinkedHashMap<>());
        for (String field : new String[]{"name", "number", "birthday", "validityPeriod", "address"}) {
            data.put(field, info.getString(field));
        }
        return done(data);
    }

    /** The phone's real-name result: its status ("0" none, "1" under review, "2" verified, "3" failed) and serial number. */
    private static JSONObject kycResult(String phone) {
        Card card = card(phone);
        if (card.busiWaterNo == null) {
            card.busiWaterNo = "KYC" + System.currentTimeMillis();
        }
        JSONObject detail = new JSONObject();
        detail.put("realname_audit_status", Backend.identity(phone));
        JSONObject data = new JSONObject(new LinkedHashMap<>());
        data.put("busiwaterno", card.busiWaterNo);
        data.put("response_detail", detail);
        return data;
    }

    private static Object kycInfo(Backend.Call call) {
        Card card = card(call);
        String phone = phone(call);
        if (!hasPictures(card.kycPictures, "2".equals(call.param("category")))) {
            return refuse("Pictures missing");
        }
        String kyc = Backend.identity(phone);
        if ("1".equals(kyc) || "2".equals(kyc)) {
            return refuse("Your real name is under review or verified already");
        }
        if (call.param("name").trim().isEmpty() || call.param("number").trim().isEmpty()) {
            return refuse("Name and certificate number required");
        }
        card.kycInfo = call.body;
        Backend.identity.put(phone, "1");
        // A certificate another user has verified with fails the check at once.
        for (Map.Entry<String, Card> other : cards.entrySet()) {
            if (other.getValue() != card && "2".equals(Backend.identity.get(other.getKey())) && other.getValue().kycInfo != null
                    && call.param("number").equals(other.getValue().kycInfo.getString("number"))) {
                Backend.identity.put(phone, "3");
            }
        }
        return done(kycResult(phone));
    }
}
