/*
 * Uploads local files to the configured server on a background thread and then reports a status
 * code to the JSUpload object. readFile checks and loads every file into encoded entries; the
 * worker prefixes them with an upload URL string and may AES-encrypt the whole body. It then sends
 * the body in numbered chunks of at most 65535 bytes and reads one reply through
 * CommunicationClient. The result field, shared between the worker and the handler callback, ends
 * as 0 (done), 1 (network, I/O or encryption failure), 2 (missing file or empty path list) or 3
 * (the reply contained a MessageEntity).
 */
package jp.co.cylano.ht.script.communication;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import jp.co.cylano.entity.Components;
import jp.co.cylano.entity.MessageEntity;
import jp.co.cylano.entity.UploadEntity;
import jp.co.cylano.ht.activity.io.SocketClient;
import jp.co.cylano.ht.activity.io.data.ByteMothedFactory;
import jp.co.cylano.ht.activity.io.data.TCPSendPacket;
import jp.co.cylano.ht.script.JSArray;
import jp.co.cylano.ht.script.utils.JSUpload;
import jp.co.cylano.utils.AES;
import jp.co.cylano.utils.ParseXml;

import snjp.com.aioi.socket.AIOISocketController;

public class UpLoad {
	JSUpload jsUpload;
	JSArray fileNameArray;
	JSArray pathArray;
	List<byte[]> fileContentList = new ArrayList<byte[]>();
	
	int result = 0;
	
	String TAG = "JSUpload";

	public UpLoad(JSUpload jsUpload, JSArray fileNameArray,
			JSArray pathArray) {
		this.jsUpload = jsUpload;
		this.fileNameArray = fileNameArray;
		this.pathArray = pathArray;

	}
	
	public JSUpload getJsUpload() {
		return jsUpload;
	}
	
	public void upload() {
		// upload returns at once; the outcome arrives later through dealCallBack.
		Thread thread = new Thread(communicationRunnable);
		thread.start();
	}
	int _ri;

	Runnable communicationRunnable = new Runnable() {

		@Override
		public void run() {

			BaseClientImpl client = null;
			try {
				
				// Files are checked and read before connecting, so a missing file ends the upload
				// with no network traffic.
				readFile();

				client = new CommunicationClient(SocketClient
						.getInstall().getAddress(), SocketClient
						.getInstall().getPort(), SocketClient.getInstall()
						.getTimeout());
				client.connect();
				StringBuffer pageStrings = new StringBuffer();
				SocketClient.getInstall().setIncrement(false);
				String upladURL = SocketClient.getInstall().packagesDataForHTCP(pageStrings, AIOISocketController.buildAIOISocketController().getUploadURL());
				Log.v(TAG, "upladURL:" + upladURL);
				byte[] data = upladURL.getBytes();
				Log.v(TAG, "fileContentList size:" + fileContentList.size());
				// With files, the body is the length bytes of the URL string, the URL string, then
				// each file entry in path order; with none, only the URL bytes are sent.
				if(fileContentList.size() > 0) {
					data = ByteMothedFactory.addByteArray(ByteMothedFactory.conversionToByte(data.length), data);
					for(byte[] dataitem:fileContentList) {
						Log.v(TAG, "dataitem length:" + dataitem.length);
						data = ByteMothedFactory.addByteArray(data, dataitem);
					}
				}
				
				// aes 加密
				if(SocketClient.getInstall().getIsAes() == 1) {
					// The buffer is rounded up to whole 16-byte blocks plus one byte; for example,
					// 33 bytes give (32 / 16) + 1 = 3 blocks and a 49-byte buffer.
					int aesLenght = (data.length - 1) / 16 + 1;
					byte[] aesbytes = new byte[aesLenght * 16 + 1];
					AES aes = new AES();
					boolean isSucc = aes.encrypt(data, aesbytes);
					if(isSucc) {
						data = aesbytes;
					} else {
						result = 1;
						// Returning here still runs the finally block, so the client is closed and
						// the callback fires with result 1.
						return;
					}
					
				}
				
				int MAX_LENGTH = 65535;
				// Example: 70000 bytes give total 2, sent as 65535 bytes and then 4465 bytes; a
				// length that is an exact multiple of 65535 gives a last chunk of 0 bytes.
				int total = data.length / MAX_LENGTH + 1;
				for(int i = 1; i <= total; i++) {
					int length = 0;
					if(total == i) {
						length = data.length - (total - 1) * MAX_LENGTH;
					
					} else {
						length = MAX_LENGTH;
					}
					byte[] dataAll = new byte[length];
					System.arraycopy(data, (i - 1) * MAX_LENGTH, dataAll, 0, length);
					
					byte[] ri = SocketClient.getInstall().getClient().getRIByte(true);
					int trans_Id = _ri;
					TCPSendPacket packets = new TCPSendPacket();
					packets.setCurrent((byte) i);
					packets.setTotal((byte) total);
					packets.setId((byte) trans_Id);
					packets.setAck((byte) 2);
					packets.setReserveWork((byte) 3);
					// The flag byte combines the current AES mode with the compression setting by
					// bitwise OR.
					packets.setAes((byte) (SocketClient.getInstall().getIsAes() | SocketClient.getInstall().getIsCompresstion()));
					packets.setData(dataAll);
					packets.setRI(ri);
					// Example: 4465 splits into high byte 17 and low byte 113, since 17 * 256 +
					// 113 = 4465.
					int length_high = length / 256;
					int length_low = length % 256;
					packets.setLengthHigh((byte) length_high);
					packets.setLengthLow((byte) length_low);
					byte[] sendData = packets.toArray();
					client.sendMessage(sendData);
				}
				
				@SuppressWarnings("unused")
				int length = client.read();
				if(length <= 0) {
					throw new IOException();
				}

				byte[] package_data = (byte[])client.getMessage();
			
				parse(package_data);
			 
			} catch (SocketTimeoutException tme) {
				tme.printStackTrace();
				result = 1;
			} catch (FileNotFoundException fnfex) {
				fnfex.printStackTrace();
				result = 2;
			}catch (IOException ioe) {
				ioe.printStackTrace();
				result = 1;
				
			} finally {
				if(client != null) {
					client.close();
				}
				// The callback is always posted to the activity's handler, whether the upload
				// succeeded or failed.
				jsUpload.getPage().activity.hander.post(new Runnable() {
					
					@Override
					public void run() {
						dealCallBack();
					}
				});
			}
		}
	};
	
	/**
	 * Only the presence of a MessageEntity in the parsed page changes the result (to 3); otherwise
	 * it stays 0.
	 */
	public void parse(byte[] data) {
		ParseXml parseXml = new ParseXml(data, "tcp",
				SocketClient.getInstall().getCode(), jsUpload.getPage().activity);
		for(Components component:parseXml.getPageData().getComponentsList()) {
			if(component instanceof MessageEntity) {
				result = 3;
				break;
			}
		}
	}
	
	public void dealCallBack() {
		jsUpload.finishedCallBack(result);
	}
	
	public void readFile() throws FileNotFoundException, IOException {
		
		// An empty path list is reported the same way as a missing file, with result 2.
		if(pathArray.getLength() <=0){
			throw new FileNotFoundException();
		}
		
		// 文件是否存在
		for(int i=0; i<pathArray.getLength(); i++) {
			String absolatePath=String.valueOf(pathArray.get(i));
			File file = new File(absolatePath);
			if(file.exists()){
				//File存在
			}else{
				throw new FileNotFoundException();
			}
		}
		
		BufferedInputStream bufferedInputStream = null;
		ByteArrayOutputStream buffer = null;
		try {
			for (int i = 0; i < pathArray.getLength(); i++) {
				final String absolatePath = String.valueOf(pathArray.get(i));
				File file = new File(absolatePath);
				byte[] data = new byte[2048];
				int count = -1;
				bufferedInputStream = new BufferedInputStream(new FileInputStream(
						file));
				buffer = new ByteArrayOutputStream();
				while ((count = bufferedInputStream.read(data, 0, 2048)) != -1) {
					buffer.write(data, 0, count);
				}
				// The file name is taken from fileNameArray at the same index as the path, so the
				// two arrays must line up.
				String fileName = String.valueOf(fileNameArray.get(i));
				UploadEntity uploadEntity = new UploadEntity();
				uploadEntity.setFileName(fileName.getBytes());
				uploadEntity.setFileComponent(fileName.getBytes());
				uploadEntity.setFileContext(buffer.toByteArray());
				fileContentList.add(uploadEntity.toArray());
				buffer.close();
				bufferedInputStream.close();
			}
		} catch (Exception e) {
			// Any failure while reading becomes a plain IOException, so the worker reports it as
			// result 1 rather than 2.
			throw new IOException();
		} finally {
			if (bufferedInputStream != null) {
				bufferedInputStream.close();
			}
			if (buffer != null) {
				buffer.close();
			}
		}
	}

	
}
