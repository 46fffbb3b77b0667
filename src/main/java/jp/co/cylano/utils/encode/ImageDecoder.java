/*
 * Feeds the whole encoded picture to the hardware decoder as one input sample followed by an
 * end-of-stream marker. It waits for the first output buffer that yields an image, converts that
 * image's YUV planes to an ARGB bitmap and compresses the bitmap into the requested file format.
 * The codec is created in the constructor and released when decodeImage ends, whatever the
 * outcome, so each instance serves one decode call.
 */
package jp.co.cylano.utils.encode;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import jp.co.cylano.utils.encode.exception.DecoderCreateException;
import jp.co.cylano.utils.encode.exception.DecoderDecodeException;

/**
 * Turns a downloaded picture sent as one frame of the given video type ("video/avc") back into a
 * picture file with the device's hardware decoder: format 1 JPEG, 2 PNG, 3 WEBP.
 */
public class ImageDecoder {

    private final MediaCodec codec;
    private final String mime;

    public ImageDecoder(String mime) throws DecoderCreateException {
        this.mime = mime;
        try {
            codec = MediaCodec.createDecoderByType(mime);
        } catch (Exception e) {
            throw new DecoderCreateException(String.valueOf(e.getMessage()));
        }
    }

    public byte[] decodeImage(byte[] data, int format) throws DecoderDecodeException {
        try {
            // The 640x480 size is only a nominal configuration value; toBitmap takes the real
            // picture size from the output image's crop rectangle.
            codec.configure(MediaFormat.createVideoFormat(mime, 640, 480), null, null, 0);
            codec.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean queued = false, sentEnd = false;
            // Each round waits up to 10 ms for an input buffer and 10 ms for an output buffer, so
            // 1000 rounds bound the wait to about 20 seconds.
            for (int tries = 0; tries < 1000; tries++) {
                if (!sentEnd) {
                    int in = codec.dequeueInputBuffer(10000);
                    if (in >= 0) {
                        ByteBuffer buffer = codec.getInputBuffer(in);
                        buffer.clear();
                        if (!queued) {
                            // The whole picture must fit into one input buffer; a larger array
                            // raises BufferOverflowException, which is reported as
                            // DecoderDecodeException.
                            buffer.put(data);
                            codec.queueInputBuffer(in, 0, data.length, 0, 0);
                            queued = true;
                        } else {
                            // The empty end-of-stream buffer sent after the data makes the decoder
                            // emit the frame it still holds.
                            codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            sentEnd = true;
                        }
                    }
                }
                int index = codec.dequeueOutputBuffer(info, 10000);
                if (index >= 0) {
                    // Negative indices (try again later, format changed) skip this block, and
                    // empty buffers give no image and are only handed back.
                    Image image = info.size > 0 ? codec.getOutputImage(index) : null;
                    if (image != null) {
                        Bitmap bitmap = toBitmap(image);
                        // The pixels are copied into the bitmap before the buffer goes back to the
                        // codec, because releasing the buffer makes the image invalid.
                        image.close();
                        codec.releaseOutputBuffer(index, false);
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        // Format 1 gives JPEG, 3 gives WEBP and any other value gives PNG, each at
                        // quality 90.
                        bitmap.compress(format == 1 ? Bitmap.CompressFormat.JPEG
                                : format == 3 ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.PNG, 90, out);
                        return out.toByteArray();
                    }
                    codec.releaseOutputBuffer(index, false);
                    // End of stream without any image ends the loop and falls through to the
                    // exception below.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
            throw new DecoderDecodeException("no picture decoded");
        } catch (RuntimeException e) {
            throw new DecoderDecodeException(String.valueOf(e.getMessage()));
        } finally {
            codec.release();
        }
    }

    /** A YUV 4:2:0 image (BT.601) as an ARGB bitmap. */
    private static Bitmap toBitmap(Image image) {
        Rect crop = image.getCropRect();
        int width = crop.width(), height = crop.height();
        Image.Plane[] planes = image.getPlanes();
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Chroma planes are half size in both axes, so pixel (x, y) reads U and V at (x/2,
                // y/2). sample applies each plane's row and pixel stride, so planar and
                // interleaved layouts both read correctly.
                int luma = sample(planes[0], crop.left + x, crop.top + y) - 16;
                int cb = sample(planes[1], (crop.left + x) / 2, (crop.top + y) / 2) - 128;
                int cr = sample(planes[2], (crop.left + x) / 2, (crop.top + y) / 2) - 128;
                // Fixed-point BT.601 with a 298/256 luma scale: Y 235 with neutral chroma gives
                // (298*219+128)>>8 = 255, white, and Y 16 gives 0.
                int r = clamp((298 * luma + 409 * cr + 128) >> 8);
                int g = clamp((298 * luma - 100 * cb - 208 * cr + 128) >> 8);
                int b = clamp((298 * luma + 516 * cb + 128) >> 8);
                argb[y * width + x] = Color.rgb(r, g, b);
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int sample(Image.Plane plane, int x, int y) {
        return plane.getBuffer().get(y * plane.getRowStride() + x * plane.getPixelStride()) & 0xFF;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : value > 255 ? 255 : value;
    }
}
