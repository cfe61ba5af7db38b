/*
 * Thermal printer settings: paper sizes, cash drawer, logo printing, cut option and a nested
 * connection record (port, name, key, MAC, IP). The String constructors parse JSON text. The
 * toString methods write JSON in the same key layout, so toString output fed back to the String
 * constructor gives an object with the same values. Missing keys fall back to defaults; a missing
 * required key raises JSONException.
 */
package com.melvivia.printer.views.MainInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class ThermalSettings {
    public int paperActualWidth;
    public int paperDisplayWidth;
    public int paperDisplayHeight;
    /**
     * Non-static inner class, so each instance belongs to an enclosing ThermalSettings.
     */
    public class PrinterInfo{
        /**
         * Default port 2 is kept by the no-argument constructor and when the String constructor
         * gets null.
         */
        int port = 2;
        String printerName;
        String printerKey;
        String mac;
        String ip;

        PrinterInfo() {

        }

        PrinterInfo(String str) throws JSONException {
            if(str != null) {
                JSONObject info = new JSONObject(str);
                // port, printerKey and printerName are required, and getInt/getString throw
                // JSONException when one is missing. mac and ip are read only when present.
                this.port = info.getInt("port");
                this.printerKey = info.getString("printerKey");
                this.printerName = info.getString("printerName");
                if(info.has("mac")) this.mac = info.getString("mac");
                if(info.has("ip")) this.ip = info.getString("ip");
            }
        }

        /**
         * Strings are quoted and escaped by JSONObject.quote, so quotes and backslashes in a name
         * read back as they were. A null field is written as "null" and reads back as the text
         * "null", not as null.
         */
        public String toString() {
            return "{" +
                    "\"port\":" + port +
                    ", \"printerName\":" + JSONObject.quote(String.valueOf(printerName)) +
                    ", \"printerKey\":" + JSONObject.quote(String.valueOf(printerKey)) +
                    ", \"mac\":" + JSONObject.quote(String.valueOf(mac)) +
                    ", \"ip\":" + JSONObject.quote(String.valueOf(ip)) +
                    '}';
        }

        public String getMac() {
            return mac;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public int getPort() {
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public String getPrinterName() {
            return printerName;
        }

        public void setPrinterName(String printerName) {
            this.printerName = printerName;
        }

        public String getPrinterKey() {
            return printerKey;
        }

        public void setPrinterKey(String printerKey) {
            this.printerKey = printerKey;
        }
    }
    /**
     * Starts as an empty record with port 2; the String constructor replaces it only when
     * "printerInfo" is present.
     */
    public PrinterInfo printerInfo = new PrinterInfo();
    public int cashDrawer;
    public int logoPrint;
    public int cutOption;

    public ThermalSettings(){

    }

    public PrinterInfo getPrinterInfo() {
        return printerInfo;
    }

    public void setPrinterInfo(PrinterInfo printerInfo) {
        this.printerInfo = printerInfo;
    }

    /**
     * Null input gives defaults cutOption 1 and paper 72 by 297, with actual width, cash drawer
     * and logo print left at 0. The no-argument constructor leaves every int at 0, cutOption
     * included.
     */
    public ThermalSettings(String str) throws JSONException {
        if(str != null) {
            JSONObject settings = new JSONObject(str);
            if(settings.has("printerInfo")) {
                printerInfo = new PrinterInfo(settings.getJSONObject("printerInfo").toString());
            }
            // The width key gates all three paper values, so a text with width but no height
            // throws JSONException.
            if(settings.has("paperDisplayWidth")) {
                paperDisplayWidth = settings.getInt("paperDisplayWidth");
                paperDisplayHeight = settings.getInt("paperDisplayHeight");
                paperActualWidth = settings.getInt("paperActualWidth");
            }
            // Likewise cashDrawer gates logoPrint, which must then be present too.
            if(settings.has("cashDrawer")) {
                cashDrawer = settings.getInt("cashDrawer");
                logoPrint = settings.getInt("logoPrint");
            }
            if(settings.has("cutOption")) {
                cutOption = settings.getInt("cutOption");
            } else {
                // Non-null text without "cutOption" still gets 1, matching the null-input default.
                cutOption = 1;
            }
        } else {
            cutOption = 1;
            paperDisplayWidth = 72;
            paperDisplayHeight = 297;

        }
    }

    public String toString() {
        // printerInfo is inserted through its own toString as a nested object, not a quoted
        // string. A null printerInfo is written as null, and has("printerInfo") is then true while
        // getJSONObject throws.
        return "{" +
                "\"printerInfo\":" + printerInfo +
                ", \"paperDisplayWidth\":" + paperDisplayWidth +
                ", \"paperDisplayHeight\":" + paperDisplayHeight +
                ", \"paperActualWidth\":" + paperActualWidth +
                ", \"cashDrawer\":" + cashDrawer +
                ", \"logoPrint\":" + logoPrint +
                ", \"cutOption\":" + cutOption +
                '}';
    }
}
