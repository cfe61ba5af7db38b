/*
 * Holds the label printer's settings as public fields plus a nested printer record, and turns them
 * to and from one JSON object. The String constructor starts from the field defaults and
 * overwrites only the keys present, and toString writes every field back under the same key names,
 * so text it wrote reads back to equal values. LabelPrintActivity passes paperDisplayWidth and
 * paperDisplayHeight from the saved file to labelBytes as the label size in millimetres.
 */
package com.melvivia.printer.views.LabelPrint.Settings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Label-printer settings. toString writes the JSON that the String constructor reads back.
 */
public class LabelSettings {
    /**
     * Only language has a non-zero default; every other field starts at 0 or false, which is also
     * what a file lacking that key gives.
     */
    public int language = 1;
    public boolean autoSaveTemp;
    public boolean autoLockCtrl;
    public int savedLocation;
    public boolean userLogin;
    public int paperDisplayWidth;
    public int paperDisplayHeight;
    public int paperActualWidth;

    /**
     * An inner, non-static class, so each instance belongs to a LabelSettings; its fields are
     * package-private and reach JSON only through toJSON.
     */
    public class PrinterInfo {
        int port = 2;
        String printerKey = "";
        String printerName = "";

        PrinterInfo() {
        }

        /**
         * Missing keys keep their defaults.
         */
        PrinterInfo(JSONObject info) {
            // Each opt call passes the current field as the fallback, so an absent or wrongly
            // typed key keeps the default set above.
            port = info.optInt("port", port);
            printerKey = info.optString("printerKey", printerKey);
            printerName = info.optString("printerName", printerName);
        }

        JSONObject toJSON() throws JSONException {
            return new JSONObject().put("port", port).put("printerKey", printerKey).put("printerName", printerName);
        }

        public void setPort(int port) {
            this.port = port;
        }

        public String getPrinterKey() {
            return printerKey;
        }

        public void setPrinterKey(String printerKey) {
            this.printerKey = printerKey;
        }

        public void setPrinterName(String printerName) {
            this.printerName = printerName;
        }
    }

    /**
     * Replaced whole when the JSON has a printerInfo object; otherwise this default record stays.
     */
    public PrinterInfo printerInfo = new PrinterInfo();

    public LabelSettings() {
    }

    /**
     * Null or malformed text gives the defaults; a missing key keeps its default.
     */
    public LabelSettings(String str) {
        if (str == null) {
            return;
        }
        try {
            // Only this parse can throw here, since the opt calls never do, so malformed text
            // leaves every field at its default rather than half-filled.
            JSONObject settings = new JSONObject(str);
            language = settings.optInt("language", language);
            autoSaveTemp = settings.optBoolean("autoSaveTemp", autoSaveTemp);
            autoLockCtrl = settings.optBoolean("autoLockCtrl", autoLockCtrl);
            savedLocation = settings.optInt("savedLocation", savedLocation);
            userLogin = settings.optBoolean("userLogin", userLogin);
            paperDisplayWidth = settings.optInt("paperDisplayWidth", paperDisplayWidth);
            paperDisplayHeight = settings.optInt("paperDisplayHeight", paperDisplayHeight);
            paperActualWidth = settings.optInt("paperActualWidth", paperActualWidth);
            // optJSONObject gives null both for a missing key and for a non-object value such as a
            // string, and both keep the default record.
            JSONObject info = settings.optJSONObject("printerInfo");
            if (info != null) {
                printerInfo = new PrinterInfo(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public void setAutoSaveTemp(boolean autoSaveTemp) {
        this.autoSaveTemp = autoSaveTemp;
    }

    public void setAutoLockCtrl(boolean autoLockCtrl) {
        this.autoLockCtrl = autoLockCtrl;
    }

    public void setSavedLocation(int savedLocation) {
        this.savedLocation = savedLocation;
    }

    public void setUserLogin(boolean userLogin) {
        this.userLogin = userLogin;
    }

    /**
     * Uses the same keys the String constructor reads, with printerInfo as a nested object.
     */
    public String toString() {
        try {
            return new JSONObject()
                    .put("language", language)
                    .put("autoSaveTemp", autoSaveTemp)
                    .put("autoLockCtrl", autoLockCtrl)
                    .put("savedLocation", savedLocation)
                    .put("userLogin", userLogin)
                    .put("paperDisplayWidth", paperDisplayWidth)
                    .put("paperDisplayHeight", paperDisplayHeight)
                    .put("paperActualWidth", paperActualWidth)
                    .put("printerInfo", printerInfo.toJSON())
                    .toString();
        } catch (JSONException e) {
            // The checked JSONException is rethrown unchecked so toString keeps Object's
            // signature.
            throw new IllegalStateException(e);
        }
    }
}
