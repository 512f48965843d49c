/*
 * Collects helpers used across the screens, plus one shared piece of state: the interstitial slot.
 * loadInterstitialAd fills that slot, and showInterstitial empties it, shows the ad, starts the
 * next load and then runs a follow-up, so an ad shows only after a load has finished.
 * saveScanHistory links HistoryRepository with ResultActivity. The file helpers write into the
 * app's own folders and hand files out through the FileProvider. Most of the rest wrap intents,
 * system services and date parsing so that failures are logged and callers get an empty or null
 * value.
 */
package app.qrcode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.constants.DateFormats;
import app.data.HistoryRepository;

import com.galtetor.scanner.R;
import com.galtetor.scanner.activity.ResultActivity;
import com.galtetor.scanner.model.HistoryModel;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by the screens: text checks, dates, intents, files, feedback and ads.
 */
public final class AppUtils {
    public static final String TAG = "AppUtils";

    /**
     * The interstitial loaded by loadInterstitialAd, or null while none is ready. Each one is
     * shown once.
     */
    @SuppressLint("StaticFieldLeak")
    public static InterstitialAd interstitialAd;

    private AppUtils() {
    }

    //region - - Text
    /**
     * True for null and for a sequence of length 0, whatever its kind (String, StringBuilder,
     * StringBuffer, Editable).
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isPhoneNumber(String phone) {
        return phone != null && Patterns.PHONE.matcher(phone).matches();
    }

    /** True for a number above zero, whole or with decimals such as "4.99"; false for text that is no number. */
    public static boolean isPositiveNumber(String text) {
        try {
            // parseDouble also accepts forms such as "1e3" and "Infinity"; "NaN" parses but fails
            // the comparison, so it gives false.
            return Double.parseDouble(text) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The text after the first {@code start} up to the next {@code end}, or to the end of the text
     * when no {@code end} follows. Empty when {@code start} is absent. For example
     * ("WIFI:S:Home;T:WPA;", "S:", ";") gives "Home".
     */
    public static String extractBetween(String text, String start, String end) {
        if (text == null) {
            return "";
        }
        // Only the first occurrence of start counts, so in "S:A;S:B;" the value is "A".
        int from = text.indexOf(start);
        if (from < 0) {
            return "";
        }
        from += start.length();
        // The search for end begins after start, so an end that also occurs inside or before start
        // is skipped; ("S:Home", "S:", ";") has no end and gives "Home".
        int to = text.indexOf(end, from);
        return to < 0 ? text.substring(from) : text.substring(from, to);
    }
    //endregion

    //region - - Dates
    /**
     * Parses text written in {@code format}; null when it is empty or does not parse.
     */
    public static Date parseDate(String text, SimpleDateFormat format) {
        if (isEmpty(text)) {
            return null;
        }
        try {
            // parse reads from the beginning of the text and ignores anything after a valid date;
            // ParseException comes only when the beginning does not match the pattern.
            return format.parse(text);
        } catch (ParseException e) {
            logException(e);
            return null;
        }
    }

    /**
     * Text written in {@code format} shown in DateFormats.DISPLAY_FORMAT. Empty text stays empty
     * and text that does not parse is returned as it is.
     */
    public static String formatDate(String text, SimpleDateFormat format) {
        Date date = parseDate(text, format);
        if (date == null) {
            // Text that fails to parse, such as "tomorrow", is kept unchanged, and null becomes ""
            // so callers can set it on a view directly.
            return text == null ? "" : text;
        }
        // The display pattern uses a 12-hour clock with a marker, so a parsed 14:30 comes out as
        // 02:30 PM.
        return DateFormats.DISPLAY_FORMAT.format(date);
    }
    //endregion

    //region - - App info
    public static String getDatabaseName() {
        return AppConstants.DATABASE_NAME;
    }

    /**
     * The string resource that holds the version shown in Settings.
     */
    public static int getVersionName() {
        return R.string.versionName;
    }

    public static boolean isQOrLater() {
        // Q is API level 29.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
    //endregion

    //region - - Logging and messages
    public static void logException(Throwable e) {
        // String.valueOf turns a null message into the text "null"; the throwable is passed on, so
        // its stack trace is logged too.
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }

    /**
     * Takes the path of the image a share wrote and does nothing with it.
     */
    public static void noOpMessage(Activity activity, String imagePath) {
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showSavedToast(Context context) {
        Toast.makeText(context, R.string.msgSaved, Toast.LENGTH_SHORT).show();
    }

    public static void showWifiError(Context context) {
        Toast.makeText(context, R.string.msgWifiError, Toast.LENGTH_LONG).show();
    }

    public interface ResultListener {
        void onConfirm();

        void onCancel();
    }

    /**
     * A confirm dialog: its positive button calls onConfirm, its negative button onCancel.
     */
    public static void showOkDialog(Activity activity, int titleRes, int messageRes, ResultListener listener) {
        DialogBuilder.showConfirm(activity)
                .setTitle(activity.getString(titleRes))
                .setMessage(activity.getString(messageRes))
                .setConfirmListeners(new DialogBuilder.ConfirmListener() {
                    @Override
                    public void onPositive() {
                        // A null listener is allowed; the buttons then call nothing.
                        if (listener != null) listener.onConfirm();
                    }

                    @Override
                    public void onNegative() {
                        if (listener != null) listener.onCancel();
                    }
                })
                .show();
    }
    //endregion

    //region - - Generator screens
    /**
     * Clears the preview and hides the save and share items (null until the menu exists).
     */
    public static void resetView(ImageView imageView, MenuItem saveItem, MenuItem shareItem) {
        imageView.setImageDrawable(null);
        // The menu items are null until the options menu has been created, hence the checks.
        if (saveItem != null) saveItem.setVisible(false);
        if (shareItem != null) shareItem.setVisible(false);
    }

    /**
     * The caller passes the preview of the given mode (0 = QR, 1 = barcode); both reset alike.
     */
    public static void resetViewForType(ImageView imageView, MenuItem saveItem, MenuItem shareItem, int mode) {
        resetView(imageView, saveItem, shareItem);
    }
    //endregion

    //region - - History
    /**
     * Stores a scanned code in {@code table} and opens ResultActivity for the stored row.
     */
    public static void saveScanHistory(Context context, String result, String name, int imageRes, String type, String table) {
        try {
            // getResourceName stores the full name (package:type/name), which HistoryFragment
            // resolves back to an id; an unknown imageRes throws Resources.NotFoundException,
            // which the catch below logs.
            HistoryModel model = new HistoryModel(name, type, context.getResources().getResourceName(imageRes), result);
            HistoryModel saved = HistoryRepository.getInstance(context, getDatabaseName()).insertAndGet(model, table);
            // Null means the insert failed, and then no screen opens.
            if (saved != null) {
                Intent intent = new Intent(context, ResultActivity.class);
                intent.putExtra("item_click_data", saved);
                // The History tab's numbering: 0 = generate, 1 = scan.
                intent.putExtra("switchbtn_position", HistoryRepository.GENERATE_TABLE.equals(table) ? 0 : 1);
                // NEW_TASK lets a context that is not an activity start the screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            logException(e);
        }
    }
    //endregion

    //region - - Intents
    public static void openUrl(Activity activity, String url) {
        if (!url.contains("://")) {
            url = "http://" + url;
        }
        // Only a missing handler is caught and logged; the user sees nothing in that case.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            logException(e);
        }
    }

    /**
     * Opens any uri (http, tel:, geo:, skype: ...) from a non-activity context.
     */
    public static void openUrlInNewTask(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            logException(e);
        }
    }

    /**
     * Launches the installed app, or opens its store page when it is not installed.
     */
    public static void openApp(Activity activity, String packageName) {
        // Null when the package is not installed or has no launcher activity; both cases fall
        // through to the store page.
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch != null) {
            activity.startActivity(launch);
        } else {
            // Goes through openUrl, so a device without a handler for the store link only logs the
            // failure.
            openUrl(activity, AppConstants.PLAY_STORE_URL + packageName);
        }
    }

    /**
     * Hands a upi://pay link to the UPI app the user picks.
     */
    public static void payWithUpi(Activity activity, String upiLink) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(upiLink));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.strPayment)));
    }

    /**
     * Shares the app's store link.
     */
    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, AppConstants.PLAY_STORE_URL + activity.getPackageName());
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip's label is the app name; the toast confirms the copy.
        clipboard.setPrimaryClip(ClipData.newPlainText(context.getString(R.string.app_name), text));
        Toast.makeText(context, R.string.msgCopied, Toast.LENGTH_SHORT).show();
    }

    /**
     * Adds and joins the network (Android 9 and lower; later releases refuse, which shows the
     * Wi-Fi error). An empty password means an open network; a type containing "WEP" a WEP key;
     * anything else WPA.
     */
    @SuppressWarnings("deprecation")
    public static void connectWifi(Context context, String type, String ssid, String password, boolean hidden) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (!wifiManager.isWifiEnabled()) {
                // Wi-Fi is switched on first, since joining a network needs it enabled.
                wifiManager.setWifiEnabled(true);
            }
            WifiConfiguration config = new WifiConfiguration();
            // The SSID is wrapped in double quotes, the form WifiConfiguration takes for a
            // plain-text network name.
            config.SSID = "\"" + ssid + "\"";
            config.hiddenSSID = hidden;
            if (isEmpty(password)) {
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            } else if (type != null && type.toUpperCase(Locale.US).contains("WEP")) {
                // The key goes into slot 0, and slot 0 is also set as the transmit key.
                config.wepKeys[0] = "\"" + password + "\"";
                config.wepTxKeyIndex = 0;
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            } else {
                // A quoted preSharedKey is taken as a WPA passphrase.
                config.preSharedKey = "\"" + password + "\"";
            }
            int networkId = wifiManager.addNetwork(config);
            // addNetwork returns -1 when the configuration is rejected; the user then gets the
            // Wi-Fi error toast.
            if (networkId == -1) {
                showWifiError(context);
                return;
            }
            // Disconnecting, then enabling the new network with the other networks disabled, then
            // reconnecting makes the device move to the added network.
            wifiManager.disconnect();
            wifiManager.enableNetwork(networkId, true);
            wifiManager.reconnect();
        } catch (Exception e) {
            logException(e);
        }
    }
    //endregion

    //region - - Feedback
    public static void playBeep(Activity activity) {
        try {
            // The ToneGenerator constructor throws a RuntimeException when the audio system cannot
            // create it; the catch logs that and no beep plays.
            ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
            // The release runs 300 ms later, after the 150 ms tone has ended, and frees the
            // generator's native resources; releasing at once would cut the tone off.
            new Handler(Looper.getMainLooper()).postDelayed(tone::release, 300);
        } catch (RuntimeException e) {
            logException(e);
        }
    }

    @SuppressWarnings("deprecation")
    public static void vibrate(Activity activity) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) {
            return;
        }
        // VibrationEffect exists from API 26; older releases use the plain millisecond call. Both
        // vibrate for 200 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(200);
        }
    }
    //endregion

    //region - - Files
    /**
     * A new empty JPEG file for a camera photo, in the app's external pictures folder (the cache
     * when there is no external storage).
     */
    public static File createImageFile(Activity activity) throws IOException {
        // The timestamp only names the file; createTempFile adds its own digits, so two photos
        // taken in the same second still get different files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when external storage is unavailable.
        if (dir == null) {
            dir = activity.getCacheDir();
        }
        return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", dir);
    }

    /**
     * A content uri for the file, through the app's FileProvider.
     */
    public static Uri getFileUri(Context context, File file) {
        // The authority is the package name plus ".provider", which must match the authority the
        // provider declares.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }

    /**
     * Writes the bitmap as a PNG into the cache (one file, replaced each time) and returns it;
     * null when there is no bitmap or the write failed.
     */
    public static File saveBitmapToCache(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File dir = new File(context.getCacheDir(), AppConstants.QR_FOLDER_NAME);
        // The result of mkdirs is not checked; if the folder is missing, opening the stream throws
        // an IOException and the method returns null.
        dir.mkdirs();
        // A fixed name, so each share overwrites the previous file instead of filling the cache.
        File file = new File(dir, AppConstants.FILE_PREFIX + "share.png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file;
        } catch (IOException e) {
            logException(e);
            return null;
        }
    }

    /**
     * Opens the share sheet with the bitmap as a PNG and returns the shared file's path, or null
     * when there was nothing to share.
     */
    public static String shareBitmap(Activity activity, Bitmap bitmap) {
        File file = saveBitmapToCache(activity, bitmap);
        if (file == null) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, getFileUri(activity, file));
        // The read grant lets the receiving app open the content uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
        // The path is returned once the chooser has started; the next share overwrites the same
        // file.
        return file.getAbsolutePath();
    }
    //endregion

    //region - - Ads
    /**
     * Puts a banner into the screen's adsBottomView container, when the layout has one.
     */
    public static void loadBannerAd(Activity activity) {
        // With ADS_ENABLED false, every ad helper returns at once.
        if (!AppConstants.ADS_ENABLED) {
            return;
        }
        View container = activity.findViewById(R.id.adsBottomView);
        // instanceof is also false for null, so a layout without the container is skipped.
        if (!(container instanceof ViewGroup)) {
            return;
        }
        AdView adView = new AdView(activity);
        adView.setAdUnitId(AppConstants.BANNER_AD_ID);
        adView.setAdSize(AdSize.BANNER);
        ((ViewGroup) container).removeAllViews();
        ((ViewGroup) container).addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Loads an interstitial for the next show; {@code callback}, when given, hears the outcome too.
     */
    public static void loadInterstitialAd(Activity activity, InterstitialAdLoadCallback callback) {
        if (!AppConstants.ADS_ENABLED) {
            return;
        }
        InterstitialAd.load(activity, AppConstants.INTERSTITIAL_AD_ID, new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        // The slot is filled before the caller's callback runs, so that callback
                        // can already show the ad.
                        interstitialAd = ad;
                        if (callback != null) callback.onAdLoaded(ad);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        // Clearing the slot makes a later show skip straight to its follow-up.
                        interstitialAd = null;
                        if (callback != null) callback.onAdFailedToLoad(error);
                    }
                });
    }

    /**
     * Shows the loaded interstitial, if any, and runs {@code then} once it is over; with no ad,
     * runs {@code then} at once. A new interstitial is loaded after each one shown.
     */
    private static void showInterstitial(Activity activity, Runnable then) {
        // A local copy is taken and the slot is cleared before showing, so the same ad is never
        // shown twice, even if another show starts before this one is dismissed.
        final InterstitialAd ad = interstitialAd;
        if (ad == null) {
            then.run();
            return;
        }
        interstitialAd = null;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Reloading on both dismissal and failure keeps an ad coming for the next show,
                // and running the follow-up in both cases means the caller's next step always
                // happens.
                loadInterstitialAd(activity, null);
                then.run();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError error) {
                loadInterstitialAd(activity, null);
                then.run();
            }
        });
        ad.show(activity);
    }

    public static void showInterstitialAd(Activity activity) {
        // An empty follow-up: only the ad is shown.
        showInterstitial(activity, () -> { });
    }

    public static void showInterstitialThenOpen(Activity activity, Class<?> activityClass) {
        showInterstitial(activity, () -> IntentUtils.startActivity(activity, activityClass));
    }

    /**
     * Sends what == 1 to the handler once the interstitial (if one was loaded) is over.
     */
    public static void showAdThenMessage(Activity activity, Handler handler) {
        // The handler receives message 1 either at once when no ad is ready, or after the ad
        // closes or fails to show.
        showInterstitial(activity, () -> handler.sendEmptyMessage(1));
    }
    //endregion
}
