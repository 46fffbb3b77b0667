/*
 * Returns a new array holding all but the first two input bytes.
 */
package jp.co.cylano.io.parser;

/**
 * 去掉前2个字节
 *
 */
public class ByteParser_4 implements Parser {

    public ByteParser_4() {
    }

    @Override
    public byte[] parser(byte[] b) {
	byte[] temp = new byte[b.length - 2];
	System.arraycopy(b, 2, temp, 0, temp.length);
	return temp;
    }
}
