/*
 * A generic single setting that pairs an XML tag with a typed value, a default and a converter,
 * and translates the value between forms. toString and content render the value through the
 * converter, and loadFromXml reads matching element children. command and executeCommand map the
 * value to and from a payload prefix followed by a numeric index. The default is captured from the
 * initial value at construction, and setDefault and isValueDefault work against it.
 */
package jp.talrelin.solomon.sdk;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class SolomonProperty<T> implements ISolomonProperty {
  private static final String STRING_EMPTY = "";
  /**
   * XML tag of the property.
   */
  private String mTag;
  /**
   * Value of the property.
   */
  private T mValue;
  /**
   * A converter features for the property.
   */
  private SolomonConverter<T> mConverter;

  /**
   * The header string part for the property value to build a command.
   */
  private String mCommandPayload;

  /**
   * Default value of the property.
   */
  private T mValueDefault;
  /**
   * A setting item that the SDK doesn't expose to users.<br/>
   */
  private boolean mIsPrivate;

  public SolomonProperty(String tag, T value, SolomonConverter<T> converter, String commandPayload,
      boolean isPrivate) {
    mTag = tag;
    mValue = value;
    // The initial value doubles as the default that setDefault restores.
    mValueDefault = value;
    mConverter = converter;
    mCommandPayload = commandPayload;
    mIsPrivate = isPrivate;
  }

  @Override
  public String tag() {
    return mTag;
  }

  @Override
  public String content() {
    return toString();
  }

  @Override
  public T value() {
    return mValue;
  }


  @SuppressWarnings("unchecked")
  @Override
  public void setValue(Object value) {
    mValue = (T) value;
  }

  @Override
  public void setDefault() {
    mValue = mValueDefault;
  }

  @Override
  public T valueDefault() {
    return mValueDefault;
  }

  @SuppressWarnings("unchecked")
  @Override
  public void setValueDefault(Object value) {
    mValueDefault = (T) value;
  }

  @Override
  public String toString() {
    return mConverter.toString(mValue);
  }

  @Override
  public T toValue(String str) {
    return mConverter.toValue(str);
  }

  @Override
  public void loadFromXml(NodeList childNodes) {
    int size = childNodes.getLength();
    Node child;
    for (int i = 0; i < size; i++) {
      child = childNodes.item(i);
      // Type 1 is the DOM element node type; every matching child is applied in turn, so the last
      // element with this tag wins.
      if (1 == child.getNodeType() && child.getNodeName().equals(tag())) {
        setValue(toValue(child.getTextContent()));
      }
    }
  }

  @Override
  public String command() {
    // A property with an empty payload contributes nothing to a command string.
    if (mCommandPayload.equals(STRING_EMPTY)) {
      return STRING_EMPTY;
    }

    return mCommandPayload + String.valueOf(mConverter.toCommandIndex(mValue));
  }

  @Override
  public boolean executeCommand(String cmd) {
    if (mCommandPayload == null || mCommandPayload.length() == 0) {
      return false;
    }

    int start = cmd.indexOf(mCommandPayload);
    // The payload must appear at the very start of cmd; for example, payload "R" with cmd "R3"
    // yields index 3. A remainder that is not an integer makes parseInt throw
    // NumberFormatException out of this method.
    if (start != 0) {
      return false;
    }

    int index = Integer.parseInt(cmd.substring(start + mCommandPayload.length()));

    // The converter's candidate values are scanned for the first one whose command index equals
    // the parsed index. A candidate whose conversion throws is printed and skipped, and when
    // nothing matches the method returns false and leaves the value unchanged.
    int ssize = mConverter.mValues.size();
    for (int i = 0; i < ssize; i++) {
      try {
        if (mConverter.toCommandIndex(mConverter.mValues.get(i)) == index) {
          mValue = mConverter.mValues.get(i);
          return true;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return false;
  }

  @Override
  public boolean isPrivate() {
    return mIsPrivate;
  }

  @Override
  public boolean isValueDefault() {
    // Compared with equals on the current value, so the current value must not be null.
    return mValue.equals(mValueDefault);
  }
}
