/*
 * Holds the app's shared constants: names of preference files and keys, check-result codes, store
 * identifiers and, for each ad network, a key prefix with derived keys plus default values and
 * bounds. Many keys are built at class load by appending a fixed suffix to a network prefix, so
 * changing a prefix renames all of that network's keys together.
 */
package com.brivario.bbmanga;

public final class Strings {
    public final static Boolean D=false;
    public final static String _HTTP = "http";
    public final static String _HTTPS = "https";
    public final static String HTTP = _HTTP + "://";
    public final static String HTTPS = _HTTPS + "://";

    public final static String MY_CONFIG = "app_config";

    public final static String MY_UUID = "my_uuid";
    public final static String BOOT_NUM = "btnm";
    public final static String CHECK_RESULT = "check";
    /**
     * CHECK_NONE is -1, outside both the pass and fail codes, so it matches neither of them.
     */
    public final static int CHECK_PASS = 0;
    public final static int CHECK_FAIL = 1;
    public final static int CHECK_NONE = -1;

    public final static String FEED_BACK = "fdbk";

    /**
     * APP_SECTION names a preferences file, and APP_URL is a key inside it; the update screen
     * reads APP_URL from that file.
     */
    public static final String APP_SECTION = "apsc";
    public static final String APP_URL = "apur";
    public static final String APP_VERSION = "apvr";


    public static final String AUTH_SECTION = "authsc";
    public static final String AUTH_EMAIL = "authemail";
    public static final String AUTH_TOKEN = "authtoken";

    public static final String ADS_STATUS = "ads_status";


    public static final String ANDROID_MARKET_PKG = "com.android.vending";
    /**
     * A market URI that names this app's own package in its id query parameter.
     */
    public static final String ANDROID_MARKET_CAT = "market://details?id=com.brivario.bbmanga";


    //Amazon
    public static final String AMAZON_SN = "amz";
    /**
     * Each key is the prefix plus a suffix, e.g. "amz" + "aid" gives "amzaid". MF, WEB and MOPUB
     * reuse the same suffixes, so the prefixes must stay distinct or their keys collide.
     */
    public static final String AMAZON_AID = AMAZON_SN + "aid";
    public static final String AMAZON_ENABLE = AMAZON_SN + "en";
    public static final String AMAZON_RANK = AMAZON_SN + "rk";
    public static final String AMAZON_RR = AMAZON_SN + "rr";
    public static final String AMAZON_DT = AMAZON_SN + "dt";

    /**
     * Sub-prefixes nest: "amz" + "l" gives "amzl", so AMAZON_AID_L is "amzlaid", and the B variant
     * is "amzbaid".
     */
    public static final String AMAZON_SN_L = AMAZON_SN + "l";
    public static final String AMAZON_AID_L = AMAZON_SN_L + "aid";

    public static final String AMAZON_SN_B = AMAZON_SN + "b";
    public static final String AMAZON_AID_B = AMAZON_SN_B + "aid";


    public static final String MF_SN = "mf";
    public static final String MF_AID = MF_SN + "aid";
    public static final String MF_ENABLE = MF_SN + "en";
    public static final String MF_RANK = MF_SN + "rk";
    public static final String MF_RR = MF_SN + "rr";
    public static final String MF_DT = MF_SN + "dt";


    public static final String WEB_SN = "web";
    public static final String WEB_AID = WEB_SN + "aid";
    public static final String WEB_ENABLE = WEB_SN + "en";
    public static final String WEB_RANK = WEB_SN + "rk";
    public static final String WEB_RR = WEB_SN + "rr";
    public static final String WEB_DT = WEB_SN + "dt";

    //Mopub
    public static final String MOPUB_SN = "mp";
    /**
     * MOPUB has no plain AID key; its ids exist only as "mpbaid" and "mplaid".
     */
    public static final String MOPUB_ENABLE = MOPUB_SN + "en";
    public static final String MOPUB_RANK = MOPUB_SN + "rk";
    public static final String MOPUB_RR = MOPUB_SN + "rr";
    public static final String MOPUB_DT = MOPUB_SN + "dt";

    public static final String MOPUB_SN_B = MOPUB_SN + "b";
    public static final String MOPUB_AID_B = MOPUB_SN_B + "aid";

    public static final String MOPUB_SN_L = MOPUB_SN + "l";
    public static final String MOPUB_AID_L = MOPUB_SN_L + "aid";


    /**
     * Default Apps ID
     **/

    public static final String AMAZON_DEFAULT_AID = "YOUR_AMAZON_APP_KEY";
    /**
     * Default ranks differ per network: Amazon 0, MOPUB 1, MF 2, WEB 3. MOPUB is the only network
     * disabled by default.
     */
    public final static Boolean AMAZON_DEFAULT_ENABLE = true;
    public static final int AMAZON_DEFAULT_DT = 420;
    public static final int AMAZON_DEFAULT_RR = 55;
    public static final int AMAZON_DEFAULT_RANK = 0;

    public static final String AMAZON_DEFAULT_AID_L = "YOUR_AMAZON_APP_KEY_L";

    public static final String AMAZON_DEFAULT_AID_B = "YOUR_AMAZON_APP_KEY_B";


    public final static String MF_DEFAULT_AID = "YOUR_MF_APP_ID";
    public final static Boolean MF_DEFAULT_ENABLE = true;
    public final static int MF_DEFAULT_DT = 50;
    public final static int MF_DEFAULT_RR = 55;
    public final static int MF_DEFAULT_RANK = 2;


    public final static String WEB_DEFAULT_AID = "000001";
    public final static Boolean WEB_DEFAULT_ENABLE = true;
    public final static int WEB_DEFAULT_DT = 50;
    public final static int WEB_DEFAULT_RR = 55;
    public final static int WEB_DEFAULT_RANK = 3;

    public final static String MOPUB_DEFAULT_AID_L = "YOUR_MOPUB_AD_UNIT_ID_L";
    public final static String MOPUB_DEFAULT_AID_B = "YOUR_MOPUB_AD_UNIT_ID_B";

    public final static Boolean MOPUB_DEFAULT_ENABLE = false;
    public final static int MOPUB_DEFAULT_DT = 50;
    public final static int MOPUB_DEFAULT_RR = 55;
    public final static int MOPUB_DEFAULT_RANK = 1;


    /**
     * Every default fits these bounds, e.g. RR 55 lies in 30..120, the largest default DT, 420, is
     * below 1200, and no default rank exceeds 9.
     */
    public final static int AD_MAX_DT = 1200;
    public final static int AD_MAX_RR = 120;
    public final static int AD_MIN_RR = 30;
    public final static int AD_MAX_RANK = 9;
}
