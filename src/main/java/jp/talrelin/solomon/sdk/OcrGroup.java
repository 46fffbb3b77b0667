/*
 * Keeps an ordered list of character groups, each a name plus characters drawn from the voucher
 * list of OcrFormatStatic, and converts them between commands and XML. An incoming group command
 * carries its characters as hex digits that toEnabledChars expands at eight flags per byte.
 * command() goes the other way through toActiveBits and toFormat, writing one hex digit per four
 * flags. add and the command path cap the list at 50 groups. XML keeps each group's name and
 * comma-joined characters, and loading drops groups with no characters.
 */
package jp.talrelin.solomon.sdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class OcrGroup implements Cloneable {

	private static final int FORMAT_COUNT_MAX = 50;
	private static final String STRING_EMPTY = "";

	private List<GroupElement> mGroupElements;

	public OcrGroup() {
		mGroupElements = new ArrayList<GroupElement>();
		setDefault();
	}

	@Override
	public OcrGroup clone() {
		OcrGroup cloned = null;
		try {
			cloned = new OcrGroup();
			// The new list holds the same GroupElement objects, so setName on a shared element
			// shows in both copies.
			cloned.mGroupElements = new ArrayList<GroupElement>(this.mGroupElements);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return cloned;
	}

	void setDefault() {
		mGroupElements.clear();
	}

	public boolean executeCommand(String command) {
		boolean result = false;

		for (String single : OcrMenu.splitCommand(command, tag())) {
			if (executeSingleCommand(single)) {
				result = true;
			} else {
				result = false;
				break;
			}
		}

		return result;
	}

	private boolean executeSingleCommand(String command) {
		if (command.equals(commandDefault())) {
			setDefault();
			return true;
		}

		if (command.equals(tag() + "FMTCA2")) {
			clear();
			return true;
		}

		String tag = tag() + "FMTBK2K";
		// Accepts only a command that begins with the tag prefix and whose first occurrence of the
		// seven-character suffix is at its very end; the hex digits between the two are the
		// payload.
		if (command.indexOf(tag) == 0 && (command.length() - 7) == command.indexOf("KMNUSAV")) {
			String format = command.substring(tag.length(), command.length() - 7);
			// Two hex digits make one byte, and an odd last digit fills a high nibble: "A3F" gives
			// 0xA3, 0xF0. A non-hex digit makes Integer.parseInt throw NumberFormatException.
			byte[] buf = new byte[(format.length() + 1) / 2];
			for (int i = 0; i < format.length(); i += 2) {
				if (i != (format.length() - 1)) {
					buf[i / 2] = (byte)Integer.parseInt(format.substring(i, i + 2), 16);
				} else {
					buf[i / 2] = (byte)(Integer.parseInt(format.substring(i, i + 1), 16) << 4);
				}
			}
			// With 50 groups already held the command falls through and returns false. Otherwise
			// the group is named by its position, so the third becomes "g02".
			if (mGroupElements.size() < groupCountMax()) {
				GroupElement elem = new GroupElement();
				elem.setName(String.format("g%02d", mGroupElements.size()));
				elem.setEnabledChars(toEnabledChars(buf));
				mGroupElements.add(elem);
				return true;
			}
		}

		return false;
	}

	void clear() {
		mGroupElements.clear();
	}

	/**
	 * Throws IllegalStateException once 50 groups are held, leaving the list unchanged.
	 */
	void add(GroupElement element) throws IllegalStateException, IllegalArgumentException {
		if (groupCountMax() <= mGroupElements.size()) {
			throw new IllegalStateException("The array of OCR char grouping is full.");
		}
		try {
			mGroupElements.add(element);
		} catch (Exception e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	public static int groupCountMax() { return FORMAT_COUNT_MAX; }
	public int groupCount() { return mGroupElements.size(); }

	/**
	 * The array holds the same element objects, unlike element(), which builds a copy.
	 */
	public GroupElement[] elements() {
		return mGroupElements.toArray(new GroupElement[mGroupElements.size()]);
	}

	public GroupElement element(int index) {
		// Out-of-range indexes give null; the copy means caller edits never reach the stored
		// group.
		if (index < 0 || index >= mGroupElements.size()) { return null; }
		return new GroupElement(mGroupElements.get(index).name(), mGroupElements.get(index).enabledChars());
	}

	public void setElements(GroupElement[] elements) {
		// Takes any length and replaces the list outright; only add and the command path enforce
		// the 50 limit.
		mGroupElements = new ArrayList<GroupElement>(Arrays.asList(elements));
	}

	@SuppressWarnings("deprecation")
	String command() {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < mGroupElements.size(); ++i) {
			// Emits one set-format command per group, in list order.
			sb.append(commandSetFormat(toFormat(mGroupElements.get(i).enabledChars())));
		}

		return sb.toString();
	}

	public void setName(int index, String name) {
		// Renames the stored element in place; a bad index throws from List.get.
		mGroupElements.get(index).setName(name);
	}

	@SuppressWarnings("deprecation")
	public String toXmlSetting() {
		XmlBuilder xmlGroup = new XmlBuilder(xmlTag());

		for (GroupElement element : mGroupElements) {
			XmlBuilder xml = new XmlBuilder(element.xmlTag());
			xml.add(element.xmlTagName(), element.name());
			xml.add(element.xmlTagEnabledChars(), element.enabledCharsToString());
			xmlGroup.add(xml);
		}

		return xmlGroup.toString();
	}

	@SuppressWarnings("deprecation")
	public void fromXmlSetting(NodeList nodes) {
		// Replaces the whole list with whatever valid groups the nodes yield, with no count limit.
		mGroupElements = GroupElement.loadFromXml(nodes);
	}

	/**
	 * Each byte holds 0 to 15, so %X writes one digit per four characters. For example, flags
	 * 1,0,1,0 then 0,0,0,0 give bytes 0xA and 0x0; the trailing zero is dropped and the result is
	 * "A".
	 */
	private static String toFormat(String[] vouchers) {
		byte[] bytes = removeTrailerZeros(toActiveBits(vouchers));
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%X", b));
		}
		return sb.toString();
	}

	// Packs the enabled flags of the voucher characters, 4 bits per byte.
	private static byte[] toActiveBits(String[] vouchers) {
		String[] posChars = OcrFormatStatic.getCharactersForVoucher(true);
		int bitCount = posChars.length;
		// Rounds up, so 10 characters need 3 bytes.
		byte[] results = new byte[(bitCount / 4) + ((bitCount % 4 == 0) ? 0 : 1)];
		for (int j = 0, index = 0, buf = 0; j < bitCount; ++j) {
			// Each flag enters at the low end and earlier flags move up, so the first character of
			// a group of four ends in bit 3.
			buf = (byte)(buf << 1) | (byte)((indexOf(vouchers, posChars[j]) < 0) ? 0 : 1);
			if (((j + 1) % 4) == 0) {
				results[index++] = (byte)buf;
				buf = 0;
			} else if (j == (bitCount - 1)) {
				// A final partial group is shifted so its flags start at the nibble's top bit:
				// with 10 characters, last flags 1,1 become 0b1100.
				results[index++] = (byte)(buf << (4 - ((j + 1) % 4)));
			}
		}
		return results;
	}

	// Reads the enabled flags back, 8 bits per byte, most significant bit first.
	private static String[] toEnabledChars(byte[] bytes) {
		final String[] POS_CHARS = OcrFormatStatic.getCharactersForVoucher(true);
		int byteCount = bytes.length;
		List<String> uniqueList = new ArrayList<String>();
		for (int i = 0; i < byteCount; ++i) {
			byte bits = bytes[i];
			// Bit j of byte i, counted from the top, maps to character 8*i+j, so byte 0xA3 enables
			// characters 0, 2, 6 and 7 of its block.
			for (int j = 0; j < 8; ++j, bits <<= 1) {
				if ((bits & 0x80) != 0) {
					uniqueList.add(POS_CHARS[(8 * i) + j]);
				}
			}
		}
		return uniqueList.toArray(new String[uniqueList.size()]);
	}

	private static byte[] removeTrailerZeros(byte[] bytes) {
		int lastIndex = lastIndexOfNonzero(bytes);
		// At least one byte is always kept, so all-zero flags give a single 0 and toFormat returns
		// "0".
		int byteCount = ((lastIndex < 0) ? 0 : lastIndex) + 1;
		byte[] buf = new byte[byteCount];
		System.arraycopy(bytes, 0, buf, 0, buf.length);
		return buf;
	}

	private static int lastIndexOfNonzero(byte[] bytes) {
		for (int i = bytes.length - 1; i >= 0; --i) {
			if (bytes[i] != 0) { return i; }
		}
		return -1;
	}

	private static int indexOf(String[] targets, String search) {
		int result = -1;
		for (int i = 0; i < targets.length; ++i) {
			if (targets[i].equals(search)) { return i; }
		}
		return result;
	}

	/**
	 * Gives GroupElement its own array in both its getter and setter.
	 */
	private static String[] makeCopy(String[] stringArray) {
		String[] cloned = new String[stringArray.length];
		System.arraycopy(stringArray, 0, cloned, 0, stringArray.length);
		return cloned;
	}

	/**
	 * Copies references only; the elements themselves are shared.
	 */
	public static GroupElement[] makeCopy(GroupElement[] elements) {
		GroupElement[] cloned = new GroupElement[elements.length];
		System.arraycopy(elements, 0, cloned, 0, elements.length);
		return cloned;
	}

	static String commandDefault() { return OcrMenu.commandDefault(tag()); }
	static String commandClearFormat() { return OcrFormat.commandClear(tag()); }
	static String commandSetFormat(String format) { return OcrFormat.toCommand(tag(), format, false); }

	static String tag() { return "OCRGRP"; }
	public static String xmlTag() { return "MenuGroup"; }

	/**
	 * A named character set whose equals and hashCode use only the characters in order, so groups
	 * with the same characters but different names compare equal.
	 */
	public static class GroupElement {

		private static String[] msPossibleChars = OcrFormatStatic.getCharactersForVoucher(true);

		private String mGroupName;
		private String[] mEnabledChars;

		public GroupElement() {
			clear();
		}

		/**
		 * Null arguments and any character outside the voucher list are rejected here;
		 * setEnabledChars itself checks nothing.
		 */
		public GroupElement(String name, String[] chars) throws IllegalArgumentException {
			if (name == null || chars == null) {
				throw new IllegalArgumentException("The argumens shall not be null.");
			}

			// Check validation of the character
			for (String enabled : chars) {
				if (!isValidChar(enabled)) {
					throw new IllegalArgumentException(
						String.format("Invalid character(%s) is included in the array.", enabled));
				}
			}

			setName(name);
			setEnabledChars(chars);
		}

		/**
		 * Leaves an empty name and no characters, which isValid reports as invalid.
		 */
		public void clear() {
			setName(STRING_EMPTY);
			setEnabledChars(new String[0]);
		}

		public String name() { return mGroupName; }
		public void setName(String name) { mGroupName = name; }

		public String[] enabledChars() { return makeCopy(mEnabledChars); }
		public void setEnabledChars(String[] chars) {
			mEnabledChars = makeCopy(chars);
		}

		public boolean isValid() { return (mEnabledChars.length > 0); }

		public String toString() { return mGroupName; }

		public boolean equals(Object other) {
			if (other == null || this.getClass() != other.getClass()) {
				return false;
			} else {
				GroupElement pair = (GroupElement)other;
				if (pair.mEnabledChars.length != this.mEnabledChars.length) {
					return false;
				}
				for (int i = 0; i < mEnabledChars.length; ++i) {
					if (!pair.mEnabledChars[i].equals(this.mEnabledChars[i])) {
						return false;
					}
				}
				return true;
			}
		}

		public int hashCode() { return Arrays.hashCode(mEnabledChars); }

		public String enabledCharsToString() {
			// Joins with commas, giving "" for an empty set, which loadFromXml reads back as no
			// characters.
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < mEnabledChars.length; ++i) {
				if (i > 0) { sb.append(","); }
				sb.append(mEnabledChars[i]);
			}
			return sb.toString();
		}

		/**
		 * Each node yields one candidate, and candidates without characters are dropped.
		 */
		public static List<GroupElement> loadFromXml(NodeList nodes) {
			List<GroupElement> groupElements = new ArrayList<GroupElement>();

			for (int i = 0; i < nodes.getLength(); ++i) {
				final Node node = nodes.item(i);
				final GroupElement groupElement = new GroupElement();
				groupElement.loadFromXml(node);
				if (groupElement.isValid()) {
					groupElements.add(groupElement);
				}
			}

			return groupElements;
		}

		private void loadFromXml(Node node) {

			// Clearing first means a rejected node leaves the element empty and therefore invalid.
			clear();

			if (Node.ELEMENT_NODE != node.getNodeType()) {
				return;
			} else if (!node.getNodeName().equals(xmlTag())) {
				return;
			} else if (!node.hasChildNodes()) {
				return;
			}

			NodeList nodes = node.getChildNodes();
			for (int j = 0; j < nodes.getLength(); ++j) {
				final Node elem = nodes.item(j);
				if (Node.ELEMENT_NODE != elem.getNodeType()) {
					continue;
				} else if (elem.getNodeName().equals(xmlTagName())) {
					setName(elem.getTextContent());
				} else if (elem.getNodeName().equals(xmlTagEnabledChars())) {
					final String text = elem.getTextContent();
					// Empty text is mapped to an empty array because "".split(",") returns one
					// empty string. A later Name or EnabledChars child overwrites an earlier one.
					setEnabledChars(text.isEmpty() ? new String[0] : text.split(","));
				}
			}
		}

		private static boolean isValidChar(String ch) {
			for (int i = 0; i < msPossibleChars.length; ++i) {
				if (msPossibleChars[i].equals(ch)) { return true;	}
			}
			return false;
		}

		public String xmlTag() { return "GroupElement"; }
		public String xmlTagName() { return "Name"; }
		public String xmlTagEnabledChars() { return "EnabledChars"; }
	}
}
