package com.galtetor.scanner.activity;

import app.qrcode.AppUtils;
import app.qrcode.ImageSaver;
import app.qrcode.QrBitmapTask;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;

import com.galtetor.scanner.R;
import com.galtetor.scanner.model.HistoryModel;
import app.data.HistoryRepository;

public class URLActivity extends BaseActivity {

    // view references
    private EditText urlInput;
    private ImageView qrImageView;
    private MenuItem saveMenuItem;
    private MenuItem shareMenuItem;

    // holds the most recently rendered URL string for save/share
    private String resultText;
    // holds the most recently generated bitmap for save/share
    private Bitmap resultBitmap;
    // reusable buffer used to prepend "http://" to the url
    private final StringBuffer urlBuffer = new StringBuffer();
    // url last logged to history
    private String lastUrl;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        setupToolbar(R.string.strUrl);
        setupTextWatcher();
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
     * called when the field is emptied. Resets the QR preview once the menu
     * exists.
     */
    private void resetPreview() {
        if (saveMenuItem != null) {
            AppUtils.resetView(qrImageView, saveMenuItem, shareMenuItem);
        }
    }


    /**
     * generates a QR code bitmap for {@code text} on a background task,
     * then calls {@link #showResult} to display it and enable save/share.
     *
     * @param text url string to encode as a QR code.
     */
    private void generateFromUrl(String text) {
        QrBitmapTask task = new QrBitmapTask();
        task.prepareQrCode(text, activity);
        // The lambda captures text, so resultText is the url that was encoded even if the field
        // has changed since.
        task.setResultListener(bitmap -> showResult(text, bitmap));
        task.execute();
    }


    private boolean onSaveClicked(MenuItem item) {
        // Returning false passes the click on to onOptionsItemSelected, which acts only on the
        // home item.
        saveOrShare(false, resultText, resultBitmap);
        return false;
    }


    private boolean onShareClicked(MenuItem item) {
        saveOrShare(true, resultText, resultBitmap);
        return false;
    }


    /**
     * hands the current bitmap to ImageSaver for saving or sharing.
     * Result is passed to {@link #saveHistory}.
     *
     * @param isShareDialog {@code true} to share; {@code false} to save.
     * @param text          url string; passed on to the saver and to history.
     * @param bitmap        the QR code image to save or share.
     */
    private void saveOrShare(boolean isShareDialog, String text, Bitmap bitmap) {

        // Only a save shows the progress toast. A share gets just the saver's result message.
        if (!isShareDialog) {
            AppUtils.showToast(appContext, getString(R.string.saving));
        }

        ImageSaver imageSaver = new ImageSaver(text, bitmap, activity, isShareDialog);
        imageSaver.setCallback(result -> saveHistory(isShareDialog, text, result));
        imageSaver.execute();
    }


    /**
     * displays the generated QR bitmap in the preview area and enables the
     * save/share menu items. Called back from {@link #generateFromUrl}.
     *
     * @param text   url string that was encoded.
     * @param bitmap the generated QR code image.
     */
    private void showResult(String text, Bitmap bitmap) {
        this.resultBitmap = bitmap;
        this.resultText = text;
        qrImageView.setImageBitmap(bitmap);
        // The menu does not exist yet when a url restored on rotation renders.
        if (saveMenuItem != null) {
            saveMenuItem.setVisible(true);
            shareMenuItem.setVisible(true);
        }
    }


    /**
     * logs the saved URL to history. Prepends "http://" unless the text is a
     * web URL that already contains "http" (e.g. "example.com" -> "http://example.com").
     *
     * @param isDialog {@code true} for a share, which only passes the result message on.
     * @param text     the original url string from the field.
     * @param result   result message from the saver.
     */
    private void saveHistory(boolean isDialog, String text, String result) {

        if (isDialog) {
            AppUtils.noOpMessage(activity, result);
            return;
        }

        try {
            AppUtils.showSavedToast(appContext);

            lastUrl = text;

            if (Patterns.WEB_URL.matcher(lastUrl).matches()) {
                if (lastUrl.contains("http")) {
                    try {
                        HistoryRepository repo = HistoryRepository.getInstance(appContext, AppUtils.getDatabaseName());
                        repo.insert(new HistoryModel(lastUrl, getString(R.string.strUrl),
                                getResources().getResourceName(R.drawable.ic_bglink), text),
                                "GenerateHistory");

                    } catch (Exception e) {
                        AppUtils.logException(e);
                    }

                } else {

                    // prepend http:// when the url has no protocol
                    try {
                        urlBuffer.setLength(0);
                        urlBuffer.append("http://").append(lastUrl);

                        HistoryRepository repo = HistoryRepository.getInstance(appContext, AppUtils.getDatabaseName());
                        repo.insert(new HistoryModel(urlBuffer.toString(), getString(R.string.strUrl),
                                getResources().getResourceName(R.drawable.ic_bglink), ("http://" + text)),
                                "GenerateHistory");

                    } catch (Exception e) {
                        AppUtils.logException(e);
                    }
                }

            } else {

                try {
                    // This is the same prefixing as above, for text that did not match WEB_URL.
                    urlBuffer.setLength(0);
                    urlBuffer.append("http://").append(lastUrl);

                    HistoryRepository repo = HistoryRepository.getInstance(appContext, AppUtils.getDatabaseName());
                    repo.insert(new HistoryModel(urlBuffer.toString(), getString(R.string.strUrl),
                            getResources().getResourceName(R.drawable.ic_bglink), ("http://" + text)),
                            "GenerateHistory");
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
            }

        } catch (Exception e) {
            // Each insert has its own catch, so a failed insert is logged there. Only errors from
            // the toast or the URL check reach this one.
            AppUtils.logException(e);
        }
    }


    private void setupTextWatcher() {
        urlInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Only input matching WEB_URL is encoded. Anything else shows the placeholder and
                // hides save/share, but resultText and resultBitmap keep the last valid url.
                if (s.length() != 0) {
                    if (Patterns.WEB_URL.matcher(s.toString()).matches()) {
                        generateFromUrl(s.toString());
                    } else {
                        // The menu is created after onCreate, so the items can still be null when
                        // the first text change arrives.
                        if (saveMenuItem != null) {
                            qrImageView.setImageResource(R.drawable.ic_qr_placeholder);
                            saveMenuItem.setVisible(false);
                            shareMenuItem.setVisible(false);
                        }
                    }
                } else {
                    // Emptying the field resets the preview once the menu exists.
                    resetPreview();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    private void initViews() {
        setContentView(R.layout.activity_url);
        this.setSupportActionBar(findViewById(R.id.toolbar));
        urlInput = findViewById(R.id.input_text_Result);
        qrImageView = findViewById(R.id.outputBitmap);
        AppUtils.loadBannerAd(activity);
    }
}
