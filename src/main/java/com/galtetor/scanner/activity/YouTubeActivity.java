/*
 * Builds a QR code from what the user types, treating the text as a YouTube address, and lets the
 * user save or share the image. Each text change starts a QrBitmapTask. Its listener stores the
 * bitmap and text in fields and shows the image. The save and share menu items pass those fields
 * to ImageSaver. When ImageSaver calls back, a share shows a message, while a save shows a toast
 * and inserts a HistoryModel under the name GenerateHistory.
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
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.galtetor.scanner.R;
import com.galtetor.scanner.model.HistoryModel;

public class YouTubeActivity extends BaseActivity {
  private EditText input_text;
  private ImageView imageView;
  /**
   * qrBitmap and webText hold the last result accepted by showQr and stay null until one arrives.
   * Save and share act on these fields, not on the current field text.
   */
  private Bitmap qrBitmap;
  private String webText;
  private String activeURL;
  private final StringBuffer urlBuilder = new StringBuffer();
  private MenuItem saveBtn, shareBtn;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The views must be found before setupTextWatcher runs, because the watcher uses input_text
    // and imageView.
    initializeViews();
    setupToolbar(R.string.strYouTube);
    setupTextWatcher();
  }

  private void initializeViews() {
    setContentView(R.layout.activity_youtube);
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    input_text = findViewById(R.id.input_text_Result);

    // ImageView to display generated QR Code
    imageView = findViewById(R.id.outputBitmap);

    // Loading Banner ad
    AppUtils.loadBannerAd(activity);
  }

  private void setupTextWatcher() {
    // Initiate QR Code generation while EditText text is changed
    input_text.addTextChangedListener(
        new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
            // check if the user has not entered any value yet
            if (s.length() == 0) {
              imageView.setImageResource(R.drawable.ic_qr_placeholder);
              // saveBtn and shareBtn are assigned in onCreateOptionsMenu, which can run after a
              // text restored on rotation arrives.
              if (saveBtn != null) {
                saveBtn.setVisible(false);
                shareBtn.setVisible(false);
              }
            } else {
              // check the entered text contains keyword youtube in it
              if (s.toString().toLowerCase().contains("youtube")) {
                generateQr(s.toString());
              } else {
                generateQr("https://www.youtube.com/" + s);
              }
            }
          }

          @Override
          public void afterTextChanged(Editable s) {}
        });
  }

  private void generateQr(String webText) {
    // A new task is created on every change. Its listener captures the text it encodes, so showQr
    // stores the matching bitmap and text as a pair.
    QrBitmapTask qrBitmapTask = new QrBitmapTask();
    qrBitmapTask.prepareQrCode(webText, activity);
    qrBitmapTask.setResultListener(bitmap -> showQr(webText, bitmap));
    qrBitmapTask.execute();
  }

  private void showQr(String webText, Bitmap bitmap) {
    // A result that arrives after the field was emptied is dropped.
    if (input_text.length() == 0) return;
    qrBitmap = bitmap;
    this.webText = webText;
    imageView.setImageBitmap(bitmap);
    if (saveBtn != null) {
      saveBtn.setVisible(true);
      shareBtn.setVisible(true);
    }
  }

  // Save QR code
  private boolean onSaveClicked(MenuItem item) {
    // Returning false leaves the click unconsumed, so it also reaches onOptionsItemSelected, which
    // acts only on the home item.
    processQr(false, webText, qrBitmap);
    return false;
  }

  // Share QR code
  private boolean onShareClicked(MenuItem item) {
    processQr(true, webText, qrBitmap);
    return false;
  }

  /**
   * Runs as the ImageSaver callback with its result. Sharing only passes that result to
   * noOpMessage. Saving records a history entry whose stored address is chosen by the branches
   * below, and any exception there is logged rather than thrown.
   */
  private void saveHistory(boolean share, String webText, String result) {
    if (share) {
      AppUtils.noOpMessage(activity, result);
    } else {
      try {
        AppUtils.showSavedToast(appContext);
        activeURL = webText;
        if (activeURL.contains("https://www.youtube.com/")
            || activeURL.contains("http://www.youtube.com/")
            || activeURL.contains("http://youtube.com")
            || activeURL.contains("https://youtube.com")) {
          // add to history
          HistoryRepository dbHandler =
              HistoryRepository.getInstance(appContext, AppUtils.getDatabaseName());
          HistoryModel hModel =
              new HistoryModel(
                  activeURL,
                  getString(R.string.strYouTube),
                  getResources().getResourceName(R.drawable.ic_bgyoutube),
                  webText);
          dbHandler.insert(hModel, "GenerateHistory");
        } else {
          if (activeURL.contains("http")) {
            HistoryRepository dbHandler =
                HistoryRepository.getInstance(appContext, AppUtils.getDatabaseName());
            HistoryModel hModel =
                new HistoryModel(
                    activeURL,
                    getString(R.string.strYouTube),
                    getResources().getResourceName(R.drawable.ic_bgyoutube),
                    webText);
            dbHandler.insert(hModel, "GenerateHistory");
          } else {
            // start from an empty builder so earlier saves are not prepended
            urlBuilder.setLength(0);
            urlBuilder.append("http://").append(activeURL);
            HistoryRepository dbHandler =
                HistoryRepository.getInstance(appContext, AppUtils.getDatabaseName());
            String url = urlBuilder.toString();
            // This branch stores the prefixed url in both places. The branches above store the
            // unchanged webText as the last argument.
            HistoryModel hModel =
                new HistoryModel(
                    url,
                    getString(R.string.strYouTube),
                    getResources().getResourceName(R.drawable.ic_bgyoutube),
                    url);
            dbHandler.insert(hModel, "GenerateHistory");
          }
        }
      } catch (Exception e) {
        AppUtils.logException(e);
      }
    }
  }

  private void processQr(boolean share, String webText, Bitmap bitmap) {
    // Only saving shows a progress toast. The share flag is also passed on to ImageSaver.
    if (!share) {
      AppUtils.showToast(appContext, getString(R.string.saving));
    }
    // Save QR code to app directory, then share it or add it to history
    ImageSaver imageSaver = new ImageSaver(webText, bitmap, activity, share);
    imageSaver.setCallback(
        savedImage -> saveHistory(share, webText, savedImage));
    imageSaver.execute();
  }

  // displaying save and share button
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.nav_items, menu);
    saveBtn = menu.findItem(R.id.nav_save);
    shareBtn = menu.findItem(R.id.nav_share);

    // activeURL is set from the current text here, but saveHistory overwrites it with the saved
    // text before using it.
    activeURL = input_text.getText().toString();

    saveBtn.setOnMenuItemClickListener(this::onSaveClicked);
    shareBtn.setOnMenuItemClickListener(this::onShareClicked);

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The toolbar's up arrow arrives as android.R.id.home and closes this screen.
    if (item.getItemId() == android.R.id.home) {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
