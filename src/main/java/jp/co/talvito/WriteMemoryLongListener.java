package jp.co.talvito;

/** Answer of one device command, handed on by UF2200Device.fireCallback. */
interface WriteMemoryLongListener {
    void onWriteMemory(int resultCode, int resultCodeExtended);
}
