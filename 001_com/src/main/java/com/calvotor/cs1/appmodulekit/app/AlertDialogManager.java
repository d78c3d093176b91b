/*
 * Builds and shows a non-cancelable alert dialog from a title, body and button label set through
 * the setters. show() only returns a Runnable, and the dialog is built when that Runnable runs, so
 * it uses the setter values current at that moment.
 */
package com.calvotor.cs1.appmodulekit.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertDialogManager implements DialogInterface.OnClickListener {
    private Context parentContext;

    private String title;
    public void setTitle(String title) { this.title = title; }

    private String body;
    public void setBody(String body) { this.body = body; }

    private String positiveButtonText;
    public void setPositiveButtonText(String text) { this.positiveButtonText = text; }

    public AlertDialogManager(Context context) {
        parentContext = context;
    }

    public Runnable show() {
        return new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(parentContext);

                builder.setTitle(title);
                builder.setMessage(body);
                // The manager itself is the click listener, and its onClick does nothing, so
                // pressing the button just dismisses the dialog.
                builder.setPositiveButton(positiveButtonText, AlertDialogManager.this);
                builder.setCancelable(false);

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        };
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
