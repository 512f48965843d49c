/*
 * Drives every Generate tile from the started app and checks what each generator screen encodes
 * and saves. Each test opens a screen through the base class's tile tap and types into its fields.
 * It then reads the preview back by decoding its pixels, and taps Save to compare the newest
 * history row's name, type, icon and result. The image tile works differently: a picked PNG goes
 * through the content-picker result, and the test inspects the item handed to the result screen.
 * The helpers at the bottom build QR PNGs, register fake installed packages, and search dialog
 * view trees.
 */
package com.galtetor.scanner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.content.pm.*;
import android.graphics.*;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.galtetor.scanner.model.HistoryModel;
import com.google.zxing.*;
import com.google.zxing.common.BitMatrix;

import java.io.*;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The Generate tab and each generator screen, reached from the started app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GenerateScreensTest extends GeneratorTestBase {

    @Test
    public void tilesOpenTheirScreens() {
        // Indexed by tile position. The null sits at IMAGE's position because that tile launches a
        // content picker, not a generator activity, and BusinessCard at 13 has no constant in the
        // base class.
        String[] screens = {"Text", "Email", "SMS", "URL", "Contact", "Phone", "Event", "Location", "Wifi", "YouTube",
                "Skype", "AppLauncher", "Payment", "BusinessCard", null, "Meeting", "PayPal", "BitCoin"};
        for (int i = 0; i < screens.length; i++) {
            Intent started = tapTile(i);
            // For IMAGE the started intent is checked only by its action, so screens[IMAGE] is
            // never read.
            if (i == IMAGE) assertEquals(Intent.ACTION_GET_CONTENT, started.getAction());
            else assertEquals("com.galtetor.scanner.activity." + screens[i] + "Activity", started.getComponent().getClassName());
        }
    }

    @Test
    public void imageTileDecodesPickedCode() throws Exception {
        // picked runs the whole pick flow, so the mailto payload comes back already parsed into
        // the history item the result screen receives; its subject query becomes a separate
        // Subject line.
        HistoryModel item = picked(qrPng("mailto:ann@example.com?subject=Hi"));
        assertEquals("To: ann@example.com\n\nSubject: Hi", item.getName());
        assertEquals(str(R.string.strEmail), item.getType());
        // This is the same selected-type value a QR save gets on the Text screen, so a picked QR
        // image counts as QR.
        assertEquals(0, item.getSelectedType());
        item = picked(qrPng("WIFI:S:Home;T:WPA;P:pw;;"));
        assertEquals("SSID : Home\nPass : pw\nType : WPA", item.getName());
        assertEquals(str(R.string.strWiFi), item.getType());
        item = picked(qrPng("just some words"));
        assertEquals("just some words", item.getName());
        assertEquals(str(R.string.strText), item.getType());
        // Each pair is a payload and the expected name. The geo rows show the Location line stays
        // even without q, the bitcoin rows show the label is percent-decoded, and the upi row
        // shows the fields listed in pa, tn, am, cu order.
        String[][] plain = {{"geo:52.52,13.40", "Latitude: 52.52\nLongitude: 13.40\nLocation: "},
                {"geo:52.52,13.40?q=Berlin", "Latitude: 52.52\nLongitude: 13.40\nLocation: Berlin"},
                {"bitcoin:1abc", "Account: 1abc\n"}, {"bitcoin:1abc?label=gift%20%26%20tip", "Account: 1abc\nNote: gift & tip\n"},
                {"ethereum:0xab", "Account: 0xab\nAmount: \n"},
                {"upi://pay?pa=shop@bank&tn=Tea&am=25&cu=INR", "UPI ID: shop@bank\nTransaction note: Tea\nAmount: 25\nCurrency: INR\n"}};
        // The payload doubles as the assertion message, so a failing row names itself.
        for (String[] c : plain) assertEquals(c[0], c[1], picked(qrPng(c[0])).getName());

        // A plain white bitmap holds no code, so picking it must launch no result screen at all.
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        pick(png(blank));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void textQrAndBarcodeSwitch() {
        // Covers QR and barcode modes on the Text screen and the input cap that only barcode mode
        // applies.
        Activity a = open(TEXT);
        type(a, R.id.input_text_Result, "Hello QR");
        assertEquals("Hello QR", code(a));
        HistoryModel row = save(a);
        assertRow(row, "Hello QR", R.string.strText, R.drawable.ic_bgtext, "Hello QR");
        assertEquals(0, row.getSelectedType());

        ((ViewGroup) a.findViewById(R.id.switchButton)).getChildAt(1).performClick();
        // The switch's second child selects the barcode; idling lets the redraw run before the
        // views are checked, and the QR preview is hidden.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, a.findViewById(R.id.outputBitmap).getVisibility());
        // The barcode decodes as CODE_128 and carries the text percent-encoded (the space becomes
        // %20), while the QR carried it raw.
        Result bar = preview(a, R.id.outputBarcodeBitmap);
        assertEquals(BarcodeFormat.CODE_128, bar.getBarcodeFormat());
        assertEquals("Hello%20QR", bar.getText());
        // Saving in barcode mode records selected type 1 instead of 0.
        assertEquals(1, save(a).getSelectedType());

        // A string of 100 x characters; in barcode mode the field keeps only the first 80.
        String longText = new String(new char[100]).replace('\0', 'x');
        type(a, R.id.input_text_Result, longText);
        assertEquals(80, text(a, R.id.input_text_Result).length());
        ((ViewGroup) a.findViewById(R.id.switchButton)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        // Switching back to QR keeps the 80 characters the field already held.
        assertEquals(longText.substring(0, 80), code(a));
        // With QR selected the cap no longer applies, so the same 100 characters go through whole.
        type(a, R.id.input_text_Result, longText);
        assertEquals(longText, code(a));
        a.recreate();   // the restored text renders before the menu exists
        // Idling runs the work queued by recreation; the test passes only if that finishes without
        // throwing.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void emailSavesPngAndShares() {
        Activity a = open(EMAIL);
        type(a, R.id.txtEmail, "ann@example.com");
        type(a, R.id.txtSubject, "Hi & bye? #1");
        // The query starts with ?& and the subject is percent-encoded: space %20, & %26, ? %3F, #
        // %23.
        String mailto = "mailto:ann@example.com?&subject=Hi%20%26%20bye%3F%20%231";
        assertEquals(mailto, code(a));
        // Save writes the PNG through MediaStore; registering a stream for the first inserted
        // image row (id 1) captures the bytes written there.
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        shadowOf(a.getContentResolver()).registerOutputStream(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), file);
        assertRow(save(a), "To: ann@example.com\n\nSubject: Hi & bye? #1", R.string.strEmail, R.drawable.ic_bgmail, mailto);
        // The first insert's RELATIVE_PATH shows where the image lands.
        assertEquals("Pictures/QRCodes", shadowOf(a.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        // Decoding the captured PNG returns the same mailto, so the stored file holds the code
        // itself.
        assertEquals(mailto, decode(BitmapFactory.decodeByteArray(file.toByteArray(), 0, file.size())).getText());

        // Share wraps an image/png ACTION_SEND in a chooser and passes the image as a Uri in
        // EXTRA_STREAM.
        tap(a, R.id.nav_share);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM) instanceof Uri);
        // Sharing writes no history row; the count stays at the one save.
        assertEquals(1, saved().size());
    }

    @Test
    public void sms() {
        Activity a = open(SMS);
        type(a, R.id.txtPhone, "5551234");
        type(a, R.id.txtMessage, "Hi there");
        // The code joins the number and the message with colons after smsto.
        assertEquals("smsto:5551234:Hi there", code(a));
        // The saved name is built from the localized labels, one per line.
        assertRow(save(a), str(R.string.strPhoneNumber) + ": 5551234\n" + str(R.string.strMessage) + ": Hi there",
                R.string.strSMS, R.drawable.ic_bgsms, "smsto:5551234:Hi there");
        // A number containing letters gives no preview and hides Save.
        type(a, R.id.txtPhone, "call me");
        assertNull(preview(a, R.id.outputBitmap));
        assertFalse(menuShown(a, R.id.nav_save));
        // An empty number still encodes, leaving nothing between the two colons.
        type(a, R.id.txtPhone, "");
        assertEquals("smsto::Hi there", code(a));
    }

    @Test
    public void url() {
        Activity a = open(URL);
        type(a, R.id.input_text_Result, "example.com/page");
        // The preview encodes the text as typed.
        assertEquals("example.com/page", code(a));
        assertRow(save(a), "http://example.com/page", R.string.strUrl, R.drawable.ic_bglink, "http://example.com/page");
        // Clearing the field removes the preview and hides Save.
        type(a, R.id.input_text_Result, "");
        assertNull(preview(a, R.id.outputBitmap));
        assertFalse(menuShown(a, R.id.nav_save));
        // Recreating with text restored checks that the rebuild and its queued render finish
        // without failing.
        type(a, R.id.input_text_Result, "example.com");
        a.recreate();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void contact() {
        Activity a = open(CONTACT);
        type(a, R.id.txtName, "Ann Lee");
        type(a, R.id.txtPhone, "5551234");
        type(a, R.id.txtEmail, "ann@example.com");
        // The vCard always lists every field, empty ones included, in N, ORG, TITLE, TEL, URL,
        // EMAIL, ADR, NOTE order.
        String vcard = "BEGIN:VCARD\nVERSION:3.0\nN:Ann Lee\nORG:\nTITLE:\nTEL:5551234\nURL:\nEMAIL:ann@example.com\n"
                + "ADR:\nNOTE:\nEND:VCARD";
        assertEquals(vcard, code(a));
        // The saved name holds only Name, Phone and Email lines, unlike the vCard.
        assertRow(save(a), "Name : Ann Lee\nPhone : 5551234\nEmail : ann@example.com\n", R.string.strContact,
                R.drawable.ic_bgcontact, vcard);
        // Clearing the phone keeps the TEL line with an empty value rather than dropping it.
        type(a, R.id.txtPhone, "");
        assertEquals(vcard.replace("5551234", ""), code(a));
    }

    @Test
    public void phone() {
        Activity a = open(PHONE);
        type(a, R.id.txtPhone, "+15551234");
        // tel: is prefixed in both the code and the saved name.
        assertEquals("tel:+15551234", code(a));
        assertRow(save(a), "tel:+15551234", R.string.strPhone, R.drawable.ic_bgphone, "tel:+15551234");
        a.recreate();   // the restored number renders before the menu exists
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void eventWithDateTimePicker() {
        Activity a = open(EVENT);
        type(a, R.id.txtTitle, "Party");
        type(a, R.id.txtLocation, "Hall");
        // Tapping the start field opens a dialog holding both a date picker and a time picker.
        AlertDialog picker = picker(a, R.id.txtStart);
        // updateDate takes zero-based months, so 0 is the first month.
        find(picker.getWindow().getDecorView(), DatePicker.class).updateDate(2030, 0, 15);
        TimePicker time = find(picker.getWindow().getDecorView(), TimePicker.class);
        // 21:05 shows as 09:05 PM in the field but as 210500 in DTSTART: the field uses a 12-hour
        // display, the code a 24-hour value.
        time.setHour(21);
        time.setMinute(5);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("15/01/2030 09:05 PM", text(a, R.id.txtStart));
        // Cancelling the end picker leaves the end field empty, and DTEND then stays in the code
        // with no value.
        picker(a, R.id.txtEnd).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("", text(a, R.id.txtEnd));

        String vevent = "BEGIN:VEVENT\nSUMMARY:Party\nDTSTART:20300115T210500\nDTEND:\nLOCATION:Hall\nDESCRIPTION:\nEND:VEVENT";
        assertEquals(vevent, code(a));
        // The saved name keeps empty lines such as End DateTime and Description.
        assertRow(save(a), "Title : Party\nStart DateTime : 15/01/2030 09:05 PM\nEnd DateTime : \nLocation : Hall\nDescription : \n",
                R.string.strCalendar, R.drawable.ic_bgcalender, vevent);
        // Emptying the title keeps SUMMARY with an empty value.
        type(a, R.id.txtTitle, "");
        assertEquals(vevent.replace("Party", ""), code(a));
    }

    @Test
    public void location() {
        Activity a = open(LOCATION);
        type(a, R.id.txtLat, "52.52");
        type(a, R.id.txtLng, "13.40");
        type(a, R.id.txtLocation, "Berlin, DE");
        // The place text follows ?q= unencoded, comma and space included.
        assertEquals("geo:52.52,13.40?q=Berlin, DE", code(a));
        assertRow(save(a), "Latitude: 52.52\nLongitude: 13.40\nLocation: Berlin, DE", R.string.strLocation,
                R.drawable.ic_bglocation, "geo:52.52,13.40?q=Berlin, DE");
        // An empty latitude still encodes, leaving nothing before the comma.
        type(a, R.id.txtLat, "");
        assertEquals("geo:,13.40?q=Berlin, DE", code(a));
    }

    @Test
    public void wifi() {
        Activity a = open(WIFI);
        // WEP is chosen before typing; the code lists S, T, P and H, each ended by a semicolon.
        a.findViewById(R.id.rdWep).performClick();
        type(a, R.id.txtName, "Home");
        type(a, R.id.txtPassword, "secret");
        assertEquals("WIFI:S:Home;T:WEP;P:secret;H:false;", code(a));
        assertRow(save(a), "SSID : Home\nPass : secret\nType : WEP", R.string.strWiFi, R.drawable.ic_bgwifi,
                "WIFI:S:Home;T:WEP;P:secret;H:false;");
        // The no-security radio sets T:nopass but leaves the typed password in P.
        a.findViewById(R.id.rdNone).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("WIFI:S:Home;T:nopass;P:secret;H:false;", code(a));
        // The hidden checkbox flips H from false to true.
        a.findViewById(R.id.chkHidden).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("WIFI:S:Home;T:nopass;P:secret;H:true;", code(a));
        // An empty password leaves P: with no value.
        type(a, R.id.txtPassword, "");
        assertEquals("WIFI:S:Home;T:nopass;P:;H:true;", code(a));
    }

    @Test
    public void youtube() {
        open(YOUTUBE).recreate();   // the restored empty field resets the preview before the menu exists
        ShadowLooper.idleMainLooper();
        Activity a = open(YOUTUBE);
        type(a, R.id.input_text_Result, "watch?v=abc123");
        String link = "https://www.youtube.com/watch?v=abc123";
        assertEquals(link, code(a));
        assertRow(save(a), link, R.string.strYouTube, R.drawable.ic_bgyoutube, link);
        type(a, R.id.input_text_Result, "youtube.com/watch?v=AbC");
        assertEquals("youtube.com/watch?v=AbC", code(a));
        assertRow(save(a), "http://youtube.com/watch?v=AbC", R.string.strYouTube, R.drawable.ic_bgyoutube,
                "http://youtube.com/watch?v=AbC");
        a.recreate();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void skype() {
        Activity a = open(SKYPE);
        type(a, R.id.txtSkype, "ann.lee");
        // skype: is prefixed in both the code and the saved name.
        assertEquals("skype:ann.lee", code(a));
        assertRow(save(a), "skype:ann.lee", R.string.strSkype, R.drawable.ic_bgskype, "skype:ann.lee");
        a.recreate();   // the restored name renders before the menu exists
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void appLauncherPicksInstalledApp() {
        // Two fake packages, one of them flagged FLAG_SYSTEM, which the app list must leave out.
        install("com.example.notes", "Notes", 0);
        install("com.example.system", "System Thing", ApplicationInfo.FLAG_SYSTEM);
        Activity a = open(APP);
        a.findViewById(R.id.btn_seeAllApp).performClick();
        // The see-all button starts the app list for a result; that intent is built into a real
        // activity so its rows can be tapped.
        Intent listIntent = shadowOf(a).getNextStartedActivityForResult().intent;
        Activity list = build(listIntent);
        RecyclerView apps = list.findViewById(R.id.recyclerViewApp);
        // Rows are keyed by their shown label, so the check does not depend on list order.
        Map<String, View> rows = new HashMap<>();
        for (int i = 0; i < apps.getAdapter().getItemCount(); i++) {
            View row = apps.findViewHolderForAdapterPosition(i).itemView;
            rows.put(((TextView) row.findViewById(R.id.txtAppName)).getText().toString(), row);
        }
        // The message lists the labels found if the check fails.
        assertTrue(rows.keySet().toString(), rows.containsKey("Notes") && !rows.containsKey("System Thing"));
        rows.get("Notes").performClick();
        assertTrue(list.isFinishing());
        // The list's result code and intent are handed back to the generator with the same request
        // intent, as the system would deliver them.
        shadowOf(a).receiveResult(listIntent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        ShadowLooper.idleMainLooper();

        // The chosen package follows appLauncher: in the code, while the row's name holds only the
        // package.
        assertEquals("appLauncher:com.example.notes", code(a));
        assertRow(save(a), "com.example.notes", R.string.strAppLauncher, R.drawable.ic_bgapp, "appLauncher:com.example.notes");
        a.recreate();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void payment() {
        Activity a = open(PAYMENT);
        type(a, R.id.txtVAddress, "shop@bank");
        type(a, R.id.txtPayeeName, "Shop & Co");
        type(a, R.id.txtTransactionNote, "Tea");
        type(a, R.id.txtAmount, "25.50");
        // The currency is read from its own field, so the expected code follows whatever that
        // field shows; the payee name is percent-encoded (& as %26) while the UPI ID keeps its @.
        String upi = "upi://pay?pa=shop@bank&pn=Shop%20%26%20Co&tn=Tea&am=25.50&cu=" + text(a, R.id.txtCurrency);
        assertEquals(upi, code(a));
        // The saved name puts each filled field on its own labelled line, currency included.
        assertRow(save(a), "UPI ID: shop@bank\nPayee name: Shop & Co\nTransaction note: Tea\nAmount: 25.50\nCurrency: "
                + text(a, R.id.txtCurrency) + "\n", R.string.strPayment, R.drawable.ic_bgpayment, upi);
    }

    @Test
    public void meetingTypeSpinner() {
        Activity a = open(MEETING);
        type(a, R.id.input_text_Result, "zoom.us/j/123");
        assertEquals("zoom.us/j/123", code(a));
        // The first spinner entry saves the link with the strZoom type and its icon, the scheme
        // added as on the URL screen.
        assertRow(save(a), "http://zoom.us/j/123", R.string.strZoom, R.drawable.ic_bgzoom_, "http://zoom.us/j/123");
        // Position 1 changes only the saved type and icon; the link stays the same.
        select(a, R.id.spinner, 1);
        assertRow(save(a), "http://zoom.us/j/123", R.string.strGoogleMeet, R.drawable.ic_bggoogle_meet, "http://zoom.us/j/123");
        a.recreate();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void payPalTypeAndCurrency() {
        Activity a = open(PAYPAL);
        // Every PayPal code starts with this prefix and differs only in the cmd value and the
        // parameters after it.
        String base = "https://www.paypal.com/cgi-bin/webscr?cmd=";
        type(a, R.id.txtEmail, "shop@example.com");
        // With only an email, the default type encodes _xclick with USD, subtype services, lc=US
        // and no_note=0.
        assertEquals(base + "_xclick&business=shop@example.com&currency_code=USD&button_subtype=services&lc=US&no_note=0", code(a));
        type(a, R.id.txtPrice, "4.99");
        // Currency position 7 yields EUR in the code.
        select(a, R.id.spinnerPaymentCurrency, 7);
        type(a, R.id.txtItemName, "Pen & Cap");
        // Type 1 switches to _cart with subtype products and adds add=1.
        select(a, R.id.spinnerPaymentType, 1);
        assertEquals(base + "_cart&business=shop@example.com&item_name=Pen%20%26%20Cap&amount=4.99&currency_code=EUR"
                + "&button_subtype=products&add=1&lc=US&no_note=0", code(a));
        // Type 2 gives _donations and drops button_subtype.
        select(a, R.id.spinnerPaymentType, 2);
        String donation = base + "_donations&business=shop@example.com&item_name=Pen%20%26%20Cap&amount=4.99&currency_code=EUR&lc=US&no_note=0";
        assertEquals(donation, code(a));
        // The row lists every parameter under a readable label, Locale and No note included.
        assertRow(save(a), "Payment type: Donations\nEmail: shop@example.com\nItem name: Pen & Cap\nAmount: 4.99\nCurrency: EUR\n"
                + "Locale: US\nNo note: 0\n", R.string.strPayPal, R.drawable.ic_bgpaypal, donation);
    }

    @Test
    public void cryptoCoinSpinner() {
        // Built with its own controller from the CRYPTO tile's intent so this same activity can be
        // recreated later.
        var screen = org.robolectric.Robolectric.buildActivity(com.galtetor.scanner.activity.BitCoinActivity.class, tapTile(CRYPTO)).setup();
        Activity a = screen.get();
        type(a, R.id.txtAccount, "1abc");
        type(a, R.id.txtAmount, "0.5");
        type(a, R.id.txtLabel, "gift & tip");
        // Amount and label follow ?, joined by &, and the label is percent-encoded.
        String btc = "bitcoin:1abc?amount=0.5&label=gift%20%26%20tip";
        assertEquals(btc, code(a));
        assertRow(save(a), "Account: 1abc\nAmount: 0.5\nNote: gift & tip\n", R.string.strBitCoin, R.drawable.ic_bgbitcoin, btc);
        a = screen.recreate().get();   // as on rotation: the restored text comes before the coin
        ShadowLooper.idleMainLooper();
        // After recreation the code is unchanged, so the restored fields and coin match.
        assertEquals(btc, code(a));
        // Position 1 switches to ethereum, which puts the amount in value= and drops the label
        // from both the code and the row.
        select(a, R.id.spinner, 1);
        assertEquals("ethereum:1abc?value=0.5", code(a));
        assertRow(save(a), "Account: 1abc\nAmount: 0.5\n", R.string.strEthereum, R.drawable.ic_bgethereum, "ethereum:1abc?value=0.5");
    }

    /** Taps the image tile and hands the picker the file. */
    void pick(File png) {
        Intent getContent = tapTile(IMAGE);
        // The picker result is a file Uri to the PNG, delivered to the main activity as RESULT_OK.
        shadowOf(main).receiveResult(getContent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Runs a pick, requires that ResultActivity was started, and returns the HistoryModel passed
     * in its item_click_data extra.
     */
    HistoryModel picked(File png) {
        pick(png);
        Intent result = shadowOf(main).getNextStartedActivity();
        assertEquals("com.galtetor.scanner.activity.ResultActivity", result.getComponent().getClassName());
        return (HistoryModel) result.getSerializableExtra("item_click_data");
    }

    static File qrPng(String text) throws Exception {
        // ZXing encodes at 300x300, and each module becomes black or white pixels, giving a sharp
        // image for the app to read back.
        BitMatrix m = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++)
            for (int x = 0; x < 300; x++) b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
        return png(b);
    }

    static File png(Bitmap b) throws IOException {
        // The file is created in the app's cache dir; the quality of 100 has no effect on lossless
        // PNG.
        File f = File.createTempFile("pick", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /**
     * Registers a package with the shadow package manager; nonLocalizedLabel is the label the app
     * list shows, and flags can mark it as a system app.
     */
    void install(String pkg, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(main.getPackageManager()).installPackage(info);
    }

    /**
     * Clicks a date field and returns the newest dialog, which is the picker that click opened.
     */
    static AlertDialog picker(Activity a, int field) {
        a.findViewById(field).performClick();
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Depth-first search from v, checking v itself first, that returns the first view of the given
     * type or null when there is none.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
