/*
 * Wraps one OcrMyNumber setting and forwards every operation to it: serialize and command return
 * its command string, deserialize replays a command string into a fresh instance, and the XML
 * methods write or read its settings. No other state is held, so isValid is fixed at true and
 * message always returns the valid-state text.
 */
package jp.talrelin.solomon.sdk;

import org.w3c.dom.Node;

final class SolomonMenuMyNumber implements Cloneable {
  private static final String STRING_EMPTY = "";
  private OcrMyNumber mOcrMyNumber = new OcrMyNumber();

  public SolomonMenuMyNumber() {
    setDefault();
  }

  public SolomonMenuMyNumber clone() {
    try {
      SolomonMenuMyNumber cln = new SolomonMenuMyNumber();
      cln.mOcrMyNumber = mOcrMyNumber.clone();
      return cln;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  public void setDefault() {
    mOcrMyNumber.setDefault();
  }

  public String serialize() {
    return mOcrMyNumber.command();
  }

  public static SolomonMenuMyNumber deserialize(String data) throws IllegalArgumentException {
    SolomonMenuMyNumber cln = new SolomonMenuMyNumber();
    // A null string is rejected, an empty string yields a default instance, and any other string
    // must be accepted by executeCommand or IllegalArgumentException is thrown.
    if (data == null || (data.length() > 0 && !cln.executeCommand(data))) {
      throw new IllegalArgumentException("The argument is invalid.");
    }

    return cln;
  }

  boolean executeCommand(String cmd) {
    return mOcrMyNumber.executeCommand(cmd);
  }

  String message() {
    return OcrMenu.errorMessageValid();
  }

  String command() {
    return mOcrMyNumber.command();
  }

  String toXmlSetting() {
    return mOcrMyNumber.toXmlSetting();
  }

  void fromXmlSetting(Node node) {
    if (node.getNodeName().equals(OcrMyNumber.xmlTag())) {
      mOcrMyNumber.fromXmlSetting(node.getChildNodes());
    }
  }

  boolean isValid() {
    return true;
  }
}
