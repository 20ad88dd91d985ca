package io.valvitra.traveltown.popupmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;

public class NativePopupManager {

    public static void ShowDialogPopup(final Activity activity,
                                       final String title,
                                       final String text,
                                       final String positiveButton,
                                       final String negativeButton,
                                       final PopupCallbackInterface pCallback) {

        Context context = new ContextThemeWrapper(activity, android.R.style.Theme_DeviceDefault_Dialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(text);

        // A null label leaves that button out; with both null and cancel disabled, the user cannot
        // close the dialog.
        if (positiveButton != null) {
            builder.setPositiveButton(positiveButton, (dialog, which) -> {
                dialog.dismiss();
                // pCallback must be non-null whenever a button is shown; it runs after the dialog
                // is dismissed.
                pCallback.OnClick(0);
            });
        }

        if (negativeButton != null) {
            builder.setNegativeButton(negativeButton, (dialog, which) -> {
                dialog.dismiss();
                pCallback.OnClick(1);
            });
        }

        AlertDialog dialog = builder.create();
        // Set as not cancelable and disable cancelable on touch outside the dialog
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // Keep the dialog window from taking input focus while it is shown
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        // Like other view work, this must run on the activity's UI thread.
        dialog.show();
        // Then let it take focus: a window that is not focusable is not touch-modal, so touches
        // outside the dialog would reach the game behind it.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

}
