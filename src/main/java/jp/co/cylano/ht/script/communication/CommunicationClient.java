/*
 * Reassembles framed server replies from the raw chunks that BaseClientImpl reads. read keeps
 * pulling chunks into arrayList until cutPacket has found the final fragment, or the data does not
 * begin with STX. parser takes each frame's payload and sets the AES and compression state. On
 * success the payloads in packetList are joined, decrypted if AES mode 1 is active, and gunzipped
 * if the last frame was flagged compressed.
 */
package jp.co.cylano.ht.script.communication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import jp.co.cylano.ht.activity.io.SocketClient;
import jp.co.cylano.ht.activity.io.data.ByteMothedFactory;
import jp.co.cylano.utils.AES;

public class CommunicationClient extends BaseClientImpl {
	
	/**
	 * Holds the joined pending bytes while cutPacket walks through them frame by frame.
	 */
	byte[] temp_packet = new byte[0];
	
	/**
	 * Bytes received but not yet formed into a complete frame; cutPacket puts incomplete data back
	 * here for the next read.
	 */
	ArrayList<byte[]> arrayList = new ArrayList<byte[]>();
	
	/**
	 * Payloads of parsed frames, kept in arrival order until the fragment with current == total
	 * arrives.
	 */
	List<byte[]> packetList = new ArrayList<byte[]>();
	/**
	 * Set by each parsed frame's 0x08 flag bit, so the last frame decides whether the joined reply
	 * is decompressed.
	 */
	boolean isCompress = false;
	
	String TAG = "TCPSocketClient";
	
	protected AES aes =null; 
	
	public CommunicationClient(String address, int port, long timeout) {
		super(address, port, timeout);
		aes = SocketClient.getInstall().getAes();
	}

	@Override
	public void close() {
		
		packetList.clear();
		temp_packet = null;
		packages = null;
		arrayList.clear();
		
		super.close();
	}
	
	@Override
	public void sendMessage(Object objct) throws IOException {
		super.sendMessage(objct);
	}
	
	@Override
	public int read() throws IOException {
		// Each call starts a fresh reply; the result 1 branch only appends payloads to this empty
		// array.
		packages = new byte[0];
		int result = 1;
		int flag = 1;
		while(flag != 0){
			int dataLength = super.read();
			if(dataLength <1)
			{
				result = -1;
				break;
			}
			byte[] dataBuffer = new byte[dataLength];
			System.arraycopy(buffer, 0, dataBuffer, 0, dataLength);
			
			arrayList.add(dataBuffer);
			result = cutPacket();
			
			temp_packet = null;
			
			// Result 2 means a frame is incomplete or more fragments are expected, so the loop
			// reads another chunk; only 1 (complete) or 0 (bad framing) end it.
			if(result == 1 || result == 0)
				flag = 0;
		}
		
		if(result == 1) {
			for(byte[] data:packetList)
				packages = ByteMothedFactory.addByteArray(packages, data);
			packetList.clear();
			if(SocketClient.getInstall().getIsAes() == 1) {
				// Decrypts the joined payload in place, and only when AES mode is exactly 1.
				aes.decrypt(packages, packages);
			}
			
			// 解压缩
			if(isCompress) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ByteArrayInputStream in = new ByteArrayInputStream(packages);
				GZIPInputStream gunzip = new GZIPInputStream(in);
				byte[] buffer = new byte[1024];
				int offset = -1; 
				while((offset = gunzip.read(buffer)) != -1) {
					out.write(buffer, 0, offset);
				}
				packages = null;
				packages = out.toByteArray();
				gunzip.close();
				out.close();
			}
		}
		
		
		return result;
	}
	
	/**
	 * @return
	 *
	 *  meaning 1 get；0 not get;2 get one, but other not get
	 */
	public int cutPacket() {
		
		temp_packet = new byte[0];
		byte[] length = null;
		
		for(byte[] item:arrayList) {
			temp_packet = ByteMothedFactory.addByteArray(temp_packet, item);
		}
		
		arrayList.clear();
		
		while(true) {
			// The joined data must begin with STX (0x02); otherwise 0 is returned and read gives
			// up.
			int check = temp_packet[0];
			// STX
			if(check != 0x02) {
			    	return 0;//弾パック
			}
			
			// 14 bytes is the smallest frame: a 13-byte header plus a trailing byte.
			if(temp_packet.length < 14) {
				arrayList.add(temp_packet);
				return 2;
			}
			
			length = new byte[2];
			length[0] = temp_packet[11];
			length[1] = temp_packet[12];
			int dataLength = getInt(length[0], length[1]);
			
			if(temp_packet.length < dataLength + 14) {
				arrayList.add(temp_packet);
				return 2;
			}
			
			// Example: a length field of 100 gives a 114-byte frame, with the payload at 13 to 112
			// and the closing byte at 113.
			int packet_length = dataLength + 14;
			byte[] one_packet = new byte[packet_length];
			System.arraycopy(temp_packet, 0, one_packet, 0, packet_length);
			int parserResult = parser(one_packet);
			if(parserResult == 1 || parserResult == 0) {
				return parserResult;
			}
			
			if(temp_packet.length > dataLength) {
				temp_packet = ByteMothedFactory.getByte(temp_packet, packet_length);
			}
			
			 if(temp_packet.length == 0) 
				 break;
		}
		return 2;
	}
	
	public int parser(byte[] packet) {
		// packet must start with STX and end with ETX
		if(0x02 == packet[0] && 0x03 == packet[packet.length - 1]) {
			// Bytes 6 and 7 hold the total and current fragment numbers; byte 8 holds the flags.
			byte total = packet[6];
			byte current = packet[7];
			
			byte flag = packet[8];
			// Bit 0x01 sets AES mode 1; otherwise bit 0x02 sets mode 2; when neither bit is set,
			// the stored mode is left unchanged.
			int flag_aes = flag & 0x01;
			if(flag_aes == 0x01) {
				SocketClient.getInstall().setIsAes(flag_aes);;
			} else {
				flag_aes = flag & 0x02;
				if(flag_aes != 0x00) {
					SocketClient.getInstall().setIsAes(flag_aes);
				} 
			}
			flag_aes = flag & 0x08;
			if(flag_aes != 0x00) {
				isCompress = true;
				
			} else {
				isCompress = false;
			}
			
			byte[] length = new byte[2];
			length[0] = packet[11];
			length[1] = packet[12];
			int int_length = getInt(length[0], length[1]);;
			
			byte[] dp = new byte[int_length];
			System.arraycopy(packet, 13, dp, 0, int_length);
			
			packetList.add(dp);
			
			// Only the fragment whose number equals the total ends the reply; earlier fragments
			// return 2 so that reading continues.
			if(current == total) {
				return 1;
			} else {
				return 2;
			}
		} else {
			return 0;
		}
	}
	
}
