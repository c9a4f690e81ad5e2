// Part of the backend stand-in (see Backend): the calls of the payment jobs.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class PayRoutes {

    /** Electricity bill plans of all users, oldest first, and the charges made on them. */
    private static final List<JSONObject> plans = new ArrayList<>();
    private static final List<JSONObject> charges = new ArrayList<>();
    private static final AtomicInteger nextPlanId = new AtomicInteger(1);

    private PayRoutes() {
    }

    static void register(Map<String, Backend.Route> routes) {
        routes.put("market/exchange", PayRoutes::exchange);
        routes.put("pay/powercharge/getpaydate", call -> Backend.ok(pay().getJSONArray("payDates")));
        routes.put("pay/powercharge/getpaycoins", call -> Backend.ok(pay().getJSONArray("payCoins")));
        routes.put("pay/powercharge/getaccounttype", call -> Backend.ok(pay().getJSONArray("accountTypes")));
        routes.put("pay/powercharge/getbanklist", call -> Backend.ok(pay().getJSONArray("banks")));
        routes.put("pay/powercharge/applychargeplan", call -> savePlan(call, null));
        routes.put("pay/powercharge/updatechargeplan", call -> savePlan(call, plan(call.param("phone"), call.body.getIntValue("chargeplanid"))));
        routes.put("pay/powercharge/getchargeplans", call -> Backend.ok(plans(call.param("phone"))));
        routes.put("pay/powercharge/deletechargeplan", PayRoutes::deletePlan);
        routes.put("pay/powercharge/getchargelist", PayRoutes::chargeList);
    }

    static synchronized void reset() {
        plans.clear();
        charges.clear();
    }

    private static JSONObject pay() {
        return Backend.data.getJSONObject("pay");
    }
    /** The coin's CNY price, by its name without the digits that tell its chains apart. */
    private static BigDecimal cnyRate(String coin) {
        return pay().getJSONObject("cnyRates").getBigDecimal(coin.toLowerCase().replaceAll("\\d", ""));
    }

    private static Object exchange(Backend.Call call) {
        JSONObject prices = new JSONObject(new LinkedHashMap<>());
        for (Map.Entry<String, Object> rate : pay().getJSONObject("cnyRates").entrySet()) {
            prices.put(rate.getKey() + "cny1", String.valueOf(rate.getValue()));
        }
        return prices;
    }

    /**
     * Scan and pay, a withdrawal (WalletRoutes checked its PIN and code): the CNY amount paid to the scanned code, within
     * the scan-and-pay limits, taken from the chosen coin at its CNY price.
     */
    static synchronized Object qrpay(Backend.Call call, String phone, String coin) {
        BigDecimal cny = new BigDecimal(call.param("amount"));
        JSONObject limits = OtcRoutes.limits(phone, "1");
        if (cny.compareTo(limits.getBigDecimal("minimal")) < 0 || cny.compareTo(limits.getBigDecimal("maximum")) > 0) {
            return Backend.refuse("The amount is outside the limits", "金额超出限额");
        }
        BigDecimal paid = cny.divide(cnyRate(coin), 8, RoundingMode.UP);
        BigDecimal balance = Backend.balance(phone, coin);
        if (paid.compareTo(balance) > 0) {
            return Backend.refuse("Insufficient balance", "余额不足");
        }
        Backend.setBalance(phone, coin, balance.subtract(paid).toPlainString());
        JSONObject order = new JSONObject(new LinkedHashMap<>());
        order.put("phone", phone);
        order.put("kind", "qrpay");
        order.put("coin", coin);
        order.put("amount", paid.toPlainString());
        order.put("cny", cny.toPlainString());
        order.put("address", call.param("address"));
        synchronized (Backend.orders) {
            Backend.orders.add(order);
        }
        return Backend.answer(1, "success", "成功", null);
    }

    /** The plans of one phone, in the shape of the app's PayPlanBean. */
    public static synchronized List<JSONObject> plans(String phone) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject plan : plans) {
            if (plan.getString("phone").equals(phone)) {
                found.add(plan);
            }
        }
        return found;
    }

    private static synchronized JSONObject plan(String phone, int id) {
        for (JSONObject plan : plans(phone)) {
            if (plan.getIntValue("chargeplanid") == id) {
                return plan;
            }
        }
        return null;
    }

    /** A new plan (old == null) or a change to an existing one, checked against the reference data. */
    private static synchronized Object savePlan(Backend.Call call, JSONObject old) {
        JSONObject b = call.body;
        if (old == null && b.containsKey("chargeplanid")) {
            return Backend.refuse("No such plan", "计划不存在");
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(b.getString("amount"));
        } catch (RuntimeException e) {
            return Backend.refuse("Invalid amount", "金额格式错误");
        }
        if (amount.compareTo(pay().getBigDecimal("planMinimum")) < 0) {
            return Backend.refuse("The amount is below the minimum payment", "金额低于最低代缴金额");
        }
        String payday = null;
        for (String date : pay().getJSONArray("payDates").toJavaList(String.class)) {
            if (date.replaceAll("\\D", "").equals(b.getString("payday"))) {
                payday = b.getString("payday");
            }
        }
        String type = null;
        for (Object t : pay().getJSONArray("accountTypes")) {
            if (((JSONObject) t).getIntValue("id") == b.getIntValue("type")) {
                type = ((JSONObject) t).getString("name");
            }
        }
        boolean coin = pay().getJSONArray("payCoins").contains(String.valueOf(b.getString("coin")).toUpperCase());
        if (payday == null || type == null || !coin || isBlank(b.getString("accountname")) || isBlank(b.getString("accountno"))
                || (b.getIntValue("type") != 1 && isBlank(b.getString("bankname")))) {
            return Backend.refuse("Incomplete plan", "计划信息不完整");
        }
        JSONObject plan = old != null ? old : new JSONObject(new LinkedHashMap<>());
        if (old == null) {
            plan.put("chargeplanid", nextPlanId.getAndIncrement());
            plan.put("phone", call.param("phone"));
            plan.put("totalamount", "0");
            plan.put("totalpayed", "0");
            plans.add(plan);
        }
        plan.put("amount", amount.toPlainString());
        plan.put("payday", payday);
        plan.put("coin", b.getString("coin").toLowerCase());
        plan.put("type", type);
        plan.put("accountname", b.getString("accountname"));
        plan.put("accountno", b.getString("accountno"));
        plan.put("bankname", b.getIntValue("type") == 1 ? "" : b.getString("bankname"));
        return Backend.answer(1, "success", "成功", null);
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static synchronized Object deletePlan(Backend.Call call) {
        JSONObject plan = plan(call.param("phone"), call.body.getIntValue("chargeplanid"));
        if (plan == null) {
            return Backend.refuse("No such plan", "计划不存在");
        }
        plans.remove(plan);
        return Backend.answer(1, "success", "成功", null);
    }

    private static synchronized Object chargeList(Backend.Call call) {
        JSONArray list = new JSONArray();
        for (JSONObject charge : charges) {
            if (charge.getString("phone").equals(call.param("phone"))
                    && charge.getIntValue("chargeplanid") == call.body.getIntValue("chargeplanid")) {
                list.add(charge);
            }
        }
        return Backend.ok(list);
    }

    /**
     * What the back office does on a plan's pay day: pays the bill from the plan's coin at its CNY price. Paid
     * (status 1) when the balance covers it, which then moves and adds to the plan's totals; otherwise failed (2).
     */
    public static synchronized JSONObject charge(String phone, int planId) {
        JSONObject plan = plan(phone, planId);
        String coin = plan.getString("coin");
        BigDecimal cny = plan.getBigDecimal("amount");
        BigDecimal rate = cnyRate(coin);
        BigDecimal paid = cny.divide(rate, 8, RoundingMode.UP);
        BigDecimal balance = Backend.balance(phone, coin);
        boolean covered = paid.compareTo(balance) <= 0;
        if (covered) {
            Backend.setBalance(phone, coin, balance.subtract(paid).toPlainString());
            plan.put("totalamount", plan.getBigDecimal("totalamount").add(cny).toPlainString());
            plan.put("totalpayed", String.valueOf(plan.getIntValue("totalpayed") + 1));
        }
        JSONObject charge = new JSONObject(new LinkedHashMap<>());
        charge.put("phone", phone);
        charge.put("chargeplanid", planId);
        charge.put("amount", cny.toPlainString());
        charge.put("chargetime", System.currentTimeMillis());
        charge.put("currency", "cny");
        charge.put("sourcecurrency", coin);
        charge.put("sourcerate", rate.toPlainString());
        charge.put("status", covered ? 1 : 2);
        charges.add(charge);
        return charge;
    }
}
