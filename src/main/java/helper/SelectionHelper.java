/*
 * Stateless static helpers for the result screen. The caller keeps the open flag and passes it to
 * toggle. All fades and turns share DURATION_MS.
 */
package helper;

import android.view.View;

/**
 * Opens and closes the result screen's actions: the FAB turns while the action buttons show or
 * hide. Visibility changes at once, so the state never waits on an animation.
 */
public class SelectionHelper {

    public static final long DURATION_MS = 200;

    /** The FAB's turn while the actions are open; its "+" then reads as an "x". */
    public static final float OPEN_ROTATION = 135f;

    /** Turns the FAB to the open or closed position and returns the state it now shows. */
    public static boolean toggle(View fab, boolean open) {
        fab.animate().rotation(open ? OPEN_ROTATION : 0f).setDuration(DURATION_MS);
        // Returns its argument unchanged. The rotation is still animating while the returned state
        // is already final.
        return open;
    }

    /** Shows an action, fading it in. */
    public static void select(View action) {
        action.setAlpha(0f);
        action.setVisibility(View.VISIBLE);
        action.animate().alpha(1f).setDuration(DURATION_MS);
    }

    /** Hides an action; INVISIBLE keeps its place in the layout, as the screen starts with. */
    public static void deselect(View action) {
        // Cancels any running fade-in first so it cannot keep changing alpha after the view is
        // hidden. Alpha goes back to 1 so a hidden action is not left half faded.
        action.animate().cancel();
        action.setVisibility(View.INVISIBLE);
        action.setAlpha(1f);
    }
}
