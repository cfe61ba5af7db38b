package com.melvivia.printer.views.RegisterAndLogin;

import android.app.Activity;
import android.content.Context;

import com.melvivia.printer.views.CustomController.BaseAndPermission;
import com.melvivia.printer.views.MainInterface.GuideActivity;

/**
 * The first-entry step: on the first entry only it asks for the activity's permissions, then
 * records that the entry happened.
 */
public class FirstEnterApp {

    public FirstEnterApp(Activity activity, Context context) {
        if (GuideActivity.shared == null) {
            GuideActivity.shared = context.getSharedPreferences("info2", Activity.MODE_PRIVATE);
        }
        if (GuideActivity.shared.getBoolean(GuideActivity.isFirstTime, true)) {
            if (activity instanceof BaseAndPermission) {
                ((BaseAndPermission) activity).checkPermission();
            }
            GuideActivity.shared.edit().putBoolean(GuideActivity.isFirstTime, false).apply();
        }
    }
}
