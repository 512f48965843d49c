/*
 * Robolectric tests that reach BusinessCardActivity through the Generate grid and feed it rendered
 * card images. Native graphics mode is needed so that Bitmap drawing and PNG encoding produce real
 * pixels for text recognition to read. The first test picks a three-line card from the gallery and
 * checks the filled rows, the contact-insert intent and the e-mail share. The second test
 * registers a camera activity, writes a blank card through the output uri it is given, and checks
 * that the confirm dialog clears everything.
 */
package com.galtetor.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galtetor.scanner.activity.BaseActivity;
import com.galtetor.scanner.activity.BusinessCardActivity;
import com.galtetor.scanner.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** A card photo read by text recognition into the e-mail, phone and website rows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BusinessCardTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        FileProviderRoots.forget();
        app = RuntimeEnvironment.getApplication();
        // Granted up front so MainActivity builds its tabs without asking for the permissions.
        shadowOf(app).grantPermissions(BaseActivity.getRequiredPermissions());
    }

    /** MainActivity → Generate tab → business-card tile (13). */
    private BusinessCardActivity openBusinessCard() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = main.findViewById(R.id.recyclerView);
        // Scrolling first lays out position 13, so findViewHolderForAdapterPosition does not
        // return null. Idling lets that layout pass run.
        grid.scrollToPosition(13);
        ShadowLooper.idleMainLooper();
        grid.findViewHolderForAdapterPosition(13).itemView.performClick();
        ShadowLooper.idleMainLooper();
        // The tile's intent is checked and then reused to launch BusinessCardActivity directly.
        // Clearing main's queue leaves no stale starts behind.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BusinessCardActivity.class.getName(), intent.getComponent().getClassName());
        shadowOf(main).clearNextStartedActivities();
        return Robolectric.buildActivity(BusinessCardActivity.class, intent).setup().get();
    }

    /** A white card PNG with the given lines in large black type. */
    private static void writeCard(OutputStream out, String... lines) throws Exception {
        // Height grows with the line count. Three lines give a 1400 x 620 px card with baselines
        // at 160, 300 and 440. No lines give a blank 1400 x 200 card.
        Bitmap card = Bitmap.createBitmap(1400, 200 + 140 * lines.length, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(card);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(64);
        paint.setTypeface(Typeface.SANS_SERIF);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], 100, 160 + 140 * i, paint);
        }
        // PNG is lossless, so the quality value has no effect on the pixels.
        card.compress(Bitmap.CompressFormat.PNG, 100, out);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void galleryCardFillsRowsAndSavesContact() throws Exception {
        BusinessCardActivity card = openBusinessCard();
        // The picked image is returned as a file uri in the app's cache directory.
        File file = new File(app.getCacheDir(), "card.png");
        try (OutputStream out = new FileOutputStream(file)) {
            writeCard(out, "ann@example.com", "020 7946 0958", "example.com");
        }

        card.findViewById(R.id.imgGallery).performClick();
        // The gallery button must start a GET_CONTENT pick for any image type.
        ShadowActivity.IntentForResult pick = shadowOf(card).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // Idling after the result lets recognition and the filling of the rows finish before the
        // checks.
        shadowOf(card).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ShadowLooper.idleMainLooper();

        assertEquals("ann@example.com", text(card, R.id.txtEmail));
        assertEquals("020 7946 0958", text(card, R.id.txtMobile));
        assertEquals("example.com", text(card, R.id.txtWebsite));
        // The card and all three rows must be visible once their texts are filled.
        assertTrue(shown(card, R.id.cardview) && shown(card, R.id.layoutEmailAddress)
                && shown(card, R.id.layoutMobile) && shown(card, R.id.layoutWebsite));

        card.findViewById(R.id.layoutSave).performClick();
        Intent insert = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        // Save must open the contacts insert screen with the e-mail and phone prefilled. The
        // website is not checked.
        assertEquals(ContactsContract.RawContacts.CONTENT_TYPE, insert.getType());
        assertEquals("ann@example.com", insert.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        assertEquals("020 7946 0958", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        card.findViewById(R.id.layoutEmail).performClick();
        Intent chooser = shadowOf(card).getNextStartedActivity();
        // The e-mail action wraps a SEND intent in a chooser. Its first recipient must be the
        // recognised address, with no attachment added.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("ann@example.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void blankCameraPhotoAsksAndCancelClears() throws Exception {
        BusinessCardActivity card = openBusinessCard();

        // With no camera app the button does nothing.
        card.findViewById(R.id.imgCamera).performClick();
        // No activity resolves ACTION_IMAGE_CAPTURE yet, so nothing may be started.
        assertNull(shadowOf(card).getNextStartedActivityForResult());

        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // A camera activity with a DEFAULT-category filter makes the capture intent resolve on the
        // second click.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, filter);

        card.findViewById(R.id.imgCamera).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(card).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output uri must carry the app's provider authority. The test then writes the photo
        // through it.
        assertEquals("com.galtetor.scanner.provider", output.getAuthority());
        // The camera app writes the photo through the shared uri.
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            // No lines, so the card is blank white and no e-mail, phone or website can be read
            // from it.
            writeCard(out);
        }
        // Null result data means the activity must read the photo from the output uri it passed.
        shadowOf(card).receiveResult(capture.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.strConfirm), text(dialog, R.id.title));
        assertEquals(app.getString(R.string.strConfirmMsg), text(dialog, R.id.message));
        // Clicking b_btn must dismiss the dialog, hide the card and leave all three rows empty.
        dialog.findViewById(R.id.b_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertFalse(shown(card, R.id.cardview));
        // Concatenating the three texts checks in one assertion that each is empty.
        assertEquals("", text(card, R.id.txtEmail) + text(card, R.id.txtMobile) + text(card, R.id.txtWebsite));
    }

    private static String text(Dialog dialog, int id) {
        // Dialog version of text. It fails with an assertion if the id is not in the dialog's
        // layout.
        TextView view = dialog.findViewById(id);
        assertNotNull(view);
        return view.getText().toString();
    }
}
