package jp.co.talvito;
import android.os.Environment;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Semaphore;
import jp.co.talvito.callback.FWUpdateEventHandler;
import jp.co.talvito.callback.ResultCallback;

class UF2200Device extends AbstractDevice{
	protected ConcurrentLinkedQueue<CommandBean> inputQueue = new ConcurrentLinkedQueue<>();

	long m_ulPGM_START;
	long m_ulPGM_END_ADD;
	private byte[] convertData;
	private int mAsyncProcResultCode;
	private int mAsyncProcResultCodeExtended;
	private Semaphore mSemaphoreFWDownLoad;
	private FWUpdateEventHandler updateEventHandler;
	protected String connectAddress;
	private boolean isConnectiongTimeout;

	private int writeFWRegisterFile(HashMap<String, Integer> registerInfo) {
		Log.info("Start");
		BufferedWriter bw = null;
		OutputStreamWriter osw = null;
		FileOutputStream fos = null;
		try {
			String dirName =  Environment.getExternalStorageDirectory().getPath()
					+ "/TEC/LowLevelConfigration/";
			File dir = new File(dirName);
			if (!dir.exists()) {
				if (!dir.mkdirs()) {
					// mkdirs can return false if the folder appeared meanwhile, so existence is
					// checked again.
					if (!dir.exists()) {
						Log.error("Failed to create folder:" + dirName);
						return Util.resultCodeSetter(106, 0);
					}
				}
			}

			// 古いファイルを削除
			ArrayList<String> filelist = new ArrayList<String>();
			File myfolder = new File(dirName);
			File[] files = myfolder.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isFile()) {
						String name = files[i].getName();
						if (name.matches("\\ALowLevelConfigration_\\d{14}\\.dat")) {
							filelist.add(name);
						}
					}
				}
			}
			// Keeps the two newest backups, so at most three exist once the new file is written.
			if (filelist.size() > 2) {
				// The 14-digit timestamp in the name makes name order match time order, so the
				// oldest files sort first. With 5 files, the first 3 are deleted.
				Collections.sort(filelist);
				int fileListSize = filelist.size();

				for (int i = 0; fileListSize > 2; fileListSize--, i++) {
					String delFile = dirName + filelist.get(i);
					File weeksFiles = new File(delFile);
					if (!weeksFiles.delete()) {
						Log.error("Failed to delete file:" + delFile);
						return Util.resultCodeSetter(106, 0);
					}
				}
			}

			String fileDir = dirName + "LowLevelConfigration_" +
					new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()))+".dat";
			fos = new FileOutputStream(fileDir , false);
			osw = new OutputStreamWriter(fos,"UTF-8");
			bw = new BufferedWriter(osw);
			bw.write("[VendorConfig]" + '\n');

			for (String name: Def.FW_SETTINGS_BACKUP_REGISTER_LIST) {
				if (registerInfo.get(name) != null) {
					// Registers missing from registerInfo are skipped. Values are written as 8
					// uppercase hex digits, e.g. 255 becomes 000000FF.
					bw.write(name + "=" + String.format("%08X", registerInfo.get(name)) + '\n');
				}
			}

			return Util.resultCodeSetter(0,0);

		} catch (FileNotFoundException e) {
			Log.error(e.getMessage());
			return Util.resultCodeSetter(106, 0);
		} catch (UnsupportedEncodingException e) {
			Log.error(e.getMessage());
			return Util.resultCodeSetter(106, 0);
		} catch (IOException e) {
			Log.error(e.getMessage());
			return Util.resultCodeSetter(106, 0);
		} finally {
			try {
				if (bw != null) {
					// Closing the buffered writer flushes the written lines to the file.
					bw.close();
				}
				if (osw != null) {
					osw.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				Log.error(e.getMessage());
			}
			Log.info("End");

		}

	}

	private int programDll() {
		Log.info("Start");
		try{
			int count = CenterManager.getOptionValue("FWRetryCount");

			int communicationMode = RfidProperty.getCommunicationMode();
			if (communicationMode == TecRfidSuite.CommunicationMode.COMMUNICATION_MODE_USB.getInt()) {
				// Other modes keep the connectAddress already set. It is reused by connect and by
				// the UF3000 USB checks.
				connectAddress = "USB";
			}

			int res = commonFWDownloadCommand(CommandGenerator.genFirmwareDLModeInCommand(), CommandBean.CommandType.CommandTypeFirmwareDLModeIn, count);
			if(res != 0){
				Log.error("Failed to commonFWDownloadCommand(genFirmwareDLModeInCommand)");
				return Util.resultCodeSetter(mAsyncProcResultCode, mAsyncProcResultCodeExtended);
			}
			try {
				// Gives the device time to enter download mode. An interrupt just ends the wait
				// early.
				Thread.sleep(8000);
			} catch (InterruptedException e) {
			}
			// UF3000かつUSBの場合はリブート待ちを挟む
			if(isAvailableUF3000() && connectAddress.equalsIgnoreCase("USB")){
				res = waitRebootComplete();
				if(res != 0){
					Log.error("Failed to waitReboot");
					return Util.resultCodeSetter(res, 0);
				}
			}

			// Send Start TecBootCommand
			res = commonFWDownloadCommand(CommandGenerator.genStartTecBootCommand(), CommandBean.CommandType.CommandTypeStartTecBoot, 0);
			if(res != 0){
				Log.error("Failed to commonFWDownloadCommand(startTecBoot)");
			}
			res = commonFWDownloadCommand(CommandGenerator.genEraseFirmwareProgramCommand(), CommandBean.CommandType.CommandTypeEraseFirmwareProgram, 5);
			if(res != 0){
				Log.error("Failed to commonFWDownloadCommand(eraseFirmwareProgram)");
				return Util.resultCodeSetter(mAsyncProcResultCode, mAsyncProcResultCodeExtended);
			}
			long addressLow = m_ulPGM_START;
			long addressHigh = addressLow + m_ulPGM_END_ADD;
			long seqCount = 0;

			// Sends one 256-byte block per step. A range of 0x1000 bytes takes 16 blocks.
			for (long i = addressLow; i < addressHigh; i = i + 0x100) {
				seqCount++;
				//sendText処理
				if(sendText(i, count) != 0){
					Log.error("sendText error");
					return Util.resultCodeSetter(mAsyncProcResultCode, mAsyncProcResultCodeExtended);
				}
				// Percentage of blocks sent. With m_ulPGM_END_ADD = 0x1000, the first block
				// reports 1*100*256/4096 = 6 and the sixteenth reports 100. A zero range skips the
				// loop, so there is no division by zero.
				long progress = seqCount * 100l * 0x100l / m_ulPGM_END_ADD;
				if (updateEventHandler != null) {
					updateEventHandler.onCallback(progress);
				}
			}

			//completeDLFirmware処理
			if(commonFWDownloadCommand(CommandGenerator.genCompleteDLFirmwareCommand(),CommandBean.CommandType.CommandTypeCompleteDLFirmware,count) != 0){
				Log.error("Failed to commonFWDownloadCommand(CompleteDLFirmware)");
				return Util.resultCodeSetter(mAsyncProcResultCode, mAsyncProcResultCodeExtended);
			}
			return Util.resultCodeSetter(0,0);
		}finally{
			Log.info("End");
		}
	}

	private int commonFWDownloadCommand(String commandString, CommandBean.CommandType commandType, int count){
		Log.info("start com:"+commandString + " retry:" + count);
		int timerCount = 7000;
		// Data blocks get a 20 s command timeout. All other commands get 7 s.
		if (commandType == CommandBean.CommandType.CommandTypeSendText) {
			timerCount = 20000;
		}

		int i = 0;
		try {
			// count is the number of retries, so there are count + 1 attempts in total. With a
			// count of 0 there is exactly one attempt.
			while (i < count + 1) {
				Log.debug("loop count i="+i);
				// A fresh semaphore for each attempt, so a release left over from an earlier
				// attempt cannot satisfy this wait.
				mSemaphoreFWDownLoad = new Semaphore(0);

				CommandBean command = new CommandBean(commandString, commandType, new ResultCallback() {
					@Override
					public void onCallback(int resultCode, int resultCodeExtended) {
						Log.info("onCallback resultCode:" + resultCode + " resultCodeExtended:" + resultCodeExtended);
						// The callback's result is read after acquire returns. After the loop
						// these fields hold the last attempt's result.
						mAsyncProcResultCode = resultCode;
						mAsyncProcResultCodeExtended = resultCodeExtended;
						mSemaphoreFWDownLoad.release();
					}
				}, CommandBean.CallBackType.CallBackTypeResultCallbackHandler, timerCount);

				if(!inputQueue.offer(command)){
					Log.error("failed to offer to inputQueue");
					// Release before returning, so nothing stays blocked on this semaphore.
					mSemaphoreFWDownLoad.release();
					return Util.resultCodeSetter(106, 0);
				}
				try {
					mSemaphoreFWDownLoad.acquire();
				} catch (InterruptedException e) {
					Log.error(e.getMessage());
				}
				if (mAsyncProcResultCode == 0) {
					Log.debug("commonFWDownloadCommand is success");
					break;
				}

				i++;
			}
			return Util.resultCodeSetter(mAsyncProcResultCode, mAsyncProcResultCodeExtended);
		}finally{
			Log.info("end i="+i);
		}
	}

	private int resetDevice() {
		Log.info("Start");
		try{
			dissconnect();
			if(RfidProperty.isClaimed()){
				// Polls up to 21 times at 500 ms, about 10.5 s, for the claim to be released.
				for (int i = 0; i <= 20; i++) {
					if(!RfidProperty.isClaimed()){
						Log.info("isClaimed() true -> false");
						break;
					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						Log.error("failed to Thread.sleep" + e.getMessage());
						e.printStackTrace();
					}
				}
			}
			try {
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				Log.error("failed to Thread.sleep" + e.getMessage());
				e.printStackTrace();
			}
			connect(connectAddress);

			// 10秒のタイムアウトを設定
			Timer timer = new Timer();
			// The timer only sets a flag. The polling loop below checks it and returns 107.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Log.debug("timeout is occured");
					isConnectiongTimeout = true;
				}
			}, 10000);
			while (true) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					timer.cancel();
					Log.error("failed to Thread.sleep" + e.getMessage());
					e.printStackTrace();
				}
				if (RfidProperty.isClaimed()) {
					timer.cancel();
					Log.info("isClaimed() false -> true");
					break;
				} else if (isConnectiongTimeout) {
					timer.cancel();
					return Util.resultCodeSetter(107, 0);
				}
			}
			return Util.resultCodeSetter(0,0);
		}finally{
			Log.info("End");
		}
	}

	private int sendText(long devAdd, int count){
		// Frame is an 8-byte header followed by 256 data bytes. Each byte later becomes two hex
		// digits, so the command string is 528 characters.
		byte[] sendData = new byte[256 + 8];
		int i = 8; // sendDataの添字(8～263 書き込みデータ)
		int ii = 0; // ファイルのデータ配列の添字
		int checkSum = 0x00;
		int data_amount = 256; // 送りデータ量を設定(常に256)
		// Offset into convertData. convertData must hold at least offset + 256 bytes, or the copy
		// below throws ArrayIndexOutOfBoundsException.
		long addressLowerBit = devAdd - m_ulPGM_START;

		try {
			Log.info("Start");

			while (data_amount != 0) {
				sendData[i] = convertData[(int) (addressLowerBit + ii)];
				// XOR of the data bytes only. The header is filled in after this loop and is not
				// included.
				checkSum = checkSum ^ sendData[i];
				i++;
				ii++;
				data_amount--;
			}

			// 開始伝令(left)
			sendData[0] = (byte) 0x73;
			sendData[1] = (byte) 0x73;
			// 開始アドレス
			sendData[2] = (byte) (devAdd & 0x00FF);
			sendData[3] = (byte) ((devAdd & 0xFF00) >> 8);
			sendData[4] = (byte) ((devAdd & 0xFF0000) >> 16);
			// チェックサム
			sendData[5] = (byte) checkSum;
			// データ量(2byte)
			sendData[6] = (byte) (ii & 0x00FF);
			sendData[7] = (byte) ((ii & 0xFF00) >> 8);
			StringBuilder sendtext =new StringBuilder();
			for (int index = 0; index < sendData.length; index++) {
				sendtext.append(String.format("%02X", sendData[index]));
			}

			if(commonFWDownloadCommand(sendtext.toString(), CommandBean.CommandType.CommandTypeSendText,count) != 0){
				Log.error("Failed to commonFWDownloadCommand(SendText)");
				return Util.resultCodeSetter(mAsyncProcResultCode, mAsyncProcResultCodeExtended);
			}
			//WriteProgramDataコマンドを送信
			if(commonFWDownloadCommand(CommandGenerator.genWriteProgramDataCommand(), CommandBean.CommandType.CommandTypeWriteProgramData,count) != 0){
				Log.error("Failed to commonFWDownloadCommand(writeProgramData)");
				return Util.resultCodeSetter(mAsyncProcResultCode, mAsyncProcResultCodeExtended);
			}
			return Util.resultCodeSetter(0,0);
		}finally{
			Log.info("End");
		}
	}

	private int waitRebootComplete() {
		try{
			Log.info("Start isClaimed:" + RfidProperty.isClaimed());
			if(RfidProperty.isClaimed()){
				for (int i = 0; i <= 20; i++) {
					if(!RfidProperty.isClaimed()){
						Log.info("isClaimed() true -> false");
						break;
					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						Log.error("failed to Thread.sleep" + e.getMessage());
						e.printStackTrace();
					}
				}
			}
			// After a reboot over USB, the device needs USB permission again before connect. This
			// waits up to about 10.5 s for it.
			if(isAvailableUF3000() && connectAddress.equalsIgnoreCase("USB")) {

				// USB = UF3000の場合はパーミッションの許可を待つ
				for (int i = 0; i <= 20; i++) {
					if (isUSBPermission()) {
						break;
					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						Log.error("failed to Thread.sleep" + e.getMessage());
						e.printStackTrace();
					}
				}
				Log.info("USBPermission:" + isUSBPermission());
			}

			connect(connectAddress);
			Log.info("isClaimed:" + RfidProperty.isClaimed());
			for (int i = 0; i <= 20; i++) {
				if (!RfidProperty.isClaimed()) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						Log.error("failed to Thread.sleep" + e.getMessage());
						e.printStackTrace();
					}
				} else {
					Log.info("isClaimed() false -> true");
					break;
				}
			}
			Log.info("isClaimed:" + RfidProperty.isClaimed());
			// Returns a raw code, 0 or 107, not one built by Util.resultCodeSetter.
			return RfidProperty.isClaimed()? 0 : 107;
		}finally{
			Log.info("End");
		}
	}

	private void restartFirmware(){
		Log.info("start");
		try{
			// The result of the restart command is only logged. Nothing waits for it before
			// waitRebootComplete.
			CommandBean command = new CommandBean(CommandGenerator.genRestartFirmWareCommand(), CommandBean.CommandType.CommandTypeRestartFirmWare, new ResultCallback() {
				@Override
				public void onCallback(int resultCode, int resultCodeExtended) {
					Log.info("onCallback resultCode:" + resultCode + " resultCodeExtended:" + resultCodeExtended);
					return;
				}
			}, CommandBean.CallBackType.CallBackTypeResultCallbackHandler, 7000);
			if (!inputQueue.offer(command)) {
				Log.error("failed to offer to inputQueue");
			}
			waitRebootComplete();
		}finally{
			Log.info("end");
		}
	}

}
