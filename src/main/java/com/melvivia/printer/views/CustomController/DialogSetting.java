package com.melvivia.printer.views.CustomController;

import android.content.Context;

import com.kongzue.dialog.util.DialogSettings;

/**
 * App-wide defaults for the BottomMenu and CustomDialog popups.
 */
public class DialogSetting {

    /**
     * Applies the dialog defaults once: cancelable dialogs with the light device-default alert
     * theme. Later calls change nothing, and the context is not used.
     */
    public static synchronized void initDatas(Context context) {
        if (DialogSettings.init) {
            return;
        }
        DialogSettings.cancelable = true;
        DialogSettings.theme = android.R.style.Theme_DeviceDefault_Light_Dialog_Alert;
        DialogSettings.init = true;
    }
}
