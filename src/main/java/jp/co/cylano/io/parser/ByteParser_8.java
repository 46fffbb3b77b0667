/*
 * Behaves exactly like its parent: drops the first two input bytes.
 */
package jp.co.cylano.io.parser;

/**
 * 去掉前2个字节
 *
 */
public class ByteParser_8 extends ByteParser_4 {

    public ByteParser_8() {
    }

    @Override
    public byte[] parser(byte[] b) {
	return super.parser(b);
    }
}
