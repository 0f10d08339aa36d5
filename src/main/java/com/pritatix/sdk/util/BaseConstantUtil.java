/*
 * Holds shared constants for the SDK: request paths, server status codes kept as strings, handler
 * message codes, login status codes, orientation values, file and preference names, and a few
 * computed URLs. Most fields are final, but several are plain public static fields that any code
 * can reassign at runtime. G_1 and the AesUtil.decrypt fields are evaluated in the static
 * initializer, the first time the class is used.
 */
package com.pritatix.sdk.util;

import com.pritatix.sdk.SocketHelper;

public class BaseConstantUtil {

    /**
     * Not final, so it can be reassigned at runtime; readers see whatever value was last set.
     */
    public static String HTTP_RESULT_SUC = "1" ;

    public static final String PRITATIX_SDK_CONFIG_URL = "";
    public static final String PRITATIX_SEA_SDK_CONFIG_URL = "" ;

    public static final String CHANNEL_REPORT_URL = "" ;

    public static final String PRITATIX_LOGMONITOR_URL = "";
    public static final String PRITATIX_CHECK_WALLOW_DEMO = "" ;
    public static final String PRITATIX_CHECK_WALLOW = "/sdk/pay!checkWallow.action" ;
    public static final String STATUS_CHECK_WALLOW_ACCESS_PAY_FAIL = "-13";

    public static final String PRITATIX_ACTIVATE_GAME = "/terrace/game_service/activateGame.do";

    public static final String CREATE_ORDER_URL = "/sdk/pay!createOrder.action";
    public static final String PRITATIX_PAY_RECORD = "";
    public static final String LT_SEA_SHUSHU_SDK_URL ="" ;
    public static final String LT_SEA_PROTOCOL_URL = "" ;

    public static final String PRITATIX_PREFERENCE = "pritatixConfig";

    /**
     * Server codes are kept as strings, like the status values AddBirthReportUtils compares with
     * equals, so the text must match exactly.
     */
    public static final String UPGRADE_LOGIN_FAIL = "10024";
    public static final String NOTPAY = "10019";


    public static final String START_PLUG_NULL = "10";
    public static final int TIMEOUT_LOGIN = 5000;
    public static final int TIMEOUT_DEFAULT = 5000;
    public static final int GZONE_DEFALT_TIME = 30000;

    public static final String CHECK_IP_FILE = "ipCheck.txt";
    public static final String REPORT_SIGN_KEY = "lt_report_log";

    public static final String PRITATIX_FILE_PATH = "pritatixSdk";

    public static final String PRITATIX_FILE_NAME = "data.txt";

    public static final String PRITATIX_FILE_NAME_UUID = "uuid.txt";

    public static final String PRITATIX_DATA_FILE_NAME = "leitingdata.txt";

    /**
     * Mutable, like RESULT, STATUS and the status strings below.
     */
    public static int REQUEST_CODE_NO_BACK = 0;
    //检测违规app信息url
    public static final String VIOLATION_APP_INFO_URL = "";
    public static final String REPORT_VIOLATION_APP_API="/api/plugin_check_log!report.action";
    public static final String PAGE = "/mobile/sdk/" ;

    public static final String get_pay_result = "/sdk/pay!getResult.action" ;

    /**
     * Computed once from SocketHelper.G1() at class initialization; AddBirthReportUtils appends it
     * to username and birth before hashing the report sign, so changing it alters every sign.
     */
    public static final String G_1 = SocketHelper.G1();

    /**
     * RESULT and STATUS are key names; STATUS holds the same text as the literal key
     * AddBirthReportUtils reads.
     */
    public static String RESULT = "result";
    public static String STATUS = "status";


    /**
     * STATUS_SUCCESS "1" and SUCCESS_STATUS "0" below are different values and not
     * interchangeable.
     */
    public static String STATUS_SUCCESS = "1";

    public static String STATUS_FAIL = "2";

    public static String STATUS_NEED_ACTIVATE = "9";

    public static final String PWD_ERROR_TYPE = "10001";

    public static final String SUCCESS_STATUS = "0";

    public static final String SUCCESS = "success";
    public static final String ERROR = "error";
    public static final String CANCEL = "cancel";

    public static String MONEY_CNY = "CNY";

    /**
     * Orientation values 0, 1 and 2, each distinct.
     */
    public static final int ORIENTATION_LANDSCAPE = 0; // 横屏方向
    public static final int ORIENTATION_PORTRAIT = 1; // 竖屏方向
    public static final int ORIENTATION_LANDSCAPE_PORTRAIT = 2; // 自动

    // ========================================================================
    // 消息
    // ========================================================================

    public static final String ACTIVATE_API = "activate";

    /**
     * Message codes 3 through 16 are consecutive and distinct; the login messages below use 0 and
     * 2, so none collide.
     */
    public static final int MSG_ORDER_GENERATE_SUCCESS = 3;
    /**
     * 订单生成失败
     */
    public static final int MSG_ORDER_GENERATE_FAIL = 4;
    /**
     * 支付成功
     */
    public static final int MSG_PAY_SUCCESS = 5;
    /**
     * 支付失败
     */
    public static final int MSG_PAY_FAIL = 6;
    /**
     * 注销
     */
    public static final int MSG_LOGOUT = 7;
    /**
     * 退出
     */
    public static final int MSG_QUIT = 8;
    /**
     * 通知
     */
    public static final int MSG_NOTIFY = 9;

    public static final int MSG_ACTION = 10;

    public static final int MSG_ACTIVATE_FAIL = 11;

    public static final int MSG_FINISH_LOGINDIALOG = 12;

    public static final int MSG_BIND_IDCARD_FAIL = 13;

    public static final int MSG_BIND_IDCARD_SUCCESS = 14;

    public static final int MSG_AREA_STINT = 15;
    public static final int MSG_ACCOUNT_STOP_USE=16;

    public static final String JS_OBJECT = "jsObject";

    public static final String GZONE_JS_OBJECT ="viJsObject";

    public static final String LT_SDK_HELPER = "lt_sdk_helper";

    /**
     * Login status codes run from -1 to -6, so they never overlap the non-negative message codes.
     */
    public static final int STATUS_LOGIN_AUTH_FAIL = -1;
    public static final int STATUS_LOGIN_AUTH_CANCLE = -2;
    public static final int STATUS_LOGIN_DATA_PARSE_EXCEPTION = -3;
    public static final int STATUS_LOGIN_RETURN_NULL = -4;
    public static final int STATUS_LOGIN_ERROR = -5;
    public static final int STATUS_LOGIN_UN_INIT = -6;

    /**
     * 0 and 2 sit below the 3 to 16 range above; 1 is not assigned among these message codes.
     */
    public static final int MSG_LOGIN_SUCCESS = 0;
    public static final int MSG_LOGIN_FAIL = 2;

    //玩家信息签订协议
    public static final String LT_PROTOCOL_HTML ="/terrace/news/news_detail_ff80808171a5bad00171a64e53870006.html";
    public static final String LT_PRIVACY_HTML = "/terrace/news/news_detail_ff8080816f6510d4016f9e532924003e.html";
    /**
     * Evaluated by AesUtil.decrypt during static initialization; if decrypt throws, the JVM fails
     * the class initialization and no constant here can be read.
     */
    public static final String LT_PRIVACY_PROTOCOL_HTML_URL = AesUtil.decrypt("");
    public static final String LT_CHILD_PROTOCOL_HTML = "/terrace/news/news_detail_ff80808171a5bad00171a64f785b0007.html";

    public static final String LT_SEA_YUENAN_PROTOCOL_URL = AesUtil.decrypt("");

    public static final String LT_SEA_YUENAN_GZONE_REPORT_URL = AesUtil.decrypt("");  //GZONE 上报接口

    public static final String LT_SEA_YUENAN_GZONE_REGISTER_FORM_URL = AesUtil.decrypt(""); //提交注册表的接口


    public static final String PRIVACY_RECORD_FILE = "PrivacyPolicyData.txt";

    public static final String PROTOCOL_RECORD_FILE = "ProtocolData.txt";

    /**
     * Mutable channel tag, unlike the final constants around it.
     */
    public static String LT_SEA_CHANNEL_YUENAN_TAG = "vn";

    public static final int PERMISSION_GOTO_SETTING_LOGIN_CODE = 100;

    public static final String LT_FORGET_ACCOUNT_URL = "";
    public static final String LT_LOGOUT_URL = "";

    //备用域名
    public static final String LOGIN_BACKUP_URL1 =AesUtil.decrypt("");
    /**
     * The backup values are decrypted at class load in declaration order, after the fields above
     * them.
     */
    public static final String LOGIN_BACKUP_URL2 =AesUtil.decrypt("");
    public static final String PAY_BACKUP_URL1 =AesUtil.decrypt("");
    public static final String PAY_BACKUP_URL2 =AesUtil.decrypt("");


}
