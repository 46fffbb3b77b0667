package jp.co.talvito.bcp.library;

/**
 * One send block: pBlock holds the bytes, BlockSize how many of them are filled.
 */
class TRANSBLOCK implements Cloneable {
    public int BlockSize = 0;
    public byte[] pBlock = null;

    @Override
    protected TRANSBLOCK clone() {
        TRANSBLOCK copy = new TRANSBLOCK();
        copy.BlockSize = BlockSize;
        copy.pBlock = pBlock == null ? null : pBlock.clone();
        return copy;
    }
}
