/*
 * Serializable description of a download: command and data port numbers, an int file size, a file
 * name and a version string. The setters store values unchecked, so valid port ranges and
 * non-negative sizes are up to the caller.
 */
package jp.co.cylano.entity;

public class DownLoadEntity implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private int cmdPort;
	private int dataPort;
	private int fileSize;
	private String fileName;
	private String version;

	public int getCmdPort() {
		return cmdPort;
	}

	public void setCmdPort(int cmdPort) {
		this.cmdPort = cmdPort;
	}

	public int getDataPort() {
		return dataPort;
	}

	public void setDataPort(int dataPort) {
		this.dataPort = dataPort;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
