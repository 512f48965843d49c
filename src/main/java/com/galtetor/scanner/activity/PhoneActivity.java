/*
 * Turns a typed phone number into a "tel:" QR code, then saves or shares it. The watcher on the
 * single input hides the QR for empty or rejected text and otherwise sends "tel:" plus the text to
 * generateQr. displayQr shows the QrBitmapTask result and stores both the bitmap and the URI it
 * was drawn from. The menu items pass those stored values to ImageSaver, and a save adds the URI
 * to history.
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

public class PhoneActivity extends BaseActivity {

    // Phone input field and QR display elements
    public EditText phoneInput;
    public ImageView qrImageView;
    public MenuItem saveMenuItem;
    public MenuItem shareMenuItem;
    public Bitmap qrBitmap;

    // QR data fields and string buffers
    public String qrText;
    public String telUri;
    /**
     * Starts as "tel:" and is used only by the else branch of onQrSaved, which appends to it
     * without clearing it first.
     */
    public final StringBuffer telBuffer = new StringBuffer("tel:");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setupToolbar(R.string.strPhoneNumber);
        setupPhoneWatcher();
    }

    private void initViews() {
        setContentView(R.layout.activity_phone);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        phoneInput = findViewById(R.id.txtPhone);
        qrImageView = findViewById(R.id.outputBitmap);
        AppUtils.loadBannerAd(activity);
    }

    private void setupPhoneWatcher() {
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text hides at once; otherwise AppUtils.isPhoneNumber decides, so an
                // accepted entry such as 12345 renders as "tel:12345" and a rejected one resets
                // the QR.
                if (s.length() == 0) {
                    hideQr(PhoneActivity.this);
                } else if (AppUtils.isPhoneNumber(s.toString())) {
                    String phoneNumber = s.toString();
                    if (!AppUtils.isEmpty(phoneNumber)) {
                        String uriWithScheme = "tel:" + phoneNumber;
                        showQr(PhoneActivity.this, uriWithScheme);
                    }
                } else {
                    hideQr(PhoneActivity.this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Static entry points the watcher calls with PhoneActivity.this; they forward to the
     * instance's generateQr and updateMenuVisibility.
     */
    public static void showQr(PhoneActivity phoneActivity, String uriWithScheme) {
        phoneActivity.generateQr(uriWithScheme);
    }

    public static void hideQr(PhoneActivity phoneActivity) {
        phoneActivity.updateMenuVisibility();
    }

    private void updateMenuVisibility() {
        if (saveMenuItem != null) {
            AppUtils.resetView(qrImageView, saveMenuItem, shareMenuItem);
        }
    }

    private void generateQr(String uriWithScheme) {
        QrBitmapTask qrTask = new QrBitmapTask();
        qrTask.prepareQrCode(uriWithScheme, activity);
        // The URI is captured in the lambda so displayQr stores the text that matches this bitmap;
        // qrText changes only when a render finishes.
        qrTask.setResultListener(bitmap -> displayQr(uriWithScheme, bitmap));
        qrTask.execute();
    }

    private void displayQr(String uriWithScheme, Bitmap bitmap) {
        qrBitmap = bitmap;
        qrText = uriWithScheme;
        qrImageView.setImageBitmap(qrBitmap);
        // The menu does not exist yet when a number restored on rotation renders.
        if (saveMenuItem != null) {
            saveMenuItem.setVisible(true);
            shareMenuItem.setVisible(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.nav_items, menu);
        saveMenuItem = menu.findItem(R.id.nav_save);
        shareMenuItem = menu.findItem(R.id.nav_share);

        // Each click reads qrText and qrBitmap as left by the last displayQr; both are still null
        // before any QR has been drawn. Returning false leaves the click for
        // onOptionsItemSelected.
        saveMenuItem.setOnMenuItemClickListener(item -> {
            saveOrShare(false, qrText, qrBitmap);
            return false;
        });
        shareMenuItem.setOnMenuItemClickListener(item -> {
            saveOrShare(true, qrText, qrBitmap);
            return false;
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * No field checks run here, unlike the payment screen; the saving toast appears only for a
     * save.
     */
    private void saveOrShare(boolean shareFlag, String uriWithScheme, Bitmap bitmap) {
        if (!shareFlag) {
            AppUtils.showToast(appContext, getString(R.string.saving));
        }
        ImageSaver imageSaver = new ImageSaver(uriWithScheme, bitmap, activity, shareFlag);
        imageSaver.setCallback(result -> onQrSaved(shareFlag, uriWithScheme, result));
        imageSaver.execute();
    }

    private void onQrSaved(boolean shareFlag, String uriWithScheme, String resultFilePath) {
        if (shareFlag) {
            AppUtils.noOpMessage(activity, resultFilePath);
        } else {
            try {
                AppUtils.showSavedToast(appContext);
                telUri = uriWithScheme;
                // URIs built by the watcher all start with "tel:", so they take this branch and
                // the URI is stored as both the display text and the raw data.
                if (uriWithScheme.contains("tel:")) {
                    try {
                        HistoryModel historyModel = new HistoryModel(telUri,
                                getString(R.string.strPhone),
                                getResources().getResourceName(R.drawable.ic_bgphone),
                                uriWithScheme);
                        HistoryRepository.getInstance(appContext, AppUtils.getDatabaseName())
                                .insert(historyModel, "GenerateHistory");
                    } catch (Exception e) {
                        AppUtils.logException(e);
                    }
                } else {
                    // For any other value, telBuffer gets it appended: the first use yields "tel:"
                    // plus the value, and later uses extend the earlier text.
                    try {
                        telBuffer.append(telUri);
                        HistoryModel historyModel = new HistoryModel(telBuffer.toString(),
                                getString(R.string.strPhone),
                                getResources().getResourceName(R.drawable.ic_bgphone),
                                uriWithScheme);
                        HistoryRepository.getInstance(appContext, AppUtils.getDatabaseName())
                                .insert(historyModel, "GenerateHistory");
                    } catch (Exception e) {
                        AppUtils.logException(e);
                    }
                }
            } catch (Exception e) {
                AppUtils.logException(e);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen; any other item goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
