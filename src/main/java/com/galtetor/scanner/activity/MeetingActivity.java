/*
 * Lets the user pick a meeting service from a spinner and type a link, rendering a QR code for the
 * text on every change. Each change stores the text and starts a QrBitmapTask, whose result shows
 * the bitmap and reveals the save and share menu items. Emptying the field resets the image and
 * those items, and late results for an emptied field are dropped. Save and share both hand the
 * last rendered text and bitmap to ImageSaver. A finished save also writes a history row carrying
 * the chosen service title and icon resource name, which the spinner keeps current in shared
 * fields.
 */
package com.galtetor.scanner.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import app.qrcode.AppUtils;
import app.qrcode.ImageSaver;
import app.qrcode.QrBitmapTask;

import com.galtetor.scanner.R;
import com.galtetor.scanner.model.HistoryModel;
import com.galtetor.scanner.model.MeetingModel;

import java.util.ArrayList;
import java.util.List;

import adapters.MeetingSpinnerAdapter;

import app.data.HistoryRepository;

public class MeetingActivity extends BaseActivity {

    /**
     * Filled in setupMeetingSpinner; spinner positions index directly into this list.
     */
    public final List<MeetingModel> meetingItems = new ArrayList<>();
    public EditText inputEditText;
    public ImageView qrImageView;
    public MenuItem saveItem;
    public MenuItem shareItem;
    public Spinner meetingSpinner;
    /**
     * qrText and qrBitmap hold the text and image of the last finished render; save and share use
     * these, not the live field text.
     */
    public String qrText, contentText;
    /**
     * Updated on every text change before generation starts; onQrGenerated and
     * updateMenuVisibility test it for emptiness.
     */
    public String inputText;
    public String selectedTitle;
    public Bitmap qrBitmap;
    /**
     * Full resource name of the chosen service's background drawable, from getResourceName, stored
     * with each history row.
     */
    public String iconName;
    /**
     * Reused between saves and cleared with setLength(0) before each append.
     */
    public final StringBuffer urlBuilder = new StringBuffer();

    public static List<MeetingModel> getMeetingItems(MeetingActivity meetingActivity) {
        return meetingActivity.meetingItems;
    }

    public static String getSelectedTitle(MeetingActivity meetingActivity) {
        return meetingActivity.selectedTitle;
    }

    public static void setIconName(MeetingActivity meetingActivity, String iconName) {
        meetingActivity.iconName = iconName;
    }

    public static void setSelectedTitle(MeetingActivity meetingActivity, String selectedTitle) {
        meetingActivity.selectedTitle = selectedTitle;
    }

    public static void setInputText(MeetingActivity meetingActivity, String inputText) {
        meetingActivity.inputText = inputText;
    }

    public static void refreshMenuState(MeetingActivity meetingActivity) {
        meetingActivity.updateMenuVisibility();
    }

    public static void triggerQrGeneration(MeetingActivity meetingActivity, String inputText) {
        meetingActivity.generateQr(inputText);
    }

    /**
     * The menu items are null until onCreateOptionsMenu runs; when they exist and the text is
     * empty, the image and both items are reset.
     */
    private void updateMenuVisibility() {
        if (saveItem != null) {
            if (AppUtils.isEmpty(inputText))
                AppUtils.resetView(qrImageView, saveItem, shareItem);
        }
    }

    /**
     * Every change starts its own task, and the listener captures the input it began with, so
     * qrText always matches the bitmap it produced.
     */
    private void generateQr(String input) {
        QrBitmapTask textTask = new QrBitmapTask();
        textTask.prepareQrCode(input, activity);
        textTask.setResultListener(bitmap -> onQrGenerated(input, bitmap));
        textTask.execute();
    }

    private void setupInputWatcher() {
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The text is stored before branching so that a task finishing after the field is
                // cleared finds it empty and is dropped.
                setInputText(MeetingActivity.this, charSequence.toString());
                if (charSequence.length() != 0) {
                    triggerQrGeneration(MeetingActivity.this, charSequence.toString());
                } else {
                    refreshMenuState(MeetingActivity.this);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private void bindViews() {
        meetingSpinner = findViewById(R.id.spinner);
        setSupportActionBar(findViewById(R.id.toolbar));
        inputEditText = findViewById(R.id.input_text_Result);
        qrImageView = findViewById(R.id.outputBitmap);
        AppUtils.loadBannerAd(activity);
    }

    private boolean onSaveClicked(MenuItem menuItem) {
        // Returning false leaves the click unconsumed, so it continues to the normal
        // onOptionsItemSelected handling.
        exportBitmap(false, qrText, qrBitmap);return false;
    }

    private boolean onShareClicked(MenuItem item) {
        exportBitmap(true, qrText, qrBitmap);return false;
    }

    private void handleResult(boolean isShareRequested, String inputContent, final String uriString) {
        if (isShareRequested) {
            AppUtils.noOpMessage(activity, uriString);
        } else {
            try {
                AppUtils.showSavedToast(appContext);
                contentText = inputContent;
                // matches() requires the whole text to be a web URL, not just to contain one.
                if (Patterns.WEB_URL.matcher(contentText).matches()) {
                    if (contentText.contains("http")) {
                        try {
                            HistoryRepository repository = HistoryRepository.getInstance(appContext, AppUtils.getDatabaseName());
                            HistoryModel historyModel = new HistoryModel(contentText, selectedTitle, iconName, inputContent);
                            repository.insert(historyModel, "GenerateHistory");
                        } catch (Exception ex) {
                            AppUtils.logException(ex);
                        }
                    } else {
                        try {
                            // Cleared first so text from a previous save does not accumulate in
                            // the shared buffer.
                            urlBuilder.setLength(0);
                            urlBuilder.append("http://").append(contentText);
                            HistoryRepository repository = HistoryRepository.getInstance(appContext, AppUtils.getDatabaseName());
                            HistoryModel historyModel = new HistoryModel(urlBuilder.toString(), selectedTitle, iconName, "http://" + inputContent);
                            repository.insert(historyModel, "GenerateHistory");
                        } catch (Exception ex) {
                            AppUtils.logException(ex);
                        }
                    }
                } else {
                    try {
                        urlBuilder.setLength(0);
                        urlBuilder.append("http://").append(contentText);
                        HistoryRepository repository = HistoryRepository.getInstance(appContext, AppUtils.getDatabaseName());
                        HistoryModel historyModel = new HistoryModel(urlBuilder.toString(), selectedTitle, iconName, "http://" + inputContent);
                        repository.insert(historyModel, "GenerateHistory");
                    } catch (Exception ex) {
                        // A repository failure is only logged; the saved toast has already been
                        // shown by then.
                        AppUtils.logException(ex);
                    }
                }
            } catch (Exception ex) {
                AppUtils.logException(ex);
            }
        }
    }

    /**
     * The "saving" toast appears only for a save; the saver's callback carries the same share flag
     * and text into handleResult.
     */
    private void exportBitmap(boolean isShareRequested, String inputContent, Bitmap bitmap) {
        if (!isShareRequested) {
            AppUtils.showToast(appContext, getString(R.string.saving));
        }

        ImageSaver saver = new ImageSaver(inputContent, bitmap, activity, isShareRequested);
        saver.setCallback(uriString -> handleResult(isShareRequested, inputContent, uriString));
        saver.execute();
    }

    public final void onQrGenerated(String input, Bitmap bitmap) {
        // A result that arrives after the field was emptied is dropped.
        if (AppUtils.isEmpty(inputText)) return;
        qrBitmap = bitmap;
        qrText = input;
        qrImageView.setImageBitmap(bitmap);
        // The menu does not exist yet when a text restored on rotation renders.
        if (saveItem != null) {
            saveItem.setVisible(true);
            shareItem.setVisible(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting);
        bindViews();
        setupToolbar(R.string.strMeeting);

        setupInputWatcher();
        setupMeetingSpinner();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.nav_items, menu);
        // Until these lookups run, saveItem and shareItem are null, which onQrGenerated and
        // updateMenuVisibility check.
        saveItem = menu.findItem(R.id.nav_save);
        shareItem = menu.findItem(R.id.nav_share);

        saveItem.setOnMenuItemClickListener(this::onSaveClicked);
        shareItem.setOnMenuItemClickListener(this::onShareClicked);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button closes the screen; other items go to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Items are added in spinner order: Zoom, Google Meet, Skype, URL.
     */
    public final void setupMeetingSpinner() {
        MeetingSpinnerAdapter typeAdapter = new MeetingSpinnerAdapter(this, meetingItems);
        meetingItems.add(new MeetingModel(R.drawable.ic_zoom, getString(R.string.strZoom)));
        meetingItems.add(new MeetingModel(R.drawable.ic_google_meet, getString(R.string.strGoogleMeet)));
        meetingItems.add(new MeetingModel(R.drawable.logo_skype, getString(R.string.strSkype)));
        meetingItems.add(new MeetingModel(R.drawable.ic_link, getString(R.string.strUrl)));
        meetingSpinner.setAdapter(typeAdapter);

        meetingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The title comes from the list at the selected position, and the icon is chosen
                // by case-insensitive comparison with the same strings; anything else, the URL
                // entry, gets the link icon.
                setSelectedTitle(MeetingActivity.this, getMeetingItems(MeetingActivity.this).get(position).getTitle());
                if (getSelectedTitle(MeetingActivity.this).equalsIgnoreCase(getString(R.string.strZoom))) {
                    setIconName(MeetingActivity.this, getResources().getResourceName(R.drawable.ic_bgzoom_));
                } else if (getSelectedTitle(MeetingActivity.this).equalsIgnoreCase(getString(R.string.strSkype))){
                    setIconName(MeetingActivity.this, getResources().getResourceName(R.drawable.ic_bgskype));
                } else if (getSelectedTitle(MeetingActivity.this).equalsIgnoreCase(getString(R.string.strGoogleMeet))) {
                    setIconName(MeetingActivity.this, getResources().getResourceName(R.drawable.ic_bggoogle_meet));
                } else {
                    setIconName(MeetingActivity.this, getResources().getResourceName(R.drawable.ic_bglink));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }
}
