/*
 * Groups three Marjin values, BackFed, Cut and Feed, each created with the object; Clear resets
 * all three in one call.
 */
package jp.co.talvito.bcp.library;

/**
 * フィード調整クラス。
 */
class FeedAdj{

    /**
     * 後方補正
     */
    public Marjin BackFed = new Marjin();

    /**
     * 排出補正
     */
    public Marjin Cut = new Marjin();

    /**
     * 前方補正
     */
    public Marjin Feed = new Marjin();

    /**
     * デフォルトコンストラクタ
     */
    public FeedAdj(){

    }

    /**
     * フィード調整初期化メソッド
     */
    public void Clear(){
        BackFed.Clear();
        Cut.Clear();
        Feed.Clear();
    }

    /**
     * デストラクタメソッド
     */
    @Override
    protected void finalize(){

    }

}
