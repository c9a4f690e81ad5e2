// Part of the backend stand-in (see Backend): the calls of the OTC jobs.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.app.mixpay.utils.AesUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * OTC merchants quote each coin at the reference price plus (buy) or minus (sell) their spread; users buy and sell within
 * the merchant's CNY range and their own daily limit. Answers carry code 1 for success, as the OTC screens check.
 */
public final class OtcRoutes {

    private static final SecureRandom RANDOM = new SecureRandom();
    /** Each phone's receiving accounts, in plain text (the app sends them AES-encrypted). */
    private static final Map<String, List<JSONObject>> accounts = new ConcurrentHashMap<>();
    private static long lastTime;

    private OtcRoutes() {
    }

    static void register(Map<String, Backend.Route> routes) {
        routes.put("otc/getproviders", OtcRoutes::providers);
        // The main screen and a sign-up register the user for OTC, and read no answer.
        routes.put("api/user/otcregister", call -> Backend.answer(1, "success", "成功", null));
        routes.put("api/user/limitation", OtcRoutes::limitation);
        routes.put("otc/applyorder", OtcRoutes::applyOrder);
        routes.put("api/pay/v1/getpayment", OtcRoutes::payment);
        routes.put("api/pay/v1/canceleorder", OtcRoutes::cancel);
        routes.put("otc/orders", OtcRoutes::orders);
        routes.put("otc/getuseraccounts", call -> Backend.answer(1, "success", "成功", accounts(call.param("phone"))));
        routes.put("otc/adduseraccount", OtcRoutes::saveAccount);
        routes.put("risk/askedvolume", call -> Backend.answer(1, "success", "成功",
                otc().getJSONObject("askedVolume").getString(call.param("coin"))));
    }

    static void reset() {
        accounts.clear();
    }

    /** What the payment channel would report: the buyer paid the order, so it completes. */
    public static void paid(String orderId) {
        order(orderId).put("status", "1");
    }

    /** The phone's receiving accounts as the stand-in holds them. */
    public static List<JSONObject> accounts(String phone) {
        return accounts.computeIfAbsent(phone, p -> new ArrayList<>());
    }

    private static JSONObject otc() {
        return Backend.data.getJSONObject("otc");
    }

    private static JSONObject refuse(int code, String msg, String msgCn) {
        return Backend.answer(code, msg, msgCn, null);
    }

    /** The coin of a buy (its target) or a sale (its source), lower case. */
    private static String coin(Backend.Call call) {
        return "1".equals(call.param("direction")) ? call.param("targetcurrency") : call.param("sourcecurrency");
    }

    private static String balanceKey(String coin) {
        return "usdt".equals(coin) ? "usdt2" : coin;
    }

    private static BigDecimal rate(JSONObject provider, String coin, boolean buy) {
        BigDecimal spread = provider.getBigDecimal("spread");
        BigDecimal price = otc().getJSONObject("coins").getJSONObject(coin).getBigDecimal("price");
        return price.multiply(buy ? BigDecimal.ONE.add(spread) : BigDecimal.ONE.subtract(spread)).setScale(2, RoundingMode.HALF_UP);
    }

    private static JSONObject provider(String bizid) {
        for (Object o : otc().getJSONArray("providers")) {
            if (((JSONObject) o).getString("bizid").equals(bizid)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static Object providers(Backend.Call call) {
        boolean buy = "1".equals(call.param("direction"));
        String coin = coin(call);
        int scale = otc().getJSONObject("coins").getJSONObject(coin).getIntValue("scale");
        JSONArray list = new JSONArray();
        for (Object o : otc().getJSONArray("providers")) {
            JSONObject p = (JSONObject) o;
            if (!p.getString("level").equals(call.param("level"))) {
                continue;
            }
            BigDecimal rate = rate(p, coin, buy);
            String minCny = p.getString("minCny"), maxCny = p.getString("maxCny");
            String minCoin = new BigDecimal(minCny).divide(rate, scale, RoundingMode.UP).toPlainString();
            String maxCoin = new BigDecimal(maxCny).divide(rate, scale, RoundingMode.DOWN).toPlainString();
            JSONObject bean = new JSONObject(new LinkedHashMap<>());
            bean.put("bizid", p.getString("bizid"));
            bean.put("name", p.getString("name"));
            bean.put("level", p.getIntValue("level"));
            bean.put("country", 1);
            bean.put("direction", buy ? 1 : 0);
            bean.put("hascoupon", p.getIntValue("hascoupon"));
            bean.put("payment", p.getJSONArray("payment"));
            bean.put("rate", rate.toPlainString());
            bean.put("sourceminamount", buy ? minCny : minCoin);
            bean.put("sourcemaxamount", buy ? maxCny : maxCoin);
            bean.put("targetminamount", buy ? minCoin : minCny);
            bean.put("targetmaxamount", buy ? maxCoin : maxCny);
            list.add(bean);
        }
        JSONObject data = new JSONObject();
        data.put("resultset", list);
        return Backend.answer(1, "success", "成功", data);
    }

    /** CNY the phone may still trade today in one direction: the daily maximum less its orders of today. */
    private static BigDecimal remaining(String phone, boolean buy) {
        BigDecimal left = otc().getJSONObject("dailyLimit").getJSONObject(buy ? "buy" : "sell").getBigDecimal("maximum");
        long dayStart = System.currentTimeMillis() - System.currentTimeMillis() % 86400000L;
        for (JSONObject o : Backend.orders(phone, "otc")) {
            if (o.getIntValue("direction") == (buy ? 1 : 0) && o.getLongValue("createtime") >= dayStart
                    && !"3".equals(o.getString("status"))) {
                left = left.subtract(o.getBigDecimal(buy ? "sourceamount" : "targetamount"));
            }
        }
        return left.max(BigDecimal.ZERO);
    }

    /**
     * The CNY a phone may pay in one kind of trade ("3" OTC buy, "2" OTC sale: the daily range, its maximum less today's
     * orders; "1" scan and pay: the range of one payment), as {minimal, maximum}; null for another kind.
     */
    static JSONObject limits(String phone, String type) {
        JSONObject data = new JSONObject(new LinkedHashMap<>());
        if ("1".equals(type)) {
            data.putAll(otc().getJSONObject("scanPayLimit"));
        } else if ("2".equals(type) || "3".equals(type)) {
            boolean buy = "3".equals(type);
            data.put("minimal", otc().getJSONObject("dailyLimit").getJSONObject(buy ? "buy" : "sell").getString("minimal"));
            data.put("maximum", remaining(phone, buy).toPlainString());
        } else {
            return null;
        }
        return data;
    }

    private static Object limitation(Backend.Call call) {
        JSONObject data = "cny".equals(call.param("coin")) ? limits(call.param("phone"), call.param("type")) : null;
        return data == null ? refuse(0, "No limits for this trade", "该交易无限额") : Backend.answer(1, "success", "成功", data);
    }

    private static Object applyOrder(Backend.Call call) {
        String phone = call.param("phone");
        boolean buy = "1".equals(call.param("direction"));
        JSONObject provider = provider(call.param("bizid"));
        if (provider == null) {
            return refuse(10040001, "No such merchant", "商户不存在");
        }
        String coin = coin(call);
        if (rate(provider, coin, buy).compareTo(new BigDecimal(call.param("rate"))) != 0) {
            return refuse(10040014, "The price has changed, please order again", "价格已变动，请重新下单");
        }
        BigDecimal cny = new BigDecimal(call.param(buy ? "sourceamount" : "targetamount"));
        BigDecimal coins = new BigDecimal(call.param(buy ? "targetamount" : "sourceamount"));
        if (cny.compareTo(provider.getBigDecimal("minCny")) < 0 || cny.compareTo(provider.getBigDecimal("maxCny")) > 0) {
            return refuse(10040010, "The amount is out of the merchant's limits", "金额超出商户限额");
        }
        if (cny.compareTo(remaining(phone, buy)) > 0) {
            return refuse(10040011, "Over your daily limit", "超出每日限额");
        }
        JSONObject order = new JSONObject(new LinkedHashMap<>());
        if (!buy) {
            if (!Backend.pinOk(phone, call.param("token"))) {
                return refuse(10040003, "Wrong security password", "安全密码错误");
            }
            String captcha = call.param("captcha");
            boolean codeNeeded = !Backend.knownDevices.contains(phone) || coins.compareTo(otc().getJSONObject("askedVolume").getBigDecimal(coin)) >= 0;
            if (!Backend.codeOk(phone, captcha, codeNeeded)) {
                return refuse(10040004, "Wrong verification code", "验证码错误");
            }
            String accountno = AesUtil.decryptBase64(call.param("accountno"));
            JSONObject account = null;
            for (JSONObject a : accounts(phone)) {
                if (a.getString("accountno").equals(accountno)) {
                    account = a;
                }
            }
            if (account == null) {
                return refuse(10040005, "Choose a receiving account", "请选择收款账户");
            }
            String key = balanceKey(coin);
            if (Backend.balance(phone, key).compareTo(coins) < 0) {
                return refuse(10040006, "Insufficient balance", "余额不足");
            }
            Backend.setBalance(phone, key, Backend.balance(phone, key).subtract(coins).toPlainString());
            order.put("accountname", account.getString("accountname"));
            order.put("accountno", accountno);
            order.put("bankname", account.getString("bankname"));
        }
        JSONObject otcCoins = otc().getJSONObject("coins");
        String id;
        synchronized (Backend.orders) {
            lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
            id = "OTC" + lastTime + String.format("%03d", RANDOM.nextInt(1000));
            order.put("kind", "otc");
            order.put("phone", phone);
            order.put("userid", phone);
            order.put("orderid", id);
            order.put("tradeid", id);
            order.put("bizid", provider.getString("bizid"));
            order.put("activityid", 2);
            order.put("direction", buy ? 1 : 0);
            order.put("payment", 1);
            order.put("rate", call.param("rate"));
            order.put("sourcecurrency", buy ? 1 : otcCoins.getJSONObject(coin).getIntValue("id"));
            order.put("targetcurrency", buy ? otcCoins.getJSONObject(coin).getIntValue("id") : 1);
            order.put("sourceamount", call.param("sourceamount"));
            order.put("targetamount", call.param("targetamount"));
            order.put("fee", "0");
            order.put("status", "0");
            order.put("createtime", lastTime);
            Backend.orders.add(order);
        }
        return Backend.answer(1, "success", "成功", id);
    }

    private static JSONObject order(String id) {
        synchronized (Backend.orders) {
            for (JSONObject o : Backend.orders) {
                if ("otc".equals(o.getString("kind")) && o.getString("orderid").equals(id)) {
                    return o;
                }
            }
        }
        return null;
    }

    /** How the buyer pays an unpaid order: through the Alipay app (an order string) or a web page, as the merchant takes it. */
    private static Object payment(Backend.Call call) {
        JSONObject order = order(call.param("orderId"));
        if (order == null || order.getIntValue("direction") != 1 || !"0".equals(order.getString("status"))) {
            return refuse(0, "The order can not be paid", "订单无法支付");
        }
        String total = order.getString("sourceamount");
        String msg;
        // Neither answer is a real Alipay request. Alipay's gateway needs a signed request that
        // carries out_trade_no and total_amount inside biz_content. Here the web form holds only
        // those two fields and no sign. The app string is unsigned and sets both fields at its top
        // level.
        if ("web".equals(provider(order.getString("bizid")).getString("channel"))) {
            msg = "<html><body><form action=\"https://openapi.alipay.com/gateway.do\" method=\"post\">"
                    + "<input name=\"out_trade_no\" value=\"" + order.getString("orderid") + "\"/>"
                    + "<input name=\"total_amount\" value=\"" + total + "\"/></form></body></html>";
        } else {
            msg = "app_id=2021000000000000&method=alipay.trade.app.pay&out_trade_no=" + order.getString("orderid")
                    + "&total_amount=" + total;
        }
        JSONObject data = new JSONObject();
        data.put("msg", msg);
        return Backend.answer(1, "success", "成功", data);
    }

    private static Object cancel(Backend.Call call) {
        JSONObject order = order(call.param("orderId"));
        if (order == null || order.getIntValue("direction") != 1 || !"0".equals(order.getString("status"))) {
            return refuse(0, "Only an unpaid order can be cancelled", "只能取消未支付的订单");
        }
        order.put("status", "3");
        return Backend.answer(1, "success", "成功", null);
    }

    /** The phone's orders created at or before endtime, newest first, one page. */
    private static Object orders(Backend.Call call) {
        long end = Long.parseLong(call.param("endtime"));
        int count = Integer.parseInt(call.param("countperpage"));
        List<JSONObject> all = Backend.orders(call.param("phone"), "otc");
        JSONArray page = new JSONArray();
        for (int i = all.size() - 1; i >= 0 && page.size() < count; i--) {
            if (all.get(i).getLongValue("createtime") <= end) {
                page.add(all.get(i));
            }
        }
        return Backend.answer(1, "success", "成功", page);
    }

    /** Adds (status 0) or deletes (status 1) a receiving account; the security PIN confirms either. */
    private static Object saveAccount(Backend.Call call) {
        String phone = call.param("phone");
        if (!Backend.pinOk(phone, call.param("token"))) {
            return refuse(10040003, "Wrong security password", "安全密码错误");
        }
        String no = AesUtil.decryptBase64(call.param("accountno"));
        String name = AesUtil.decryptBase64(call.param("accountname"));
        List<JSONObject> list = accounts(phone);
        synchronized (list) {
            JSONObject found = null;
            for (JSONObject a : list) {
                if (a.getString("accountno").equals(no) && a.getIntValue("payment") == Integer.parseInt(call.param("payment"))) {
                    found = a;
                }
            }
            if ("1".equals(call.param("status"))) {
                if (found == null) {
                    return refuse(0, "No such account", "账户不存在");
                }
                list.remove(found);
            } else {
                if (no == null || no.isEmpty() || name == null || name.isEmpty()) {
                    return refuse(0, "Account number and name are needed", "请填写账号和姓名");
                }
                if (found != null) {
                    return refuse(0, "The account exists already", "账户已存在");
                }
                JSONObject a = new JSONObject(new LinkedHashMap<>());
                a.put("accountname", name);
                a.put("accountno", no);
                a.put("bankname", AesUtil.decryptBase64(call.param("bankname")));
                a.put("payment", Integer.parseInt(call.param("payment")));
                a.put("userid", phone);
                list.add(a);
            }
        }
        return Backend.answer(1, "success", "成功", null);
    }
}
