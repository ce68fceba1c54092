package com.dratator.dratator.activity.printer;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Turns a picture into an ESC/POS raster image (GS v 0), black where the pixel is dark.
 */
public class PrintPicture {

    /**
     * @param bmp   the picture, scaled to width dots (rounded down to whole bytes)
     * @param width paper width in dots (384 for 58 mm)
     * @param mode  GS v 0 mode: 0 normal, 1 double width, 2 double height, 3 both
     */
    public static byte[] POS_PrintBMP(Bitmap bmp, int width, int mode) {
        int w = width / 8 * 8;
        int h = Math.max(1, bmp.getHeight() * w / bmp.getWidth());
        Bitmap scaled = Bitmap.createScaledBitmap(bmp, w, h, true);
        int bytesPerRow = w / 8;
        byte[] out = new byte[8 + bytesPerRow * h];
        out[0] = 0x1D;
        out[1] = 0x76;
        out[2] = 0x30;
        out[3] = (byte) mode;
        out[4] = (byte) (bytesPerRow & 0xFF);
        out[5] = (byte) (bytesPerRow >> 8);
        out[6] = (byte) (h & 0xFF);
        out[7] = (byte) (h >> 8);
        int[] row = new int[w];
        for (int y = 0; y < h; y++) {
            scaled.getPixels(row, 0, w, 0, y, w, 1);
            for (int x = 0; x < w; x++) {
                int c = row[x];
                int lum = (Color.red(c) * 30 + Color.green(c) * 59 + Color.blue(c) * 11) / 100;
                if (Color.alpha(c) > 127 && lum < 128) {
                    out[8 + y * bytesPerRow + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return out;
    }
}
