package jp.co.talvito;

/** Answer of one device command, handed on by UF2200Device.fireCallback. */
interface ReadTIDDataListener {
    void onReadTIDData(String data, int resultCode, int resultCodeExtended);
}
