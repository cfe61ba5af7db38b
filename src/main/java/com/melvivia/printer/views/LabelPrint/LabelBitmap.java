/*
 * Turns an Android Bitmap into a printer "BITMAP x,y,widthBytes,height,mode," command followed by
 * raw 1-bit image data and "\n". There are two separate paths. bitmap() dithers the image with
 * AdjustPicture and packs its red channel in getbmpdataTsc. sendpicture() greys the image through
 * a colour matrix, thresholds it with gray2Binary, then packs it itself. Both paths pack one bit
 * per pixel, most significant bit first, and pad each row to whole bytes with 1 bits.
 */
package com.melvivia.printer.views.LabelPrint;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.melvivia.printer.views.FileAbout.AdjustPicture;
import com.melvivia.printer.views.FileAbout.StringConvert;

import net.posprinter.utils.BitmapToByteData;

public class LabelBitmap {
    public static byte[] bitmap(int x, int y, int mode, Bitmap bitmap, BitmapToByteData.BmpType type)
    {
        StringBuilder tmp1=new StringBuilder();
        tmp1.append("BITMAP ").append(x).append(",").append(y);
        // Width in bytes is width rounded up to a multiple of 8, divided by 8; for example, 100 px
        // gives 13 bytes, with 4 padding bits at the end of each row.
        int widthByte=(bitmap.getWidth()+7)/8;
        int height=bitmap.getHeight();
        tmp1.append(",").append(widthByte).append(",").append(height).append(",").append(mode)
                .append(",");
        byte[] bytmp1= StringConvert.strTobytes(tmp1.toString(),"utf-8");
        byte[] bytmp2=StringConvert.strTobytes("\n","utf-8");
        byte[] btBitmap=downLoadBmpToSendTSCData(bitmap,type);
        // The output is the text header, then the raw bitmap bytes, then a newline.
        return StringConvert.byteMerger(StringConvert.byteMerger(bytmp1,btBitmap),bytmp2);

    }
    public static byte[] downLoadBmpToSendTSCData(Bitmap bmp, BitmapToByteData.BmpType type )
    {
        // The image is dithered before its pixels are sampled, so the packing below works on the
        // dithered copy.
        bmp = AdjustPicture.convertGreyImgByFloyd(bmp);
        int int_bmpwidth=bmp.getWidth();
        int int_bmpheight=bmp.getHeight();
        //得到图像像素值
        int[] int_pixary = new int[int_bmpwidth*int_bmpheight];
        // Pixels are read row-major with a stride equal to the width, so pixel (j, i) sits at
        // index i*width+j.
        bmp.getPixels(int_pixary, 0, int_bmpwidth, 0, 0, int_bmpwidth,
                int_bmpheight);


        return getbmpdataTsc(int_pixary, int_bmpwidth, int_bmpheight);
    }
    private static byte[] getbmpdataTsc(int[] pixels,int width, int height)
    {
        // n is the output byte index; it advances after every eighth column, padding columns
        // included, so each row fills exactly (width+7)/8 bytes.
        int i,j,m,n=0;

        byte[] imgdata=new byte[((width+7)/8)*height];
        for(i=0;i<height;i++)
        {
            for(j=0;j<(((width+7)/8)*8);j++)
            {
                if(j<width)
                {
                    // Only the red channel is tested: a non-zero red sets the bit and a red of 0
                    // leaves it at 0.
                    m=(pixels[i*width+j] & 0xff0000)>>16;
                    if(m!=0)
                    {

                        // Column j maps to bit 7 - j%8 of its byte; for example, j = 10 sets 0x80
                        // >> 2 = 0x20 in the row's second byte.
                        imgdata[n] = (byte) (imgdata[n] | (byte) ((0x01<<7) >> (j % 8)));

                    }

                }
                else if(j>=width)
                {
                    // Padding columns past the image width get a 1 bit, the same value as pixels
                    // with non-zero red.
                    imgdata[n] = (byte) (imgdata[n] | (byte) ((0x01<<7) >> (j % 8)));
                }
                // 每8个像素进入下一个字节
                if (j % 8 == 7)
                    n++;
            }
        }

        return imgdata;
    }
    public static byte[] sendpicture(int x ,int y,int mode,Bitmap bitmap){
        byte[] bytmp2= StringConvert.strTobytes("\n","utf-8");

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPurgeable = true;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;


        Bitmap grayBitmap = bitmap2Gray(bitmap);
        //灰度图片
        Bitmap binaryBitmap = gray2Binary(grayBitmap);
        //二值化图片


        String bitmap_width = Integer.toString((binaryBitmap.getWidth() + 7) / 8);
        String bitmap_height = Integer.toString(binaryBitmap.getHeight());
        //x y  图片开始坐标

        String printdata5 = "BITMAP "+Integer.toString(x)+","+Integer.toString(y)+","+bitmap_width+","+bitmap_height+","+Integer.toString(0)+",";

        byte[] bytmp1= StringConvert.strTobytes(printdata5,"utf-8");
        byte[] bytedata=new byte[(binaryBitmap.getWidth() + 7) / 8 *binaryBitmap.getHeight()];
        // -1 as a byte is 0xFF, every bit set.
        byte m = -1;
        int w = (binaryBitmap.getWidth() + 7) / 8;
        int width = binaryBitmap.getWidth();
        int height = binaryBitmap.getHeight();
        for (int i = 0; i < w * height; i++) {

            // The buffer starts as all ones, so padding and white pixels stay 1 and only black
            // pixels are cleared below.
            bytedata[i] = m;
        }
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int color = binaryBitmap.getPixel(i,j);
                int grey = (Color.red(color) + Color.green(color) + Color.blue(color))/3;
                // After gray2Binary each channel is 0 or 255, so the average is 0 exactly for
                // black pixels.
                if (grey == 0) {
                    int idx = w * j + i / 8;
                    // XOR clears the preset 1 bit, and each pixel is visited once; for example,
                    // with a width of 20, w = 3 and pixel (9, 2) clears mask 0x40 in byte 7.
                    bytedata[idx] = (byte)(bytedata[idx] ^ (byte)(128 >> (i % 8)));
                }
            }
        }
        byte[] datapicture = StringConvert.byteMerger(bytmp1, bytedata);
        datapicture = StringConvert.byteMerger(datapicture,bytmp2);
        return datapicture;
    }
    public static Bitmap bitmap2Gray(Bitmap bitmap) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        // A saturation of 0 makes the filter draw every pixel as its grey level.
        colorMatrix.setSaturation(0);
        ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(colorMatrix);
        paint.setColorFilter(colorMatrixColorFilter);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return result;
    }
    public static Bitmap gray2Binary(Bitmap grayBitmap) {
        int w = grayBitmap.getWidth();
        int h = grayBitmap.getHeight();
        // Works on a mutable copy so setPixel is allowed and the input bitmap is left unchanged.
        Bitmap binaryBitmap = grayBitmap.copy(Bitmap.Config.ARGB_8888, true);

        int gray;
        for(int i = 0; i < w; ++i) {
            for(int j = 0; j < h; ++j) {
                int col = binaryBitmap.getPixel(i, j);
                int alpha = col & 0xFF000000;
                int red = (col & 0x00FF0000) >> 16;
                int green = (col & 0x0000FF00) >> 8;
                int blue = col & 0x000000FF;
                // Weighted luminance with a threshold: grey values up to 200 become black and
                // higher ones white, so (180,180,180) gives about 180 and turns black, while
                // (255,255,255) stays white.
                gray = (int)(red * 0.3 + green * 0.59 + blue * 0.11);
                if (gray <= 200) {
                    gray = 0;} else {
                    gray = 255;}
                // The original alpha is kept and the three colour channels are set to the same 0
                // or 255.
                int newColor = alpha | (gray << 16) | (gray << 8) | gray;
                binaryBitmap.setPixel(i, j, newColor);
            }
        }
        return binaryBitmap;
    }
    /**
     * Uses the same weights as gray2Binary, but in float arithmetic and without the threshold.
     */
    public static int grayPixle(int col) {
        int red = (col & 0x00FF0000) >> 16;
        int green = (col & 0x0000FF00) >> 8;
        int blue = col & 0x000000FF;
        return (int) (red * 0.3F + green * 0.59F + blue * 0.11F);
    }
}
