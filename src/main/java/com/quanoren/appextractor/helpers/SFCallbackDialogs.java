/*
 * Builds an AlertDialog with a message, an optional title and up to two buttons, and shows it at
 * once. Each button's click is forwarded to the matching callback method.
 */
package com.quanoren.appextractor.helpers;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * A simple alert whose buttons report back through SFCallbackDialogsIFace. An empty label gives
 * no button.
 */
public class SFCallbackDialogs {

    public interface SFCallbackDialogsIFace {
        void onPositiveButtonClicked();

        void onNegativeButtonClicked();
    }

    /**
     * Passes "" as the title, so the dialog shows none.
     */
    public static void showDialog(Context context, String message, String positive, String negative, SFCallbackDialogsIFace callback) {
        showDialog(context, "", message, positive, negative, callback);
    }

    public static void showDialog(Context context, String title, String message, String positive, String negative, final SFCallbackDialogsIFace callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
        // Title and labels must not be null, since isEmpty is called on each; pass "" to leave one
        // out.
        if (!title.isEmpty()) {
            builder.setTitle(title);
        }
        if (!positive.isEmpty()) {
            builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.onPositiveButtonClicked();
                }
            });
        }
        if (!negative.isEmpty()) {
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.onNegativeButtonClicked();
                }
            });
        }
        builder.show();
    }
}
