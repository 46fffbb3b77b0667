package jp.co.cylano.ht.activity.io;

/**
 * Failure of one page-server exchange. The code is one of the CommunicationCallBack MESSAGE_
 * constants (1 timeout, 2 no connection, 3 send error, 4 read error, 5 bad reply, 6 batch mode).
 */
public class CommunicationException extends Exception {

	private final int messageCode;

	public CommunicationException(int messageCode) {
		super("communication error " + messageCode);
		this.messageCode = messageCode;
	}

	public int getMessageCode() {
		return messageCode;
	}
}
