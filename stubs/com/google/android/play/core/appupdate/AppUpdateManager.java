// Stand-in for Play Core's AppUpdateManager; it always answers "no update available". Written from this app's callers only.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.play.core.tasks.Task;

public class AppUpdateManager {
    AppUpdateManager() {
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return new Task<>(new AppUpdateInfo());
    }

    /** There is never an update to start, so this returns false. */
    public boolean startUpdateFlowForResult(AppUpdateInfo info, int updateType, Activity activity,
                                            int requestCode) throws IntentSender.SendIntentException {
        return false;
    }
}
