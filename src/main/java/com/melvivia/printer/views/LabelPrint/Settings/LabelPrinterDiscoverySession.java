/*
 * Builds one print-service printer whose capabilities come from the stored label settings, and
 * reports it to the framework when discovery starts. The constructor reads the settings text under
 * Config.RootFilePath and parses it into the static labelSettings. It then picks one of two
 * capability sets: a custom default size taken from those settings, or a fixed set with 100mm by
 * 300mm as default. onStartPrinterDiscovery hands that prebuilt PrinterInfo to addPrinters, and
 * the other callbacks do nothing.
 */
package com.melvivia.printer.views.LabelPrint.Settings;

import android.print.PrintAttributes;
import android.print.PrinterCapabilitiesInfo;
import android.print.PrinterId;
import android.print.PrinterInfo;
import android.printservice.PrinterDiscoverySession;

import com.melvivia.printer.views.FileAbout.ReadWriteFile;
import com.melvivia.printer.views.oss.app.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class LabelPrinterDiscoverySession extends PrinterDiscoverySession {
    /**
     * Static, so each new session replaces the object every other user of this field sees.
     */
    public static LabelSettings labelSettings = new LabelSettings();
    private PrinterInfo printerInfo;
    LabelPrinterDiscoverySession(PrinterInfo vPrinterInfo) {
        String settings = null;
        String PATH_LabelSETTINGS = Config.RootFilePath + "/melvivia/local/labelSettings";
        try {
            // When the read throws, settings stays null and that null is passed on to the
            // LabelSettings constructor.
            settings = ReadWriteFile.readFromSDString(PATH_LabelSETTINGS);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        labelSettings = new LabelSettings(settings);
        // A stored display width other than zero selects the custom size as default; zero falls
        // back to the fixed list.
        if(labelSettings.paperDisplayWidth != 0) {
            // MediaSize takes width and height in mils, and 39.37 mils is one millimetre, so a
            // 60mm display width becomes (int)(60 * 39.37) = 2362. The id is built from the actual
            // width, while the label shows display width by height. The fixed sizes use
            // precomputed mils, for example 80*39+29 = 3149 for 80mm.
            PrinterCapabilitiesInfo capabilities = new PrinterCapabilitiesInfo.Builder(vPrinterInfo.getId())
                    .addMediaSize(new PrintAttributes.MediaSize(labelSettings.paperActualWidth+"mm", labelSettings.paperDisplayWidth+"mm*"+labelSettings.paperDisplayHeight+"mm",
                            (int) (labelSettings.paperDisplayWidth*39.37), (int) (labelSettings.paperDisplayHeight*39.37)), true)
                    .addMediaSize(new PrintAttributes.MediaSize("80mm", "80mm*150mm", 80*39 + 29, 150*39 + 55), false)
                    .addMediaSize(new PrintAttributes.MediaSize("80mm", "80mm*210mm", 80*39 + 29, 210*39 + 77), false)
                    .addMediaSize(new PrintAttributes.MediaSize("100mm", "100mm*300mm", 100*40, 300*39 + 111), false)
                    .setMinMargins(new PrintAttributes.Margins(0, 0, 0, 0))
                    .addResolution(new PrintAttributes.Resolution("1234", "Default", 200, 200), true)
                    .setColorModes(PrintAttributes.COLOR_MODE_MONOCHROME,
                            PrintAttributes.COLOR_MODE_MONOCHROME)
                    .build();
            // The printer keeps the id and name of the passed-in info and gains only the
            // capabilities, so discovery can report it at once.
            printerInfo = new PrinterInfo.Builder(vPrinterInfo).setCapabilities(capabilities).build();
        }
        else {
            // The fixed sizes get the same minimum margins of zero, 200 dpi resolution and
            // monochrome-only colour as the custom branch.
            PrinterCapabilitiesInfo capabilities = new PrinterCapabilitiesInfo.Builder(vPrinterInfo.getId())
                    .addMediaSize(new PrintAttributes.MediaSize("58mm", "58mm*100mm", 58*39 + 21, 100*39+37), false)
                    .addMediaSize(new PrintAttributes.MediaSize("80mm", "80mm*150mm", 80*39 + 29, 150*39 + 55), false)
                    .addMediaSize(new PrintAttributes.MediaSize("80mm", "80mm*210mm", 80*39 + 29, 210*39 + 77), false)
                    .addMediaSize(new PrintAttributes.MediaSize("100mm", "100mm*300mm", 100*40, 300*39 + 111), true)
                    .setMinMargins(new PrintAttributes.Margins(0, 0, 0, 0))
                    .addResolution(new PrintAttributes.Resolution("1234", "Default", 200, 200), true)
                    .setColorModes(PrintAttributes.COLOR_MODE_MONOCHROME,
                            PrintAttributes.COLOR_MODE_MONOCHROME)
                    .build();
            printerInfo = new PrinterInfo.Builder(vPrinterInfo).setCapabilities(capabilities).build();
        }
    }

    @Override
    public void onStartPrinterDiscovery(List<PrinterId> priorityList) {
        // priorityList is ignored, and the same single printer is reported on every start.
        List<PrinterInfo> printers = new ArrayList<>();
        printers.add(printerInfo);
        addPrinters(printers);
    }

    @Override
    public void onStopPrinterDiscovery() {

    }

    @Override
    public void onValidatePrinters(List<PrinterId> printerIds) {

    }

    @Override
    public void onStartPrinterStateTracking(PrinterId printerId) {

    }

    @Override
    public void onStopPrinterStateTracking(PrinterId printerId) {

    }

    @Override
    public void onDestroy() {

    }
}
