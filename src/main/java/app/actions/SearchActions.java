package app.actions;

import androidx.annotation.NonNull;

/**
 * Intent action and extra names for searches.
 */
public class SearchActions {

    /**
     * Intent action for searching.
     */
    @NonNull
    public static final String ACTION_SEARCH = "com.google.android.gms.actions.SEARCH_ACTION";

    /** Extra key for the search query. */
    @NonNull public static final String EXTRA_QUERY = "query";
}
