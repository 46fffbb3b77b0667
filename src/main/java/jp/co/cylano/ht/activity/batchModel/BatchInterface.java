/*
 * Declares the batch-mode operations: whether batch mode is on, saving, listing, counting,
 * deleting and submitting batch URLs, reading batch data and messages, starting a batch file
 * download, and a background send that may throw IOException.
 */
package jp.co.cylano.ht.activity.batchModel;

import android.content.Context;

import java.io.IOException;

public interface BatchInterface {

    public boolean isBatchModel();

    public byte[] getBatchMessage(String text);

    public int batchCount();

    public boolean saveBatchURL(String url);

    public String[] getBatchURL();

    public boolean deleteSendURL();

    public void submitBatchURL();

    public int getBatchData(String data);

    public void batchFile(String url, Context context);

    public String getTime();

    public boolean sendByBackGround(String url, boolean finsh, boolean isBatch) throws IOException;

}
