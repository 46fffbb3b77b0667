package jp.co.talvito;

/** Answer of one device command, handed on by UF2200Device.fireCallback. */
interface ReadMemoryLongListener {
    void onReadMemory(long value, int resultCode, int resultCodeExtended);
}
