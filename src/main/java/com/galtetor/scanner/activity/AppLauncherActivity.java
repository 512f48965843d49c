/*
 * Turns a package name, typed or picked from InstalledAppActivity, into a QR code whose text is
 * the package name prefixed with "appLauncher:". Each text change starts a QrBitmapTask, and
 * onQrCodeReady stores the finished text and bitmap in qrText and qrBitmap and shows the save and
 * share menu items. Those items call saveQrCode with the stored pair; ImageSaver writes the image
 * and its callback runs saveHistory, which records a history entry when saving. The menu items are
 * null until onCreateOptionsMenu runs, so each path that touches them checks for null first.
 */
package com.galtetor.scanner.activity;

import app.qrcode.AppUtils;
import app.qrcode.ImageSaver;
import app.qrcode.QrBitmapTask;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galtetor.scanner.R;
import com.galtetor.scanner.model.HistoryModel;

import app.data.HistoryRepository;

public class AppLauncherActivity extends BaseActivity {

    public EditText inputText;
    public ImageView outputImage;
    public MenuItem saveMenuItem, shareMenuItem;
    public Button seeAllAppButton;
    public String qrText;
    public Bitmap qrBitmap;
    public String qrContent;

    /**
     * Registered as a field initializer because an ActivityResultLauncher must be registered
     * before the activity is started. A returned "PackageName" extra is put into the input, which
     * fires the text watcher and rebuilds the code, and the cursor is then moved to the end of the
     * text.
     */
    public final ActivityResultLauncher<Intent> installedAppLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == RESULT_OK) {
                        try {
                            Intent data = result.getData();
                            if (data != null) {
                                String packageName = data.getStringExtra("PackageName");
                                inputText.setText(packageName);
                                inputText.requestFocus();
                                inputText.setSelection(inputText.getText().length());
                            }
                        } catch (Exception e) {
                            AppUtils.logException(e);
                        }
                    }
                }
            });

    /**
     * resetView is given the menu items, so it runs only once onCreateOptionsMenu has created
     * them.
     */
    private void updateMenuVisibility() {
        if (saveMenuItem != null) {
            AppUtils.resetView(outputImage, saveMenuItem, shareMenuItem);
        }
    }


    private void setupListeners() {
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field takes the else branch and hides the previous result instead
                // of encoding an empty name.
                if (s.length() != 0) {
                    // Input keeps its case, as package names are case-sensitive.
                    String input = s.toString();
                    if (!AppUtils.isEmpty(input)) {
                        // The prefix is 12 characters. saveHistory strips exactly 12, and
                        // saveQrCode requires more than 13.
                        input = "appLauncher:" + input;
                        generateQrCode(input);
                    }

                } else {
                    updateMenuVisibility();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        seeAllAppButton.setOnClickListener(this::onSeeAllAppsClick);

    }

    private void initViews() {
        setContentView(R.layout.activity_app_laucher);
        setSupportActionBar(findViewById(R.id.toolbar));
        inputText = findViewById(R.id.input_text_Result);
        outputImage = findViewById(R.id.outputBitmap);
        seeAllAppButton = findViewById(R.id.btn_seeAllApp);
        AppUtils.loadBannerAd(activity);
    }

    /**
     * A new task is made for each call, and the lambda captures input so the bitmap is stored with
     * the exact text it was built from.
     */
    public final void generateQrCode(String input) {
        QrBitmapTask qrBitmapTask = new QrBitmapTask();
        qrBitmapTask.prepareQrCode(input, activity);
        qrBitmapTask.setResultListener(bitmap -> {
            onQrCodeReady(input, bitmap);
        });
        qrBitmapTask.execute();
    }

    public final void onQrCodeReady(String input, Bitmap bitmap) {
        // qrText and qrBitmap are what the save and share handlers read, so they describe the last
        // code that finished rendering.
        qrBitmap = bitmap;
        qrText = input;
        // The menu does not exist yet when a text restored on rotation renders.
        if (saveMenuItem != null) {
            saveMenuItem.setVisible(true);
            shareMenuItem.setVisible(true);
        }
        outputImage.setImageBitmap(bitmap);
    }

    public final void onSeeAllAppsClick(View view) {
        Intent intent = new Intent(activity, InstalledAppActivity.class);
        installedAppLauncher.launch(intent);
    }

    public final boolean onSaveMenuClick(MenuItem item) {
        // Returning false leaves the click unconsumed, so onOptionsItemSelected still receives it
        // and passes it to the superclass.
        saveQrCode(false, qrText, qrBitmap);
        return false;
    }

    public final boolean onShareMenuClick(MenuItem item) {
        saveQrCode(true, qrText, qrBitmap);
        return false;
    }

    /**
     * Share hands the image path to noOpMessage and writes no history. Save uses the text after
     * the prefix as strTitle, so "appLauncher:com.example.app" becomes "com.example.app", and
     * passes the full text as qrContent.
     */
    public final void saveHistory(boolean isShare, String input, String imgPath) {
        if (isShare) {
            AppUtils.noOpMessage(activity, imgPath);
        } else {
            try {
                AppUtils.showSavedToast(appContext);
                qrContent = input;
                // Strip the "appLauncher:" prefix
                String strTitle = input.substring(12);
                HistoryRepository.getInstance(appContext, AppUtils.getDatabaseName())
                        .insert(new HistoryModel(strTitle, getString(R.string.strAppLauncher),
                        getResources().getResourceName(R.drawable.ic_bgapp), qrContent), "GenerateHistory");

            } catch (Exception e) {
                AppUtils.logException(e);
            }
        }
    }

    public final void saveQrCode(boolean isShare, String input, Bitmap bitmap) {
        // With the 12-character prefix, a one-letter name ("appLauncher:a", 13 characters) is
        // rejected with msgInvalid, while a two-letter name (14 characters) passes.
        if (input.length() > 13) {
            if (!isShare) {
                // Only saving shows a progress toast; sharing starts without one.
                AppUtils.showToast(appContext, getString(R.string.saving));
            }
            ImageSaver imageSaver = new ImageSaver(input, bitmap, activity, isShare);
            imageSaver.setCallback(imgPath -> {
                saveHistory(isShare, input, imgPath);
            });
            imageSaver.execute();

        } else {
            AppUtils.showToast(appContext, getString(R.string.msgInvalid));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles results delivered through the request-code path for code 1 the same way as
        // installedAppLauncher's callback: a failed read is logged and stops here, while a failed
        // update of the field is ignored.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String result = null;
            try {
                if (data != null) {
                    result = data.getStringExtra("PackageName");
                }
            } catch (Exception e) {
                AppUtils.logException(e);
                return;
            }
            try {
                inputText.setText(result);
                inputText.requestFocus();
                inputText.setSelection(inputText.getText().length());
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first, because BaseActivity sets activity and appContext there
        // and initViews passes activity to loadBannerAd. initViews must precede setupToolbar,
        // which needs the action bar it installs, and setupListeners, which needs the views it
        // finds.
        super.onCreate(savedInstanceState);
        initViews();
        setupToolbar(R.string.strAppLauncher);
        setupListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.nav_items, menu);

        saveMenuItem = menu.findItem(R.id.nav_save);
        shareMenuItem = menu.findItem(R.id.nav_share);
        // Both handlers read qrText and qrBitmap as left by the last finished render.
        saveMenuItem.setOnMenuItemClickListener(this::onSaveMenuClick);
        shareMenuItem.setOnMenuItemClickListener(this::onShareMenuClick);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's up button, enabled by setupToolbar, closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
