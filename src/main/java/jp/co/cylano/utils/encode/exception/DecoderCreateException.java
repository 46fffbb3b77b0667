/*
 * Checked exception that only carries a message; printStackTrace defers to the superclass.
 */
package jp.co.cylano.utils.encode.exception;

public class DecoderCreateException extends Exception {

    public DecoderCreateException(String msg) {
        super(msg);
    }

    @Override
    public void printStackTrace() {
        super.printStackTrace();
    }

}
