/*
 * Checks the main screen and the Settings tab from a freshly started app. The tests cover bottom
 * navigation and the pager staying in step, the scan button, and the back-press sequence that
 * needs a second press to exit. The Settings checks cover the switches and their stored
 * preferences, the picked colour and logo reaching the next QR code, and the rows that open store,
 * share and web pages. qrDarkPixel and the logo test build QR bitmaps synchronously with
 * QrBitmapTask, so they see the preferences stored a moment earlier.
 */
package com.galtetor.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.qrcode.AppPreferences;
import app.qrcode.QrBitmapTask;

import com.etebarian.navigation.MeowBottomNavigation;
import com.galtetor.scanner.activity.BaseActivity;
import com.galtetor.scanner.activity.MainActivity;
import com.galtetor.scanner.activity.ScanActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Main screen navigation and the Settings tab, from the started app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainSettingsTest {
    /**
     * The main screen started fresh for each test; the colour test replaces it with a recreated
     * instance.
     */
    private MainActivity activity;
    private Application app;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(BaseActivity.getRequiredPermissions());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Taps the third bottom-navigation item and returns the root view of the activity's
     * settingsFragment.
     */
    private View settings() {
        ((MeowBottomNavigation) activity.findViewById(R.id.bottomNavigation)).getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        return ((androidx.fragment.app.Fragment) activity.settingsFragment).requireView();
    }

    /**
     * Builds a QR bitmap as the app does but synchronously, and returns its first non-white pixel:
     * the corner when it is dark, otherwise the first dark pixel along the diagonal.
     */
    private int qrDarkPixel() {
        QrBitmapTask task = new QrBitmapTask();
        task.prepareQrCode("settings", activity);
        Bitmap bitmap = task.doInBackground();
        return bitmap.getPixel(0, 0) == QrBitmapTask.WHITE ? firstDark(bitmap) : bitmap.getPixel(0, 0);
    }

    /**
     * Walks the diagonal (x, x), using the width for both axes, and returns WHITE when nothing
     * dark is found.
     */
    private static int firstDark(Bitmap bitmap) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            if (bitmap.getPixel(x, x) != QrBitmapTask.WHITE) {
                return bitmap.getPixel(x, x);
            }
        }
        return QrBitmapTask.WHITE;
    }

    @Test
    public void bottomNavigationAndPagerStayInStepAndFabOpensTheScanner() {
        MeowBottomNavigation nav = activity.findViewById(R.id.bottomNavigation);
        // Tapping the third item moves the pager to page 2, and paging back to 1 selects the
        // matching item, so the two stay in step both ways.
        nav.getChildAt(2).performClick();
        assertEquals(2, activity.viewPager.getCurrentItem());
        activity.viewPager.setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        assertTrue(nav.getChildAt(1).isSelected());

        // The floating button starts ScanActivity.
        activity.findViewById(R.id.floatingButton).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(new ComponentName(activity, ScanActivity.class),
                shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void backReturnsToTheFirstTabThenNeedsASecondPressToExit() {
        // From a later page the first back press returns to page 0 without finishing.
        activity.viewPager.setCurrentItem(2, false);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertFalse(activity.isFinishing());

        // On page 0 the next press only shows the press-again snackbar.
        activity.getOnBackPressedDispatcher().onBackPressed();
        ShadowLooper.idleMainLooper();
        TextView prompt = activity.findViewById(R.id.snackbar_text);
        assertEquals(activity.getString(R.string.press_again_to_exit), prompt.getText().toString());
        assertFalse(activity.isFinishing());

        // A third press after the prompt finishes the activity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void switchesPersistAndTheStoredDarkModeIsAppliedAtStart() {
        View view = settings();
        AppPreferences prefs = new AppPreferences(app);
        // Tapping each row toggles its setting from on to off, and both the stored value and the
        // switch follow.
        view.findViewById(R.id.layoutSound).performClick();
        view.findViewById(R.id.layoutVibrate).performClick();
        assertFalse(prefs.isSoundOn());
        assertFalse(prefs.isVibrateOn());
        assertFalse(((SwitchCompat) view.findViewById(R.id.soundOnOff)).isChecked());

        // Turning dark mode on applies MODE_NIGHT_YES straight away.
        view.findViewById(R.id.layoutDarkMode).performClick();
        assertTrue(prefs.isDarkMode());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        // The default is reset by hand, so Application.onCreate must bring MODE_NIGHT_YES back
        // from the stored preference.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        app.onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void pickedColourReachesTheSettingsAndTheNextQrCode() {
        // A separate controller lets this activity be recreated; the Settings tab is opened first
        // so the picker is reached on the rebuilt instance.
        var screen = Robolectric.buildActivity(MainActivity.class).setup();
        activity = screen.get();
        settings();
        activity = screen.recreate().get();   // as a dark-mode switch does
        View view = settings();
        view.findViewById(R.id.layoutPalette).performClick();
        ShadowLooper.idleMainLooper();
        ColorPickerDialog picker = null;
        // The colour picker is a fragment; the last one found in the fragment manager is used.
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ColorPickerDialog) {
                picker = (ColorPickerDialog) f;
            }
        }
        assertNotNull(picker);
        int red = 0xFFD32F2F;
        // onColorChanged sets the picker's colour as a user's choice would, and the positive
        // button confirms it.
        picker.onColorChanged(red);
        ((AlertDialog) picker.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(red, new AppPreferences(app).getColor());
        // The next QR code draws its dark modules in the stored colour.
        assertEquals(red, qrDarkPixel());
    }

    @Test
    public void chosenLogoIsStoredShownAndOverlaidOnTheNextQrCode() {
        View view = settings();
        view.findViewById(R.id.layoutSelectLogo).performClick();
        // The logo choice opens a bottom sheet whose grid must be measured and laid out by hand
        // before its view holders exist.
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        RecyclerView grid = sheet.findViewById(R.id.recyclerView);
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        // Position 1 must store logo_facebook and close the sheet.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();

        assertEquals(R.drawable.logo_facebook, new AppPreferences(app).getLogo());
        assertFalse(sheet.isShowing());
        QrBitmapTask task = new QrBitmapTask();
        task.prepareQrCode("logo", activity);
        Bitmap qr = task.doInBackground();
        Bitmap logo = android.graphics.BitmapFactory.decodeResource(activity.getResources(), R.drawable.logo_facebook);
        // The centre pixel of the QR equals the centre pixel of the logo, so the logo is drawn
        // over the middle of the code.
        assertEquals(logo.getPixel(logo.getWidth() / 2, logo.getHeight() / 2), qr.getPixel(qr.getWidth() / 2, qr.getHeight() / 2));
    }

    @Test
    public void rowsOpenTheStoreSharePagesAndShowTheVersion() {
        View view = settings();
        // The version row shows a fixed version text.
        assertEquals("Version 1.0", ((TextView) view.findViewById(R.id.txtSettingVersion)).getText().toString());

        // Nothing handles market: here, so the rate row falls back to the https store page.
        shadowOf(app).checkActivities(true);
        // With checkActivities on, an intent starts only if some activity resolves it; a fake
        // browser handles https VIEW, so the store fallback page is what gets started.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("browser", "Browser"));
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("browser", "Browser"), filter);
        view.findViewById(R.id.layoutRateApp).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.galtetor.scanner",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // Turned off again so the remaining rows start without a registered handler.
        shadowOf(app).checkActivities(false);

        view.findViewById(R.id.layoutShare).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());

        for (int row : new int[]{R.id.layoutAbout, R.id.layoutPrivacy, R.id.layoutMoreApp}) {
            view.findViewById(row).performClick();
            // The looper runs 250 ms forward so any start posted with a delay fires before the
            // intent is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertTrue(page.getDataString().startsWith("https://"));
        }
    }
}
