/*
 * Builds a calendar-event QR code from title, description, location and start/end date fields,
 * then saves or shares it and records a history entry. Each title, description or location edit,
 * and each date-picker choice, rebuilds the iCalendar VEVENT text in icalBuffer and starts a
 * QrBitmapTask whose result comes back through showBitmap. showBitmap reveals the save and share
 * menu items once the menu exists. Save or share hands the current text and bitmap to ImageSaver;
 * its callback, saveHistory, parses the fields back out of that text. That parsed text becomes a
 * readable history record.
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
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.galtetor.scanner.R;
import com.galtetor.scanner.model.HistoryModel;
import com.google.android.material.textfield.TextInputEditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.constants.DateFormats;
import app.data.HistoryRepository;
import datetime.DateTimePickerDialog;

public class EventActivity extends BaseActivity {

    /**
     * Tag under which the date-time picker fragment is added, so showDateTimePicker can find and
     * reuse an existing instance instead of stacking a second one.
     */
    public static final String DATETIME_FRAGMENT_TAG = "TAG_DATETIME_FRAGMENT";

    /**
     * Holds the event text shown as the QR code and passed to save or share; the leading header is
     * never removed, only everything after it is rebuilt.
     */
    public final StringBuffer icalBuffer = new StringBuffer("BEGIN:VEVENT");
    /**
     * Reused for every saved history entry and cleared before each one, so it only ever holds the
     * latest entry's text.
     */
    public final StringBuffer historyBuffer = new StringBuffer();
    /**
     * Start and end in DateFormats.ICAL_FORMAT, or null when the field is empty or could not be
     * parsed.
     */
    public String startDate;
    public String endDate;
    public String title;
    public String description;
    public String location;
    /**
     * Latest QR image from showBitmap; this is the bitmap handed to ImageSaver, so it can lag
     * behind icalBuffer while a new task is still running.
     */
    public Bitmap bitmap;
    public ImageView outputImage;
    public TextInputEditText titleInput;
    public TextInputEditText descriptionInput;
    public TextInputEditText locationInput;
    public TextInputEditText startInput;
    public TextInputEditText endInput;
    /**
     * Stay null until onCreateOptionsMenu runs, which is why the preview and bitmap code check
     * saveItem before touching them.
     */
    public MenuItem saveItem;
    public MenuItem shareItem;

    /**
     * Called when a text field becomes empty: clears the preview and menu when nothing is left,
     * otherwise rebuilds from the fields that still hold text.
     */
    private void applyMenuVisibility() {
        if (saveItem == null) {
            return;
        }
        // Only the three text fields count here; a filled start or end date alone still resets the
        // view.
        if (AppUtils.isEmpty(title) && AppUtils.isEmpty(description) && AppUtils.isEmpty(location)) {
            AppUtils.resetView(outputImage, saveItem, shareItem);
        } else {
            generateEventPreview();
        }
    }

    /**
     * Rebuilds the full VEVENT text from the current fields, writing every property line even when
     * empty, then renders it as a QR code. Example: title "Meet" with nothing else gives
     * BEGIN:VEVENT, SUMMARY:Meet, DTSTART:, DTEND:, LOCATION:, DESCRIPTION:, END:VEVENT, one per
     * line.
     */
    private void generateEventPreview() {
        // Keep the "BEGIN:VEVENT" header and rebuild the rest
        icalBuffer.delete(12, icalBuffer.length());
        if (!AppUtils.isEmpty(title)) {
            icalBuffer.append("\nSUMMARY:").append(title).append("\n");
        } else {
            icalBuffer.append("\nSUMMARY:\n");
        }
        // Reset first so a cleared or unparsable field yields an empty DTSTART rather than the
        // previous value.
        startDate = null;
        if (!AppUtils.isEmpty(startInput.getText())) {
            try {
                // The field holds DISPLAY_FORMAT text; it is parsed back to a Date and reformatted
                // in ICAL_FORMAT. A parse failure is only logged and leaves startDate null.
                final Date startDateTime = DateFormats.DISPLAY_FORMAT.parse(startInput.getText().toString());
                if (startDateTime != null) {
                    startDate = DateFormats.ICAL_FORMAT.format(startDateTime);
                }
            } catch (ParseException e) {
                AppUtils.logException(e);
            }
        }
        if (!AppUtils.isEmpty(startDate)) {
            icalBuffer.append("DTSTART:").append(startDate).append("\n");
        } else {
            icalBuffer.append("DTSTART:\n");
        }
        // Same conversion and reset rules as the start date, applied to the end field.
        endDate = null;
        if (!AppUtils.isEmpty(endInput.getText())) {
            try {
                final Date endDateTime = DateFormats.DISPLAY_FORMAT.parse(endInput.getText().toString());
                if (endDateTime != null) {
                    endDate = DateFormats.ICAL_FORMAT.format(endDateTime);
                }
            } catch (ParseException e) {
                AppUtils.logException(e);
            }
        }
        if (!AppUtils.isEmpty(endDate)) {
            icalBuffer.append("DTEND:").append(endDate).append("\n");
        } else {
            icalBuffer.append("DTEND:\n");
        }
        if (!AppUtils.isEmpty(location)) {
            icalBuffer.append("LOCATION:").append(location).append("\n");
        } else {
            icalBuffer.append("LOCATION:\n");
        }
        if (!AppUtils.isEmpty(description)) {
            icalBuffer.append("DESCRIPTION:").append(description).append("\n");
        } else {
            icalBuffer.append("DESCRIPTION:\n");
        }
        icalBuffer.append("END:VEVENT");

        // A new task is created per rebuild, so fast typing can start several; each result is
        // delivered to showBitmap as it finishes.
        final QrBitmapTask qrBitmapTask = new QrBitmapTask();
        qrBitmapTask.prepareQrCode(
                String.valueOf(icalBuffer),
                activity
        );
        qrBitmapTask.setResultListener(this::showBitmap);
        qrBitmapTask.execute();
    }

    /**
     * Wires the three text fields to keep their matching String fields in sync and refresh the
     * preview; the two date fields open the picker on click instead.
     */
    private void bindTextWatchers() {
        titleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
                // The field is stored before branching because both generateEventPreview and
                // applyMenuVisibility read it rather than the sequence.
                title = sequence.toString();
                if (sequence.length() != 0) {
                    generateEventPreview();
                } else {
                    applyMenuVisibility();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        descriptionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
                description = sequence.toString();
                if (sequence.length() != 0) {
                    generateEventPreview();
                } else {
                    applyMenuVisibility();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        locationInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
                location = sequence.toString();
                if (sequence.length() != 0) {
                    generateEventPreview();
                } else {
                    applyMenuVisibility();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Date fields are not text-watched; the picker's buttons call generateEventPreview
        // themselves after setting the text.
        startInput.setOnClickListener(this::onStartClicked);
        endInput.setOnClickListener(this::onEndClicked);
    }

    /**
     * Inflates the layout and caches the views; setContentView must come first or every
     * findViewById here returns null.
     */
    private void initViews() {
        setContentView(R.layout.activity_event);
        Toolbar toolbar = findViewById(R.id.toolbar);
        titleInput = findViewById(R.id.txtTitle);
        descriptionInput = findViewById(R.id.txtDesc);
        locationInput = findViewById(R.id.txtLocation);
        startInput = findViewById(R.id.txtStart);
        try {
            // Start defaults to now. The watchers are bound after this in onCreate and the date
            // fields have none, so no preview is built at startup.
            startInput.setText(DateFormats.DISPLAY_FORMAT.format(new Date()));
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        endInput = findViewById(R.id.txtEnd);
        try {
            // End defaults to thirty minutes after now, or to empty text if defaultEndTime fails.
            endInput.setText(defaultEndTime());
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        outputImage = findViewById(R.id.outputBitmap);
        setSupportActionBar(toolbar);
        AppUtils.loadBannerAd(activity);
    }

    /**
     * Result listener for QrBitmapTask: stores and displays the image, then shows save and share
     * only once the menu has been created.
     */
    private void showBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        outputImage.setImageBitmap(bitmap);
        if (saveItem != null && !AppUtils.isEmpty(icalBuffer)) {
            saveItem.setVisible(true);
            shareItem.setVisible(true);
        }
    }

    private void onStartClicked(View view) {
        showDateTimePicker(startInput);
    }

    /**
     * Both menu handlers return false, so the click is not consumed and normal menu handling still
     * runs afterwards.
     */
    private boolean onSaveClicked(MenuItem menuItem) {
        saveOrShare(false, icalBuffer.toString(), bitmap);
        return false;
    }

    private boolean onShareClicked(MenuItem menuItem) {
        saveOrShare(true, icalBuffer.toString(), bitmap);
        return false;
    }

    /**
     * Starts ImageSaver with the exact text and bitmap current at click time; a toast is shown
     * only for save, and the history step runs from the saver's callback.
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
        // share and text are captured here, so saveHistory sees the values from the click, not
        // later edits.
        imageSaver.setCallback(result -> saveHistory(share, text, result));
        imageSaver.execute();
    }

    /**
     * For share, only passes the saver's result to noOpMessage. For save, rebuilds a readable
     * summary by extracting each value between its property name and the next newline in text, and
     * stores it with the raw text in the history table.
     */
    public final void saveHistory(boolean share, final String text, final String result) {
        if (share) {
            AppUtils.noOpMessage(
                    activity,
                    result
            );
        } else {
            try {
                AppUtils.showSavedToast(appContext);
                // Works because generateEventPreview ends every property line with a newline; an
                // empty property yields whatever extractBetween returns for an empty span.
                String title = AppUtils.extractBetween(text, "SUMMARY:", "\n");
                String location = AppUtils.extractBetween(text, "LOCATION:", "\n");
                String desc = AppUtils.extractBetween(text, "DESCRIPTION:", "\n");

                // Cleared first because the buffer is a shared field reused across saves.
                historyBuffer.setLength(0);
                historyBuffer
                        .append("Title : ")
                        .append(title)
                        .append("\n");
                // Dates are stored in ICAL_FORMAT inside the event text, so they are converted
                // back through AppUtils.formatDate for display.
                historyBuffer
                        .append("Start DateTime : ")
                        .append(AppUtils.formatDate(AppUtils.extractBetween(text, "DTSTART:", "\n"), DateFormats.ICAL_FORMAT))
                        .append("\n");
                historyBuffer
                        .append("End DateTime : ")
                        .append(AppUtils.formatDate(AppUtils.extractBetween(text, "DTEND:", "\n"), DateFormats.ICAL_FORMAT))
                        .append("\n");
                historyBuffer
                        .append("Location : ")
                        .append(location)
                        .append("\n");
                historyBuffer
                        .append("Description : ")
                        .append(desc)
                        .append("\n");

                // Inner try keeps a database failure from affecting the saved toast already shown;
                // both levels only log.
                try {
                    final HistoryRepository historyRepository =
                            HistoryRepository.getInstance(
                                    appContext,
                                    AppUtils.getDatabaseName()
                            );
                    final HistoryModel history =
                            new HistoryModel(
                                    historyBuffer.toString(),
                                    getString(R.string.strCalendar),
                                    getResources().getResourceName(R.drawable.ic_bgcalender),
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

    public final void onEndClicked(View view) {
        showDateTimePicker(endInput);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setupToolbar(R.string.strCalendar);
        bindTextWatchers();
    }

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

    /**
     * Configures and shows the date-time picker for the given field: OK writes the chosen date in
     * DISPLAY_FORMAT, Cancel clears the field, and both rebuild the preview. The picker opens on
     * the field's current value, or on now when the field is empty.
     */
    public final void showDateTimePicker(final TextInputEditText editText) {
        // An instance left in the fragment manager under the tag is reused and reconfigured, and
        // its listener is replaced so it targets the field just clicked.
        DateTimePickerDialog frag = (DateTimePickerDialog) getSupportFragmentManager().findFragmentByTag(DATETIME_FRAGMENT_TAG);
        if (frag == null) {
            frag = DateTimePickerDialog.newInstance(
                    getString(
                            R.string.strDatetime
                    ),
                    getString(
                            android.R.string.ok
                    ),
                    getString(
                            android.R.string.cancel
                    )
            );
        }
        frag.setTimeZone(TimeZone.getDefault());
        frag.set24HoursMode(false);
        frag.setHighlightAmPmSelection(false);
        try {
            frag.setMonthDayFormat(new SimpleDateFormat("MMMM dd", Locale.getDefault()));
        } catch (DateTimePickerDialog.DateFormatException e) {
        }
        frag.setOnButtonClickListener(new DateTimePickerDialog.DateTimePickerListener() {
            @Override
            public void onNeutralClick(Date date) {
            }

            @Override
            public void onNegativeClick(Date date) {
                // Clearing the text makes the next rebuild write an empty DTSTART or DTEND.
                editText.setText("");
                generateEventPreview();
            }

            @Override
            public void onPositiveClick(Date date) {
                editText.setText(DateFormats.DISPLAY_FORMAT.format(date));
                generateEventPreview();
            }
        });
        frag.startAtCalendarView();
        Date date = null;
        // A failed parse of non-empty text is logged and date stays null, which is then passed to
        // setDefaultDateTime as is.
        if (AppUtils.isEmpty(editText.getText())) {
            frag.setDefaultDateTime(new Date());
        } else {
            try {
                date = DateFormats.DISPLAY_FORMAT.parse(editText.getText().toString());
            } catch (ParseException e) {
                AppUtils.logException(e);
            }
            frag.setDefaultDateTime(date);
        }
        frag.show(getSupportFragmentManager(), DATETIME_FRAGMENT_TAG);
    }

    /**
     * Returns now plus thirty minutes as DISPLAY_FORMAT text, or "" on any failure.
     */
    public String defaultEndTime() {
        try {
            // Format-then-parse drops every time field DISPLAY_FORMAT does not keep, so the thirty
            // minutes are added to the same truncated time shown in the start field.
            final Date nowDate = DateFormats.DISPLAY_FORMAT.parse(DateFormats.DISPLAY_FORMAT.format(new Date()));
            final Calendar cal = Calendar.getInstance();
            cal.setTime(nowDate);
            cal.add(Calendar.MINUTE, 30);
            return DateFormats.DISPLAY_FORMAT.format(cal.getTime());
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return "";
    }
}
