/*
 * Checks the default media size that LabelPrinterDiscoverySession gives its printer. It is built
 * from the saved paper settings when a labelSettings file exists, and from a fixed list otherwise.
 * defaultMedia builds a session around one printer info, starts discovery and reads the first
 * reported printer's default capabilities.
 */
package com.melvivia.printer.views.LabelPrint.Settings;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.print.PrintAttributes;
import android.print.PrinterId;
import android.print.PrinterInfo;

import com.melvivia.printer.TestState;
import com.melvivia.printer.views.FileAbout.ReadWriteFile;
import com.melvivia.printer.views.oss.app.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LabelPrinterDiscoverySessionTest {
    @Before
    public void setUp() {
        TestState.reset();
    }

    /** The default media size of the one printer the session reports. */
    private static PrintAttributes.MediaSize defaultMedia() {
        PrinterId id = new PrinterId(new ComponentName("com.melvivia.printer", "LabelPrintService"), "label");
        LabelPrinterDiscoverySession session = new LabelPrinterDiscoverySession(
                new PrinterInfo.Builder(id, "Label printer", PrinterInfo.STATUS_IDLE).build());
        session.onStartPrinterDiscovery(new ArrayList<PrinterId>());
        return session.getPrinters().get(0).getCapabilities().getDefaults().getMediaSize();
    }

    @Test
    public void savedPaperSizeIsTheDefault() throws Exception {
        LabelSettings settings = new LabelSettings();
        settings.paperDisplayWidth = 40;
        settings.paperDisplayHeight = 30;
        settings.paperActualWidth = 38;
        ReadWriteFile.saveStringToFile(Config.RootFilePath + "/melvivia/local", "labelSettings", settings.toString());
        PrintAttributes.MediaSize media = defaultMedia();
        // The id comes from the actual width, 38 mm, and the label from the display width and
        // height, 40 by 30.
        assertEquals("38mm", media.getId());
        assertEquals("40mm*30mm", media.getLabel(null));
    }

    @Test
    public void fixedListWhenNoneIsSaved() {
        PrintAttributes.MediaSize media = defaultMedia();
        assertEquals("100mm", media.getId());
        assertEquals("100mm*300mm", media.getLabel(null));
        // 300 mm is 300 / 25.4 = 11.811 inches, which is 11811 thousandths of an inch.
        assertEquals(11811, media.getHeightMils());
    }
}
