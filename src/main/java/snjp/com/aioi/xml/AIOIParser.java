/*
 * Contract for loading configuration from a stream or from a file; any failure propagates as an
 * exception.
 */
package snjp.com.aioi.xml;

import java.io.File;
import java.io.InputStream;

public interface AIOIParser {
	public void parse(InputStream is) throws Exception;

	public void parse(File filename) throws Exception;
}
