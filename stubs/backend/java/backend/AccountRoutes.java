// Part of the backend stand-in (see Backend): the calls of the account jobs.
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class AccountRoutes {

    /** Phones that proved an SMS code (bind) and may ask for their token or set a first password. */
    static final Set<String> verified = ConcurrentHashMap.newKeySet();
    /** Per phone: the device (udid, "null" when the app has none) of the last password login; isonline is false on any other. */
    static final Map<String, String> devices = new ConcurrentHashMap<>();
    /** Per phone: the MD5 of the MIX card's pay password. */
    static final Map<String, String> cardTokens = new ConcurrentHashMap<>();
    /** The release the back office published, or null for the one in data.json. */
    static JSONObject release;
    private static final Random RANDOM = new Random();

    private AccountRoutes() {
    }

    static void register(Map<String, Backend.Route> routes) {
        routes.put("wallet/tvt/sendPhoneCode", AccountRoutes::sendCode);
        routes.put("device/isfirsttime", call -> Backend.ok(!Backend.knownDevices.contains(call.param("phone"))));
        routes.put("wallet/tvt/bind", AccountRoutes::bind);
        routes.put("sign/token", AccountRoutes::token);
        routes.put("sign/sign", AccountRoutes::sign);
        routes.put("device/isonline", AccountRoutes::isOnline);
        // The app reads no answer to its report that the device went offline.
        routes.put("device/offline", call -> Backend.answer(1, "success", "成功", null));
        routes.put("wallet/checkVersion", call -> Backend.ok(release != null ? release : Backend.data.getJSONObject("version")));
        routes.put("wallet/globalcash/changetoken", AccountRoutes::changeCardToken);
    }

    static void reset() {
        verified.clear();
        devices.clear();
        cardTokens.clear();
        release = null;
    }

    /** What a finished sign-up leaves: an account with this 6-digit password. */
    public static void signedUp(String phone, String password) {
        Backend.pinTokens.put(phone, md5(password));
    }

    /** The MD5 of the phone's security password, or null without an account. */
    public static String token(String phone) {
        return Backend.pinTokens.get(phone);
    }

    /** Another device logs in to the account; the device that logged in before is no longer online. */
    public static void loginOnDevice(String phone, String udid) {
        devices.put(phone, udid);
    }

    public static String device(String phone) {
        return devices.get(phone);
    }

    /** The card office issues (or resets) the MIX card pay password. */
    public static void issueCardPassword(String phone, String password) {
        cardTokens.put(phone, md5(password));
    }

    public static String cardToken(String phone) {
        return cardTokens.get(phone);
    }

    /** The back office publishes a release that checkVersion answers from now on. */
    public static void publish(int versionCode, String versionName, boolean force, String description, String descriptionEn) {
        JSONObject r = new JSONObject();
        r.put("versionCode", versionCode);
        r.put("versionName", versionName);
        r.put("force", force);
        r.put("downloadUrl", "https://service.example/download/mixpay-" + versionName + ".apk");
        r.put("description", description);
        r.put("descriptionEn", descriptionEn);
        release = r;
    }

    public static String md5(String text) {
        return com.app.mixpay.utils.Md5Util.md5Hex(text);
    }

    /** An answer in the shape the account screens read: one int field (code or status) and msg/msgCn. */
    private static JSONObject answer(String field, int value, String msg, String msgCn) {
        JSONObject o = new JSONObject(new java.util.LinkedHashMap<>());
        o.put(field, value);
        o.put("msg", msg);
        o.put("msgCn", msgCn);
        return o;
    }

    /** Whether the number after "+prefix-" fits the rule of that area in the area-code list. */
    private static boolean fitsArea(String phone) {
        String[] parts = String.valueOf(phone).split("-", 2);
        for (Object o : Backend.data.getJSONArray("areaCodes")) {
            JSONObject area = (JSONObject) o;
            if (parts.length == 2 && parts[0].equals("+" + area.getString("mobilenoprefix"))) {
                return parts[1].matches(area.getString("regexstring"));
            }
        }
        return false;
    }

    /**
     * An SMS code to a valid phone. The login and security screens send the slider's result, which must have passed;
     * the code dialog of the signed-in screens sends the stored phone alone.
     */
    private static Object sendCode(Backend.Call call) {
        String phone = call.param("phone");
        if (call.param("sliderResult") != null && !"pass".equals(call.param("sliderResult"))) {
            return answer("code", 0, "Please pass the slider check first", "请先完成滑块验证");
        }
        if (!fitsArea(phone)) {
            return answer("code", 0, "Invalid phone number", "手机号码格式不正确");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        Backend.smsCodes.put(phone, code);
        System.out.println("backend: SMS code for " + phone + ": " + code);
        return answer("code", 1, "success", "成功");
    }

    /** Takes the phone's SMS code if the captcha is it; a code serves once. */
    private static boolean useCode(String phone, String captcha) {
        return captcha != null && Backend.smsCodes.remove(phone, captcha);
    }

    private static Object bind(Backend.Call call) {
        String phone = call.param("phone");
        if (!useCode(phone, call.param("captcha"))) {
            return answer("code", 0, "Verification code is incorrect", "验证码错误");
        }
        verified.add(phone);
        return answer("code", 1, "success", "成功");
    }

    /** Status 1 for an account with a password, 11 for a new user who must set one. */
    private static Object token(Backend.Call call) {
        String phone = call.param("userid");
        if (!verified.contains(phone)) {
            return answer("status", 0, "Please verify your phone number first", "请先验证手机号");
        }
        return Backend.pinTokens.containsKey(phone) ? answer("status", 1, "success", "成功") : answer("status", 11, "Please set a password", "请设置密码");
    }

    /**
     * Action 0 checks the password before fingerprint login is turned on, 1 logs in with it, 2 sets the first
     * password of a verified new user (status 1); 3 (change) and 4 (forgotten) set a new one against the SMS code
     * (status 2).
     */
    private static Object sign(Backend.Call call) {
        String phone = call.param("userid");
        String token = call.param("token");
        int action = Integer.parseInt(call.param("action"));
        String stored = Backend.pinTokens.get(phone);
        if (action == 2) {
            if (!verified.contains(phone) || stored != null) {
                return answer("status", 0, "Please verify your phone number first", "请先验证手机号");
            }
            Backend.pinTokens.put(phone, token);
            devices.put(phone, String.valueOf(call.param("udid")));
            return answer("status", 1, "success", "成功");
        }
        if (stored == null) {
            return answer("status", 0, "This phone number is not registered", "该手机号未注册");
        }
        if (action == 3 || action == 4) {
            if (!useCode(phone, call.param("captcha"))) {
                return answer("status", 0, "Verification code is incorrect", "验证码错误");
            }
            Backend.pinTokens.put(phone, token);
            return answer("status", 2, "Password changed", "密码已修改");
        }
        if (!stored.equals(token)) {
            return answer("status", 0, "Wrong password", "密码错误");
        }
        if (action == 1) {
            devices.put(phone, String.valueOf(call.param("udid")));
        }
        return answer("status", 1, "success", "成功");
    }

    private static Object isOnline(Backend.Call call) {
        String phone = call.param("phone");
        String device = devices.get(phone);
        return Backend.ok(device == null || device.equals(String.valueOf(call.param("udid"))));
    }

    private static Object changeCardToken(Backend.Call call) {
        String phone = call.param("userid");
        String stored = cardTokens.get(phone);
        if (stored == null) {
            return answer("code", 0, "Please activate your MIX card first", "请先激活MIX卡");
        }
        if (!stored.equals(call.param("oldtoken"))) {
            return answer("code", 0, "The original password is wrong", "原密码错误");
        }
        cardTokens.put(phone, call.param("newtoken"));
        return answer("code", 1, "success", "成功");
    }
}
