/*
 * Starts the app as a user does and reaches each generator screen by tapping its tile in the
 * Generate grid. Setup clears FileProvider's cached roots, makes async tasks run inline and grants
 * permissions before MainActivity starts. The static helpers type into fields, pick spinner
 * entries and tap toolbar items, and each one idles the main looper afterwards. They read codes
 * back by decoding preview bitmaps and fetch history rows from the repository. Every check
 * therefore sees the state the screen reached after its queued work ran.
 */
package com.galtetor.scanner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.*;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.data.HistoryRepository;
import app.generate.GenerateFragment;
import app.qrcode.AppConstants;

import com.galtetor.scanner.activity.BaseActivity;
import com.galtetor.scanner.activity.MainActivity;
import com.galtetor.scanner.model.HistoryModel;
import com.google.zxing.*;
import com.google.zxing.common.HybridBinarizer;

import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts the app as a user does and reaches the generator screens through the Generate tab's tiles. */
public abstract class GeneratorTestBase {
    /**
     * Tile positions in the Generate grid; position 13 has no constant here.
     */
    static final int TEXT = 0, EMAIL = 1, SMS = 2, URL = 3, CONTACT = 4, PHONE = 5, EVENT = 6, LOCATION = 7,
            WIFI = 8, YOUTUBE = 9, SKYPE = 10, APP = 11, PAYMENT = 12, IMAGE = 14, MEETING = 15, PAYPAL = 16, CRYPTO = 17;
    /**
     * The started main activity: its fragment manager holds the Generate tab, and it receives the
     * intents the tiles start.
     */
    MainActivity main;

    @Before
    public void startApp() throws Exception {
        // Runs first so FileProvider resolves its roots against this test's data directory.
        FileProviderRoots.forget();
        // QrBitmapTask / ImageSaver work at once; their results arrive on the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Grants everything BaseActivity.getRequiredPermissions lists before the main activity
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BaseActivity.getRequiredPermissions());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    /** Taps a tile of the Generate grid and returns what it started. */
    Intent tapTile(int position) {
        // Finds the Generate tab among the main activity's fragments; get() fails the test if it
        // is not attached.
        GenerateFragment tab = (GenerateFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof GenerateFragment).findFirst().get();
        RecyclerView grid = tab.requireView().findViewById(R.id.recyclerView);
        // Scrolls first so the tile's view holder exists, since findViewHolderForAdapterPosition
        // returns null for positions not laid out.
        grid.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
        // Returns the intent the main activity started, or null if the tap started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    Activity open(int tile) {
        return build(tapTile(tile));
    }

    /**
     * Starts whatever activity the intent names and runs its full setup; an unknown class fails
     * the test.
     */
    static Activity build(Intent intent) {
        try {
            Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity a = Robolectric.buildActivity(c, intent).setup().get();
            ShadowLooper.idleMainLooper();
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Every input helper idles the main looper so listeners and queued renders finish before the
     * caller checks.
     */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
        ShadowLooper.idleMainLooper();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void select(Activity a, int spinnerId, int position) {
        ((Spinner) a.findViewById(spinnerId)).setSelection(position);
        ShadowLooper.idleMainLooper();
    }

    /** The code read back from the preview's pixels (null: none). */
    static Result preview(Activity a, int imageId) {
        ImageView v = a.findViewById(imageId);
        // Only a BitmapDrawable counts as a preview; any other drawable or none gives null, and so
        // does a bitmap with no readable code.
        return v.getDrawable() instanceof BitmapDrawable ? decode(((BitmapDrawable) v.getDrawable()).getBitmap()) : null;
    }

    static String code(Activity a) {
        // Throws if there is no readable preview, so callers use it only where a code must exist.
        return preview(a, R.id.outputBitmap).getText();
    }

    static Result decode(Bitmap b) {
        // Copies the pixels into an int array for ZXing's luminance source; HybridBinarizer then
        // lets MultiFormatReader find a code of any supported format.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))));
        } catch (NotFoundException e) {
            return null;
        }
    }

    static boolean menuShown(Activity a, int id) {
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(id).isVisible();
    }

    /** Taps a toolbar item (save / share), which must be showing. */
    static void tap(Activity a, int id) {
        assertTrue("menu item hidden", menuShown(a, id));
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        ShadowLooper.idleMainLooper();
    }

    static List<HistoryModel> saved() {
        // Reads the generate-history table from the app's repository.
        return HistoryRepository.getInstance(RuntimeEnvironment.getApplication(), AppConstants.DATABASE_NAME)
                .getAll(HistoryRepository.GENERATE_TABLE);
    }

    /** Taps Save and returns the one GenerateHistory row it wrote. */
    static HistoryModel save(Activity a) {
        int before = saved().size();
        tap(a, R.id.nav_save);
        assertEquals("rows written", before + 1, saved().size());
        // The test relies on getAll returning the newest row first, so index 0 is the row just
        // written.
        return saved().get(0);
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static String icon(int drawable) {
        // Rows store the icon by resource name, so the expected drawable id is turned into its
        // full name before comparing.
        return RuntimeEnvironment.getApplication().getResources().getResourceName(drawable);
    }

    static void assertRow(HistoryModel row, String name, int type, int icon, String result) {
        assertEquals(name, row.getName());
        assertEquals(str(type), row.getType());
        assertEquals(icon(icon), row.getImageName());
        assertEquals(result, row.getResult());
    }
}
