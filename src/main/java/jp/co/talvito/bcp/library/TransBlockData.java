/*
 * Groups the send queue, the block being filled and the receive buffer of one port, so that they
 * can be reset together or copied as one.
 */
package jp.co.talvito.bcp.library;

import java.util.ArrayList;

/**
 * Send state of a port: the queued blocks (pTransBlock, also the lock that guards them), the block
 * being filled, and the receive buffer with its length.
 */
class TransBlockData implements Cloneable {
    private int transBlockCount;
    private ArrayList<TRANSBLOCK> pTransBlock;
    private TRANSBLOCK pCurrentBlock;
    private int recDataLength;
    private String recBuffer;

    public TransBlockData(int transBlockCount, ArrayList<TRANSBLOCK> pTransBlock, TRANSBLOCK pCurrentBlock,
                          int recDataLength, String recBuffer) {
        // The list passed in is stored as is, so the caller and this object share the same list.
        this.transBlockCount = transBlockCount;
        this.pTransBlock = pTransBlock;
        this.pCurrentBlock = pCurrentBlock;
        this.recDataLength = recDataLength;
        this.recBuffer = recBuffer;
    }

    public int getTransBlockCount() {
        return transBlockCount;
    }

    public void setTransBlockCount(int transBlockCount) {
        this.transBlockCount = transBlockCount;
    }

    public ArrayList<TRANSBLOCK> getpTransBlock() {
        return pTransBlock;
    }

    public TRANSBLOCK getpCurrentBlock() {
        return pCurrentBlock;
    }

    public void setpCurrentBlock(TRANSBLOCK pCurrentBlock) {
        this.pCurrentBlock = pCurrentBlock;
    }

    public int getRecDataLength() {
        return recDataLength;
    }

    public void setRecDataLength(int recDataLength) {
        this.recDataLength = recDataLength;
    }

    public String getRecBuffer() {
        return recBuffer;
    }

    public void setRecBuffer(String recBuffer) {
        this.recBuffer = recBuffer;
    }

    /**
     * Empties the shared list in place. The count is reset on its own line because it is a
     * separate field and is not worked out from the list size.
     */
    public void ClearData() {
        pTransBlock.clear();
        pCurrentBlock = null;
        transBlockCount = 0;
        recDataLength = 0;
        recBuffer = "";
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies the ints and the String as they are, which is enough because String
        // cannot change. The list and the current block are replaced below.
        TransBlockData copy = (TransBlockData) super.clone();
        copy.pTransBlock = new ArrayList<TRANSBLOCK>();
        for (TRANSBLOCK block : pTransBlock) {
            copy.pTransBlock.add(block.clone());
        }
        // If the current block is also one of the queued blocks, the copy ends up with two
        // separate objects for it.
        copy.pCurrentBlock = pCurrentBlock == null ? null : pCurrentBlock.clone();
        return copy;
    }
}
