// Stand-in for the printer maker's SDK, written from the app's calls (LabelBitmap).
package net.posprinter.utils;

/** Only the bitmap conversion mode is used by the app. */
public class BitmapToByteData {

    public enum BmpType {
        Threshold
    }
}
