package com.melvivia.printer.views.FileAbout;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user, kept as one JSON string ("username", "userType") in the "userInfo"
 * preferences.
 */
public class UserInfoSharedPre {
    private static final String PREFS = "userInfo";
    private static final String KEY = "userInfo";

    /**
     * Returns an empty object when no user was saved.
     */
    public static JSONObject getUserInfo(Context context) throws JSONException {
        SharedPreferences shared = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return new JSONObject(shared.getString(KEY, "{}"));
    }

    public static void saveUserInfo(Context context, String username, int userType) {
        JSONObject userInfo = new JSONObject();
        try {
            userInfo.put("username", username);
            userInfo.put("userType", userType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, userInfo.toString()).apply();
    }
}
