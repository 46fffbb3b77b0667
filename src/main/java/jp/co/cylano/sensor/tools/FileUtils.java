package jp.co.cylano.sensor.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * File helpers of the sensor logger.
 */
public class FileUtils {

    /**
     * Writes the text as UTF-8, appending to the file or replacing it; missing folders are made.
     */
    public static void writeFile(File file, String content, boolean append) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = new FileOutputStream(file, append);
        try {
            out.write(content.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /**
     * Copies the stream into the file, replacing it; missing folders are made. The stream is closed, and
     * a copy that fails is deleted.
     */
    public static void writeFile(File file, java.io.InputStream in) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out;
        try {
            out = new FileOutputStream(file);
        } catch (IOException e) {
            in.close();
            throw e;
        }
        try {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            file.delete();
            throw e;
        } finally {
            out.close();
            in.close();
        }
    }

    /**
     * Writes the text in the given charset, appending or replacing (Logout's operation log).
     */
    public static void writeFile(File file, String content, boolean append, String charset) {
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            OutputStream out = new FileOutputStream(file, append);
            try {
                out.write(content.getBytes(charset));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the file from position on with the text (Shift-JIS), as Logout's log ring does once the
     * file is full.
     */
    public static void insert(File file, long position, String content) {
        try {
            java.io.RandomAccessFile raf = new java.io.RandomAccessFile(file, "rw");
            try {
                raf.seek(position);
                raf.write(content.getBytes("shift-jis"));
            } finally {
                raf.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void deleteFile(String path) {
        new File(path).delete();
    }
}
