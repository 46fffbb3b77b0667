package jp.co.talvito.bcp.library;

/**
 * One received response: its result code (an error code value) and the 13-char response as cut
 * out of the receive buffer, which starts with two framing chars (SOH STX, or "00" for a
 * converted short response) before the two-digit status.
 */
class RecObject implements Cloneable {
    protected long RecStatus = 0;
    protected String RecData = null;
    protected int RecLength = 0;

    public void SetRecDataEx(long status, String data, int length) {
        RecStatus = status;
        RecData = data;
        RecLength = length;
    }

    /**
     * Copies the response from the status on, without the two framing chars, into Data ("" for a
     * marker without data) and returns its length.
     */
    public long GetRecData(StringRef Data) {
        if (RecData == null || RecData.length() < 2) {
            Data.setStringValue("");
            return 0;
        }
        Data.setStringValue(RecData.substring(2));
        return Math.max(RecLength - 2, 0);
    }

    public long GetRecStatus() {
        return RecStatus;
    }

    @Override
    protected RecObject clone() {
        RecObject copy = new RecObject();
        copy.SetRecDataEx(RecStatus, RecData, RecLength);
        return copy;
    }
}
