package jp.co.cylano.utils.encode.exception;

/**
 * Checked exception that carries only a message: the hardware encoder could not be created.
 */
public class EncoderCreateException extends Exception {

    public EncoderCreateException(String msg) {
        super(msg);
    }
}
