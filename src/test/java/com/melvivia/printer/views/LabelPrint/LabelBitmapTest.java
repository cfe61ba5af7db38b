/*
 * Checks how label images become printer raster commands. Each test builds an ARGB bitmap with
 * image, runs it through a LabelBitmap converter, and uses raster to strip the command's text
 * header and closing newline before comparing the packed bytes. A cleared bit marks a pixel that
 * prints, and a set bit marks one that stays blank.
 */
package com.melvivia.printer.views.LabelPrint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import net.posprinter.utils.BitmapToByteData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LabelBitmapTest {

    /**
     * Pixels fill the bitmap row by row with a stride of width, so the varargs must hold width
     * times height colors.
     */
    private static Bitmap image(int width, int height, int... pixels) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.setPixels(pixels, 0, width, 0, 0, width, height);
        return b;
    }

    /** The raster bytes between the command's header and its closing newline. */
    private static byte[] raster(byte[] command, String header) {
        // Both checks fail fast on a wrong header or a missing newline, so the byte comparison
        // only sees raster data.
        assertEquals(header, new String(command, 0, header.length()));
        assertEquals('\n', command[command.length - 1]);
        return Arrays.copyOfRange(command, header.length(), command.length - 1);
    }

    @Test
    public void rowsArePackedMostSignificantBitFirstWithPaddingSet() {
        int w = Color.WHITE, k = Color.BLACK;
        Bitmap b = image(10, 2, k, w, w, w, w, w, w, w, w, k, k, k, k, k, k, k, k, k, k, k);
        // The call's first two arguments, 1 and 2, lead the header, followed by 2 bytes per row
        // and 2 rows. Row one (black, eight white, black) packs to 0111 1111 = 0x7F and 1011 1111
        // = 0xBF, with the last six bits set as padding. The all-black row gives 0x00 and 0011
        // 1111 = 0x3F.
        byte[] data = raster(LabelBitmap.bitmap(1, 2, 0, b, BitmapToByteData.BmpType.Threshold), "BITMAP 1,2,2,2,0,");
        assertArrayEquals(new byte[]{0x7F, (byte) 0xBF, 0x00, 0x3F}, data);
    }

    @Test
    public void greyThresholds() {
        // Floyd-Steinberg conversion: grey below 128 prints, 128 and above does not.
        byte[] dark = raster(LabelBitmap.bitmap(0, 0, 0, image(1, 1, Color.rgb(127, 127, 127)), null), "BITMAP 0,0,1,1,0,");
        byte[] light = raster(LabelBitmap.bitmap(0, 0, 0, image(1, 1, Color.rgb(128, 128, 128)), null), "BITMAP 0,0,1,1,0,");
        // A 1x1 image fills one byte. In 0x7F the top bit is cleared, so grey 127 prints; 0xFF
        // leaves grey 128 blank.
        assertArrayEquals(new byte[]{0x7F, (byte) 0xFF}, new byte[]{dark[0], light[0]});
        // gray2Binary: up to 200 turns black, above turns white.
        Bitmap binary = LabelBitmap.gray2Binary(image(2, 1, Color.rgb(190, 190, 190), Color.rgb(210, 210, 210)));
        assertEquals(Color.BLACK, binary.getPixel(0, 0));
        assertEquals(Color.WHITE, binary.getPixel(1, 0));
        // sendpicture clears the bit of each black pixel only.
        byte[] sent = raster(LabelBitmap.sendpicture(0, 0, 0, image(2, 1, Color.BLACK, Color.WHITE)), "BITMAP 0,0,1,1,0,");
        // The black pixel clears the top bit, while the white pixel and the six padding bits stay
        // set, giving 0111 1111.
        assertArrayEquals(new byte[]{0x7F}, sent);
    }
}
