package jp.co.talvito;

/** Answer of one device command, handed on by UF2200Device.fireCallback. */
interface WriteMemoryListener {
    void onWriteMemory(int resultCode, int resultCodeExtended);
}
