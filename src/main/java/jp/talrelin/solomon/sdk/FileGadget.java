/*
 * Static file helpers that copy a raw Android resource into a file once, read a file as UTF-8 text
 * line by line, and copy a text file from one path to another. The constructor throws, so the
 * class is used only through its static methods.
 */
package jp.talrelin.solomon.sdk;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Collection of File Utilities.
 */
final class FileGadget {
	/**
	 * To fail if to try to instantiate this class.
	 */
	private FileGadget() {
		// Throwing here, rather than leaving the body empty, makes even a reflective instantiation
		// fail.
		throw new AssertionError("Constructor shall not be called.");
	}
	
	public static File convertResourceToFile(Context context, int resourceId, File dir, String fileName) throws Exception {
		// Resource to File converter.
		
		File toFile = new File(dir, fileName);
		
		// An existing file is returned as it is, so the resource is copied only on the first call
		// and an older file at that path is never refreshed.
		if (!toFile.exists()) {
			InputStream istream = context.getResources().openRawResource(resourceId);
			FileOutputStream foutstream = null;
			boolean copied = false;
			try {
				foutstream = new FileOutputStream(toFile);
				byte[] buffer = new byte[1024];
				int len;
				while ((len = istream.read(buffer)) != -1) {
					foutstream.write(buffer, 0, len);
				}
				// Closing inside the try means a failure while flushing on close still counts as a
				// failed copy, so the file is deleted.
				foutstream.close();
				copied = true;
			} finally {
				// On any failure before copied is set, the output is closed quietly and the
				// half-written file is deleted, so a later call copies again instead of returning
				// truncated data.
				if (!copied) {
					if (null != foutstream) {
						try {
							foutstream.close();
						} catch (IOException e) {
							// The incomplete file is deleted below.
						}
					}
					toFile.delete();
				}
				istream.close();
			}
		}
		
		return toFile;
	}
	
	public static String convertToString(File srcFile) throws IOException {
		StringBuilder sb = new StringBuilder();
		FileInputStream fi = new FileInputStream(srcFile);
		BufferedReader reader = new BufferedReader(new InputStreamReader(fi, "UTF-8"));
		
		try {
			String line = reader.readLine();
			while (null != line) {
				// Every line, including a last one without a newline, is ended with the platform
				// line separator, so CRLF and LF input come out the same.
				sb.append(line + System.getProperty("line.separator"));
				line = reader.readLine();
			}
		} finally {
			reader.close();
		}
		
		return sb.toString();
	}
	
	public static void copy(String srcPath, String destPath) throws Exception {
		FileWriter fw = null;
		
		try {
			URL url = new URL("file://" + srcPath);
			File file = new File(url.toURI());
			// Because the text passes through convertToString, the copy ends its lines with the
			// platform separator rather than those of the source.
			String txt = convertToString(file);
			fw = new FileWriter(destPath);
			fw.write(txt);
		} finally {
			if (null != fw) {
				fw.close();
			}
		}
	}
	
	private static String convertInputStreamToString(InputStream inputStream) throws IOException {
		InputStreamReader inputStreamReader = null;
		
		try {
			inputStreamReader = new InputStreamReader(inputStream);
			StringBuilder stringBuilder = new StringBuilder();
			char[] buffer = new char[512];
			
			while (true) {
				// Only the count returned by each read is appended, so a short final chunk adds no
				// stale characters; closing the reader also closes the stream.
				int total = inputStreamReader.read(buffer);
				if (total < 0) {
					break;
				} else {
					stringBuilder.append(buffer, 0, total);
				}
			}
			
			return stringBuilder.toString();
		} finally {
			if (null != inputStreamReader) {
				inputStreamReader.close();
			}
		}
	}
}
