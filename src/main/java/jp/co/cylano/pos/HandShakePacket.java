package jp.co.cylano.pos;

import java.io.ByteArrayOutputStream;

/**
 * The handshake ("test") request: transaction type 00 and the terminal id. Also holds the frame
 * and field builders the other requests share. A frame is START, the body length as two BCD
 * bytes, the body of tag-length-value fields (two-byte tag, BER length), END, and the XOR of every
 * byte from the first length byte through END.
 */
public class HandShakePacket {
	static final byte[] TYPE_HANDSHAKE = { '0', '0' };
	static final byte[] TYPE_TRANS = { '0', '1' };
	static final byte[] TYPE_SEARCH = { '0', '2' };

	private final String terminalId;

	public HandShakePacket(String terminalId) {
		this.terminalId = terminalId == null ? "" : terminalId;
	}

	public byte[] toArray() {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		field(body, DSmartCommunication.ProTocol.TRANS_TYPE, TYPE_HANDSHAKE);
		field(body, DSmartCommunication.ProTocol.TERMINAL_NO, terminalId.getBytes());
		return frame(body.toByteArray());
	}

	static void field(ByteArrayOutputStream body, byte[] tag, byte[] value) {
		body.write(tag, 0, 2);
		if (value.length < 0x80) {
			body.write(value.length);
		} else if (value.length < 0x100) {
			body.write(0x81);
			body.write(value.length);
		} else {
			body.write(0x82);
			body.write(value.length >> 8);
			body.write(value.length & 0xFF);
		}
		body.write(value, 0, value.length);
	}

	static byte[] frame(byte[] body) {
		byte[] frame = new byte[body.length + 5];
		frame[0] = DSmartCommunication.PROTOCOL_START;
		int len = body.length;
		frame[1] = (byte) (((len / 1000) % 10) << 4 | (len / 100) % 10);
		frame[2] = (byte) (((len / 10) % 10) << 4 | len % 10);
		System.arraycopy(body, 0, frame, 3, len);
		frame[len + 3] = DSmartCommunication.PROTOCOL_END;
		byte check = 0;
		for (int i = 1; i <= len + 3; i++) {
			check ^= frame[i];
		}
		frame[len + 4] = check;
		return frame;
	}
}
