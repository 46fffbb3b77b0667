/*
 * Holds the fields of one outgoing packet and serializes them with toArray into a fixed layout:
 * STX, version, cmd, id, two RI bytes, total, current, aes, ack, reserveWork, length high and low,
 * the data, then ETX. The constructor fills the framing bytes and defaults, the setters change
 * fields one at a time, and toArray reads them all at once through ByteMothedFactory. Data must be
 * set before toArray is called.
 */
package jp.co.cylano.ht.activity.io.data;

public class TCPSendPacket {
    private byte stx;
    private byte version;
    private byte cmd;
    private byte id;
    private byte[] RI;
    private byte total;
    private byte current;
    private byte aes;
    private byte ack;
    private byte reserveWork;
    private byte lengthHigh;
    private byte lengthLow;
    private byte[] data;
    private byte etx;

    /**
     * Defaults: version 0x11, cmd 1, RI two zero bytes, reserveWork 1, length 0; id, total,
     * current, aes and ack stay 0 as Java byte fields, and data stays null.
     */
    public TCPSendPacket() {
        stx = Config.DATA_STX;
        version = 0x11;
        cmd = 0x01;
        RI = new byte[2];
        reserveWork = 0x00 + 1;
        etx = Config.DATA_ETX;
        lengthHigh = 0;
        lengthLow = 0;
    }




    public byte getStx() {
        return stx;
    }

    public void setStx(byte stx) {
        this.stx = stx;
    }

    public byte getVersion() {
        return version;
    }

    public void setVersion(byte version) {
        this.version = version;
    }

    public byte getCmd() {
        return cmd;
    }

    public void setCmd(byte cmd) {
        this.cmd = cmd;
    }

    public byte getId() {
        return id;
    }

    public void setId(byte id) {
        this.id = id;
    }

    public byte[] getRI() {
        return RI;
    }

    /**
     * The array reference is stored as given, and toArray writes all of its bytes, so an RI of
     * other than two bytes shifts every later field in the output.
     */
    public void setRI(byte[] rI) {
        RI = rI;
    }

    public byte getTotal() {
        return total;
    }

    public void setTotal(byte total) {
        this.total = total;
    }

    public byte getCurrent() {
        return current;
    }

    public void setCurrent(byte current) {
        this.current = current;
    }

    public byte getAes() {
        return aes;
    }

    public void setAes(byte aes) {
        this.aes = aes;
    }

    public byte getAck() {
        return ack;
    }

    public void setAck(byte ack) {
        this.ack = ack;
    }

    public byte getReserveWork() {
        return reserveWork;
    }

    public void setReserveWork(byte reserveWork) {
        this.reserveWork = reserveWork;
    }

    public byte getLengthHigh() {
        return lengthHigh;
    }

    /**
     * toArray writes the two length bytes exactly as stored; nothing derives them from data, so a
     * caller sets them, e.g. from ByteMothedFactory.conversionToTwoByte(data.length).
     */
    public void setLengthHigh(byte lengthHigh) {
        this.lengthHigh = lengthHigh;
    }

    public byte getLengthLow() {
        return lengthLow;
    }

    public void setLengthLow(byte lengthLow) {
        this.lengthLow = lengthLow;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte getEtx() {
        return etx;
    }

    public void setEtx(byte etx) {
        this.etx = etx;
    }

    /**
     * Appends one field at a time in wire order, so 13 header bytes precede data and the result is
     * data.length + 14 bytes long; with 5 data bytes that is 19. A null data or RI throws
     * NullPointerException inside addByteArray.
     */
    public byte[] toArray(){
        byte[] lastend=new byte[0];
        lastend=ByteMothedFactory.addAbyte(lastend,stx);
        lastend=ByteMothedFactory.addAbyte(lastend, version);
        lastend=ByteMothedFactory.addAbyte(lastend, cmd);
        lastend=ByteMothedFactory.addAbyte(lastend, id);
        lastend=ByteMothedFactory.addByteArray(lastend, RI);
        lastend=ByteMothedFactory.addAbyte(lastend,total);
        lastend=ByteMothedFactory.addAbyte(lastend, current);
        lastend=ByteMothedFactory.addAbyte(lastend, aes);
        lastend=ByteMothedFactory.addAbyte(lastend, ack);
        lastend=ByteMothedFactory.addAbyte(lastend,reserveWork);
        lastend=ByteMothedFactory.addAbyte(lastend, lengthHigh);
        lastend=ByteMothedFactory.addAbyte(lastend, lengthLow);
        lastend=ByteMothedFactory.addByteArray(lastend, data);
        lastend=ByteMothedFactory.addAbyte(lastend,etx);
        return lastend;
    }

}
