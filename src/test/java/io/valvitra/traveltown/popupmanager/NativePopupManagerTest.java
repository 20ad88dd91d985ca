/*
 * Tests NativePopupManager.ShowDialogPopup through the AlertDialog it shows, read back with
 * ShadowAlertDialog.getLatestDialog. The listener is clicks::add, so button ids collect in click
 * order. The main looper is idled after each click so the dismissal and callback finish before the
 * checks.
 */
package io.valvitra.traveltown.popupmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NativePopupManagerTest {
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final List<Integer> clicks = new ArrayList<>();

    /**
     * Returns the dialog just shown; a null label is passed through unchanged.
     */
    private AlertDialog show(String positive, String negative) {
        NativePopupManager.ShowDialogPopup(activity, "Title", "Text", positive, negative, clicks::add);
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void buttonsReportZeroAndOneAfterDismissing() {
        AlertDialog dialog = show("Yes", "No");
        assertEquals("Title", shadowOf(dialog).getTitle().toString());
        assertEquals("Text", shadowOf(dialog).getMessage().toString());
        assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Not cancelable, so a back press or outside tap cannot close it without a button id.
        assertFalse(shadowOf(dialog).isCancelable());
        // Focusable once shown, so that touches outside it do not reach the game.
        assertEquals(0, dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());

        // A second dialog's negative click adds 1 after the earlier 0, giving [0, 1].
        show("Yes", "No").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(0, 1), clicks);
    }

    @Test
    public void nullLabelLeavesItsButtonOut() {
        // A null positive label hides that button (GONE), while the dialog still shows with the
        // other one.
        AlertDialog dialog = show(null, "Close");
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }
}
