/*
 * Carries one file upload as raw byte arrays plus a decode flag, and serializes them into one byte
 * array with toArray.
 */
package jp.co.cylano.entity;

import jp.co.cylano.ht.activity.io.data.ByteMothedFactory;

public class UploadEntity {
	byte[] fileComponent;
	byte[] fileName;
	byte[] fileContext;
	byte decode;

	public byte[] getFileComponent() {
		return fileComponent;
	}

	public void setFileComponent(byte[] fileComponent) {
		this.fileComponent = fileComponent;
	}

	public byte[] getFileName() {
		return fileName;
	}

	public void setFileName(byte[] fileName) {
		this.fileName = fileName;
	}

	public byte[] getFileContext() {
		return fileContext;
	}

	public void setFileContext(byte[] fileContext) {
		this.fileContext = fileContext;
	}

	public byte getDecode() {
		return decode;
	}

	public void setDecode(byte decode) {
		this.decode = decode;
	}

	/**
	 * Builds the result by appending, in order, the length of fileComponent and then its bytes,
	 * the same for fileName and fileContext, and last the converted decode byte with no length
	 * before it. All three arrays must be set first, since reading .length on a null array throws
	 * NullPointerException.
	 */
	public byte[] toArray() {
		byte[] temp = new byte[0];
		temp = ByteMothedFactory.addByteArray(temp,
				ByteMothedFactory.conversionToByte(fileComponent.length));
		temp = ByteMothedFactory.addByteArray(temp, fileComponent);
		temp = ByteMothedFactory.addByteArray(temp,
				ByteMothedFactory.conversionToByte(fileName.length));
		temp = ByteMothedFactory.addByteArray(temp, fileName);
		temp = ByteMothedFactory.addByteArray(temp,
				ByteMothedFactory.conversionToByte(fileContext.length));
		temp = ByteMothedFactory.addByteArray(temp, fileContext);
		temp = ByteMothedFactory.addByteArray(temp,
				ByteMothedFactory.conversionToByte(decode));
		return temp;
	}
}
