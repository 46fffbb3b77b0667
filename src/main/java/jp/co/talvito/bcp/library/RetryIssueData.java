/*
 * Holds the state of an interrupted issue, an error flag plus print mode and counters, so the
 * issue can be resumed. All values start empty or zero.
 */
package jp.co.talvito.bcp.library;

/**
 * What RetryIssue needs to resume an issue that stopped on an error.
 */
class RetryIssueData {
    /**
     * Starts false, so a fresh instance reports no error pending.
     */
    private boolean mRetryError = false;
    /**
     * The message and title have setters only, so they can be stored here but never read back.
     */
    private String errorMessage = "";
    private String title = "";
    private String szPrintMode = "";
    /**
     * The three counters are kept separate and are not checked against each other.
     */
    private int iCnt = 0;
    private int iIssCnt = 0;
    private int issueCnt = 0;

    public boolean ismRetryError() {
        return mRetryError;
    }

    public void setmRetryError(boolean mRetryError) {
        this.mRetryError = mRetryError;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSzPrintMode() {
        return szPrintMode;
    }

    public void setSzPrintMode(String szPrintMode) {
        this.szPrintMode = szPrintMode;
    }

    public int getiCnt() {
        return iCnt;
    }

    public void setiCnt(int iCnt) {
        this.iCnt = iCnt;
    }

    public int getiIssCnt() {
        return iIssCnt;
    }

    public void setiIssCnt(int iIssCnt) {
        this.iIssCnt = iIssCnt;
    }

    public int getIssueCnt() {
        return issueCnt;
    }

    public void setIssueCnt(int issueCnt) {
        this.issueCnt = issueCnt;
    }
}
