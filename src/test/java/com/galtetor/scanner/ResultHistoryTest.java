/*
 * Drives the History tab and the Result screen through real views under Robolectric, checking them
 * against rows written straight into the shared history database. Each test inserts rows with
 * `row`, starts `MainActivity`, switches to the History tab, and then simulates touches or clicks.
 * Started intents are pulled from Robolectric's record and turned into `ResultActivity` instances
 * by hand. The paused main looper must be idled after each UI action, because click, long-press
 * and reload work is posted rather than run at once. Background `AsyncTask` work runs inline, so
 * results are ready after one idle.
 */
package com.galtetor.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galtetor.scanner.activity.BaseActivity;
import com.galtetor.scanner.activity.MainActivity;
import com.galtetor.scanner.activity.ResultActivity;
import com.galtetor.scanner.model.HistoryModel;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import app.data.HistoryRepository;
import app.generate.HistoryFragment;
import app.qrcode.AppUtils;

/** The History tab and the Result screen, reached from the started app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class ResultHistoryTest {
    /**
     * Table names passed to the repository; the History tab's switch shows the generate table at
     * child 0 and the scan table at child 1.
     */
    private static final String GEN = HistoryRepository.GENERATE_TABLE, SCAN = HistoryRepository.SCAN_TABLE;
    private Application app;
    private HistoryRepository repo;

    @Before
    public void setUp() throws Exception {
        FileProviderRoots.forget();
        app = RuntimeEnvironment.getApplication();
        // Grants whatever `BaseActivity` reports as required, so the activities under test find
        // their permissions already granted.
        shadowOf(app).grantPermissions(BaseActivity.getRequiredPermissions());
        // Runs every `AsyncTask` body on the calling thread, so database loads finish before the
        // next looper idle returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Opens the database under the same name the app uses, so rows inserted here are the rows
        // the screens read and delete.
        repo = HistoryRepository.getInstance(app, AppUtils.getDatabaseName());
    }

    /**
     * Stores the type as its resolved string and the icon as its full resource name, then returns
     * the inserted model. The returned model carries the id the table assigned; tests compare that
     * id with what the screens pass on.
     */
    private HistoryModel row(String table, int type, String name, int icon, String result, int selectedType) {
        return repo.insertAndGet(new HistoryModel(name, app.getString(type),
                app.getResources().getResourceName(icon), result, selectedType), table);
    }

    /** Starts the app and shows the History tab through the bottom navigation. */
    private HistoryFragment openHistoryTab(MainActivity main) {
        // Clicking the navigation child at `TAB_HISTORY` switches the pager. The idle that follows
        // lets the fragment create its view before `historyFragment` is read.
        ViewGroup nav = main.findViewById(R.id.bottomNavigation);
        nav.getChildAt(MainActivity.TAB_HISTORY).performClick();
        ShadowLooper.idleMainLooper();
        return main.historyFragment;
    }

    private static RecyclerView list(HistoryFragment history) {
        return history.requireView().findViewById(R.id.recyclerViewHistory);
    }

    private static String text(RecyclerView list, int position, int id) {
        // `findViewByPosition` returns null for a row that is not laid out, so only rows on screen
        // can be read this way.
        return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(id)).getText().toString();
    }

    /** A finger on the row: a tap, or a press held past the long-press timeout. */
    private static void touch(RecyclerView list, int position, boolean longPress) {
        // Touches use the row's centre; `getLeft` and `getTop` are relative to the `RecyclerView`,
        // which is the coordinate space `dispatchTouchEvent` expects here.
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        // Both events share one down time, so the framework treats them as a single gesture.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advances the paused clock 100 ms past the long-press timeout, so the posted long-press
        // callback fires before the finger lifts.
        if (longPress)
            ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click handler posted on release.
        ShadowLooper.idleMainLooper();
    }

    /** Taps the row in the History tab and opens the ResultActivity it starts. */
    private static ResultActivity tapRow(MainActivity main, HistoryFragment history, int position) {
        touch(list(history), position, false);
        // Robolectric only records the launch, so the recorded intent is built into a real
        // `ResultActivity` here; the intent is consumed and the next call returns the following
        // one.
        return showResult(shadowOf(main).getNextStartedActivity());
    }

    private static ResultActivity showResult(Intent intent) {
        // `setup()` runs create, start, post-create, resume and visible; the idle then runs
        // anything those steps posted.
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return result;
    }

    private ResultActivity showResult(HistoryModel item, int position) {
        // Uses the same extra keys the History tab puts on its intent, as checked in the first
        // test. A position of 1 selects the scan table.
        return showResult(new Intent(app, ResultActivity.class)
                .putExtra("item_click_data", item).putExtra("switchbtn_position", position));
    }

    /**
     * Reads the rendered ARGB pixels and decodes them with ZXing. If no code is found, the reader
     * throws and the test fails, so a blank or corrupted image cannot pass.
     */
    private static String decode(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    private static Bitmap shown(ImageView view) {
        // Assumes the view holds a `BitmapDrawable`; any other drawable fails the cast.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static int iconOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static View[] actions(ResultActivity r) {
        // The five action buttons that the FAB shows and the first back press hides.
        return new View[]{r.binding.imgTypeRes, r.binding.imgCopy, r.binding.imgShare, r.binding.imgSave, r.binding.imgDelete};
    }

    @Test
    public void historyTabListsBothTablesNewestFirstAndTapOpensResult() {
        // Two generate rows and one scan row; only the generate ones show at first, because the
        // tab opens on the generate table.
        row(GEN, R.string.strText, "old note", R.drawable.ic_bgtext, "old note", 0);
        row(GEN, R.string.strUrl, "https://example.com", R.drawable.ic_bglink, "https://example.com", 0);
        HistoryModel scanned = row(SCAN, R.string.strPhoneNumber, "555 123", R.drawable.ic_phone, "tel:555123", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HistoryFragment history = openHistoryTab(main);
        RecyclerView list = list(history);

        assertEquals(2, list.getAdapter().getItemCount());
        // The URL row was inserted second but sits at position 0, so the list is ordered newest
        // first.
        assertEquals("URL", text(list, 0, R.id.txtHistoryType));
        assertEquals("https://example.com", text(list, 0, R.id.txtHistoryName));
        assertEquals(R.drawable.ic_bglink, iconOf(list.getLayoutManager().findViewByPosition(0).findViewById(R.id.imgHistoryIcon)));
        assertEquals("old note", text(list, 1, R.id.txtHistoryName));

        ViewGroup tabs = history.requireView().findViewById(R.id.switchButtonHistory);
        // Child 1 of the switch shows the scan table, leaving exactly the one phone row.
        tabs.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("555 123", text(list, 0, R.id.txtHistoryName));
        assertEquals(R.drawable.ic_phone, iconOf(list.getLayoutManager().findViewByPosition(0).findViewById(R.id.imgHistoryIcon)));

        touch(list, 0, false);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(scanned.getId(), ((HistoryModel) started.getSerializableExtra("item_click_data")).getId());
        // The Result screen is told which table the row came from through this position, 1 for
        // scan.
        assertEquals(1, started.getIntExtra("switchbtn_position", -1));
    }

    @Test
    public void historyLongPressSelectsRowsAndDeletesThemAfterConfirm() {
        // With newest first, "c" sits at position 0, "b" at 1 and the kept "a" at 2.
        HistoryModel kept = row(GEN, R.string.strText, "a", R.drawable.ic_bgtext, "a", 0);
        row(GEN, R.string.strText, "b", R.drawable.ic_bgtext, "b", 0);
        row(GEN, R.string.strText, "c", R.drawable.ic_bgtext, "c", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HistoryFragment history = openHistoryTab(main);
        RecyclerView list = list(history);

        // A long press on "c" starts selection mode; the tap on "b" then adds it instead of
        // opening it.
        touch(list, 0, true);
        assertNotNull(history.actionMode);
        touch(list, 1, false);
        assertNull("a tap in selection mode selects, it does not open", shadowOf(main).getNextStartedActivity());
        // Triggers the action mode's delete item as a menu click would. The deletion waits for the
        // dialog's confirm button.
        history.actionMode.getMenu().performIdentifierAction(R.id.action_delete_history, 0);
        ShadowLooper.idleMainLooper();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertEquals(app.getString(R.string.history_delete),
                ((TextView) confirm.findViewById(R.id.title)).getText().toString());
        assertEquals(app.getString(R.string.history_delete_msg),
                ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        // Confirming removes both selected rows and ends the action mode. It also reloads the
        // list, which is left with only "a".
        confirm.findViewById(R.id.a_btn).performClick();
        ShadowLooper.idleMainLooper();

        List<HistoryModel> left = repo.getAll(GEN);
        assertEquals(1, left.size());
        assertEquals(kept.getId(), left.get(0).getId());
        assertNull(history.actionMode);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("a", text(list, 0, R.id.txtHistoryName));

        // A fresh selection is started only to show that leaving the History page clears it.
        touch(list, 0, true);
        main.viewPager.setCurrentItem(MainActivity.TAB_GENERATE);
        ShadowLooper.idleMainLooper();
        assertNull("a page change ends the selection", history.actionMode);
    }

    @Test
    public void resultScreenShowsTheRowAndItsCodeAndTheFabTogglesTheActions() throws Exception {
        row(GEN, R.string.strUrl, "https://example.com", R.drawable.ic_bglink, "https://example.com", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ResultActivity result = tapRow(main, openHistoryTab(main), 0);

        // The view binding must hold the same view objects as the inflated layout, or clicks on
        // binding fields would miss the shown buttons.
        assertSame(result.findViewById(R.id.fabAdd), result.binding.fabAdd);
        assertSame(result.findViewById(R.id.imgDelete), result.binding.imgDelete);
        assertSame(result.findViewById(R.id.toolbar), result.binding.toolbar);
        // The title carries two leading spaces before the type string.
        assertEquals("  URL", result.getSupportActionBar().getTitle().toString());
        // The header shows `ic_link`, not the stored `ic_bglink`, so the Result screen picks its
        // own icon rather than reusing the row's.
        assertEquals(R.drawable.ic_link, iconOf(result.binding.imgTypeRes));
        assertEquals("https://example.com", result.resultText.getText().toString());
        assertEquals(View.VISIBLE, result.bitmapView.getVisibility());
        // The shown QR bitmap decodes back to the stored result, proving it is generated from that
        // text.
        assertEquals("https://example.com", decode(shown(result.bitmapView)));

        result.binding.fabAdd.performClick();
        for (View action : actions(result))
            assertEquals(View.VISIBLE, action.getVisibility());
        // The first back press only hides the open actions; the second one finishes the activity.
        result.getOnBackPressedDispatcher().onBackPressed();
        for (View action : actions(result))
            assertEquals(View.INVISIBLE, action.getVisibility());
        assertFalse(result.isFinishing());
        result.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(result.isFinishing());
    }

    @Test
    public void resultCopiesSharesAndSavesTheCode() throws Exception {
        row(GEN, R.string.strText, "hello", R.drawable.ic_bgtext, "hello", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ResultActivity result = tapRow(main, openHistoryTab(main), 0);
        // Opens the actions first; the later clicks act on the shown buttons.
        result.binding.fabAdd.performClick();

        result.binding.imgCopy.performClick();
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        result.binding.imgShare.performClick();
        ShadowLooper.idleMainLooper();
        Intent chooser = shadowOf(result).getNextStartedActivity();
        // Sharing goes through a chooser wrapping an `ACTION_SEND` whose stream URI must be
        // readable and decode back to the text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("hello", decode(BitmapFactory.decodeStream(result.getContentResolver().openInputStream(shared))));

        // Robolectric's resolver returns ids one above the counter on insert, so resetting it to 0
        // makes the save's insert land on id 1. Registering a stream for that URI captures the PNG
        // bytes the activity writes.
        Uri saved = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        shadowOf(result.getContentResolver()).setNextDatabaseIdForInserts(0);
        shadowOf(result.getContentResolver()).registerOutputStream(saved, png);
        result.binding.imgSave.performClick();
        ShadowLooper.idleMainLooper();
        // The captured bytes must decode as an image holding the same code, and a saved toast must
        // follow.
        assertEquals("hello", decode(BitmapFactory.decodeStream(new ByteArrayInputStream(png.toByteArray()))));
        assertEquals(app.getString(R.string.msgSaved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resultDeleteRemovesTheScanRowAndTheHistoryTabReloadsOnResume() {
        // With newest first, "second" is at position 0, so it is the row the tap opens and
        // deletes.
        row(SCAN, R.string.strText, "first", R.drawable.ic_text, "first", 0);
        row(SCAN, R.string.strText, "second", R.drawable.ic_text, "second", 0);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        HistoryFragment history = openHistoryTab(main);
        ((ViewGroup) history.requireView().findViewById(R.id.switchButtonHistory)).getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        ResultActivity result = tapRow(main, history, 0);

        result.binding.fabAdd.performClick();
        result.binding.imgDelete.performClick();
        // Delete removes the row from the scan table and finishes the Result screen at once.
        assertTrue(result.isFinishing());
        assertEquals(1, repo.getAll(SCAN).size());
        assertEquals("first", repo.getAll(SCAN).get(0).getName());

        // The History list is not told about the deletion directly. It shows one row only after
        // the main activity pauses and resumes and the reload is idled through.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(1, list(history).getAdapter().getItemCount());
        assertEquals("first", text(list(history), 0, R.id.txtHistoryName));
    }

    @Test
    public void resultShowsBarcodesPayPalDetailsAndTheTextTitleWithoutItem() throws Exception {
        // A selected type of 1 makes the Result screen draw a barcode and hide the QR view.
        ResultActivity barcode = showResult(row(GEN, R.string.strText, "ABC-123", R.drawable.ic_bgtext, "ABC-123", 1), 0);
        assertEquals(View.GONE, barcode.bitmapView.getVisibility());
        assertEquals(View.VISIBLE, barcode.barcodeView.getVisibility());
        assertEquals("ABC-123", decode(shown(barcode.barcodeView)));

        // The stored PayPal details include a button-subtype line that the Result screen drops
        // from the text it shows.
        String details = "Payment type: Buy Now\nEmail: shop@example.com\nButton subtype: services\nAmount: 10\nCurrency: USD\n";
        ResultActivity payPal = showResult(row(GEN, R.string.strPayPal, details, R.drawable.ic_bgpaypal,
                "https://www.paypal.com/cgi-bin/webscr?cmd=_xclick&business=shop@example.com", 0), 0);
        assertEquals("Payment type: Buy Now\nEmail: shop@example.com\nAmount: 10\nCurrency: USD\n",
                payPal.resultText.getText().toString());
        assertEquals(R.drawable.ic_paypal, iconOf(payPal.binding.imgTypeRes));

        // With no row in the intent, the title falls back to the plain text type.
        ResultActivity empty = showResult(new Intent(app, ResultActivity.class));
        assertEquals(app.getString(R.string.strText), empty.getSupportActionBar().getTitle().toString());
    }

    private Intent openByType(int type, String text) {
        // Position 1 makes these scan rows. Tapping the type icon starts an action chosen by the
        // row's type, and null is returned when nothing was started.
        ResultActivity result = showResult(row(SCAN, type, text, R.drawable.ic_text, text, 0), 1);
        result.binding.imgTypeRes.performClick();
        return shadowOf(result).getNextStartedActivity();
    }

    @Test
    public void openActsByType() {
        Intent url = openByType(R.string.strUrl, "https://example.com");
        assertEquals(Intent.ACTION_VIEW, url.getAction());
        assertEquals("https://example.com", url.getDataString());

        Intent mail = openByType(R.string.strEmail, "mailto:ann@example.com?subject= Hi");
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:ann@example.com?subject= Hi", mail.getDataString());

        Intent sms = openByType(R.string.strSMS, "smsto:555123:Hello");
        assertEquals("smsto:555123", sms.getDataString());
        assertEquals("Hello", sms.getStringExtra("sms_body"));
        // An SMS result without the scheme prefix starts nothing and shows a not-found toast
        // instead.
        assertNull(openByType(R.string.strSMS, "Hello"));
        assertEquals(app.getString(R.string.strErrorNotFound), ShadowToast.getTextOfLatestToast());

        // The vCard has empty ORG, TITLE, URL, ADR and NOTE fields; only name, phone and email are
        // checked as extras.
        Intent contact = openByType(R.string.strContact,
                "BEGIN:VCARD\nVERSION:3.0\nN:Ann Lee\nORG:\nTITLE:\nTEL:555123\nURL:\nEMAIL:ann@example.com\nADR:\nNOTE:\nEND:VCARD");
        assertEquals(Intent.ACTION_INSERT, contact.getAction());
        assertEquals("Ann Lee", contact.getStringExtra("name"));
        assertEquals("555123", contact.getStringExtra("phone"));
        assertEquals("ann@example.com", contact.getStringExtra("email"));

        // An empty DTEND leaves out the end-time extra, while the start time is still passed.
        Intent event = openByType(R.string.strCalendar,
                "BEGIN:VEVENT\nSUMMARY:Party\nDTSTART:20250102T100000\nDTEND:\nLOCATION:Home\nDESCRIPTION:\nEND:VEVENT");
        assertEquals(CalendarContract.Events.CONTENT_URI, event.getData());
        assertEquals("Party", event.getStringExtra(CalendarContract.Events.TITLE));
        assertTrue(event.hasExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME));
        assertFalse(event.hasExtra(CalendarContract.EXTRA_EVENT_END_TIME));

        Intent launcher = openByType(R.string.strAppLauncher, "appLauncher:com.example.notes");
        assertEquals("https://play.google.com/store/apps/details?id=com.example.notes", launcher.getDataString());

        Intent upi = openByType(R.string.strPayment, "upi://pay?pa=ann@upi&am=10");
        // UPI links are wrapped in a chooser, so the data sits on the inner intent.
        assertEquals("upi://pay?pa=ann@upi&am=10", ((Intent) upi.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

        Intent coin = openByType(R.string.strBitCoin, "bitcoin:1BoatSLRHtKNngkdXEeobR76b53LETtpyT?amount=1");
        assertEquals("bitcoin:1BoatSLRHtKNngkdXEeobR76b53LETtpyT?amount=1", coin.getDataString());

        // Wi-Fi results start no activity here; only an error toast is shown.
        assertNull(openByType(R.string.strWiFi, "WIFI:S:Home;T:WPA;P:secret;;"));
        assertEquals(app.getString(R.string.msgWifiError), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void repositoryKeepsTheTablesApartAndResultDeletesFromTheNamedOne() {
        HistoryModel older = row(GEN, R.string.strText, "older", R.drawable.ic_bgtext, "older", 0);
        HistoryModel newer = row(GEN, R.string.strUrl, "newer", R.drawable.ic_bglink, "https://n.example", 1);
        HistoryModel scanned = row(SCAN, R.string.strText, "scanned", R.drawable.ic_text, "scanned", 0);
        List<HistoryModel> generated = repo.getAll(GEN);
        assertEquals(2, generated.size());
        assertEquals(newer.getId(), generated.get(0).getId());
        assertEquals("https://n.example", generated.get(0).getResult());
        assertEquals(1, generated.get(0).getSelectedType());
        assertEquals(older.getId(), generated.get(1).getId());
        // Ids are counted per table, so the first scan row gets the same id as the first generate
        // row. Deleting by id alone would therefore be ambiguous.
        assertEquals(older.getId(), scanned.getId());

        // Position 1 deletes from the scan table and leaves both generate rows.
        showResult(scanned, 1).binding.imgDelete.performClick();
        assertEquals(0, repo.getAll(SCAN).size());
        assertEquals(2, repo.getAll(GEN).size());
        // Without a position extra, delete acts on the generate table, removing "older" and
        // keeping "newer".
        showResult(new Intent(app, ResultActivity.class).putExtra("item_click_data", older)).binding.imgDelete.performClick();
        assertEquals(1, repo.getAll(GEN).size());
        assertEquals(newer.getId(), repo.getAll(GEN).get(0).getId());
    }
}
