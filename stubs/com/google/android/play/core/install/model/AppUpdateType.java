// Stand-in for Play Core's AppUpdateType constants; written from this app's callers only.
package com.google.android.play.core.install.model;

public final class AppUpdateType {
    public static final int FLEXIBLE = 0;

    private AppUpdateType() {
    }
}
