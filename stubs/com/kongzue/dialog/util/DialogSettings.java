// Stand-in for the kongzue DialogV3 global settings; written from this app's callers only.
package com.kongzue.dialog.util;

/** App-wide defaults read by BottomMenu and CustomDialog when they are created. */
public class DialogSettings {
    /** Theme resource id for the dialogs; 0 uses the platform default dialog theme. */
    public static int theme = 0;
    /** Whether dialogs can be cancelled with back or a tap outside. */
    public static boolean cancelable = true;
    /** Set once the app has applied its defaults. */
    public static boolean init = false;

    private DialogSettings() {
    }
}
