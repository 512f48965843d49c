package app.actions;

import androidx.annotation.NonNull;

/**
 * Intent action and extra names for notes.
 */
public class NoteActions {

    /**
     * Intent action to create a note.
     */
    @NonNull
    public static final String ACTION_CREATE_NOTE = "com.google.android.gms.actions.CREATE_NOTE";

    /**
     * Intent action to append to a note.
     */
    @NonNull
    public static final String ACTION_APPEND_NOTE = "com.google.android.gms.actions.APPEND_NOTE";

    /**
     * Intent action to delete a note.
     */
    @NonNull
    public static final String ACTION_DELETE_NOTE = "com.google.android.gms.actions.DELETE_NOTE";

    /** Extra key for the note name. */
    @NonNull
    public static final String EXTRA_NAME = "com.google.android.gms.actions.extra.NAME";

    /** Extra key for the note text. */
    @NonNull
    public static final String EXTRA_TEXT = "com.google.android.gms.actions.extra.TEXT";

    /** Extra key for a note query. */
    @NonNull
    public static final String EXTRA_NOTE_QUERY =
            "com.google.android.gms.actions.extra.NOTE_QUERY";
}
