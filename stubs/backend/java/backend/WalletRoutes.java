// Part of the backend stand-in (see Backend): the calls of the home and wallet jobs.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.bitcoinj.core.ECKey;
import org.bitcoinj.core.LegacyAddress;
import org.bitcoinj.params.MainNetParams;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class WalletRoutes {

    private static final SecureRandom RANDOM = new SecureRandom();
    /** Feature flags the back office set for one phone, over the defaults in the data file. */
    private static final Map<String, Map<String, Integer>> features = new ConcurrentHashMap<>();
    /** Deposit addresses: phone -> coin -> address, made on the first ask. */
    private static final Map<String, Map<String, String>> addresses = new ConcurrentHashMap<>();
    /** Every cloud-wallet bill, oldest first; each carries its "phone". */
    private static final List<JSONObject> bills = new ArrayList<>();

    private WalletRoutes() {
    }

    static void register(Map<String, Backend.Route> routes) {
        routes.put("frontend/mainpage/show", call -> Backend.ok(features(phone(call))));
        routes.put("frontend/mainpage/banner", call -> Backend.ok(entries("banners", call)));
        routes.put("frontend/mainpage/bulletin", call -> Backend.ok(entries("bulletins", call)));
        routes.put("frontend/mainpage/questions", call -> Backend.ok(entries("questions", call)));
        routes.put("frontend/mainpage/fic", call -> Backend.ok(String.valueOf(features(phone(call)).get("fic"))));
        routes.put("frontend/mainpage/dollar", call -> Backend.ok(String.valueOf(features(null).get("dollar"))));
        routes.put("pay/powercharge/getprice", WalletRoutes::prices);
        routes.put("offchain/balance", call -> Backend.ok(balances(phone(call))));
        routes.put("offchain/accountgroup", WalletRoutes::accountGroup);
        routes.put("offchain/transactions", WalletRoutes::transactions);
        routes.put("offchain/deposit", WalletRoutes::deposit);
        routes.put("offchain/systemstat", WalletRoutes::systemStat);
        routes.put("offchain/withdrawn", WalletRoutes::withdraw);
        routes.put("risk/getriskcode", call -> Backend.ok(wallet().getJSONArray("riskCodes")));
        routes.put("wallet/globalcash/customers", call -> Backend.ok(wallet().getJSONArray("customers")));
        routes.put("globalcash/customers", call -> Backend.ok(wallet().getJSONArray("customers")));
        // tokenview.com: /tx/<chain>/<hash> (mined) and /api/pending/<chain>/<hash> (in the pool).
        for (String chain : new String[]{"btc", "eth", "trx", "fic", "usd"}) {
            routes.put(chain, call -> chainTx(call.path.substring(call.path.indexOf('/') + 1), true));
        }
        routes.put("pending", call -> chainTx(call.path.substring(call.path.lastIndexOf('/') + 1), false));
    }

    static void reset() {
        features.clear();
        addresses.clear();
        synchronized (bills) {
            bills.clear();
        }
    }

    /** What the back office would do: switch a feature ("defi", "otcbuy", ...) on (1) or off (0) for a phone. */
    public static void setFeature(String phone, String name, int value) {
        features.computeIfAbsent(phone, p -> new ConcurrentHashMap<>()).put(name, value);
    }

    /** What the chain would do: an on-chain transfer gets mined into a block. */
    public static void mine(String tx, String block) {
        synchronized (bills) {
            for (JSONObject b : bills) {
                if (tx.equals(b.getString("tx"))) {
                    b.put("block", block);
                    b.put("status", 1);
                }
            }
        }
    }

    /** What the back office would do: a deposit arrives at the phone's address, with its chain hash. */
    public static void deposit(String phone, String coin, String amount, String fromAddress, String tx) {
        Backend.setBalance(phone, coin, Backend.balance(phone, coin).add(new BigDecimal(amount)).toPlainString());
        bill(phone, "2", 0, coin, amount, "0", fromAddress, address(phone, coin), tx, 0);
    }

    /** The bills of one phone, oldest first. */
    public static List<JSONObject> bills(String phone) {
        List<JSONObject> found = new ArrayList<>();
        synchronized (bills) {
            for (JSONObject b : bills) {
                if (phone.equals(b.getString("phone"))) {
                    found.add(b);
                }
            }
        }
        return found;
    }

    /** The deposit address of a phone for a coin, made on the first ask (Bitcoin form for btc, else 0x form). */
    public static String address(String phone, String coin) {
        return addresses.computeIfAbsent(phone, p -> new ConcurrentHashMap<>()).computeIfAbsent(coin, c -> {
            if (c.equals("btc")) {
                return LegacyAddress.fromKey(MainNetParams.get(), new ECKey()).toString();
            }
            byte[] raw = new byte[20];
            RANDOM.nextBytes(raw);
            StringBuilder hex = new StringBuilder("0x");
            for (byte b : raw) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        });
    }

    /** The caller's phone. */
    private static String phone(Backend.Call call) {
        return call.param("phone");
    }

    private static JSONObject wallet() {
        return Backend.data.getJSONObject("wallet");
    }

    static Map<String, Integer> features(String phone) {
        Map<String, Integer> flags = new LinkedHashMap<>();
        JSONObject defaults = wallet().getJSONObject("features");
        for (String name : defaults.keySet()) {
            flags.put(name, defaults.getInteger(name));
        }
        if (phone != null && features.containsKey(phone)) {
            flags.putAll(features.get(phone));
        }
        return flags;
    }

    /** Banners, bulletins or questions for the caller's area code and language. */
    private static JSONArray entries(String kind, Backend.Call call) {
        JSONArray list = new JSONArray();
        for (Object o : wallet().getJSONArray(kind)) {
            JSONObject e = (JSONObject) o;
            if (e.getString("areacode").equals(call.param("areacode")) && e.getString("language").equals(call.param("language"))) {
                JSONObject entry = new JSONObject(new LinkedHashMap<>());
                entry.put("pagename", e.getString("pagename"));
                entry.put("url", e.getString("url"));
                list.add(entry);
            }
        }
        return list;
    }

    private static BigDecimal usd(String coin) {
        return wallet().getJSONObject("coins").getJSONObject(coin).getBigDecimal("usd");
    }

    private static BigDecimal fiat(String name) {
        return wallet().getJSONObject("fiat").getBigDecimal(name);
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static Object prices(Backend.Call call) {
        BigDecimal future = wallet().getBigDecimal("futureRate");
        JSONObject p = new JSONObject(new LinkedHashMap<>());
        p.put("btccny", money(usd("btc").multiply(fiat("Cny"))));
        p.put("btct1cny", money(usd("btc").multiply(fiat("Cny")).multiply(future)));
        p.put("usdtcny", money(usd("usdt2").multiply(fiat("Cny"))));
        p.put("usdtt1cny", money(usd("usdt2").multiply(fiat("Cny")).multiply(future)));
        p.put("btcusd", money(usd("btc")));
        p.put("usdtusd", money(usd("usdt2")));
        return Backend.ok(p);
    }

    /**
     * Each coin's balance (as a string) under its lower-case name, the same under "<coin>_Free" (nothing is held), and its
     * value in each fiat currency under "<coin><Fiat>": the wallet's coins and any other the user holds.
     */
    private static Map<String, String> balances(String phone) {
        Map<String, String> data = new LinkedHashMap<>();
        java.util.Set<String> coins = new java.util.LinkedHashSet<>(wallet().getJSONObject("coins").keySet());
        coins.addAll(Backend.balances.getOrDefault(phone, new HashMap<>()).keySet());
        for (String coin : coins) {
            BigDecimal amount = Backend.balance(phone, coin);
            data.put(coin, amount.toPlainString());
            data.put(coin + "_Free", amount.toPlainString());
            for (String f : wallet().getJSONObject("coins").containsKey(coin) ? wallet().getJSONObject("fiat").keySet() : new java.util.HashSet<String>()) {
                data.put(coin + f, money(amount.multiply(usd(coin)).multiply(fiat(f))));
            }
        }
        return data;
    }

    /** The balances grouped: "Coin" amounts, "Btc" values, and one group per fiat currency. */
    private static Object accountGroup(Backend.Call call) {
        String phone = phone(call);
        Map<String, Object> data = new LinkedHashMap<>();
        Map<String, String> amounts = new LinkedHashMap<>();
        Map<String, String> btc = new LinkedHashMap<>();
        for (String coin : wallet().getJSONObject("coins").keySet()) {
            BigDecimal amount = Backend.balance(phone, coin);
            amounts.put(coin, amount.toPlainString());
            btc.put(coin, amount.multiply(usd(coin)).divide(usd("btc"), 8, RoundingMode.DOWN).toPlainString());
        }
        data.put("Coin", amounts);
        data.put("Btc", btc);
        for (String f : wallet().getJSONObject("fiat").keySet()) {
            Map<String, String> values = new LinkedHashMap<>();
            for (String coin : amounts.keySet()) {
                values.put(coin, money(new BigDecimal(amounts.get(coin)).multiply(usd(coin)).multiply(fiat(f))));
            }
            data.put(f, values);
        }
        return Backend.ok(data);
    }

    /** The phone's bills of one coin older than "endtime" (ms), newest first, "countperpage" at most; code 1. */
    private static Object transactions(Backend.Call call) {
        String phone = phone(call), coin = call.param("coin");
        long end = Long.parseLong(call.param("endtime"));
        int count = Integer.parseInt(call.param("countperpage"));
        JSONArray page = new JSONArray();
        List<JSONObject> mine = bills(phone);
        for (int i = mine.size() - 1; i >= 0 && page.size() < count; i--) {
            JSONObject b = mine.get(i);
            if (coin.equals(b.getString("coin")) && b.getLongValue("time") <= end) {
                page.add(b);
            }
        }
        return Backend.answer(1, "success", "成功", page);
    }

    private static Object deposit(Backend.Call call) {
        String coin = call.param("coin");
        if (!wallet().getJSONObject("coins").containsKey(coin)) {
            return Backend.refuse("Deposits of " + coin + " are not open", "暂不支持充值" + coin);
        }
        JSONObject data = new JSONObject();
        data.put("address", address(phone(call), coin));
        return Backend.answer(1, "success", "成功", data);
    }

    private static Object systemStat(Backend.Call call) {
        JSONObject c = wallet().getJSONObject("coins").getJSONObject(call.param("coin"));
        JSONObject data = new JSONObject(new LinkedHashMap<>());
        data.put("canWithdraw", c != null);
        if (c != null) {
            data.put("fee", c.getString("fee"));
            data.put("minWithDraw", c.getString("min"));
        }
        return Backend.ok(data);
    }
    /**
     * A withdrawal: PIN token (md5 of the PIN) checked against the account's; an SMS code, when sent, against the
     * phone's last one (it serves once and makes the device known). A scan-and-pay (it carries "qrpayCnyAmount") pays
     * the CNY amount to the scanned code (see PayRoutes.qrpay). A transfer: amount plus fee against the balance; an
     * address of another user here is an internal transfer (category 1, done at once), any other goes on chain
     * (category 2, pending until mined). Code 1 on success.
     */
    private static Object withdraw(Backend.Call call) {
        String phone = phone(call), coin = call.param("coin"), to = call.param("address");
        if (!Backend.pinOk(phone, call.param("token"))) {
            return Backend.refuse("Wrong security PIN", "安全密码错误");
        }
        if (!Backend.codeOk(phone, call.param("captcha"), false)) {
            return Backend.refuse("Wrong verification code", "验证码错误");
        }
        if (call.param("qrpayCnyAmount") != null) {
            return PayRoutes.qrpay(call, phone, coin);
        }
        JSONObject c = wallet().getJSONObject("coins").getJSONObject(coin);
        BigDecimal amount = new BigDecimal(call.param("amount"));
        BigDecimal fee = new BigDecimal(c.getString("fee"));
        if (amount.compareTo(new BigDecimal(c.getString("min"))) < 0) {
            return Backend.refuse("Amount below the minimum", "低于最小转账数量");
        }
        BigDecimal balance = Backend.balance(phone, coin);
        if (balance.compareTo(amount.add(fee)) < 0) {
            return Backend.refuse("Insufficient balance", "余额不足");
        }
        String receiver = null;
        for (Map.Entry<String, Map<String, String>> e : addresses.entrySet()) {
            if (to.equals(e.getValue().get(coin))) {
                receiver = e.getKey();
            }
        }
        if (phone.equals(receiver)) {
            return Backend.refuse("Cannot transfer to your own address", "不能转给自己");
        }
        Backend.setBalance(phone, coin, balance.subtract(amount).subtract(fee).toPlainString());
        String from = address(phone, coin);
        if (receiver != null) {
            Backend.setBalance(receiver, coin, Backend.balance(receiver, coin).add(amount).toPlainString());
            bill(phone, "1", 1, coin, amount.toPlainString(), fee.toPlainString(), from, to, null, 1);
            bill(receiver, "1", 0, coin, amount.toPlainString(), "0", from, to, null, 1);
        } else {
            byte[] raw = new byte[32];
            RANDOM.nextBytes(raw);
            StringBuilder tx = new StringBuilder("0x");
            for (byte b : raw) {
                tx.append(String.format("%02x", b));
            }
            bill(phone, "2", 1, coin, amount.toPlainString(), fee.toPlainString(), from, to, tx.toString(), 0);
        }
        return Backend.answer(1, "success", "成功", null);
    }

    /**
     * What another area or the back office records: a bill in a phone's cloud-wallet history (category "1" internal
     * transfer, "2" on chain, "5" OTC, ...; type 0 in, 1 out; status 0 pending, 1 done).
     */
    public static void bill(String phone, String category, int type, String coin, String value, String fee,
                            String from, String to, String tx, int status) {
        JSONObject b = new JSONObject(new LinkedHashMap<>());
        b.put("phone", phone);
        synchronized (bills) {
            long last = bills.isEmpty() ? 0 : bills.get(bills.size() - 1).getLongValue("time");
            b.put("time", Math.max(System.currentTimeMillis(), last + 1));
            b.put("category", category);
            b.put("categoryDesc", category.equals("1") ? "Transfer" : category.equals("2") ? "Chain transfer" : "Bill " + category);
            b.put("categoryDescCn", category.equals("1") ? "转账" : category.equals("2") ? "链上转账" : "账单 " + category);
            b.put("type", type);
            b.put("coin", coin);
            b.put("value", value);
            b.put("fee", fee);
            b.put("fromaddress", from);
            b.put("address", to);
            b.put("tx", tx);
            b.put("status", status);
            b.put("block", null);
            bills.add(b);
        }
    }

    /** tokenview's answer for a hash: code 1 with fee and block once mined (or while in the pool), else 404. */
    private static Object chainTx(String tx, boolean mined) {
        synchronized (bills) {
            for (JSONObject b : bills) {
                if (tx.equals(b.getString("tx")) && (b.getIntValue("status") == 1) == mined) {
                    JSONObject data = new JSONObject(new LinkedHashMap<>());
                    data.put("fee", b.getString("fee"));
                    data.put("block_no", mined ? b.getString("block") : null);
                    return Backend.answer(1, "success", "成功", data);
                }
            }
        }
        JSONObject o = Backend.fail("not found");
        o.put("code", 404);
        return o;
    }
}
