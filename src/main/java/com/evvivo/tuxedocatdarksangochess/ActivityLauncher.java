/*
 * Offers one static launch hook taking an activity and three integers.
 */
package com.evvivo.tuxedocatdarksangochess;

import android.app.Activity;

public class ActivityLauncher {

    public static void launch(Activity activity, int i, int warranty, int receipt) {
        // intentionally does nothing
    }
}
