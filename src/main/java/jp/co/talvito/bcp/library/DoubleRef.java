package jp.co.talvito.bcp.library;

/**
 * double値を参照として渡すためにboxing化したクラス。
 */
public class DoubleRef {
    /**
     * Public and mutable, so a callee can pass a double back to its caller through the argument.
     */
    public double doubleValue;

    /**
     * boxing化されたdouble値を取得します。
     * @return　double値
     */
    public double getDoubleValue() {
        return doubleValue;
    }

    /**
     * boxing化されたdouble値を設定します。
     * @param doubleValue doubleの値
     */
    public void setDoubleValue(double doubleValue) {
        this.doubleValue = doubleValue;
    }

    /**
     * コンストラクタ
     * @param doubleValue doubleの値
     */
    public DoubleRef(double doubleValue){
        this.doubleValue  = doubleValue;
    }

}
