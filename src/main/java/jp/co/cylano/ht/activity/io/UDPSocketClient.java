/*
 * Receives a multi-part reply over UDP datagrams and acknowledges each part as it arrives.
 * sendMessage opens the datagram socket lazily, and read loops on receive while parser checks each
 * datagram. Parser answers 12-byte control messages, drops frames for another request ID, stores
 * new parts and sends an ACK. Once the last part is in, read joins the parts, decrypts them if the
 * shared AES setting is 1 and unzips them when flagged.
 */
package jp.co.cylano.ht.activity.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import jp.co.cylano.ht.activity.imp.BaseClientImpl;
import jp.co.cylano.ht.activity.io.data.ByteMothedFactory;

public class UDPSocketClient extends BaseClientImpl {


	byte[] temp_packet = new byte[0];
	ArrayList<byte[]> arrayList = new ArrayList<byte[]>();
	List<byte[]> packetList = new ArrayList<byte[]>();
	boolean isCompress = false;
	public int fileSize = 0;
	public int currentSize = 0;
	private DatagramSocket udpSocket;
	public FileDownLoad downLoad = null;
	/**
	 * Fixed eight-byte start of every ACK; sendACK adds four bytes from the frame to make 12.
	 */
	private final static byte[] DEFAULT_ACK ={0x0c,0x00,0x02,0x00,0x00,0X00,0x00,0x00};
	
	public UDPSocketClient(String address, int port, String type)
			throws UnknownHostException, IOException {
		super(address, port);
		this.type = type;
	}
	
	/**
	 * For ordinary replies, keeps the previous payload in closeCachePackages before it is reset.
	 */
	@Override
	public int read(boolean isFile) throws IOException {
		if (isFile || downLoad != null) {
			
		}else {
			closeCachePackages = this.packages;
		}
		return read();
	}
	/**
	 * Returns 1 when the last part is received and 0 on a rejected datagram or a stop request.
	 * packages is cleared at the start, so it is empty unless the read finishes.
	 */
	@Override
	public int read() throws IOException {
		packages = new byte[0];
		boolean flag = true;
		int state = 1;
		DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
		while (flag) {
			if (runSign) {
				udpSocket.receive(packet);
				state = parser(packet);
				// receive shrinks the packet length to the datagram size, so it is put back to the
				// full buffer before the next receive.
				packet.setLength(buffer.length);
			} else {
				return 0;
			}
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
		if (state == 1) {
			for (byte[] data : packetList) {
				this.packages = ByteMothedFactory.addByteArray(this.packages, data);
			}
			packetList.clear();
			if (downLoad != null) {
				downLoad.hander(4);
			}
			if (SocketClient.getInstall().getIsAes() == 1) {
				// 解密
				if (!aes.decrypt(this.packages, this.packages)) {
					return 0;
				}
			}
			if (isCompress) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ByteArrayInputStream in = new ByteArrayInputStream(this.packages);
				GZIPInputStream gzipIn = new GZIPInputStream(in);
				byte[] buf = new byte[1024];
				int offset = 0;
				while ((offset = gzipIn.read(buf)) != -1) {
					out.write(buf, 0, offset);
				}
				this.packages = null;
				this.packages = out.toByteArray();
				gzipIn.close();
				out.close();
			}
		}
		return state;
	}

	@Override
	public void sendMessage(Object object) throws UnknownHostException,
			IOException {
		// The socket is created on first send. A download's receive timeout is applied only if the
		// download is already set at that moment.
		if (this.udpSocket == null) {
			this.udpSocket = new DatagramSocket();
			if (downLoad != null) {
				udpSocket.setSoTimeout(downLoad.timeout);
			}
		}
		
		DatagramPacket packet = new DatagramPacket((byte[]) object, 0,((byte[]) object).length,new InetSocketAddress(this.address,this.port));
		
		udpSocket.send(packet);
	}

	/**
	 * Copies the datagram and returns 2 while more parts are expected, 1 on the last part and 0 to
	 * reject it. A control message (12 bytes) or a data frame is required.
	 */
	public int parser(DatagramPacket packet) throws IOException {
		int offset = packet.getLength();
		byte[] buff = new byte[offset];
		System.arraycopy(packet.getData(), 0, buff, 0, offset);
		int packet_state = 2;
		// Anything shorter than 13 bytes is rejected unless it is exactly 12 bytes long.
		if (offset != 12 && offset < 13) {
			return 0;
		}
		if ((2 != buff[0]) && (offset != 12)) {
			return 0;
		}
		// A 12-byte message whose bytes 10 and 11 match is echoed back to the sender; either way,
		// reading goes on.
		if (offset == 12) {
			if (buff[11] == buff[10]) {
				sendMessage(buff);
			}
			return 2;
		}
		// Frames whose ID byte (byte 3) differs from the current request ID are rejected.
		if(id.get() != (0xff & buff[3])){
			return 0;
		}
		int length = getInt(buff[11], buff[12]);
		// The stated length must fit inside the datagram after its 13-byte header.
		if (length < 0 || length > offset - 13) {
			return 0;
		}
		byte[] data = new byte[length];
		System.arraycopy(buff, 13, data, 0, data.length);
			
		int total;// 总报文数
		int current;// 当前报文序号
		byte aes_compression_flag;

		total = 0xff & buff[6];
		current = 0xff & buff[7];
		aes_compression_flag = buff[8];
		isCompress = (aes_compression_flag & 8) != 0;
		
		if (fileSize == 0 && downLoad != null) {
			fileSize = BUFF_SIZE * total;
			downLoad.hander(FileDownLoad.DOWN_START);
		}
		// Only a part numbered above the count stored so far is kept. With two parts held, a
		// resent part 2 is skipped and part 3 is added.
		if (current > packetList.size()) {
			packetList.add(data);
		}
		// Every data part is acknowledged, including the last one.
		if (current < total) {
			currentSize = current * BUFF_SIZE;
			if (downLoad != null) {
				downLoad.hander(FileDownLoad.DOWN_PROCESS);
			}
			packet_state = 2;
			sendACK(buff);
		} else {
			if (downLoad != null) {
				downLoad.hander(FileDownLoad.DOWN_FINISHED);
			}
			// Records the protocol version byte from the final part.
			version = buff[1];
			packet_state = 1;
			sendACK(buff);
		}
		return packet_state;
	}

	@Override
	public void close() {
		packetList.clear();
		runSign = true;
		if (downLoad != null) {
			fileSize = 0;
			currentSize = 0;
			downLoad = null;
		}
		// Cleared so the next sendMessage opens a new socket.
		if (udpSocket != null) {
			udpSocket.close();
			this.udpSocket = null;
		}
		super.close();
	}
	/**
	 *回复ACK
	 * @param packet
	 * @throws IOException 
	 */
	private void sendACK(byte[] packet) throws IOException {
		// Bytes 4–7 of the received frame identify which part this ACK answers.
		byte[] ack = new byte[4];
		System.arraycopy(packet, 4, ack,0 , ack.length);
		ack = ByteMothedFactory.addByteArray(DEFAULT_ACK, ack);
		sendMessage(ack);
	}

	@Override
	public int getFileSize() {
		return fileSize;
	}

	@Override
	public FileDownLoad getFileDownLoad() {
		return this.downLoad;
	}

	public void setPackages(byte[] packages) {
		this.cachePackages = this.packages;
		this.packages = packages;
		
	}
	@Override
	public void isFile(FileDownLoad data) {
		this.downLoad = data;
	}
}
