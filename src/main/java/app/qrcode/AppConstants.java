/*
 * Holds app-wide settings as public static final constants: ad unit IDs and an ads switch, store
 * and page addresses, the splash delay, the database name and version, and the folder and file
 * prefix for saved images.
 */
package app.qrcode;

public class AppConstants {
    // ===================== AdMob =====================
    public static final String BANNER_AD_ID = "YOUR_BANNER_AD_UNIT_ID";
    public static final String INTERSTITIAL_AD_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public static final boolean ADS_ENABLED = true;


    // ===================== App Info =====================
    public static final String PLAY_STORE_PACKAGE = "com.coinbase.android&hl=en_IN&gl=US";
    public static final String PORTFOLIO_URL = "https://codecanyon.net/user/sampledev/portfolio";
    /**
     * Ends in "id=", as does MARKET_URL_PREFIX, so a package value is appended to it;
     * PLAY_STORE_PACKAGE already carries extra query parameters after its package.
     */
    public static final String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=";
    public static final String MARKET_URL_PREFIX = "market://details?id=";

    // ===================== Static Pages =====================
    public static final String ABOUT_URL = "https://sampledev.example/about-us/";
    public static final String PRIVACY_URL = "https://sampledev.example/privacy.php";

    // ===================== Timings =====================
    public static final int SPLASH_DELAY = 2000;

    // ===================== Database =====================
    public static final int DB_VERSION = 2;
    public static final String DATABASE_NAME = "scandb";

    // ===================== Storage =====================
    public static final String QR_FOLDER_NAME = "QRCodes";
    public static final String FILE_PREFIX = "SampleDev_";
}
