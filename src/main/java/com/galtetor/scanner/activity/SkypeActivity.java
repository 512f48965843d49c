/*
 * Builds a QR code from "skype:" plus the name as the user types it, shows the image, and lets the
 * user save or share it from the toolbar menu. Each text change starts a QrBitmapTask. Its
 * callback stores the bitmap and its text in qrBitmap and skypeText and shows the menu items. The
 * save and share items pass that shared state to ImageSaver. On a save, handleSaveResult adds a
 * record under "GenerateHistory". saveItem and shareItem stay null until the menu is inflated, so
 * code that touches them checks for null first.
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
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.galtetor.scanner.R;
import com.galtetor.scanner.model.HistoryModel;

import app.data.HistoryRepository;

public class SkypeActivity extends BaseActivity {

    //region - - Define variables
    public EditText skypeInput;
    public ImageView qrImageView;
    /**
     * Written by onQrGenerated together with skypeText and read by exportQrImage, so the image and
     * its text always come from the same generation.
     */
    public Bitmap qrBitmap;
    public MenuItem saveItem, shareItem;
    /**
     * lastSkypeText holds the text of the last save; skypeText holds the text of the last
     * generated code.
     */
    public String lastSkypeText, skypeText;
    //endregion

    //region - - Clear output
    private void clearOutput() {
        // Before the menu exists there are no items to reset, so an emptied field then does
        // nothing.
        if (saveItem != null) AppUtils.resetView(qrImageView, saveItem, shareItem);
    }
    //endregion

    //region - - Generate Skype as QR
    private void generateQr(final String msg) {
        QrBitmapTask task = new QrBitmapTask();
        task.prepareQrCode(msg, activity);
        // Each task's listener captures its own msg, so the text stored with a bitmap is the one
        // that bitmap was made from, even if tasks finish out of order.
        task.setResultListener(bitmap -> SkypeActivity.this.onQrGenerated(msg, bitmap));
        task.execute();
    }
    //endregion

    //region - - Text change listener
    private void setupTextWatcher() {
        skypeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0) {
                    String skypeName = s.toString();
                    if (!AppUtils.isEmpty(skypeName)) {
                        String skype = "skype:" + skypeName;
                        generateQr(skype);
                    }
                } else {
                    // Clearing the field resets the output instead of encoding a bare "skype:".
                    clearOutput();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
    //endregion

    //region - - Initialize Layout
    private void initLayout() {
        setContentView(R.layout.activity_skype);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        skypeInput = findViewById(R.id.txtSkype);
        qrImageView = findViewById(R.id.outputBitmap);

        AppUtils.loadBannerAd(activity);
    }
    //endregion

    //region - - When qr generated then proceed to save and share
    private void onQrGenerated(String skype, Bitmap bmp) {
        qrBitmap = bmp;
        skypeText = skype;
        qrImageView.setImageBitmap(bmp);
        // Save and share become visible only once a bitmap exists, and only once the menu exists
        // (a text restored after rotation renders before it).
        if (saveItem != null) {
            saveItem.setVisible(true);
            shareItem.setVisible(true);
        }
    }

    private boolean onSaveClicked(MenuItem item) {
        exportQrImage(false, skypeText, qrBitmap);
        // Returning false does not consume the click, so it also goes on to onOptionsItemSelected.
        return false;
    }

    private boolean onShareClicked(MenuItem item) {
        exportQrImage(true, skypeText, qrBitmap);
        return false;
    }
    //endregion

    //region - - When qr saved then add it into history
    private void handleSaveResult(boolean isShare, String skype, String path) {
        if (isShare) {
            // Sharing adds no history; only the path is handed to noOpMessage.
            AppUtils.noOpMessage(activity, path);
            return;
        }
        try {
            AppUtils.showSavedToast(appContext);
            lastSkypeText = skype;
            // Text made by generateQr always begins with "skype:", so every saved code is
            // recorded.
            if (lastSkypeText.contains("skype:")) {
                HistoryModel history = new HistoryModel(lastSkypeText, getString(R.string.strSkype), getResources().getResourceName(R.drawable.ic_bgskype), lastSkypeText);
                HistoryRepository repo = HistoryRepository.getInstance(appContext, AppUtils.getDatabaseName());
                repo.insert(history, "GenerateHistory");
            }
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }
    }

    private void exportQrImage(boolean isShare, String skype, Bitmap bmp) {
        if (!isShare)
            AppUtils.showToast(appContext, getString(R.string.saving));

        ImageSaver saver = new ImageSaver(skype, bmp, activity, isShare);
        // The callback captures isShare and skype as they were at click time, not as they are when
        // saving finishes.
        saver.setCallback(path -> SkypeActivity.this.handleSaveResult(isShare, skype, path));
        saver.execute();
    }
    //endregion

    //region - - On Activity Created
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
        // setupToolbar runs after initLayout, which has already installed the toolbar as the
        // action bar.
        setupToolbar(R.string.strSkype);
        setupTextWatcher();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.nav_items, menu);

        // The items are kept so onQrGenerated and clearOutput can show or reset them later.
        saveItem = menu.findItem(R.id.nav_save);
        shareItem = menu.findItem(R.id.nav_share);

        saveItem.setOnMenuItemClickListener(item -> SkypeActivity.this.onSaveClicked(item));
        shareItem.setOnMenuItemClickListener(item -> SkypeActivity.this.onShareClicked(item));

        return super.onCreateOptionsMenu(menu);
    }
    //endregion

    //region - - Handle toolbar back button
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) arrow closes this activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    //endregion
}
