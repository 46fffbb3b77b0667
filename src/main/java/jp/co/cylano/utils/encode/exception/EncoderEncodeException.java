/*
 * Checked exception with only a message; its printStackTrace override calls the superclass
 * unchanged.
 */
package jp.co.cylano.utils.encode.exception;

public class EncoderEncodeException extends Exception {
    public EncoderEncodeException(String msg) {
        super(msg);
    }

    @Override
    public void printStackTrace() {
        super.printStackTrace();
    }
}
