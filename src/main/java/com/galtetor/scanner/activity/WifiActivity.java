/*
 * Builds a Wi-Fi network QR code from an SSID field, a password field, an encryption radio group
 * and a hidden-network checkbox. Each edit or option change stores the field values and then
 * either rebuilds the WIFI: payload and renders it on a background QrBitmapTask, or resets the
 * preview when both text fields are empty. The rendered bitmap and the shared payload buffer feed
 * the save and share menu items, which hand them to ImageSaver. A completed save writes a readable
 * summary to history, while a share only passes the saver's message on.
 */
package com.galtetor.scanner.activity;

import app.qrcode.AppUtils;
import app.qrcode.ImageSaver;
import app.qrcode.QrBitmapTask;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galtetor.scanner.R;
import com.galtetor.scanner.model.HistoryModel;
import com.google.android.material.textfield.TextInputEditText;
import app.data.HistoryRepository;

public class WifiActivity extends BaseActivity {

    // view references
    private TextInputEditText nameInput;
    private TextInputEditText passwordInput;
    private CheckBox hiddenCheckBox;
    private RadioGroup encryptionGroup;
    private ImageView qrImageView;
    private MenuItem saveMenuItem;
    private MenuItem shareMenuItem;

    // holds the most recently generated bitmap for save/share
    private Bitmap resultBitmap;
    // reusable buffer that accumulates the WIFI: payload string
    private final StringBuffer payload = new StringBuffer("WIFI:");
    // reusable buffer for the human-readable summary stored in history
    private final StringBuffer summary = new StringBuffer();
    // current SSID from the name field
    private String ssid;
    // current password from the password field
    private String password;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views are bound first because the watchers set up next attach to them.
        initViews();
        setupToolbar(R.string.strWiFi);
        setupTextWatchers();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.nav_items, menu);
        // These items stay null until the menu is created, which is why the other methods check
        // saveMenuItem for null before touching them.
        this.saveMenuItem = menu.findItem(R.id.nav_save);
        this.shareMenuItem = menu.findItem(R.id.nav_share);

        saveMenuItem.setOnMenuItemClickListener(this::onSaveClicked);
        shareMenuItem.setOnMenuItemClickListener(this::onShareClicked);

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Resets the preview only when both SSID and password are empty. Clearing just one field, or
     * changing the encryption or hidden option, rebuilds the payload from what is left.
     */
    private void updateMenuState() {
        if (AppUtils.isEmpty(ssid) && AppUtils.isEmpty(password)) {
            // The reset waits for the menu, because it needs both items.
            if (saveMenuItem != null) AppUtils.resetView(qrImageView, saveMenuItem, shareMenuItem);
        } else {
            buildPayload();
        }
    }


    /**
     * Clears everything after the five-character WIFI: prefix and appends each field again. For
     * example, SSID Home, a button labelled WPA, password abc and an unchecked box give
     * WIFI:S:Home;T:WPA;P:abc;H:false;.
     */
    private void buildPayload() {
        // keep the "WIFI:" prefix, drop the rest
        payload.delete(5, payload.length());

        // An empty SSID writes only the separator, giving WIFI:;T:... with no S: field.
        if (!AppUtils.isEmpty(ssid)) {
            payload.append("S:").append(ssid).append(";");
        } else {
            payload.append(";");
        }

        // The checked button's label becomes the T: value as it appears on screen.
        RadioButton radioButton = findViewById(encryptionGroup.getCheckedRadioButtonId());
        payload.append("T:").append(radioButton.getText()).append(";");

        // An empty password still writes the marker, as P:;.
        if (!AppUtils.isEmpty(password)) {
            payload.append("P:").append(password).append(";");
        } else {
            payload.append("P:").append(";");
        }

        // The checkbox state is written as the text true or false.
        payload.append("H:").append(hiddenCheckBox.isChecked()).append(";");

        // Each rebuild starts a new task, and showResult keeps whichever bitmap it is handed for
        // later save or share.
        QrBitmapTask task = new QrBitmapTask();
        task.prepareQrCode(payload.toString(), activity);
        task.setResultListener(this::showResult);
        task.execute();
    }


    /**
     * Passes the payload as it stands at the click, together with the last bitmap delivered to
     * showResult.
     */
    private boolean onSaveClicked(MenuItem item) {
        saveOrShare(false, payload.toString(), resultBitmap);
        return false;
    }


    private boolean onShareClicked(MenuItem item) {
        saveOrShare(true, payload.toString(), resultBitmap);
        return false;
    }


    /**
     * A save pulls the SSID, password and type back out of the payload through
     * AppUtils.extractBetween with the S:, P: and T: markers and ';'. It stores them as a
     * three-line summary alongside the raw payload.
     */
    private void saveHistory(boolean isDialog, String text, String result) {

        if (isDialog) {
            AppUtils.noOpMessage(activity, result);
            return;
        }

        try {
            AppUtils.showSavedToast(appContext);

            // This local ssid hides the field, so the field keeps the live value from the name
            // input.
            String ssid = AppUtils.extractBetween(text, "S:", ";");
            String passwrd = AppUtils.extractBetween(text, "P:", ";");
            String type = AppUtils.extractBetween(text, "T:", ";");

            // The buffer is reused across saves, so it is emptied first.
            summary.setLength(0);
            summary.append("SSID : ").append(ssid).append("\n");
            summary.append("Pass : ").append(passwrd).append("\n");
            summary.append("Type : ").append(type);

            // A failing insert is logged here on its own, after the saved toast has already been
            // shown.
            try {
                HistoryRepository repo = HistoryRepository.getInstance(appContext, AppUtils.getDatabaseName());
                repo.insert(new HistoryModel(summary.toString(), getString(R.string.strWiFi),
                        getResources().getResourceName(R.drawable.ic_bgwifi), text),
                        "GenerateHistory");

            } catch (Exception e) {
                AppUtils.logException(e);
            }

        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }


    /**
     * Only a save shows the saving toast; both paths route the saver's result to saveHistory along
     * with the same text.
     */
    private void saveOrShare(boolean isShareDialog, String text, Bitmap bitmap) {

        if (!isShareDialog) {
            AppUtils.showToast(appContext, getString(R.string.saving));
        }

        ImageSaver imageSaver = new ImageSaver(text, bitmap, activity, isShareDialog);
        imageSaver.setCallback(result -> saveHistory(isShareDialog, text, result));
        imageSaver.execute();
    }


    /**
     * Keeps the bitmap for save and share, and shows the menu items only once the menu exists.
     */
    private void showResult(Bitmap bitmap) {
        this.resultBitmap = bitmap;
        qrImageView.setImageBitmap(bitmap);

        if (saveMenuItem != null && !AppUtils.isEmpty(payload.toString())) {
            saveMenuItem.setVisible(true);
            shareMenuItem.setVisible(true);
        }
    }


    private void setupTextWatchers() {
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The value is stored before branching so that buildPayload and updateMenuState
                // read the new text.
                ssid = s.toString();

                if (s.length() != 0) {
                    buildPayload();
                } else {
                    // Emptying the SSID still rebuilds when a password remains.
                    updateMenuState();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                password = s.toString();

                if (s.length() != 0) {
                    buildPayload();
                } else {
                    updateMenuState();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Option changes go through updateMenuState, so they trigger a render only while at least
        // one text field has content.
        encryptionGroup.setOnCheckedChangeListener((group, checkedId) -> updateMenuState());
        hiddenCheckBox.setOnCheckedChangeListener((box, checked) -> updateMenuState());
    }


    private void initViews() {
        setContentView(R.layout.activity_wifi);
        this.setSupportActionBar(findViewById(R.id.toolbar));

        nameInput = findViewById(R.id.txtName);
        passwordInput = findViewById(R.id.txtPassword);
        hiddenCheckBox = findViewById(R.id.chkHidden);
        encryptionGroup = findViewById(R.id.rdEncryption);
        qrImageView = findViewById(R.id.outputBitmap);
        AppUtils.loadBannerAd(activity);
    }
}
