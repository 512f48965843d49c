/*
 * Holds the two shared date patterns, one for writing calendar events and one for showing and
 * reading dates on the Event screen; the private constructor keeps the class from being
 * instantiated.
 */
package app.constants;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class DateFormats {
    /**
     * The DTSTART / DTEND text of the iCalendar event that EventActivity writes, in local time.
     */
    public static final SimpleDateFormat ICAL_FORMAT = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US);
    /**
     * What the Event screen's start and end fields show and parse back. 12-hour, as the picker
     * there runs in 12-hour mode.
     */
    public static final SimpleDateFormat DISPLAY_FORMAT = new SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.US);

    private DateFormats() {
    }
}
