// Stand-in for the kongzue DialogV3 CustomDialog; written from this app's callers only.
// It shows the given layout in a platform android.app.Dialog.
package com.kongzue.dialog.v3;

import android.app.Dialog;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.util.DialogSettings;

public class CustomDialog {
    public interface OnBindView {
        void onBind(CustomDialog dialog, View v);
    }

    public enum ALIGN { DEFAULT }

    private final AppCompatActivity activity;
    private final int layoutResId;
    private final OnBindView onBindView;
    private boolean cancelable = DialogSettings.cancelable;
    private Dialog dialog;

    private CustomDialog(AppCompatActivity activity, int layoutResId, OnBindView onBindView) {
        this.activity = activity;
        this.layoutResId = layoutResId;
        this.onBindView = onBindView;
    }

    public static CustomDialog build(AppCompatActivity activity, int layoutResId, OnBindView onBindView) {
        return new CustomDialog(activity, layoutResId, onBindView);
    }

    /** DEFAULT keeps the dialog centred. */
    public CustomDialog setAlign(ALIGN align) {
        return this;
    }

    public CustomDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /** Runs at once on the UI thread; from any other thread it is posted to the activity's UI thread. */
    public void show() {
        activity.runOnUiThread(this::showNow);
    }

    private void showNow() {
        if (activity.isFinishing()) {
            return;
        }
        dialog = new Dialog(activity, DialogSettings.theme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated with the activity's own inflater so the layout sees the activity theme.
        View view = activity.getLayoutInflater().inflate(layoutResId, null);
        dialog.setContentView(view);
        dialog.setCancelable(cancelable);
        if (onBindView != null) {
            onBindView.onBind(this, view);
        }
        dialog.show();
    }

    public void doDismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
