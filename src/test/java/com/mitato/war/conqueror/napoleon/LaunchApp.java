/*
 * Builds the activity from a MAIN/LAUNCHER intent, runs the main-looper work that setup queued,
 * then dumps the content view and the latest alert dialog's decor view without asserting anything.
 */
package com.mitato.war.conqueror.napoleon;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowView;

/** Starts the app in Robolectric as Android's launcher does and prints the screen. Not a test. */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() {
        ShadowEnvironment.addExternalDir("sdcard");
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        CheckOBBActivity activity = Robolectric.buildActivity(CheckOBBActivity.class, main).setup().get();
        // The dialog is shown from queued work, so it exists only after this idle.
        shadowOf(getMainLooper()).idle();
        ShadowView.dump(activity.findViewById(android.R.id.content));
        // getLatestAlertDialog gives null when no dialog was shown, and this line then throws.
        ShadowView.dump(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
    }
}
