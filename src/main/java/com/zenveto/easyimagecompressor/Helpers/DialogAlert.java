/*
 * Shows a one-button alert. The constructor stores the context, title and message. Each myDialog
 * call builds and shows a new dialog from them, and its OK button only dismisses it.
 */
package com.zenveto.easyimagecompressor.Helpers;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * An alert with a title, a message and an OK button that closes it.
 */
public class DialogAlert {
    /**
     * Package-visible and not final, so code in the package can change them between calls to
     * myDialog.
     */
    Context context;
    String title, message;

    public DialogAlert(Context context, String title, String message) {
        this.context = context;
        this.title = title;
        this.message = message;
    }

    public void myDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
