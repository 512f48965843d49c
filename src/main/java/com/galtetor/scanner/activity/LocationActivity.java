/*
 * Builds a geo: URI QR code from latitude, longitude and place-name fields, then saves or shares
 * it and records a history entry. Each edit updates the matching String field and rebuilds
 * geoBuffer, then a QrBitmapTask renders it and calls showBitmap, which stores the image and
 * reveals save and share once the menu exists. Save or share passes the current text and bitmap to
 * ImageSaver. Its callback, saveHistory, splits the URI back into parts for a readable history
 * record.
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
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.galtetor.scanner.R;
import com.galtetor.scanner.model.HistoryModel;
import com.google.android.material.textfield.TextInputEditText;

import app.data.HistoryRepository;

public class LocationActivity extends BaseActivity {

    /**
     * The URI prefix is kept permanently; only the text after it is rebuilt.
     */
    public final StringBuffer geoBuffer = new StringBuffer("geo:");
    /**
     * Shared between saves and cleared at the start of each one.
     */
    public final StringBuffer historyBuffer = new StringBuffer();
    public String latitude;
    public String longitude;
    public String placeName;
    public ImageView outputImage;
    public Bitmap bitmap;
    public TextInputEditText latitudeInput;
    public TextInputEditText longitudeInput;
    public TextInputEditText placeNameInput;
    /**
     * Null until onCreateOptionsMenu runs; code that shows or resets them checks for that first.
     */
    public MenuItem saveItem;
    public MenuItem shareItem;

    /**
     * Called when a field becomes empty: clears the preview and menu when all three are empty,
     * otherwise rebuilds from what remains.
     */
    private void applyMenuVisibility() {
        if (saveItem == null) {
            return;
        }
        if (AppUtils.isEmpty(latitude) && AppUtils.isEmpty(longitude) && AppUtils.isEmpty(placeName)) {
            AppUtils.resetView(outputImage, saveItem, shareItem);
        } else {
            generateGeoPreview();
        }
    }

    /**
     * Produces latitude,longitude?q=place after the prefix, keeping the comma and "?q=" even when
     * parts are empty. Example: 12.5, 77.6 and "Park" give geo:12.5,77.6?q=Park; only longitude
     * 77.6 gives geo:,77.6?q=.
     */
    private void generateGeoPreview() {
        // Keep the "geo:" prefix and rebuild the rest
        geoBuffer.delete(4, geoBuffer.length());
        if (!AppUtils.isEmpty(latitude)) {
            geoBuffer.append(latitude).append(",");
        } else {
            geoBuffer.append(",");
        }
        if (!AppUtils.isEmpty(longitude)) {
            geoBuffer.append(longitude).append("?q=");
        } else {
            geoBuffer.append("?q=");
        }
        if (!AppUtils.isEmpty(placeName)) {
            geoBuffer.append(placeName);
        }

        // One task per rebuild; each finished image is delivered to showBitmap.
        final QrBitmapTask qrBitmapTask = new QrBitmapTask();
        qrBitmapTask.prepareQrCode(
                String.valueOf(geoBuffer),
                activity
        );
        qrBitmapTask.setResultListener(this::showBitmap);
        qrBitmapTask.execute();
    }

    private void bindTextWatchers() {
        latitudeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
                // Stored before branching because the preview and visibility methods read the
                // field, not the sequence.
                latitude = sequence.toString();
                if (sequence.length() != 0) {
                    generateGeoPreview();
                } else {
                    applyMenuVisibility();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        longitudeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
                longitude = sequence.toString();
                if (sequence.length() != 0) {
                    generateGeoPreview();
                } else {
                    applyMenuVisibility();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        placeNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
                placeName = sequence.toString();
                if (sequence.length() != 0) {
                    generateGeoPreview();
                } else {
                    applyMenuVisibility();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private void initViews() {
        setContentView(R.layout.activity_location);
        Toolbar toolbar = findViewById(R.id.toolbar);
        latitudeInput = findViewById(R.id.txtLat);
        longitudeInput = findViewById(R.id.txtLng);
        placeNameInput = findViewById(R.id.txtLocation);
        outputImage = findViewById(R.id.outputBitmap);
        setSupportActionBar(toolbar);
        AppUtils.loadBannerAd(activity);
    }

    /**
     * Result listener for QrBitmapTask; save and share only appear after the menu has been
     * created.
     */
    private void showBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        outputImage.setImageBitmap(bitmap);
        if (saveItem != null && !AppUtils.isEmpty(geoBuffer)) {
            saveItem.setVisible(true);
            shareItem.setVisible(true);
        }
    }

    /**
     * Returning false leaves the click unconsumed so normal menu handling continues.
     */
    private boolean onSaveClicked(MenuItem menuItem) {
        saveOrShare(false, geoBuffer.toString(), bitmap);
        return false;
    }

    private boolean onShareClicked(MenuItem menuItem) {
        saveOrShare(true, geoBuffer.toString(), bitmap);
        return false;
    }

    /**
     * For share, only passes the saver's result to noOpMessage. For save, splits the URI back into
     * latitude, longitude and optional place name and stores that summary with the raw text in
     * history. Both levels of failure are only logged.
     */
    private void saveHistory(boolean share, final String text, final String result) {
        if (share) {
            AppUtils.noOpMessage(
                    activity,
                    result
            );
        } else {
            try {
                AppUtils.showSavedToast(appContext);
                // Limit 2 splits at the first comma only. Example: geo:12.5,77.6?q=Park gives 12.5
                // and 77.6?q=Park.
                final String[] latLng = text.replace("geo:", "").split(",", 2);
                historyBuffer.setLength(0);
                historyBuffer.append(getString(R.string.strLocationLAT)).append(": ").append(latLng[0]).append("\n");
                // Everything before the "?" is the longitude, so 77.6?q=Park yields 77.6.
                historyBuffer.append(getString(R.string.strLocationLng)).append(": ").append(latLng[1].split("\\?")[0]).append("\n");
                // Needed because with no name the text ends in "?q=", and split drops the trailing
                // empty part, so index 1 would not exist.
                if (!AppUtils.isEmpty(placeName)) {
                    historyBuffer.append(getString(R.string.strLocation)).append(": ").append(latLng[1].split("q=")[1]);
                }

                // Inner try keeps a database failure from undoing the toast already shown.
                try {
                    final HistoryRepository historyRepository =
                            HistoryRepository.getInstance(
                                    appContext,
                                    AppUtils.getDatabaseName()
                            );
                    final HistoryModel history =
                            new HistoryModel(
                                    historyBuffer.toString(),
                                    getString(R.string.strLocation),
                                    appContext.getResources().getResourceName(R.drawable.ic_bglocation),
                                    text
                            );
                    historyRepository.insert(history, "GenerateHistory");
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
            } catch (Exception e) {
                AppUtils.logException(e);
            }
        }
    }

    /**
     * Captures the text and bitmap current at click time; a toast is shown only when saving, and
     * saveHistory runs from ImageSaver's callback.
     */
    private void saveOrShare(boolean share, final String text, final Bitmap bitmap) {
        if (!share) {
            AppUtils.showToast(appContext, getString(R.string.saving));
        }
        final ImageSaver imageSaver =
                new ImageSaver(
                        text,
                        bitmap,
                        activity,
                        share
                );
        imageSaver.setCallback(result -> saveHistory(share, text, result));
        imageSaver.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setupToolbar(R.string.strLocation);
        bindTextWatchers();
    }

    /**
     * Caches the two items so preview code can toggle them; until this runs, they stay hidden from
     * that code by the null checks.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.nav_items, menu);
        saveItem = menu.findItem(R.id.nav_save);
        shareItem = menu.findItem(R.id.nav_share);
        saveItem.setOnMenuItemClickListener(this::onSaveClicked);
        shareItem.setOnMenuItemClickListener(this::onShareClicked);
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
}
