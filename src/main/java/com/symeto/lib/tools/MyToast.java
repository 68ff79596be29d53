/*
 * Shows a message to the user, and does nothing when the context is null or the text is null or
 * empty. Ordinary messages always go to a toast. Failure messages open a dialog with a single
 * confirm button when the debug flag in MyException is set, and otherwise use the same toast
 * logic.
 */
package com.symeto.lib.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.symeto.lib.exception.MyException;

public class MyToast {
    public static void show(Context context, CharSequence text) {
        if (context == null || text == null || text.length() == 0) {
            return;
        }

        // Text of up to 10 characters gets the short duration, so "Saved" (5 characters) shows
        // briefly while a 20-character message stays up longer.
        if (text.length() <= 10) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }
    }

    public static void showFailure(Context context, CharSequence text) {
        if (context == null || text == null || text.length() == 0) {
            return;
        }

        if (MyException.IS_DEBUG) {
            // Any exception from building or showing the dialog is printed and swallowed, so a
            // failure report never propagates to the caller.
            try {
                new AlertDialog.Builder(context)
                .setMessage(text).setPositiveButton("确定", null)
                .show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            if (text.length() <= 10) {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            }
        }
    }
}
