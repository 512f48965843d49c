/*
 * Calls three app entry points directly under Robolectric with native graphics. The first test
 * hands GenerateFragment.openScannedContent one sample of each kind of scanned text and checks the
 * intent or side effect that follows. The second test checks which DialogBuilder input-listener
 * callback each dialog button fires. The third test decodes encodeDotQr's bitmap back with ZXing.
 * The first two tests start MainActivity with its required permissions granted, as StartApp does.
 */
package com.galtetor.scanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.provider.ContactsContract;

import androidx.fragment.app.Fragment;

import app.generate.GenerateFragment;
import app.qrcode.DialogBuilder;
import app.qrcode.QrBitmapTask;

import com.galtetor.scanner.activity.BaseActivity;
import com.galtetor.scanner.activity.MainActivity;
import com.galtetor.scanner.activity.ResultActivity;
import com.galtetor.scanner.model.HistoryModel;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Public calls that nothing in the app calls: GenerateFragment.openScannedContent, QrBitmapTask.encodeDotQr and
 * DialogBuilder.setInputListener.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UncalledCodeTest {

    /**
     * Drains the looper so that launches posted by openScannedContent happen, then takes the
     * intent started through the activity or, failing that, through the application context; it
     * returns null when neither started one, and the caller's next assertion then throws
     * NullPointerException.
     */
    private Intent open(MainActivity activity, GenerateFragment fragment, String text) {
        fragment.openScannedContent(text);
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next != null ? next : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void openScannedContentActsOnEachKindOfText() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BaseActivity.getRequiredPermissions());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Keeps the last GenerateFragment among the attached fragments; if none is attached,
        // fragment stays null and the first call below throws NullPointerException.
        GenerateFragment fragment = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof GenerateFragment) {
                fragment = (GenerateFragment) f;
            }
        }

        // Empty text is expected to start nothing and to show the msgInvalid toast instead, so it
        // is called directly rather than through open.
        fragment.openScannedContent("");
        assertEquals(activity.getString(R.string.msgInvalid), ShadowToast.getTextOfLatestToast());

        // A mailto URI is expected to go out as ACTION_SENDTO with the URI unchanged, query
        // included.
        Intent mail = open(activity, fragment, "mailto:ann@example.com?subject=Hi&body=There");
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:ann@example.com?subject=Hi&body=There", mail.getDataString());
        // A MATMSG with TO and BODY is expected to become a mailto URI with no subject and a space
        // before the body text, which pins the exact string the conversion builds.
        assertEquals("mailto:ann@example.com?body= There",
                open(activity, fragment, "MATMSG:TO:ann@example.com;BODY:There;;").getDataString());

        // In smsto:number:message the part after the second colon, here Hello, is expected in the
        // sms_body extra.
        Intent sms = open(activity, fragment, "smsto:5551234:Hello");
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("Hello", sms.getStringExtra("sms_body"));

        // The VEVENT's SUMMARY line is expected as the title extra of an ACTION_INSERT intent.
        Intent event = open(activity, fragment, "BEGIN:VEVENT\nSUMMARY:Talk\nDTSTART:20261220T100000\nDTEND:20261220T110000\nEND:VEVENT");
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        assertEquals("Talk", event.getStringExtra("title"));

        // The vCard's TEL value is expected as the phone extra of a contacts insert intent.
        Intent contact = open(activity, fragment, "BEGIN:VCARD\nVERSION:3.0\nN:Ann Lee\nTEL:5551234\nEND:VCARD");
        assertEquals(ContactsContract.Intents.Insert.ACTION, contact.getAction());
        assertEquals("5551234", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        Intent web = open(activity, fragment, "https://example.org/page");
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.org/page", web.getDataString());

        // A upi URI is expected to be wrapped in a chooser, with the original URI kept on the
        // inner intent under EXTRA_INTENT.
        Intent upi = open(activity, fragment, "upi://pay?pa=ann@bank&pn=Ann&am=10");
        assertEquals(Intent.ACTION_CHOOSER, upi.getAction());
        assertEquals("upi://pay?pa=ann@bank&pn=Ann&am=10",
                ((Intent) upi.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

        // Wi-Fi text starts no activity, so it is called directly; the check reads Robolectric's
        // WifiManager list, where the SSID is stored in double quotes and is expected as the first
        // configured network.
        fragment.openScannedContent("WIFI:S:HomeNet;T:WPA;P:secret;;");
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(android.content.Context.WIFI_SERVICE);
        assertEquals("\"HomeNet\"", wifi.getConfiguredNetworks().get(0).SSID);

        // Text that matches no other kind is expected to open ResultActivity with a HistoryModel
        // holding the text under item_click_data.
        Intent text = open(activity, fragment, "just some words");
        assertEquals(ResultActivity.class.getName(), text.getComponent().getClassName());
        assertEquals("just some words", ((HistoryModel) text.getSerializableExtra("item_click_data")).getResult());
    }

    /**
     * Types into the dialog and clicks its buttons through DialogBuilder's static fields after
     * show(); the order of entries in got shows that positive delivered the text and negative
     * called onCancel.
     */
    @Test
    public void inputDialogHandsTheTypedTextToThePositiveButton() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BaseActivity.getRequiredPermissions());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> got = new ArrayList<>();
        DialogBuilder.showInput(activity).setPositiveText("Rename").setNegativeText("Keep")
                .setInputListener(new DialogBuilder.InputListener() {
                    public void onCancel() {
                        got.add("cancel");
                    }

                    public void onInput(String text) {
                        got.add(text);
                    }
                }).show();
        // Sets the text directly on the field, with no key events, just before the positive click
        // reads it.
        DialogBuilder.inputField.setText("Ann");
        DialogBuilder.positiveButton.performClick();
        DialogBuilder.negativeButton.performClick();
        // Both entries, in this order, prove that each button fired exactly its own callback once.
        assertEquals(Arrays.asList("Ann", "cancel"), got);
    }

    @Test
    public void encodeDotQrDrawsADottedCodeThatReadsBack() throws Exception {
        // 900 is the expected side of the square bitmap; getPixels copies it row by row with
        // stride 900 into ARGB ints.
        Bitmap bitmap = new QrBitmapTask().encodeDotQr("dotted code");
        assertEquals(900, bitmap.getWidth());
        int[] pixels = new int[900 * 900];
        bitmap.getPixels(pixels, 0, 900, 0, 0, 900, 900);
        // RGBLuminanceSource turns the pixels to grey levels and HybridBinarizer thresholds them;
        // decode throws NotFoundException when no code is found, which fails the test through
        // throws Exception.
        String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(900, 900, pixels)))).getText();
        assertEquals("dotted code", text);
    }
}
