package jp.co.cylano.ht.activity.batchModel;

import java.io.UnsupportedEncodingException;

import jp.co.cylano.ht.application.GlobeApplication;

/**
 * One stored batch page (batch/<url>.hap) as listed in the batch dialog: the file's name and the
 * cache name that the page itself carries.
 */
public class BatchListFile {

	private String filename;
	private String url;

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * The cache name is the page's first field, ended by CR LF, as ParseXml reads it. A missing
	 * page gives "".
	 */
	public static String getBatchCacheName(byte[] hapPage) {
		if (hapPage == null) {
			return "";
		}
		int end = 0;
		while (end + 1 < hapPage.length && !(hapPage[end] == 0x0D && hapPage[end + 1] == 0x0A)) {
			end++;
		}
		if (end + 1 >= hapPage.length) {
			end = hapPage.length;
		}
		String code = GlobeApplication.getGlobe() != null ? GlobeApplication.getGlobe().getCode() : null;
		try {
			return code == null ? new String(hapPage, 0, end) : new String(hapPage, 0, end, code);
		} catch (UnsupportedEncodingException e) {
			return new String(hapPage, 0, end);
		}
	}
}
