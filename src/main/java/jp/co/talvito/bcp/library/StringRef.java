/*
 * Wraps a String in a mutable holder, so a method can replace the value its caller sees. The field
 * is public, so setStringValue and direct assignment have the same effect.
 */
package jp.co.talvito.bcp.library;

/**
 * String値を参照として渡すためのクラス。
 */
public class StringRef {
    public String stringValue;

    public String getStringValue() {
        return stringValue;
    }

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }

    public StringRef(String stringValue){
        this.stringValue = stringValue;
    }
}
