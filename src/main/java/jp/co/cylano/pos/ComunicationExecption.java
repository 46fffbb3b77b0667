package jp.co.cylano.pos;

/**
 * A failed POS exchange. err_code is one of DSmartCommunication's EXECPTION_ / EXCEPTION_ codes;
 * pos_err_code and pos_err_msg carry the POS return code and its explanation (or the app's own
 * code such as "h4" with its message).
 */
public class ComunicationExecption extends Exception {
	private static final long serialVersionUID = 1L;

	private final int err_code;
	private final String pos_err_code;
	private final String pos_err_msg;

	public ComunicationExecption(int err_code) {
		this(err_code, "", "");
	}

	public ComunicationExecption(int err_code, String pos_err_code, String pos_err_msg) {
		super("POS communication error " + err_code + " " + pos_err_code + " " + pos_err_msg);
		this.err_code = err_code;
		this.pos_err_code = pos_err_code;
		this.pos_err_msg = pos_err_msg;
	}

	public int getErr_code() {
		return err_code;
	}

	public String getPos_err_code() {
		return pos_err_code;
	}

	public String getPos_err_msg() {
		return pos_err_msg;
	}
}
