package jp.co.cylano.pos;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

/**
 * The transaction request: transaction type 01, the amount in cents as 12 digits, the terminal
 * id, the POS flag from the handshake reply and, when set, trans_flag as the transaction number.
 */
public class TransPacket {
	private final DSmartCommunication dsc;
	public byte[] trans_flag = null;

	public TransPacket(DSmartCommunication dsc) {
		this.dsc = dsc;
	}

	public void setTrans_flag(byte[] trans_flag) {
		this.trans_flag = trans_flag;
	}

	public byte[] toArray() {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		HandShakePacket.field(body, DSmartCommunication.ProTocol.TRANS_TYPE, HandShakePacket.TYPE_TRANS);
		HandShakePacket.field(body, DSmartCommunication.ProTocol.TRANS_AMOUNT,
				String.format(Locale.US, "%012d", Math.round(dsc._money * 100)).getBytes());
		HandShakePacket.field(body, DSmartCommunication.ProTocol.TERMINAL_NO, dsc._mac.getBytes());
		if (dsc.handShakeModel != null) {
			HandShakePacket.field(body, DSmartCommunication.ProTocol.POS_FLAG, dsc.handShakeModel.pos_flag);
		}
		if (trans_flag != null) {
			HandShakePacket.field(body, DSmartCommunication.ProTocol.TRANS_NO, trans_flag);
		}
		return HandShakePacket.frame(body.toByteArray());
	}
}
