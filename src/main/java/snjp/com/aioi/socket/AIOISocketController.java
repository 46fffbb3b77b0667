/*
 * Maintains a TCP client to an AIOI gateway. It loads sensor definitions from an XML file, sends
 * start and stop commands, and turns the gateway's framed replies into AIOIMessage objects for an
 * Android Handler. The caller sets the address, port, timeout and handler and calls init before
 * initSocket. initSocket's thread connects, starts the startup_load sensors, then reads bytes into
 * packetQueue; parsePacket reassembles frames and parserCMD decodes them. Outgoing commands go
 * through the inner AIOICommandController, which numbers each frame and records the number with
 * its address in seqNOList so that "o" replies can be matched back. release closes everything and
 * stops the read loop.
 */
package snjp.com.aioi.socket;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import snjp.com.aioi.untils.AIOI;
import snjp.com.aioi.untils.AIOIADMode;
import snjp.com.aioi.untils.AIOIMessage;
import snjp.com.aioi.untils.Config;
import snjp.com.aioi.untils.Tools;
import snjp.com.aioi.xml.DomAIOIParser;

/**
 * socket管理类
 *
*/
public class AIOISocketController implements ConnectInterface, AIOIInterface, BootInterfase {
	/**
	 * Lazily created shared instance; buildAIOISocketController returns the same object on every
	 * later call.
	 */
	public static AIOISocketController socketController = null;
	public Handler handler;
	String address;
	int port;
	int timeout;
	String uploadURL;
	public Socket socket = null;
	public InputStream readStream = null;
	public OutputStream writeStream = null;
	/**
	 * Bytes received but not yet consumed because they end in an incomplete frame; they are
	 * prefixed to the next chunk.
	 */
	byte[] retainData = null;
	/**
	 * Filled by the reader thread and drained by parsePacket, both holding its lock.
	 */
	public ConcurrentLinkedQueue<byte[]> packetQueue = new ConcurrentLinkedQueue<byte[]>();
	String TAG = "AIOISocketController";
	/**
	 * Cleared by release to end the read loop after the current iteration.
	 */
	boolean isRun = true;
	int isLoad = 0 ;//0: 未載入  1: 已連線  2: 文件不存在  3:  parse error  4/連線中斷
	
	public static AIOISocketController buildAIOISocketController() {
		if (socketController==null) socketController = new AIOISocketController();
		return socketController;
	}
	
	
	public int isLoad() {
		return isLoad;
	}

	public void init(String fileName) {
		aioiMap.clear();
		// FileNotFoundException is caught before IOException because it is a subclass, so a
		// missing file reports NOTEXISTS (isLoad 2) rather than a parse error (isLoad 3).
		try {
			// aioiMap is emptied first, so entries from a previously loaded file do not survive a
			// reload.
			new DomAIOIParser(this).parse(new File(fileName));
		} catch (FileNotFoundException e) {
			pushMessage(Config.WHAT_AIOI_XML_PARSE_NOTEXISTS, null);
			isLoad = 2;
			return;
		} catch (IOException e) {
			pushMessage(Config.WHAT_AIOI_XML_PARSE_ERROR, null);
			isLoad = 3;
			return;
		} catch (Exception e) {
			pushMessage(Config.WHAT_AIOI_XML_PARSE_ERROR, null);
			isLoad = 3;
			return;
		}
		// Success posts PARSE_OK but leaves isLoad as it was; only connect sets it to 1.
		pushMessage(Config.WHAT_AIOI_XML_PARSE_OK, null);
	}
	
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	/**
	 * address, port, timeout and handler must already be set, because connect and pushMessage use
	 * them on the new thread.
	 */
	public void initSocket(){
		new Thread(readRunnable).start();
	}
	
	/**
	 * 解析线程
	 */
	Runnable readRunnable = new Runnable() {
		@Override
		public void run() {
			byte[] readBuf;
			// isRun is reset so that a controller released earlier can be restarted; if connect
			// fails, its release sets isRun false and the loop body never runs.
			isRun = true;
			connect();
			while(isRun) {
				try {
						readBuf = new byte[Config.READBUFFER];
						// Blocks until data arrives; -1 means the peer closed the stream.
						int readSize = readStream.read(readBuf);
						if (readSize >= 0) {
							// Only the bytes actually read are queued, because the buffer is
							// reallocated at full size for each read.
							byte[] tempBuf = new byte[readSize];
							System.arraycopy(readBuf, 0, tempBuf, 0, readSize);
							synchronized (packetQueue) {
								packetQueue.add(tempBuf);
							}
							// Parsing, and thus every Handler callback, runs on this reader
							// thread.
							parsePacket();
						} else {
							// End of stream: the gateway closed the connection.
							pushMessage(Config.WHAT_AIOI_DISCONNECT, null);
							release();
							break;
				}
			} catch (IOException e) {
				pushMessage(Config.WHAT_AIOI_DISCONNECT, null);
				release();
				break;
					}
			}
		}
	};
	
	/**
	 * 连线socket服务器
	 */
	@Override
	public void connect() {
		try {
			socket = new Socket();
			// timeout is held in seconds; a value of 0 makes Socket.connect wait without limit.
			socket.connect(new InetSocketAddress(address, port), timeout*1000);
			readStream = socket.getInputStream();
			writeStream = socket.getOutputStream();
		} catch (IOException e) {
			pushMessage(Config.WHAT_AIOI_DISCONNECT, null);
			release();
			return;
		}
		pushMessage(Config.WHAT_AIOI_CONNECT_OK, null);
		// Sensors are started before isLoad becomes 1, so isLoad reports 1 only after their Go
		// commands have been written.
		startSameSensor();
		isLoad = 1;
	}
	
	AIOICommandController commandController = new AIOICommandController();

	public Map<String, AIOI> aioiMap = new HashMap<String, AIOI>();
	/**
	 * Entries are "seq,addr" strings, oldest first.
	 */
	public LinkedList seqNOList = new LinkedList();
	
	/**
	 * 解析报文
	 */
	public void parsePacket(){
		// Frame layout: byte 0 is 0x02, bytes 1-3 the sequence number, bytes 4-7 a decimal content
		// length, then the content, then one trailing byte, so a frame occupies 9+length bytes.
		synchronized (packetQueue) {
			while(true){
				byte[] pack = packetQueue.poll();
				if(pack==null) break;
				if(retainData == null)
					retainData = pack;
				else
					retainData = Tools.appendBytes(retainData, pack);
				// Frames are extracted only while the buffer starts with 0x02; other leading data
				// stays in retainData.
				while(retainData[0]==2){
					// 报头不完整, 等待后续数据
					if(retainData.length<8) break;
					
					String seqnoString = null;
					String datalengthString = null;
					byte[] seqnobyte = new byte[3];
					byte[] datalengthbyte = new byte[4];
					System.arraycopy(retainData, 1, seqnobyte, 0, 3);
					System.arraycopy(retainData, 4, datalengthbyte, 0, 4);

					// For example, a length field of "0012" gives 12, so the frame is complete
					// once 21 bytes are buffered, with content at indexes 8 to 19.
					int datalength = parseLength(new String(datalengthbyte));
					if (datalength < 0) {
						// 长度字段无效, 丢弃缓存数据
						retainData = null;
						break;
					}
					
					// Incomplete frame: keep the bytes and wait for the next read.
					if(retainData.length <9+datalength) break;
					seqnoString = new String(seqnobyte);
					byte[] contentdata = new byte[datalength];
					System.arraycopy(retainData, 8, contentdata, 0, datalength);
					parserCMD(contentdata,seqnoString);
					// Any bytes after this frame's trailing byte start the next frame and are
					// processed in the same loop.
					int remain = retainData.length - (9 + datalength);
					if (remain > 0) {/*有新的一包*/
						byte[] newByte = new byte[remain];
						System.arraycopy(retainData, 9 + datalength, newByte, 0,
								remain);
						retainData = null;
						retainData = newByte;
					} else if (remain == 0) {/*没有新的一包*/
						retainData = null;
						break;
					}
				}
				
			}
			
		}

	}
	
	/**
	 * Decodes one frame's content by its first character (t, a, o or e) and pushes the result as
	 * WHAT_AIOI_DATA; short or malformed content is dropped without a message.
	 */
	public void parserCMD(byte[] contentdata, String seqNO){
		AIOIMessage msg = null;
		String content = new String(contentdata);
		Log.v(TAG, "content:"+content);
		if (content.length() == 0)
			return;
		char head_string = content.charAt(0);

		// Unsolicited data: chars 1-4 are the address and chars 8-9 the model code, where A1 maps
		// to AD and U1 to IO.
		if ((head_string + "").equals("t")) {
			if (content.length() < 10)
				return;
			String address = content.substring(1, 5);
			String syncvalue = content.substring(5, 6);
			String reserve = content.substring(6, 8);
			String aioimodel = content.substring(8, 10);
			if (aioimodel.equals("A1")){
				aioimodel = "AD";
			}else if(aioimodel.equals("U1")){
				aioimodel = "IO";
			}
			msg = new AIOIMessage();
			msg.setAioiModel(aioimodel);
			msg.setAddress(address);
			msg.setHead("t");
			// For example, "t0001000U10302101" followed by "01" has DI length 3 and DO length 2,
			// so the data becomes "101,01".
			if(aioimodel.equals("IO")){
				if (content.length() < 14)
					return;
				String di_length = content.substring(10, 12);
				String do_length = content.substring(12, 14);
				int diLen = parseLength(di_length);
				int doLen = parseLength(do_length);
				if (diLen < 0 || doLen < 0 || content.length() < 14 + diLen + doLen)
					return;
				String di_value = content.substring(14,
						diLen + 14);
				String do_value = content.substring(diLen + 14,
						diLen + 14
								+ doLen);
				Log.v(TAG, "data IO:" + di_value+","+ do_value);
				msg.setData(di_value+","+ do_value);
			}else if(aioimodel.equals("AD")){
				// AD layout: the input value is chars 12-14 and the output value chars 15-17, sent
				// as "input,output".
				if (content.length() < 18)
					return;
				String settingValue = content.substring(10, 11);
				String ad_input = content.substring(12, 15);
				String ad_output = content.substring(15, 18);
				Log.v(TAG, "data AD:" + ad_input+","+ ad_output);
				msg.setData(ad_input+","+ ad_output);
			}
			// Every decoded t frame is acknowledged with its own sequence number, including frames
			// whose model is neither IO nor AD.
			commandController.autoResponseOK(seqNO);
		} else if ((head_string + "").equals("a")) {
			// Status reply: the unit type comes from aioiMap, so replies from addresses that were
			// not loaded are ignored.
			if (content.length() < 6)
				return;
			msg = new AIOIMessage();
			String address = content.substring(1, 5);
			String aioiaddress = address;
			AIOI aioi = aioiMap.get(aioiaddress);
			if (aioi == null || aioi.getUnit() == null)
				return;
			String aioimodel = aioi.getUnit();
			String mode = content.substring(5, 6);
			msg.setHead("a");
			msg.setAddress(address);
			msg.setAioiModel(aioimodel);
			if(aioimodel.equals("IO")){
				String modevalue = content.substring(5, 6);
				msg.setData(modevalue);
			}else if(aioiMap.get(aioiaddress).getUnit().equals("AD")){
					if (content.length() < 15)
						return;
					String da_output = content.substring(6, 8);
					String ad_input = content.substring(9, 12);
					String ad_output = content.substring(12, 15);
					msg.setData(mode+","+ad_input+","+ad_output);
			}
		}else if ((head_string + "").equals("o")) {
			// An o reply carries no address, so the address is taken from the command recorded
			// under the same sequence number.
			msg = new AIOIMessage();
			
			String addressBySeqNo = getAddressBySeqNo(seqNO);
			if(addressBySeqNo==null) return;
			if(aioiMap.get(addressBySeqNo)==null) return;
			Log.v(TAG, "o aioiMap size:"+aioiMap.size());
			Log.v(TAG, "o address:"+addressBySeqNo);
			Log.v(TAG, "o seqNO:"+ seqNO);
			msg.setAddress(addressBySeqNo);
			msg.setHead("o");
			msg.setAioiModel(aioiMap.get(addressBySeqNo).getUnit());
			
		}else if ((head_string + "").equals("e")) {
			// Chars 1-4 are the address, chars 5-6 the model, and the rest is passed on as data.
			if (content.length() < 7)
				return;
			msg = new AIOIMessage();
			String address = content.substring(1, 5);
			String address_eruns_model = content.substring(5, 7);
			String command = content.substring(7, content.length());
			msg.setAddress(address);
			msg.setHead("e");
			msg.setAioiModel(address_eruns_model);
			msg.setData(command);
		}
			
		// Frames with any other head character produce no message.
		if(msg!=null){
			pushMessage(Config.WHAT_AIOI_DATA, msg);
		}
	}

	/**
	 * Returns -1 for non-numeric or negative text so that callers can reject a bad length field.
	 */
	private static int parseLength(String value) {
		try {
			int length = Integer.parseInt(value);
			return length < 0 ? -1 : length;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/*
	 * 写入报文
	 * 
	 */
	@Override
	public synchronized void write(byte[] bytes) {
		// A null stream means the connection was never opened or was released.
		if (writeStream == null) {
			pushMessage(Config.WHAT_AIOI_DISCONNECT, null);
			return;
		}
		try {
			writeStream.write(bytes);
			writeStream.flush();
		} catch (IOException e) {
			pushMessage(Config.WHAT_AIOI_DISCONNECT, null);
			release();
			return;
		}
	}
	
	/**
	 * Builds command frames and sends them through the outer write, using the outer aioiMap for
	 * unit types.
	 */
	public class AIOICommandController {
		AtomicInteger autoSeqNo = new AtomicInteger();
		/**
		 * Echoes the gateway's sequence number with the fixed content "O"; this acknowledgement is
		 * not recorded in seqNOList.
		 */
		public void autoResponseOK(String seqNO){
			String cmd = seqNO+"0001O";
			sendCommand(cmd.getBytes());
		}
		
		public void sendZCommand(String addr) {
			String command_content = "Z" + addr;
			sendCommand(addr,command_content);
		}

		public void sendAcCommand(String addr) {
			String command_content = "Ac"+ addr;
			sendCommand(addr,command_content);
		}
		
		public void sendAzCommand(String addr){
			String command_content = "Az"+ addr;
			sendCommand(addr,command_content);
		}

		/**
		 * addr must be a key of aioiMap. For example, an AD unit "0001" with 10 samples and mode 3
		 * gives "G0001oA1001003".
		 */
		public void sendGoCommand(String addr, int samplingtime, int mode) {
			String command_content = "G"+ addr +"o";
			if (aioiMap.get(addr).getUnit().equals("AD")){
				command_content += "A1"+String.format("%04d", samplingtime)+String.format("%02d", mode);
			}else if(aioiMap.get(addr).getUnit().equals("IO")){
				command_content += "U1";
			}
			sendCommand(addr,command_content);
		}
		
		public void sendGcCommand(String addr){
			String command_content = "G"+ addr +"c";
			sendCommand(addr,command_content);
		}
		
		public void sendJJ1Command(String addr, String data1, String data2){
			String commandcontent =null;
			// Only IO units get a JJ1 command; other unit types send nothing.
			String model = aioiMap.get(addr).getUnit();
			if(model==null)return;
			if(model.equals("IO")){//数字模块
				commandcontent = "JJ1U100"+ data1 + addr + data2;
			}
			if(commandcontent !=null)sendCommand(addr,commandcontent);
		}

		public void sendEE1Command(String addr, String data1, String data2){
			String commandcontent = "EE1" + data1 + data2 + addr;
			sendCommand(addr,commandcontent);
		}
		
		/**
		 * For example, content "G0001c" with sequence number 42 becomes "0420006G0001c", which
		 * sendCommand(byte[]) then frames.
		 */
		public void sendCommand(String addr, String command_content) {
			Log.v(TAG, "command:" + command_content);
			String datalength = String.format("%04d",
					command_content.length());
			String seqno = String.format("%03d", getSeqNo());
			String command = seqno + datalength + command_content;
			sendCommand(command.getBytes());
			// The sequence number is recorded after the write, so an o reply can later be mapped
			// back to addr.
			recordCommand(seqno,addr);
		}
		
		/**
		 * Wraps the bytes in 0x02 and 0x03, giving the 9+length frame size that parsePacket
		 * expects.
		 */
		public void sendCommand(byte[] command) {
			byte[] tmpCommand = new byte[command.length + 2];
			tmpCommand[0] = 0x02; //XStart
			tmpCommand[tmpCommand.length - 1] = 0x03;//eof XEnd
			System.arraycopy(command, 0, tmpCommand, 1, command.length);
			write(tmpCommand);
		}
		
		/**
		 * Numbers run 1 to 999; the call that would reach 1000 resets the counter and returns 0,
		 * after which numbering continues at 1.
		 */
		public int getSeqNo() {
			int i = autoSeqNo.incrementAndGet();
			if (i > 999) {
				reSetSeqNO();
				i = autoSeqNo.get();
			}
			return i;
		}

		public void reSetSeqNO() {
			autoSeqNo.set(0);
		}

	}
	public void setUploadURL(String uploadURL){
		this.uploadURL = uploadURL;
	}
	public void setAddress(String address){
		this.address = address;
	}
	public void setPort(int port){
		this.port = port;
	}
	public void setTimeout(int timeout){
		this.timeout = timeout;
	}
	
	/**
	 * handleMessage is invoked directly rather than posted, so it runs synchronously on the
	 * caller's thread, usually the reader thread.
	 */
	public void pushMessage(int type, Object data){
		Message msg = new Message();
		msg.what = Config.WHAT_AIOI_FLAG;
		msg.arg1 = type;
		if(data!=null){
			msg.obj = data;
		}
		handler.handleMessage(msg);
	}
	
	public String getUploadURL(){
		return uploadURL;
	}
	@Override
	public void sendZCommand(String addr) {
		commandController.sendZCommand(addr);
	}

	@Override
	public void sendAcCommand(String addr) {
		commandController.sendAcCommand(addr);
	}

	@Override
	public void sendAzCommand(String addr) {
		commandController.sendAzCommand(addr);
	}

	@Override
	public void sendGoCommand(String addr, int samplingtime, int mode) {
		commandController.sendGoCommand(addr,samplingtime, mode);
	}

	@Override
	public void sendGcCommand(String addr) {
		commandController.sendGcCommand(addr);
	}

	@Override
	public void release() {
		// Status 4 marks the connection as broken; clearing isRun makes the read loop exit, and
		// nulling writeStream makes later writes report a disconnect.
		isLoad = 4;
		isRun = false; 
		packetQueue.clear();
		synchronized (this) {
			seqNOList.clear();
		}
		retainData = null;
		try {
			if (readStream != null)
				readStream.close();
			readStream = null;
			if (writeStream != null)
				writeStream.close();
			writeStream = null;
			if (socket != null)
				socket.close();
			socket = null;
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void sendCommand(String addr, String command) {
		commandController.sendCommand(addr, command);
	}

	/**
	 * Once the list holds as many entries as aioiMap, the oldest is dropped before adding; with 3
	 * sensors, only the last 3 sends are remembered.
	 */
	public synchronized void recordCommand(String seq, String addr) {
		if(seqNOList.size()==aioiMap.size()) seqNOList.removeFirst();
		seqNOList.addLast(seq+","+addr);
	}

	/**
	 * Linear search by sequence number; the first match wins, which matters after numbering wraps
	 * at 999.
	 */
	public synchronized String getAddressBySeqNo(String seq) {
		for (int i = 0; i < seqNOList.size(); i++) {
			String temp = (String) seqNOList.get(i);
			if(temp.split(",")[0].equals(seq)){
				return temp.split(",")[1];
			}
		}
		return null;
	}

	/**
	 * Sends a Gc command to every loaded sensor, whatever its quit_stop value.
	 */
	@Override
	public void stopAllSensor() {
		Collection<AIOI> aioiList = aioiMap.values();// address,aioi
		Iterator<AIOI> iterator = aioiList.iterator();
		while (iterator.hasNext()) {
			AIOI aioi = iterator.next();
			sendGcCommand(aioi.getAddress());
		}
	}

	/**
	 * AIOIADMode entries use their own sample time and mode; other entries pass 0, 0, which
	 * sendGoCommand formats only for AD units.
	 */
	@Override
	public void startAllSensor() {
		Collection<AIOI> aioiList = aioiMap.values();// address,aioi
		Iterator<AIOI> iterator = aioiList.iterator();
		while (iterator.hasNext()) {
			AIOI aioi = iterator.next();
			if (aioi instanceof AIOIADMode) {
				AIOIADMode aioiADMode = (AIOIADMode) aioi;
				sendGoCommand(aioiADMode.getAddress(),
						aioiADMode.getSampletime(), aioiADMode.getMode());
			} else if (aioi instanceof AIOI) {
				sendGoCommand(aioi.getAddress(), 0, 0);
			}
		}
	}

	/**
	 * Same as startAllSensor but limited to entries whose startup_load is 1; connect calls it
	 * right after connecting.
	 */
	@Override
	public void startSameSensor() {
		Log.v(TAG, "startSameSensor");
		Collection<AIOI> aioiList = aioiMap.values();// address,aioi
		Iterator<AIOI> iterator = aioiList.iterator();
		while (iterator.hasNext()) {
			AIOI aioi = iterator.next();
			if (aioi.getStartup_load() == 1) {
				if (aioi instanceof AIOIADMode) {
					AIOIADMode aioiADMode = (AIOIADMode) aioi;
					Log.v(TAG, "address:"+ aioi.getAddress() +";startup_load" +  aioi.getStartup_load()+";sampletime:" +  aioiADMode.getSampletime()+";mode:" +  aioiADMode.getMode());
					sendGoCommand(aioiADMode.getAddress(),
							aioiADMode.getSampletime(), aioiADMode.getMode());
				} else if (aioi instanceof AIOI) {
					sendGoCommand(aioi.getAddress(), 0, 0);
				}
			}
		}

	}

	/**
	 * Stops only entries whose quit_stop is 1.
	 */
	@Override
	public void stopSameSensor() {
		Log.v(TAG, "stopSameSensor");

		Collection<AIOI> aioiList = aioiMap.values();// address,aioi
		Iterator<AIOI> iterator = aioiList.iterator();
		while (iterator.hasNext()) {
			AIOI aioi = iterator.next();
			Log.v(TAG, "address:"+ aioi.getAddress()  +";quit_stop" +  aioi.getQuit_stop());
			if (aioi.getQuit_stop() == 1) {
				sendGcCommand(aioi.getAddress());
			}
		}
	}

	@Override
	public void sendJJ1Command(String addr, String data1, String data2) {
		commandController.sendJJ1Command(addr, data1,data2);
	}

	@Override
	public void sendEE1Command(String addr, String ad_data1, String ad_data2) {
		commandController.sendEE1Command(addr, ad_data1,ad_data2);
	}
}
