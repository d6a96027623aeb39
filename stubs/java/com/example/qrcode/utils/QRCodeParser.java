// Replacement for the QR-code module's decoder (the utils class that reads a code out of a bitmap),
// written on ZXing core.
package com.example.qrcode.utils;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

public class QRCodeParser {

    /** The code found in bitmap, or null when bitmap is null or holds no readable code. */
    public static Result parseQRCode(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return decode(new RGBLuminanceSource(width, height, pixels));
    }

    /**
     * Decodes a luminance source, first with the hybrid binarizer and then with the global one; last
     * as a bare code filling the picture (a saved code image), which the finder search can miss.
     */
    public static Result decode(LuminanceSource source) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException e) {
            try {
                return reader.decodeWithState(new BinaryBitmap(new GlobalHistogramBinarizer(source)));
            } catch (NotFoundException again) {
                hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
                reader.setHints(hints);
                try {
                    return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
                } catch (NotFoundException last) {
                    return null;
                }
            }
        } finally {
            reader.reset();
        }
    }
}
