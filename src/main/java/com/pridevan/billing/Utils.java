/*
 * Turns images into data for a raster printer: generateBitmap decodes Base64 into a Bitmap,
 * getResizedBitmap fits it into a box, and printBitmap packs it one bit per pixel behind a
 * four-byte command prefix. getBytesFromBitMap supplies the packed rows with their own width and
 * height header, and byteMerger joins the two arrays.
 */
package com.pridevan.billing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Base64;

public class Utils {
    public final static byte GS = 0x1D;

    /**
     * Base64.decode throws IllegalArgumentException on bad input, and bytes that are not an image
     * make decodeByteArray return null.
     */
    public Bitmap generateBitmap(String base64) {
        byte[] decoded = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
    }
    /**
     * Keeps the aspect ratio: the side with the larger shrink ratio sets the scale. A 400×200
     * bitmap fitted to 200×200 has ratios 2 and 1, so newHeight becomes 200 / 400 × 200 = 100 and
     * the result is 200×100.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();

        // keep the aspect ratio, fitting the bitmap inside the requested size
        if ((float) width / newWidth >= (float) height / newHeight) {
            newHeight = (int) (newWidth / (float) bm.getWidth() * bm.getHeight());
        } else {
            newWidth = (int) (newHeight / (float) bm.getHeight() * bm.getWidth());
        }

        Bitmap resizedBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        float scaleX = newWidth / (float) bm.getWidth();
        float scaleY = newHeight / (float) bm.getHeight();
        float pivotX = newWidth / 2f;
        float pivotY = newHeight / 2f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(scaleX, scaleY, pivotX, pivotY);

        Canvas canvas = new Canvas(resizedBitmap);
        canvas.setMatrix(scaleMatrix);
        // Drawing at the pivot minus half the original size centres the source on the pivot before
        // the matrix scales about it; for 400×200 to 200×100 the pivot is (100, 50), the draw
        // origin (-100, -50), and scaling by 0.5 about the pivot maps that origin to (0, 0).
        canvas.drawBitmap(bm, pivotX - bm.getWidth() / 2, pivotY - bm.getHeight() / 2, new Paint(
                Paint.FILTER_BITMAP_FLAG));

        return resizedBitmap;
    }

    /**
     * The mode argument fills the fourth prefix byte; the result is the prefix, then the width and
     * height header, then the pixel rows.
     */
    public static byte[] printBitmap(Bitmap bitmap, int mode) {
        byte[] bytes;
        byte[] x;

        bytes = getBytesFromBitMap(bitmap);

        x = new byte[4];
        //生成头
        x[0] = GS;
        x[1] = 0x76;
        x[2] = 0x30;
        x[3] = (byte) mode;
        return byteMerger(x, bytes);
    }

    /**
     * 转字节
     *
     * @param bit 位图对象
     */
    public static byte[] getBytesFromBitMap(Bitmap bit) {
        int width = bit.getWidth();
        int height = bit.getHeight();

        // Bytes per row round the width up to whole bytes: width 10 gives (10 - 1) / 8 + 1 = 2.
        // The header stores the byte width and the height low byte first, so height 300 becomes
        // 0x2C then 0x01.
        int widthBM = (width - 1) / 8 + 1;
        int heightBM = height;

        int headerSize = 4;
        byte[] data = new byte[widthBM * heightBM + headerSize];
        data[0] = (byte) widthBM;
        data[1] = (byte) (widthBM >> 8);
        data[2] = (byte) heightBM;
        data[3] = (byte) (heightBM >> 8);
        // k stays 0, so each pixel index is just row times width plus column.
        int k = 0;
        int[] mPixels = new int[width * height];
        bit.getPixels(mPixels, 0, width, 0, 0, width, height);
        for (int h = 0; h < heightBM; h++) {
            for (int i = 0; i < widthBM; i++) {
                byte b0 = 0;
                // Each run of eight pixels fills one byte with the leftmost pixel in bit 7;
                // columns past the width leave trailing padding bits at 0. Only the red, green and
                // blue bits are read, so alpha is ignored.
                if (i * 8 + 0 < width) {
                    int grey = mPixels[k + h * width + i * 8 + 0];
                    int red = ((grey & 0x00FF0000) >> 16);
                    int green = ((grey & 0x0000FF00) >> 8);
                    int blue = (grey & 0x000000FF);
                    b0 |= RGB2Gray(red, green, blue) << 7;
                }
                if (i * 8 + 1 < width) {
                    int grey = mPixels[k + h * width + i * 8 + 1];
                    int red = ((grey & 0x00FF0000) >> 16);
                    int green = ((grey & 0x0000FF00) >> 8);
                    int blue = (grey & 0x000000FF);
                    b0 |= RGB2Gray(red, green, blue) << 6;
                }
                if (i * 8 + 2 < width) {
                    int grey = mPixels[k + h * width + i * 8 + 2];
                    int red = ((grey & 0x00FF0000) >> 16);
                    int green = ((grey & 0x0000FF00) >> 8);
                    int blue = (grey & 0x000000FF);
                    b0 |= RGB2Gray(red, green, blue) << 5;
                }
                if (i * 8 + 3 < width) {
                    int grey = mPixels[k + h * width + i * 8 + 3];
                    int red = ((grey & 0x00FF0000) >> 16);
                    int green = ((grey & 0x0000FF00) >> 8);
                    int blue = (grey & 0x000000FF);
                    b0 |= RGB2Gray(red, green, blue) << 4;
                }
                if (i * 8 + 4 < width) {
                    int grey = mPixels[k + h * width + i * 8 + 4];
                    int red = ((grey & 0x00FF0000) >> 16);
                    int green = ((grey & 0x0000FF00) >> 8);
                    int blue = (grey & 0x000000FF);
                    b0 |= RGB2Gray(red, green, blue) << 3;
                }
                if (i * 8 + 5 < width) {
                    int grey = mPixels[k + h * width + i * 8 + 5];
                    int red = ((grey & 0x00FF0000) >> 16);
                    int green = ((grey & 0x0000FF00) >> 8);
                    int blue = (grey & 0x000000FF);
                    b0 |= RGB2Gray(red, green, blue) << 2;
                }
                if (i * 8 + 6 < width) {
                    int grey = mPixels[k + h * width + i * 8 + 6];
                    int red = ((grey & 0x00FF0000) >> 16);
                    int green = ((grey & 0x0000FF00) >> 8);
                    int blue = (grey & 0x000000FF);
                    b0 |= RGB2Gray(red, green, blue) << 1;
                }
                if (i * 8 + 7 < width) {
                    int grey = mPixels[k + h * width + i * 8 + 7];
                    int red = ((grey & 0x00FF0000) >> 16);
                    int green = ((grey & 0x0000FF00) >> 8);
                    int blue = (grey & 0x000000FF);
                    b0 |= RGB2Gray(red, green, blue) << 0;
                }

                data[k + h * widthBM + i + headerSize] = b0;
            }
        }
        return data;
    }

    /**
     * Concatenates the arrays, first one first.
     */
    public static byte[] byteMerger(byte[] byte_1, byte[] byte_2) {
        byte[] byte_3 = new byte[byte_1.length + byte_2.length];
        System.arraycopy(byte_1, 0, byte_3, 0, byte_1.length);
        System.arraycopy(byte_2, 0, byte_3, byte_1.length, byte_2.length);
        return byte_3;
    }

    /**
     * Weights red, green and blue by perceived brightness and marks a dot for anything darker than
     * 200, so mid grey 128 prints and white 255 does not; a fully transparent pixel stored as 0
     * counts as black.
     */
    private static byte RGB2Gray(int r, int g, int b) {
        int gray = (int) (0.299 * r + 0.587 * g + 0.114 * b);
        if (gray < 200) {
            return 1;
        } else {
            return 0;
        }
    }

}
