/*
 * Checks the rules that stop a generator from showing or saving a code. Some screens refuse Save
 * with a toast for bad addresses or too-short text. Bad payment, crypto and PayPal input hides
 * both the preview and Save, and emptied fields reset the preview. refused compares row counts
 * around a Save tap, so a refusal must both toast and write nothing. The last test checks that
 * each save records only the current field values.
 */
package com.galtetor.scanner;

import static org.junit.Assert.*;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The checks and branches the generator screens rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GeneratorRulesTest extends GeneratorTestBase {

    /** Taps Save, expects the toast and no history row. */
    static void refused(Activity a, int message) {
        int before = saved().size();
        tap(a, R.id.nav_save);
        assertEquals(str(message), ShadowToast.getTextOfLatestToast());
        assertEquals(before, saved().size());
    }

    @Test
    public void emailAddressToasts() {
        Activity a = open(EMAIL);
        type(a, R.id.txtEmail, "ann@example.com");
        type(a, R.id.txtSubject, "Hi");
        // The address is spoiled after a valid fill, so Save is still shown and the address check
        // runs on the tap.
        type(a, R.id.txtEmail, "ann@");
        refused(a, R.string.msgEmail);
        type(a, R.id.txtEmail, "ann@example.com");
        // Each address field has its own message; CC is cleared again so the BCC case fails only
        // on BCC.
        type(a, R.id.txtCC, "bob@");
        refused(a, R.string.msgCCEmail);
        type(a, R.id.txtCC, "");
        type(a, R.id.txtBCC, "carl");
        refused(a, R.string.msgBCCEmail);
    }

    @Test
    public void payPalTypeWithoutItsFieldsShowsNoCode() {
        Activity a = open(PAYPAL);
        type(a, R.id.txtEmail, "shop@example.com");
        select(a, R.id.spinnerPaymentType, 1);     // cart drops the buy-now code until its fields are filled
        assertNull(preview(a, R.id.outputBitmap));
        assertFalse(menuShown(a, R.id.nav_save));
        type(a, R.id.txtItemName, "Pen");
        assertFalse(menuShown(a, R.id.nav_save));  // cart without a price: no code
        select(a, R.id.spinnerPaymentType, 0);
        // Going through type 0 and then to 2 checks that donations without a price also hides
        // Save.
        select(a, R.id.spinnerPaymentType, 2);
        assertFalse(menuShown(a, R.id.nav_save));
        // A lone minus sign as the price still hides Save.
        type(a, R.id.txtPrice, "-");
        assertFalse(menuShown(a, R.id.nav_save));
    }

    @Test
    public void appLauncherTextTooShort() {
        Activity a = open(APP);
        // A single character still encodes, yet Save refuses it with the invalid message.
        type(a, R.id.input_text_Result, "A");
        assertEquals("appLauncher:A", code(a));
        refused(a, R.string.msgInvalid);
    }

    @Test
    public void badPaymentAndCryptoInputShowsNoCode() {
        Activity a = open(PAYMENT);
        type(a, R.id.txtPayeeName, "Shop");
        type(a, R.id.txtTransactionNote, "Tea");
        type(a, R.id.txtAmount, "25");
        // Only shop@bank shows Save; a digit after the provider, a two-letter provider and an
        // empty provider each hide it.
        for (String vpa : new String[]{"shop@bank", "shop@bank1", "shop@ab", "shop@"}) {
            type(a, R.id.txtVAddress, vpa);
            assertEquals(vpa, vpa.equals("shop@bank"), menuShown(a, R.id.nav_save));
        }
        type(a, R.id.txtVAddress, "shop@bank");
        // A zero amount removes the preview, and a lone minus also keeps Save hidden.
        type(a, R.id.txtAmount, "0");
        assertNull(preview(a, R.id.outputBitmap));
        assertFalse(menuShown(a, R.id.nav_save));
        type(a, R.id.txtAmount, "-");
        assertFalse(menuShown(a, R.id.nav_save));

        Activity c = open(CRYPTO);
        type(c, R.id.txtAccount, "1abc");
        // The crypto screen likewise hides Save for a zero amount and for a lone dot.
        type(c, R.id.txtAmount, "0");
        assertFalse(menuShown(c, R.id.nav_save));
        type(c, R.id.txtAmount, ".");
        assertFalse(menuShown(c, R.id.nav_save));
    }

    @Test
    public void emptyingOrInvalidTextResetsThePreview() {
        Activity text = open(TEXT);
        type(text, R.id.input_text_Result, "abc");
        type(text, R.id.input_text_Result, "");
        assertNull(preview(text, R.id.outputBitmap));
        assertFalse(menuShown(text, R.id.nav_save));

        Activity email = open(EMAIL);
        type(email, R.id.txtEmail, "ann@example.com");
        type(email, R.id.txtBody, "Hello");
        type(email, R.id.txtEmail, "");
        assertTrue(menuShown(email, R.id.nav_save));   // the body still fills the code
        // Only the body parameter remains after the ?&.
        assertEquals("mailto:?&body=Hello", code(email));
        type(email, R.id.txtBody, "");
        assertFalse(menuShown(email, R.id.nav_save));

        Activity phone = open(PHONE);
        type(phone, R.id.txtPhone, "5551234");
        type(phone, R.id.txtPhone, "call me");
        assertNull(preview(phone, R.id.outputBitmap));
        assertFalse(menuShown(phone, R.id.nav_save));
    }

    @Test
    public void eachSaveRecordsOnlyItsOwnDetails() {
        // After one save, changing only the latitude must give a row built from the current
        // fields: the new latitude, the kept longitude, and no Location line since none was typed.
        Activity loc = open(LOCATION);
        type(loc, R.id.txtLat, "1");
        type(loc, R.id.txtLng, "2");
        save(loc);
        type(loc, R.id.txtLat, "3");
        assertEquals("Latitude: 3\nLongitude: 2\n", save(loc).getName());

        Activity event = open(EVENT);
        type(event, R.id.txtTitle, "One");
        save(event);
        type(event, R.id.txtTitle, "Two");
        // The event's second row starts with the new title and keeps nothing of the first.
        String name = save(event).getName();
        assertTrue(name, name.startsWith("Title : Two\n"));
        assertFalse(name, name.contains("One"));
    }
}
