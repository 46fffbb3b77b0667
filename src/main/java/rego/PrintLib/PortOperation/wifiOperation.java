/*
 * Drives a TCP printer connection and a packet protocol with acknowledgements for sending one
 * queued page. openport parses a host:port string and connects with a 5000 ms timeout, which also
 * becomes the read timeout. addComList queues chunks, and sendPage checks the printer status. It
 * then asks how many packets arrived, syncs that count, and sends the data from sendNum onward in
 * 300-byte packets. Each packet carries a 7-byte header and a trailing command, and its reply is
 * awaited. All queries and replies share the single wifiRecived buffer, so calls must not overlap.
 * ClearCmdBuffer resets the queue and the resume position.
 */
package rego.PrintLib.PortOperation;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import rego.PrintLib.PrintOperation.cmdMake;

public class wifiOperation extends portOp {
	private Socket wifiSocket;
	private static final boolean Dbg = false;
	private static final String TAG = "REGOLIB";
	
	/**
	 * Times are in milliseconds. MemoryLack is the limit against which the 16-bit values in
	 * replies are compared.
	 */
	private static final int TimeDlay = 5000;
	private static final int SleepDlay = 900;
	private static final int MemoryLack = 300;
	
	/**
	 * Query commands are built once and reused on each call.
	 */
	private byte wifiQPacketNum[] = cmdMake.makeCommCmd(19, 0, 0);
	private byte wifiQMemory[] = cmdMake.makeCommCmd(20,0,0);
	private byte wifiQStatus[] = cmdMake.makeCommCmd(21,0,0);
	private byte wifiSendBottom[] = cmdMake.makeCommCmd(22,0,0);
	private byte wifiEscape[] = cmdMake.makeCommCmd(25,0,0);
	private byte wifiQPaper[] = cmdMake.makeCommCmd(28,0,0);
	
	public 	int     iPortNumber;
	
	/**
	 * Every reply is expected to fill all 66 bytes; recvbuffer reads until it is full.
	 */
	private byte wifiRecived[] = new byte[66];
	private ArrayList<byte[]> comList= new ArrayList<byte[]>();
	private int comLength = 0;
	private int sendNum = 0;
	private byte wifiSendHeader[] = new byte[7];
	private byte wifiSendEnd[] = new byte[5];
	public String  strPortName = null;
	
	//页模式标示
	public boolean pageMode = false;
	
	
	/**
	 * Zeroes only bytes 0 to 19, which covers every byte the check methods read.
	 */
	private void clearRecvBuffer() {
		int len = 20;
		while (len != 0) {
			wifiRecived[len-1] = 0;
			len--;
		}
	}

	private int checkPacketValue() {
		int packetNum = 0;
		if((wifiRecived[0] == 0x0f) && (wifiRecived[1] == 0x01)){
			// Reads a little-endian 16-bit value: bytes 0x2C and 0x01 give 44 + 256 = 300. Without
			// the 0x0f 0x01 header the result is 0.
			packetNum = (0x00FF&wifiRecived[2])+(0x00FF&wifiRecived[3]) * 256;
		}
		
		return packetNum;
	}

	private boolean CheckMemoryValue() {
		int packetNum = 0;
		if((wifiRecived[0] == 0x0f) && (wifiRecived[1] == 0x01)){
			packetNum = (0x00FF&wifiRecived[2])+(0x00FF&wifiRecived[3]) * 256;
		}
		
		// Memory counts as enough only when the value is strictly above 300, so exactly 300 is
		// false.
		if (packetNum > MemoryLack)
			return true;
		return false;
	}

	/**
	 * qType 0 requires the header and a status byte of 0, and qType 1 checks only the first byte;
	 * any other qType gives false.
	 */
	private boolean CheckStatusValue(int qType) {
		if(qType == 0) {
			if((wifiRecived[0] == 0x0f) && (wifiRecived[1] == 0x01)) {
				if(wifiRecived[2] == 0) {
					return true;
				}
			}
		}
		else if(qType == 1) {
			if(wifiRecived[0] == 0x12) {
				return true;
			}
		}
		return false;
	}
	
	private boolean EscapeFromProtocol() {
		clearRecvBuffer();
		
		int len = sendbuffer(wifiEscape);
		if (len != wifiEscape.length)
			return false;
		
		try {
			// The read timeout is briefly cut to 100 ms so any reply to the escape command is
			// drained and discarded. It then goes back to 5000 ms. True is returned whether or not
			// a reply arrived.
			wifiSocket.setSoTimeout(100);
			recvbuffer(wifiRecived);
			wifiSocket.setSoTimeout(TimeDlay);
		} catch (SocketException e) {
			e.printStackTrace();
		}
		
		return true;
	}

	/**
	 * The header bytes are not checked. Byte 2 being zero gives 1; otherwise bytes 3 and 4 form a
	 * count, and for example 0x64 0x00 = 100 < 300 gives 2. Anything else gives 0.
	 */
	private int CheckBufferValue() {
		int lastLen = 0;
		if(wifiRecived[2] == 0) {
			return 1;
		}
		
		lastLen = (0x00FF&wifiRecived[3])+(0x00FF&wifiRecived[4]) * 256;
		if (lastLen < MemoryLack)
			return 2;
		return 0;
	}

	private boolean makeBottomPacket(int num) {
		wifiSendEnd[0] = 0x1f;
		wifiSendEnd[1] = 0;
		wifiSendEnd[2] = 0x13;
		// For example, num 301 is stored as 0x2D, 0x01; values above 65535 don't fit.
		wifiSendEnd[3] = (byte)(num%256);
		wifiSendEnd[4] = (byte)(num/256);
		
		return true;
	}

	/**
	 * Header layout: three fixed bytes, then the payload length and packet number, each
	 * little-endian.
	 */
	private void makeBufferHeader(int length, int number) {
		
		wifiSendHeader[0] = 0x1F;
		wifiSendHeader[1] = 0x00;
		wifiSendHeader[2] = 0x11;
		wifiSendHeader[3] = (byte)(length%256);
		wifiSendHeader[4] = (byte)(length/256);
		wifiSendHeader[5] = (byte)(number%256);
		wifiSendHeader[6] = (byte)(number/256);
	}

	@Override
	public int openport(String strPortName) {
		// Stays 2 when there is no colon or when a plain IOException occurs, such as a
		// SocketTimeoutException from connect. Malformed input, unknown hosts and SocketException,
		// which includes refused connections, give 1.
		int result = 2;
		String strIP = null;
    	int port;
    	String strPort = null;
    	
    	try {
    		if(strPortName.indexOf(':') != -1)
    		{
	    		// Text before the first colon is the host and the rest is the port. A non-numeric
	    		// port throws NumberFormatException, which is caught as an
	    		// IllegalArgumentException.
	    		strIP = strPortName.substring(0, strPortName.indexOf(':'));
	    		strPort = strPortName.substring(strPortName.indexOf(':')+1, strPortName.length());
	    		port = Integer.parseInt(strPort);
	    		if((strIP != null) && (strPort != null)) {
	    			InetSocketAddress sokaddr= new InetSocketAddress(strIP, port);
	    			wifiSocket= new Socket();
	    			wifiSocket.connect(sokaddr, TimeDlay);
	    			
	    			wifiSocket.setSoTimeout(TimeDlay);
	    			// Passing false keeps Nagle's algorithm on, so small writes may be coalesced.
	    			wifiSocket.setTcpNoDelay(false);
	    			
	    			mmOutStream=wifiSocket.getOutputStream();
	    			mmInStream=wifiSocket.getInputStream();
	    			this.strPortName = strPortName;
	    			result = 0;
	    		}
    		}
 
		} catch (SocketException e) {
			closeSocketQuietly();
			result = 1;
		} catch (IndexOutOfBoundsException error) {
			result = 1;
		} catch (IllegalArgumentException error) {
			result = 1;
		}	catch (UnknownHostException error) {
			closeSocketQuietly();
			result = 1;
		}	catch (IOException e) {
			closeSocketQuietly();
		}
		return result;
	}

	private void closeSocketQuietly() {
		if (wifiSocket != null) {
			try {
				wifiSocket.close();
			} catch (IOException e) {
			}
		}
	}

	@Override
	public int closeport() {
		int result = 0;
		try {
			mmOutStream.close();
			mmInStream.close();
			wifiSocket.close();
			strPortName = null;
			// Returns 1 and clears strPortName only if both streams and the socket closed without
			// error.
			result = 1;
		} catch (IOException e) {
		}
		return  result;
	}

	@Override
	public int sendbuffer(byte[] buffer) {
		int result = 0;
		try {
			mmOutStream.write(buffer);
			result = buffer.length;
		} catch (IOException e) {
		}
		return result;
	}

    private int sendbufferNum(byte[] buffer, int offset, int number){
		int result = 0;
		try {
			mmOutStream.write(buffer, offset, number);
			result = number;
		} catch (IOException e) {
		}
		return result;
    }
    
	/**
	 * Reads until the buffer is full, making at most 10 reads, each of which can wait up to the
	 * socket timeout. A timeout or other IOException returns the bytes read so far, and end of
	 * stream returns -1.
	 */
	@Override
	public int recvbuffer(byte[] buffer) {
    	long time_B;
    	long time_l;
		int result = 0, readBytes = 0, retryTime = 0;
		time_B = System.currentTimeMillis();	
	
		try {
			while((retryTime < 10) && (result != buffer.length)) {
				readBytes = mmInStream.read(buffer, result, buffer.length-result);
				if (readBytes == -1) {
					result = -1;
					break;
				}
				result = result + readBytes;
				retryTime++;
			}
		} catch (IOException e) {
		}
		time_l = System.currentTimeMillis();

		return result;
	}

	@Override
	public boolean getLocalAdapter() {
		// No adapter is checked, so the port is always reported ready.
		ST_STAUS = 1;
		return true;
	}

	/**
	 * The array itself is stored, not a copy. comLength keeps the total so sendPage can size its
	 * flat copy.
	 */
	public boolean addComList(byte[] buffer) {
		comLength += buffer.length;
		return comList.add(buffer);
	}

	/**
	 * Returns 0 when all packets are acknowledged and 1 on a send or receive failure. It returns 2
	 * for a bad status or a broken packet, and 3 when printer memory stays low after waiting.
	 */
	public int sendPage() {
		if (sendNum != 0)
			EscapeFromProtocol();
		
		clearRecvBuffer();
		int len = sendbuffer(wifiQStatus);
		if (len != wifiQPacketNum.length) 
			return 1;
		
		len = recvbuffer(wifiRecived);
		if (len != wifiRecived.length)
			return 1;

		if (!CheckStatusValue(0))
			return 2;
		
		clearRecvBuffer();
		// 发送Q包命令
		len = sendbuffer(wifiQPacketNum);
		if (len != wifiQPacketNum.length)
			return 1;
		len = recvbuffer(wifiRecived);
		if (len !=wifiRecived.length)
			return 1;
		int packetLen = checkPacketValue();
		clearRecvBuffer();
		// If the printer holds packets, their count is echoed in the trailing command. The reply
		// count times 300 gives the bytes to resume from: a reply of 2 gives 600, so with sendNum
		// 900 the new sendNum is 600 and startP becomes 3. A value of at least sendNum restarts
		// from 0.
		if(packetLen>0) {    // 如果数据包有数据, 发送Q包同步等待
			makeBottomPacket(packetLen);
			sendbuffer(wifiSendEnd);
			len = recvbuffer(wifiRecived);
			if (len !=wifiRecived.length)
				return 2;
			//检测预删除数据包
			len = checkPacketValue();
			//预删除数据包不为0，需要重新赋值数据
			if (len != 0) {
				//预删除字节数
				int deleteLen = len*300;
				if (deleteLen >= sendNum) {
					sendNum    = 0;
				} else {
					sendNum    = deleteLen;
				}
			}
		}
		int totalPacket = 0, startP =0, sendLen = 0;
		// The queued chunks are flattened so each packet can be cut at fixed 300-byte offsets.
		byte temp[] = new byte[comLength];
		startP = sendNum/300 + 1;
		
		//Copy temple;
		int k= 0;
		for (byte[] buffer:comList) {
			for(int i=0; i<buffer.length; i++) {
				temp[k] = buffer[i];
				k++;
			}
		}
		// Ceiling division: 650 bytes give 3 packets, the last holding 650 - 600 = 50 bytes. An
		// empty queue gives 0, so the loop is skipped and 0 is returned.
		totalPacket = (comLength+300-1)/300;
		while(startP<= totalPacket) {
			if(startP == totalPacket)
				sendLen = comLength - (startP-1)*300;
			else
				sendLen = 300;
			
			// Each packet is a header, its data slice and the trailing command, followed by a
			// 66-byte acknowledgement.
			makeBufferHeader(sendLen, startP);
    		len = sendbuffer(wifiSendHeader);
    		if (len != wifiSendHeader.length)
    			return 1;
    		
    		len = sendbufferNum(temp, (startP-1)*300, sendLen);
    		if(len != sendLen)
    			return 1;
    		
    		len = sendbuffer(wifiSendBottom);
    		if(len != wifiSendBottom.length)
    			return 1;
    		
    		clearRecvBuffer();
			len = recvbuffer(wifiRecived);
			if (len != wifiRecived.length)
				return 1;

    		switch(CheckBufferValue())
    		{
    		case 0:	//内存还够
    			break;
    		case 1: //断包，需要重新复位打印机
    			return 2;
    		case 2:	//等待打印
    			// Waits 900 ms and then queries free memory; a value still at or below 300 aborts
    			// with 3. If the sleep is interrupted, the query is skipped and sending continues.
    			try {
					Thread.sleep(SleepDlay);
	    			// 获取打印机的缓存区
	    			clearRecvBuffer();
	    			
	    			len = sendbuffer(wifiQMemory);
	    			if(len != wifiQPacketNum.length)
	    				return 1;	//Send error
	    			len = recvbuffer(wifiRecived);
	    			if(len != wifiRecived.length)
	    				return 1; //recive error
	    			if(!CheckMemoryValue())
	    				return 3;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
    			break;
    		default:
    			break;
    		}
    		
			startP++;
		}	
		return 0;
	}

	public void ClearCmdBuffer() {
		if (comList != null)
			comList.clear();
		comLength = 0;
		// Resetting sendNum makes the next sendPage start at packet 1 and skip the escape step.
		sendNum = 0;
	}

	public int GetPrinterStatus() {
		clearRecvBuffer();
		
		// The send result is ignored, so a failed send shows up as a short reply and returns 2.
		sendbuffer(wifiQStatus);
		int len = wifiQStatus.length;
		if(recvbuffer(wifiRecived) != 66)
			return 2;
		
		if (CheckStatusValue(0) !=true)
			return 2;
		
		return 0;
	}

}
