/*
 * Lets the user photograph a business card or pick a card image from the gallery, runs on-device
 * ML Kit text recognition on it, and pulls an email, website and phone number out of the
 * recognized lines. A camera or gallery tap first calls clearFields and then opens the chooser.
 * The launcher callback shows the image and calls processUri. scanCard starts recognition behind a
 * progress dialog, and showScanResult or onScanError closes that dialog. The email, phone and
 * website fields hold the last result and are read later by the call, email, save and website
 * actions. They start as null and become non-empty strings only through a scan, so clearFields has
 * to run before a scan to reset them to "".
 */
package com.galtetor.scanner.activity;

import app.qrcode.AppUtils;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.galtetor.scanner.R;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * This activity helps users scan or add a business card,
 * extract information like email, phone and website,
 * and save contact or share it with others.
 */
public class BusinessCardActivity extends BaseActivity implements View.OnClickListener {
    public ImageView outputImage, cameraButton, galleryButton;
    public TextView emailText, mobileText, websiteText;
    public CardView cardView;
    /**
     * Recognized lines from the last scan; only showScanResult writes this.
     */
    public String[] lines;
    public ConstraintLayout mobileLayout, emailAddressLayout, websiteLayout, shareLayout,
            saveLayout, emailLayout, callLayout;
    /**
     * photoPath is the file the camera app writes to; it is set in captureImage before the camera
     * is launched.
     */
    public String email, photoPath, phone, website;

    /**
     * showProgressDialog replaces this on every scan, and hideProgress dismisses the latest one,
     * so it is null until the first scan starts.
     */
    public ProgressDialog progressDialog;
    /**
     * It is registered as a field initializer so registration happens before the activity starts,
     * as AndroidX requires. A cancelled pick or a result without data does nothing, and any
     * failure is only logged.
     */
    public final ActivityResultLauncher<Intent> galleryLauncher = registerForActivityResult(new StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK) {
                    try {
                        Intent data = result.getData();
                        if (data != null) {
                            outputImage.setImageURI(data.getData());
                            processUri(activity, data.getData());
                        }
                    } catch (Exception e) {
                        AppUtils.logException(e);
                    }
                }
            });

    /**
     * The camera writes the full image to the photoPath file passed as EXTRA_OUTPUT, so the result
     * intent is ignored. The file is decoded for the preview and scanned through a file URI.
     */
    public final ActivityResultLauncher<Intent> cameraLauncher = registerForActivityResult(new StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK) {
                    try {
                        Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
                        outputImage.setImageBitmap(bitmap);
                        processUri(activity, Uri.fromFile(new File(photoPath)));
                    } catch (Exception e) {
                        AppUtils.logException(e);
                    }
                }
            });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setupToolbar(R.string.strBusinessCard);
        setListeners();
    }

    public void dialPhone() {
        // For example, phone "+1 202 555" becomes "tel:+1 202 555", which is handed to whatever
        // app handles tel: URIs.
        String data = "tel:" + phone;
        Intent makeCall = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
        startActivity(makeCall);
    }

    /**
     * This resets the scan results to "" and hides the result card and the rows that
     * showContactOptions may show. The preview image is left as it is.
     */
    public void clearFields() {
        website = "";
        email = "";
        phone = "";
        cardView.setVisibility(View.GONE);
        mobileLayout.setVisibility(View.GONE);
        callLayout.setVisibility(View.GONE);
        emailLayout.setVisibility(View.GONE);
        emailAddressLayout.setVisibility(View.GONE);
        websiteLayout.setVisibility(View.GONE);
        emailText.setText("");
        mobileText.setText("");
        websiteText.setText("");
    }

    /**
     * photoPath is assigned only in captureImage, so the attachment is the last camera photo, not
     * a gallery image, or none when no camera photo has been taken.
     */
    public void sendEmail() throws IOException {
        String subject = activity.getString(R.string.app_name) + " - " + activity.getString(R.string.share);
        String bodyText = subject + Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        // With no camera photo yet, a null stream extra is sent, so the message has no attachment.
        Uri attachmentUri = photoPath == null ? null : AppUtils.getFileUri(activity, new File(photoPath));

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        sendIntent.putExtra(Intent.EXTRA_TEXT, bodyText);
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sendIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        sendIntent.putExtra(Intent.EXTRA_STREAM, attachmentUri);
        // The selector limits the chooser to apps that handle mailto:, while the ACTION_SEND
        // intent carries the address, text and attachment. The grant flags let the chosen app open
        // the attachment URI.
        sendIntent.setSelector(emailIntent);
        try {
            activity.startActivity(Intent.createChooser(sendIntent, "intent"));
        } catch (ActivityNotFoundException e) {
            // With no mail app installed, the failure is only logged and the user sees nothing.
            AppUtils.logException(e);
        }
    }

    public void hideProgress() {
        progressDialog.dismiss();
    }

    /**
     * If the URI cannot be read, the error is logged and scanCard is never called, so no progress
     * dialog appears.
     */
    public final void processUri(Context context, Uri imageUri) {
        try {
            InputImage image = InputImage.fromFilePath(context, imageUri);
            scanCard(image);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Every click goes to onClick, which dispatches on the view id. The website row gets its own
     * listener later, in showContactOptions.
     */
    public void setListeners() {
        cameraButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        callLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        saveLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
    }

    public void initViews() {
        // The layout must be set before the findViewById calls below, and this method must run
        // before setListeners and before any launcher callback, since those use these views.
        setContentView(R.layout.activity_business_card);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        outputImage = findViewById(R.id.outputBitmap);
        cameraButton = findViewById(R.id.imgCamera);
        galleryButton = findViewById(R.id.imgGallery);
        emailText = findViewById(R.id.txtEmail);
        mobileText = findViewById(R.id.txtMobile);
        websiteText = findViewById(R.id.txtWebsite);
        cardView = findViewById(R.id.cardview);
        mobileLayout = findViewById(R.id.layoutMobile);
        emailAddressLayout = findViewById(R.id.layoutEmailAddress);
        websiteLayout = findViewById(R.id.layoutWebsite);
        shareLayout = findViewById(R.id.layoutShare);
        saveLayout = findViewById(R.id.layoutSave);
        emailLayout = findViewById(R.id.layoutEmail);
        callLayout = findViewById(R.id.layoutCall);
        AppUtils.loadBannerAd(activity);
    }

    /**
     * Picks the email, website and phone number out of the recognized text of the card.
     *
     * @param result text recognized in the card image
     */
    public final void showScanResult(Text result) {
        StringBuilder mParsedResult = new StringBuilder();
        List<Text.TextBlock> blocksList = result.getTextBlocks();
        for (Text.TextBlock blockItem : blocksList) {
            List<Text.Line> lineItems = blockItem.getLines();
            for (int i = 0; i < lineItems.size(); i++) {
                mParsedResult.append(lineItems.get(i).getText());
                mParsedResult.append("~");
            }

        }
        hideProgress();
        String mInformation = mParsedResult.toString();
        // Limit -1 keeps the trailing empty element, so the example gives 4 entries with "" last.
        // All three extract methods return "" for that entry.
        lines = mInformation.split("~", -1);

        // A later matching line overwrites an earlier one, so the last match wins. The stored
        // value is what extract* returns, or the line itself when only the pattern matched (a
        // bare domain or number).
        for (String line : lines) {
            if (android.util.Patterns.EMAIL_ADDRESS.matcher(line).matches() || !extractEmail(line).equalsIgnoreCase("")) {
                email = extractEmail(line);
                emailText.setText(email);
            }
            if (android.util.Patterns.WEB_URL.matcher(line).matches() || !extractWebsite(line).equalsIgnoreCase("")) {
                website = extractWebsite(line).isEmpty() ? line : extractWebsite(line);
                websiteText.setText(website);
            }
            if (android.util.Patterns.PHONE.matcher(line).matches() || !extractPhone(line).equalsIgnoreCase("")) {
                // For example, "M +44 20 7946" gives "+44 20 7946".
                phone = extractPhone(line).isEmpty() ? line : extractPhone(line);
                mobileText.setText(phone);
            }
        }

        // When nothing is found, an OK dialog with ResetListener is shown and the contact rows
        // stay hidden.
        if (email.isEmpty() && phone.isEmpty() && website.isEmpty()) {
            AppUtils.showOkDialog(activity, R.string.strConfirm, R.string.strConfirmMsg, new ResetListener(BusinessCardActivity.this));
        } else {
            showContactOptions();
        }
    }

    /**
     * A recognition failure clears any results and shows no message.
     */
    public final void onScanError(Exception e) {
        hideProgress();
        clearFields();
    }

    public final void openWebsite(View view) {
        if (!AppUtils.isEmpty(website)) {
            AppUtils.openUrl(activity, website);
        }
    }

    public final void pickFromGallery() {
        Intent photoPickerIntent = new Intent();
        photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
        photoPickerIntent.setType("image/*");
        galleryLauncher.launch(photoPickerIntent);
    }

    /**
     * Recognition runs asynchronously, so the dialog is shown first and each of the two callbacks
     * dismisses it. A recognizer client is fetched on every call.
     */
    public final void scanCard(InputImage image) {
        showProgressDialog();
        TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS).process(image)
                .addOnSuccessListener(this::showScanResult)
                .addOnFailureListener(this::onScanError);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.imgCamera) {
            // Clearing before a new scan matters because showScanResult only writes a field when a
            // line matches. Without it, values from an earlier card would survive a scan that
            // finds nothing.
            clearFields();
            captureImage();
        } else if (id == R.id.imgGallery) {
            clearFields();
            pickFromGallery();
        } else if (id == R.id.layoutCall) {
            dialPhone();
        } else if (id == R.id.layoutEmail) {
            try {
                sendEmail();
            } catch (IOException e) {
                AppUtils.logException(e);
            }
        } else if (id == R.id.layoutSave) {
            saveContact();
        } else if (id == R.id.layoutShare) {
            // The bitmap shared is whatever the preview currently shows, taken from its drawable.
            outputImage.invalidate();
            BitmapDrawable drawable = (BitmapDrawable) outputImage.getDrawable();
            Bitmap bitmap = drawable.getBitmap();
            AppUtils.shareBitmap(activity, bitmap);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's up arrow closes the activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final String extractEmail(String line) {
        // Any line containing "@" qualifies. The prefix checks are case-sensitive, and replace
        // removes the prefixes anywhere in the line, not only at the start.
        if (line.startsWith("email:") || line.startsWith("e:") || line.startsWith("email :") || line.contains("@")) {
            return line.replace("email:", "").
                    replace("e:", "").
                    replace("email :", "").toLowerCase();
        }
        return "";
    }

    public final String extractPhone(String line) {
        // A line starting with "+" is returned unchanged. "T +" and "M +" collapse to "+", so "T
        // +1 202" gives "+1 202". Phone values are not lowercased.
        if (line.startsWith("+") || line.startsWith("tel:") || line.startsWith("T +") || line.startsWith("M:") || line.startsWith("M +") || line.startsWith("Mob:") || line.startsWith("P:")) {
            return line.replace("tel:", "").
                    replace("T +", "+").
                    replace("M +", "+").
                    replace("M:", "").
                    replace("Mob:", "").
                    replace("P:", "");
        }
        return "";
    }

    public final String extractWebsite(String line) {
        if (line.startsWith("web:") || line.startsWith("w:") || line.startsWith("www.")) {
            return line.replace("web:", "").
                    replace("w:", "").
                    replace("web :", "").toLowerCase();
        }
        return "";
    }

    public final void saveContact() {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        // At least one of email or phone must be non-empty. Both extras are always sent, both as
        // work type, so a missing value goes in as an empty string or null.
        if (!TextUtils.isEmpty(email) || !TextUtils.isEmpty(phone)) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email).putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK).
                    putExtra(ContactsContract.Intents.Insert.PHONE, phone).putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
            startActivity(intent);
        } else {
            Toast.makeText(getApplicationContext(), R.string.msgNoContactInfo, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The card is always made visible, but each row appears only when its value is non-empty. The
     * website listener is attached again on every successful scan.
     */
    public void showContactOptions() {
        cardView.setVisibility(View.VISIBLE);
        if (!AppUtils.isEmpty(email)) {
            emailLayout.setVisibility(View.VISIBLE);
            emailAddressLayout.setVisibility(View.VISIBLE);
        }
        if (!AppUtils.isEmpty(website)) {
            websiteLayout.setVisibility(View.VISIBLE);
        }
        if (!AppUtils.isEmpty(phone)) {
            callLayout.setVisibility(View.VISIBLE);
            mobileLayout.setVisibility(View.VISIBLE);
        }

        try {
            websiteLayout.setOnClickListener(this::openWebsite);
        } catch (Exception ignore) {
        }
    }

    public void showProgressDialog() {
        progressDialog = new ProgressDialog(activity);
        // The dialog is cancelable, so the user can dismiss it with Back while recognition keeps
        // running; the result callback still fires.
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getString(R.string.msgWaitingScanningData));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setProgress(0);
        progressDialog.setMax(100);
        progressDialog.show();
    }

    public final void captureImage() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing happens when no app handles ACTION_IMAGE_CAPTURE. If the image file cannot be
        // created, the error is logged and the camera is not launched.
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = AppUtils.createImageFile(activity);
                photoPath = photoFile.getAbsolutePath();
            } catch (IOException ex) {
                AppUtils.logException(ex);
            }
            if (photoFile != null) {
                Uri photoURI = AppUtils.getFileUri(activity, photoFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                cameraLauncher.launch(cameraIntent);
            }
        }
    }
}
