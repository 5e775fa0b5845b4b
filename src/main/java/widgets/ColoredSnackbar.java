/*
 * Sets the background colour of a Snackbar's view from a colour resource and hands the same
 * Snackbar back for chaining.
 */
package widgets;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;

import com.cyrarex.aljadid24.R;

/**
 * Colours a Snackbar by what it tells: a warning or a confirmation.
 */
public class ColoredSnackbar {

    public static Snackbar warning(Context context, Snackbar snackbar) {
        return colored(context, snackbar, R.color.snack_warning);
    }

    public static Snackbar confirm(Context context, Snackbar snackbar) {
        return colored(context, snackbar, R.color.snack_confirm);
    }

    private static Snackbar colored(Context context, Snackbar snackbar, int color) {
        // The Snackbar passed in is changed in place, and color is a resource id resolved against
        // the given context.
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(context, color));
        return snackbar;
    }
}
