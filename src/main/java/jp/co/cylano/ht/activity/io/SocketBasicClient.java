/*
 * Turns a request string plus optional binary attachments into a queue of numbered TCPSendPacket
 * chunks, then sends that queue over a fresh TCP socket and reads back one reply. packageData must
 * run before write. It fills cachePacketList, and write sends whatever is in that list. When the
 * data is "retry", the list is kept so the previous chunks can be sent again. packagesDataForHTCP
 * builds the query string from the session fields and a request counter taken from the shared
 * client. Every failure is reported as a CommunicationException carrying a numeric code.
 */
package jp.co.cylano.ht.activity.io;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import jp.co.cylano.ht.activity.batchModel.BatchInterface;
import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;
import jp.co.cylano.ht.activity.interf.BaseClient;
import jp.co.cylano.ht.activity.interf.SocketBasicInterface;
import jp.co.cylano.ht.activity.io.background.BackGroundManager;
import jp.co.cylano.ht.activity.io.data.ByteMothedFactory;
import jp.co.cylano.ht.activity.io.data.Config;
import jp.co.cylano.ht.activity.io.data.TCPSendPacket;
import jp.co.cylano.ht.activity.logicactivity.HTActivity;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.script.gps.GPSManager;
import jp.co.cylano.utils.AES;

import org.apache.http.client.ClientProtocolException;

public abstract class SocketBasicClient implements SocketBasicInterface,
		BatchInterface {
	protected BaseClient client;
	/**
	 * Extra byte arrays sent after the request string; when non-empty, the string is given a
	 * length header, upload progress is reported and chunks are marked with reserve value 3.
	 */
	protected List<byte[]> list = new ArrayList<byte[]>();
	protected List<byte[]> backList = new ArrayList<byte[]>();
	protected String URL;
	protected String _cv = "";
	/**
	 * Bit 1 turns on AES encryption in packageData; the whole value is also ORed into each chunk's
	 * flag byte.
	 */
	protected int isAes = 2;
	/**
	 * Always ORed into the flag byte, so with the default isAes of 2 every chunk carries flags 6.
	 */
	protected  final int isCompresstion = 4;
	/**
	 * Chunks built by packageData and sent in order by write; kept unchanged on "retry".
	 */
	protected List<TCPSendPacket> cachePacketList = new ArrayList<TCPSendPacket>();
	protected List<TCPSendPacket> cacheBackList = new ArrayList<TCPSendPacket>();
	protected String type;
	protected Context context;
	/**
	 * Connect timeout in milliseconds, used when write or connect is given -1.
	 */
	protected int timeout = 18000;
	protected String address;
	protected int port;
	protected boolean isIncrement;
	protected boolean keepAlive;
	protected String _ui;
	protected String _gi;
	protected String _si = "";
	protected String _cp = "";
	protected String _sn = "";
	protected String operate = "";
	protected String operator_forward = "";
	protected String mac;
	protected int SDK_VERSION = 0;
	protected String address_matcher = "^(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\."
			+ "(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\."
			+ "(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\."
			+ "(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])$";
	/**
	 * Full IPv6 form with exactly eight groups of one to four hex digits.
	 */
	public String normal_ipv6_matcher = "^([0-9a-fA-F]{1,4}:){7}[0-9a-fA-F]{1,4}$";
																					
	/**
	 * Shortened IPv6 form, with up to some groups on each side of a single "::".
	 */
	public String compress_ipv6_matcher = "^(([0-9A-Fa-f]{1,4}(:[0-9A-Fa-f]{1,4})*)?)::((([0-9A-Fa-f]{1,4}:)*[0-9A-Fa-f]{1,4})?)$";
	/**
	 * Host names of at least two dot-separated labels whose first and last labels are alphanumeric
	 * only.
	 */
	protected String domain_matcher = "^[a-zA-Z0-9]+(\\.[a-zA-Z0-9\\-]+)*\\.[a-zA-Z0-9]+$";
	protected DATAClient downLoad;	
	protected AES aes = new AES();
	/**
	 * Checked before each chunk is built; setting it makes packageData return false with a partly
	 * filled chunk list.
	 */
	protected boolean stopSend = false;
	protected boolean isBatchModel = false;
	protected String addURL = "";

	/**
	 * Opens a new connection, hands it to the client and sends every cached chunk; any send error
	 * becomes code 3 and stops the loop, so the chunks after it are not sent.
	 */
	@Override
	public void write(int timeout) throws CommunicationException {
		Socket socket = connect(timeout);
		int msgCount = 0;
		if (socket != null) {
			client.setSocket(socket);
			for (int i = 0; i < cachePacketList.size(); i++) {
				TCPSendPacket packet = cachePacketList.get(i);
				// On a retry each resent chunk takes the client's current ID instead of the one
				// stamped when it was built.
				if (operate.equals("retry")) {
					packet.setId(SocketClient.getInstall().getClient().getID());
				}
				if (list.size() > 0) {
					// Progress is the full chunks already sent plus this chunk's data, e.g. with
					// msgCount 2 it is 2 × BUFF_SIZE plus the current chunk length.
					if (this.context instanceof HTActivity) {
						((HTActivity) context).upLoadProgress(Config.BUFF_SIZE
								* msgCount + packet.getData().length);
					}
				}
				try {
					client.sendMessage(packet.toArray());
				} catch (UnknownHostException e) {
					throw new CommunicationException(3);
				} catch (ClientProtocolException e) {
					throw new CommunicationException(3);
				} catch (IOException e) {
					throw new CommunicationException(3);
				}
				finally{
					// Runs even when the send fails, though the exception has already left the
					// loop.
					msgCount++;
				}
			}
		}
	}

	/**
	 * Returns true in batch mode without building anything; otherwise, unless data is "retry",
	 * rebuilds the chunk list. Returns false when encryption fails or sending is stopped.
	 */
	@Override
	public boolean packageData(String reftype, String data)
			throws CommunicationException {
		boolean success = getBatchData(reftype) != -1;
		setBatchModel(success);
		if (isBatchModel()) {
			return true;
		}
		// For "retry" the old cachePacketList is reused as it stands.
		if (!data.equals("retry")) {
			cachePacketList.clear();
			String url = packagesDataForHTCP(new StringBuffer(), reftype, data);
			
			System.out.println("SocketBasicClient packageData url:" + url);
			byte[] packet = url.getBytes();

			// The request string is prefixed by its own length so the receiver can split it from
			// the appended attachments.
			if (list.size() > 0) {
				byte[] head = ByteMothedFactory
						.conversionToByte(packet.length);
				packet = ByteMothedFactory.addByteArray(head, packet);
				for (byte[] part : list) {
					packet = ByteMothedFactory.addByteArray(packet, part);
				}
			}
			if ((isAes & 1) == 1) {
				// Rounds up to whole 16-byte AES blocks plus one byte: 20 bytes gives
				// (19/16+1)×16+1 = 33, and 32 bytes also gives 33.
				byte[] packet_encrypt = new byte[((packet.length - 1) / 16 + 1)
						* 16 + 1];
				if (aes.encrypt(packet, packet_encrypt)) {
					packet = packet_encrypt;
				} else {
					return false;
				}
			}
			// The dialog text has to change on the UI thread, so the change is posted to the
			// activity's handler.
			if (((ActivityDataMethodImpl)context).uploading) {
				((ActivityDataMethodImpl)context).getHandler().post(new Runnable() {
					
					@Override
					public void run() {
						((ActivityDataMethodImpl)context).changeDialogMessage(R.string.file_message_progress);
					}
				});
			}
			// Always one more than the number of full buffers. 2.5 × BUFF_SIZE bytes gives 3
			// chunks with a half-size last one, while an exact multiple gives an empty last chunk.
			int total = (packet.length / Config.BUFF_SIZE) + 1;
			byte[] partData = null;
			for (int i = 1; i <= total; i++) {
				if (stopSend) {
					return false;
				}
				int length = 0;
				if (total == i) {
					length = packet.length - (total - 1) * Config.BUFF_SIZE;
				} else {
					length = Config.BUFF_SIZE;
				}
				partData = new byte[length];
				System.arraycopy(packet, (i - 1) * Config.BUFF_SIZE, partData, 0,
						length);

				byte[] ri = SocketClient.getInstall().getClient()
						.getRIByte(true);
				byte id = SocketClient.getInstall().getClient().getID();
				TCPSendPacket sendPacket = new TCPSendPacket();
				// Chunk number and count each fit in one byte, so they wrap above 127 once cast.
				sendPacket.setCurrent((byte) i);
				sendPacket.setTotal((byte) total);
				sendPacket.setId(id);
				sendPacket.setAck((byte) 2);
				
				sendPacket.setAes((byte) (this.isAes | isCompresstion));
				sendPacket.setData(partData);
				sendPacket.setRI(ri);
				
				// A pending file download marks every chunk 2; otherwise attachments mark them 3,
				// and plain requests leave the reserve value unset.
				if (client.getFileDownLoad() != null) {
					sendPacket.setReserveWork((byte)2);
				}else {
					if (list.size() > 0) {
						sendPacket
								.setReserveWork((byte) 3);
					}
				}
				
				// The chunk length is split into two bytes, e.g. 1000 becomes 3 and 232.
				sendPacket.setLengthHigh((byte) (length / 256));
				sendPacket.setLengthLow((byte) (length % 256));
				cachePacketList.add(sendPacket);
			}

		}
		return true;
	}

	/**
	 * A timeout ends as code 1 and any other I/O error as code 3, and the socket is closed before
	 * either is thrown.
	 */
	public Socket connect(int timeout) throws CommunicationException {
		Socket socket = new Socket();
		try {
			socket.connect(
					new InetSocketAddress(client.getAddress(),
							client.getPort()), timeout == -1 ? this.timeout
							: timeout);
		} catch (SocketTimeoutException e) {
			closeQuietly(socket);
			throw new CommunicationException(1);
		} catch (IOException e) {
			closeQuietly(socket);
			throw new CommunicationException(3);
		}
		return socket;
	}

	private void closeQuietly(Socket socket) {
		try {
			socket.close();
		} catch (IOException ignored) {
		}
	}

	/**
	 * Leaves URLs rejected by isSubmitURL unchanged; otherwise appends _ri, optional _sn, _si,
	 * _ui, _gi, _cp and, when GPS is on, the location fields.
	 */
	public String packagesDataForHTCP(StringBuffer buffer, String reftype,
			String data) {
		if (!isSubmitURL(reftype)) {
			return reftype;
		}
		// This local hides the field of the same name, which stays untouched. Data that is null,
		// empty or "ignore" asks for an incremented counter.
		boolean isIncrement = true;
		if (!(data == null || "".equals(data)
				|| "ignore".equals(data))) {
			isIncrement = false;
		}
		System.out.println("SocketBasicClient inCrement:"+isIncrement);
		int ri = SocketClient.getInstall().getClient().getRI(isIncrement);
		SharedPreferences prefs = context.getSharedPreferences(
				"setAddress", Context.MODE_PRIVATE);
		// Overwrites the _gi field with the saved group, falling back to the bundled default.
		_gi = prefs.getString("ht_group", context
				.getResources().getString(R.string.htgroup));
		buffer.append(reftype);
		// "a/b" becomes "a/b?_ri=…", "a/b?x=1" becomes "a/b?x=1&_ri=…", and "a/b?" gets no extra
		// separator.
		if (buffer.toString().contains("?")) {
			if (!buffer.toString().endsWith("?")) {
				buffer.append("&");
			}
		} else {
			if (reftype.indexOf("?") == -1) {
				buffer.append("?");
			}
		}
		buffer.append("_ri");
		buffer.append("=");
		buffer.append(ri);
		// The serial number is only sent when the counter is not 1 and a serial is known.
		if (ri != 1) {
			if (!TextUtils.isEmpty(_sn)) {
				buffer.append("&");
				buffer.append("_sn");
				buffer.append("=");
				buffer.append(_sn);
			}
		}
		buffer.append("&");
		buffer.append("_si");
		buffer.append("=");
		buffer.append(_si);
		buffer.append("&");
		buffer.append("_ui");
		buffer.append("=");
		buffer.append(_ui);
		buffer.append("&");
		buffer.append("_gi");
		buffer.append("=");
		buffer.append(_gi);
		buffer.append("&");
		buffer.append("_cp");
		buffer.append("=");
		buffer.append(_cp);
		if (BackGroundManager.getInstall().gpsOnNormal) {
			buffer.append("&");
			buffer.append("_la");
			buffer.append("=");
			buffer.append(GPSManager.getInstall().getLa());
			buffer.append("&");
			buffer.append("_lo");
			buffer.append("=");
			buffer.append(GPSManager.getInstall().getLo());
			buffer.append("&");
			buffer.append("_ac");
			buffer.append("=");
			buffer.append(GPSManager.getInstall().getAc());
			buffer.append("&");
			buffer.append("_co");
			buffer.append("=");
			buffer.append(GPSManager.getInstall().getBe());
			buffer.append("&");
			buffer.append("_sp");
			buffer.append("=");
			buffer.append(GPSManager.getInstall().getSp());
		}
		return buffer.toString();
	}

	/**
	 * Requires a socket from write (code 2) and is refused in batch mode (code 6). A read result
	 * other than 1 gives code 5, and an I/O error gives code 4.
	 */
	@Override
	public void startRead() throws CommunicationException {
		int msg = 0;
		if (client.getSocket() == null) {
			throw new CommunicationException(2);
		}
		if (isBatchModel()) {
			throw new CommunicationException(6);
		}
		try {
			msg = client.read();
			if (msg != 1) {
				throw new CommunicationException(5);
			}

			byte[] res = (byte[]) client.getMessage();
			System.out.println("SocketBasic stardRead package size:"+ res.length);
		} catch (IOException e) {
			throw new CommunicationException(4);
		}
	}

	@Override
	public boolean isBatchModel() {
		return isBatchModel;
	}

	public void setBatchModel(boolean isTforce) {
		this.isBatchModel = isTforce;
	}
	public void cachePage(){
		client.cachePage();
	}
	
	/**
	 * Decides whether packagesDataForHTCP adds session parameters to a URL or returns it as given.
	 */
	abstract boolean isSubmitURL(String url);
}
