package app.actions;

import androidx.annotation.NonNull;

/**
 * Intent action name for taxi reservations.
 */
public class TaxiActions {
    /**
     * Intent action for reserving a taxi.
     */
    @NonNull
    public static final String ACTION_RESERVE_TAXI_RESERVATION =
            "com.google.android.gms.actions.RESERVE_TAXI_RESERVATION";
}
