/*
 * Decodes the picture file, trims it to even width and height, converts its ARGB pixels to planar
 * YUV 4:2:0 and queues that same frame count times, one second apart, followed by an end-of-stream
 * buffer. Every output buffer is appended in order to the returned array. The codec is made in the
 * constructor and released when encodeImage ends, also on failure, so each instance encodes once.
 */
package jp.co.cylano.utils.encode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;

import jp.co.cylano.utils.encode.exception.EncoderCreateException;
import jp.co.cylano.utils.encode.exception.EncoderEncodeException;

/**
 * Compresses a picture file for upload into one frame of the given video type ("video/avc") with
 * the device's hardware encoder. The ratio divides the bit rate (10, 100 or 10000).
 */
public class ImageEncoder {

    private final MediaCodec codec;
    private final String mime;
    private final int ratio;

    public ImageEncoder(String mime, int ratio) throws EncoderCreateException {
        this.mime = mime;
        // A ratio below 1 is raised to 1, which keeps the bit-rate division below defined.
        this.ratio = ratio < 1 ? 1 : ratio;
        try {
            codec = MediaCodec.createEncoderByType(mime);
        } catch (Exception e) {
            throw new EncoderCreateException(String.valueOf(e.getMessage()));
        }
    }

    /** The encoded stream (codec config, then the frames) of the picture, shown count times. */
    public byte[] encodeImage(File file, int count) throws EncoderEncodeException {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            // The codec is released here because this early exit comes before the try whose
            // finally releases it.
            codec.release();
            throw new EncoderEncodeException("not a picture: " + file.getName());
        }
        // 4:2:0 chroma halves both axes, so odd sizes lose their last column or row: a 641x481
        // picture encodes as 640x480.
        int width = bitmap.getWidth() & ~1;
        int height = bitmap.getHeight() & ~1;
        try {
            MediaFormat format = MediaFormat.createVideoFormat(mime, width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
            // The bit rate is 24 bits per pixel divided by the ratio, with a floor of 1000. For
            // example, 640x480 at ratio 100 gives 7372800/100 = 73728, while ratio 10000 gives
            // 737, which is raised to 1000.
            format.setInteger(MediaFormat.KEY_BIT_RATE, Math.max(1000, width * height * 24 / ratio));
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 1);
            // With one frame per second and a key frame each second, every frame is a key frame.
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            byte[] yuv = toI420(bitmap, width, height);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int queued = 0;
            boolean done = false;
            for (int tries = 0; !done && tries < 1000; tries++) {
                // queued runs from 0 to count. Values below count queue a picture frame stamped at
                // queued seconds in microseconds, and count itself queues end of stream, after
                // which input stops. For count 2, frames go at 0 s and 1 s and the end at 2 s.
                if (queued <= count) {
                    int in = codec.dequeueInputBuffer(10000);
                    if (in >= 0) {
                        ByteBuffer buffer = codec.getInputBuffer(in);
                        buffer.clear();
                        if (queued < count) {
                            fill(codec.getInputImage(in), yuv, width, height);
                            codec.queueInputBuffer(in, 0, yuv.length, queued * 1000000L, 0);
                        } else {
                            codec.queueInputBuffer(in, 0, 0, queued * 1000000L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        }
                        queued++;
                    }
                }
                int index = codec.dequeueOutputBuffer(info, 10000);
                if (index >= 0) {
                    ByteBuffer buffer = codec.getOutputBuffer(index);
                    byte[] chunk = new byte[info.size];
                    buffer.position(info.offset);
                    buffer.get(chunk);
                    out.write(chunk, 0, chunk.length);
                    codec.releaseOutputBuffer(index, false);
                    done = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                }
            }
            // If the 1000 rounds run out before end of stream, the output gathered so far is
            // returned without error.
            return out.toByteArray();
        } catch (RuntimeException e) {
            throw new EncoderEncodeException(String.valueOf(e.getMessage()));
        } finally {
            codec.release();
        }
    }

    /** Copies planar YUV 4:2:0 into the codec's input image, following its plane layout. */
    private static void fill(Image image, byte[] yuv, int width, int height) {
        Image.Plane[] planes = image.getPlanes();
        int offset = 0;
        // The source holds the Y, U and V planes one after another: for 640x480, 307200 luma
        // bytes, then 76800 U bytes from offset 307200 and 76800 V bytes from offset 384000.
        for (int p = 0; p < 3; p++) {
            int w = p == 0 ? width : width / 2;
            int h = p == 0 ? height : height / 2;
            ByteBuffer plane = planes[p].getBuffer();
            int rowStride = planes[p].getRowStride();
            int pixelStride = planes[p].getPixelStride();
            for (int row = 0; row < h; row++) {
                for (int col = 0; col < w; col++) {
                    // Writes go by absolute index, so the plane's strides decide the layout; with
                    // pixel stride 2, as in interleaved chroma, each sample lands on every second
                    // byte.
                    plane.put(row * rowStride + col * pixelStride, yuv[offset++]);
                }
            }
        }
    }

    /** ARGB pixels to planar YUV 4:2:0 (BT.601). */
    private static byte[] toI420(Bitmap bitmap, int width, int height) {
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] yuv = new byte[width * height * 3 / 2];
        int u = width * height;
        int v = u + u / 4;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = argb[y * width + x];
                int r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
                // Limited-range luma: black gives 16, and white gives (66+129+25)*255+128 = 56228,
                // which shifted right by 8 is 219, plus 16 gives 235.
                yuv[y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Chroma comes from the top-left pixel of each 2x2 block with no averaging; u and
                // v serve as write cursors into their planes.
                if ((y & 1) == 0 && (x & 1) == 0) {
                    yuv[u++] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    yuv[v++] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
        return yuv;
    }
}
