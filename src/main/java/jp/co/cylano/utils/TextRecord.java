package jp.co.cylano.utils;

import android.nfc.NdefRecord;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * The text of an NFC Well Known Text record (status byte, language code, then UTF-8 or UTF-16
 * text); parse gives null text for any other record.
 */
public class TextRecord {
	private final String text;

	private TextRecord(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public static TextRecord parse(NdefRecord record) {
		byte[] payload = record.getPayload();
		if (record.getTnf() != NdefRecord.TNF_WELL_KNOWN
				|| !Arrays.equals(record.getType(), NdefRecord.RTD_TEXT) || payload.length == 0) {
			return new TextRecord(null);
		}
		Charset charset = Charset.forName((payload[0] & 0x80) == 0 ? "UTF-8" : "UTF-16");
		int languageLength = payload[0] & 0x3F;
		return new TextRecord(new String(payload, languageLength + 1,
				payload.length - languageLength - 1, charset));
	}
}
