package com.melvivia.printer.views.MainInterface;

import android.content.SharedPreferences;

/**
 * Holds the first-entry preference shared by startActivity and FirstEnterApp.
 */
public class GuideActivity {
    /**
     * The "info2" preferences, created on first use.
     */
    public static SharedPreferences shared;
    /**
     * True (or absent) until the first entry has happened.
     */
    public static final String isFirstTime = "isFirstTime";
}
