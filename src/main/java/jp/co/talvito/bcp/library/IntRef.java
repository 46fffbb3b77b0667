package jp.co.talvito.bcp.library;

/**
 * int値を参照として渡すためにboxing化したクラス。
 */
public class IntRef {
    public int intValue;

    public int getIntValue() {
        return intValue;
    }

    public void setIntValue(int intValue) {
        this.intValue = intValue;
    }

    public IntRef(int intValue){
        this.intValue = intValue;
    }
}
