package jp.co.talvito.bcp.library;

/**
 * long値を参照として渡すためにboxing化したクラス。
 */
public class LongRef {
    public long longValue;

    public long getLongValue() {
        return longValue;
    }

    public void setLongValue(long longValue) {
        this.longValue = longValue;
    }

    public LongRef(long longValue){
        this.longValue = longValue;
    }
}
