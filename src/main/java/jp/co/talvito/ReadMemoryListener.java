package jp.co.talvito;

/** Answer of one device command, handed on by UF2200Device.fireCallback. */
interface ReadMemoryListener {
    void onReadMemory(int value, int resultCode, int resultCodeExtended);
}
