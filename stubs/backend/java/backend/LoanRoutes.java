// Part of the backend stand-in (see Backend): the calls of the loan jobs.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class LoanRoutes {

    private static final long DAY = 24 * 3600 * 1000L;
    /** Market prices in USD that the back office moved away from the reference data, by lower-case coin. */
    private static final Map<String, BigDecimal> prices = new ConcurrentHashMap<>();
    private static final AtomicLong tradeIds = new AtomicLong(1000);

    private LoanRoutes() {
    }

    static void register(Map<String, Backend.Route> routes) {
        // The main screen registers the user for loans on each start, and reads no answer.
        routes.put("api/user/lendingregister", call -> Backend.answer(1, "success", "成功", null));
        routes.put("api/biz/v1/getexchangepair", call -> Backend.ok(loan().getJSONArray("pairs")));
        routes.put("api/biz/v1/getrate", LoanRoutes::rates);
        routes.put("api/biz/v1/getduration", call -> Backend.ok(ofPair(call, "terms")));
        routes.put("api/biz/v1/getlendingratio", call -> Backend.ok(ofPair(call, "ratios")));
        routes.put("api/biz/v1/getannualratio", call -> Backend.ok(annual(call.param("lendingdurationid"))));
        routes.put("api/lending/v1/lendingamount", call -> Backend.ok(pledgeFor(call.param("amount"),
                call.param("sourcecurrency"), call.param("targetcurrency"), call.param("lendingratioid"))));
        routes.put("api/lending/v1/lentamount", call -> Backend.ok(new BigDecimal(call.param("amount"))
                .multiply(ratio(call.param("lendingratioid"))).multiply(price(call.param("sourcecurrency")))
                .divide(price(call.param("targetcurrency")), 2, RoundingMode.DOWN)));
        routes.put("api/lending/v1/getprice", call -> Backend.ok(closePrices(call.param("sourcecurrency"),
                call.param("sourceamount"), call.param("targetamount"))));
        routes.put("api/lending/v1/dueamount", call -> Backend.ok(interest(call.param("amount"), call.param("currency"),
                call.param("lendingdurationid"), call.param("annualratioid")).toPlainString()));
        routes.put("lending/lending", LoanRoutes::lend);
        routes.put("lending/orders", LoanRoutes::orders);
        routes.put("lending/dueorders", LoanRoutes::dueOrders);
        routes.put("lending/cover", LoanRoutes::cover);
    }

    static void reset() {
        prices.clear();
    }

    /** What the market does: the USD price of a coin moves. */
    public static void setPrice(String coin, String usd) {
        prices.put(coin.toLowerCase(), new BigDecimal(usd));
    }

    /** What the clock does: the user's loans were all placed the given number of days earlier. */
    public static void passDays(String phone, int days) {
        for (JSONObject o : Backend.orders(phone, "loan")) {
            for (String time : new String[]{"createtime", "starttime", "endtime"}) {
                o.put(time, o.getLongValue(time) - days * DAY);
            }
        }
    }

    private static JSONObject loan() {
        return Backend.data.getJSONObject("loan");
    }

    private static JSONObject answer(int code, String msg, Object data) {
        return Backend.answer(code, msg, msg, data);
    }

    private static BigDecimal price(String coin) {
        BigDecimal moved = prices.get(coin.toLowerCase());
        return moved != null ? moved : loan().getJSONObject("prices").getBigDecimal(coin.toLowerCase());
    }

    private static JSONObject find(String list, String key, Object id) {
        for (Object o : loan().getJSONArray(list)) {
            if (String.valueOf(((JSONObject) o).get(key)).equals(String.valueOf(id))) {
                return (JSONObject) o;
            }
        }
        throw new IllegalArgumentException("no " + key + " " + id);
    }

    private static BigDecimal ratio(String lendingRatioId) {
        return find("ratios", "lendingratioid", lendingRatioId).getBigDecimal("ratio");
    }

    /** The terms or pledge ratios of the pair the call names. */
    private static JSONArray ofPair(Backend.Call call, String list) {
        JSONObject pair = find("pairs", "scurrencystr", call.param("sourcecurrency"));
        JSONArray found = new JSONArray();
        for (Object o : loan().getJSONArray(list)) {
            JSONObject item = (JSONObject) o;
            if (pair.getString("tcurrencystr").equals(call.param("targetcurrency"))
                    && item.getIntValue("targetcurrency") == pair.getIntValue("targetcurrency")) {
                found.add(item);
            }
        }
        return found;
    }

    private static JSONObject annual(String durationId) {
        JSONObject a = find("annualRatios", "lendingdurationid", durationId);
        JSONObject o = new JSONObject();
        o.put("ratio", a.getString("ratio"));
        o.put("annualratioid", a.getIntValue("annualratioid"));
        return o;
    }

    /** The pledge that backs a loan at a pledge ratio: loan value / (ratio x pledge coin price), rounded up. */
    private static BigDecimal pledgeFor(String loanAmount, String source, String target, String ratioId) {
        return new BigDecimal(loanAmount).multiply(price(target))
                .divide(ratio(ratioId).multiply(price(source)), 6, RoundingMode.UP);
    }

    /** The pledge coin prices at which the loan reaches the alert and the close lines of loan value / pledge value. */
    private static JSONObject closePrices(String source, String sourceAmount, String targetAmount) {
        String target = find("pairs", "scurrencystr", source).getString("tcurrencystr");
        BigDecimal loanValue = new BigDecimal(targetAmount).multiply(price(target));
        BigDecimal pledge = new BigDecimal(sourceAmount);
        JSONObject o = new JSONObject();
        o.put("marketprice", loanValue.divide(pledge.multiply(loan().getBigDecimal("closeLine")), 2, RoundingMode.HALF_UP).toPlainString());
        o.put("alertprice", loanValue.divide(pledge.multiply(loan().getBigDecimal("alertLine")), 2, RoundingMode.HALF_UP).toPlainString());
        return o;
    }

    /** The interest in USD: loan value x annual ratio x the term in years (days / 365, months / 12). */
    private static BigDecimal interest(String amount, String currency, String durationId, String annualId) {
        JSONObject term = find("terms", "lendingdurationid", durationId);
        BigDecimal perYear = BigDecimal.valueOf(term.getIntValue("unit") == 1 ? 365 : term.getIntValue("unit") == 2 ? 12 : 1);
        return new BigDecimal(amount).multiply(price(currency))
                .multiply(find("annualRatios", "annualratioid", annualId).getBigDecimal("ratio"))
                .multiply(BigDecimal.valueOf(term.getIntValue("howlong"))).divide(perYear, 2, RoundingMode.HALF_UP);
    }

    private static Object rates(Backend.Call call) {
        JSONObject o = new JSONObject();
        for (String coin : loan().getJSONObject("prices").keySet()) {
            o.put(coin + "-usd", price(coin).toPlainString());
        }
        return Backend.ok(o);
    }

    private static void move(String phone, String coin, BigDecimal by) {
        Backend.setBalance(phone, coin.toUpperCase(), Backend.balance(phone, coin.toUpperCase()).add(by).toPlainString());
    }

    private static Object lend(Backend.Call call) {
        String phone = call.param("phone");
        String source = call.param("sourcecurrency");
        String target = call.param("targetcurrency");
        BigDecimal pledge = new BigDecimal(call.param("sourceamount"));
        BigDecimal amount = new BigDecimal(call.param("targetamount"));
        if (!Backend.pinOk(phone, call.param("token"))) {
            return answer(0, "Wrong security PIN", null);
        }
        if (!Backend.codeOk(phone, call.param("captcha"), !Backend.knownDevices.contains(phone))) {
            return answer(0, "Wrong verification code", null);
        }
        if (pledge.compareTo(pledgeFor(amount.toPlainString(), source, target, call.param("lendingratioid"))) < 0) {
            return answer(0, "The pledge does not cover the loan", null);
        }
        if (Backend.balance(phone, source.toUpperCase()).compareTo(pledge) < 0) {
            return answer(0, "Insufficient balance", null);
        }
        JSONObject pair = find("pairs", "scurrencystr", source);
        JSONObject term = find("terms", "lendingdurationid", call.param("lendingdurationid"));
        long now = System.currentTimeMillis();
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(now);
        int unit = term.getIntValue("unit");
        end.add(unit == 1 ? Calendar.DAY_OF_MONTH : unit == 2 ? Calendar.MONTH : Calendar.YEAR, term.getIntValue("howlong"));
        JSONObject o = new JSONObject(new LinkedHashMap<>());
        o.put("kind", "loan");
        o.put("phone", phone);
        o.put("userid", phone);
        o.put("tradeid", "L" + tradeIds.incrementAndGet());
        o.put("sourcecurrency", pair.getIntValue("sourcecurrency"));
        o.put("targetcurrency", pair.getIntValue("targetcurrency"));
        o.put("scurrencystr", source);
        o.put("tcurrencystr", target);
        o.put("sourceamount", pledge.toPlainString());
        o.put("targetamount", amount.toPlainString());
        o.put("sourcerate", price(source).toPlainString());
        o.put("targetrate", price(target).toPlainString());
        o.put("createtime", now);
        o.put("starttime", now);
        o.put("endtime", end.getTimeInMillis());
        o.put("status", 0);
        o.put("lendingratioid", call.body.getIntValue("lendingratioid"));
        o.put("lendingratio", ratio(call.param("lendingratioid")).toPlainString());
        o.put("valuationid", call.body.getIntValue("valuationid"));
        o.put("lendingdurationid", term.getIntValue("lendingdurationid"));
        o.put("annualratioid", call.body.getIntValue("annualratioid"));
        o.put("howlong", term.getIntValue("howlong"));
        o.put("unit", unit);
        o.put("dueamount", interest(amount.toPlainString(), target, call.param("lendingdurationid"), call.param("annualratioid")).toPlainString());
        o.put("invitecode", call.param("invitecode"));
        o.putAll(closePrices(source, pledge.toPlainString(), amount.toPlainString()));
        move(phone, source, pledge.negate());
        move(phone, target, amount);
        synchronized (Backend.orders) {
            Backend.orders.add(o);
        }
        return answer(1, "success", o.getString("tradeid"));
    }

    /** An order as the app reads it, its status moved on by the clock (5 overdue) and the market (4 near the alert line). */
    private static JSONObject view(JSONObject order) {
        JSONObject o = new JSONObject(new LinkedHashMap<>(order));
        if (o.getIntValue("status") == 0) {
            if (o.getLongValue("endtime") < System.currentTimeMillis()) {
                o.put("status", 5);
            } else if (price(o.getString("scurrencystr")).compareTo(o.getBigDecimal("alertprice")) <= 0) {
                o.put("status", 4);
            }
        }
        return o;
    }

    /** A page of the user's loans created before endtime, newest first. */
    private static Object orders(Backend.Call call) {
        List<JSONObject> mine = Backend.orders(call.param("phone"), "loan");
        mine.sort((a, b) -> Long.compare(b.getLongValue("createtime"), a.getLongValue("createtime")));
        long before = Long.parseLong(call.param("endtime"));
        int count = Integer.parseInt(call.param("countperpage"));
        JSONArray page = new JSONArray();
        for (JSONObject o : mine) {
            if (o.getLongValue("createtime") < before && page.size() < count) {
                page.add(view(o));
            }
        }
        return Backend.ok(page);
    }

    /** The open loans that end within dueday days, oldest first; dueamount here is all that is due, in the loan coin. */
    private static Object dueOrders(Backend.Call call) {
        long until = System.currentTimeMillis() + Integer.parseInt(call.param("dueday")) * DAY;
        JSONArray due = new JSONArray();
        for (JSONObject order : Backend.orders(call.param("phone"), "loan")) {
            JSONObject o = view(order);
            if (o.getIntValue("status") != 1 && o.getIntValue("status") != 3 && o.getLongValue("endtime") <= until) {
                BigDecimal rate = o.getBigDecimal("targetrate");
                o.put("currency", o.getString("tcurrencystr").toUpperCase());
                o.put("dueamount", o.getBigDecimal("targetamount").multiply(rate).add(o.getBigDecimal("dueamount"))
                        .divide(rate, 2, RoundingMode.UP).toPlainString());
                due.add(o);
            }
        }
        return Backend.ok(due);
    }

    /** A margin top-up, confirmed with the PIN token: more of the pledge coin leaves the free balance for the order, whose close prices fall. */
    private static Object cover(Backend.Call call) {
        String phone = call.param("phone");
        JSONObject order = null;
        for (JSONObject o : Backend.orders(phone, "loan")) {
            if (o.getString("tradeid").equals(call.param("tradeid"))) {
                order = o;
            }
        }
        BigDecimal volume = new BigDecimal(call.param("volume"));
        if (!Backend.pinOk(phone, call.param("token"))) {
            return answer(0, "Wrong security PIN", null);
        }
        if (order == null || volume.signum() <= 0) {
            return answer(0, "No such order", null);
        }
        String source = order.getString("scurrencystr");
        if (Backend.balance(phone, source.toUpperCase()).compareTo(volume) < 0) {
            return answer(0, "Insufficient balance", null);
        }
        BigDecimal pledge = order.getBigDecimal("sourceamount").add(volume);
        order.put("sourceamount", pledge.toPlainString());
        order.putAll(closePrices(source, pledge.toPlainString(), order.getString("targetamount")));
        move(phone, source, volume.negate());
        return answer(1, "success", null);
    }
}
