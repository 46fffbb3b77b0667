package com.mellerix.bhtsdk.barcode;

import android.graphics.Bitmap;

/** A raw OCR image from the scanner. */
public class RawImageDataReceivedEvent {
    private final Bitmap bitmap;

    RawImageDataReceivedEvent(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
