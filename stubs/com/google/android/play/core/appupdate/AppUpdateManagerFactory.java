// Stand-in for Play Core's AppUpdateManagerFactory (the store's update service is not served here); written from this app's callers only.
package com.google.android.play.core.appupdate;

import android.content.Context;

public class AppUpdateManagerFactory {
    private AppUpdateManagerFactory() {
    }

    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager();
    }
}
