// Stand-in for the kongzue DialogV3 BottomMenu; written from this app's callers only.
// It shows a platform android.app.AlertDialog list with a cancel button.
package com.kongzue.dialog.v3;

import android.app.AlertDialog;
import android.view.Gravity;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.DialogSettings;

public class BottomMenu {
    private AlertDialog dialog;

    /** Shows the items at once; picking one calls the listener with its text and index. */
    public static BottomMenu show(AppCompatActivity activity, final String[] items,
                                  final OnMenuItemClickListener listener) {
        final BottomMenu menu = new BottomMenu();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, DialogSettings.theme);
        builder.setItems(items, (d, which) -> {
            listener.onClick(items[which], which);
            d.dismiss();
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setCancelable(DialogSettings.cancelable);
        menu.dialog = builder.create();
        if (menu.dialog.getWindow() != null) {
            menu.dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
        menu.dialog.show();
        return menu;
    }

    public BottomMenu setCancelButtonText(String text) {
        Button cancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (cancel != null) {
            cancel.setText(text);
        }
        return this;
    }
}
