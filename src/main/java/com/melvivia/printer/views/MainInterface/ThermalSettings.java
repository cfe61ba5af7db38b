package com.melvivia.printer.views.MainInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receipt-printer settings. toString writes the JSON that the String constructor reads back.
 */
public class ThermalSettings {
    public int paperActualWidth;
    public int paperDisplayWidth;
    public int paperDisplayHeight;
    public class PrinterInfo{
        int port = 2;
        String printerName;
        String printerKey;
        String mac;
        String ip;

        PrinterInfo() {

        }

        /**
         * "port", "printerKey" and "printerName" are required, and getInt/getString throw
         * JSONException if any is missing. "mac" and "ip" are optional. A null string keeps the
         * defaults, with port 2.
         */
        PrinterInfo(String str) throws JSONException {
            if(str != null) {
                JSONObject PrinterInfo = new JSONObject(str);
                this.port = PrinterInfo.getInt("port");
                this.printerKey = PrinterInfo.getString("printerKey");
                this.printerName = PrinterInfo.getString("printerName");
                if(PrinterInfo.has("mac")) this.mac = PrinterInfo.getString("mac");
                if(PrinterInfo.has("ip")) this.ip = PrinterInfo.getString("ip");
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
     * Starts as a default PrinterInfo, so it is non-null unless setPrinterInfo is given null.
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
     * If "paperDisplayWidth" is present, the height and actual width must be present too. Likewise
     * "cashDrawer" requires "logoPrint", or getInt throws. cutOption defaults to 1. A null string
     * gives 72 × 297 with an actual width of 0.
     */
    public ThermalSettings(String str) throws JSONException {
        if(str != null) {
            JSONObject Settings = new JSONObject(str);
            if(Settings.has("printerInfo")) {
                printerInfo = new PrinterInfo(Settings.getJSONObject("printerInfo").toString());
            }
            if(Settings.has("paperDisplayWidth")) {
                paperDisplayWidth = Settings.getInt("paperDisplayWidth");
                paperDisplayHeight = Settings.getInt("paperDisplayHeight");
                paperActualWidth = Settings.getInt("paperActualWidth");
            }
            if(Settings.has("cashDrawer")) {
                cashDrawer = Settings.getInt("cashDrawer");
                logoPrint = Settings.getInt("logoPrint");
            }
            if(Settings.has("cutOption")) {
                cutOption = Settings.getInt("cutOption");
            } else {
                cutOption = 1;
            }
        } else {
            cutOption = 1;
            paperDisplayWidth = 72;
            paperDisplayHeight = 297;

        }
    }

    /**
     * Uses the same keys the String constructor reads, with printerInfo embedded as a nested
     * object.
     */
    public String toString() {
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
