/*
 * Decodes an image file into a Bitmap, optionally returning a mutable copy. It also cuts a
 * width-by-height window out of an existing bitmap into a new one of the same config. The window
 * is read either directly from the given left and top, or measured from the bottom edge with its
 * rows then reversed, so both results are top-down.
 */
package jp.talrelin.solomon.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

final class BitmapGadget {

    // ストレージ上のファイルからビットマップを生成する。
    public static Bitmap toBitmap(File fileSrc, boolean isValid) throws Exception {

        // ファイルからストリームを作成する。
        InputStream streamInput = new FileInputStream(fileSrc);

        // ファイルからビットマップを生成する。
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(streamInput);
        } finally {
            // The stream is closed in finally, so it is released even when decoding throws.
            streamInput.close();
        }

        // 指定された場合は、変更可能なコピーを作成する。
        if (isValid) {
            // decodeStream returns null for a file it cannot decode. That null is returned as is
            // when isValid is false; when isValid is true, this copy call throws
            // NullPointerException.
            bitmap = bitmap.copy(bitmap.getConfig(), true);
        }

        // コンテンツを返す。
        return bitmap;

    }

    // ビットマップの窓内のみを生成する。
    public static Bitmap windowedImage(Bitmap bitmapSrc, int left, int top, int width, int height, boolean isFlippedVertical) {

        // A null source yields null instead of an exception; the window bounds are not checked
        // here, so getPixels decides what an out-of-range window does.
        if (bitmapSrc == null) {
            return(null);
        }

        Bitmap bitmapDst = Bitmap.createBitmap(width, height, bitmapSrc.getConfig());
        int[] bitmapSrcBuffer = new int[width * height];

        if (isFlippedVertical == true) {
            // The window's top is counted from the bottom edge: with a source height of 400, top
            // 10 and height 100, rows 290 to 389 are read.
            bitmapSrc.getPixels(bitmapSrcBuffer, 0, width, left, (bitmapSrc.getHeight() - top - height), width, height);
            // Swaps row j with row height-1-j for the first half of the rows. With an odd height
            // the middle row stays in place, e.g. height 5 swaps 0 with 4 and 1 with 3.
            for (int j = 0; j < (height / 2); j++) {
                int k = height - j - 1;
                for (int i = 0; i < width; i++) {
                    int overlap = j * width + i;
                    int temp = bitmapSrcBuffer[overlap];
                    bitmapSrcBuffer[overlap] = bitmapSrcBuffer[k * width + i];
                    bitmapSrcBuffer[k * width + i] = temp;
                }
            }
        }
        else {
            bitmapSrc.getPixels(bitmapSrcBuffer, 0, width, left, top, width, height);
        }

        // Stride equals width in both getPixels and setPixels, so the buffer holds rows packed
        // back to back.
        bitmapDst.setPixels(bitmapSrcBuffer, 0, width, 0, 0, width, height);

        return(bitmapDst);

    }

}
