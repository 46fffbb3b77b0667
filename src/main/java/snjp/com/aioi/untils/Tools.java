/*
 * Static byte helpers: big-endian decoding of one to four bytes into an int, and concatenation of
 * two arrays.
 */
package snjp.com.aioi.untils;

public class Tools {

	/**
	 * Decodes as unsigned big-endian, so {0x01,0x02} gives 0x0102 = 258. Null, or a length outside
	 * 1 to 4, returns -1. Four bytes with the top bit set give a negative result, and four 0xFF
	 * bytes also give -1.
	 */
	public static int getInt(byte[] value) {

		if (value == null) {
			return -1;
		} else {
			int len = value.length;
			if (len == 4) {
				// 第一个字节左移24位再或，第二个字节左移16位再或，第三个字节左移8位再或，像这样连续运算下去，最后跟第四个字节做或运算
				return (value[0] & 0xff) << 24 | (value[1] & 0xff) << 16
						| (value[2] & 0xff) << 8 | value[3] & 0xff;
			}
			if (len == 3) {
				return (value[0] & 0xff) << 16 | (value[1] & 0xff) << 8
						| value[2] & 0xff;
			}
			if (len == 2) {
				return (value[0] & 0xff) << 8 | value[1] & 0xff;
			}
			if (len == 1) {
				return value[0] & 0xff;
			}
			return -1;
		}
	}

	/**
	 * Copies b and then c into a new array, so {1,2} and {3} give {1,2,3}; both inputs are left
	 * unchanged, and a null array throws NullPointerException.
	 */
	public static byte[] appendBytes(byte[] b, byte[] c) {

		int bLen = b.length;
		int cLen = c.length;

		byte[] data = new byte[bLen + cLen];
		for (int x = 0; x < data.length; x++) {
			if (x < bLen) {
				data[x] = b[x];
			} else {
				data[x] = c[x - bLen];
			}
		}

		return data;
	}
}
