/*
 * Renders text as a barcode Bitmap using the journeyapps ZXing encoder, defaulting to CODE_128 at
 * 600×70 pixels. The two short overloads supply defaults and delegate to the full one. It encodes
 * into an area shrunk by PADDING and draws that onto a white bitmap of the full requested size.
 */
package com.zenlelio.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

public class BarcodeUtil {
    private static final BarcodeFormat DEFAULT_FORMAT = BarcodeFormat.CODE_128;
    private static final int DEFAULT_WIDTH = 600;
    private static final int DEFAULT_HEIGHT = 70;
    private static final int PADDING = 4;

    public static Bitmap generateBarcode(String content) {
        return generateBarcode(content, DEFAULT_FORMAT, DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    public static Bitmap generateBarcode(String content, BarcodeFormat format) {
        return generateBarcode(content, format, DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }
    public static Bitmap generateBarcode(String content, BarcodeFormat format, int width, int height) {
        BarcodeEncoder barcodeEncoder = new BarcodeEncoder();

        Bitmap bitmap = null;//碼本身的Bitmap
        // Example: a 600×70 request encodes a 596×66 core. Drawn at offset (4,4), the core reaches
        // the right and bottom edges, leaving a 4-pixel white strip on the left and top.
        int coreWidth = width - PADDING;
        int coreHeight = height - PADDING;
        try {
            BitMatrix bitMatrix = barcodeEncoder.encode(content, format, coreWidth, coreHeight);
            bitmap = barcodeEncoder.createBitmap(bitMatrix);

            /**
             * 在最外圍加上一層白邊
             */
            Bitmap paddingBitmap = Bitmap.createBitmap(width, height, bitmap.getConfig());
            Canvas canvas = new Canvas(paddingBitmap);
            // New bitmaps start transparent, so the fill is what makes the uncovered strip white.
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(bitmap, PADDING, PADDING, null);
            return paddingBitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }

        // Reached only when encode throws WriterException, at which point bitmap is still null, so
        // the caller gets null.
        return bitmap;
    }

}
