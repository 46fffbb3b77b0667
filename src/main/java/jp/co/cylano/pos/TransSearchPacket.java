package jp.co.cylano.pos;

import java.io.ByteArrayOutputStream;

/**
 * The search request for a transaction's result: transaction type 02, the terminal id and the
 * number of the transaction searched for (the trans_flag of the pending transaction request).
 */
public class TransSearchPacket {
	private final DSmartCommunication dsc;

	public TransSearchPacket(DSmartCommunication dsc) {
		this.dsc = dsc;
	}

	public byte[] toArray() {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		HandShakePacket.field(body, DSmartCommunication.ProTocol.TRANS_TYPE, HandShakePacket.TYPE_SEARCH);
		HandShakePacket.field(body, DSmartCommunication.ProTocol.TERMINAL_NO, dsc._mac.getBytes());
		if (dsc.transPacket != null && dsc.transPacket.trans_flag != null) {
			HandShakePacket.field(body, DSmartCommunication.ProTocol.TRANS_NO, dsc.transPacket.trans_flag);
		}
		return HandShakePacket.frame(body.toByteArray());
	}
}
