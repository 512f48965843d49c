/*
 * Feeds synthetic camera frames and decoded texts into the scanner and checks the history rows and
 * follow-up screens each kind of code produces. Frame tests go the user's way: `MainActivity`'s
 * FAB opens `ScanActivity`, a hand-built NV21 frame is pushed through the camera the `CodeScanner`
 * opened, and the scanner decodes it. Kind tests skip the camera and call `handleScanMessage`
 * directly with a `Result`. Rows are read back from the scan table, newest at index 0, and started
 * intents are popped from Robolectric's record after idling the main looper.
 */
package com.galtetor.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Message;
import android.os.Vibrator;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import app.data.HistoryRepository;
import app.qrcode.AppPreferences;
import app.qrcode.AppUtils;

import com.galtetor.scanner.activity.BaseActivity;
import com.galtetor.scanner.activity.MainActivity;
import com.galtetor.scanner.activity.ResultActivity;
import com.galtetor.scanner.activity.ScanActivity;
import com.galtetor.scanner.model.HistoryModel;
import com.galtetor.scanner.scanner.CodeScanner;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

/** Camera frames decoded by CodeScanner and handled per kind by ScanActivity. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Grants the required permissions and registers one back-facing camera at index 0, so the
        // scanner has a camera to open.
        shadowOf(app).grantPermissions(BaseActivity.getRequiredPermissions());
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
    }

    /** MainActivity → FAB → ScanActivity, as a user opens the scanner. */
    private ScanActivity openScanner() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The floating button starts the scanner; its intent is rebuilt into a live `ScanActivity`
        // since Robolectric only records the launch.
        main.findViewById(R.id.floatingButton).performClick();
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
    }

    /** A 640x480 NV21 preview frame (the camera's preview size) showing the code in its middle. */
    private static byte[] frame(String text, BarcodeFormat format, int width, int height) throws Exception {
        BitMatrix matrix = new MultiFormatWriter().encode(text, format, width, height);
        // NV21 holds a full-size Y plane of 640×480 bytes followed by interleaved V/U samples at
        // quarter resolution, 640×480/2 bytes, hence ×3/2.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        // Y 255 makes every pixel white and chroma 128 keeps it colourless, so only the luminance
        // written below carries the code.
        Arrays.fill(nv21, 0, 640 * 480, (byte) 255);
        Arrays.fill(nv21, 640 * 480, nv21.length, (byte) 128);
        // Centres the encoded matrix: a 300×300 QR starts at column (640−300)/2 = 170 and row
        // (480−300)/2 = 90.
        int left = (640 - matrix.getWidth()) / 2;
        int top = (480 - matrix.getHeight()) / 2;
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (matrix.get(x, y)) {
                    // Dark modules become Y 0 (black) at row-major offset row×640+column within
                    // the Y plane.
                    nv21[(top + y) * 640 + left + x] = 0;
                }
            }
        }
        return nv21;
    }

    /** Hands the frame to the camera the scanner opened, as the device would. */
    private static void deliver(ScanActivity scan, byte[] frame) throws Exception {
        // The scanner's camera is a private field, so reflection fetches the instance whose
        // preview callback Robolectric can invoke.
        Field field = CodeScanner.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scan.scanner);
        // Invokes the registered preview callback as the device would; the idle then runs the
        // result handling posted to the main thread.
        shadowOf(camera).invokePreviewCallback(frame);
        ShadowLooper.idleMainLooper();
    }

    private List<HistoryModel> scanRows() {
        // The scan table is the one keyed by `ScanActivity.HISTORY_KEY`.
        return HistoryRepository.getInstance(app, AppUtils.getDatabaseName()).getAll(ScanActivity.HISTORY_KEY);
    }

    /** Checks the result screen opened for the newest scan row and returns that row. */
    private HistoryModel assertResultScreen(Intent started) {
        // Index 0 is the newest row; the started intent must carry its id and position 1, the scan
        // table.
        HistoryModel row = scanRows().get(0);
        assertEquals(ResultActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("switchbtn_position", -1));
        assertEquals(row.getId(), ((HistoryModel) started.getSerializableExtra("item_click_data")).getId());
        return row;
    }

    @Test
    public void qrFrameIsStoredAndOpensItsResult() throws Exception {
        ScanActivity scan = openScanner();
        deliver(scan, frame("Meet at gate 4", BarcodeFormat.QR_CODE, 300, 300));

        HistoryModel row = assertResultScreen(shadowOf(scan).getNextStartedActivity());
        assertEquals("Meet at gate 4", row.getResult());
        // QR frames are stored with selected type 0 and, for plain text, the text type string.
        assertEquals(app.getString(R.string.strText), row.getType());
        assertEquals(0, row.getSelectedType());
        // Sound and vibration are on by default.
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds() > 0);
    }

    @Test
    public void barcodeFrameIsStoredAsBarcodeAndTapRestartsScanning() throws Exception {
        ScanActivity scan = openScanner();
        // A CODE_128 matrix asked for at 400×120 is centred at column 120 and row 180.
        byte[] barcode = frame("ABC-12345", BarcodeFormat.CODE_128, 400, 120);
        deliver(scan, barcode);

        HistoryModel row = assertResultScreen(shadowOf(scan).getNextStartedActivity());
        assertEquals("ABC-12345", row.getResult());
        assertEquals(1, row.getSelectedType());

        // After a result, frames are ignored until the preview is tapped.
        deliver(scan, barcode);
        assertNull(shadowOf(scan).getNextStartedActivity());
        // Tapping the preview re-arms decoding, so the same frame now yields a second row and a
        // second Result screen.
        scan.scannerView.performClick();
        deliver(scan, barcode);
        assertResultScreen(shadowOf(scan).getNextStartedActivity());
        assertEquals(2, scanRows().size());
    }

    /** Runs one decoded text through the handler and returns the screen it started, if any. */
    private Intent handle(ScanActivity scan, String text) {
        // Hands the text to the handler as a QR `Result` with no raw bytes or points. The handler
        // must report the message as handled.
        Message msg = Message.obtain();
        msg.what = 1;
        assertTrue(scan.handleScanMessage(new Result(text, null, null, BarcodeFormat.QR_CODE), msg));
        ShadowLooper.idleMainLooper();
        // Pops the next intent started anywhere in the app, or null when the text started nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    private void assertRow(String type, String result) {
        HistoryModel row = scanRows().get(0);
        assertEquals(type, row.getType());
        assertEquals(result, row.getResult());
    }

    @Test
    public void eachKindGetsItsRowAndAction() {
        // Built directly without `MainActivity`, since these calls bypass the camera.
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();

        String mailto = "mailto:ann@example.com?subject=Hi";
        Intent intent = handle(scan, mailto);
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals(mailto, intent.getDataString());
        assertRow(app.getString(R.string.strEmail), mailto);

        String matmsg = "MATMSG:TO:ann@example.com;SUB:Hi;BODY:Yo;;";
        intent = handle(scan, matmsg);
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        // MATMSG is rewritten as a mailto URI from TO, SUB and BODY. A missing SUB drops the
        // subject, and a missing TO leaves the address empty.
        assertEquals("mailto:ann@example.com?subject=Hi&body=Yo", intent.getDataString());
        assertRow(app.getString(R.string.strEmail), matmsg);
        assertEquals("mailto:ann@example.com?body=Yo", handle(scan, "MATMSG:TO:ann@example.com;BODY:Yo;;").getDataString());
        assertEquals("mailto:?subject=Hi", handle(scan, "MATMSG:SUB:Hi;;").getDataString());

        intent = handle(scan, "SMSTO:5551234:Hello");
        // The uppercase SMSTO prefix becomes a lowercase smsto URI with the number only; the
        // message moves to the `sms_body` extra.
        assertEquals("smsto:5551234", intent.getDataString());
        assertEquals("Hello", intent.getStringExtra("sms_body"));
        assertRow(app.getString(R.string.strSMS), "SMSTO:5551234:Hello");

        // Kinds handled by saveScanHistory: the row, then the result screen for it.
        String[][] saved = {
                {"skype:alice?call", app.getString(R.string.strSkype)},
                {"tel:5551234", app.getString(R.string.strPhoneNumber)},
                {"geo:37.1,-122.2?q=Place", app.getString(R.string.strLocation)},
                {"geo:37.1", app.getString(R.string.strLocation)},
                {"https://www.youtube.com/watch?v=abc", app.getString(R.string.strYouTube)},
                {"https://zoom.us/j/123456", app.getString(R.string.strZoom)},
                {"https://www.paypal.com/cgi-bin/webscr?cmd=_xclick&business=a@b.com", app.getString(R.string.strPayPal)},
                {"bitcoin:1abc?amount=5", app.getString(R.string.strBitCoin)},
                {"ethereum:0xabc?value=5", app.getString(R.string.strEthereum)},
                {"https://example.com/page", app.getString(R.string.strUrl)},
        };
        // Each text is also the assertion message, so a failure names the kind that went wrong.
        for (String[] kind : saved) {
            HistoryModel row = assertResultScreen(handle(scan, kind[0]));
            assertEquals(kind[0], kind[1], row.getType());
            assertEquals(kind[0], row.getResult());
        }

        String wifi = "WIFI:S:Home;T:WPA;P:secret;H:false;;";
        // Wi-Fi codes start nothing and show an error toast, yet the row is still stored.
        assertNull(handle(scan, wifi));
        assertEquals(app.getString(R.string.msgWifiError), ShadowToast.getTextOfLatestToast());
        assertRow(app.getString(R.string.strWiFi), wifi);

        String event = "BEGIN:VEVENT\nSUMMARY:Party\nDTSTART:20250101T100000\nDTEND:20250101T120000\nEND:VEVENT";
        intent = handle(scan, event);
        assertEquals(Intent.ACTION_INSERT, intent.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, intent.getData());
        assertEquals("Party", intent.getStringExtra(CalendarContract.Events.TITLE));
        // 10:00 to 12:00 must become begin and end extras exactly 2 × 3,600,000 = 7,200,000 ms
        // apart.
        assertTrue(intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0)
                - intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0) == 2 * 3600_000L);
        assertRow(app.getString(R.string.strCalendar), event);

        String vcard = "BEGIN:VCARD\nVERSION:2.1\nN:Ann Lee\nTEL:5551234\nEMAIL:ann@example.com\nEND:VCARD";
        intent = handle(scan, vcard);
        assertEquals(ContactsContract.Intents.Insert.ACTION, intent.getAction());
        assertEquals("Ann Lee", intent.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("5551234", intent.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("ann@example.com", intent.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        assertRow(app.getString(R.string.strContact), vcard);

        int rows = scanRows().size();
        intent = handle(scan, "upi://pay?pa=ann@upi&pn=Ann");
        Intent target = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, target.getAction());
        assertEquals("upi://pay?pa=ann@upi&pn=Ann", target.getDataString());
        // UPI links open a chooser over a view intent but add no history row.
        assertEquals(rows, scanRows().size());

        intent = handle(scan, "https://wa.me/15551234");
        assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
        assertRow(app.getString(R.string.strWhatspp), "https://wa.me/15551234");

        intent = handle(scan, "appLauncher:com.example.app");
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString().endsWith("com.example.app"));
        assertRow(app.getString(R.string.strAppLauncher), "appLauncher:com.example.app");
    }

    @Test
    public void emptyResultOnlyShowsInvalid() {
        // Sound and vibration are switched off before the activity is created, so it starts with
        // them disabled.
        AppPreferences settings = new AppPreferences(app);
        settings.setSoundOn(false);
        settings.setVibrateOn(false);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();

        // An empty text starts nothing, stores no row and only shows the invalid toast; with
        // feedback off, no tone plays and the vibrator stays idle.
        assertNull(handle(scan, ""));
        assertEquals(app.getString(R.string.msgInvalid), ShadowToast.getTextOfLatestToast());
        assertTrue(scanRows().isEmpty());
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());
        assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }
}
