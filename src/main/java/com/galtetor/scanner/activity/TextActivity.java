package com.galtetor.scanner.activity;

import app.qrcode.AppUtils;
import app.qrcode.ImageSaver;
import app.qrcode.QrBitmapTask;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.galtetor.scanner.R;
import com.galtetor.scanner.model.HistoryModel;
import com.galtetor.scanner.utils.CollapsedHintTextInputLayout;
import com.galtetor.scanner.utils.SwitchMultiButton;
import app.data.HistoryRepository;

/**
 * Screen for generating QR codes and barcodes from text.
 * QR mode is the default; the switch toggles barcode mode.
 */
public class TextActivity extends BaseActivity {

    // view references
    private EditText inputText;
    private CollapsedHintTextInputLayout inputLayout;
    private ImageView qrImageView;
    private ImageView barcodeImageView;
    private SwitchMultiButton switchButton;
    private MenuItem saveMenuItem;
    private MenuItem shareMenuItem;

    // holds the most recently generated bitmap for save/share
    private Bitmap resultBitmap;
    // holds the most recently rendered text for save/share
    private String resultText;
    // text last logged to history
    private String lastText;

    // mode: 0 = QR, 1 = barcode
    private int mode = QrBitmapTask.MODE_QR;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        setupToolbar(R.string.strText);
        setupTextWatcher();

        // toggle the output views whenever the user picks a different mode tab
        switchButton.setOnSwitchListener((position, name) -> {
            // Position 0 is the QR tab, matching the tab order set in initViews. Any other
            // position means barcode.
            if (position == 0) {
                mode = QrBitmapTask.MODE_QR;
                qrImageView.setVisibility(View.VISIBLE);
                barcodeImageView.setVisibility(View.GONE);
                // QR mode allows up to 1000 characters and barcode mode allows 80. setFilters only
                // checks later edits, so text already longer than the new limit stays in the
                // field.
                inputLayout.setCounterMaxLength(1000);
                inputText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1000)});

                // if the field already has text, regenerate immediately in QR mode
                if (!inputText.getText().toString().isEmpty()) {
                    renderText(inputText.getText().toString());
                }
            } else {
                mode = QrBitmapTask.MODE_BARCODE;
                barcodeImageView.setVisibility(View.VISIBLE);
                qrImageView.setVisibility(View.GONE);
                // The placeholder shows until the new barcode bitmap arrives from the task below.
                barcodeImageView.setImageResource(R.drawable.ic_barcode_placeholder);
                inputLayout.setCounterMaxLength(80);
                inputText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(80)});

                // if the field already has text, regenerate immediately in barcode mode
                if (!inputText.getText().toString().isEmpty()) {
                    renderText(inputText.getText().toString());
                }
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.nav_items, menu);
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
     * builds a QR or barcode bitmap for {@code text} on a background task,
     * then shows it and enables save/share.
     *
     * @param text characters to encode.
     */
    private void renderText(String text) {
        QrBitmapTask task = new QrBitmapTask();

        // Mode is read here to choose the encoder. showResult reads it again when the bitmap
        // arrives, to pick the view.
        if (mode == QrBitmapTask.MODE_BARCODE) {
            // Bottom padding is in pixels and is set on every barcode render, so it stays at 20.
            barcodeImageView.setPadding(0, 0, 0, 20);
            task.prepareBarcode(text, activity);

        } else {
            task.prepareQrCode(text, activity);
        }

        // The lambda captures text, so resultText holds the string that was encoded, not whatever
        // the field holds when the bitmap arrives.
        task.setResultListener(bitmap -> showResult(text, bitmap));
        task.execute();
    }


    private boolean onSaveClicked(MenuItem item) {
        saveOrShare(false, resultText, resultBitmap);
        // Returning false lets the click continue to onOptionsItemSelected, which finishes only
        // for the home item.
        return false;
    }


    private boolean onShareClicked(MenuItem item) {
        saveOrShare(true, resultText, resultBitmap);
        // As with save, false passes the click on.
        return false;
    }


    /**
     * hands off to ImageSaver which persists (or shares) the bitmap then
     * calls back with the result message.
     *
     * @param isShareDialog {@code true} to share; {@code false} to save.
     * @param text          original text, passed on to the saver and to history.
     * @param bitmap        the generated QR / barcode image to save or share.
     */
    private void saveOrShare(boolean isShareDialog, String text, Bitmap bitmap) {
        // Only a save shows the progress toast. A share gets just the saver's result message
        // later.
        if (!isShareDialog) {
            AppUtils.showToast(appContext, getString(R.string.saving));
        }

        ImageSaver imageSaver = new ImageSaver(text, bitmap, activity, isShareDialog);
        imageSaver.setCallback(result -> saveHistory(isShareDialog, text, result));
        imageSaver.execute();
    }


    /**
     * shows the generated bitmap and enables the save/share menu items.
     * Called back from {@link #renderText} once the bitmap is ready.
     *
     * @param text    original text the bitmap encodes.
     * @param bitmap  the generated QR or barcode image.
     */
    private void showResult(String text, Bitmap bitmap) {
        resultBitmap = bitmap;
        resultText = text;

        if (mode == QrBitmapTask.MODE_BARCODE) {
            barcodeImageView.setImageBitmap(bitmap);
        } else {
            qrImageView.setImageBitmap(bitmap);
        }

        // Bitmap and text are stored before the items are shown, so a later save or share uses
        // this result. The menu does not exist yet when a text restored on rotation renders.
        if (saveMenuItem != null) {
            saveMenuItem.setVisible(true);
            shareMenuItem.setVisible(true);
        }
    }


    /**
     * logs the generated item to history after a save.
     * A share only passes the result message on.
     *
     * @param isDialog {@code true} for a share, which only passes the result message on.
     * @param text     original text saved to history.
     * @param result   result message from the saver.
     */
    private void saveHistory(boolean isDialog, String text, String result) {

        if (isDialog) {
            AppUtils.noOpMessage(activity, result);
            return;

        }

        try {
            AppUtils.showSavedToast(appContext);
            // The same text goes in as both title and content of the entry, with the current mode
            // passed along.
            lastText = text;

            HistoryRepository repo = HistoryRepository.getInstance(appContext, AppUtils.getDatabaseName());
            repo.insert(new HistoryModel(lastText, getString(R.string.strText),
                    getResources().getResourceName(R.drawable.ic_bgtext), text, mode),
                    "GenerateHistory");

        } catch (Exception e) {
            // A failure is only logged. The saved toast has already been shown by then.
            AppUtils.logException(e);
        }
    }


    private void setupTextWatcher() {
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Every edit starts a new render task. An emptied field instead resets whichever
                // view belongs to the current mode.
                if (s.length() != 0) {
                    renderText(s.toString());
                } else {
                    if (mode == QrBitmapTask.MODE_BARCODE) {
                        AppUtils.resetViewForType(barcodeImageView, saveMenuItem, shareMenuItem, mode);
                    } else {
                        AppUtils.resetViewForType(qrImageView, saveMenuItem, shareMenuItem, mode);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    private void initViews() {
        setContentView(R.layout.activity_text);
        setSupportActionBar(findViewById(R.id.toolbar));
        inputText = findViewById(R.id.input_text_Result);
        inputLayout = findViewById(R.id.input_layout_text);
        qrImageView = findViewById(R.id.outputBitmap);
        barcodeImageView = findViewById(R.id.outputBarcodeBitmap);
        switchButton = findViewById(R.id.switchButton);

        // Tab order here sets the positions the switch listener tests: QR is 0 and barcode is 1.
        switchButton.setTabTexts(getString(R.string.strQR), getString(R.string.strBarcode));
        AppUtils.loadBannerAd(activity);
    }



}
