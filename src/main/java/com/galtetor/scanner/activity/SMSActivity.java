/*
 * Builds an SMS QR code from a phone field and a message field, rebuilding it whenever either
 * field changes. Text watchers store the typed values and call generateCode, which rewrites a
 * shared "smsto:phone:message" buffer and renders it off the UI thread through QrBitmapTask.
 * showBitmap then displays the image and reveals the save and share menu items. Both menu actions
 * hand the current buffer and the last bitmap to ImageSaver, whose callback writes a history entry
 * for saves only.
 */
package com.galtetor.scanner.activity;

import app.qrcode.AppUtils;
import app.qrcode.ImageSaver;
import app.qrcode.QrBitmapTask;
import app.data.HistoryRepository;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.galtetor.scanner.R;
import com.galtetor.scanner.model.HistoryModel;
import com.google.android.material.textfield.TextInputEditText;

public class SMSActivity extends BaseActivity {

    /**
     * Last bitmap delivered by QrBitmapTask; this is what save and share export.
     */
    public Bitmap bitmap;
    public String phone, message;
    public MenuItem saveItem, shareItem;
    public TextInputEditText txtPhone, txtMessage;
    public ImageView outputImage;
    /**
     * Its six-character "smsto:" prefix is kept by generateCode, which only replaces what follows
     * it.
     */
    public final StringBuffer smsUri = new StringBuffer("smsto:");
    /**
     * Reused for each saved history entry and emptied with setLength(0) before each one.
     */
    public final StringBuilder historyText = new StringBuilder();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setupToolbar(R.string.strSMS);
        addTextWatchers();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.nav_items, menu);
        saveItem = menu.findItem(R.id.nav_save);
        shareItem = menu.findItem(R.id.nav_share);
        // The listeners return false, so Android still passes the click on to
        // onOptionsItemSelected, which hands it to super.
        saveItem.setOnMenuItemClickListener(this::onSaveClicked);
        shareItem.setOnMenuItemClickListener(this::onShareClicked);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The toolbar's up arrow closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void addTextWatchers() {
        this.txtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Stored before any check so that generateCode and applyMenuVisibility see the
                // current value.
                phone = s.toString();
                // A non-empty phone that fails the number check clears the code, as the phone
                // screen does, instead of regenerating it.
                if (s.length() != 0) {
                    if (AppUtils.isPhoneNumber(phone)) {
                        generateCode();
                    } else {
                        AppUtils.resetView(outputImage, saveItem, shareItem);
                    }
                } else {
                    // An emptied phone field is handled like an emptied message: the code is
                    // cleared or rebuilt from the other field.
                    applyMenuVisibility();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        this.txtMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                message = s.toString();
                if (s.length() != 0) {
                    // Unlike the phone, any non-empty message regenerates the code without
                    // validation.
                    generateCode();
                } else {
                    applyMenuVisibility();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void initViews() {
        setContentView(R.layout.activity_sms);
        setSupportActionBar(findViewById(R.id.toolbar));
        this.txtPhone = findViewById(R.id.txtPhone);
        this.txtMessage = findViewById(R.id.txtMessage);
        this.outputImage = findViewById(R.id.outputBitmap);
        AppUtils.loadBannerAd(activity);
    }

    private void applyMenuVisibility() {
        // The menu is created after onCreate, so watchers can fire before saveItem exists. The
        // code is cleared only when both fields are empty; otherwise it is rebuilt from the field
        // left.
        if (AppUtils.isEmpty(phone) && AppUtils.isEmpty(message)) {
            if (saveItem != null) AppUtils.resetView(outputImage, saveItem, shareItem);
        } else {
            generateCode();
        }
    }

    private void generateCode() {
        // Keep the "smsto:" prefix and rebuild the rest
        smsUri.delete(6, smsUri.length());
        // With phone "555" and message "Hi" the buffer becomes "smsto:555:Hi". With no phone the
        // separator is still written, giving "smsto::Hi", so the message stays in the third part.
        if (!AppUtils.isEmpty(phone)) {
            smsUri.append(phone).append(":");
        } else {
            smsUri.append(":");
        }
        if (!AppUtils.isEmpty(message)) {
            smsUri.append(message);
        }
        // A new task is created for every edit, and each result is passed to showBitmap.
        QrBitmapTask bitmapTask = new QrBitmapTask();
        bitmapTask.prepareQrCode(smsUri.toString(), activity);
        bitmapTask.setResultListener(this::showBitmap);
        bitmapTask.execute();
    }

    private void showBitmap(final Bitmap bitmap) {
        this.bitmap = bitmap;
        this.outputImage.setImageBitmap(bitmap);
        // saveItem is null until the options menu has been created.
        if (saveItem != null && !AppUtils.isEmpty(smsUri)) {
            saveItem.setVisible(true);
            shareItem.setVisible(true);
        }
    }

    private boolean onSaveClicked(final MenuItem item) {
        exportCode(false, smsUri.toString(), this.bitmap);
        return false;
    }

    private boolean onShareClicked(final MenuItem item) {
        exportCode(true, smsUri.toString(), this.bitmap);
        return false;
    }

    /**
     * Runs as ImageSaver's callback with the path of the written image. Shares only pass that path
     * to noOpMessage and are not recorded.
     */
    private void saveHistory(boolean isShareAction, String qrCode, String bitmapPath) {
        if (isShareAction) {
            AppUtils.noOpMessage(activity, bitmapPath);
            return;
        }
        try {
            AppUtils.showSavedToast(appContext);
            historyText.setLength(0);
            // Index 0 is "smsto", 1 the phone, 2 the whole message, colons included. "smsto::Hi"
            // gives an empty phone, and "smsto:555:" an empty message, which is not recorded.
            String[] phoneMessage = qrCode.split(":", 3);
            if (phoneMessage.length > 1) {
                final String phone = phoneMessage[1];
                // This line is added whenever a second part exists. For "smsto::Hi" it therefore
                // shows the label with an empty number.
                historyText.append(getString(R.string.strPhoneNumber)).append(": ").append(phone).append("\n");
            }
            if (phoneMessage.length > 2 && !AppUtils.isEmpty(phoneMessage[2])) {
                final String message = phoneMessage[2];
                historyText.append(getString(R.string.strMessage)).append(": ").append(message);
            }
            try {
                // Has its own try, so a failed insert is only logged and does not trigger the
                // outer error toast.
                HistoryRepository.getInstance(appContext, AppUtils.getDatabaseName()).insert(new HistoryModel(historyText.toString(), getString(R.string.strSMS), getResources().getResourceName(R.drawable.ic_bgsms), qrCode), "GenerateHistory");
            } catch (Exception e) {
                AppUtils.logException(e);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            // Other failures while building the entry are logged and reported to the user with a
            // toast.
            AppUtils.showToast(appContext, getString(R.string.strErrorNotFound));
        }
    }

    private void exportCode(boolean isShareAction, String data, Bitmap bitmap) {
        // Only saving shows a progress toast; sharing starts silently.
        if (!isShareAction) {
            AppUtils.showToast(appContext, getString(R.string.saving));
        }
        final ImageSaver imageSaver = new ImageSaver(data, bitmap, activity, isShareAction);
        // The same data string that was encoded is passed on as the history entry's qrCode, so
        // saveHistory can split it back into phone and message.
        imageSaver.setCallback((bitmapPath) -> saveHistory(isShareAction, data, bitmapPath));
        imageSaver.execute();
    }
}
