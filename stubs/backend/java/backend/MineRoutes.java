// Part of the backend stand-in (see Backend): the calls of the mine page, DeFi, invitations, coupons, web pages and push.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MineRoutes {

    /** Each user's vouchers, in the order the back office granted them. */
    private static final Map<String, List<JSONObject>> vouchers = new ConcurrentHashMap<>();
    private static int nextVoucherId = 1;

    private MineRoutes() {
    }

    static void register(Map<String, Backend.Route> routes) {
        routes.put("frontend/activity/link", call -> Backend.ok(mine().getString("inviteLink")));
        routes.put("voucher/uservouchers", call -> vouchers(call, true));
        routes.put("voucher/userinvalidvouchers", call -> vouchers(call, false));
        routes.put("defi/products", MineRoutes::products);
    }

    static synchronized void reset() {
        vouchers.clear();
    }

    /** What the back office does: publishes an ad of type 1, whose picture opens a web page. */
    public static synchronized void publishWebAd(String areacode, String imageUrl, String pageUrl) {
        JSONObject ad = new JSONObject();
        ad.put("areacode", areacode);
        ad.put("url", imageUrl);
        ad.put("type", 1);
        ad.put("pagename", pageUrl);
        Backend.publishedAds.add(ad);
    }

    private static JSONObject mine() {
        return Backend.data.getJSONObject("mine");
    }

    /**
     * What the back office does: gives a user a voucher of a kind from the reference data ("newUser", "finance"),
     * valid between the two times (ms). Returns its id.
     */
    public static synchronized int grantVoucher(String phone, String kind, long validStartTime, long validEndTime) {
        JSONObject v = (JSONObject) mine().getJSONObject("voucherKinds").getJSONObject(kind).clone();
        v.put("userVoucherId", nextVoucherId++);
        v.put("validStartTime", validStartTime);
        v.put("validEndTime", validEndTime);
        vouchers.computeIfAbsent(phone, p -> new ArrayList<>()).add(v);
        return v.getIntValue("userVoucherId");
    }

    /** voucher/user(invalid)vouchers/{phone}/{page}/{count}: one page of the user's valid or expired vouchers. */
    private static Object vouchers(Backend.Call call, boolean valid) {
        String[] p = call.path.split("/");
        int page = Integer.parseInt(p[3]);
        int count = Integer.parseInt(p[4]);
        long now = System.currentTimeMillis();
        List<JSONObject> matching = new ArrayList<>();
        for (JSONObject v : vouchers.getOrDefault(p[2], new ArrayList<>())) {
            if ((v.getLongValue("validEndTime") >= now) == valid) {
                matching.add(v);
            }
        }
        return page(matching, page, count);
    }

    /**
     * defi/products/{page}/{count}: one page of the DeFi products, none while the back office has DeFi off (the call
     * names no phone, so the flag's default rules).
     */
    private static Object products(Backend.Call call) {
        String[] p = call.path.split("/");
        boolean on = WalletRoutes.features(null).get("defi") == 1;
        return page(on ? mine().getJSONArray("defiProducts") : new JSONArray(), Integer.parseInt(p[2]), Integer.parseInt(p[3]));
    }

    /** One page of the items, with their total, in the shape {list, total}. */
    private static Object page(List<?> items, int page, int count) {
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * count; i >= 0 && i < items.size() && i < page * count; i++) {
            list.add(items.get(i));
        }
        JSONObject data = new JSONObject();
        data.put("list", list);
        data.put("total", items.size());
        return Backend.ok(data);
    }
}
