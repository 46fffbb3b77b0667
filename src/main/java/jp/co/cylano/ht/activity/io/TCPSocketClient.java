/*
 * Receives one framed, possibly multi-part reply over TCP and turns it into a single payload. read
 * collects raw socket chunks until cutPacket can take whole frames out of them, and parser checks
 * each frame and stores its data. Parser also records the encryption and compression flags and
 * drives the download progress callbacks. When the last frame arrives, read joins the parts,
 * decrypts them if the shared AES setting is 1, unzips them if the frame was flagged as
 * compressed, and stores the result in packages.
 */
package jp.co.cylano.ht.activity.io;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import jp.co.cylano.ht.activity.imp.BaseClientImpl;
import jp.co.cylano.ht.activity.io.data.ByteMothedFactory;

public class TCPSocketClient extends BaseClientImpl {

	/**
	 * Received bytes not yet formed into a whole frame; rebuilt from arrayList on each cutPacket
	 * call.
	 */
	byte[] temp_packet = new byte[0];
	ArrayList<byte[]> arrayList = new ArrayList<byte[]>();
	/**
	 * Payloads of the frames parsed so far for the current reply, in arrival order.
	 */
	List<byte[]> packetList = new ArrayList<byte[]>();
	public int fileSize = 0;
	public int currentSize = 0;
	public FileDownLoad downLoad = null;
	boolean isCompress = false;

	public TCPSocketClient(String address, int port, String type,
			boolean keepAlive) throws UnknownHostException, IOException {
		super(address, port);
		this.type = type;
		this.keepAlive = keepAlive;
	}

	@Override
	public void close() {
		packetList.clear();
		temp_packet = null;
		arrayList.clear();
		// Resets the stop flag so the next read runs.
		runSign = true;
		if (downLoad != null) {
			fileSize = 0;
			currentSize = 0;
			downLoad = null;
		}
		super.close();
	}

	@Override
	public void sendMessage(Object object) throws UnknownHostException,
			IOException {
		super.sendMessage(object);

	}

	/**
	 * Returns 1 for a complete reply, 0 for a bad frame or a stop request, and -1 when the socket
	 * yields nothing. Only state 1 leaves a payload in packages; any other state leaves an empty
	 * array.
	 */
	@Override
	public int read() throws IOException {
		byte[] temp = new byte[0];
		int state = 1;
		boolean flag = true;
		int length = 0;
		byte[] buff = null;

		Log.i("DOWNLOAD", "接收数据开始...");
		while (flag) {
			if (runSign) {
				length = super.read();
				if (length < 1) {
					state = -1;
					break;
				}
			} else {
				return 0;
			}
			buff = new byte[length];
			System.arraycopy(this.buffer, 0, buff, 0, length);
			arrayList.add(buff);
			// State 2 means a frame is still incomplete, so the loop reads more.
			state = cutPacket();

			this.temp_packet = null;
			switch (state) {
			case 1: {
				flag = false;
				break;
			}
			case 0: {
				flag = false;
				break;
			}
			case 2: {
				break;
			}
			}
		}
		Log.i("DOWNLOAD", "接收数据结束...");
		if (state != 1) {
			packetList.clear();
		}
		if (state == 1) {
			for (byte[] data : packetList) {
				temp = ByteMothedFactory.addByteArray(temp, data);
			}

			packetList.clear();
			if (downLoad != null) {
				downLoad.hander(4);
			}

			Log.i("DOWNLOAD", "解密开始...");
			// Decryption writes back into the same array.
			if (SocketClient.getInstall().getIsAes() == 1) {
				if (!aes.decrypt(temp, temp)) {
					return 0;
				}
			}
			Log.i("DOWNLOAD", "解密结束...");
			// Uses the compression flag of the last frame parsed.
			if (isCompress) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ByteArrayInputStream in = new ByteArrayInputStream(temp);
				GZIPInputStream gzipIn = new GZIPInputStream(in);
				byte[] buf = new byte[1024];
				int offset = 0;
				while ((offset = gzipIn.read(buf)) != -1) {
					out.write(buf, 0, offset);
				}
				temp = out.toByteArray();
				gzipIn.close();
				out.close();
			}
		}
		this.packages = temp;
		return state;
	}

	/**
	 * Joins the pending chunks and takes out whole frames one at a time. Each frame is a 13-byte
	 * header, then the payload, then one end byte, so a length of 300 means 314 bytes. A partial
	 * frame is put back into arrayList to wait for more data.
	 */
	public int cutPacket() {
		temp_packet = new byte[0];
		for (byte[] data : arrayList) {
			temp_packet = ByteMothedFactory.addByteArray(temp_packet, data);
		}
		arrayList.clear();
		int length = 0;
		while (true) {
			// A buffer that does not start with 2 cannot be a frame, so the reply is abandoned.
			if (temp_packet[0] == 2) {
				if (temp_packet.length < 14) {
					arrayList.add(temp_packet);
					return 2;
				}
				length = getInt(temp_packet[11], temp_packet[12]);

				if (temp_packet.length < (length + 14)) { // 数据不完整
					arrayList.add(temp_packet);
					return 2;
				}

				byte[] buff = new byte[length + 14];
				System.arraycopy(temp_packet, 0, buff, 0, buff.length);
				int state = parser(buff);

				switch (state) {
				case 1: {
					return 1;
				}
				case 0: {
					return 0;
				}
				case 2: {
					break;
				}
				}

				// Cuts the buffer at length+14 so the loop looks at the next frame.
				if (temp_packet.length > length) {
					temp_packet = ByteMothedFactory.getByte(temp_packet,
							length + 14);
				}
				if (temp_packet.length == 0) {
					return 2;
				}
			} else {
				return 0;
			}

		}

	}

	/**
	 * A frame must start with 2 and end with 3. Flag bit 1 sets the shared AES setting to 1, bit 2
	 * sets it to 2, and with neither bit it stays as it was. Returns 1 on the last part and 2
	 * otherwise.
	 */
	public int parser(byte[] buff) {
		int packet_state = 2;
		if ((2 == buff[0])
				&& (3 == buff[buff.length - 1])) {
			byte total = buff[6];// 总报文数
			byte current = buff[7];// 当前报文序号
			byte flags = buff[8];
            int aes = flags & 0x1;
            if (aes == 1) {
            	SocketClient.getInstall().setIsAes(aes);
			}else {
				aes = flags & 0x2;
				if (aes != 0) {
					SocketClient.getInstall().setIsAes(aes);
				}
			}
            int compress = flags & 8;
			if (compress != 0) {
				isCompress = true;
			}else {
				isCompress = false;
			}

			// The file size is estimated once per download as BUFF_SIZE times the unsigned part
			// count.
			if (fileSize == 0 && downLoad != null) {
				fileSize = BUFF_SIZE * (0xff & total);
				downLoad.hander(FileDownLoad.DOWN_START);
			}
			int length = getInt(buff[11],
					buff[12]);// 数据长度
			byte[] data = new byte[length];
			System.arraycopy(buff, 13, data, 0, length);

			packetList.add(data);
			currentSize = BUFF_SIZE * (0xff & current);
			if (downLoad != null) {
				downLoad.hander(FileDownLoad.DOWN_PROCESS);
			}
			// Completion is decided by this frame's number matching the count, not by how many
			// parts were stored.
			if (current == total) {
				packet_state = 1;
				if (downLoad != null) {
					downLoad.hander(FileDownLoad.DOWN_FINISHED);
				}
			}
		} else {
			return 0;
		}
		return packet_state;
	}

	public int buildPacket(byte[] data) {
		return 1;
	}

	/**
	 * For ordinary replies, keeps the previous payload in closeCachePackages before reading over
	 * it.
	 */
	@Override
	public int read(boolean isFile) throws IOException {
		if (isFile || downLoad != null) {
			
		}else {
			closeCachePackages = this.packages;
		}
		return read();
	}

	@Override
	public int getCurrent() {
		return currentSize;
	}

	@Override
	public int getFileSize() {
		return fileSize;
	}

	@Override
	public FileDownLoad getFileDownLoad() {
		return this.downLoad;
	}

	@Override
	public void isFile(FileDownLoad data) {
		this.downLoad = data;
	}

	/**
	 * Moves the current payload to cachePackages before replacing it.
	 */
	public void setPackages(byte[] packages) {
		this.cachePackages = this.packages;
		this.packages = packages;
	}
}
