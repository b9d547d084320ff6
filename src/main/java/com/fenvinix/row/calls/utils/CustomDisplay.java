package com.fenvinix.row.calls.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.fenvinix.row.calls.R;

/**
 * Messages to the user: an error popup or an alert (title, message, OK), or a toast.
 */
public class CustomDisplay {

    private final Context context;
    private String title;
    private final String message;
    private int duration;

    /** A dialog with a title and a message, closed by OK. */
    public CustomDisplay(Context context, String title, String message) {
        this.context = context;
        this.title = title;
        this.message = message;
    }

    /** A toast of the message; duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1). */
    public CustomDisplay(Context context, String message, int duration) {
        this.context = context;
        this.message = message;
        this.duration = duration;
    }

    /** An error (network failure, refused request): shown with the error icon. */
    public void ErrorPopUp() {
        builder().setIcon(R.drawable.tosterroricon).show();
    }

    /** A plain alert, e.g. a favourite that is already saved. */
    public void errorDialogOK() {
        builder().show();
    }

    public void displayCustomToastNormal() {
        Toast.makeText(context, message, duration).show();
    }

    private AlertDialog.Builder builder() {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }
}
