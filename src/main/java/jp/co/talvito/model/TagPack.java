package jp.co.talvito.model;

/**
 * One tag seen by the reader: the EPC (tag ID, hex), its PC and CRC words, the RSSI and the
 * memory banks read beside it. Filled by CommandAnalyzer and the device's read commands.
 */
public class TagPack {
    private String tagID = "";
    private String tagPC = "";
    private String tagCRC = "";
    private int tagRSSI;
    private String tagEpcEx = "";
    private String tagTIDData = "";
    private String tagUserData = "";

    public TagPack() {
    }

    public String getTagID() {
        return tagID;
    }

    public void setTagID(String tagID) {
        this.tagID = tagID;
    }

    public String getTagPC() {
        return tagPC;
    }

    public void setTagPC(String tagPC) {
        this.tagPC = tagPC;
    }

    public String getTagCRC() {
        return tagCRC;
    }

    public void setTagCRC(String tagCRC) {
        this.tagCRC = tagCRC;
    }

    public int getTagRSSI() {
        return tagRSSI;
    }

    public void setTagRSSI(int tagRSSI) {
        this.tagRSSI = tagRSSI;
    }

    public void setTagEpcEx(String tagEpcEx) {
        this.tagEpcEx = tagEpcEx;
    }

    public void setTagTIDData(String tagTIDData) {
        this.tagTIDData = tagTIDData;
    }

    public void setTagUserData(String tagUserData) {
        this.tagUserData = tagUserData;
    }
}
