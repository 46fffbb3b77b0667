/*
 * Drives a barcode reader through static state. Open opens the device and starts a thread that
 * calls ReadBarcodeID every 50 ms, and Close stops that thread and closes the device. A decoded
 * code is posted to the current activity's handler as a ValueSet only while start_Scan is true and
 * application is set. Open must come before scan_start.
 */
package jp.co.cylano.utils;

import com.iData.barcodecontroll.BarcodeControll;

import java.io.UnsupportedEncodingException;

import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;
import jp.co.cylano.ht.application.GlobeApplication;

public class HadwareControll {

	public static GlobeApplication application;

	private static BarcodeControll barcodeControll = new BarcodeControll();

	static class BarcodeReadThread extends Thread {
		/**
		 * The thread captures the generation at creation, so once Close has incremented it, an
		 * older thread exits even if a later Open clears m_stop.
		 */
		private final int m_generation = s_generation;

		@Override
		public void run() {
			while (!m_stop && m_generation == s_generation) {
				try {
					Thread.sleep(50);
					ReadBarcodeID();

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// public过多吗？
	public static volatile boolean     m_stop       = false;
	private static volatile int        s_generation = 0;
	public static boolean              start_Scan   = false;
	public static final int            BARCODE_READ = 10;

	// 初始化以及打开设备
	public static void Open() {
		// 对设备进行初始化
		barcodeControll.Barcode_open();

		m_stop = false;
		start_Scan = false;

		new BarcodeReadThread().start();
	}

	// 释放设备资源
	public static void Close() {
		m_stop = true;
		s_generation++;
		start_Scan = false;
		barcodeControll.Barcode_Close();
	}

	public static void scan_start() {
		// start barcode scan
		barcodeControll.Barcode_StartScan();
		// start_Scan is set here, while Open and Close clear it; scan_stop leaves it unchanged.
		start_Scan = true;
	}

	public static void scan_stop() {
		// stop barcode scan
		barcodeControll.Barcode_StopScan();
	}

	public static void ReadBarcodeID() {
		// read barcode
		byte[] barcodeByte;
		barcodeByte = barcodeControll.Barcode_Read();
		String Barcodeid = null;
		try {
			// The device bytes are decoded as GBK.
			Barcodeid = new String(barcodeByte, "GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		if (Barcodeid.length() > 0 && application != null && start_Scan) {
			// Surrounding asterisks are stripped, so "*123*" becomes "123".
			if (Barcodeid.startsWith("*") && Barcodeid.endsWith("*")) {
				Barcodeid = Barcodeid.substring(1, Barcodeid.length() - 1);
			}

			// 向指定组件设置值
			((ActivityDataMethodImpl) application.getActivity()).handler.post(new ValueSet(
			        Barcodeid, application));
		}
	}
}
