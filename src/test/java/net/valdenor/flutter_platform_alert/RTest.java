/*
 * Runs under Robolectric and checks that the app's button-label strings resolve to their English
 * texts, then builds a dialog with the custom alert style on a started activity and checks that
 * its positive button shows the ok string.
 */
package net.valdenor.flutter_platform_alert;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RTest {

    @Test
    public void buttonLabelsAndDialogStyleResolve() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Cancel", context.getString(R.string.cancel));
        assertEquals("Continue", context.getString(R.string.continue_button));
        assertEquals("Try again", context.getString(R.string.try_again));

        Context activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.AlertDialogCustom)
                .setMessage("Terminal not found")
                .setPositiveButton(R.string.ok, null)
                .show();
        // The button exists only after show() has built the dialog's views, so this lookup must
        // come after show().
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("OK", ok.getText().toString());
    }
}
