/*
 * Starts the given activity class from a context using an explicit intent with no extras.
 */
package app.qrcode;

import android.content.Context;
import android.content.Intent;

public class IntentUtils {
    public static void startActivity(Context context, Class<?> clazz) {
        Intent intent = new Intent(context, clazz);
        context.startActivity(intent);
    }
}
