/*
 * Picks a parser by target, 4 or 8, both dropping two leading bytes; any other target returns the
 * input unchanged.
 */
package jp.co.cylano.io.parser;

public class DataParserControl {

    public byte[] parser(int target, byte[] b) {
	Parser parser = null;
	switch (target) {
	case 4:
	    parser = new ByteParser_4();
	    break;
	case 8:
	    parser = new ByteParser_8();
	    break;
	default:
	    break;
	}
	if (parser == null) {
	    return b;
	}
	return parser.parser(b);
    }
}
