/*
 * Collects the server endpoints the app calls, as interface constants and therefore implicitly
 * public, static and final. Most entries are built by joining one of the base prefixes with a
 * path, so moving a service means changing only its base. Entries containing %s or %d are
 * templates for String.format and must be filled with arguments in placeholder order. Entries
 * ending in "=" or "/" expect the caller to append one value directly.
 */
package com.app.mixpay.constants;

public interface ApiUrls {

    /**
     * Prefix for most app endpoints; every constant built as BASE plus a path depends on its
     * trailing slash.
     */
    String BASE = "https://service.example/mixapp/";

    /**
     * Prefix used only by CANCEL_ORDER and GET_PAYMENT.
     */
    String OTC_DEV_BASE = "https://service.example/otcdev/";

    /**
     * Prefix for the lending and biz v1 endpoints from LENDING_GET_PRICE through
     * GET_EXCHANGE_PAIR.
     */
    String LENDING_DEV_BASE = "https://service.example/lendingdev/";

    /**
     * Prefix for the main-page ads, banner, bulletin, questions and activity link endpoints.
     */
    String ADS_BASE = "https://service.example/mixappads/";

    String H5_BASE = "https://www.service.example/h5mixapp/";

    /**
     * Formatted with a single value that forms the icon's file name before the png extension.
     */
    String TOKEN_ICON = "https://static.tokenview.com/icon/%s.png";

    /**
     * Takes two %s values, filled in order into the two path segments after tx.
     */
    String TOKEN_TX = "https://tokenview.com/tx/%s/%s";

    String PENDING_TX = "https://tokenview.com/api/pending/%s/%s";

    /**
     * The four main-page content templates each take an area code and then a language, in that
     * order.
     */
    String MAIN_PAGE_ADS = ADS_BASE + "frontend/mainpage/ads?areacode=%s&language=%s";

    String BANNER = ADS_BASE + "frontend/mainpage/banner?areacode=%s&language=%s";

    String BULLETIN = ADS_BASE + "frontend/mainpage/bulletin?areacode=%s&language=%s";

    String QUESTIONS = ADS_BASE + "frontend/mainpage/questions?areacode=%s&language=%s";

    String ACTIVITY_LINK = ADS_BASE + "frontend/activity/link";

    String MARKET_EXCHANGE = "https://tokenview.com/v2api/market/exchange";

    String WITHDRAWN = BASE + "offchain/withdrawn";

    String INTERNAL_WITHDRAW = BASE + "offchain/internalWithdraw";

    /**
     * Formatted with phone and then coin; the btype query value is fixed at 1 here.
     */
    String DEPOSIT = BASE + "offchain/deposit?btype=1&phone=%s&coin=%s";

    String BALANCE = BASE + "offchain/balance";

    String TRANSACTIONS = BASE + "offchain/transactions";

    String CHECK_VERSION = BASE + "wallet/checkVersion/1";

    String GET_AREA_CODE = BASE + "frontend/getAreacode/";

    String OFFLINE = BASE + "device/offline";

    String IS_ONLINE = BASE + "device/isonline?phone=%s&udid=%s";

    String IS_FIRST_TIME = BASE + "device/isfirsttime";

    String COMMON_ADDRESS = BASE + "common/address";

    /**
     * Ends with a slash, so the caller appends the final path segment.
     */
    String TVT_BIND = BASE + "wallet/tvt/bind/";

    String SYSTEM_STAT = BASE + "offchain/systemstat?coin=%s";

    String SYSTEM_STAT_V1 = BASE + "offchain/v1/systemstat?coin=%s&address=%s";

    String SYSTEM_STAT_BY_ID = BASE + "offchain/v1/systemstatbyid?coin=%s&phone=%s";

    String SIGN = BASE + "sign/sign";

    String SIGN_TOKEN = BASE + "sign/token";

    /**
     * Ends with lang=, so the caller appends the language value directly.
     */
    String ALIVE_VERIFY = "https://www.service.example/activity/aliverify?lang=";

    String PUBLIC_IP = "https://api.ipify.org/?format=json";

    String CUSTOMERS = BASE + "wallet/globalcash/customers";

    String SEND_PHONE_CODE = BASE + "wallet/tvt/sendPhoneCode";

    String CHANGE_TOKEN = BASE + "wallet/globalcash/changetoken";

    /**
     * Ends with phone=, so the phone number is appended rather than formatted; the main-page
     * entries that end the same way work alike.
     */
    String GET_INFO = BASE + "wallet/globalcash/getInfo?phone=";

    String LENDING_REGISTER = BASE + "api/user/lendingregister";

    String OTC_REGISTER = BASE + "api/user/otcregister";

    /**
     * Formatted with only the phone; btype and charge are fixed in the string.
     */
    String ACCOUNT_GROUP = BASE + "offchain/accountgroup?phone=%s&btype=1&charge=0";

    /**
     * Takes one string and then two integers; passing a non-integer to a %d slot makes
     * String.format throw IllegalFormatConversionException.
     */
    String USER_VOUCHERS = BASE + "voucher/uservouchers/%s/%d/%d";

    String USER_INVALID_VOUCHERS = BASE + "voucher/userinvalidvouchers/%s/%d/%d";

    String IS_NEW_USER = BASE + "voucher/isnewuser/";

    String COUPON_INVEST = "https://www.service.example/activity/coupon/invest/";

    String LIMITATION = BASE + "api/user/limitation";

    String LENDING = BASE + "lending/lending";

    String LENDING_ORDERS = BASE + "lending/orders";

    String DUE_ORDERS = BASE + "lending/dueorders";

    /**
     * Unlike the lending entries built on BASE, these go to LENDING_DEV_BASE.
     */
    String LENDING_GET_PRICE = LENDING_DEV_BASE + "api/lending/v1/getprice";

    String LENT_AMOUNT = LENDING_DEV_BASE + "api/lending/v1/lentamount";

    String LENDING_AMOUNT = LENDING_DEV_BASE + "api/lending/v1/lendingamount";

    String DUE_AMOUNT = LENDING_DEV_BASE + "api/lending/v1/dueamount";

    String GET_DURATION = LENDING_DEV_BASE + "api/biz/v1/getduration";

    String GET_RATE = LENDING_DEV_BASE + "api/biz/v1/getrate";

    String GET_ANNUAL_RATIO = LENDING_DEV_BASE + "api/biz/v1/getannualratio";

    String GET_LENDING_RATIO = LENDING_DEV_BASE + "api/biz/v1/getlendingratio";

    String GET_EXCHANGE_PAIR = LENDING_DEV_BASE + "api/biz/v1/getexchangepair";

    String RISK_CODE = BASE + "risk/getriskcode";

    String LENDING_COVER = BASE + "lending/cover";

    String REAL_NAME_INFO = BASE + "wallet/globalcash/realNameInfo";

    String SELECT_COUNTRY_CODE = BASE + "wallet/globalcash/selectCountryCode";

    String SELECT_PROFESSION_CODE = BASE + "wallet/globalcash/selectProfessionCode";

    String SAVE_USER_INFO = BASE + "wallet/globalcash/saveUserInfo";

    String REAL_NAME_RESULT = BASE + "wallet/globalcash/realNameResult";

    String REAL_NAME_PICTURE = BASE + "wallet/globalcash/realNamePicture";

    /**
     * A fixed address, unlike the other entries, which name a host.
     */
    String UPLOAD_FILE = "https://203.0.113.10:8093/uploadFileNew";

    String KYC_REVIEW = BASE + "wallet/isunone/kycReview";

    String ASKED_VOLUME = BASE + "risk/askedvolume";

    String UPDATE_CHARGE_PLAN = BASE + "pay/powercharge/updatechargeplan";

    String APPLY_CHARGE_PLAN = BASE + "pay/powercharge/applychargeplan";

    String DELETE_CHARGE_PLAN = BASE + "pay/powercharge/deletechargeplan";

    String GET_CHARGE_LIST = BASE + "pay/powercharge/getchargelist";

    /**
     * Each powercharge GET template below formats only the phone number into its query.
     */
    String GET_PAY_DATE = BASE + "pay/powercharge/getpaydate?phone=%s";

    String GET_CHARGE_PLANS = BASE + "pay/powercharge/getchargeplans?phone=%s";

    String GET_ACCOUNT_TYPE = BASE + "pay/powercharge/getaccounttype?phone=%s";

    String GET_PAY_COINS = BASE + "pay/powercharge/getpaycoins?phone=%s";

    String GET_BANK_LIST = BASE + "pay/powercharge/getbanklist";

    String GET_POWERCHARGE_PRICE = BASE + "pay/powercharge/getprice";

    String GET_PROVIDERS = BASE + "otc/getproviders";

    String ADD_USER_ACCOUNT = BASE + "otc/adduseraccount";

    String OTC_USER_ACCOUNTS = BASE + "otc/getuseraccounts";

    String APPLY_ORDER_OTC = BASE + "otc/applyorder";

    String OTC_ORDERS = BASE + "otc/orders";

    String CANCEL_ORDER = OTC_DEV_BASE + "api/pay/v1/canceleorder";

    String GET_PAYMENT = OTC_DEV_BASE + "api/pay/v1/getpayment";

    String APPLY_CARD = BASE + "offchain/card/applyCard";

    String APPLY_ORDER = BASE + "offchain/card/applyOrder?phone=%s&btype=1";

    String CONFIRM_PAY = BASE + "offchain/card/confirmPay";

    String OPEN_CARD = BASE + "wallet/globalcash/openCard";

    String CARD_DETAIL = BASE + "wallet/globalcash/cardDetail";

    /**
     * Formatted with phone and then end time; btype is fixed at 1.
     */
    String INCOME_CONSUMER_DETAIL = BASE + "wallet/globalcash/incomeConsumerDetail?phone=%s&endTime=%s&btype=1";

    String GET_ADDRESS = BASE + "offchain/card/getAddress?phone=%s&btype=1";

    String RATE_CONVERSION = BASE + "offchain/card/rateConversion";

    String RATE_CONFIRM = BASE + "offchain/card/rateConfirm";

    String PAY_NUM = BASE + "offchain/card/payNum";

    /**
     * Both NFC card prefixes end with a slash for a segment the caller appends.
     */
    String NFC_BALANCE = BASE + "nfccard/balance/";

    String NFC_WITHDRAW_BASE = BASE + "nfccard/withdrawal/";

    /**
     * The trailing 1/200 path segments are fixed, so this endpoint is always requested with those
     * values.
     */
    String DEFI_PRODUCTS = BASE + "defi/products/1/200";

    String MAIN_PAGE_OTC = BASE + "frontend/mainpage/otc?phone=";

    String MAIN_PAGE_DOLLAR = BASE + "frontend/mainpage/dollar";

    String MAIN_PAGE_SHOW = BASE + "frontend/mainpage/show?phone=";

    String MAIN_PAGE_FIC = BASE + "frontend/mainpage/fic?phone=";

    String MAIN_PAGE_LENDING = BASE + "frontend/mainpage/lending?phone=";

    String OTC_SELLER = BASE + "frontend/mainpage/otcseller?phone=%s";

    String POWERCHARGE_MAIN = BASE + "frontend/mainpage/powercharge?phone=%s";

    /**
     * The H5 path starts with a %s segment, and DEFI_RULE then needs an integer for action, so it
     * is formatted with a string and an int.
     */
    String DEFI_RULE = H5_BASE + "%s/defi/rule?action=%d";

    String DEFI = H5_BASE + "%s/defi";

    String REAL_NAME_RESULT_MIXKYC = BASE + "mixkyc/realNameResult";

    String REAL_NAME_PICTURE_MIXKYC = BASE + "mixkyc/realNamePicture";

    String REAL_NAME_INFO_MIXKYC = BASE + "mixkyc/realNameInfo";

}
