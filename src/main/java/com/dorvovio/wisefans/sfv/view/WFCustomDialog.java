/*
 * Static helpers that build and show an AlertDialog at once. Both public entry points go through
 * show, which always adds an OK button and adds a Cancel button only for the confirm variant. Each
 * button's callback is wrapped by click, so a null listener leaves the button simply closing the
 * dialog.
 */
package com.dorvovio.wisefans.sfv.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/** The app's alert (one OK button) and confirm (OK and Cancel) dialogs. An empty title shows none. */
public class WFCustomDialog {

    /**
     * Called with no arguments after its button is pressed, which also closes the dialog.
     */
    public interface WFDialogListener {
        void onButtonClick();
    }

    public static void showAlertDialog(Context context, String msg, String title, boolean cancelable) {
        // With no listener, OK only closes the dialog.
        showAlertDialog(context, msg, title, cancelable, null);
    }

    public static void showAlertDialog(Context context, String msg, String title, boolean cancelable,
            WFDialogListener listener) {
        show(context, msg, title, cancelable, listener, null, false);
    }

    public static void showConfirmDialog(Context context, String msg, String title, boolean cancelable,
            WFDialogListener okListener, WFDialogListener cancelListener) {
        show(context, msg, title, cancelable, okListener, cancelListener, true);
    }

    private static void show(Context context, String msg, String title, boolean cancelable,
            WFDialogListener okListener, WFDialogListener cancelListener, boolean confirm) {
        // When cancelable is false, Back does not close the dialog. Closing by Back or an outside
        // tap never runs either listener, because they are tied only to the buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(msg)
                .setCancelable(cancelable).setPositiveButton(android.R.string.ok, click(okListener));
        // TextUtils.isEmpty is true for both null and "", so either one leaves the dialog without
        // a title.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (confirm) {
            builder.setNegativeButton(android.R.string.cancel, click(cancelListener));
        }
        builder.show();
    }

    private static DialogInterface.OnClickListener click(final WFDialogListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A null listener makes the button only dismiss the dialog.
                if (listener != null) {
                    listener.onButtonClick();
                }
            }
        };
    }
}
