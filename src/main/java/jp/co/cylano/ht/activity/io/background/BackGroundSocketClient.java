/*
 * Receives framed replies for background requests and rebuilds one message from one or more
 * packets. read pulls raw chunks through the base class and queues them in arrayList. cutPacket
 * joins them and cuts out whole frames, and parser checks each frame, reads its flags and appends
 * its payload to packetList. Once the last packet of a message is seen, the payloads are joined
 * into packages, decrypted if SocketClient has AES enabled, and gunzipped if the frame's compress
 * flag is set. A frame is STX, index at byte 6, count at byte 7, flags at byte 8, payload length
 * at bytes 11-12, payload from byte 13, and ETX last, so a 100-byte payload makes a 114-byte
 * frame.
 */
package jp.co.cylano.ht.activity.io.background;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import jp.co.cylano.ht.activity.imp.BaseClientImpl;
import jp.co.cylano.ht.activity.io.SocketClient;
import jp.co.cylano.ht.activity.io.data.ByteMothedFactory;

public class BackGroundSocketClient extends BaseClientImpl {

	/**
	 * Holds the joined bytes that cutPacket is currently cutting into frames.
	 */
	byte[] temp_packet = new byte[0];
	/**
	 * Holds raw chunks, and any incomplete frame, carried over to the next cutPacket call.
	 */
	ArrayList<byte[]> arrayList = new ArrayList<byte[]>();
	/**
	 * Collects the payloads of the frames of the current message until its last packet arrives.
	 */
	List<byte[]> packetList = new ArrayList<byte[]>();
	/**
	 * Reflects the compress bit of the most recently parsed frame.
	 */
	boolean isCompress = false;
	
	public BackGroundSocketClient(String address, int port) {
		super(address, port);
	}

	public BackGroundSocketClient(String address, int port, String type)
			throws UnknownHostException, IOException {
		super(address, port);
		this.type = type;
	}

	@Override
	public void close() {
		packetList.clear();
		temp_packet = null;
		arrayList.clear();
		// Putting runSign back to true keeps a later read from being stopped by the check at the
		// top of its loop.
		runSign = true;
		super.close();
	}

	@Override
	public void sendMessage(Object msg) throws UnknownHostException, IOException {
		super.sendMessage(msg);
	}

	// result codes: 1 = complete, 0 = bad packet, 2 = more data needed
	@Override
	public int read() throws IOException {
		// packages is reset on each read, so a read that fails or stops early leaves it empty.
		packages = new byte[0];
		byte[] bys = null;
		boolean runFlag = true;
		int n = 1;
		int val = 1;
		while (runFlag) {
			if(!runSign){
				return 0;
			}
			System.out.println("back read!");
			n = super.read();
			// A count below 1 ends the loop with -1, which is returned as is and leaves packages
			// empty.
			if (n < 1) {
				val = -1;
				break;
			}
			bys = new byte[n];
			System.arraycopy(buffer, 0, bys, 0, n);
			// The chunk is queued before cutPacket runs, so it is joined after any incomplete
			// frame left by the previous pass.
			arrayList.add(bys);
			val = cutPacket();
			temp_packet = null;
			// On 2, which means more data is needed, the loop reads another chunk.
			if (val == 1 || val == 0) {
				runFlag = false;
			} else {
				continue;
			}
		}
		if (val == 1) {
			for (byte[] p : packetList) {
				packages = ByteMothedFactory.addByteArray(packages, p);
			}
			packetList.clear();
			
			if(SocketClient.getInstall().getIsAes() == 1){
				// Decryption reads from and writes to the same array.
				boolean success = aes.decrypt(packages, packages);
				if(!success){
					return 0;
				}
			}
			
			if(isCompress){
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(packages);
				GZIPInputStream unZipStream = new GZIPInputStream(byteArrayInputStream);
				byte[] bytes = new byte[1024];
				int count = 0;
				while ((count = unZipStream.read(bytes)) != -1) {
					byteArrayOutputStream.write(bytes, 0, count);
				}
				packages = null;
				packages = byteArrayOutputStream.toByteArray();
				unZipStream.close();
				byteArrayOutputStream.close();
			}
			
		}
		return val;
	}

	/**
	 * Returns 1 when the last packet of a message has been parsed, 0 on a bad frame, and 2 when
	 * more bytes are needed. When fewer than 14 bytes, or fewer than 14 + len bytes, are present,
	 * the whole joined buffer goes back into arrayList so the next chunk completes it. After a
	 * middle packet, getByte is called with offset len + 14 and the loop continues on its result,
	 * so one chunk can hold several frames.
	 */
	public int cutPacket() {
		temp_packet = new byte[0];
		for (byte[] b : arrayList) {
			temp_packet = ByteMothedFactory.addByteArray(temp_packet, b);
		}
		arrayList.clear();
		do {
			// packets start with STX (0x02)
			if (temp_packet[0] == 2) {
				if (temp_packet.length < 14) {
					arrayList.add(temp_packet);
					return 2;
				}

				// The payload length comes from bytes 11 and 12, and a negative value counts as a
				// bad frame.
				int len = getInt(temp_packet[11], temp_packet[12]);
				if (len < 0) {
					return 0;
				}

				if (temp_packet.length < len + 14) {
					arrayList.add(temp_packet);
					return 2;
				}

				byte[] b = new byte[14 + len];
				System.arraycopy(temp_packet, 0, b, 0, 14 + len);
				int val = parser(b);

				if (val == 1 || val == 0) {
					return val;
				} else {
					if (temp_packet.length > len) {
						temp_packet = ByteMothedFactory.getByte(temp_packet,
								len + 14);
					}
					if (temp_packet.length == 0) {
						return 2;
					}
				}
			} else {
				return 0;
			}
		} while (true);
	}

	/**
	 * Returns 0 unless the frame starts with STX and ends with ETX. Flag bit 1 sets AES mode 1,
	 * otherwise bit 2 sets mode 2, and bit 8 turns on decompression. For example, flags 0x0A leave
	 * bit 1 clear, call setIsAes(2) and set isCompress to true. A clear AES bit does not reset the
	 * mode held in SocketClient.
	 */
	public int parser(byte[] b) {
		// a packet must be framed by STX (0x02) and ETX (0x03)
		if (2 != b[0] || 3 != b[b.length - 1]) {
			return 0;
		}
		byte packageIndex = b[6];
		byte countIndex = b[7];
		byte set_flag = b[8];
		byte aes = (byte)(set_flag & 1);
		if(aes == 1){
			SocketClient.getInstall().setIsAes(aes);
		}else{
			aes = (byte)(set_flag & 2);
			if(aes != 0){
				SocketClient.getInstall().setIsAes(aes);
			}
		}
		aes = (byte)(set_flag & 8);
		if(aes == 8){
			isCompress = true;
		}else{
			isCompress = false;
		}
		int len = getInt(b[11], b[12]);
		byte[] bs = new byte[len];

		System.arraycopy(b, 13, bs, 0, len);
		packetList.add(bs);
		// The frame whose index equals the count is the last one and returns 1; any other pair
		// returns 2.
		if (countIndex == packageIndex) {
			return 1;
		} else if (packageIndex < countIndex) {
			return 2;
		}
		return 2;
	}
	
	@Override
	public int read(boolean isCloseRead) throws IOException {
		if (isCloseRead) {
			return read();
		} else {
			// When not reading for a close, the previous message is kept in closeCachePackages
			// before read resets packages.
			closeCachePackages = packages;
			return read();
		}
	}
	
	public int buildPacket(byte[] message) {
		return 1;
	}
	
	public void setPackages(byte[] packages) {
		// The current message is kept in cachePackages before it is replaced.
		this.cachePackages = this.packages;
		this.packages = packages;
	}
}
