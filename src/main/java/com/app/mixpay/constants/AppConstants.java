/*
 * Holds shared keys for Intent extras and stored values, language, currency and coin codes, and
 * activity request codes, all implicitly public static final as interface fields.
 */
package com.app.mixpay.constants;

public interface AppConstants {

    /**
     * fixed static key\tag\code
     */
    String AREA_CODE_KEY = "AREA_CODE";

    String LANGUAGE_KEY = "LANGUAGE";

    /**
     * Lookups match on the string value, not on the constant's name, so changing the value would
     * break any pairing with values written under the old one.
     */
    String MODIFY_LANGUAGE_KEY = "MODEFY_LANGUAGE";

    /**
     * AdMsgAdapter stores an ad's URL under this key, not an id.
     */
    String NEWS_ID_KEY = "NEWS_ID";

    String TIME_STAMP_KEY = "TIME_STEMP";

    /**
     * Used by PayPlanAdapter to pass the whole PayPlanBean to MyPlanDetailActivity.
     */
    String BEAN_KEY = "BEAN";

    String CATEGORY_KEY = "category";

    /**
     * language
     */
    String CH = "CH";

    String EN = "EN";

    String JA = "JA";

    String KO = "KO";

    /**
     * currency
     */

    String KRW_CODE = "KRW";

    String JPY_CODE = "JPY";

    /**
     * fixed flag
     */

    Boolean SKIP_VERSION_CHECK = false;

    String CNY = "CNY";

    String USD = "USD";

    String PIN_KEY = "PIN";

    String EXPERIENCE_KEY = "EXPERIENCE";

    String MIXPAY_KEY = "MIXPAY";

    String MAIN_WALLET_KEY = "MAIN_WALLET";

    String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    String VERIFY_PIN_CODE_KEY = "VERIFY_PIN_CODE";

    String ORT_CARD_ID_KEY = "ORT_CARD_ID";

    String FIRST_START_KEY = "FIRST_START";

    String LOAN_USER_ID_KEY = "LOAN_USERID";

    String DOWNLOAD_URL_KEY = "DOWNLOAD_URL";

    String PHONE_KEY = "PHONE";

    String NOTIFY_SHOW_TIME_KEY = "NOTIFY_SHOW_TIME";

    String INTEREST_KEY = "INTEREST";

    String EYE_STATE_KEY = "EYESTATE";

    String FINGER_STATE_KEY = "FINGER_STATE";

    String PROFILE_DOT_KEY = "PROFILEDOT";

    String RESULT_TYPE_KEY = "RESULT_TYPE";

    String LESS_THAN_3_DAYS = "LessThan3Days";

    String INSUFFICIENT_LESS_THAN_7_DAYS = "InsufficientLessThan7Days";

    String INSUFFICIENT_LESS_THAN_3_DAYS = "InsufficientLessThan3Days";

    /**
     * The request codes are distinct so a result handler can tell which request returned; a new
     * code must not reuse one of these values.
     */
    int REQUEST_CODE_110 = 110;

    int REQUEST_CODE_CHOOSE_PHOTO = 210;

    int REQUEST_CODE_TAKE_PHOTO = 220;

    int REQUEST_CODE_SCAN = 240;

    String USDT3 = "USDT3";

    String COIN_TYPE_KEY = "COIN_TYPE";

    String FIC = "FIC";

    String USDT = "USDT";

    String USDT_TRC20 = "USDT-TRC20";

    String TRX = "TRX";

    String ETH = "ETH";

    String BTC = "BTC";

    String PROTOCOL_TYPE_KEY = "PROTOCOL_TYPE";

    String XCH = "XCH";

}
