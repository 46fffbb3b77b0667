/*
 * Drives a TCP exchange with a POS terminal: it connects with a plain Socket, sends a packet built
 * by HandShakePacket, TransSearchPacket or TransPacket, reads back one framed reply and decodes
 * its tagged fields into a model. A frame is a START byte, two BCD length bytes, a body of
 * tag-length-value fields, an END byte and an XOR check byte. The public step field picks what
 * work() sends. A successful handshake reply moves TEST_TRAN to TRANS, or TEST_SEARCH to SEARCH,
 * and calls work() again; a transaction read that times out falls back to TEST_SEARCH, so one call
 * to communication() can run the whole chain. The socket, streams, _readBuff and the models are
 * instance state shared by every step, and outcomes reach the user through Android notifications
 * and ComunicationExecption codes.
 */
package jp.co.cylano.pos;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import jp.co.cylano.ht.activity.logicactivity.BaseActivity;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.utils.DataUtils;

/**
 * Codes 1 to 4 cover socket and framing failures and are thrown with the code alone. Codes 5 to 13
 * are produced by exceptionDispatch() from the POS return code. Codes 14 to 17 come from work()
 * and connect_pos() together with a short code string (h1 to h4) and a message.
 */
public class DSmartCommunication {
	/**
	 * 通讯超时、断开异常
	 */
	public static int EXECPTION_TIMEOUT = 3;
	/**
	 * 通讯读取异常
	 */
	public static int EXECPTION_READ = 1;
	/**
	 * 通讯写入异常
	 */
	public static int EXECPTION_WRITE = 2;
	/**
	 * 返回报文格式或者安全等级荷载异常
	 */
	public static int EXECPTION_PROTOCOL_ERROR = 4;
	/**
	 * POS返回码 y1 异常
	 */
	public static final int EXCEPTION_POS_RETURN_Y1 = 5;
	/**
	 * POS返回码 y2 异常
	 */
	public static final int EXCEPTION_POS_RETURN_Y2 = 6;
	/**
	 * POS返回码 y3 异常
	 */
	public static final int EXCEPTION_POS_RETURN_Y3 = 7;
	/**
	 * POS返回码 y4 异常
	 */
	public static final int EXCEPTION_POS_RETURN_Y4 = 8;
	/**
	 * POS返回码 y5 异常
	 */
	public static final int EXCEPTION_POS_RETURN_Y5 = 9;
	/**
	 * POS返回码 y6 异常
	 */
	public static final int EXCEPTION_POS_RETURN_Y6 = 10;
	/**
	 * POS返回码 y7 异常
	 */
	public static final int EXCEPTION_POS_RETURN_Y7 = 11;
	/**
	 * POS返回码 y8 异常
	 */
	public static final int EXCEPTION_POS_RETURN_Y8 = 12;
	/**
	 * POS返回码 y9 异常
	 */
	public static final int EXCEPTION_POS_RETURN_Y9 = 13;
	/**
	 * 测试交易超时无返回
	 */
	public static final int EXCEPTION_POS_TEST_READ_NULL = 14;
	/**
	 * 搜索交易 超时无返回
	 */
	public static final int EXCEPTION_POS_SEARCH_READ_NULL = 15;
	/**
	 * 交易超时无返回
	 */
	public static final int EXCEPTION_POS_TRANS_NULL = 16;
	/**
	 * 无法连接POS
	 */
	public static final int EXCEPTION_POS_CONNECT_ERR = 17;
	
	/**
	 * Transitions: TEST_TRAN goes to TRANS on a 00 handshake, and TRANS goes to TEST_SEARCH when
	 * its read times out. TEST_SEARCH goes to SEARCH on a 00 handshake. A successful transaction
	 * or search, and an empty search or transaction reply, return to TEST_TRAN. An empty handshake
	 * reply sets COMPLETE, for which work() does nothing.
	 */
	public enum STEP{
		/**
		 * 测试交易步骤
		 */
		TEST_TRAN,
		/**
		 * 测试搜索交易步骤
		 */
		TEST_SEARCH,
		/**
		 * 搜索交易
		 */
		SEARCH,
		/**
		 * 交易步骤
		 */
		TRANS,
		/**
		 * 结束
		 */
		COMPLETE;
	}
	/**
	 * Starts at TEST_TRAN. communication() switches it to TEST_SEARCH for a colon-separated SEARCH
	 * request, and work() and the parse methods move it afterwards; being public, it can also be
	 * set by callers before work().
	 */
	public STEP step = STEP.TEST_TRAN ;
	/**
	 * 起始标志
	 */
	public static byte PROTOCOL_START = 0x02;
	/**
	 * 结束标志
	 */
	public static byte PROTOCOL_END = 0x03;
	/**
	 * Holds the most recently serialized outgoing packet; each work() branch rebuilds it just
	 * before writing.
	 */
	private byte[] _writeBuff ;
	/**
	 * Bytes of the last reply assembled by read(). It starts empty, and read() sets it back to
	 * empty on end of stream or a bad first byte. The length == 0 checks in work() therefore mean
	 * "no usable reply" and never meet null.
	 */
	private byte[] _readBuff = new byte[0];
	/**
	 * Closed and set to null by close(), which makes the next connect_pos() open a new connection.
	 */
	private Socket  socket = null;
	/**
	 * 输入流
	 */
	private InputStream readStream = null;
	/**
	 * 输出流
	 */
	private OutputStream writeStream = null;
	protected HandShakeModel handShakeModel = null;
	/**
	 * Search and transaction models are public so result() and outside code can read the decoded
	 * fields.
	 */
	public TranSearchModel searchModel = null;
	public  TransModel transModel = null;
	public TransModel getTransModel(){
		return transModel;
	}
	public void setTransModel(TransModel model){
		transModel = model;
	}
	/**
	 * Outgoing packets; for a SEARCH request communication() prepares handShakePacket and
	 * transPacket before work() runs.
	 */
	protected HandShakePacket handShakePacket = null;
	protected TransSearchPacket transSearchPacket = null;
	protected TransPacket transPacket = null;
	/**
	 * Set by communication(String,int) or, for a colon-separated request, taken from the request
	 * itself. connect_pos() dials it, and result() appends it as the last segment.
	 */
	private String pos_ip;
	private int pos_port;
	
	
	
	private NotificationManager nm ;
	private Notification baseNF;
	/**
	 * Set only by the five-argument communication(). Every notification, string lookup and the
	 * BaseActivity cast in work() rely on it, so that overload must run before the others.
	 */
	private Context ctx;
	
	/**
	 * Feeds HandShakePacket in the TEST_TRAN step, and in TEST_SEARCH when no handshake packet was
	 * prepared.
	 */
	public String _mac = "";
	/**
	 * Every notification is posted with this one ID, so each new notice replaces the one shown
	 * before it rather than stacking.
	 */
	private int Notification_ID_BASE = 110;
	
	/**
	 * Either a plain amount or a colon-separated request; communication() tells them apart by the
	 * presence of ':'.
	 */
	protected  String money = "";
	/**
	 * Amount parsed from money with Float.parseFloat, which throws NumberFormatException on text
	 * that is not a number.
	 */
	protected float _money = 0;
	/**
	 * Milliseconds. Used as the connect timeout and as the read timeout for handshake and search
	 * replies.
	 */
	protected int handShackTimeOut = 5000;
	/**
	 * Milliseconds. Read timeout for the transaction reply only; running out of it triggers the
	 * TEST_SEARCH fallback in work().
	 */
	protected int tranTimeOut = 121000;
	/**
	 * Posts a notice with a custom RemoteViews layout showing the ticker text, the return code and
	 * the explanation through formatted string resources. FLAG_AUTO_CANCEL removes it when tapped,
	 * and the PendingIntent wraps an empty Intent. A fresh NotificationManager and Notification
	 * are fetched on each call.
	 */
	public void showNotification(String tickerText,String returnCode,String returnMsg){
		 nm = (NotificationManager)ctx.getSystemService(ctx.NOTIFICATION_SERVICE);
		 baseNF = new Notification();
		 baseNF.icon = android.R.drawable.stat_sys_warning;
		 baseNF.tickerText = tickerText;
		 baseNF.defaults |= Notification.DEFAULT_VIBRATE;
		 baseNF.defaults |= Notification.DEFAULT_SOUND;
		 baseNF.defaults |= Notification.DEFAULT_LIGHTS;
		 RemoteViews rvi = new RemoteViews(ctx.getPackageName(), R.layout.nofation_layout);
		 rvi.setImageViewResource(R.id.no_icon, 
		             android.R.drawable.stat_sys_warning);
		 rvi.setTextViewText(android.support.v4.R.id.info, tickerText);
		 rvi.setTextViewText(R.id.re_code, ctx.getString(R.string.pos_notifation_reno, returnCode));
		 rvi.setTextViewText(R.id.re_msg, ctx.getString(R.string.pos_notifation_remsg, returnMsg));
		 baseNF.contentView = rvi;
		 baseNF.flags |= Notification.FLAG_AUTO_CANCEL; 
		 
		 Intent inter = new Intent();
		 PendingIntent pi = PendingIntent.getActivity(ctx, 0, inter, 0);
		 baseNF.contentIntent = pi;
		 
		 nm.notify(Notification_ID_BASE, baseNF);
	}

	/**
	 * Shorter variant with only ticker text, icon and the vibrate, sound and light defaults, and
	 * no custom layout. It shares Notification_ID_BASE with the three-argument form, so either
	 * replaces the other.
	 */
	public void showNotification(String tickerText){  
		 nm = (NotificationManager)ctx.getSystemService(ctx.NOTIFICATION_SERVICE);
		 baseNF = new Notification();
		 baseNF.icon = android.R.drawable.stat_sys_warning;
		 baseNF.tickerText = tickerText;
		 baseNF.defaults |= Notification.DEFAULT_VIBRATE;
		 baseNF.defaults |= Notification.DEFAULT_SOUND;
		 baseNF.defaults |= Notification.DEFAULT_LIGHTS;
		 baseNF.flags |= Notification.FLAG_AUTO_CANCEL; 
		 
		 Intent inter = new Intent();
		 PendingIntent.getActivity(ctx, 0, inter, 0);
		 nm.notify(Notification_ID_BASE, baseNF);
	}
	
	/**
	 * 执行交易
	 * @param pos_ip
	 * @param pos_port
	 * @param _mac
	 * @param money
	 * @param ctx
	 * @throws ComunicationExecption
	 */
	public void communication(String pos_ip,int pos_port,String _mac,String money,Context ctx) throws ComunicationExecption{
		// Stores the request data before delegating. ctx must be a BaseActivity, because work()
		// casts it for progress updates.
		this._mac = _mac;
		this.money = money;
		this.ctx = ctx;
		communication(pos_ip, pos_port);
	}
	/**
	 * 测试交易
	 * @param pos_ip
	 * @param pos_port
	 * @throws ComunicationExecption
	 */
	public void communication(String pos_ip, int pos_port)
			throws ComunicationExecption {
		// Records the endpoint; a colon-separated money string can replace the address and port in
		// communication().
		this.pos_ip = pos_ip;
		this.pos_port = pos_port;
		communication();
	}
	/**
	 * 执行测试
	 * @throws ComunicationExecption
	 */
	public void communication()
			throws ComunicationExecption {
		
		// A colon-separated request is read by position: index 0 marks a search when it equals
		// SEARCH, index 2 is the amount, index 3 feeds HandShakePacket, index 4 the transaction
		// flag and index 5 the POS address. Fewer than six parts makes monArray[5] throw
		// ArrayIndexOutOfBoundsException.
		if(money.indexOf(":")!=-1){
			String[] monArray = money.split(":");
			pos_ip = monArray[5];
			// The stored pos_list is a comma-separated list of ip:port entries, and the first
			// entry whose ip equals monArray[5] supplies the port. If none matches, pos_port keeps
			// whatever value it already held.
			SharedPreferences  prefiference = ctx.getSharedPreferences("setAddress", Context.MODE_PRIVATE);
			String posList_str = prefiference.getString("pos_list", "");
			String[] pos_list = posList_str.split(",");
			for(String _ip:pos_list){
				String[]  ipPort = _ip.split(":");
				if(pos_ip.equals(ipPort[0])){
					// A matching entry without a port part, or with a non-numeric port, throws
					// here as an unchecked exception.
					pos_port = Integer.parseInt(ipPort[1]);
					break;
				}
			}
			// With no address or no port the request ends silently: no connection, no notification
			// and no exception reach the caller.
			if(pos_ip.equals("")||pos_port == 0){
				
				return;
			}
			_money = Float.parseFloat(monArray[2]);
			// 测试后搜索交易
			if(monArray[0].equals("SEARCH")){
				// A SEARCH request skips the transaction, so after the handshake work() goes to
				// SEARCH. The handshake packet is built from monArray[3] here, and the TEST_SEARCH
				// branch reuses it instead of building one from _mac.
				step = STEP.TEST_SEARCH;
				handShakePacket = new HandShakePacket(monArray[3]);
				transPacket = new TransPacket(this);
				// The flag bytes come from monArray[4] through getBytes() with the platform
				// default charset.
				transPacket.setTrans_flag(monArray[4].getBytes());
			}
		}else{
			// Plain amount string; step is left as it was.
			_money = Float.parseFloat(money);
		}
		// Connecting first makes an unreachable POS fail with EXCEPTION_POS_CONNECT_ERR before any
		// step runs. The connect_pos() calls inside work() then find the socket open and do
		// nothing.
		connect_pos();
		work();
	}
	/**
	 * 按当前步骤执行 测试交易、搜索交易或交易
	 * @throws ComunicationExecption 
	 */
	public  void work() throws ComunicationExecption {
		// Each branch follows the same order: show progress, build the packet, connect if needed,
		// write, set the read timeout, read, then parse. Parsing can call work() again, so one
		// call may run several steps nested inside each other. A read timeout closes the socket,
		// posts a notice and returns normally instead of throwing.
		switch (step) {
		case TEST_TRAN: {// 测试交易
			((BaseActivity) ctx).updateProcess(ctx.getString(R.string.pos_info_test));
			handShakePacket = new HandShakePacket(_mac);
			_writeBuff = handShakePacket.toArray();
			this.connect_pos();
			this.write(_writeBuff);
			DataUtils.printArray(_writeBuff);
			try {
				// Set after the write because the timeout only governs the read() calls that
				// follow; 5000 ms here.
				this.socket.setSoTimeout(handShackTimeOut);
			} catch (SocketException e1) {
				throw new ComunicationExecption(EXECPTION_TIMEOUT);
			}
			try {
				this.read();
			}catch (SocketTimeoutException e){//超时异常
				// Handshake timeout: step stays TEST_TRAN, and the caller gets only the notice, no
				// exception.
				this.close();
				this.showNotification(ctx.getString(R.string.pos_info_test_timeout));
				return;
			}
			DataUtils.printArray(_readBuff);
			// Empty means read() saw end of stream or data not starting with PROTOCOL_START. The
			// step becomes COMPLETE and the exception carries code h1.
			if (_readBuff.length == 0) {
				step = STEP.COMPLETE;
				close();
				this.showNotification(ctx.getString(R.string.pos_info_test_noreturn));
				throw new ComunicationExecption(
						EXCEPTION_POS_TEST_READ_NULL, "h1",ctx.getString(R.string.pos_info_test_timeout_msg));
			}
			// On return code 00 this advances step to TRANS and re-enters work() on the same open
			// socket.
			parse_handShake();
		}
		break;
		case TEST_SEARCH: {// 测试交易后 搜索交易结果
			((BaseActivity) ctx).updateProcess(ctx.getString(R.string.pos_info_test));
			// handShakePacket already exists when communication() built it from monArray[3], or
			// when an earlier TEST_TRAN step built it from _mac; only otherwise is it built here.
			if(handShakePacket == null){
				handShakePacket = new HandShakePacket(_mac);
			}
			_writeBuff = handShakePacket.toArray();
			this.connect_pos();
			this.write(_writeBuff);
			DataUtils.printArray(_writeBuff);
			try {
				this.socket.setSoTimeout(handShackTimeOut);
			} catch (SocketException e1) {
				throw new ComunicationExecption(EXECPTION_TIMEOUT);
			}
			try {
				this.read();
			}catch (SocketTimeoutException e){
				this.close();
				this.showNotification(ctx.getString(R.string.pos_info_test_timeout));
				return;
			}
			if (_readBuff.length == 0) {
				step = STEP.COMPLETE;
				close();
				this.showNotification(ctx.getString(R.string.pos_info_test_noreturn));
				throw new ComunicationExecption(
						EXCEPTION_POS_TEST_READ_NULL, "h1",ctx.getString(R.string.pos_info_test_timeout_msg));
			}
			// On 00 this moves step to SEARCH and re-enters work().
			parse_handShake();
		}
			break;
		case SEARCH:{// 搜索交易
			((BaseActivity) ctx).updateProcess(ctx.getString(R.string.pos_info_search));
			transSearchPacket = new TransSearchPacket(this);
			_writeBuff = transSearchPacket.toArray();
			this.connect_pos();
			this.write(_writeBuff);
			DataUtils.printArray(_writeBuff);
			try {
				this.socket.setSoTimeout(handShackTimeOut);
			} catch (SocketException e1) {
				throw new ComunicationExecption(EXECPTION_TIMEOUT);
			}
			try{
				this.read();
			}catch (SocketTimeoutException e){
				this.close();
				this.showNotification(ctx.getString(R.string.pos_info_search_timeout));
				return;
			}
			// An empty search reply resets step to TEST_TRAN, so the next request starts with a
			// handshake, and raises EXCEPTION_POS_SEARCH_READ_NULL with code h2.
			if (_readBuff.length == 0) {
				step = STEP.TEST_TRAN;
				close();
				this.showNotification(ctx.getString(R.string.pos_info_search_noreturn));
				throw new ComunicationExecption(
						EXCEPTION_POS_SEARCH_READ_NULL, "h2",ctx.getString(R.string.pos_info_search_timeout_msg));
			}
			// parse_Search() ends the chain: it closes the socket on success or throws on a non-00
			// code, and never calls work().
			parse_Search();
			
		}
			break;
		case TRANS:// 发起交易
			((BaseActivity) ctx).updateProcess(ctx.getString(R.string.pos_info_trans));
			// A new TransPacket replaces any one that communication() built for a SEARCH request.
			transPacket = new TransPacket(this);
			_writeBuff = transPacket.toArray();
			this.connect_pos();
			this.write(_writeBuff);
			DataUtils.printArray(_writeBuff);
			try {
				// Uses tranTimeOut (121000 ms) rather than handShackTimeOut for this read.
				this.socket.setSoTimeout(tranTimeOut);
			} catch (SocketException e1) {
				throw new ComunicationExecption(EXECPTION_TIMEOUT);
			}
			try{
				this.read();
			}catch (SocketTimeoutException e){
				// On timeout the flow switches to TEST_SEARCH and reruns work(), which handshakes
				// and then searches for this transaction's outcome. The socket is closed
				// first, so connect_pos() opens a fresh one.
				this.close();
				this.showNotification(ctx.getString(R.string.pos_info_trans_timeout));
				if(step == STEP.TRANS){
					step = STEP.TEST_SEARCH;
					this.work();
				}
				return;
			}
			// Empty transaction reply: step goes back to TEST_TRAN and EXCEPTION_POS_TRANS_NULL is
			// thrown with code h3. Unlike a timeout, this path attempts no search.
			if(_readBuff.length == 0){
				step = STEP.TEST_TRAN;
				close();
				this.showNotification(ctx.getString(R.string.pos_info_trans_noreturn));
				throw new ComunicationExecption(
						EXCEPTION_POS_TRANS_NULL, "h3",ctx.getString(R.string.pos_info_trans_timeout_msg));
			}
			// parse_Trans() closes the socket and returns on 00; otherwise it throws the code
			// mapped by exceptionDispatch().
			parse_Trans();
			break;
		default:
			break;
		}

	}
	/**
	 * Turns a non-00 return code into an exception without throwing it; callers throw the result.
	 * A code is two ASCII bytes, and 'y' followed by '1' to '9' maps to EXCEPTION_POS_RETURN_Y1 to
	 * Y9 (5 to 13): {0x79,0x33} gives "y3" and 7. Any other code leaves type 0. return_no must
	 * hold at least two bytes, which every caller checks first.
	 */
	public ComunicationExecption exceptionDispatch(TRANS model){
		int type = 0;
		if(model.return_no[0] == 0x79 && model.return_no[1] == 0x31){
			type = EXCEPTION_POS_RETURN_Y1;
		}else if(model.return_no[0] == 0x79 && model.return_no[1] == 0x32){
			type = EXCEPTION_POS_RETURN_Y2;
		}else if(model.return_no[0] == 0x79 && model.return_no[1] == 0x33){
			type = EXCEPTION_POS_RETURN_Y3;
		}else if(model.return_no[0] == 0x79 && model.return_no[1] == 0x34){
			type = EXCEPTION_POS_RETURN_Y4;
		}else if(model.return_no[0] == 0x79 && model.return_no[1] == 0x35){
			type = EXCEPTION_POS_RETURN_Y5;
		}else if(model.return_no[0] == 0x79 && model.return_no[1] == 0x36){
			type = EXCEPTION_POS_RETURN_Y6;
		}else if(model.return_no[0] == 0x79 && model.return_no[1] == 0x37){
			type = EXCEPTION_POS_RETURN_Y7;
		}else if(model.return_no[0] == 0x79 && model.return_no[1] == 0x38){
			type = EXCEPTION_POS_RETURN_Y8;
		}else if(model.return_no[0] == 0x79 && model.return_no[1] == 0x39){
			type = EXCEPTION_POS_RETURN_Y9;
		}
		// The code text and the explanation go into the exception. The explanation is decoded as
		// GB2312 with a UTF-8 fallback, and stays empty if neither is supported.
		String return_str = new String(new byte[]{model.return_no[0],model.return_no[1]});
		String exp_sty = "";
		try {
			exp_sty = new String(model.explanation_no,"gb2312");
		} catch (UnsupportedEncodingException e) {
			try {
				exp_sty = new String(model.explanation_no,"utf-8");
			} catch (UnsupportedEncodingException e1) {
			}
		}
		// Closing here means every caller's error path leaves the connection shut before the
		// exception propagates.
		close();
		return new ComunicationExecption(type,return_str,exp_sty);
		
	}
	/**
	 * 开始解析 搜索交易结果返回报文
	 * @throws ComunicationExecption 
	 */
	public void parse_Search() throws ComunicationExecption {
		// transModel is cleared so result() reports this search reply rather than an older
		// transaction.
		searchModel = new TranSearchModel();
		transModel = null;
		// -1 means the length bytes are missing or claim more body than was received. The checks
		// in bodyLength() keep the copy below and the check byte at len + 4 inside _readBuff.
		int len = bodyLength();
		if (len < 0) {
			this.showNotification(ctx.getString(R.string.pos_info_search_return_error));
			close();
			throw new ComunicationExecption(EXECPTION_PROTOCOL_ERROR);
		}
		byte[] body = new byte[len];
		// The body starts after START and the two length bytes.
		System.arraycopy(_readBuff, 3, body, 0, len);

		// 计算校验码 按照收到的返回报文进行校验
		int check_num = 0;
		// The check byte is the XOR of bytes 1 to len + 3: both length bytes, the body and the END
		// byte. For len = 2 that is indices 1 to 5, compared with index 6.
		for (int i = 1; i <= (len + 3); i++) {
			check_num = check_num ^ _readBuff[i];
		}
		if ((byte) check_num != _readBuff[len + 4]) {
			this.showNotification(ctx.getString(R.string.pos_info_search_cert_error));
			close();
			throw new ComunicationExecption(EXECPTION_PROTOCOL_ERROR);
		}
		// Each pass hands the body to one model method, which stores one field and returns the
		// remaining bytes, so the loop ends when the body is used up. fieldFits() runs first, so a
		// truncated field raises a protocol error instead of an array exception.
		while (body.length > 0) {
			if (!fieldFits(body)) {
				this.showNotification(ctx.getString(R.string.pos_info_search_return_error));
				close();
				throw new ComunicationExecption(EXECPTION_PROTOCOL_ERROR);
			}
			// Tags are matched on both bytes. AUTHORIZATION_NO, CARD_VALID and
			// ORIGINAL_CERTIFICATE_NO have no branch here, so they fall to the final else, which
			// rejects the whole reply.
			if (ProTocol.APPLICATION_NAME[0] == body[0]
					&& (ProTocol.APPLICATION_NAME[1] == body[1])) {
				body = searchModel.application_no(body);
			} else if (ProTocol.TRANS_TYPE[0] == body[0]
					&& (ProTocol.TRANS_TYPE[1] == body[1])) {
				body = searchModel.trans_type(body);
			} else if (ProTocol.BUSINESS_NAME[0] == body[0]
					&& (ProTocol.BUSINESS_NAME[1] == body[1])) {
				body = searchModel.business_name(body);
			} else if (ProTocol.BUSINESS_NO[0] == body[0]
					&& (ProTocol.BUSINESS_NO[1] == body[1])) {
				body = searchModel.business_no(body);
			} else if (ProTocol.TERMINAL_NO[0] == body[0]
					&& (ProTocol.TERMINAL_NO[1] == body[1])) {
				body = searchModel.terminal_no(body);
			} else if (ProTocol.RETURN_NO[0] == body[0]
					&& (ProTocol.RETURN_NO[1] == body[1])) {
				body = searchModel.return_no(body);
			} else if (ProTocol.EXPLANATION_CN[0] == body[0]
					&& (ProTocol.EXPLANATION_CN[1] == body[1])) {
				body = searchModel.explanation_no(body);
			} else if (ProTocol.BATCH_NO[0] == body[0]
					&& (ProTocol.BATCH_NO[1] == body[1])) {
				body = searchModel.batch_no(body);
			} else if (ProTocol.CERTIFICATE_NO[0] == body[0]
					&& (ProTocol.CERTIFICATE_NO[1] == body[1])) {
				body = searchModel.certificate_no(body);
			} else if (ProTocol.TRANS_DATE[0] == body[0]
					&& (ProTocol.TRANS_DATE[1] == body[1])) {
				body = searchModel.trans_date(body);
			} else if (ProTocol.TRANS_TIME[0] == body[0]
					&& (ProTocol.TRANS_TIME[1] == body[1])) {
				body = searchModel.trans_time(body);
			} else if (ProTocol.CARD_NO[0] == body[0]
					&& (ProTocol.CARD_NO[1] == body[1])) {
				body = searchModel.card_no(body);
			} else if (ProTocol.TRANS_AMOUNT[0] == body[0]
					&& (ProTocol.TRANS_AMOUNT[1] == body[1])) {
				body = searchModel.trans_amount(body);
			} else if (ProTocol.OPERATOR_NO[0] == body[0]
					&& (ProTocol.OPERATOR_NO[1] == body[1])) {
				body = searchModel.operator_no(body);
			} else if (ProTocol.D_SMART_POS_FLAG[0] == body[0]
					&& (ProTocol.D_SMART_POS_FLAG[1] == body[1])) {
				body = searchModel.d_smart_flag(body);
			} else if (ProTocol.POS_FLAG[0] == body[0]
					&& (ProTocol.POS_FLAG[1] == body[1])) {
				body = searchModel.pos_flag(body);
			} else if (ProTocol.STORE_NO[0] == body[0]
					&& (ProTocol.STORE_NO[1] == body[1])) {
				body = searchModel.store_no(body);
			} else if (ProTocol.TRANS_NO[0] == body[0]
					&& (ProTocol.TRANS_NO[1] == body[1])) {
				body = searchModel.trans_no(body);
			} else if (ProTocol.TRANS_BANK_NO[0] == body[0]
					&& (ProTocol.TRANS_BANK_NO[1] == body[1])) {
				// Fields without a named wrapper go straight to parser() with a type number equal
				// to the tag's second byte: TRANS_BANK_NO is 0x07 and BALANCE is 0x15.
				body = searchModel.parser(body, 7);
			} else if (ProTocol.CARD_BANK_NO[0] == body[0]
					&& (ProTocol.CARD_BANK_NO[1] == body[1])) {
				body = searchModel.parser(body, 8);
			} else if (ProTocol.CARD_BANK_NAME[0] == body[0]
					&& (ProTocol.CARD_BANK_NAME[1] == body[1])) {
				body = searchModel.parser(body, 9);
			} else if (ProTocol.REFERENCE_NO[0] == body[0]
					&& (ProTocol.REFERENCE_NO[1] == body[1])) {
				body = searchModel.parser(body, 14);
			} else if (ProTocol.REMARKS[0] == body[0]
					&& (ProTocol.REMARKS[1] == body[1])) {
				body = searchModel.parser(body, 17);
			} else if (ProTocol.BALANCE[0] == body[0]
					&& (ProTocol.BALANCE[1] == body[1])) {
				body = searchModel.parser(body, 21);
			} else {
				this.showNotification(ctx.getString(R.string.pos_info_search_return_error));
				close();
				throw new ComunicationExecption(EXECPTION_PROTOCOL_ERROR);
			}

		}
		
		// A reply with no RETURN_NO field leaves return_no empty; this check keeps the two byte
		// reads below in range.
		if (searchModel.return_no.length < 2) {
			this.showNotification(ctx.getString(R.string.pos_info_search_return_error));
			throw new ComunicationExecption(EXECPTION_PROTOCOL_ERROR);
		}
		// Success resets step to TEST_TRAN, so the next request begins with a handshake, and then
		// closes the connection. The explanation is decoded as GBK with a UTF-8 fallback.
		if(searchModel.return_no[0]==0x30 &&searchModel.return_no[1]==0x30){//返回码 == 00 搜索交易成功
			step = STEP.TEST_TRAN;
			try {
				this.showNotification(ctx.getString(R.string.pos_info_search_complete), new String(new byte[]{searchModel.return_no[0],searchModel.return_no[1]}), new String(searchModel.explanation_no,"GBK"));
			} catch (UnsupportedEncodingException e) {
				try {
					this.showNotification(ctx.getString(R.string.pos_info_search_complete), new String(new byte[]{searchModel.return_no[0],searchModel.return_no[1]}), new String(searchModel.explanation_no,"utf-8"));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
			close();
			return ;
		}else{
			try {
				this.showNotification(ctx.getString(R.string.pos_info_search_exception), new String(new byte[]{searchModel.return_no[0],searchModel.return_no[1]}), new String(searchModel.explanation_no,"GBK"));
			} catch (UnsupportedEncodingException e) {
				try {
					this.showNotification(ctx.getString(R.string.pos_info_search_exception), new String(new byte[]{searchModel.return_no[0],searchModel.return_no[1]}), new String(searchModel.explanation_no,"utf-8"));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
			// exceptionDispatch() closes the socket before the exception leaves this method.
			throw exceptionDispatch(searchModel);
		}
		
	}

	/**
	 * 解析交易的app返回报文
	 * @throws ComunicationExecption 
	 */
	public void parse_Trans() throws ComunicationExecption {
		// transModel is replaced on every call, and searchModel is left as it was; result() reads
		// transModel first.
		transModel = new TransModel();
		int len = bodyLength();
		if (len < 0) {
			this.showNotification(ctx.getString(R.string.pos_info_trans_return_error));
			close();
			throw new ComunicationExecption(EXECPTION_PROTOCOL_ERROR);
		}
		byte[] body = new byte[len];
		System.arraycopy(_readBuff, 3, body, 0, len);

		// 计算校验码 按照收到的返回报文进行校验
		int check_num = 0;
		// Same frame check as for search replies: XOR of indices 1 to len + 3 against index len +
		// 4.
		for (int i = 1; i <= (len + 3); i++) {
			check_num = check_num ^ _readBuff[i];
		}
		if ((byte) check_num != _readBuff[len + 4]) {
			this.showNotification(ctx.getString(R.string.pos_info_trans_cert_error));
			close();
			throw new ComunicationExecption(EXECPTION_PROTOCOL_ERROR);
		}
		while (body.length > 0) {
			if (!fieldFits(body)) {
				this.showNotification(ctx.getString(R.string.pos_info_trans_return_error));
				close();
				throw new ComunicationExecption(EXECPTION_PROTOCOL_ERROR);
			}
			if (ProTocol.APPLICATION_NAME[0] == body[0]
					&& (ProTocol.APPLICATION_NAME[1] == body[1])) {
				body = transModel.application_no(body);
			} else if (ProTocol.TRANS_TYPE[0] == body[0]
					&& (ProTocol.TRANS_TYPE[1] == body[1])) {
				body = transModel.trans_type(body);
			} else if (ProTocol.BUSINESS_NAME[0] == body[0]
					&& (ProTocol.BUSINESS_NAME[1] == body[1])) {
				body = transModel.business_name(body);
			} else if (ProTocol.BUSINESS_NO[0] == body[0]
					&& (ProTocol.BUSINESS_NO[1] == body[1])) {
				body = transModel.business_no(body);
			} else if (ProTocol.TERMINAL_NO[0] == body[0]
					&& (ProTocol.TERMINAL_NO[1] == body[1])) {
				body = transModel.terminal_no(body);
			} else if (ProTocol.RETURN_NO[0] == body[0]
					&& (ProTocol.RETURN_NO[1] == body[1])) {
				body = transModel.return_no(body);
			} else if (ProTocol.EXPLANATION_CN[0] == body[0]
					&& (ProTocol.EXPLANATION_CN[1] == body[1])) {
				body = transModel.explanation_no(body);
			} else if (ProTocol.BATCH_NO[0] == body[0]
					&& (ProTocol.BATCH_NO[1] == body[1])) {
				body = transModel.batch_no(body);
			} else if (ProTocol.CERTIFICATE_NO[0] == body[0]
					&& (ProTocol.CERTIFICATE_NO[1] == body[1])) {
				body = transModel.certificate_no(body);
			} else if (ProTocol.TRANS_DATE[0] == body[0]
					&& (ProTocol.TRANS_DATE[1] == body[1])) {
				body = transModel.trans_date(body);
			} else if (ProTocol.TRANS_TIME[0] == body[0]
					&& (ProTocol.TRANS_TIME[1] == body[1])) {
				body = transModel.trans_time(body);
			} else if (ProTocol.CARD_NO[0] == body[0]
					&& (ProTocol.CARD_NO[1] == body[1])) {
				body = transModel.card_no(body);
			} else if (ProTocol.TRANS_AMOUNT[0] == body[0]
					&& (ProTocol.TRANS_AMOUNT[1] == body[1])) {
				body = transModel.trans_amount(body);
			} else if (ProTocol.OPERATOR_NO[0] == body[0]
					&& (ProTocol.OPERATOR_NO[1] == body[1])) {
				body = transModel.operator_no(body);
			} else if (ProTocol.D_SMART_POS_FLAG[0] == body[0]
					&& (ProTocol.D_SMART_POS_FLAG[1] == body[1])) {
				body = transModel.d_smart_flag(body);
			} else if (ProTocol.POS_FLAG[0] == body[0]
					&& (ProTocol.POS_FLAG[1] == body[1])) {
				body = transModel.pos_flag(body);
			} else if (ProTocol.STORE_NO[0] == body[0]
					&& (ProTocol.STORE_NO[1] == body[1])) {
				body = transModel.store_no(body);
			} else if (ProTocol.TRANS_NO[0] == body[0]
					&& (ProTocol.TRANS_NO[1] == body[1])) {
				body = transModel.trans_no(body);
			} else if (ProTocol.TRANS_BANK_NO[0] == body[0]
					&& (ProTocol.TRANS_BANK_NO[1] == body[1])) {
				body = transModel.parser(body, 7);
			} else if (ProTocol.CARD_BANK_NO[0] == body[0]
					&& (ProTocol.CARD_BANK_NO[1] == body[1])) {
				body = transModel.parser(body, 8);
			} else if (ProTocol.CARD_BANK_NAME[0] == body[0]
					&& (ProTocol.CARD_BANK_NAME[1] == body[1])) {
				body = transModel.parser(body, 9);
			} else if (ProTocol.REFERENCE_NO[0] == body[0]
					&& (ProTocol.REFERENCE_NO[1] == body[1])) {
				body = transModel.parser(body, 14);
			} else if (ProTocol.REMARKS[0] == body[0]
					&& (ProTocol.REMARKS[1] == body[1])) {
				body = transModel.parser(body, 17);
			} else if (ProTocol.BALANCE[0] == body[0]
					&& (ProTocol.BALANCE[1] == body[1])) {
				body = transModel.parser(body, 21);
			} else {
				this.showNotification(ctx.getString(R.string.pos_info_trans_return_error));
				close();
				throw new ComunicationExecption(EXECPTION_PROTOCOL_ERROR);
			}

		}
		
		if (transModel.return_no.length < 2) {
			this.showNotification(ctx.getString(R.string.pos_info_trans_return_error));
			throw new ComunicationExecption(EXECPTION_PROTOCOL_ERROR);
		}
		// 00 ends the run with step back at TEST_TRAN and the socket closed, after which result()
		// can read the fields. Here the explanation is decoded as GB2312 with a UTF-8 fallback.
		if(transModel.return_no[0]==0x30 &&transModel.return_no[1]==0x30){//返回码 == 00 交易成功
			step = STEP.TEST_TRAN;
			try {
				this.showNotification(ctx.getString(R.string.pos_info_trans_complete), new String(new byte[]{transModel.return_no[0],transModel.return_no[1]}), new String(transModel.explanation_no,"gb2312"));
			} catch (UnsupportedEncodingException e) {
				try {
					this.showNotification(ctx.getString(R.string.pos_info_trans_complete), new String(new byte[]{transModel.return_no[0],transModel.return_no[1]}), new String(transModel.explanation_no,"utf-8"));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
			close();
			return ;
		}else{
			try {
				this.showNotification(ctx.getString(R.string.pos_info_trans_complete), new String(new byte[]{transModel.return_no[0],transModel.return_no[1]}), new String(transModel.explanation_no,"gb2312"));
			} catch (UnsupportedEncodingException e) {
				try {
					this.showNotification(ctx.getString(R.string.pos_info_trans_complete), new String(new byte[]{transModel.return_no[0],transModel.return_no[1]}), new String(transModel.explanation_no,"utf-8"));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
			// Any other return code throws the mapped exception after the notice is posted.
			throw exceptionDispatch(transModel);
		}
		
	}

	/**
	 * 返回交易最终结果
	 * @return 以冒号分隔的交易结果
	 */
	public String result(){
		// Decodes the fields as GB2312 and joins them with ':' in a fixed order: 22 model fields
		// followed by pos_ip, so consumers pick values by position. Fields the POS did not send
		// stay empty arrays and give empty segments. With neither model set the result is an empty
		// string. On a decoding failure, the partly built string is returned.
		String ret = "";
		// transModel is taken when both exist. Since parse_Search() nulls transModel, the search
		// fields are returned after a search.
		if(transModel!=null){
			try {
				ret += new String(transModel.business_name,"gb2312")+":";
				ret += new String(transModel.business_no,"gb2312")+":";
				ret += new String(transModel.terminal_no,"gb2312")+":";
				ret += new String(transModel.operator_no,"gb2312")+":";
				ret += new String(transModel.trans_bank_no,"gb2312")+":";
				ret += new String(transModel.card_bank_no,"gb2312")+":";
				ret += new String(transModel.card_bank_name,"gb2312")+":";
				ret += new String(transModel.card_no,"gb2312")+":";
				ret += new String(transModel.batch_no,"gb2312")+":";
				ret += new String(transModel.certificate_no,"gb2312")+":";
				ret += new String(transModel.reference_no,"gb2312")+":";
				ret += new String(transModel.trans_date,"gb2312")+":";
				
				ret += new String(transModel.trans_time,"gb2312")+":";
				ret += new String(transModel.remarks,"gb2312")+":";
				ret += new String(transModel.return_no,"gb2312")+":";
				ret += new String(transModel.explanation_no,"gb2312")+":";
				ret += new String(transModel.balance,"gb2312")+":";
				ret += new String(transModel.trans_no,"gb2312")+":";
				ret += new String(transModel.store_no,"gb2312")+":";
				ret += new String(transModel.d_smart_flag,"gb2312")+":";
				ret += new String(transModel.pos_flag,"gb2312")+":";
				ret += new String(transModel.original_certificate_no,"gb2312")+":";
				ret += this.pos_ip;
				return ret;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}else if(searchModel != null){
			try {
				ret += new String(searchModel.business_name,"gb2312")+":";
				ret += new String(searchModel.business_no,"gb2312")+":";
				ret += new String(searchModel.terminal_no,"gb2312")+":";
				ret += new String(searchModel.operator_no,"gb2312")+":";
				ret += new String(searchModel.trans_bank_no,"gb2312")+":";
				ret += new String(searchModel.card_bank_no,"gb2312")+":";
				ret += new String(searchModel.card_bank_name,"gb2312")+":";
				ret += new String(searchModel.card_no,"gb2312")+":";
				ret += new String(searchModel.batch_no,"gb2312")+":";
				ret += new String(searchModel.certificate_no,"gb2312")+":";
				ret += new String(searchModel.reference_no,"gb2312")+":";
				ret += new String(searchModel.trans_date,"gb2312")+":";
				
				ret += new String(searchModel.trans_time,"gb2312")+":";
				ret += new String(searchModel.remarks,"gb2312")+":";
				ret += new String(searchModel.return_no,"gb2312")+":";
				ret += new String(searchModel.explanation_no,"gb2312")+":";
				ret += new String(searchModel.balance,"gb2312")+":";
				ret += new String(searchModel.trans_no,"gb2312")+":";
				ret += new String(searchModel.store_no,"gb2312")+":";
				ret += new String(searchModel.d_smart_flag,"gb2312")+":";
				ret += new String(searchModel.pos_flag,"gb2312")+":";
				ret += new String(searchModel.original_certificate_no,"gb2312")+":";
				ret += this.pos_ip; 
				return ret;
			} catch (UnsupportedEncodingException e) {
				
			}
			
		}
		return ret;
	}
	
	
	/**
	 * 解析测试app返回报文
	 * @throws ComunicationExecption 
	 */
	public void parse_handShake() throws ComunicationExecption {
		// A handshake reply may carry only the six tags matched below; any other tag is a protocol
		// error.
		handShakeModel = new HandShakeModel();
		int len = bodyLength();
		if (len < 0) {
			this.showNotification(ctx.getString(R.string.pos_info_test_return_error));
			close();
			throw new ComunicationExecption(EXECPTION_PROTOCOL_ERROR);
		}
		byte[] body = new byte[len];
		System.arraycopy(_readBuff, 3, body, 0, len);

		// 计算校验码 按照收到的返回报文进行校验
		int check_num = 0;
		for (int i = 1; i <= (len + 3); i++) {
			check_num = check_num ^ _readBuff[i];
		}
		if ((byte) check_num != _readBuff[len + 4]) {
			this.showNotification(ctx.getString(R.string.pos_info_test_cert_error));
			close();
			throw new ComunicationExecption(EXECPTION_PROTOCOL_ERROR);
		}
		while (body.length > 0) {
			if (!fieldFits(body)) {
				this.showNotification(ctx.getString(R.string.pos_info_test_return_error));
				close();
				throw new ComunicationExecption(EXECPTION_PROTOCOL_ERROR);
			}
			if (ProTocol.APPLICATION_NAME[0] == body[0]
					&& (ProTocol.APPLICATION_NAME[1] == body[1])) {
				body = handShakeModel.application_no(body);
			} else if (ProTocol.TRANS_TYPE[0] == body[0]
					&& (ProTocol.TRANS_TYPE[1] == body[1])) {
				body = handShakeModel.trans_type(body);
			} else if (ProTocol.D_SMART_POS_FLAG[0] == body[0]
					&& (ProTocol.D_SMART_POS_FLAG[1] == body[1])) {
				body = handShakeModel.d_smart_flag(body);
			} else if (ProTocol.POS_FLAG[0] == body[0]
					&& (ProTocol.POS_FLAG[1] == body[1])) {
				body = handShakeModel.pos_flag(body);
			} else if (ProTocol.RETURN_NO[0] == body[0]
					&& (ProTocol.RETURN_NO[1] == body[1])) {
				body = handShakeModel.return_no(body);
			} else if (ProTocol.EXPLANATION_CN[0] == body[0]
					&& (ProTocol.EXPLANATION_CN[1] == body[1])) {
				body = handShakeModel.explanation_no(body);
			} else {
				this.showNotification(ctx.getString(R.string.pos_info_test_return_error));
				close();
				throw new ComunicationExecption(EXECPTION_PROTOCOL_ERROR);
			}

		}
		
		if (handShakeModel.return_no.length < 2) {
			this.showNotification(ctx.getString(R.string.pos_info_test_return_error));
			throw new ComunicationExecption(EXECPTION_PROTOCOL_ERROR);
		}
		// On 00 the step advances and work() runs the next step on the same open socket. A step
		// other than TEST_TRAN or TEST_SEARCH is left unchanged, but work() is still called.
		if(handShakeModel.return_no[0]==0x30 &&handShakeModel.return_no[1]==0x30){//返回码 == 00 测试成功 进入下一步骤
			if(step == STEP.TEST_TRAN){
				step = STEP.TRANS;
			}else if(step == STEP.TEST_SEARCH){
				step = STEP.SEARCH;					
			}
			// pos_flag is decoded with the platform default charset and shown in the success
			// notice.
			this.showNotification(ctx.getString(R.string.pos_info_test_suc,new String(handShakeModel.pos_flag)));
			work();
		}else{
			// A non-00 handshake code closes the socket inside exceptionDispatch() and throws, so
			// the following step never runs.
			throw exceptionDispatch(handShakeModel);
		}
		
	}

	/**
	 * 连接POS
	 * @throws ComunicationExecption 
	 */
	public void connect_pos() throws ComunicationExecption{
		try {
			// A socket is created only when none exists or the current one never connected, so
			// repeated calls within a run reuse one connection. close() nulls the field to force a
			// new one.
			if (socket == null||(!socket.isConnected())) {
				socket = new Socket();
				InetSocketAddress addr = new InetSocketAddress(pos_ip, pos_port);// 用于合并域名和端口号
				// The connect timeout reuses handShackTimeOut.
				socket.connect(addr, handShackTimeOut);// 设置连接超时为5秒
				readStream = socket.getInputStream();
				writeStream = socket.getOutputStream();
			}
		} catch (Exception e) {
			// Every failure here, including an unresolvable host or a connect timeout, becomes
			// EXCEPTION_POS_CONNECT_ERR with code h4.
			throw new ComunicationExecption(EXCEPTION_POS_CONNECT_ERR, "h4",ctx.getString(R.string.pos_info_cant_connect));
		}
		
	}
	
	/**
	 * 向程序写入数据
	 */
	public void write(byte[] data) throws ComunicationExecption {
		// An IOException closes the connection before EXECPTION_WRITE is thrown, so the next
		// connect_pos() reconnects.
		try {
			writeStream.write(data);
			writeStream.flush(); 
		} catch (IOException e) {
			this.close();
			throw new ComunicationExecption(EXECPTION_WRITE);
		}
	}

	/**
	 * 向程序写入string数据
	 */
	public void write(String str) throws ComunicationExecption {
		// Encodes with the platform default charset and, unlike the byte[] overload, does not
		// flush.
		try {
			writeStream.write(str.getBytes());
		} catch (IOException e) {
			this.close();
			throw new ComunicationExecption(EXECPTION_WRITE);
		}
	}

	/**
	 * 向程序写入指定编码的string数据
	 */
	public void write(String str, String encoding) throws ComunicationExecption {
		// An unsupported encoding name is only printed: nothing is written and no exception
		// reaches the caller.
		try {
			writeStream.write(str.getBytes(encoding));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			this.close();
			throw new ComunicationExecption(EXECPTION_WRITE);
		}
	}

	/**
	 * 读取服务端返回的数据
	 * 
	 * @throws ComunicationExecption
	 * @throws SocketTimeoutException
	 */
	public void read() throws ComunicationExecption, SocketTimeoutException {
		// Reads chunks of up to 1024 bytes. Afterwards _readBuff holds exactly the bytes
		// received, so later length checks compare against what arrived. A first byte other
		// than PROTOCOL_START empties _readBuff and stops the loop, as does end of stream.
		// The loop also ends when END sits at index len+3; otherwise the next chunk is
		// appended to this one. A
		// SocketTimeoutException passes through untouched so callers can tell a timeout apart from
		// other I/O failures, which close the socket.
		byte[] temp = new byte[0];
		try {
			do{
				byte[] buff = new byte[1024];
				int n = readStream.read(buff);
				// End of stream drops any partial data and leaves an empty _readBuff, which
				// callers treat as "no reply".
				if(n < 0){
					_readBuff = new byte[0];
					break;
				}
				// Appends the new n bytes to those gathered so far, and temp keeps the total for
				// the next pass.
				this._readBuff = new byte[temp.length + n];
				for(int k=0;k<_readBuff.length;k++){
					if(k<temp.length){
						_readBuff[k] = temp[k];
					}else{
						_readBuff[k] = buff[k - temp.length];
					}
				}
				temp = _readBuff;
				// Checked on every pass, always against index 0 of the whole accumulated buffer.
				if(_readBuff[0] != PROTOCOL_START){
					_readBuff = new byte[0];
					break;
				}
				// The two BCD length bytes must have arrived before the frame size is known.
				if(_readBuff.length<3) continue;
				byte[] length = new byte[] { _readBuff[1], _readBuff[2] };
				int len = bcd2Int(length);
				// A full frame is len + 5 bytes: START, two length bytes, len body bytes, END and
				// the check byte. With length bytes 0x00 0x12, len is 12, so 17 bytes are needed
				// and END sits at index 15.
				if(_readBuff.length<(len+5)) continue;
				if(_readBuff[len+3] == PROTOCOL_END) break;
			}while(true);
		}catch (SocketTimeoutException e1){
			throw e1;
		} catch (IOException e) {
			this.close();
			throw new ComunicationExecption(EXECPTION_READ);
		}
	}
	
	

	/**
	 * Closes the socket and then the streams, nulling each reference so connect_pos() opens a new
	 * connection next time. IOException is ignored, and a second call with everything null does
	 * nothing.
	 */
	public void close() {
		try {
			if (socket != null) {
				socket.close();
				socket = null;
			}
			if (readStream != null) {
				readStream.close();
				readStream = null;
			}
			if (writeStream != null) {
				writeStream.close();
				writeStream = null;
			}
		} catch (IOException e) {

		}
	}
	/**
	 * 报文体长度，超出已接收数据时返回 -1
	 */
	private int bodyLength() {
		// Fewer than three bytes means the length bytes are missing.
		if (_readBuff.length < 3) {
			return -1;
		}
		int len = bcd2Int(new byte[] { _readBuff[1], _readBuff[2] });
		// len must leave room for START, the two length bytes, END and the check byte, so len + 5
		// must not exceed the bytes received. With 20 bytes received, len 15 passes and len 16
		// returns -1.
		if (len < 0 || len > _readBuff.length - 5) {
			return -1;
		}
		return len;
	}

	/**
	 * 判断当前字段的长度是否在剩余数据范围内
	 */
	private boolean fieldFits(byte[] data) {
		// Applies the same length decoding as TRANS.parser() to say whether the field at the front
		// of data fits: two tag bytes, one length byte, any extra length bytes, then the value.
		// Fewer than three bytes cannot hold a tag and a length byte.
		if (data.length < 3) {
			return false;
		}
		int lenType = 0;
		long fieldLen;
		// High bit clear: the low seven bits are the value length, so 0x05 means five bytes.
		if ((data[2] & 0x80) == 0) {
			fieldLen = data[2] & 0x7F;
		} else {
			// High bit set: the low seven bits count the big-endian length bytes that follow. For
			// 0x82 0x01 0x04 the length is 0x0104 = 260, so the field needs 3 + 2 + 260 bytes.
			lenType = data[2] & 0x7F;
			if (data.length < 3 + lenType) {
				return false;
			}
			fieldLen = 0;
			for (int i = 0; i < lenType; i++) {
				fieldLen = fieldLen * 256 + (data[3 + i] & 0x0FF);
				// Stopping as soon as the partial length passes the data size keeps fieldLen
				// bounded, however many length bytes are declared.
				if (fieldLen > data.length) {
					return false;
				}
			}
		}
		return 3 + lenType + fieldLen <= data.length;
	}

	/**
	 * Each byte yields two decimal digits from its high and low nibbles, which are concatenated
	 * and parsed. {0x01, 0x23} gives "0123"; the leading 0 is dropped and the result is 123.
	 * Within this class it only receives the two length bytes of a frame.
	 */
	public  int bcd2Int(byte[] bcds){
		StringBuffer buffer = new StringBuffer(bcds.length * 2);
		for (int i = 0; i < bcds.length; i++) {
			buffer.append((byte) (((bcds[i]) & 0xf0) >>> 4));
			buffer.append((byte) ((bcds[i]) & 0xf));
		}
		return Integer.parseInt((buffer.toString().substring(0, 1)
				.equalsIgnoreCase("0")) ? buffer.toString().substring(1)
				: buffer.toString());

	}
	/**
	 * Field store shared by the three reply models. Every field is a byte array that starts empty,
	 * so result() and the return_no length checks never see null. parser() fills one field per
	 * call, and the wrapper methods only fix the type number. The getters return the stored arrays
	 * themselves.
	 */
	class TRANS{
		byte[] application_no = new byte[0];
		byte[] trans_type = new byte[0];
		byte[] trans_amount = new byte[0];
		byte[] business_name = new byte[0];
		byte[] business_no = new byte[0];
		byte[] terminal_no = new byte[0];
		byte[] operator_no = new byte[0];
		byte[] trans_bank_no = new byte[0];
		byte[] card_bank_no = new byte[0];
		byte[] card_bank_name = new byte[0];
		byte[] card_no = new byte[0];
		byte[] batch_no = new byte[0];
		byte[] certificate_no = new byte[0];
		byte[] authorization_no = new byte[0];
		byte[] reference_no = new byte[0];
		byte[] trans_date = new byte[0];
		byte[] trans_time = new byte[0];
		byte[] remarks = new byte[0];
		byte[] return_no = new byte[0];
		byte[] explanation_no = new byte[0];
		byte[] card_valid = new byte[0];
		byte[] balance = new byte[0];
		byte[] trans_no = new byte[0];
		byte[] store_no = new byte[0];
		byte[] d_smart_flag = new byte[0];
		byte[] pos_flag = new byte[0];
		byte[] original_certificate_no = new byte[0];
		public byte[] getApplication_no() {
			return application_no;
		}
		public byte[] getTrans_type() {
			return trans_type;
		}
		public byte[] getTrans_amount() {
			return trans_amount;
		}
		public byte[] getBusiness_name() {
			return business_name;
		}
		public byte[] getBusiness_no() {
			return business_no;
		}
		public byte[] getTerminal_no() {
			return terminal_no;
		}
		public byte[] getOperator_no() {
			return operator_no;
		}
		public byte[] getTrans_bank_no() {
			return trans_bank_no;
		}
		public byte[] getCard_bank_no() {
			return card_bank_no;
		}
		public byte[] getCard_bank_name() {
			return card_bank_name;
		}
		public byte[] getCard_no() {
			return card_no;
		}
		public byte[] getBatch_no() {
			return batch_no;
		}
		public byte[] getCertificate_no() {
			return certificate_no;
		}
		public byte[] getAuthorization_no() {
			return authorization_no;
		}
		public byte[] getReference_no() {
			return reference_no;
		}
		public byte[] getTrans_date() {
			return trans_date;
		}
		public byte[] getTrans_time() {
			return trans_time;
		}
		public byte[] getRemarks() {
			return remarks;
		}
		public byte[] getReturn_no() {
			return return_no;
		}
		public byte[] getExplanation_no() {
			return explanation_no;
		}
		public byte[] getCard_valid() {
			return card_valid;
		}
		public byte[] getBalance() {
			return balance;
		}
		public byte[] getTrans_no() {
			return trans_no;
		}
		public byte[] getStore_no() {
			return store_no;
		}
		public byte[] getD_smart_flag() {
			return d_smart_flag;
		}
		public byte[] getPos_flag() {
			return pos_flag;
		}
		public byte[] getOriginal_certificate_no() {
			return original_certificate_no;
		}
		public byte[] application_no(byte[] _data){
			return parser(_data,0);
		}
		/**
		 * Reads one tag-length-value field from the front of _data, copies its value into the
		 * field picked by type, and returns a new array holding the rest. Types 0 to 25 equal the
		 * second byte of the matching ProTocol tag. An unknown type stores nothing but still
		 * consumes the field. Callers run fieldFits() first, because the copies here assume the
		 * lengths are in range.
		 */
		public byte[] parser(byte[] _data,int type){
			int len_type = 0;
			int len_ = 0;
			// Same two length forms as fieldFits(): the short form uses the low seven bits, and
			// the long form reads that many big-endian bytes after the length byte.
			if((_data[2] & 0x80 )==0){
				len_ = _data[2] & 0x7F;
				len_type = 0;
			}else{
				len_type = _data[2] & 0x7F;
				for(int i=0;i<len_type;i++){
					// The first length byte starts the value and each later one shifts it left by
					// a byte. Starting from 0, both branches give the same result.
					if(len_ == 0)
						len_ = _data[3+i] & 0x0FF;
					else
						len_ = len_*256 + (_data[3+i] & 0x0FF);
				}
			}
			switch (type) {
			case 0:
				application_no = new byte[len_];
				System.arraycopy(_data, 3+len_type, application_no, 0, len_);
				break;
			case 1:
				trans_type = new byte[len_];
				System.arraycopy(_data, 3+len_type, trans_type, 0, len_);
				break;
			case 2:
				trans_amount = new byte[len_];
				System.arraycopy(_data, 3+len_type, trans_amount, 0, len_);
				break;
			case 3:
				business_name = new byte[len_];
				System.arraycopy(_data, 3+len_type, business_name, 0, len_);
				break;
			case 4:
				business_no = new byte[len_];
				System.arraycopy(_data, 3+len_type, business_no, 0, len_);
				break;
			case 5:
				terminal_no = new byte[len_];
				System.arraycopy(_data, 3+len_type, terminal_no, 0, len_);
				break;
			case 6:
				operator_no = new byte[len_];
				System.arraycopy(_data, 3+len_type, operator_no, 0, len_);
				break;
			case 7:
				trans_bank_no = new byte[len_];
				System.arraycopy(_data, 3+len_type, trans_bank_no, 0, len_);
				break;
			case 8:
				card_bank_no = new byte[len_];
				System.arraycopy(_data, 3+len_type, card_bank_no, 0, len_);
				break;
			case 9:
				card_bank_name = new byte[len_];
				System.arraycopy(_data, 3+len_type, card_bank_name, 0, len_);
				break;
			case 10:
				card_no = new byte[len_];
				System.arraycopy(_data, 3+len_type, card_no, 0, len_);
				break;
			case 11:
				batch_no = new byte[len_];
				System.arraycopy(_data, 3+len_type, batch_no, 0, len_);
				break;
			case 12:
				certificate_no = new byte[len_];
				System.arraycopy(_data, 3+len_type, certificate_no, 0, len_);
				break;
			case 13:
				authorization_no = new byte[len_];
				System.arraycopy(_data, 3+len_type, authorization_no, 0, len_);
				break;
			case 14:
				reference_no = new byte[len_];
				System.arraycopy(_data, 3+len_type, reference_no, 0, len_);
				break;
			case 15:
				trans_date = new byte[len_];
				System.arraycopy(_data, 3+len_type, trans_date, 0, len_);
				break;
			case 16:
				trans_time = new byte[len_];
				System.arraycopy(_data, 3+len_type, trans_time, 0, len_);
				break;
			case 17:
				remarks = new byte[len_];
				System.arraycopy(_data, 3+len_type, remarks, 0, len_);
				break;
			case 18:
				return_no = new byte[len_];
				System.arraycopy(_data, 3+len_type, return_no, 0, len_);
				break;
			case 19:
				explanation_no = new byte[len_];
				System.arraycopy(_data, 3+len_type, explanation_no, 0, len_);
				break;
			case 20:
				card_valid = new byte[len_];
				System.arraycopy(_data, 3+len_type, card_valid, 0, len_);
				break;
			case 21:
				balance = new byte[len_];
				System.arraycopy(_data, 3+len_type, balance, 0, len_);
				break;
			case 22:
				trans_no = new byte[len_];
				System.arraycopy(_data, 3+len_type, trans_no, 0, len_);
				break;
			case 23:
				store_no = new byte[len_];
				System.arraycopy(_data, 3+len_type, store_no, 0, len_);
				break;
			case 24:
				d_smart_flag = new byte[len_];
				System.arraycopy(_data, 3+len_type, d_smart_flag, 0, len_);
				break;
			case 25:
				pos_flag = new byte[len_];
				System.arraycopy(_data, 3+len_type, pos_flag, 0, len_);
				break;
			case 26:
				original_certificate_no = new byte[len_];
				System.arraycopy(_data, 3+len_type, original_certificate_no, 0, len_);
				break;

			default:
				break;
			}
			// Skips the two tag bytes, the length byte, any extra length bytes and the value. For
			// {0x1f,0x12,0x02,0x30,0x30,0x1f,...} with type 18, return_no becomes {0x30,0x30} and
			// the returned array starts at the next 0x1f.
			byte[] data = new byte[_data.length - (1+2+len_+len_type)];
    		System.arraycopy(_data, 1+2+len_+len_type, data, 0, data.length);
    		return data;
		}
		public byte[] trans_type(byte[] _data){
			return parser(_data,1);
		}
		public byte[] d_smart_flag(byte[] _data){
			return parser(_data,24);
		}
		public byte[] pos_flag(byte[] _data){
			return parser(_data,25);
		}
		public byte[] return_no(byte[] _data){
			return parser(_data,18);
		}
		public byte[] explanation_no(byte[] _data){
			return parser(_data,19);
		}
	}
	/**
	 * Handshake replies use only the wrappers inherited from TRANS: application name, transaction
	 * type, the two POS flags, return code and explanation.
	 */
	public class HandShakeModel extends TRANS{
		
		
	}
	/**
	 * Adds named wrappers for the business name and number, terminal, batch, certificate, date,
	 * time, card number, amount, operator, store and transaction number fields found in search and
	 * transaction replies. The other fields are parsed through parser() directly.
	 */
	public class TranSearchModel extends HandShakeModel{
		public byte[] business_name(byte[] _data){
			return parser(_data,3);
		}
		public byte[] business_no(byte[] _data){
			return parser(_data,4);
		}
		public byte[] terminal_no(byte[] _data){
			return parser(_data,5);
		}
		public byte[] batch_no(byte[] _data){
			return parser(_data,11);
		}
		public byte[] certificate_no(byte[] _data){
			return parser(_data,12);
		}
		public byte[] trans_date(byte[] _data){
			return parser(_data,15);
		}
		public byte[] trans_time(byte[] _data){
			return parser(_data,16);
		}
		public byte[] card_no(byte[] _data){
			return parser(_data,10);
		}
		public byte[] trans_amount(byte[] _data){
			return parser(_data,2);
		}
		public byte[] operator_no(byte[] _data){
			return parser(_data,6);
		}
		public byte[] store_no(byte[] _data){
			return parser(_data,23);
		}
		public byte[] trans_no(byte[] _data){
			return parser(_data,22);
		}
	}
	/**
	 * Same fields and wrappers as TranSearchModel. parse_Trans() fills it, and result() reads it
	 * before searchModel.
	 */
	public class TransModel extends TranSearchModel{
		
		
	}

	/**
	 * 安全等级 荷载协议
	 */
	static class ProTocol {
		/**
		 * 应用名称
		 */
		public  static byte[] APPLICATION_NAME = new byte[] { (byte)0x1f, (byte)0x00 };
		/**
		 * 交易类型
		 */
		public   static byte[] TRANS_TYPE = new byte[] { (byte)0x1f, (byte)0x01 };
		/**
		 * 交易金额
		 */
		public   static byte[] TRANS_AMOUNT = new byte[] { (byte)0x1f, (byte)0x02 };
		/**
		 * 商户名称
		 */
		public   static byte[] BUSINESS_NAME = new byte[] { (byte)0x1f, (byte)0x03 };
		/**
		 * 商户号
		 */
		public   static byte[] BUSINESS_NO = new byte[] { (byte)0x1f, (byte)0x04 };
		/**
		 *  终端号
		 */
		public   static byte[] TERMINAL_NO = new byte[] { (byte)0x1f, (byte)0x05 };
		/**
		 * 操作员号
		 */
		public   static byte[] OPERATOR_NO = new byte[] { (byte)0x1f, (byte)0x06 };
		/**
		 * 交易银行号
		 */
		public   static byte[] TRANS_BANK_NO =new byte[] { (byte)0x1f, (byte)0x07 };
		/**
		 * 发卡银行号
		 */
		public   static byte[] CARD_BANK_NO = new byte[] { (byte)0x1f, (byte)0x08 };
		/**
		 * 发卡银行名称
		 */
		public   static byte[] CARD_BANK_NAME = new byte[] { (byte)0x1f, (byte)0x09 };
		/**
		 * 卡号
		 */
		public   static byte[] CARD_NO = new byte[] { (byte)0x1f, (byte)0x0a };
		/**
		 * 批次号
		 */
		public   static byte[] BATCH_NO = new byte[] { (byte)0x1f, (byte)0x0b };
		/**
		 * 凭证号
		 */
		public   static byte[] CERTIFICATE_NO = new byte[] { (byte)0x1f, (byte)0x0c };
		/**
		 * 授权号
		 */
		public   static byte[] AUTHORIZATION_NO = new byte[] { (byte)0x1f, (byte)0x0d };
		/**
		 * 检索参号
		 */
		public   static byte[] REFERENCE_NO = new byte[] { (byte)0x1f, (byte)0x0e };
		/**
		 * 交易日期
		 */
		public   static byte[] TRANS_DATE = new byte[] { (byte)0x1f, (byte)0x0f };
		/**
		 * 交易时间
		 */
		public   static byte[] TRANS_TIME = new byte[] { (byte)0x1f, (byte)0x10 };
		/**
		 * 备注
		 */
		public   static byte[] REMARKS = new byte[] { (byte)0x1f, (byte)0x11 };
		/**
		 * 返回码
		 */
		public   static byte[] RETURN_NO = new byte[] { (byte)0x1f, (byte)0x12 };
		/**
		 * 说明
		 */
		public   static byte[] EXPLANATION_CN = new byte[] { (byte)0x1f, (byte)0x13 };
		/**
		 * 卡效期
		 */
		public   static byte[] CARD_VALID = new byte[] { (byte)0x1f, (byte)0x14 };
		/**
		 * 余额
		 */
		public   static byte[] BALANCE = new byte[] { (byte)0x1f, (byte)0x15 };
		/**
		 * 交易流水号
		 */
		public   static byte[] TRANS_NO = new byte[] { (byte)0x1f, (byte)0x16 };
		/**
		 * 店员号
		 */
		public   static byte[] STORE_NO = new byte[] { (byte)0x1f, (byte)0x17 };
		/**
		 * d+ pos识别类型
		 */
		public   static byte[] D_SMART_POS_FLAG = new byte[] { (byte)0x1f, (byte)0x18 };
		
		/**
		 * Tag 0x1f 0x19; parsed into pos_flag, which the handshake success notice displays.
		 */
		public   static byte[] POS_FLAG = new byte[] { (byte)0x1f, (byte)0x19 };
		/**
		 * 凭证号（原交易）
		 */
		public   static byte[] ORIGINAL_CERTIFICATE_NO = new byte[] { (byte)0x1f, (byte)0x20 };
	}
	
	
	/**
	 * Loads fixed bytes into handShakeModel.pos_flag and a new TransPacket's trans_flag, without
	 * any socket I/O.
	 */
	public void test(){
		handShakeModel = new HandShakeModel();
		handShakeModel.pos_flag = new byte[]{0x30,0x30,0x30,0x30,0x30,0x32};
		transPacket = new TransPacket(this);
		transPacket.trans_flag = new byte[]{0x1f,0x16,0x00,0x20,0x32,0x30,0x31,0x32,0x30,0x39,0x31,0x34,0x31,0x34,0x32,0x39,0x32,0x32,0x32,0x36,0x38,0x30,0x30,0x30};
		
	}
	public static void main(String[] args) {

	}

}
