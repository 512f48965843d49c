// Stand-in for the unserved date-time picker (com.kunzisoft switchdatetime), named here datetime.DateTimePickerDialog.
package datetime;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * An AlertDialog holding a DatePicker and a TimePicker, one shown at a time: the header's date
 * and time texts switch between them. OK and Cancel report the picked date to the listener.
 */
public class DateTimePickerDialog extends DialogFragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_POSITIVE = "positive";
    private static final String ARG_NEGATIVE = "negative";

    /**
     * This dialog calls only the positive and negative methods; it adds no neutral button, so
     * onNeutralClick is never called from here.
     */
    public interface DateTimePickerListener {
        void onPositiveClick(Date date);

        void onNegativeClick(Date date);

        void onNeutralClick(Date date);
    }

    /** Thrown when a month-day format shows no month or no day. */
    public static class DateFormatException extends Exception {
        public DateFormatException(String message) {
            super(message);
        }
    }

    private TimeZone timeZone = TimeZone.getDefault();
    private boolean is24Hours;
    private boolean highlightAmPm = true;
    private SimpleDateFormat monthDayFormat = new SimpleDateFormat("MMMM dd", Locale.getDefault());
    private boolean startAtCalendar;
    private Date defaultDate;
    private DateTimePickerListener listener;

    private Calendar calendar;
    private DatePicker datePicker;
    private TimePicker timePicker;
    private TextView dateHeader, timeHeader;

    public static DateTimePickerDialog newInstance(String title, String positiveText, String negativeText) {
        DateTimePickerDialog dialog = new DateTimePickerDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_POSITIVE, positiveText);
        args.putString(ARG_NEGATIVE, negativeText);
        dialog.setArguments(args);
        return dialog;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public void set24HoursMode(boolean is24Hours) {
        this.is24Hours = is24Hours;
    }

    /** Whether the AM/PM part of the header's time is shown in bold. */
    public void setHighlightAmPmSelection(boolean highlight) {
        highlightAmPm = highlight;
    }

    public void setMonthDayFormat(SimpleDateFormat format) throws DateFormatException {
        String pattern = format.toPattern();
        if (!pattern.contains("M") || !pattern.contains("d")) {
            throw new DateFormatException("Month-day format needs a month and a day: " + pattern);
        }
        // The caller's format object itself is kept, so onCreateDialog's setTimeZone call also
        // changes the time zone of the caller's instance.
        monthDayFormat = format;
    }

    public void setOnButtonClickListener(DateTimePickerListener listener) {
        this.listener = listener;
    }

    /** Opens on the calendar (date) page rather than the clock. */
    public void startAtCalendarView() {
        startAtCalendar = true;
    }

    public void setDefaultDateTime(Date date) {
        defaultDate = date;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        // The time zone, default date, 24-hour mode and start page are read here, so set them
        // before the dialog is created; the pickers do not follow later changes.
        calendar = Calendar.getInstance(timeZone);
        calendar.setTime(defaultDate != null ? defaultDate : new Date());
        monthDayFormat.setTimeZone(timeZone);

        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout header = new LinearLayout(requireContext());
        header.setGravity(Gravity.CENTER);
        dateHeader = new TextView(requireContext());
        timeHeader = new TextView(requireContext());
        // Converts 12 dp to pixels: at density 2.0 the padding is 24 px on each side.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        for (TextView text : new TextView[]{dateHeader, timeHeader}) {
            text.setTextSize(20);
            text.setPadding(pad, pad, pad, pad);
            header.addView(text);
        }
        root.addView(header);

        datePicker = new DatePicker(requireContext());
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), (view, year, month, day) -> {
                    calendar.set(year, month, day);
                    updateHeader();
                });
        timePicker = new TimePicker(requireContext());
        timePicker.setIs24HourView(is24Hours);
        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(calendar.get(Calendar.MINUTE));
        timePicker.setOnTimeChangedListener((view, hour, minute) -> {
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            updateHeader();
        });
        root.addView(datePicker);
        root.addView(timePicker);
        dateHeader.setOnClickListener(v -> showPage(true));
        timeHeader.setOnClickListener(v -> showPage(false));
        showPage(startAtCalendar);
        updateHeader();

        return new AlertDialog.Builder(requireContext())
                .setTitle(args.getString(ARG_TITLE))
                .setView(root)
                .setPositiveButton(args.getString(ARG_POSITIVE), (d, which) -> {
                    if (listener != null) {
                        listener.onPositiveClick(pickedDate());
                    }
                })
                .setNegativeButton(args.getString(ARG_NEGATIVE), (d, which) -> {
                    if (listener != null) {
                        listener.onNegativeClick(pickedDate());
                    }
                })
                .create();
    }

    private void showPage(boolean calendarPage) {
        datePicker.setVisibility(calendarPage ? View.VISIBLE : View.GONE);
        timePicker.setVisibility(calendarPage ? View.GONE : View.VISIBLE);
        dateHeader.setAlpha(calendarPage ? 1f : 0.6f);
        timeHeader.setAlpha(calendarPage ? 0.6f : 1f);
    }

    private void updateHeader() {
        dateHeader.setText(monthDayFormat.format(calendar.getTime()));
        SimpleDateFormat timeFormat = new SimpleDateFormat(is24Hours ? "HH:mm" : "hh:mm a", Locale.getDefault());
        timeFormat.setTimeZone(timeZone);
        SpannableString time = new SpannableString(timeFormat.format(calendar.getTime()));
        if (highlightAmPm && !is24Hours) {
            // Index 6 is where AM/PM starts in "hh:mm a": "09:30 PM" has "09:30 " in front of it,
            // so the bold span covers "PM".
            time.setSpan(new StyleSpan(Typeface.BOLD), 6, time.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        timeHeader.setText(time);
    }

    /** Reads both pickers, so the result holds what they show even without change callbacks. */
    private Date pickedDate() {
        // Hour and minute are taken in the dialog's time zone, and seconds and milliseconds are
        // zeroed, so a default of 14:05:37.250 left unchanged comes back as 14:05:00.000.
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getHour(), timePicker.getMinute(), 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
